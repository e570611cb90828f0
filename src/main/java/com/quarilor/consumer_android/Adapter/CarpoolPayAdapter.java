/*
 * Shows the coupons on a carpool payment screen in a RecyclerView. Each CouponBean gets one of two
 * row layouts, chosen by its distinguish value: usable coupons get a selectable card and unusable
 * ones get a card with a reason text. Callers fill the shared list with addList or addObj, then
 * mark one row with setPosition, which redraws every row so that only that index shows a checked
 * box. getPosition maps a coupon back to its index by couponUserId, so a caller can turn a coupon
 * into a selection. Taps on usable cards go to the ItemOnClickListener given at construction,
 * together with that row's checkbox; unusable cards register no tap handler.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.quarilor.consumer_android.Entity.CouponBean;
import com.quarilor.consumer_android.Interface.ItemOnClickListener;
import com.quarilor.consumer_android.R;

import java.util.LinkedList;
import java.util.List;

public class CarpoolPayAdapter extends RecyclerView.Adapter {

    /**
     * Backing data read by onBindViewHolder and by the ViewHolderOne click handler; indices here
     * are adapter positions.
     */
    List<CouponBean> list = new LinkedList<>();
    ItemOnClickListener itemOnClickListener;
    Context context;
    /**
     * View-type codes returned by getItemViewType: TYPE_ONE for usable coupons, TYPE_TWO for
     * unusable ones.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_TWO = 2;

    /**
     * The starting value -1 matches no bound position, so every checkbox is unchecked until
     * setPosition stores a real index.
     */
    private int position = -1;  // 需要选中的位置

    public CarpoolPayAdapter(ItemOnClickListener itemOnClickListener, Context context) {
        this.itemOnClickListener = itemOnClickListener;
        this.context = context;
    }

    /**
     * Appends without notifying RecyclerView, so new rows appear only after a notify call such as
     * the one in setPosition.
     */
    public void addList(List<CouponBean> list) {
       this.list.addAll(list);
    }

    public void addObj(CouponBean couponBean) {
        this.list.add(couponBean);
    }

    public List<CouponBean> getList() {
        return list;
    }

    /**
     * Linear scan comparing couponUserId with ==; on a hit it returns list.indexOf of the matched
     * element, otherwise -1, which equals no row index when passed to setPosition.
     */
    public int getPosition(CouponBean couponBean) {
        List<CouponBean> list = getList();
        for (CouponBean data : list) {
            if (data.getCouponUserId() == couponBean.getCouponUserId()) {
                int position = list.indexOf(data);
                return position;
            }
        }
        return -1;
    }

    /**
     * Redraws all rows rather than just the old and new selection, because onBindViewHolder
     * decides each checkbox from this field alone.
     */
    public void setPosition(int position) {
        this.position = position;
        notifyDataSetChanged();  // 修改完位置后刷新
    }

    /**
     * CouponBean.USE maps to TYPE_ONE and UN_USE to TYPE_TWO; any other distinguish value falls
     * back to the base adapter's view type.
     */
    @Override
    public int getItemViewType(int position) {
        int i = list.get(position).getDistinguish();
        if (i == CouponBean.USE) {
            return TYPE_ONE;
        } else if (i == CouponBean.UN_USE) {
            return TYPE_TWO;
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * TYPE_ONE inflates the usable-card layout and passes the click listener; TYPE_TWO inflates
     * the unusable-card layout with no listener; other types produce no holder here.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case TYPE_ONE:
                viewHolder = new ViewHolderOne(LayoutInflater.from(parent.getContext()).inflate(R.layout.couponadapter_layoutone, parent, false),itemOnClickListener);
                break;
            case TYPE_TWO:
                viewHolder =  new ViewHolderTwo(LayoutInflater.from(parent.getContext()).inflate(R.layout.couponadapter_layouttwo, parent, false));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Marks the holder as not recyclable, so RecyclerView does not hand it to another position
        // while the Glide callbacks below may still write into it.
        holder.setIsRecyclable(false);
        if(holder instanceof ViewHolderOne) {
            // Usable coupons show the group header only on row 0, with the usable count; for
            // example, canUseNumber 3 shows "3张".
            if (position == 0) {
                ((ViewHolderOne) holder).linear_open.setVisibility(View.VISIBLE);
                ((ViewHolderOne) holder).tv_coupon_open.setText(list.get(position).getCanUseNumber() + "张");
            } else {
                ((ViewHolderOne) holder).linear_open.setVisibility(View.GONE);
            }

            // Checked only when this row equals the index stored by setPosition; every other row
            // is explicitly unchecked on each bind.
            if (this.position == position) {
                ((ViewHolderOne) holder).cb_choose.setChecked(true);
            } else {
                ((ViewHolderOne) holder).cb_choose.setChecked(false);
            }

            // The offset is turned into text by concatenation before the emptiness check, so
            // tv_amount is left untouched only when that text is empty.
            String amount = list.get(position).getOffsetNum() + "";
            if(!TextUtils.isEmpty(amount)){
                ((ViewHolderOne) holder).tv_amount.setText(amount);
            }

            ((ViewHolderOne) holder).tv_offsetUnit.setText(list.get(position).getOffsetUnit());
            //加载背景图
            Glide.with(context).load(list.get(position).getBackgroundUrl()).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    ((ViewHolderOne) holder).relative_recharge.setBackground(resource);
                }
                // Nothing to release: the background set in onResourceReady stays on the view
                // after the request is cleared.
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });

            //满减说明布局
            String[] showContentList = list.get(position).getShowContentList();
            // One bulleted line per rule with a trailing newline; for example, {"A", "B"} becomes
            // "●A\n●B\n".
            StringBuilder content = new StringBuilder();
            for (String txt : showContentList) {
                content.append("●" + txt + "\n");
            }
            ((ViewHolderOne) holder).tv_full_reduction.setText(content.toString());
        } else if(holder instanceof ViewHolderTwo){
            // For example, with [USE, USE, UN_USE, UN_USE] the unusable header appears only on row
            // 2, showing noCanUseNumber followed by "张".
            if (position == 0) {
                ((ViewHolderTwo) holder).linear_open_no.setVisibility(View.VISIBLE);
                ((ViewHolderTwo) holder).tv_coupon_open_no.setText(list.get(position).getNoCanUseNumber()+"张");
            }else {
                //类型与上一项不同时显示分组标题
                int currentData = list.get(position).getDistinguish();
                // position is at least 1 in this branch, so position - 1 is a valid index.
                int previousData = list.get(position - 1).getDistinguish();
                if(previousData != currentData){
                    ((ViewHolderTwo)holder).linear_open_no.setVisibility(View.VISIBLE);
                    ((ViewHolderTwo)holder).tv_coupon_open_no.setText(list.get(position).getNoCanUseNumber()+"张");

                }else{
                    ((ViewHolderTwo)holder).linear_open_no.setVisibility(View.GONE);
                }
            }

            // Same text conversion and emptiness check as the usable card, written to the unusable
            // card's amount view.
            String amount = list.get(position).getOffsetNum() + "";
            if(!TextUtils.isEmpty(amount)){
                ((ViewHolderTwo) holder).tv_amount_no.setText(amount);
            }

            ((ViewHolderTwo) holder).tv_offsetUnit_no.setText(list.get(position).getOffsetUnit());
            //加载背景图
            Glide.with(context).load(list.get(position).getBackgroundUrl()).into(new CustomTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    ((ViewHolderTwo) holder).relative_recharge_no.setBackground(resource);
                }
                @Override
                public void onLoadCleared(@Nullable Drawable placeholder) {

                }
            });

            ((ViewHolderTwo)holder).tv_full_no.setText(list.get(position).getNoCanUseMsg());
            //满减说明布局
            String[] showContentList = list.get(position).getShowContentList();
            StringBuilder content = new StringBuilder();
            for (String txt : showContentList) {
                content.append("●" + txt + "\n");
            }
            ((ViewHolderTwo)holder).tv_full_reduction_no.setText(content.toString());
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holder for unusable coupons; it is static because it only caches views and reads no adapter
     * state.
     */
    public static class ViewHolderTwo extends RecyclerView.ViewHolder {

        RelativeLayout relative_recharge_no;
        TextView tv_amount_no;
        TextView tv_full_reduction_no;
        LinearLayout linear_open_no;
        TextView tv_coupon_open_no;
        ImageView img_coupon_taxi_no;
        TextView tv_full_no;
        TextView tv_offsetUnit_no;


        public ViewHolderTwo(View itemViews) {
            super(itemViews);
            relative_recharge_no = itemViews.findViewById(R.id.relative_recharge_no);
            tv_amount_no = itemViews.findViewById(R.id.tv_amount_no);
            tv_full_reduction_no = itemViews.findViewById(R.id.tv_full_reduction_no);
            linear_open_no = itemViews.findViewById(R.id.linear_open_no);
            tv_coupon_open_no = itemViews.findViewById(R.id.tv_coupon_open_no);
            img_coupon_taxi_no = itemViews.findViewById(R.id.img_coupon_taxi_no);
            tv_full_no = itemViews.findViewById(R.id.tv_full_no);
            tv_offsetUnit_no = itemViews.findViewById(R.id.tv_offsetUnit_no);
        }
    }

    /**
     * Non-static inner class, so its click handler can read the adapter's current list at tap
     * time.
     */
    public class ViewHolderOne extends RecyclerView.ViewHolder {

        ItemOnClickListener itemOnClickListener;
        TextView tv_amount;
        RelativeLayout relative_recharge;
        CheckBox cb_choose;
        TextView tv_full_reduction;
        TextView tv_type;
        LinearLayout linear_open;
        TextView tv_coupon_open;
        ImageView img_coupon_taxi;
        TextView tv_offsetUnit;


        public ViewHolderOne(View itemView, ItemOnClickListener itemOnClickListener) {
            super(itemView);
            this.itemOnClickListener = itemOnClickListener;
            tv_amount = itemView.findViewById(R.id.tv_amount);
            relative_recharge = itemView.findViewById(R.id.relative_recharge);
            cb_choose = itemView.findViewById(R.id.cb_choose);
            tv_full_reduction = itemView.findViewById(R.id.tv_full_reduction);
            tv_type = itemView.findViewById(R.id.tv_type);
            linear_open = itemView.findViewById(R.id.linear_open);
            tv_coupon_open = itemView.findViewById(R.id.tv_coupon_open);
            img_coupon_taxi = itemView.findViewById(R.id.img_coupon_taxi);
            tv_offsetUnit = itemView.findViewById(R.id.tv_offsetUnit);


            // A tap on the card body reports the row index, its coupon and its checkbox, and
            // leaves what to do with the checkbox to the listener.
            relative_recharge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Returns early on an empty list so list.get is never called with no data.
                    if (list.size() == 0) {
                        return;
                    }
                    // getLayoutPosition is both the reported index and the index used to fetch the
                    // coupon, so the two always refer to the same row.
                    itemOnClickListener.onItemClick(getLayoutPosition(), list.get(getLayoutPosition()),cb_choose);
                }
            });
        }
    }

}
