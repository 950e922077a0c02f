/*
 * Binds a list of DataNotification records to rows of the notification_data layout, showing each
 * record's title and date-time text. A row is inflated only when no recycled view is passed in.
 * Its two TextViews are then kept in a NotificationViewHolder set as the view's tag, so reused
 * rows skip the findViewById lookups and just get new text.
 */
package com.valrovex.spinwheel.playquiz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.utils.DataNotification;

import java.util.ArrayList;

public class MyCustomBaseAdapterNotification extends BaseAdapter {

    /**
     * Static, so every instance of this adapter reads the list passed to the most recent
     * constructor call; the list is held by reference, not copied.
     */
    public static ArrayList<DataNotification> dataList;


    public LayoutInflater inflater;


    public MyCustomBaseAdapterNotification(Context context, ArrayList<DataNotification> boysNamesDataList) {
        dataList = boysNamesDataList;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.notification_data, null);
            holder = new NotificationViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.dateView = (TextView) convertView.findViewById(R.id.dttime);
            convertView.setTag(holder);
        } else {
            // Relies on the holder tag set in the branch above when this row was first inflated.
            holder = (NotificationViewHolder) convertView.getTag();
        }
        holder.titleView.setText(dataList.get(position).getTitle());
        holder.dateView.setText(dataList.get(position).getDttime());
        return convertView;
    }

    public static class NotificationViewHolder {
        public TextView titleView;
        public TextView dateView;
    }
}
