/*
 * Binds a list of StoreShop items to product rows, each with price, remaining stock, a sold-out
 * marker, an image and a quantity counter with add and subtract buttons. getView recycles rows
 * through ViewHolder and rebinds every field on each call, then attaches fresh click listeners
 * that capture the current position. The buttons do not change quantities themselves: they check
 * limits, then hand the item and its current count to the OnClicks listener registered with
 * setOnClicks. Only the AddCallback's onSuccess updates the shown count, and without a registered
 * listener the buttons do nothing beyond the limit dialogs.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quarilor.consumer_android.Activity.StoreDetailsActivity;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Entity.StoreShop;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyDialog;

import java.util.ArrayList;

public class ShopAdapter extends BaseAdapter {
    private ArrayList<StoreShop> list;
    private Context context;
    /**
     * Receiver for add and subtract requests; it stays null until setOnClicks is called, and each
     * click checks it before use.
     */
    public OnClicks onClicks;

    public void setOnClicks(OnClicks onClicks) {
        this.onClicks = onClicks;
    }

    /**
     * The two overloads differ only in the first argument, so Java picks one by type: the add
     * button passes the button's window coordinates as int[2], and the subtract button passes the
     * list size as an int. Both also get the row position, the item, the count shown before the
     * click and a callback that reports the outcome.
     */
    public interface OnClicks {
        void setShopInfo(int[] shopAddFinalRight, int position, StoreShop shop,long n, StoreDetailsActivity.AddCallback callback);
        void setShopInfo(int n, int position, StoreShop shop,long i, StoreDetailsActivity.AddCallback callback);
    }

    public ShopAdapter(ArrayList<StoreShop> list, Context context) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A null convertView means a new row: inflate it, cache every child view in a ViewHolder
        // and store the holder as the tag, so later reuse of this row skips findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.shop_item, null);
            holder.shop_Item_name = convertView.findViewById(R.id.shop_item_name);
            holder.shop_item_residue_num = convertView.findViewById(R.id.shop_item_residue_num);
            holder.shop_item_price = convertView.findViewById(R.id.shop_item_price);
            holder.shop_item_discountPrice_money = convertView.findViewById(R.id.shop_item_discountPrice_money);
            holder.shop_item_discountPrice = convertView.findViewById(R.id.shop_item_discountPrice);
            holder.shop_item_num = convertView.findViewById(R.id.shop_item_num);
            holder.shop_item_discount_ll = convertView.findViewById(R.id.shop_item_discount_ll);
            holder.shop_item_add = convertView.findViewById(R.id.shop_item_add);
            holder.shop_item_subtract = convertView.findViewById(R.id.shop_item_subtract);
            holder.shop_item_img = convertView.findViewById(R.id.shop_item_img);
            holder.shop_item_img_soldout = convertView.findViewById(R.id.shop_item_img_soldout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }



        // A null isDiscount counts as not discounted. In the discount branch, shop_item_price
        // shows getDiscountPrice and shop_item_discountPrice shows getPrice with a strike-through.
        // The else branch hides the discount layout again because a recycled row may still show it
        // from an earlier item.
        if (list.get(position).getIsDiscount() != null && list.get(position).getIsDiscount() == 1) {
            holder.shop_item_discount_ll.setVisibility(View.VISIBLE);
            holder.shop_item_discountPrice.setText(String.valueOf(list.get(position).getPrice()));
            holder.shop_item_discountPrice_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            holder.shop_item_discountPrice_money.getPaint().setAntiAlias(true);//抗锯齿
            holder.shop_item_price.setText(String.valueOf(list.get(position).getDiscountPrice()));
            holder.shop_item_discountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线 就一个加划线的值
            holder.shop_item_discountPrice.getPaint().setAntiAlias(true);//抗锯齿
        } else {
            holder.shop_item_discount_ll.setVisibility(View.GONE);
            holder.shop_item_price.setText(String.valueOf(list.get(position).getPrice()));
        }

        holder.shop_Item_name.setText(list.get(position).getName());
        // The remaining-stock text is the 剩余 prefix, the inventory and the unit run together, so
        // inventory 12 gives 剩余12 followed by the unit; the add handler later parses the number
        // back out of this text.
        holder.shop_item_residue_num.setText("剩余" + list.get(position).getInventory() + list.get(position).getUnit());
        // Status 0 hides the sold-out overlay; any other value shows it.
        if (list.get(position).getStatus() == 0) {
            holder.shop_item_img_soldout.setVisibility(View.GONE);
        } else {
            holder.shop_item_img_soldout.setVisibility(View.VISIBLE);
        }
        // The counter is reset from the item's num on every bind, so a count that was changed only
        // in the view is replaced when the row is rebound.
        holder.shop_item_num.setText(list.get(position).getNum() + "");
        Glide.with(context).load(list.get(position).getImage()).into(holder.shop_item_img);
        ViewHolder finalHolder1 = holder;
        // Listeners are set on every bind, replacing the previous ones, so a recycled row always
        // acts on the position it currently shows.
        holder.shop_item_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values come from the row's own text rather than from the list: the shown
                // count, and the stock recovered by trimming and removing the prefix and the unit.
                // If either text is not plain digits, parsing throws NumberFormatException.
                long l = Long.valueOf(finalHolder1.shop_item_num.getText().toString()).longValue();
                long num = Long.parseLong(finalHolder1.shop_item_residue_num.getText().toString().trim().replace("剩余", "").replace(list.get(position).getUnit(), ""));
                // Checks run in order: a count of exactly 999 shows the maximum dialog, then a
                // count at or above stock shows the stock dialog. For example, count 3 with stock
                // 12 passes both checks, while count 12 with stock 12 stops at the second.
                if (l == 999) {
                    MyDialog.dialog_one(context, "已经达到最大值").show();
                } else {
                    if (l >= num) {
                        MyDialog.dialog_one(context, "库存不足").show();
                    } else {
                        if (onClicks != null) {
                            int[] shopAddFinalRight = new int[2];
                            // The window coordinates of the tapped button are handed to the
                            // listener so it knows where on screen the tap happened.
                            v.getLocationInWindow(shopAddFinalRight);
                            if (onClicks != null) {
                                onClicks.setShopInfo(shopAddFinalRight, position,list.get(position), l,new StoreDetailsActivity.AddCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // The count advances only after the listener reports
                                        // success, starting from the value read before the call,
                                        // so 3 becomes 4.
                                        finalHolder1.shop_item_num.setText("" + (l + 1));
                                        Log.e("TAG", "onSuccess走了: ");
                                    }

                                    @Override
                                    public void onError(String msg) {
                                        super.onError(msg);
                                        Log.e("TAG", "onError: "+msg );
                                    }
                                });
                            }

                        }
                    }
                }
            }
        });
        holder.shop_item_subtract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long l = Long.valueOf(finalHolder1.shop_item_num.getText().toString()).longValue();
                // Subtract is ignored at a count of 0, so this path never shows a count below
                // zero; on success it shows the pre-click value minus one.
                if (l > 0) {
                    if (onClicks != null) {
                        onClicks.setShopInfo(list.size(), position,list.get(position), l,new StoreDetailsActivity.AddCallback() {
                            @Override
                            public void onSuccess(String response) {
                                finalHolder1.shop_item_num.setText("" + (l - 1));
                            }

                            @Override
                            public void onError(String msg) {
                                super.onError(msg);
                            }
                        });
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views so a recycled row is rebound without new lookups; its fields are
     * written only in getView.
     */
    class ViewHolder {
        private TextView shop_Item_name;
        private TextView shop_item_residue_num;
        private TextView shop_item_price;
        private TextView shop_item_discountPrice_money;
        private TextView shop_item_discountPrice;
        private TextView shop_item_num;
        private LinearLayout shop_item_discount_ll;
        private ImageView shop_item_add;
        private ImageView shop_item_subtract;
        private RoundImgView shop_item_img;
        private RoundImgView shop_item_img_soldout;
    }

}
