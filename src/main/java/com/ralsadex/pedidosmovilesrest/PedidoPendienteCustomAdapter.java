/*
 * Binds a list of Pedido objects to rows of custom_row_pedido_pendiente, each showing the date,
 * talonario and comprobante number of one order. getView reuses recycled rows through a ViewHolder
 * kept in the view tag, so the three TextViews are looked up only when a row is first inflated. A
 * row whose index equals selectedPos gets the bg_color background and every other row is
 * transparent; selectedPos starts at -1, so no row is highlighted until setSelectedPosition_OLD is
 * called.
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

public class PedidoPendienteCustomAdapter extends BaseAdapter {

	private Context context; //contexto
	private List<Pedido> result;
	private LayoutInflater mInflater;
	private int selectedPos = -1;

	public PedidoPendienteCustomAdapter(Context c,List<Pedido> pedidos) {
		result = pedidos;
		context = c;
		mInflater = LayoutInflater.from(c);
	}

	/**
	 * Changing the highlighted row requires redrawing, which notifyDataSetChanged triggers.
	 */
	public void setSelectedPosition_OLD(int pos){
		selectedPos = pos;
		// inform the view of this change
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
		if (result != null){
			return result.get(i);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int i) {
		// The id is simply the position, so ids are not stable if the list changes.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {

		ViewHolder holder;

		if (view == null) {
			view = mInflater.inflate(R.layout.custom_row_pedido_pendiente, null);
			holder = new ViewHolder();

			holder.txtFecha = (TextView) view.findViewById(R.id.et_fecha);
			holder.txtTalonario = (TextView) view.findViewById(R.id.et_talonario);
			holder.txtNumero = (TextView) view.findViewById(R.id.et_numero);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		if (result != null && holder != null) {

			holder.txtFecha.setText("Fecha: " + result.get(i).fecha);
			holder.txtTalonario.setText("Talonario: " + result.get(i).talonario);
			holder.txtNumero.setText("Comprobante: PED " + result.get(i).numeroComprobante);

		}

		// The background is set on both branches because a recycled view may still carry the
		// highlight of the row it showed before.
		if (selectedPos == i) {
			view.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}


		return view;
	}

	static class ViewHolder {
		TextView  txtFecha;
		TextView  txtTalonario;
		TextView  txtNumero;
	}

}
