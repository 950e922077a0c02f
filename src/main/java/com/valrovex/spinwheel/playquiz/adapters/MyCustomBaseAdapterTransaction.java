/*
 * Binds a list of DataTransaction records to rows of the transaction_data layout, showing each
 * record's title, approve value and date-time text. getView inflates a row only when no recycled
 * view is supplied. It caches the row's TextViews in a TransactionViewHolder set as the view's
 * tag, so a reused row is refreshed by setting text alone.
 */
package com.valrovex.spinwheel.playquiz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.utils.DataTransaction;

import java.util.ArrayList;

public class MyCustomBaseAdapterTransaction extends BaseAdapter {

    /**
     * Static, so every instance of this adapter reads the list given to the most recent
     * constructor call; the list is held by reference, not copied.
     */
    public static ArrayList<DataTransaction> dataList;


    public LayoutInflater inflater;


    public MyCustomBaseAdapterTransaction(Context context, ArrayList<DataTransaction> boysNamesDataList) {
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
        TransactionViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.transaction_data, null);
            holder = new TransactionViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            // The approve text lands in the view whose id is totalcoin, the same id the coin and
            // referral rows use for coin counts.
            holder.approveView = (TextView) convertView.findViewById(R.id.totalcoin);
            holder.dateView = (TextView) convertView.findViewById(R.id.ddtime);
            convertView.setTag(holder);
        } else {
            holder = (TransactionViewHolder) convertView.getTag();
        }
        holder.titleView.setText(dataList.get(position).getTitle());
        holder.approveView.setText(dataList.get(position).getApprove());
        holder.dateView.setText(dataList.get(position).getDttime());
        return convertView;
    }

    public static class TransactionViewHolder {
        public TextView titleView;
        public TextView dateView;
        public TextView approveView;
    }
}
