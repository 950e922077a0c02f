/*
 * Binds a list of DataCoins records to rows of the coin_data layout for an AdapterView, showing
 * each record's title, coins and date-time text. getView inflates a row only when the list offers
 * no recycled view. It caches that row's three TextViews in a CoinViewHolder stored as the view's
 * tag, so later calls only look up the holder and rebind text.
 */
package com.valrovex.spinwheel.playquiz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.utils.DataCoins;

import java.util.ArrayList;

public class MyCustomBaseAdapterCoins extends BaseAdapter {

    /**
     * Static, so every instance of this adapter reads the list given to the most recent
     * constructor call; the caller's list is held by reference, not copied.
     */
    public static ArrayList<DataCoins> dataList;


    public LayoutInflater inflater;


    public MyCustomBaseAdapterCoins(Context context, ArrayList<DataCoins> boysNamesDataList) {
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
        // The position doubles as the id, so ids follow list order rather than the record itself.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CoinViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.coin_data, null);
            holder = new CoinViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.coinsView = (TextView) convertView.findViewById(R.id.totalcoin);
            holder.dateView = (TextView) convertView.findViewById(R.id.ddtime);
            convertView.setTag(holder);
        } else {
            holder = (CoinViewHolder) convertView.getTag();
        }
        holder.titleView.setText(dataList.get(position).getTitle());
        holder.coinsView.setText(dataList.get(position).getCoins());
        holder.dateView.setText(dataList.get(position).getDttime());
        return convertView;
    }

    public static class CoinViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView coinsView;
    }
}
