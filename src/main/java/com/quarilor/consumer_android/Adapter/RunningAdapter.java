/*
 * Feeds a RecyclerView from a list of Details. Each item is bound to a tab_custom row that shows
 * the key followed by a full-width colon, with the value beside it. The list starts empty and
 * grows only through addObj.
 */
package com.quarilor.consumer_android.Adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Entity.Details;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail lines of one wallet record: "label：" and its value.
 */
public class RunningAdapter extends RecyclerView.Adapter<RunningAdapter.ViewHolder> {
    /**
     * Nothing here clears or replaces it. addObj does not notify the adapter, so items added after
     * layout appear only when the caller triggers a refresh.
     */
    List<Details> list = new ArrayList<>();

    /**
     * Only appends; the caller fills the list before the RecyclerView lays it out.
     */
    public void addObj(Details details) {
        list.add(details);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_custom, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // A key of Time gives the title Time： with the full-width colon appended.
        holder.mTv_Title.setText(list.get(position).getKey() + "：");
        holder.mTv_value.setText(list.get(position).getValue());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Finds both text views once, when the row is created, so each bind only sets text.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTv_Title;
        private TextView mTv_value;

        public ViewHolder(View itemView) {
            super(itemView);
            mTv_Title = itemView.findViewById(R.id.mTv_Title);
            mTv_value = itemView.findViewById(R.id.mTv_value);
        }
    }
}
