package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for installments (Cuota) in a collection. The checkbox toggles Cuota.sele directly
 * on the shared list objects and then notifies the listener.
 */
public class CobranzaCompAdapter extends BaseAdapter {

    public interface DataCustomListener {
        public void onDataChanged();
    }

    private DataCustomListener listener;

    public List<Cuota> result;
    Context context;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPos = -1;
    private final LayoutInflater mInflater;

    static class ViewHolder {

        TextView txtComprobante;
        TextView txtFecha;
        TextView txtImporte;
        TextView txtInteres;
        TextView txtImputacion;
        TextView txtSaldo;
        CheckBox opSele;

    }

    public CobranzaCompAdapter(Context context, List<Cuota> results) {
        result = results;
        // Cache the LayoutInflate to avoid asking for a new one each time.
        mInflater = LayoutInflater.from(context);
        this.listener = null;
        this.context = context;
    }

    public void setCustomObjectListener(DataCustomListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int pos) {
        selectedPos = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        // Returns -1 for an empty list even if a position was set earlier.
        int pos = -1;
        if (result.size() > 0)
            pos = selectedPos;
        return pos;
    }

    /**
     * The number of items in the list is the number of entries in the result list.
     *
     * @see android.widget.ListAdapter#getCount()
     */
    public int getCount() {
        // Throws if result is null, even though getItem and getView test for null.
        return result.size();
    }

    /**
     * Returns the entry of the result list at the given position.
     *
     * @see android.widget.ListAdapter#getItem(int)
     */
    public Object getItem(int position) {
        if (result != null)
            return result.get(position);
        return null;
    }

    /**
     * Use the list index as a unique id.
     *
     * @see android.widget.ListAdapter#getItemId(int)
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * Make a view to hold each row.
     *
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        // A ViewHolder keeps references to children views to avoid
        // unneccessary calls
        // to findViewById() on each row.
        final ViewHolder holder;

        // When convertView is not null, we can reuse it directly, there is no
        // need
        // to reinflate it. We only inflate a new View when the view supplied
        // by ListView is null.
        if (convertView == null) {

            // Inflating with a null parent means the item's root layout params are ignored.
            convertView = mInflater.inflate(R.layout.cobranza_comp_item, null);

            // Creates a ViewHolder and store references to the children
            // views
            // we want to bind data to.
            holder = new ViewHolder();
            holder.txtComprobante = (TextView) convertView.findViewById(R.id.it_comp);
            holder.txtFecha = (TextView) convertView.findViewById(R.id.it_vto);
            holder.txtImporte = (TextView) convertView.findViewById(R.id.it_importe);
            holder.txtImputacion = (TextView) convertView.findViewById(R.id.it_imputacion);
            holder.txtInteres = (TextView) convertView.findViewById(R.id.it_interes);
            holder.txtSaldo = (TextView) convertView.findViewById(R.id.it_saldo);
            holder.opSele = (CheckBox) convertView.findViewById(R.id.checkBox1);
            // The listener is attached once, when the row is created. It finds its Cuota through
            // the checkbox tag, so recycled rows act on whatever item they are currently bound to.
            holder.opSele.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox cbTemp = (CheckBox) v;
                    // set the value of checkbox to maintain its state.
                    Cuota cuot = (Cuota) cbTemp.getTag();
                    // Flips the model rather than reading isChecked. This keeps the model in step
                    // with the click toggle as long as both start equal, which setChecked in
                    // getView ensures.
                    cuot.sele = !cuot.sele;
                    if (listener != null)
                        listener.onDataChanged();
                }
            });

            convertView.setTag(holder);

        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        Cuota cuota = (Cuota) getItem(position);

        // Bind the data efficiently with the holder.
        holder.opSele.setTag(cuota);

        if (result != null) {
            holder.txtComprobante.setText("Comprobante: " + cuota.tipoComprobante + " " + cuota.numeroComprobante);
            holder.txtFecha.setText("Fecha Vencimiento: " + cuota.fechaVencimiento );
            holder.txtImporte.setText("Importe: " + Utils.FormatoMoneda(cuota.importeVencimiento,2) );
            // Interest is always shown as 0.00; no Cuota field feeds it.
            holder.txtInteres.setText("Interes: " + Utils.FormatoMoneda(0.0,2));
            holder.txtImputacion.setText("Imputación: " + Utils.FormatoMoneda(cuota.totalImputacion,2));
            holder.txtSaldo.setText("Saldo: " + Utils.FormatoMoneda(cuota.saldoVencimiento,2));
            holder.opSele.setChecked(cuota.sele);
        } else {
            holder.txtComprobante.setText( "");
            holder.txtFecha.setText("");
            holder.txtImporte.setText( "" );
            holder.txtInteres.setText("");
            holder.txtImputacion.setText(""  );
            holder.txtSaldo.setText("");
            holder.opSele.setChecked(false);
        }

        // The highlight must be reset in both branches, because recycled views keep their last
        // background.
        if (selectedPos == position){
            // Set a background color for selected position
            convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        }
        else{
            // Set the default background color. In this case the default color is transparent
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

}
