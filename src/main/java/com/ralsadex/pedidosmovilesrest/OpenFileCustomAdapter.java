/*
 * A ListView adapter that draws each entry string of a file list as a row holding a text and an
 * image. Entries that do not end in "/" are files and get the database icon; folder rows keep the
 * image the row layout already has. It reads straight from the list it was given.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class OpenFileCustomAdapter extends BaseAdapter {
    Context context;
    ArrayList<String> result;
    /**
     * The inflater is static, so every adapter instance shares it, and each constructor overwrites
     * it with one from its own context.
     */
    private static LayoutInflater inflater = null;

    public OpenFileCustomAdapter(Context context, ArrayList<String> listItems) {
        result=listItems;
        this.context=context;
        inflater = ( LayoutInflater )context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int position) {
        if (result != null) {
            return result.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id; entries have no id of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each call inflates a fresh row, and the Holder only groups that row's two views while it
        // is being filled.
        Holder holder = new Holder();
        View rowView = inflater.inflate(R.layout.custom_row_view_open_file, null);
        holder.tv = (TextView) rowView.findViewById(R.id.textView1);
        holder.img = (ImageView) rowView.findViewById(R.id.imageView1);

        if ((result != null) && (result.size() >0))
        {
            holder.tv.setText(result.get(position));

            if (!result.get(position).endsWith("/")) {
                holder.img.setImageResource(R.mipmap.database_icon);
            }
        }

        return rowView;
    }

    public class Holder
    {
        TextView tv;
        ImageView img;
    }
}
