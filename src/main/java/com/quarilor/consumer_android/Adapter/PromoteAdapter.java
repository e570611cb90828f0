/*
 * Lists promotion records, each row showing a round Glide-loaded avatar, a user name, an area name
 * and a time. Callers fill the list with addObj and empty it with clear, then notify the
 * RecyclerView themselves, since neither method does. Tapping a row's container reports its
 * position and record to the listener from the constructor. ViewHolder is an inner class, so it
 * reads the adapter's list directly.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.Entity.PromoteBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.LinkedList;
import java.util.List;

public class PromoteAdapter extends RecyclerView.Adapter<PromoteAdapter.ViewHolder> {
    List<PromoteBean.Promote> list = new LinkedList<>();
    Context context;
    BtnOnClickListener btnOnClickListener;

    public PromoteAdapter(Context context, BtnOnClickListener btnOnClickListener) {
        this.context = context;
        this.btnOnClickListener = btnOnClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.promote_adapter_layout, parent, false);
        return new ViewHolder(v, btnOnClickListener);

    }

    public void addObj(PromoteBean.Promote promote) {
        list.add(promote);
    }

    public void clear() {
        list.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull PromoteAdapter.ViewHolder holder, int position) {
        // A non-recyclable holder keeps the visibility changes made below from carrying over to
        // another record's row.
        holder.setIsRecyclable(false);
        // No placeholder or error image is set, so until or unless the load succeeds the avatar
        // shows what the layout gives it.
        Glide.with(context).load(list.get(position).getHeadImageUrl())
                .into(holder.mine_circle_icon);
        // The name view is only switched to visible when the name is non-empty and is not hidden
        // anywhere here, so an empty name keeps the visibility the layout declares; the area name
        // follows the same rule.
        if(!TextUtils.isEmpty(list.get(position).getUserName())){
            holder.tv_userName.setVisibility(View.VISIBLE);
            holder.tv_userName.setText(list.get(position).getUserName());
        }
        if(!TextUtils.isEmpty(list.get(position).getAreaName())){
            holder.tv_areaName.setVisibility(View.VISIBLE);
            holder.tv_areaName.setText(list.get(position).getAreaName());
        }
        holder.tv_time.setText(list.get(position).getTime());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        BtnOnClickListener btnOnClickListener;
        private TextView tv_userName, tv_areaName, tv_time;
        private CircleImageView mine_circle_icon;

        public ViewHolder(View itemView, BtnOnClickListener btnOnClickListener) {
            super(itemView);
            this.btnOnClickListener = btnOnClickListener;

            // The whole row container is the click target; it is kept local because nothing needs
            // it after its listener is attached.
            LinearLayout relative_promote = itemView.findViewById(R.id.relative_promote);
            tv_userName = itemView.findViewById(R.id.tv_userName);
            tv_areaName = itemView.findViewById(R.id.tv_areaName);
            tv_time = itemView.findViewById(R.id.tv_time);
            mine_circle_icon = itemView.findViewById(R.id.mine_circle_icon);

            relative_promote.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty list nothing is reported; otherwise the row's laid-out
                    // position and record go to the listener.
                    if (list.size() == 0) return;

                    btnOnClickListener.onItemClick(getLayoutPosition(), list.get(getLayoutPosition()));
                }
            });
        }
    }
}
