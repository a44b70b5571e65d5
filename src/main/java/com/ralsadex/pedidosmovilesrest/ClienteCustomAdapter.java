/*
 * Renders each Cliente of a list as a row with the name, a multi-line detail text and a photo.
 * Rows are recycled through a ViewHolder kept in the view tag, so each getView call rewrites every
 * field, the photo and the background. The photo comes from the client's base64 data. If that data
 * decodes to no bytes, it comes from a device contact matched by the mobile number, and otherwise
 * a default icon is shown.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ClienteCustomAdapter extends BaseAdapter {

    /**
     * -1 means no row is highlighted; only setSelectedPosition_OLD changes it.
     */
    private int selectedPos = -1;
    private LayoutInflater mInflater;
    private List<Cliente> result;
    private Context context;

    public ClienteCustomAdapter(Context context, List<Cliente> results) {
        result = results;
        mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setSelectedPosition_OLD(int pos) {
        selectedPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectedPosition_OLD() {
        return selectedPos;
    }

    /**
     * Expects a non-null list; ClienteActivity.setAdapter always passes one.
     */
    public int getCount() {
        return result.size();
    }

    public Object getItem(int position) {
        if (result != null) {
            return result.get(position);
        }
        return null;
    }

    /**
     * The position doubles as the id, so ids change whenever the list changes.
     */
    public long getItemId(int position) {
        return position;
    }

    static class ViewHolder {
        ImageView foto;
        TextView txtNombre;
        TextView txtInfo;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            // First use of a row view: its children are looked up once and kept in the tag.
            convertView = mInflater.inflate(R.layout.custom_row_cliente, null);
            holder = new ViewHolder();
            holder.txtNombre = (TextView) convertView.findViewById(R.id.it_nombre);
            holder.txtInfo = (TextView) convertView.findViewById(R.id.it_info);
            holder.foto = (ImageView) convertView.findViewById(R.id.it_foto);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (result != null && holder != null) {

            String info = "Codigo: \t" + result.get(position).codigoCliente;
            info += "\nDocumento: \t" + result.get(position).cuit;
            info += "\nTeléfono: \t" + result.get(position).telefono1;
            info += "\nTeléfono Móvil: \t" + result.get(position).telefono_movil;
            info += "\nE-Mail: \t" + result.get(position).eMail;
            info += "\nDomicilio: \t" + result.get(position).domicilio;
            info += "\n\t" + result.get(position).codigoPostal;
            info += "\n\t" + result.get(position).localidad;
            info += "\n\t" + result.get(position).descProvincia;
            info += "\n\t" + result.get(position).descPais;
            info += "\nZona: \t" + result.get(position).descZona;
            info += "\nCat. IVA: \t" + result.get(position).codCategoriaIva;

            holder.txtNombre.setText(result.get(position).nombreCliente);
            holder.txtInfo.setText(info);
            // The default icon is set first, so a recycled row never keeps the previous client's
            // photo when decoding fails.
            holder.foto.setImageDrawable(context.getResources().getDrawable(R.mipmap.cliente_4848_blue));
            try {

                // Strips a JPEG or PNG data-URI prefix so only the base64 payload is decoded. A
                // null foto throws here, and the outer catch leaves the default icon.
                String base64Str = result.get(position).foto.replaceFirst("data:image/jpeg;base64,", "");
                base64Str = base64Str.replaceFirst("data:image/png;base64,", "");
                byte[] b = Base64.decode(base64Str, Base64.DEFAULT);
                if ((b != null) && (b.length > 0)) {
                    try {
                        Bitmap bm = BitmapFactory.decodeByteArray(b, 0, b.length);
                        Bitmap.createScaledBitmap(bm, 48, 48, true);
                        holder.foto.setImageBitmap(bm);
                    } catch (Exception ex) {
                        Log.e("REST", ex.getMessage());
                    }
                } else {

                    // With no embedded image bytes, falls back to a contact photo found by the
                    // mobile number, used only when the lookup returns a positive id.
                    long contactID = Utils.getContactIDFromNumber(result.get(position).telefono_movil, context);
                    if (contactID > 0) {
                        Bitmap bm = Utils.openPhoto(contactID, context);
                        if (bm != null) {
                            holder.foto.setImageBitmap(bm);
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("REST", ex.getMessage());
            }

        }

        // The background is set in both branches because a recycled view still has the color from
        // its previous row.
        if (selectedPos == position) {
            convertView.setBackgroundColor(context.getResources().getColor(R.color.bg_color));
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }

        return convertView;
    }


}
