/*
 * Renders each Pedido of a search as one row of custom_row_consulta_pedidos, showing date, type
 * and number, state, customer and total. Row views are recycled: a ViewHolder stored in the view's
 * tag keeps the five TextViews, so findViewById runs only once per inflated row. The adapter holds
 * the list it was given, and PedidoConsultaActivity builds a new adapter whenever its list
 * changes.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class PedidoConsultaCustomAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;

    /**
     * -1 leaves every row unhighlighted until setSelectedPosition_OLD stores a row index.
     */
    private int selectedPos = -1;	// init value for not-selected

    private List<Pedido> result;

    public PedidoConsultaCustomAdapter(Context context, List<Pedido> res) {
        this.result=res;
        this.context=context;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Stores the row to highlight and notifies the list so getView repaints the backgrounds.
     */
    public void setSelectedPosition_OLD(int pos){
        selectedPos = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }

    public int getSelectedPosition_OLD(){
        return selectedPos;
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        if (result!=null){
            return result.get(position);
        }
        return null;
    }

    /**
     * The row position doubles as its id, so ids change meaning when a new list is shown.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        TextView txtFecha;
        TextView txtNumero;
        TextView txtEstado;
        TextView txtCliente;
        TextView txtTotal;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        ViewHolder holder = null;

        // A null convertView means there is no row to reuse, so one is inflated and its holder
        // cached; otherwise the holder is taken from the reused view's tag.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.custom_row_consulta_pedidos, null);
            holder = new ViewHolder();
            holder.txtFecha = (TextView) view.findViewById(R.id.et_fecha);
            holder.txtNumero = (TextView) view.findViewById(R.id.et_numero);
            holder.txtEstado = (TextView) view.findViewById(R.id.et_estado);
            holder.txtCliente = (TextView) view.findViewById(R.id.et_cliente);
            holder.txtTotal = (TextView) view.findViewById(R.id.et_total);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (result!=null && holder!=null){
            holder.txtFecha.setText("Fecha: "+result.get(position).fecha);
            holder.txtNumero.setText("Comprobante: "+result.get(position).tipoComprobante+" "+result.get(position).numeroComprobante);
            holder.txtEstado.setText("Estado: "+result.get(position).estado);
            holder.txtCliente.setText("Cliente: "+result.get(position).nombreCliente);
            // The total is concatenated as the raw double, without the two-decimal formatting used
            // in the activity's footer.
            holder.txtTotal.setText("Total: "+result.get(position).total);
        }

        if(selectedPos == position){
            view.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        }
        else{
            // Recycled rows must have it reset to transparent, or a previous highlight would
            // remain.
            view.setBackgroundColor(Color.TRANSPARENT);
        }


        return view;
    }

}
