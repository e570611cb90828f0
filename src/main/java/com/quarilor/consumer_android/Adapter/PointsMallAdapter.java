/*
 * Lists coupons that can be redeemed with points. Each row shows the amount, unit, status text,
 * name, needed points and a minimum-spend line over a background image fetched by Glide. Callers
 * add coupons one at a time with addObj and empty the list with clear; neither notifies the
 * RecyclerView, so the caller must. The status button on each row reports its position and coupon
 * to the listener given to the constructor. ViewHolder is an inner class, so the button handler
 * reads the adapter's own list.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quarilor.consumer_android.Entity.CouponBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;

import java.util.LinkedList;
import java.util.List;

public class PointsMallAdapter extends RecyclerView.Adapter<PointsMallAdapter.ViewHolder> {
    List<CouponBean> list = new LinkedList<>();
    Context context;
    BtnOnClickListener itemOnClickListener;

    public PointsMallAdapter(Context context, BtnOnClickListener itemOnClickListener) {
        this.context = context;
        this.itemOnClickListener = itemOnClickListener;
    }

    public void addList(List<CouponBean> list) {
    }

    public void clear() {
        list.clear();
    }

    public void addObj(CouponBean couponBean) {
        list.add(couponBean);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.pointsmalladapter_layout, parent, false);
        return new ViewHolder(v, itemOnClickListener);
    }

    @Override
    public void onBindViewHolder(@NonNull PointsMallAdapter.ViewHolder holder, int position) {
        // A non-recyclable holder keeps its bound views instead of being reused for another
        // coupon.
        holder.setIsRecyclable(false);
        holder.tv_amount.setText(list.get(position).getOffsetNum());//优惠券面额
        holder.tv_offsetUnit.setText(list.get(position).getOffsetUnit());//优惠券单位
        holder.btn_status.setText(list.get(position).getStatusStr());//状态
        // A CustomTarget is used instead of an ImageView because the loaded image becomes the
        // background drawable of the row's RelativeLayout.
        Glide.with(context).load(list.get(position).getBackgroundUrl())
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        holder.relative_recharge.setBackground(resource);
                    }

                    // Nothing happens when the load is cleared, so the row keeps the last
                    // background it received.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }
                });

        String conditionMoney = list.get(position).getConditionMoney();

        // Only the exact string "0" shows 无门槛使用 (usable with no minimum spend). For example, "50"
        // shows 满50元可用, and a null value shows 满null元可用 because string concatenation prints null.
        if (TextUtils.equals(conditionMoney, "0")) {
            holder.tv_full.setText("无门槛使用");
        } else {
            holder.tv_full.setText("满" + conditionMoney + "元可用");
        }

        // Concatenation turns the needed points into a String, so setText shows the value itself
        // as text.
        holder.tv_point.setText(list.get(position).getNeedPoint() + "");
        holder.tv_name.setText(list.get(position).getName());

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        BtnOnClickListener itemOnClickListener;
        private TextView tv_amount/*优惠券金额*/
                , tv_offsetUnit /*单位*/
                , tv_full/*满减*/
                , tv_name/*优惠券名称*/
                ,tv_point/*需要的积分*/;
        private Button btn_status;/*按钮状态*/
        private RelativeLayout relative_recharge;/*背景*/

        public ViewHolder(View itemView, BtnOnClickListener itemOnClickListener) {
            super(itemView);
            this.itemOnClickListener = itemOnClickListener;
            btn_status = itemView.findViewById(R.id.btn_status);
            relative_recharge = itemView.findViewById(R.id.relative_recharge);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_offsetUnit = itemView.findViewById(R.id.tv_offsetUnit);
            tv_full = itemView.findViewById(R.id.tv_full);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_point = itemView.findViewById(R.id.tv_point);

            btn_status.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With an empty list nothing is reported; otherwise the button passes the
                    // row's laid-out position and its coupon to the listener.
                    if (list.size() == 0) return;
                    itemOnClickListener.onItemClick(getLayoutPosition(), list.get(getLayoutPosition()));
                }
            });
        }
    }
}
