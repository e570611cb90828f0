/*
 * Keeps its own list of points records, filled one at a time through addObj after clear. Neither
 * method notifies the view, so the caller must call a notify method afterwards. Each row shows the
 * absolute difference between the old and new balance, with the sign and color chosen by the
 * isPlus flag.
 */
package com.quarilor.consumer_android.Adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Entity.IntegeraBean;
import com.quarilor.consumer_android.R;

import java.util.LinkedList;
import java.util.List;

/**
 * Points records: title, time and the change in points, "+" when isPlus is 1, else "-".
 */
public class IntegralAdapter extends RecyclerView.Adapter<IntegralAdapter.ViewHolder> {
    /**
     * Owned by the adapter; callers change it only through clear and addObj.
     */
    List<IntegeraBean.IntegeraSonBean> list = new LinkedList<>();

    public void clear() {
        list.clear();
    }

    public void addObj(IntegeraBean.IntegeraSonBean integeraSonBean) {
        list.add(integeraSonBean);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_integral, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        IntegeraBean.IntegeraSonBean bean = list.get(position);
        holder.tv_title.setText(bean.getPointTradeTitle());
        holder.tv_time.setText(bean.getTime());
        // A missing balance counts as 0, so a record with only a new balance of 50 shows 50.
        long oldPoint = bean.getOldPoint() == null ? 0 : bean.getOldPoint();
        long newPoint = bean.getNewPoint() == null ? 0 : bean.getNewPoint();
        // The sign comes only from isPlus, and the amount is taken as absolute: old 120 and new 80
        // with isPlus 1 shows +40.
        if (bean.getIsPlus() == 1) {
            holder.tv_point.setText("+" + Math.abs(newPoint - oldPoint));
            // Gains are drawn in amber and deductions in dark gray.
            holder.tv_point.setTextColor(Color.parseColor("#F5AF2C"));
        } else {
            holder.tv_point.setText("-" + Math.abs(newPoint - oldPoint));
            holder.tv_point.setTextColor(Color.parseColor("#333333"));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title, tv_time, tv_point;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_point = itemView.findViewById(R.id.tv_point);
        }
    }
}
