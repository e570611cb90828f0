/*
 * Feeds ComplaintSon items to a ListView and draws each check box from the item's che value. Taps
 * are turned into a selection by writing che back into the same objects, then redrawing every row.
 * Recycled row views keep their looked-up children in a ViewHolder stored as the view's tag.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Taxi.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.R;

import java.util.List;

/**
 * Cancel or complaint reasons with one check box each, single choice: che 1 is checked, 0 is not.
 * It writes into the ComplaintSon objects of the caller's list, which reads the choice from there.
 */
public class DetailsAdapter extends BaseAdapter {
    Context context;
    List<ComplaintSon> list_safety;

    public DetailsAdapter(Context context, List<ComplaintSon> list_safety) {
        this.context = context;
        this.list_safety = list_safety;
    }

    @Override
    public int getCount() {
        return list_safety.size();
    }

    @Override
    public Object getItem(int position) {
        return list_safety.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A null convertView means there is no recycled row. The row is inflated and its three
        // children are cached in a holder kept as the tag; a recycled row reads that holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.carpool_complaint_secondlevel, parent, false);
            holder = new ViewHolder();
            holder.name = convertView.findViewById(R.id.name);
            holder.box = convertView.findViewById(R.id.box);
            holder.linear = convertView.findViewById(R.id.linear);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(list_safety.get(position).getName());
        // che is an Integer: null counts as unchecked like 0, and any other value checks the box.
        Integer che = list_safety.get(position).getChe();
        holder.box.setChecked(che != null && che != 0);
        // Single selection: clear every row, then mark the tapped one
        View.OnClickListener check = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every item is cleared, not only the visible rows, so an earlier pick scrolled
                // off screen is dropped too. notifyDataSetChanged then redraws all rows from the
                // new values.
                for (int i = 0; i < list_safety.size(); i++) {
                    list_safety.get(i).setChe(0);
                }
                list_safety.get(position).setChe(1);
                notifyDataSetChanged();
            }
        };
        // A new listener is built on each bind, so a recycled view never keeps the position of the
        // row it showed before. A tap on the row and a tap on the box end in the same selection.
        holder.linear.setOnClickListener(check);
        holder.box.setOnClickListener(check);
        return convertView;
    }
}
