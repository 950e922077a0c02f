/*
 * Binds a list of DataReferral records to rows of the referral_data layout, filling title, coins
 * and date-time views for each position. getView inflates and wires a row only when the list
 * supplies no view to reuse. The row's TextViews are cached in a ReferralViewHolder kept as the
 * view's tag, so a recycled row is updated by setting text alone.
 */
package com.valrovex.spinwheel.playquiz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.utils.DataReferral;

import java.util.ArrayList;

public class MyCustomBaseAdapterReferral extends BaseAdapter {

    /**
     * Static, so every instance of this adapter reads the list handed to the most recent
     * constructor call; the list is stored by reference, not copied.
     */
    public static ArrayList<DataReferral> dataList;


    public LayoutInflater inflater;


    public MyCustomBaseAdapterReferral(Context context, ArrayList<DataReferral> boysNamesDataList) {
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
        // The position is returned as the id, so ids shift whenever items are inserted or removed
        // ahead of a row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReferralViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.referral_data, null);
            holder = new ReferralViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.coinsView = (TextView) convertView.findViewById(R.id.totalcoin);
            holder.dateView = (TextView) convertView.findViewById(R.id.ddtime);
            convertView.setTag(holder);
        } else {
            holder = (ReferralViewHolder) convertView.getTag();
        }
        holder.titleView.setText(dataList.get(position).getTitle());
        holder.coinsView.setText(dataList.get(position).getCoins());
        holder.dateView.setText(dataList.get(position).getDttime());
        return convertView;
    }

    public static class ReferralViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView coinsView;
    }
}
