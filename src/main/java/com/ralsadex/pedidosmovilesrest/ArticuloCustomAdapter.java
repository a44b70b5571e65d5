/*
 * Binds a list of Articulo records to list rows built from the custom_row_articulo layout. Each
 * row's text views are looked up once and cached in a ViewHolder stored as the view tag, so
 * recycled rows skip those lookups. One row can be highlighted: setSelectedPosition stores the
 * index and triggers a redraw, and getView paints that row with bg_color and every other row
 * transparent. Optional text fields are hidden when empty, so the row collapses around them.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ArticuloCustomAdapter extends BaseAdapter {

    private List<Articulo> result;
    private Context context;
    private LayoutInflater mInflater;
    private CustomRowButtonListener mRowButtonListener;
    /**
     * -1 matches no row index, so no row is highlighted until setSelectedPosition is called with a
     * real position.
     */
    private int selectedPos = -1;

    public ArticuloCustomAdapter(Context c, List<Articulo> arrayList, CustomRowButtonListener rowButtonListener) {

        result = arrayList;
        context = c;
        mRowButtonListener = rowButtonListener;

        mInflater = LayoutInflater.from(c);
    }

    /**
     * notifyDataSetChanged makes the list call getView again, and getView is where the highlight
     * is actually applied.
     */
    public void setSelectedPosition(int pos) {
        selectedPos = pos;
        // inform the view of this change
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPos;
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int i) {

        if(result != null)
            return result.get(i);
        else
            return null;
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        // A null convertView means there is no row to reuse, so a new one is inflated and its
        // holder is built and stored as the tag; a reused row gets its holder back from that tag.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.custom_row_articulo, null);

            holder = new ViewHolder();
            holder.txtDescripcion = convertView.findViewById(R.id.i_descripcion);
            holder.txtCodigo = convertView.findViewById(R.id.i_codigo);
            holder.txtMedida = convertView.findViewById(R.id.i_medida);
            holder.txtAdicional = convertView.findViewById(R.id.i_adicional);
            holder.txtPrecio = convertView.findViewById(R.id.i_precio);
            holder.txtSinonimo = convertView.findViewById(R.id.i_sinonimo);
            holder.txtCBarra = convertView.findViewById(R.id.i_cbarra);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();

        }

        if (result != null && holder != null) {

            holder.txtDescripcion.setText(result.get(position).descArticulo);
            holder.txtCodigo.setText(result.get(position).codigoArticulo);
            holder.txtMedida.setText(result.get(position).unidadMedidaVentas);
            holder.txtAdicional.setText(result.get(position).adicional);
            // GONE rather than INVISIBLE removes the view from layout, so a row with no extra text
            // leaves no gap for it; adicional, sinonimo and codigoBarra must be non-null, since
            // equals is called on them.
            holder.txtAdicional.setVisibility(result.get(position).adicional.equals("") ? View.GONE : View.VISIBLE);
            holder.txtSinonimo.setText(result.get(position).sinonimo);
            holder.txtSinonimo.setVisibility(result.get(position).sinonimo.equals("") ? View.GONE : View.VISIBLE);
            holder.txtCBarra.setText(result.get(position).codigoBarra);
            holder.txtCBarra.setVisibility(result.get(position).codigoBarra.equals("") ? View.GONE : View.VISIBLE);
            // The price comes from getPrecioPan, formatted by Utils.FormatoMoneda with 2 as its
            // second argument; concatenating with "" turns the result into a String for setText.
            holder.txtPrecio.setText("" + Utils.FormatoMoneda(result.get(position).getPrecioPan(), 2));

        }

        // The background is set on every bind, including the transparent case, because a recycled
        // view may still carry the highlight from the row it showed before.
        if (selectedPos == position) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }

    static class ViewHolder {

        ImageView foto;
        ImageButton btnAdd;
        TextView txtDescripcion;
        TextView txtMedida;
        TextView txtCodigo;
        TextView txtAdicional;
        TextView txtPrecio;
        TextView txtLista;
        TextView txtSinonimo;
        TextView txtCBarra;
    }

    /**
     * Callback for a button inside a row, giving the row position and the view that was clicked.
     */
    public interface CustomRowButtonListener {
        void onCustomRowButtonClick(int position, View view);
    }
}
