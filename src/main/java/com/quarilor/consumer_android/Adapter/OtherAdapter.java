/*
 * Turns a list of StoreShop lines into order_item rows for a ListView. getView reuses the recycled
 * row when there is one and hides the shop-name block and both unit-price views. It puts each
 * line's getPrice into the discount-price view. The total passed to the constructor appears only
 * on the row at the last position.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Entity.StoreShop;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;

/**
 * Goods of one shop order on the order details screen: name, picture, number and the amount paid
 * for the line, with the order's total under the last line.
 */
public class OtherAdapter extends BaseAdapter {
    /**
     * Kept by reference from the constructor. getCount and getView read it on every call, so the
     * caller's later edits show once the host redraws.
     */
    private ArrayList<StoreShop> list;
    private Context context;
    /**
     * Printed after the label by string concatenation, so a null total shows as the text null.
     */
    private Double money;

    public OtherAdapter(ArrayList<StoreShop> list, Context context, Double money) {
        this.list = list;
        this.context = context;
        this.money = money;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The row is inflated with attachToRoot false so the ListView attaches it. A later
            // call may receive this same view as convertView, so every view below is set on each
            // call, not only after inflating.
            convertView = LayoutInflater.from(context).inflate(R.layout.order_item, parent, false);
        }
        TextView order_Item_name = convertView.findViewById(R.id.order_Item_name);
        RoundImgView order_Item_img = convertView.findViewById(R.id.order_Item_img);
        TextView order_Item_total = convertView.findViewById(R.id.order_Item_total);
        TextView order_Item_Price = convertView.findViewById(R.id.order_Item_Price);
        TextView order_Item_num = convertView.findViewById(R.id.order_Item_num);
        LinearLayout order_Item_storeName_ll = convertView.findViewById(R.id.order_Item_storeName_ll);
        TextView order_Item_Price_Tv = convertView.findViewById(R.id.order_Item_Price_Tv);
        TextView order_Item_discountPrice = convertView.findViewById(R.id.order_Item_discountPrice);
        // The shop name is shown by the screen itself, and the line amount is what was paid.
        order_Item_storeName_ll.setVisibility(View.GONE);
        order_Item_Price_Tv.setVisibility(View.GONE);
        order_Item_Price.setVisibility(View.GONE);
        // Prefixing an empty string turns the price into text. A price of 12.5 shows as 12.5, with
        // no currency sign.
        order_Item_discountPrice.setText("" + list.get(position).getPrice());
        // With three lines, positions 0 and 1 hide the total and position 2 shows it. The else
        // branch is needed because a recycled row that was last before can return at another
        // position.
        if (position == list.size() - 1) {
            order_Item_total.setVisibility(View.VISIBLE);
            order_Item_total.setText("合计: ¥" + money);
        } else {
            order_Item_total.setVisibility(View.GONE);
        }
        order_Item_name.setText(list.get(position).getName());
        order_Item_num.setText(list.get(position).getNum() + "");
        // Glide ties the request to the view, so a recycled row's earlier load is replaced by this
        // one.
        Glide.with(context).load(list.get(position).getImage()).into(order_Item_img);
        return convertView;
    }
}
