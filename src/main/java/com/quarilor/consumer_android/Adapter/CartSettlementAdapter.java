/*
 * Renders one checkout card per Settlement in a RecyclerView and writes the buyer's edits back
 * into those same Settlement objects. onBindViewHolder fills in the shop address, pickup time,
 * phone and remark. It then lays out up to three product preview rows with plain or struck-through
 * prices; when a shop has more than three products, a toggle swaps the previews for a nested list
 * driven by SubSettlementAdapter. Tapping the time row calls showdialog, which reads the time
 * shown on the card, builds quarter-hour slots up to the store's business end time and opens a
 * WheelDialogFragment. Confirming a slot updates both the card text and the Settlement's pickup
 * time, and each remark edit updates the Settlement's remark, so the caller's list holds the final
 * choices.
 */
package com.quarilor.consumer_android.Adapter;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.Activity.CartSettlementActivity;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Custom.ScrollListView;
import com.quarilor.consumer_android.Custom.WheelDialog.WheelDialogFragment;
import com.quarilor.consumer_android.Entity.Settlement;
import com.quarilor.consumer_android.Entity.StoreShop;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

public class CartSettlementAdapter extends RecyclerView.Adapter<CartSettlementAdapter.ViewHolder> {
    /**
     * The hosting activity. It is the Glide lifecycle owner, the context handed to
     * SubSettlementAdapter, and the source of the support fragment manager when the time dialog is
     * shown.
     */
    private CartSettlementActivity context;
    /**
     * The caller's list, stored by reference in the constructor. Remark and pickup-time edits are
     * written into its elements in place, and its size is the item count.
     */
    private ArrayList<Settlement> settlement;
    /**
     * Slot labels for the time dialog, replaced with a fresh list on every showdialog call.
     */
    private List<String> strings;
    /**
     * Array copy of strings handed to the wheel dialog. onClickRight reads this field when the
     * button is pressed, so it always indexes the slots of the most recent showdialog call.
     */
    private String []myString;
    public CartSettlementAdapter(CartSettlementActivity context, ArrayList<Settlement> settlement) {
        this.context = context;
        this.settlement = settlement;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the item view itself; the parent
        // is still passed so the root layout params of settlement_item are resolved against it.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.settlement_item, viewGroup, false);
        ViewHolder vh = new ViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // This shop's products. Their count picks which of the layout branches below runs, and the
        // preview rows read indexes 0 to 2 directly.
        final ArrayList<StoreShop> list = settlement.get(position).getList();
        holder.settlement_item_name.setText(settlement.get(position).getShopAddress());
        String[] split = null;
        // Two input shapes are handled. A length of 8 or less matches "今天 HH:mm" or "今天 H:mm",
        // the forms onClickRight writes back, so substring(3) leaves the time. Any other value is
        // read from index 10 on.
        // For a value shaped like "yyyy-MM-dd HH:mm:ss" that leaves " HH:mm:ss", and split[0]
        // keeps the leading space, which becomes the gap after 今天 below. Either way the remainder
        // needs at least one ':' or split[1] throws.
        if (settlement.get(position).getZtPredictTime().length()<=8){
            split = settlement.get(position).getZtPredictTime().substring(3).split(":");
        }else {
            split = settlement.get(position).getZtPredictTime().substring(10).split(":");
        }
        // Any seconds part is dropped. For example, a stored value ending in " 12:30:00" splits to
        // [" 12", "30", "00"] and shows "今天 12:30", while "今天 9:15" from the dialog splits to
        // ["9", "15"] and shows "今天9:15". showdialog later strips the first two characters and
        // trims, so both forms read back as the same hour and minute.
        holder.settlement_item_time.setText("今天"+split[0]+":"+split[1]);
        holder.settlement_item_phone.setText(settlement.get(position).getPhone());
        // The old watcher is detached before setText because a recycled holder still carries the
        // watcher of the position it showed last, and filling in this row's remark would otherwise
        // copy the text into that other Settlement.
        holder.settlement_item_remark_et.removeTextChangedListener(holder.remarkWatcher);
        holder.settlement_item_remark_et.setText(settlement.get(position).getUserRemarks());
        // A new watcher is built for this position and added only after setText, so filling the
        // field from the model does not trigger a write-back. It is kept on the holder so the next
        // bind can remove it.
        holder.remarkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit stores the field's trimmed text as the remark of the Settlement at the
                // position captured when this holder was bound.
                if (holder.settlement_item_remark_et.getText().toString().trim()!=null&&holder.settlement_item_remark_et.getText().toString().trim().length()>=0){
                    settlement.get(position).setUserRemarks(holder.settlement_item_remark_et.getText().toString().trim());
                }else {
                    settlement.get(position).setUserRemarks("");
                }
            }
        };
        holder.settlement_item_remark_et.addTextChangedListener(holder.remarkWatcher);

        //是否折叠的 监听
        holder.settlement_item_more_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label text is the toggle state: 展开更多 means collapsed and 点击收起 means
                // expanded. Any other text makes the click do nothing.
                String trim = holder.settlement_item_more.getText().toString().trim();
                if (trim.contains("展开更多")){
                    holder.settlement_item_more.setText("点击收起");
                    // Expanding shows the nested list and hides the three preview rows, their
                    // total and the shop name row. The nested adapter is built with the shop name
                    // and total.
                    holder.settlement_item_list.setVisibility(View.VISIBLE);
                    holder.settlement_item_ll.setVisibility(View.GONE);
                    holder.settlement_total_third.setVisibility(View.GONE);
                    holder.settlement_item_shopName_ll.setVisibility(View.GONE);
                }else if (trim.contains("点击收起")){
                    // Collapsing always restores settlement_total_third. The toggle is visible
                    // only on the more-than-three branch, which is where the third total view is
                    // the one in use, so this matches that branch's layout.
                    holder.settlement_item_list.setVisibility(View.GONE);
                    holder.settlement_item_ll.setVisibility(View.VISIBLE);
                    holder.settlement_total_third.setVisibility(View.VISIBLE);
                    // The total is rewritten from the model on each collapse instead of relying on
                    // the text set during binding.
                    holder.settlement_total_third.setText("合计: ¥"+settlement.get(position).getShopPriceCount());
                    holder.settlement_item_more.setText("展开更多");
                    holder.settlement_item_shopName_ll.setVisibility(View.VISIBLE);
                }
            }
        });

        //时间的监听
        holder.settlement_item_time_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The business end time is read on each click, not at bind time; showdialog splits
                // it on ':' into an hour and a minute.
                showdialog(holder,context,settlement.get(position).getStore().getBusinessEndTime(),position);
            }
        });
        // Strike-through is cleared from all six price views first because recycled holders may
        // still carry it from a discounted product at another position. Only the discounted
        // branches below set it again.
        holder.settlement_item_Price_tv_first.setPaintFlags(holder.settlement_item_Price_tv_first.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.settlement_item_Price_first.setPaintFlags(holder.settlement_item_Price_first.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.settlement_item_Price_tv_second.setPaintFlags(holder.settlement_item_Price_tv_second.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.settlement_item_Price_second.setPaintFlags(holder.settlement_item_Price_second.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.settlement_item_Price_tv_third.setPaintFlags(holder.settlement_item_Price_tv_third.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        holder.settlement_item_Price_third.setPaintFlags(holder.settlement_item_Price_third.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // Every bind resets the card to the collapsed state, so a holder that was expanded for one
        // shop is not reused expanded for another.
        holder.settlement_item_more.setText("展开更多");
        holder.settlement_item_list.setVisibility(View.GONE);
        holder.settlement_item_ll.setVisibility(View.VISIBLE);
        holder.settlement_item_shopName_ll.setVisibility(View.VISIBLE);
        // More than three products: the first three fill the preview rows, the toggle is shown,
        // the remaining products are reachable only through the nested list, and the total goes
        // into the third total view.
        if (list.size() > 3) {
            // An isDiscount of 1 shows both the original price, struck through, and the discount
            // price. Any other value shows only the price and hides the discount pair. The same
            // pattern repeats for every slot below.
            if (list.get(0).getIsDiscount().intValue() == 1){
                holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_first.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_tv_first.setVisibility(View.VISIBLE);
                // Prefixing "" turns the value into text; an int passed straight to setText would
                // be read as a string resource id.
                holder.settlement_item_Price_first.setText(""+list.get(0).getPrice());
                holder.settlement_item_discountPrice_first.setText(""+list.get(0).getDiscountPrice());
                //划线
                holder.settlement_item_Price_tv_first.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.settlement_item_Price_first.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else {
                holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_first.setVisibility(View.GONE);
                holder.settlement_item_discountPrice_tv_first.setVisibility(View.GONE);
                holder.settlement_item_Price_first.setText(""+list.get(0).getPrice());
            }
            if (list.get(1).getIsDiscount().intValue() == 1){
                holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_second.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_tv_second.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_second.setText(""+list.get(1).getPrice());
                holder.settlement_item_discountPrice_second.setText(""+list.get(1).getDiscountPrice());
                //划线
                holder.settlement_item_Price_tv_second.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.settlement_item_Price_second.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else {
                holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_second.setVisibility(View.GONE);
                holder.settlement_item_discountPrice_tv_second.setVisibility(View.GONE);
                holder.settlement_item_Price_second.setText(""+list.get(1).getPrice());
            }
            if (list.get(2).getIsDiscount().intValue() == 1){
                holder.settlement_item_Price_tv_third.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_third.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_third.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_tv_third.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_third.setText(""+list.get(2).getPrice());
                holder.settlement_item_discountPrice_third.setText(""+list.get(2).getDiscountPrice());
                //划线
                holder.settlement_item_Price_tv_third.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                holder.settlement_item_Price_third.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }else {
                holder.settlement_item_Price_tv_third.setVisibility(View.VISIBLE);
                holder.settlement_item_Price_third.setVisibility(View.VISIBLE);
                holder.settlement_item_discountPrice_third.setVisibility(View.GONE);
                holder.settlement_item_discountPrice_tv_third.setVisibility(View.GONE);
                holder.settlement_item_Price_third.setText(""+list.get(2).getPrice());
            }
            holder.settlement_item_more_ll.setVisibility(View.VISIBLE);
            holder.settlement_item_first.setVisibility(View.VISIBLE);
            holder.settlement_item_second.setVisibility(View.VISIBLE);
            holder.settlement_item_third.setVisibility(View.VISIBLE);
            holder.settlement_total_third.setVisibility(View.VISIBLE);
            holder.settlement_total_first.setVisibility(View.GONE);
            holder.settlement_total_second.setVisibility(View.GONE);
            holder.settlement_item_name_first.setText(list.get(0).getName());
            holder.settlement_item_name_second.setText(list.get(1).getName());
            holder.settlement_item_name_third.setText(list.get(2).getName());

            // Glide.with(activity) ties each image load to the activity's lifecycle, and loading
            // into a view replaces any earlier request on that same view, which matters when
            // holders are recycled.
            Glide.with(context).load(list.get(0).getImage()).into(holder.settlement_item_img_first);
            Glide.with(context).load(list.get(1).getImage()).into(holder.settlement_item_img_second);
            Glide.with(context).load(list.get(2).getImage()).into(holder.settlement_item_img_third);

            holder.settlement_item_Price_first.setText(""+list.get(0).getPrice());
            holder.settlement_item_Price_second.setText(""+list.get(1).getPrice());
            holder.settlement_item_Price_third.setText(""+list.get(2).getPrice());

            // The quantity is concatenated with "" for the same reason as the prices: setText with
            // an int looks up a resource id.
            holder.settlement_item_num_first.setText(list.get(0).getNum()+"");
            holder.settlement_item_num_second.setText(list.get(1).getNum()+"");
            holder.settlement_item_num_third.setText(list.get(2).getNum()+"");

            // A new SubSettlementAdapter is created on every bind. It is given the whole product
            // list, not only the products after the third, together with the shop total and shop
            // name.
            SubSettlementAdapter adapter = new SubSettlementAdapter(list,context,settlement.get(position).getShopPriceCount(),settlement.get(position).getStore().getShopName());
            holder.settlement_item_list.setAdapter(adapter);
            holder.settlement_total_third.setText("合计: ¥"+settlement.get(position).getShopPriceCount());
            holder.settlement_item_shopName.setText(settlement.get(position).getStore().getShopName());
        }else {
            // Three or fewer products: no toggle and no nested list. Only as many preview rows as
            // there are products are shown, and the total goes into the total view numbered by the
            // product count.
            holder.settlement_item_more_ll.setVisibility(View.GONE);
            holder.settlement_item_shopName.setText(settlement.get(position).getStore().getShopName());
            if (list.size() == 1){
                // A null isDiscount is treated as not discounted here.
                if(list.get(0).getIsDiscount()!=null&&list.get(0).getIsDiscount().intValue() == 1){
                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setText(""+list.get(0).getPrice());
                    holder.settlement_item_discountPrice_first.setText(""+list.get(0).getDiscountPrice());
                    //划线
                    holder.settlement_item_Price_tv_first.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.settlement_item_Price_first.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.GONE);
                    holder.settlement_item_Price_first.setText(""+list.get(0).getPrice());
                }
                holder.settlement_item_first.setVisibility(View.VISIBLE);
                holder.settlement_item_second.setVisibility(View.GONE);
                holder.settlement_item_third.setVisibility(View.GONE);
                holder.settlement_total_second.setVisibility(View.GONE);
                holder.settlement_total_first.setVisibility(View.VISIBLE);
                holder.settlement_total_third.setVisibility(View.GONE);
                holder.settlement_item_name_first.setText(list.get(0).getName());
                holder.settlement_item_num_first.setText(""+list.get(0).getNum());
                Glide.with(context).load(list.get(0).getImage()).into(holder.settlement_item_img_first);
                holder.settlement_total_first.setText("合计: ¥"+settlement.get(position).getShopPriceCount());
            }else if (list.size() == 2){
                if (list.get(0).getIsDiscount().intValue() == 1){
                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setText(""+list.get(0).getPrice());
                    holder.settlement_item_discountPrice_first.setText(""+list.get(0).getDiscountPrice());
                    //划线
                    holder.settlement_item_Price_tv_first.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.settlement_item_Price_first.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.GONE);
                    holder.settlement_item_Price_first.setText(""+list.get(0).getPrice());
                }
                if (list.get(1).getIsDiscount().intValue() == 1){
                    holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_second.setText(""+list.get(1).getPrice());
                    holder.settlement_item_discountPrice_second.setText(""+list.get(1).getDiscountPrice());
                    //划线
                    holder.settlement_item_Price_tv_second.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.settlement_item_Price_second.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_second.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_second.setVisibility(View.GONE);
                    holder.settlement_item_Price_second.setText(""+list.get(1).getPrice());
                }
                holder.settlement_item_first.setVisibility(View.VISIBLE);
                holder.settlement_item_second.setVisibility(View.VISIBLE);
                holder.settlement_item_third.setVisibility(View.GONE);
                holder.settlement_total_second.setVisibility(View.VISIBLE);
                holder.settlement_total_first.setVisibility(View.GONE);
                holder.settlement_total_third.setVisibility(View.GONE);
                holder.settlement_item_name_first.setText(list.get(0).getName());
                holder.settlement_item_num_first.setText(""+list.get(0).getNum());
                Glide.with(context).load(list.get(0).getImage()).into(holder.settlement_item_img_first);
                holder.settlement_item_name_second.setText(list.get(1).getName());
                holder.settlement_item_num_second.setText(""+list.get(1).getNum());
                Glide.with(context).load(list.get(1).getImage()).into(holder.settlement_item_img_second);
                holder.settlement_total_second.setText("合计: ¥"+settlement.get(position).getShopPriceCount());
            }else if (list.size() == 3){
                if (list.get(0).getIsDiscount().intValue() == 1){
                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setText(""+list.get(0).getPrice());
                    holder.settlement_item_discountPrice_first.setText(""+list.get(0).getDiscountPrice());
                    //划线
                    holder.settlement_item_Price_tv_first.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.settlement_item_Price_first.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    holder.settlement_item_Price_tv_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_first.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_first.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_first.setVisibility(View.GONE);
                    holder.settlement_item_Price_first.setText(""+list.get(0).getPrice());
                }
                if (list.get(1).getIsDiscount().intValue() == 1){
                    holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_second.setText(""+list.get(1).getPrice());
                    holder.settlement_item_discountPrice_second.setText(""+list.get(1).getDiscountPrice());
                    //划线
                    holder.settlement_item_Price_tv_second.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.settlement_item_Price_second.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    holder.settlement_item_Price_tv_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_second.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_second.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_second.setVisibility(View.GONE);
                    holder.settlement_item_Price_second.setText(""+list.get(1).getPrice());
                }
                if (list.get(2).getIsDiscount().intValue() == 1){
                    holder.settlement_item_Price_tv_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_tv_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_third.setText(""+list.get(2).getPrice());
                    holder.settlement_item_discountPrice_third.setText(""+list.get(2).getDiscountPrice());
                    //划线
                    holder.settlement_item_Price_tv_third.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.settlement_item_Price_third.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }else {
                    holder.settlement_item_Price_tv_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_Price_third.setVisibility(View.VISIBLE);
                    holder.settlement_item_discountPrice_third.setVisibility(View.GONE);
                    holder.settlement_item_discountPrice_tv_third.setVisibility(View.GONE);
                    holder.settlement_item_Price_third.setText(""+list.get(2).getPrice());
                }
                holder.settlement_item_first.setVisibility(View.VISIBLE);
                holder.settlement_item_second.setVisibility(View.VISIBLE);
                holder.settlement_item_third.setVisibility(View.VISIBLE);
                holder.settlement_total_third.setVisibility(View.VISIBLE);
                holder.settlement_total_first.setVisibility(View.GONE);
                holder.settlement_total_second.setVisibility(View.GONE);
                holder.settlement_item_name_first.setText(list.get(0).getName());
                holder.settlement_item_num_first.setText(""+list.get(0).getNum());
                Glide.with(context).load(list.get(0).getImage()).into(holder.settlement_item_img_first);
                holder.settlement_item_name_second.setText(list.get(1).getName());
                holder.settlement_item_num_second.setText(""+list.get(1).getNum());
                Glide.with(context).load(list.get(1).getImage()).into(holder.settlement_item_img_second);
                holder.settlement_item_name_third.setText(list.get(2).getName());
                holder.settlement_item_num_third.setText(""+list.get(2).getNum());
                Glide.with(context).load(list.get(2).getImage()).into(holder.settlement_item_img_third);
                holder.settlement_total_third.setText("合计: ¥"+settlement.get(position).getShopPriceCount());
            }
        }
    }
    /**
     * One card per Settlement; how many products each card shows is decided inside
     * onBindViewHolder.
     */
    @Override
    public int getItemCount() {
        return settlement.size();
    }

    /**
     * Caches every view of one settlement_item layout so that binding does no lookups. The first,
     * second and third groups are the three fixed preview slots, each with an image, name, price
     * label and value, discount label and value, quantity, total and container.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView settlement_item_name;
        public TextView settlement_item_time;
        public RoundImgView settlement_item_img_first;
        public TextView settlement_item_name_first;
        public TextView settlement_item_Price_tv_first;
        public TextView settlement_item_discountPrice_tv_first;
        public TextView settlement_item_Price_first;
        public TextView settlement_item_discountPrice_first;
        public TextView settlement_item_num_first;
        public TextView settlement_total_first;
        public LinearLayout settlement_item_first;
        public RoundImgView settlement_item_img_second;
        public TextView settlement_item_name_second;
        public TextView settlement_item_Price_tv_second;
        public TextView settlement_item_discountPrice_tv_second;
        public TextView settlement_item_Price_second;
        public TextView settlement_item_discountPrice_second;
        public TextView settlement_item_num_second;
        public TextView settlement_total_second;
        public LinearLayout settlement_item_second;
        public RoundImgView settlement_item_img_third;
        public TextView settlement_item_name_third;
        public TextView settlement_item_Price_tv_third;
        public TextView settlement_item_discountPrice_tv_third;
        public TextView settlement_item_Price_third;
        public TextView settlement_item_discountPrice_third;
        public TextView settlement_item_num_third;
        public TextView settlement_total_third;
        public LinearLayout settlement_item_third;
        public View item_line;
        public TextView item_text;
        public TextView settlement_item_more;
        public ScrollListView settlement_item_list;
        public LinearLayout settlement_item_ll;
        public LinearLayout settlement_item_more_ll;
        public TextView settlement_item_shopName;
        public LinearLayout settlement_item_shopName_ll;
        /**
         * The phone field is only filled from the model; no listener in this adapter copies edits
         * of it back into the Settlement.
         */
        public EditText settlement_item_remark_et,settlement_item_phone;
        /**
         * The watcher currently attached to the remark field, kept so onBindViewHolder can detach
         * it before the holder is rebound.
         */
        public TextWatcher remarkWatcher;
        public LinearLayout settlement_item_time_ll;
        /**
         * Each cast must match the widget type in settlement_item, or creating the holder throws a
         * ClassCastException.
         */
        public ViewHolder(View view) {
            super(view);
            settlement_total_first = (TextView) view.findViewById(R.id.settlement_total_first);
            settlement_total_second = (TextView) view.findViewById(R.id.settlement_total_second);
            settlement_total_third = (TextView) view.findViewById(R.id.settlement_total_third);
            settlement_item_name = (TextView) view.findViewById(R.id.settlement_item_name);
            settlement_item_time = (TextView) view.findViewById(R.id.settlement_item_time);
            settlement_item_list = (ScrollListView) view.findViewById(R.id.settlement_item_list);
            settlement_item_img_first = (RoundImgView) view.findViewById(R.id.settlement_item_img_first);
            settlement_item_name_first = (TextView) view.findViewById(R.id.settlement_item_name_first);
            settlement_item_Price_first = (TextView) view.findViewById(R.id.settlement_item_Price_first);
            settlement_item_num_first = (TextView) view.findViewById(R.id.settlement_item_num_first);
            settlement_item_first = (LinearLayout) view.findViewById(R.id.settlement_item_first);
            settlement_item_img_second = (RoundImgView) view.findViewById(R.id.settlement_item_img_second);
            settlement_item_name_second = (TextView) view.findViewById(R.id.settlement_item_name_second);
            settlement_item_Price_second = (TextView) view.findViewById(R.id.settlement_item_Price_second);
            settlement_item_num_second = (TextView) view.findViewById(R.id.settlement_item_num_second);
            settlement_item_second = (LinearLayout) view.findViewById(R.id.settlement_item_second);
            settlement_item_img_third = (RoundImgView) view.findViewById(R.id.settlement_item_img_third);
            settlement_item_name_third = (TextView) view.findViewById(R.id.settlement_item_name_third);
            settlement_item_Price_third = (TextView) view.findViewById(R.id.settlement_item_Price_third);
            settlement_item_num_third = (TextView) view.findViewById(R.id.settlement_item_num_third);
            settlement_item_third = (LinearLayout) view.findViewById(R.id.settlement_item_third);
            settlement_item_ll = (LinearLayout) view.findViewById(R.id.settlement_item_ll);
            settlement_item_more = (TextView) view.findViewById(R.id.settlement_item_more);
            settlement_item_more_ll = (LinearLayout) view.findViewById(R.id.settlement_item_more_ll);

            item_line =  view.findViewById(R.id.item_line);
            item_text = (TextView) view.findViewById(R.id.item_text);

            settlement_item_shopName = (TextView) view.findViewById(R.id.settlement_item_shopName);
            settlement_item_remark_et = (EditText) view.findViewById(R.id.settlement_item_remark_et);
            settlement_item_shopName_ll = (LinearLayout) view.findViewById(R.id.settlement_item_shopName_ll);
            settlement_item_time_ll = (LinearLayout) view.findViewById(R.id.settlement_item_time_ll);

            settlement_item_Price_tv_third = (TextView) view.findViewById(R.id.settlement_item_Price_tv_third);
            settlement_item_discountPrice_third = (TextView) view.findViewById(R.id.settlement_item_discountPrice_third);
            settlement_item_discountPrice_tv_third = (TextView) view.findViewById(R.id.settlement_item_discountPrice_tv_third);
            settlement_item_discountPrice_tv_second = (TextView) view.findViewById(R.id.settlement_item_discountPrice_tv_second);
            settlement_item_discountPrice_second= (TextView) view.findViewById(R.id.settlement_item_discountPrice_second);
            settlement_item_Price_tv_second= (TextView) view.findViewById(R.id.settlement_item_Price_tv_second);
            settlement_item_discountPrice_tv_first= (TextView) view.findViewById(R.id.settlement_item_discountPrice_tv_first);
            settlement_item_discountPrice_first= (TextView) view.findViewById(R.id.settlement_item_discountPrice_first);
            settlement_item_Price_tv_first= (TextView) view.findViewById(R.id.settlement_item_Price_tv_first);
            settlement_item_phone= (EditText) view.findViewById(R.id.settlement_item_phone);
        }
    }
    /**
     * Builds pickup slots starting at the card's shown time and opens the wheel dialog. The list
     * is: the shown time, the rest of its hour's quarters, every quarter of each later hour, then
     * the end hour up to the end minute. For example, shown 12:10 with end 14:30 gives 12:10,
     * 12:15, 12:30, 12:45, 13:00, 13:15, 13:30, 13:45, 14:00, 14:15, 14:30.
     */
    private void showdialog(final ViewHolder holder, final CartSettlementActivity context, String businessEndTime, final int position) {
       // businessEndTime must hold numeric hour and minute parts separated by ':'. split1[0] is
       // the end hour; split1[1], the end minute, is read only when the closing hour is reached.
       String[] split1 = businessEndTime.split(":");
        strings = new ArrayList<>();
        // substring(2) drops the two characters 今天 and trim removes a following space, so
        // "今天12:30" and "今天 12:30" both give "12:30". The starting point is the card text, not the
        // model, so after a slot is confirmed the next dialog offers only that slot and later
        // ones.
        String trim = holder.settlement_item_time.getText().toString().trim().substring(2).trim();
        String[] split = trim.split(":");
        // The shown time is always entry 0, so the wheel opens with the current choice available.
        strings.add(split[0]+":"+split[1]);

        // Whole hours from the shown hour to the end hour, e.g. 21 - 12 = 9; minutes play no part
        // here. The value is zero or negative when the shown hour is at or after the end hour, and
        // then the loop below adds nothing.
        int time = Integer.parseInt(split1[0]) - Integer.parseInt(split[0]);
        // A minute from 1 to 14 adds the remaining quarters of the hour, e.g. 12:10 adds 12:15,
        // 12:30 and 12:45. From 16 to 29 it adds :30 and :45, and from 31 to 44 it adds :45.
        if (Integer.parseInt(split[1])<15&&Integer.parseInt(split[1])>0){
            strings.add(split[0]+":"+"15");
            strings.add(split[0]+":"+"30");
            strings.add(split[0]+":"+"45");
        }else if (Integer.parseInt(split[1])<30&&Integer.parseInt(split[1])>15){
            strings.add(split[0]+":"+"30");
            strings.add(split[0]+":"+"45");
        }else if (Integer.parseInt(split[1])<45&&Integer.parseInt(split[1])>30){
            strings.add(split[0]+":"+"45");
        }else if (Integer.parseInt(split[1])<59&&Integer.parseInt(split[1])>45){
            // From 46 to 58 minutes the next slot is the top of the next hour, e.g. 12:50 adds
            // 13:00; when two or more hours remain the loop below adds it instead. Hours built
            // from parsed ints carry no leading zero, so 8:50 gives 9:00.
            String hour = split[0];
            int i = Integer.parseInt(hour);
            if (time < 2){
                // i+1 is added as ints before the string concatenation, so hour 12 gives "13:00",
                // not "121:00".
                strings.add(i+1 + ":" + "00");
            }
        }else if (Integer.parseInt(split[1])==0){
            strings.add(split[0]+":15");
            strings.add(split[0]+":30");
            strings.add(split[0]+":45");
        }
        // Iteration 0 is skipped because the current hour's quarters were added above. Each later
        // i adds all four quarters of hour + i.
        for (int i = 0;i<time;i++){
            if (i!=0){
                // parseInt(split[0]) + i is evaluated as an int before the ":00" is appended, so
                // 12 + 1 gives "13:00" with no leading zero.
                strings.add(Integer.parseInt(split[0])+i+":00");
                strings.add(Integer.parseInt(split[0])+i+":15");
                strings.add(Integer.parseInt(split[0])+i+":30");
                strings.add(Integer.parseInt(split[0])+i+":45");
                // The last iteration also appends the end hour. With shown 12:10 and end 14:30,
                // time is 2: i = 1 adds 13:00 to 13:45, and lastHour 14 adds 14:00, 14:15 and
                // 14:30. The end hour is reached only when time is at least 2.
                if (i==time-1){
                    // the closing hour only gets the quarters up to the business end time
                    int lastHour = Integer.parseInt(split[0])+i+1;
                    // Each recognised end minute adds the slots from :00 up to and including that
                    // minute, e.g. 45 adds four slots and 0 adds one.
                    if (Integer.parseInt(split1[1])==0){
                        strings.add(lastHour+":00");
                    }else if (Integer.parseInt(split1[1])==15){
                        strings.add(lastHour+":00");
                        strings.add(lastHour+":15");
                    }else if (Integer.parseInt(split1[1])==30){
                        strings.add(lastHour+":00");
                        strings.add(lastHour+":15");
                        strings.add(lastHour+":30");
                    }else if (Integer.parseInt(split1[1])==45){
                        strings.add(lastHour+":00");
                        strings.add(lastHour+":15");
                        strings.add(lastHour+":30");
                        strings.add(lastHour+":45");
                    }
                }
            }
        }
        // Copied into an array because the Bundle stores a String[]. It is kept in the field so
        // the confirm callback can map the wheel index back to its label.
        myString = new String[strings.size()];
        for (int i = 0;i<strings.size();i++){
            myString[i]=strings.get(i);
        }
        // The dialog is set up only through these bundle keys: the back, cancelable and
        // touch-outside flags are all false, the strings give the title and button labels, and
        // dialog_wheel carries the slot array.
        Bundle bundle = new Bundle();
        bundle.putBoolean("dialog_back", false);
        bundle.putBoolean("dialog_cancelable", false);
        bundle.putBoolean("dialog_cancelable_touch_out_side", false);
        bundle.putString("dialog_left", "取消");
        bundle.putString("dialog_right", "确定");
        bundle.putString("dialog_title", "选择自提时间");
        bundle.putStringArray("dialog_wheel",myString);
        WheelDialogFragment fragment = WheelDialogFragment.newInstance(WheelDialogFragment.class,bundle);
        // The callbacks capture this call's holder and position, so a confirmation updates the
        // card and Settlement that opened the dialog.
        fragment.setWheelDialogListener(new WheelDialogFragment.OnWheelDialogListener() {
            @Override
            public void onValueChanged(WheelDialogFragment tag, String value) {

            }

            @Override
            public void onClickLeft(WheelDialogFragment tag, String value) {
                // Cancel closes the dialog and leaves both the card text and the model unchanged.
                tag.dismiss();
            }
            @Override
            public void onClickRight(WheelDialogFragment tag, int pos) {
                // pos indexes myString, which holds the slots of the latest showdialog call.
                String timeT = myString[pos];
                // The card text and the model are updated together, so a rebind shows the same
                // choice and the next showdialog starts from it.
                holder.settlement_item_time.setText("今天 "+timeT);
                settlement.get(position).setZtPredictTime("今天 "+timeT);
                tag.dismiss();
            }
        });
        // Shown on the activity's support fragment manager with an empty tag.
        fragment.show(context.getSupportFragmentManager(), "");
    }
}
