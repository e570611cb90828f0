/*
 * Binds a list of JoinagroupBean into RecyclerView rows built from joinlnadapter_layout, one row
 * per trip. Each bind reads the item at that position straight from the list. The adapter stores
 * no copy, so a caller that changes the list must notify the adapter itself.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Entity.JoinagroupBean;
import com.quarilor.consumer_android.R;

import java.util.List;

/**
 * Trips of a carpool group: departure time, start and end address, distance from the user.
 */
public class JoinlnDetailsAdapter extends RecyclerView.Adapter<JoinlnDetailsAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference, not copied, so the row count and texts follow whatever the caller's list
     * holds at bind time.
     */
    List<JoinagroupBean> list;

    public JoinlnDetailsAdapter(Context context, List<JoinagroupBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. Passing parent still
        // lets the layout's params apply.
        View inflate = LayoutInflater.from(context).inflate(R.layout.joinlnadapter_layout, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.time.setText(list.get(position).getTime() + " 出发");
        holder.startaddress.setText(list.get(position).getStartaddress());
        holder.endaddress.setText(list.get(position).getEndaddress());
        // The distance is shown as it comes, with no rounding, so 3.5 becomes "距您3.5km".
        holder.distance.setText("距您" + list.get(position).getDistance() + "km");
    }

    @Override
    public int getItemCount() {
        // The size of the shared list, read fresh each time RecyclerView asks.
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView time, startaddress, endaddress, distance;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time);
            startaddress = itemView.findViewById(R.id.startaddress);
            endaddress = itemView.findViewById(R.id.endaddress);
            distance = itemView.findViewById(R.id.distance);
        }
    }
}
