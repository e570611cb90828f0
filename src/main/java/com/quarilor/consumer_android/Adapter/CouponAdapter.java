/*
 * Shows the user's coupons (CouponBean) with amount, unit, status label, a bulleted rule list and
 * a remotely loaded card background. Row colors, button background and icon are chosen from the
 * coupon's status string at the end of each bind. Rows are added with addObj and removed with
 * clear, neither of which notifies RecyclerView. The rows register no click handling.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quarilor.consumer_android.Entity.CouponBean;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    List<CouponBean> list = new ArrayList<>();
    Context context;

    public CouponAdapter(Context context) {
        this.context = context;
    }

    /**
     * Neither addObj nor clear notifies RecyclerView, so changes show only after the caller
     * triggers a refresh.
     */
    public void addObj(CouponBean couponBean) {
        this.list.add(couponBean);
    }

    public void clear(){
        list.clear();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.couponada_layout, parent, false);
        return new ViewHolder(inflate);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Not recyclable, so the async background load below cannot land on a holder reused for
        // another row.
        holder.setIsRecyclable(false);
        holder.tv_amount.setText(list.get(position).getOffsetNum());
        // The status is read once here and drives the style switch at the end of the bind.
        String status = list.get(position).getStatus();
        holder.tv_offsetUnit.setText(list.get(position).getOffsetUnit());
        holder.btn_status.setText(list.get(position).getStatusStr());
        //加载背景图
        Glide.with(context).load(list.get(position).getBackgroundUrl()).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                holder.relative_recharge.setBackground(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });

        //满减说明布局
        String[] showContentList = list.get(position).getShowContentList();
        // One bulleted line per rule with a trailing newline; for example, {"A", "B"} gives
        // "●A\n●B\n".
        StringBuilder content = new StringBuilder();
        for (String txt : showContentList) {
            content.append("●" + txt + "\n");
        }
        holder.tv_full.setText(content.toString());

        //按状态切换样式，"0"和"1"为高亮，"2"为置灰
        switch (status) {
            case "0":
            case "1":
                holder.btn_status.setBackgroundResource(R.drawable.coupon_button_yes);
                holder.tv_amount.setTextColor(Color.parseColor("#F5AF2C"));
                holder.tv_offsetUnit.setTextColor(Color.parseColor("#F5AF2C"));
                holder.img_coupon_taxi.setBackgroundResource(R.drawable.coupon_taxi_icon);
                break;
            case "2":
                holder.btn_status.setBackgroundResource(R.drawable.coupon_button_no);
                holder.tv_amount.setTextColor(Color.parseColor("#999999"));
                holder.tv_offsetUnit.setTextColor(Color.parseColor("#999999"));
                holder.img_coupon_taxi.setBackgroundResource(R.drawable.coupon_taxi_icon_no);
                break;
            // Any other status keeps the colors and drawables declared in the layout.
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Static holder that only caches the row's views and has no click handling or adapter state.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private Button btn_status;
        private RelativeLayout relative_recharge;
        private TextView tv_amount;
        private TextView tv_offsetUnit;
        private ImageView img_coupon_taxi;
        private TextView tv_full;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            btn_status = itemView.findViewById(R.id.btn_status);
            relative_recharge = itemView.findViewById(R.id.relative_recharge);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_offsetUnit = itemView.findViewById(R.id.tv_offsetUnit);
            img_coupon_taxi = itemView.findViewById(R.id.img_coupon_taxi);
            tv_full = itemView.findViewById(R.id.tv_full);

        }
    }
}
