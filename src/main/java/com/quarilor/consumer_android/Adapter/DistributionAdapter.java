/*
 * Lists promotion referrals (PromoteBean.Promote) in a RecyclerView, each with an avatar, an
 * optional user name and area name, a time and a level badge. Level 1 rows also show a row with
 * the number of users below them; level 2 rows hide it. The caller fills and empties the list with
 * addObj and clear, neither of which notifies RecyclerView. A tap on a row sends its index and
 * Promote item to the BtnOnClickListener given at construction.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

public class DistributionAdapter extends RecyclerView.Adapter<DistributionAdapter.ViewHolder> {

    List<PromoteBean.Promote> list = new LinkedList<>();
    Context context;
    BtnOnClickListener btnOnClickListener;

    public DistributionAdapter(Context context, BtnOnClickListener btnOnClickListener) {
        this.context = context;
        this.btnOnClickListener = btnOnClickListener;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.distribution_layout, parent, false);
        return new ViewHolder(inflate,btnOnClickListener);
    }

    public void addObj(PromoteBean.Promote promote) {
        this.list.add(promote);
    }

    public void clear() {
        this.list.clear();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setIsRecyclable(false);
        // The holder was just marked non-recyclable; Glide then loads the avatar straight into the
        // circular image view.
        Glide.with(context).load(list.get(position).getHeadImageUrl()).into(holder.circle_icon);
        //昵称
        if (!TextUtils.isEmpty(list.get(position).getUserName())) {
            // Reached only for a non-null, non-empty name; TextUtils.isEmpty sends both null and
            // "" to the else branch, which hides the view.
            holder.tv_userName.setVisibility(View.VISIBLE);
            holder.tv_userName.setText(list.get(position).getUserName());
        } else {
            holder.tv_userName.setVisibility(View.GONE);
        }
        //区域名字
        if (!TextUtils.isEmpty(list.get(position).getAreaName())) {
            // Same null-or-empty rule as the user name, applied to the area name.
            holder.tv_aresName.setVisibility(View.VISIBLE);
            holder.tv_aresName.setText(list.get(position).getAreaName());
        } else {
            holder.tv_aresName.setVisibility(View.GONE);
        }
        holder.tv_time.setText(list.get(position).getTime());//时间
        //绑定等级信息
        switch (list.get(position).getLevelNumber()) {
            // Level 1 example: nextLevelNumber 4 shows "下级4人" in the visible count row and the
            // badge text "一级".
            case 1:
                //一级，显示下级人数
                holder.linear_Numbering.setVisibility(View.VISIBLE);
                holder.tv_number.setText("下级" + list.get(position).getNextLevelNumber() + "人");
                holder.btn_level.setText("一级");
                break;
            // Level 2 still writes the count text, but its row is hidden, so only the "二级" badge
            // is seen.
            case 2:
                //二级，不显示下级人数
                holder.linear_Numbering.setVisibility(View.GONE);
                holder.tv_number.setText("下级" + list.get(position).getNextLevelNumber() + "人");
                holder.btn_level.setText("二级");
                break;
            // Other levels leave the count row and the badge as the layout declares them.
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Non-static inner class, so the click handler can read the adapter's current list.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        BtnOnClickListener btnOnClickListener;
        LinearLayout linear_Distribution;
        CircleImageView circle_icon;
        TextView tv_userName;
        TextView tv_aresName;
        Button btn_level;
        TextView tv_time;
        LinearLayout linear_Numbering;
        TextView tv_number;


        public ViewHolder(@NonNull View itemView,BtnOnClickListener btnOnClickListener) {
            super(itemView);
            this.btnOnClickListener = btnOnClickListener;
            linear_Distribution = itemView.findViewById(R.id.linear_Distribution);
            circle_icon = itemView.findViewById(R.id.circle_icon);
            tv_userName = itemView.findViewById(R.id.tv_userName);
            // The field named tv_aresName holds the view whose id is tv_areaName.
            tv_aresName = itemView.findViewById(R.id.tv_areaName);
            btn_level = itemView.findViewById(R.id.btn_level);
            tv_time = itemView.findViewById(R.id.tv_time);
            linear_Numbering = itemView.findViewById(R.id.linear_Numbering);
            tv_number = itemView.findViewById(R.id.tv_number);

            linear_Distribution.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns early on an empty list so list.get is never called with no data.
                    if (list.size() == 0) {
                        return;
                    }
                    // The layout position serves as both the reported index and the lookup index,
                    // so the Promote passed always matches that row.
                    btnOnClickListener.onItemClick(getLayoutPosition(),list.get(getLayoutPosition()));
                }
            });
        }
    }
}
