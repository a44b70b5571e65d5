package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List adapter for collected payment values. The visible fields depend on tipoCuenta: "C" shows
 * bank and cheque, "T" shows the coupon.
 */
public class CobranzaValoresAdapter extends BaseAdapter {

    public interface DataCustomListener {
        public void onDataChanged();
    }

    private DataCustomListener listener;

    /**
     * tipoCuenta must be non-null. For "C" rows cheque must be non-null, and for "T" rows cupon
     * must be non-null.
     */
    public List<Valor> result;
    Context context;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedPos = -1;
    private final LayoutInflater mInflater;

    static class ViewHolder {

        TextView txtCuenta;
        TextView txtBanco;
        TextView txtCheque;
        TextView txtCupon;
        TextView txtImporte;
    }

    public CobranzaValoresAdapter(Context context, List<Valor> results) {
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
        int pos = -1;
        // Returns -1 for an empty list even if a position was set earlier.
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
            convertView = mInflater.inflate(R.layout.cobranza_valores_item, null);

            // Creates a ViewHolder and store references to the children views we want to bind data to.
            holder = new ViewHolder();
            holder.txtCuenta = (TextView) convertView.findViewById(R.id.it_cuenta);
            holder.txtBanco = (TextView) convertView.findViewById(R.id.it_banco);
            holder.txtCheque = (TextView) convertView.findViewById(R.id.it_cheque);
            holder.txtCupon = (TextView) convertView.findViewById(R.id.it_cupon);
            holder.txtImporte = (TextView) convertView.findViewById(R.id.it_importe);

            convertView.setTag(holder);

        } else {
            // Get the ViewHolder back to get fast access to the TextViews.
            holder = (ViewHolder) convertView.getTag();
        }

        Valor valor = (Valor) getItem(position);

        // Bind the data efficiently with the holder.
        if (result != null) {
            holder.txtCupon.setVisibility(valor.tipoCuenta.equals("T") ? View.VISIBLE : View.GONE);
            // The texts are cleared before being filled, so a recycled row never shows an earlier
            // item's bank, cheque or coupon.
            holder.txtCupon.setText( "" );
            holder.txtBanco.setVisibility(valor.tipoCuenta.equals("C") ? View.VISIBLE : View.GONE);
            holder.txtCheque.setVisibility(valor.tipoCuenta.equals("C") ? View.VISIBLE : View.GONE);
            holder.txtBanco.setText( "" );
            holder.txtCheque.setText( "" );
            holder.txtCuenta.setText(valor.codigoCuenta + "-" + valor.descCuenta + "");
            if (valor.tipoCuenta.equals("C")) {
                holder.txtBanco.setText(valor.cheque.codigoBanco + "-" + valor.cheque.descBanco + "");
                holder.txtCheque.setText("Nº Cheque: " + valor.cheque.numeroCheque + " - Vencimiento: " + valor.cheque.vencimiento );
            }
            if (valor.tipoCuenta.equals("T")) {
                holder.txtCupon.setText("Nº Cupon: " + valor.cupon.cupon + "" );
            }
            holder.txtImporte.setText("Importe: " + Utils.FormatoMoneda(valor.importe, 2));
        } else {
            // txtCupon is not cleared in this branch.
            holder.txtCuenta.setText( "" );
            holder.txtBanco.setText( "" );
            holder.txtCheque.setText( "" );
            holder.txtImporte.setText( "" );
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
