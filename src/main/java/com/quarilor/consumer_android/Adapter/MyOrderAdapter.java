/*
 * Fills each row of a RecyclerView of orders from the Order at that position: shop name, goods
 * name, price, creation time and image are copied straight in. The order status string picks the
 * state label, whether the action button shows and what it says, and whether the countdown area
 * shows. RecyclerView calls onCreateViewHolder to inflate myorder_item once per holder and
 * onBindViewHolder each time a holder is reused for a position. Only status "6" gives the button a
 * click action, which opens EvaluateActivity with the order's id and shop id.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.Activity.EvaluateActivity;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Entity.Order;
import com.quarilor.consumer_android.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//我的订单Adapter
public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {
    /**
     * Replaced by the constructor's argument, so the adapter reads the caller's own list object;
     * changes made through that reference show on the next bind, and getItemCount follows its
     * size.
     */
    private ArrayList<Order> list = new ArrayList<>();

    /**
     * Holds the activity passed to the constructor; it is used both as Glide's lifecycle scope and
     * to start EvaluateActivity.
     */
    private Context context;

    public MyOrderAdapter(ArrayList<Order> list, FragmentActivity context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row its layout params from
        // the RecyclerView while leaving the attaching to RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorder_item, parent, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Glide loads asynchronously into the reused image view, replacing whatever the holder
        // showed for an earlier position.
        Glide.with(context).load(list.get(position).getImage()).into(holder.myorder_item_img);
        holder.myorder_item_store_name.setText(list.get(position).getShopName());
        holder.myorder_item_good_name.setText(list.get(position).getCommodityName());
        holder.myorder_item_price.setText("¥" + list.get(position).getMoney());
        Date date = new Date(list.get(position).getCreateTime());
        // HH is the 24-hour hour, so an afternoon time shows as 15 rather than 3; formatting uses
        // the device's default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        holder.myorder_item_time.setText(simpleDateFormat.format(date));
        // Must be non-null, since every branch below calls equals on it.
        String orderStatus = list.get(position).getOrderStatus();
        // Holders are recycled, so any listener set by an earlier status-6 bind is cleared first;
        // without this, a reused holder showing another status would still open the evaluation
        // screen.
        holder.myorder_item_statebtn.setOnClickListener(null);
        // Only status 0 shows the countdown area.
        if (orderStatus.equals("0")) {
            // Statuses 0 and 2 show the button with a label but get no click listener here, so
            // after the clearing above a tap does nothing.
            holder.myorder_item_statebtn.setVisibility(View.VISIBLE);
            holder.myorder_item_statebtn.setText("去付款");
            holder.myorder_item_state.setText("待付款");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.VISIBLE);
        } else if (orderStatus.equals("2")) {
            holder.myorder_item_statebtn.setVisibility(View.VISIBLE);
            holder.myorder_item_statebtn.setText("已提取");
            holder.myorder_item_state.setText("待提取");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
        } else if (orderStatus.equals("6")) {
            holder.myorder_item_statebtn.setVisibility(View.VISIBLE);
            holder.myorder_item_statebtn.setText("评价");
            holder.myorder_item_state.setText("待评价");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
            // position is fixed when the row is bound, and the listener calls list.get(position)
            // only at tap time, so it uses whatever order sits at that index then.
            holder.myorder_item_statebtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EvaluateActivity.class);
                    intent.putExtra("id", list.get(position).getId());
                    intent.putExtra("shopId", list.get(position).getShopId());
                    context.startActivity(intent);
                }
            });
        } else if (orderStatus.equals("7")) {
            // The button is hidden here, so its text is left as an earlier bind set it.
            holder.myorder_item_statebtn.setVisibility(View.GONE);
            holder.myorder_item_state.setText("已完成");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
        } else if (orderStatus.equals("3")) {
            holder.myorder_item_state.setText("");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
            holder.myorder_item_statebtn.setVisibility(View.GONE);
        }else if(orderStatus.equals("8")){
            holder.myorder_item_state.setText("交易关闭");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
            holder.myorder_item_statebtn.setVisibility(View.GONE);
        } else if (orderStatus.equals("9")) {
            holder.myorder_item_state.setText("取消订单");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
            holder.myorder_item_statebtn.setVisibility(View.GONE);
        } else if(orderStatus.equals("10")){
            holder.myorder_item_state.setText("已拒单");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
            holder.myorder_item_statebtn.setVisibility(View.GONE);
        }
        // This check is separate from the chain above, but each status string equals only one
        // literal, so at most one branch in the method runs; a status matching none (e.g. "11")
        // leaves the label, button and countdown as the recycled holder last had them.
        if (orderStatus.equals("1")) {
            holder.myorder_item_state.setText("待接单");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
            holder.myorder_item_statebtn.setVisibility(View.GONE);
        }else if(orderStatus.equals("5")){
            holder.myorder_item_state.setText("已自提");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
            holder.myorder_item_statebtn.setVisibility(View.GONE);
        }
        // Status 4, like status 3, hides the button and countdown and clears the state text.
        if (orderStatus.equals("4") ) {
            holder.myorder_item_state.setText("");
            holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
            holder.myorder_item_statebtn.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the row's child views, found by id once when the row is inflated, so each bind only
     * sets values.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView myorder_item_store_name;
        private final TextView myorder_item_state;
        private final TextView myorder_item_good_name;
        private final TextView myorder_item_time;
        private final TextView myorder_item_price;
        private final RoundImgView myorder_item_img;
        private final Button myorder_item_statebtn;
        private final RelativeLayout myorder_item_Details_countdown_rl;
        private final TextView myorder_item_Details_countdown;
        private final LinearLayout myorder_item_ll;

        public ViewHolder(View view) {
            super(view);
            myorder_item_store_name = view.findViewById(R.id.myorder_item_store_name);
            myorder_item_state = view.findViewById(R.id.myorder_item_state);
            myorder_item_good_name = view.findViewById(R.id.myorder_item_good_name);
            myorder_item_time = view.findViewById(R.id.myorder_item_time);
            myorder_item_price = view.findViewById(R.id.myorder_item_price);
            myorder_item_img = view.findViewById(R.id.myorder_item_img);
            myorder_item_statebtn = view.findViewById(R.id.myorder_item_statebtn);
            myorder_item_Details_countdown_rl = view.findViewById(R.id.myorder_item_Details_countdown_rl);
            myorder_item_Details_countdown = view.findViewById(R.id.myorder_item_Details_countdown);
            myorder_item_ll = view.findViewById(R.id.myorder_item_ll);
        }
    }

}
