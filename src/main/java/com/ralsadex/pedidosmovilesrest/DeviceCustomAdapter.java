/*
 * Shows DeviceListActivity.TmpDevice entries as name and mac rows, using a ViewHolder stored as
 * the view's tag so recycled rows skip the findViewById lookups. setSelectedPosition stores a
 * position and redraws the list, and getView highlights that row with bg_color.
 * getSelectedPosition returns -1 whenever the list is empty, so a selection left over from before
 * the list was cleared is not reported.
 */
package com.ralsadex.pedidosmovilesrest;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class DeviceCustomAdapter extends BaseAdapter {

    private int selectedPos = -1;
    private ArrayList<DeviceListActivity.TmpDevice> result;
    private LayoutInflater mInflater;
    Context context;


    DeviceCustomAdapter(Context context, ArrayList<DeviceListActivity.TmpDevice> resultsP) {
        result = resultsP;
        mInflater = LayoutInflater.from(context);
        this.context=context;
    }

    public void setSelectedPosition(int pos) {
        selectedPos = pos;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        // For example, selectedPos 2 with an empty list gives -1. If the list has shrunk to one
        // item, 2 is still returned.
        return (result.size()>0?selectedPos:-1);
    }

    @Override
    public int getCount() {
        return result.size();
    }

    @Override
    public Object getItem(int i) {
        if (result != null)
        {
            return result.get(i);
        }
        else {
            return null;
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;

        if (view == null) {

            view = mInflater.inflate(R.layout.row_view_devices, null);

            holder = new ViewHolder();
            holder.txtName = (TextView) view.findViewById(R.id.it_name);
            holder.txtMac = (TextView) view.findViewById(R.id.it_mac);

            view.setTag(holder);//ojo este tag en la vista

        } else {
            holder = (ViewHolder) view.getTag(); //ojo con este tag
        }

        // Both branches set the text so a recycled row never keeps the previous device's name or
        // mac.
        if (result != null) {
            holder.txtName.setText(result.get(position).name);
            holder.txtMac.setText(result.get(position).mac);
        }
        else {
            holder.txtName.setText("");
            holder.txtMac.setText("");
        }
        // Both branches set a colour because a recycled view keeps its old background.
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
        TextView txtName;
        TextView txtMac;
    }
}
