/*
 * Binds a list of DataScoreBoard records to rows of the scoreboard_data layout, showing each
 * record's title, coin count and id in a counter view. Rows are inflated only when no recycled
 * view is offered. Their TextViews are cached in a ScoreBoardViewHolder stored as the view's tag,
 * so reused rows only get their text replaced.
 */
package com.valrovex.spinwheel.playquiz.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrovex.spinwheel.playquiz.R;
import com.valrovex.spinwheel.playquiz.utils.DataScoreBoard;

import java.util.ArrayList;

public class MyCustomBaseAdapterScoreBoard extends BaseAdapter {

    /**
     * Static, so every instance of this adapter reads the list passed to the most recent
     * constructor call; the list is kept by reference, not copied.
     */
    public static ArrayList<DataScoreBoard> dataList;


    public LayoutInflater inflater;


    public MyCustomBaseAdapterScoreBoard(Context context, ArrayList<DataScoreBoard> boysNamesDataList) {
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
        ScoreBoardViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.scoreboard_data, null);
            holder = new ScoreBoardViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.title);
            holder.coinsView = (TextView) convertView.findViewById(R.id.totalcoin);
            holder.counterView = (TextView) convertView.findViewById(R.id.counter);
            convertView.setTag(holder);
        } else {
            holder = (ScoreBoardViewHolder) convertView.getTag();
        }
        holder.titleView.setText(dataList.get(position).getTitle());
        // Coins pass through String.valueOf before reaching setText, unlike every other value this
        // adapter shows.
        holder.coinsView.setText(String.valueOf(dataList.get(position).getCoins()));
        // The record's id fills the view with id counter, not a value computed from the position.
        holder.counterView.setText(dataList.get(position).getId());
        return convertView;
    }

    public static class ScoreBoardViewHolder {
        public TextView titleView;
        public TextView coinsView;
        public TextView counterView;
    }
}
