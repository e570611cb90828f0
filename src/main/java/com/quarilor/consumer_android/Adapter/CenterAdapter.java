/*
 * Lists task entries (CenterBean) in a RecyclerView, each showing a title and text on a card whose
 * background reflects its state. Consumed entries get a finished overlay and an expired
 * background; the others alternate between two backgrounds by row parity. The caller fills or
 * empties the list through addList, addObj and clear, none of which notify RecyclerView. A tap on
 * a card goes to the BtnOnClickListener with the row index and its CenterBean.
 */
package com.quarilor.consumer_android.Adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Entity.CenterBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

public class CenterAdapter extends RecyclerView.Adapter<CenterAdapter.ViewHolder> {

    List<CenterBean> list = new ArrayList<>();
    BtnOnClickListener itemOnClickListener;

    public CenterAdapter(BtnOnClickListener itemOnClickListener) {
        this.itemOnClickListener = itemOnClickListener;
    }

    /**
     * Empties the data only; the rows disappear once the caller notifies the adapter.
     */
    public void clear(){
        list.clear();
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.centadapter_layout, parent, false);
        return new ViewHolder(inflate,itemOnClickListener);
    }

    public void addList(List<CenterBean> list){
        this.list.addAll(list);
    }

    public void addObj(CenterBean tramPoint){
        this.list.add(tramPoint);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Marks the holder as not recyclable, so its overlay and background settings stay with
        // this position.
        holder.setIsRecyclable(false);
        // The consumed flag is compared as text, so only the exact string "1" counts; null or any
        // other value takes the alternating-background path.
        if(TextUtils.equals(list.get(position).getIsConsumed(),"1")){
            holder.relative_finish.setVisibility(View.VISIBLE);
            holder.linear_center.setBackgroundResource(R.drawable.ic_expired);
        }else{
            // Row 0 gets center_bg_one, row 1 gets center_bg_two, row 2 gets center_bg_one again,
            // and so on.
            if(position%2 == 0){
                holder.linear_center.setBackgroundResource(R.drawable.center_bg_one);
            }else {
                holder.linear_center.setBackgroundResource(R.drawable.center_bg_two);
            }
        }
        holder.tv_title.setText(list.get(position).getTaskName());
        holder.tv_text.setText(list.get(position).getTaskText());


    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Non-static inner class, so the click handler reads the adapter's current list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        BtnOnClickListener itemOnClickListener;
        TextView tv_time;
        TextView tv_title;
        TextView tv_text;
        RelativeLayout linear_center;
        RelativeLayout relative_finish;

        public ViewHolder(@NonNull View itemView,BtnOnClickListener itemOnClickListener) {
            super(itemView);
            this.itemOnClickListener = itemOnClickListener;
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_text = itemView.findViewById(R.id.tv_text);
            linear_center = itemView.findViewById(R.id.linear_center);
            relative_finish = itemView.findViewById(R.id.relative_finish);

            linear_center.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the row's layout position together with the CenterBean at that
                    // index.
                    itemOnClickListener.onItemClick(getLayoutPosition(),list.get(getLayoutPosition()));
                }
            });
        }
    }

}
