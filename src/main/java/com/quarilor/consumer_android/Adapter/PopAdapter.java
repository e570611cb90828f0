/*
 * Shows option strings as item_pop rows, one text view each. The row whose text equals the
 * selected string gets the theme colour; every other row gets theme_black.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarilor.consumer_android.R;

import java.util.List;

/**
 * Options of a search filter popup. The option equal to the header's current label is drawn in
 * the theme colour.
 */
public class PopAdapter extends BaseAdapter {
    private List<String> list;
    private Context context;
    /**
     * Compared with equals, so matching is exact and case-sensitive. A null selection matches no
     * row, and every duplicate equal to it is highlighted.
     */
    private String selected;

    public PopAdapter(List<String> list, Context context, String selected) {
        this.list = list;
        this.context = context;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop, parent, false);
        }
        TextView pop_item_tv = convertView.findViewById(R.id.pop_item_tv);
        pop_item_tv.setText(list.get(position));
        // Both branches set the colour because a recycled row may still carry the highlight from
        // another position.
        if (list.get(position).equals(selected)) {
            pop_item_tv.setTextColor(context.getResources().getColor(R.color.theme));
        } else {
            pop_item_tv.setTextColor(context.getResources().getColor(R.color.theme_black));
        }
        return convertView;
    }
}
