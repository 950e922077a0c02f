package com.goka.blurredgridmenu;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for BlurredGridMenu's fragment (not served here): the entries in a three-column grid
 * over the background image, each icon above its title; a tap reports the entry and its position.
 */
public class GridMenuFragment extends Fragment {

    public interface OnClickMenuListener {
        void onClickMenu(GridMenu gridMenu, int position);
    }

    private static final String BACKGROUND = "background";

    private final List<GridMenu> menus = new ArrayList<>();
    private OnClickMenuListener listener;

    public static GridMenuFragment newInstance(int backgroundResId) {
        GridMenuFragment fragment = new GridMenuFragment();
        Bundle args = new Bundle();
        args.putInt(BACKGROUND, backgroundResId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setupMenu(List<GridMenu> menus) {
        this.menus.clear();
        this.menus.addAll(menus);
    }

    public void setOnClickMenuListener(OnClickMenuListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridLayout grid = new GridLayout(getContext());
        grid.setColumnCount(3);
        // The background image is set as it is, with no blur, unlike the library, which shows this
        // background blurred behind the menu.
        grid.setBackgroundResource(getArguments().getInt(BACKGROUND));
        grid.setClickable(true);
        int size = getResources().getDisplayMetrics().widthPixels / 3;
        for (int i = 0; i < menus.size(); i++) {
            final int position = i;
            final GridMenu menu = menus.get(i);
            LinearLayout cell = new LinearLayout(getContext());
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(menu.getIcon());
            TextView title = new TextView(getContext());
            title.setText(menu.getTitle());
            title.setTextColor(Color.WHITE);
            title.setGravity(Gravity.CENTER);
            cell.addView(icon);
            cell.addView(title);
            cell.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onClickMenu(menu, position);
                }
            });
            grid.addView(cell, new ViewGroup.LayoutParams(size, size));
        }
        return grid;
    }
}
