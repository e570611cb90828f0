/*
 * Shows a store's goods as a flat list of section title rows and product rows, and turns taps into
 * calls on the OnClicks listener the host sets. The row at the last position is always bound as a
 * product, using a separate layout. Product rows show name, count, remaining stock, price or
 * discount price and an image. Their add and subtract buttons ask the listener to change the
 * count, and the count text changes only when the supplied AddCallback reports success. Each click
 * rereads count and stock from the row's own TextViews rather than from mDatas. One lastClick
 * timestamp is shared by all rows to rate-limit clicks, and shopStatus 1 swaps the buttons for a
 * closed marker.
 */
package com.quarilor.consumer_android.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.Activity.StoreDetailsActivity.AddCallback;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Entity.Goods;
import com.quarilor.consumer_android.Entity.RightVo;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class RightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set through setOnClicks before rows are tapped; an add click that passes its checks does
     * nothing while this is null.
     */
    public OnClicks onClicks;

    public void setOnClicks(OnClicks onClicks) {
        this.onClicks = onClicks;
    }

    /**
     * Three overloads, one per action: the two-argument form for row taps, the five-argument form
     * for add, and the three-argument form for subtract.
     */
    public interface OnClicks {
        /**
         * Called by subtract with the count before the change; the callback's onSuccess lowers the
         * shown count by one.
         */
        void setInfo(RightVo rightVo, long num, AddCallback callback);

        /**
         * Called by add with the login state read from preferences, the tapped button's window
         * position and the count before the change; onSuccess raises the shown count by one.
         */
        void setInfo(boolean islogin, int[] startLocation, RightVo rightVo, long num, AddCallback callback);

        /**
         * Called by taps on a product row, its name, image or closed marker, passing shopStatus
         * unchanged.
         */
        void setInfo(RightVo rightVo, int status);
    }

    /**
     * Row type values: getItemViewType returns FOOTER for the last row and otherwise the entry's
     * own getItemType, which onCreateViewHolder maps to a layout.
     */
    public static final int TITLE = 1;
    public static final int CONTENT = 2;
    public static final int FOOTER = 3;


    private Context mContext;
    private List<RightVo> mDatas;
    private LayoutInflater mInflater;
    private List<Goods> goods;

    private int height;
    /**
     * 1 means the shop is resting: product rows hide add, subtract and count and show the closed
     * image instead; any other value enables ordering.
     */
    private int shopStatus;
    /**
     * Holds the result of the latest islogin() call.
     */
    private boolean islog;
    /**
     * Time in ms of the last add click that passed every check; shared by all rows, so an accepted
     * add on one product briefly blocks add and subtract on every product.
     */
    private long lastClick;

    /**
     * Keeps the given lists by reference; the LayoutInflater is built once here and reused for
     * every row.
     */
    public RightAdapter(Context context, List<RightVo> rightData, int isStatus, List<Goods> goods, int height) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mDatas = rightData;
        this.shopStatus = isStatus;
        this.goods = goods;
        this.height = height;

    }

    /**
     * Replaces the whole list reference rather than appending, then redraws every row; whichever
     * entry ends up last switches to the FOOTER layout.
     */
    public void addData(List<RightVo> datas) {
        this.mDatas = datas;
        notifyDataSetChanged();
    }

    public List<RightVo> getDatas() {
        return this.mDatas;
    }

    @Override
    public int getItemViewType(int position) {
        // E.g. with 5 entries, positions 0 to 3 use their item type and position 4 is FOOTER even
        // if its entry is a title, so the last entry is bound with product fields.
        if ((position + 1) == mDatas.size()) {
            return FOOTER;
        }
        RightVo rightModel = mDatas.get(position);
        if (rightModel != null) {
            return rightModel.getItemType();
        }
        // A null entry gives type 0, which matches no case in onCreateViewHolder, so that method
        // returns null for it.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case TITLE:
                return new TitleViewHolder(mInflater.inflate(R.layout.item_right_title, parent, false));
            case CONTENT:
                return new ContentViewHolder(mInflater.inflate(R.layout.store_item, parent, false));
            case FOOTER:
                // The footer reuses ContentViewHolder, so store_blank_item needs every id the
                // FOOTER bind touches; findViewById leaves a field null for any id the layout
                // lacks.
                ContentViewHolder holder = new ContentViewHolder(mInflater.inflate(R.layout.store_blank_item, parent, false));
                return holder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Reads the entry and type from the holder's layout position rather than the position
        // argument, so both come from the same index.
        RightVo rightModel = mDatas.get(holder.getLayoutPosition());
        int itemType = getItemViewType(holder.getLayoutPosition());
        switch (itemType) {
            case TITLE:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.tvRightTitle.setText(rightModel.getTitle());
                break;
            case CONTENT:
                ContentViewHolder contentViewHolder = (ContentViewHolder) holder;
                contentViewHolder.store_item_name.setText(rightModel.getTitle());       //名字
                // This text is what the add and subtract handlers parse back with Long.parseLong,
                // so it must stay a plain integer.
                contentViewHolder.store_item_num.setText(rightModel.getNum() + "");     //数量
                // Written as 剩余 + inventory + unit; the add handler strips both parts to get the
                // number back, e.g. inventory 12 with unit "box" gives "剩余12box", then "12".
                contentViewHolder.store_item_residue_num.setText("剩余" + rightModel.getInventory() + rightModel.getUnit());
                //商家状态  1休息中
                if (shopStatus == 1) {
                    contentViewHolder.store_item_add.setVisibility(View.GONE);
                    contentViewHolder.store_item_subtract.setVisibility(View.GONE);
                    contentViewHolder.store_item_img_close.setVisibility(View.VISIBLE);
                    contentViewHolder.store_item_num.setVisibility(View.GONE);
                } else {
                    contentViewHolder.store_item_add.setVisibility(View.VISIBLE);
                    contentViewHolder.store_item_img_close.setVisibility(View.GONE);
                    // With a count of 0 the count and subtract button stay hidden, so the row
                    // shows only add.
                    if (rightModel.getNum() == 0) {
                        contentViewHolder.store_item_num.setVisibility(View.GONE);
                        contentViewHolder.store_item_subtract.setVisibility(View.GONE);
                    } else {
                        contentViewHolder.store_item_num.setVisibility(View.VISIBLE);
                        contentViewHolder.store_item_subtract.setVisibility(View.VISIBLE);
                    }
                }
                // 1 marks a discounted product: the struck-through field shows getPrice and the
                // main price field shows getDiscountPrice.
                if (rightModel.getIsDiscount() == 1) {
                    contentViewHolder.store_item_discount_ll.setVisibility(View.VISIBLE);
                    contentViewHolder.store_item_discountPrice.setText(rightModel.getPrice() + "");
                    contentViewHolder.store_item_price.setText(rightModel.getDiscountPrice() + "");
                    //数据设置删除线和开启抗锯齿
                    contentViewHolder.store_item_discountPrice_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    // setFlags replaces the whole flag set and so clears anti-aliasing, which is
                    // switched back on right after.
                    contentViewHolder.store_item_discountPrice_money.getPaint().setAntiAlias(true);
                    contentViewHolder.store_item_discountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    contentViewHolder.store_item_discountPrice.getPaint().setAntiAlias(true);
                } else {
                    contentViewHolder.store_item_discount_ll.setVisibility(View.GONE);
                    contentViewHolder.store_item_price.setText(rightModel.getPrice() + "");
                }
                //跳转
                contentViewHolder.store_item_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // rightModel is the entry captured at this bind; a rebind sets a new
                        // listener, so a tap always passes the row's current entry.
                        onClicks.setInfo(rightModel, shopStatus);
                    }
                });
                //跳转
                contentViewHolder.store_item_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClicks.setInfo(rightModel, shopStatus);
                    }
                });
                //跳转
                contentViewHolder.store_item_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClicks.setInfo(rightModel, shopStatus);
                    }
                });
                //跳转
                contentViewHolder.store_item_img_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClicks.setInfo(rightModel, shopStatus);
                    }
                });
                //计数器
                contentViewHolder.store_item_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //当前数量
                        long l = Long.parseLong(contentViewHolder.store_item_num.getText().toString());
                        //库存
                        long num = Long.parseLong(contentViewHolder.store_item_residue_num.getText().toString().trim().replace("剩余", "").replace(rightModel.getUnit(), ""));
                        // Checks run in order, the 999 cap first and stock second: count 999 shows
                        // the maximum dialog even with more stock, and count 12 with stock 12
                        // shows the out-of-stock dialog.
                        if (l == 999) {
                            MyDialog.dialog_one(mContext, "已经达到最大值").show();
                        } else if (l >= num) {
                            MyDialog.dialog_one(mContext, "库存不足").show();
                        } else {
                            if (onClicks != null){
                                // An add within 500 ms of the last accepted add returns silently,
                                // e.g. a second tap 300 ms later is dropped and one 600 ms later
                                // goes through.
                                if (System.currentTimeMillis() - lastClick <= 500) {
                                    return;
                                }
                                // Stamped before the request goes out, so the 500 ms window runs
                                // from the click, not from the result.
                                lastClick = System.currentTimeMillis();
                                int[] startLocation = new int[2];
                                // Window coordinates of the tapped add button, passed on to the
                                // listener.
                                v.getLocationInWindow(startLocation);
                                boolean islogin = islogin();
                                // l is the count read at tap time; the callback works from it
                                // rather than rereading the view.
                                onClicks.setInfo(islogin, startLocation, rightModel, l, new AddCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // Shows l + 1, e.g. 3 becomes 4; when l was 0 the count
                                        // and subtract button were hidden, so they are shown now.
                                        contentViewHolder.store_item_num.setText((l + 1) + "");
                                        Log.e("TAG", "onSuccess走了: ");
                                        if (l == 0) {
                                            contentViewHolder.store_item_num.setVisibility(View.VISIBLE);
                                            contentViewHolder.store_item_subtract.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        // On error the count text stays as it was.
                                        super.onError(error);
                                        Log.e("TAG", "onError: " + error);
                                    }
                                });
                            }
                        }
                    }
                });
                //减减
                contentViewHolder.store_item_subtract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long l = Long.parseLong(contentViewHolder.store_item_num.getText().toString());
                        if (l > 0) {
                            // Reads lastClick but never sets it, so a subtract is held off only by
                            // an add accepted in the last 500 ms.
                            if (System.currentTimeMillis() - lastClick <= 500) {
                                return;
                            }

                            onClicks.setInfo(rightModel, l, new AddCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    // Shows l - 1; when l was 1 the count reaches 0 and both the
                                    // count and subtract button are hidden, the same state the
                                    // bind gives a zero count.
                                    contentViewHolder.store_item_num.setText((l - 1) + "");
                                    if (l == 1){
                                        contentViewHolder.store_item_num.setVisibility(View.GONE);
                                        contentViewHolder.store_item_subtract.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    super.onError(error);
                                }
                            });
                        }

                    }
                });

                // Glide shows this one drawable while loading, when getImage returns null
                // (fallback) and when loading fails (error).
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.commodity_placeholder).fallback(R.drawable.commodity_placeholder).error(R.drawable.commodity_placeholder);
                Glide.with(mContext).load(rightModel.getImage()).apply(requestOptions).into(contentViewHolder.store_item_img);
                break;
            case FOOTER:
                // Binds exactly as CONTENT does, except that only the row container reacts to
                // taps; the name, image and closed marker get no listener here.
                ContentViewHolder contentViewHolder2 = (ContentViewHolder) holder;
                contentViewHolder2.store_item_name.setText(rightModel.getTitle());       //名字
                contentViewHolder2.store_item_num.setText(rightModel.getNum() + "");     //数量
                contentViewHolder2.store_item_residue_num.setText("剩余" + rightModel.getInventory() + rightModel.getUnit());
                //商家状态  1休息中
                if (shopStatus == 1) {
                    contentViewHolder2.store_item_add.setVisibility(View.GONE);
                    contentViewHolder2.store_item_subtract.setVisibility(View.GONE);
                    contentViewHolder2.store_item_img_close.setVisibility(View.VISIBLE);
                    contentViewHolder2.store_item_num.setVisibility(View.GONE);
                } else {
                    contentViewHolder2.store_item_add.setVisibility(View.VISIBLE);
                    contentViewHolder2.store_item_img_close.setVisibility(View.GONE);
                    if (rightModel.getNum() == 0) {
                        contentViewHolder2.store_item_num.setVisibility(View.GONE);
                        contentViewHolder2.store_item_subtract.setVisibility(View.GONE);
                    } else {
                        contentViewHolder2.store_item_num.setVisibility(View.VISIBLE);
                        contentViewHolder2.store_item_subtract.setVisibility(View.VISIBLE);
                    }
                }
                if (rightModel.getIsDiscount() == 1) {
                    contentViewHolder2.store_item_discount_ll.setVisibility(View.VISIBLE);
                    contentViewHolder2.store_item_discountPrice.setText(rightModel.getPrice() + "");
                    contentViewHolder2.store_item_price.setText(rightModel.getDiscountPrice() + "");
                    //数据设置删除线和开启抗锯齿
                    contentViewHolder2.store_item_discountPrice_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    contentViewHolder2.store_item_discountPrice_money.getPaint().setAntiAlias(true);
                    contentViewHolder2.store_item_discountPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                    contentViewHolder2.store_item_discountPrice.getPaint().setAntiAlias(true);
                } else {
                    contentViewHolder2.store_item_discount_ll.setVisibility(View.GONE);
                    contentViewHolder2.store_item_price.setText(rightModel.getPrice() + "");
                }

                //跳转
                contentViewHolder2.store_item_rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onClicks.setInfo(rightModel, shopStatus);
                    }
                });
                //计数器
                contentViewHolder2.store_item_add.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //当前数量
                        long l = Long.parseLong(contentViewHolder2.store_item_num.getText().toString());
                        //库存
                        long num = Long.parseLong(contentViewHolder2.store_item_residue_num.getText().toString().trim().replace("剩余", "").replace(rightModel.getUnit(), ""));
                        // Same order of checks as the product row: the cap, then stock, then the
                        // listener and the 500 ms wait on the shared lastClick.
                        if (l == 999) {
                            MyDialog.dialog_one(mContext, "已经达到最大值").show();
                        } else if (l >= num) {
                            MyDialog.dialog_one(mContext, "库存不足").show();
                        } else {
                            if (onClicks != null){
                                if (System.currentTimeMillis() - lastClick <= 500) {
                                    return;
                                }
                                lastClick = System.currentTimeMillis();
                                int[] startLocation = new int[2];
                                v.getLocationInWindow(startLocation);
                                boolean islogin = islogin();
                                onClicks.setInfo(islogin, startLocation, rightModel, l, new AddCallback() {
                                    @Override
                                    public void onSuccess(String response) {
                                        // Same update as the product row: l + 1, with the count
                                        // and subtract button shown again when l was 0.
                                        contentViewHolder2.store_item_num.setText((l + 1) + "");
                                        Log.e("TAG", "onSuccess走了: ");
                                        if (l == 0) {
                                            contentViewHolder2.store_item_num.setVisibility(View.VISIBLE);
                                            contentViewHolder2.store_item_subtract.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    @Override
                                    public void onError(String error) {
                                        super.onError(error);
                                        Log.e("TAG", "onError: " + error);
                                    }
                                });
                            }
                        }
                    }
                });

                //减减
                contentViewHolder2.store_item_subtract.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        long l = Long.parseLong(contentViewHolder2.store_item_num.getText().toString());
                        if (l > 0) {
                            // As in the product row, subtract here waits only on a recent accepted
                            // add.
                            if (System.currentTimeMillis() - lastClick <= 500) {
                                return;
                            }

                            onClicks.setInfo(rightModel, l, new AddCallback() {
                                @Override
                                public void onSuccess(String response) {
                                    // Shows l - 1 and hides the count and subtract button once the
                                    // count reaches 0.
                                    contentViewHolder2.store_item_num.setText((l - 1) + "");
                                    if (l == 1){
                                        contentViewHolder2.store_item_num.setVisibility(View.GONE);
                                        contentViewHolder2.store_item_subtract.setVisibility(View.GONE);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    super.onError(error);
                                }
                            });
                        }

                    }
                });
                RequestOptions option = new RequestOptions().placeholder(R.drawable.commodity_placeholder).fallback(R.drawable.commodity_placeholder).error(R.drawable.commodity_placeholder);
                // Same image handling as the product row: one drawable covers loading, null and
                // failure.
                Glide.with(mContext).load(rightModel.getImage()).apply(option).into(contentViewHolder2.store_item_img);
                break;
        }
    }

    /**
     * The user counts as logged in when any "phone" string is stored in the private "transition"
     * preferences; the answer is also stored in islog.
     */
    public boolean islogin() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("transition", Context.MODE_PRIVATE);
        String phone = sharedPreferences.getString("phone", null);
        if (phone == null) {
            islog = false;
            return false;
        } else {
            islog = true;
            return true;
        }
    }

    @Override
    public int getItemCount() {
        // A null list is swapped for an empty one, so the adapter shows no rows and later uses of
        // mDatas see an empty list instead of null.
        if (mDatas == null) {
            mDatas = new ArrayList<>();
        }
        return mDatas.size();
    }

    // Right标题布局
    static class TitleViewHolder extends RecyclerView.ViewHolder {

        /**
         * Heading text, set from the entry's title.
         */
        TextView tvRightTitle;

        TitleViewHolder(View itemView) {
            super(itemView);
            tvRightTitle = itemView.findViewById(R.id.tv_right_title);
        }
    }

    // Right内容布局
    static class ContentViewHolder extends RecyclerView.ViewHolder {
        public ImageView store_item_add;
        public RoundImgView store_item_img;
        public TextView store_item_name;
        /**
         * Shown count; the add and subtract handlers parse it back as the current count.
         */
        public TextView store_item_num;
        public TextView store_item_price;
        public ImageView store_item_subtract;
        public RelativeLayout store_item_rl;
        public RelativeLayout store_item_rl_two;
        public ImageView store_item_img_close;
        /**
         * Holds the 剩余 + inventory + unit text that the add handler parses for its stock limit.
         */
        public TextView store_item_residue_num;
        public TextView store_item_discountPrice_money;  //折扣金额
        public TextView store_item_discountPrice;
        public LinearLayout store_item_discount_ll;

        /**
         * Looks up each child once per inflated row, for both store_item and store_blank_item, so
         * every bind reuses the same references.
         */
        ContentViewHolder(View view) {
            super(view);
            store_item_name = view.findViewById(R.id.store_item_name);
            store_item_price = view.findViewById(R.id.store_item_price);
            store_item_num = view.findViewById(R.id.store_item_num);
            store_item_residue_num = view.findViewById(R.id.store_item_residue_num);
            store_item_discountPrice_money = view.findViewById(R.id.store_item_discountPrice_money);
            store_item_discountPrice = view.findViewById(R.id.store_item_discountPrice);
            store_item_discount_ll = view.findViewById(R.id.store_item_discount_ll);

            store_item_add = view.findViewById(R.id.store_item_add);
            store_item_img = view.findViewById(R.id.store_item_img);
            store_item_subtract = view.findViewById(R.id.store_item_subtract);

            store_item_img_close = view.findViewById(R.id.store_item_img_close);
            store_item_rl = view.findViewById(R.id.store_item_rl);
            store_item_rl_two = view.findViewById(R.id.store_item_rl_two);
        }
    }

}
