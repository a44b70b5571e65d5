/*
 * Turns a list of Pedido records into pending-quotation rows showing their fecha, talonario and
 * numeroComprobante fields. Each row layout is inflated once, and its three TextViews are kept in
 * a ViewHolder stored as the view's tag, so a recycled row skips the findViewById lookups. One
 * selected position can be highlighted. setSelectedPosition_OLD stores it and calls
 * notifyDataSetChanged, and getView then paints that row with the bg_color resource and every
 * other row transparent.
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

public class CotizacionPendienteCustomAdapter extends BaseAdapter {

    /**
     * -1 matches no position, so no row is highlighted until a position is set.
     */
    private int selectedPos = -1;
    private List<Pedido> result;
    private LayoutInflater mInflater;
    private Context context;

    public CotizacionPendienteCustomAdapter(Context context, List<Pedido> resultsP) {
        // The caller's list is stored by reference, so edits to it show up here once
        // notifyDataSetChanged is called.
        result = resultsP;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectedPosition_OLD(int pos) {
        selectedPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectedPosition_OLD() {
        return selectedPos;
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int i) {
        if (result != null) {
            return result.get(i);
        }
        else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names whatever item is at that index at the
        // time.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        if (view == null) {
            view = mInflater.inflate(R.layout.custom_row_cotizacion_pendiente, null);

            holder = new ViewHolder();
            holder.txtFecha = (TextView) view.findViewById(R.id.et_fecha);
            holder.txtTalonario = (TextView) view.findViewById(R.id.et_talonario);
            holder.txtNumero = (TextView) view.findViewById(R.id.et_numero);
            // The holder rides on the view so the else branch can get it back when the list hands
            // this view in again.
            view.setTag(holder);//ojo este tag en la vista

        } else {
            holder = (ViewHolder) view.getTag(); //ojo con este tag
        }
        if (result != null && holder!=null) {
            holder.txtFecha.setText("Fecha: " + result.get(position).fecha);
            holder.txtTalonario.setText("Talonario: " + result.get(position).talonario);
            // The "COT " prefix is fixed, so every row reads as a COT voucher whatever the record
            // holds.
            holder.txtNumero.setText("Comprobante: COT " + result.get(position).numeroComprobante);
        }

        // Both branches set a colour because a recycled view still carries the background of the
        // row it showed before.
        if (selectedPos == position) {
            view.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        }
        else
        {
            view.setBackgroundColor(Color.TRANSPARENT);
        }
        return view;
    }

    static class ViewHolder {
        TextView txtFecha;
        TextView txtTalonario;
        TextView txtNumero;
    }

}
