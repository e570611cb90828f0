/*
 * Feeds a list or grid widget from a caller-supplied list of Menu entries. It reuses row views the
 * widget passes back and sets the icon resource and name on each.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarilor.consumer_android.Entity.Menu;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;

/**
 * Store page menu entries: icon and name.
 */
public class MenuAdapter extends BaseAdapter {
    private ArrayList<Menu> list;
    private Context context;

    public MenuAdapter(ArrayList<Menu> list, Context context) {
        this.list = list;
        this.context = context;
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
        // Row ids are just positions, so an id does not follow its entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has the item_menu layout, so only new rows are inflated; the two
        // child views are looked up again on every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_menu, parent, false);
        }
        ImageView menu_item_img = convertView.findViewById(R.id.menu_item_img);
        TextView menu_item_name = convertView.findViewById(R.id.menu_item_name);
        // getImg must return a drawable resource id, as setImageResource expects.
        menu_item_img.setImageResource(list.get(position).getImg());
        menu_item_name.setText(list.get(position).getName());
        return convertView;
    }
}
