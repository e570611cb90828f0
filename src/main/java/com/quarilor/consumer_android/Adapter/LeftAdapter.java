/*
 * Holds the category list, appended through addData, and one selected index that decides each
 * row's colors at bind time. Taps are passed to the listener with the row's position. The adapter
 * does not change the selection itself, so the caller calls notifyGlobal to move the highlight and
 * redraw.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Entity.Goods;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Category column of the store page. The selected category (the first one at the start) is drawn
 * highlighted; notifyGlobal moves the highlight.
 */
public class LeftAdapter extends RecyclerView.Adapter<LeftAdapter.ViewHolder> {
    private Context context;
    /**
     * Only grows: addData appends, so calling it twice with the same categories lists them twice.
     */
    private List<Goods> list = new ArrayList<>();
    /**
     * Starts at 0. It is not checked against the list size, so a value outside the range
     * highlights no row.
     */
    private int selected;
    private OnItemClickListener onItemClickListener;

    public LeftAdapter(Context context) {
        this.context = context;
    }

    public void addData(List<Goods> goods) {
        list.addAll(goods);
        notifyDataSetChanged();
    }

    /**
     * Redraws every row, because both the old and the new selected rows change color.
     */
    public void notifyGlobal(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_left, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.left_item_name.setText(list.get(position).getName());
        // Selected row: white background with dark text. Other rows: light gray background with
        // lighter gray text.
        if (position == selected) {
            holder.itemView.setBackgroundColor(Color.WHITE);
            holder.left_item_name.setTextColor(Color.parseColor("#333333"));
        } else {
            holder.itemView.setBackgroundColor(Color.parseColor("#F5F5F5"));
            holder.left_item_name.setTextColor(Color.parseColor("#999999"));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The current adapter position is read at tap time instead of the position the
                    // row was bound with.
                    onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView left_item_name;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            left_item_name = itemView.findViewById(R.id.left_item_name);
        }
    }
}
