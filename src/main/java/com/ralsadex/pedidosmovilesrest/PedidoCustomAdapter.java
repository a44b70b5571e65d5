/*
 * Renders each Detalle of an order as one row of custom_row_pedido: description, code with sales
 * unit, optional additional text, unit price, quantity, discount percent, discounted unit price
 * and line total. The prices come from getPrecioPan(0), and the discount is applied here in the
 * view, so the discounted figures are computed rather than read from the item. Rows are recycled
 * through a ViewHolder kept in the view's tag, and the row at selectedPos gets the highlight
 * color.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class PedidoCustomAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;

    private int selectedPos = -1;	// init value for not-selected

    private List<Detalle> result;

    public PedidoCustomAdapter(Context context, List<Detalle> res) {
        this.result=res;
        mInflater = LayoutInflater.from(context);
        this.context=context;
    }

    public void setSelectedPosition_OLD(int pos){
        selectedPos = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }

    /**
     * Reports -1 while the list is empty even if a position was stored earlier, so callers get no
     * index into an empty list.
     */
    public int getSelectedPosition_OLD(){
        if (result.size()>0){
            return selectedPos;
        }else{
            return -1;
        }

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

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView foto;
        TextView txtDescripcion;
        TextView txtCodigo;
        TextView txtAdicional;
        TextView txtPrecioDesc;
        TextView txtPrecio;
        TextView txtCantidad;
        TextView txtDescuento;
        TextView txtTotal;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;

        // A null convertView means a fresh row: it is inflated and its TextViews are cached in a
        // new holder; a reused row gives back the holder from its tag.
        if (convertView == null) {
            view = mInflater.inflate(R.layout.custom_row_pedido, null);
            holder = new ViewHolder();
            holder.txtDescripcion = (TextView) view.findViewById(R.id.pi_descripcion);
            holder.txtCodigo = (TextView) view.findViewById(R.id.pi_codigo);
            holder.txtAdicional = (TextView) view.findViewById(R.id.pi_adicional);
            holder.txtPrecio = (TextView) view.findViewById(R.id.pi_precio);
            holder.txtCantidad = (TextView) view.findViewById(R.id.pi_cantidad);
            holder.txtDescuento = (TextView) view.findViewById(R.id.pi_descuento);
            holder.txtPrecioDesc = (TextView) view.findViewById(R.id.pi_precio_descuento);
            holder.txtTotal = (TextView) view.findViewById(R.id.pi_total);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (result!=null && holder!=null){
            holder.txtDescripcion.setText(result.get(position).descArticulo);
            holder.txtCodigo.setText(result.get(position).codigoArticulo+" ["+ result.get(position).unidadMedidaVentas+"]");

            holder.txtAdicional.setText("Ad.: "+result.get(position).adicional);
            // The additional line is hidden when adicional is the empty string, so rows without it
            // take no space; adicional must not be null, since equals is called on it.
            holder.txtAdicional.setVisibility(result.get(position).adicional.equals("")?View.GONE : View.VISIBLE);

            holder.txtPrecio.setText("Unitario: "+ Utils.FormatoMoneda(result.get(position).getPrecioPan(0),2));
            holder.txtCantidad.setText("Cantidad: "+Utils.FormatoMoneda(result.get(position).cantidad,2));
            holder.txtDescuento.setText("% Descuento: "+Utils.FormatoMoneda(result.get(position).descuento,2));
            // Discounted unit price = unit price x (1 - descuento/100), so 100 with a descuento of
            // 15 shows 85; descuento is a percent, 15 rather than 0.15.
            holder.txtPrecioDesc.setText("Unitario c/Desc: "+ Utils.FormatoMoneda(result.get(position).getPrecioPan(0) * (1 - (result.get(position).descuento/100)),2));
            // Line total = unit price x quantity x (1 - discount/100). Example: 100 x 3 x 0.85 =
            // 255. getPrecioPan is given a document total of 0, so no siva is added here.
            holder.txtTotal.setText("TOTAL: "+Utils.FormatoMoneda(result.get(position).getPrecioPan(0) * result.get(position).cantidad * (1- (result.get(position).descuento/100)),2));

        }

        // Every row gets its background set, highlight or transparent, so a reused row cannot keep
        // an earlier highlight.
        if(selectedPos == position){
            view.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        }
        else{
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        return view;
    }

}
