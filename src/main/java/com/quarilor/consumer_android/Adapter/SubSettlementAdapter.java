/*
 * Binds a list of StoreShop items to order rows on a settlement screen, one row per item. getView
 * reuses rows through ViewHolder and uses the row's position to decide whether to show the
 * shop-name header on the first row and the total line on the last row. The shop name and the
 * total come from the constructor and are the same for every row. Each row also shows the item's
 * name, quantity and image, plus either a struck-through original price beside the discounted one
 * or a single price.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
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

public class SubSettlementAdapter extends BaseAdapter {
    private ArrayList<StoreShop> list;
    private Context context;
    /**
     * Total shown on the last row; the caller supplies it and nothing here sums the items.
     */
    private Double shopPriceCount;
    private String shopName;


    public SubSettlementAdapter(ArrayList<StoreShop> list, Context context, Double shopPriceCount, String shopName) {
        this.list = list;
        this.context = context;
        this.shopPriceCount = shopPriceCount;
        this.shopName = shopName;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.order_item, null);
            holder.order_Item_name = convertView.findViewById(R.id.order_Item_name);
            holder.order_Item_img = convertView.findViewById(R.id.order_Item_img);
            holder.order_Item_total = convertView.findViewById(R.id.order_Item_total);
            holder.order_Item_Price = convertView.findViewById(R.id.order_Item_Price);
            holder.order_Item_num = convertView.findViewById(R.id.order_Item_num);
            holder.order_Item_storeName_ll = convertView.findViewById(R.id.order_Item_storeName_ll);
            holder.order_Item_storeName = convertView.findViewById(R.id.order_Item_storeName);
            holder.order_Item_Price_Tv = convertView.findViewById(R.id.order_Item_Price_Tv);
            holder.order_Item_discountPrice = convertView.findViewById(R.id.order_Item_discountPrice);
            holder.order_Item_discountTv = convertView.findViewById(R.id.order_Item_discountTv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The header and the total depend only on position, so with one item both show on the same
        // row, and with three items the header is on row 0 and the total on row 2. Both branches
        // set visibility explicitly because a recycled row may carry the other state.
        if (position == 0) {
            holder.order_Item_storeName_ll.setVisibility(View.VISIBLE);
            holder.order_Item_storeName.setText(shopName);
        } else {
            holder.order_Item_storeName_ll.setVisibility(View.GONE);
        }

        if (position == list.size() - 1) {
            holder.order_Item_total.setVisibility(View.VISIBLE);
            // The Double is concatenated straight after the currency sign, so its default string
            // form, such as 12.5, is what appears.
            holder.order_Item_total.setText("合计: ¥" + shopPriceCount);
        } else {
            holder.order_Item_total.setVisibility(View.GONE);
        }

        // A null isDiscount counts as not discounted. With a discount, order_Item_Price shows
        // getPrice struck through and order_Item_discountPrice shows getDiscountPrice.
        if (list.get(position).getIsDiscount() != null && list.get(position).getIsDiscount() == 1) {
            holder.order_Item_Price_Tv.setVisibility(View.VISIBLE);
            holder.order_Item_Price.setVisibility(View.VISIBLE);
            holder.order_Item_discountPrice.setVisibility(View.VISIBLE);
            holder.order_Item_discountTv.setVisibility(View.VISIBLE);
            holder.order_Item_Price.setText("" + list.get(position).getPrice());
            holder.order_Item_discountPrice.setText("" + list.get(position).getDiscountPrice());
            holder.order_Item_Price_Tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            holder.order_Item_Price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            Log.e("TAG", "getView1: " + position);
        } else {
            // Without a discount the original-price views are hidden and the regular price is
            // written into the discountPrice view, so that view always holds the amount charged.
            holder.order_Item_Price_Tv.setVisibility(View.GONE);
            holder.order_Item_Price.setVisibility(View.GONE);
            holder.order_Item_discountPrice.setVisibility(View.VISIBLE);
            holder.order_Item_discountTv.setVisibility(View.VISIBLE);
            holder.order_Item_discountPrice.setText("" + list.get(position).getPrice());
            Log.e("TAG", "getView2: " + position);
        }
        holder.order_Item_name.setText(list.get(position).getName());
        holder.order_Item_num.setText(list.get(position).getNum() + "");
        Glide.with(context).load(list.get(position).getImage()).into(holder.order_Item_img);


        return convertView;
    }

    class ViewHolder {
        private TextView order_Item_name;
        private RoundImgView order_Item_img;
        private TextView order_Item_total;
        private TextView order_Item_Price;
        private TextView order_Item_num;
        private LinearLayout order_Item_storeName_ll;
        private TextView order_Item_storeName;
        private TextView order_Item_Price_Tv;
        private TextView order_Item_discountPrice;
        private TextView order_Item_discountTv;

    }

}
