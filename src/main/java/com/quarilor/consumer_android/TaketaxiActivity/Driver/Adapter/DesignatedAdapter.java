/*
 * Shows a user's designated-driver orders as rows in a list, and opens an order's detail screen
 * when a row is tapped. Each row takes its status label, colour and amount line from the order's
 * status code, and its addresses, time and order number from the same Designated item. A tap posts
 * the order id with the stored phone to the single-order endpoint. On a success code it copies the
 * returned fields into an Intent for ConfirmCallActivity. The list is read by reference, so the
 * owner must call a notify method after changing it. dialog_one separately builds a confirm/cancel
 * dialog that opens the dialer.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Driver.Adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.Designated;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.ConfirmCallActivity;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DesignatedAdapter extends RecyclerView.Adapter<DesignatedAdapter.ViewHolder> {
    /**
     * Held by reference from the owner. Adds or clears made elsewhere show up only after a notify
     * call.
     */
    private final List<Designated> list;
    private final FragmentActivity context;
    /**
     * Sent with every detail request. It may be null if the owner had no stored phone.
     */
    private final String phone;


    public DesignatedAdapter(List<Designated> list, FragmentActivity context, String phone) {
        this.list = list;
        this.context = context;
        this.phone = phone;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false so the RecyclerView can attach the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.designated_item, parent, false);

        return new ViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Holders are never reused. Visibility changes made below, such as showing the amount or
        // number line, cannot carry over into another order's row.
        holder.setIsRecyclable(false);
        final String status = list.get(position).getOrderStatus();
        // An empty or null status leaves the freshly inflated row with no text and no tap
        // listener.
        if (TextUtils.isEmpty(status)) {
            return;
        }
        // -1 leaves the status text untouched for unknown codes
        int index=-1;
        // Maps status codes to switch cases. "0" to "6" keep their value and "9" becomes case 7,
        // so the cases are contiguous. For example, "9" gives 7, which shows one of two cancel
        // labels.
        if(status.equals("0")){
            index=0;
        }else if(status.equals("1")){
            index =1;
        }else if(status.equals("2")){
            index =2;
        }else if(status.equals("3")){
            index =3;
        }else if(status.equals("4")){
            index =4;
        }else if(status.equals("5")){
            index =5;
        }else if(status.equals("6")){
            index =6;
        }else if(status.equals("9")){
            index =7;
        }

        switch (index) {
            case 7:
                // On a cancelled order, cancelOrderType "1" picks the first label. Any other
                // value, null included, picks the second.
                if (TextUtils.equals(list.get(position).getCancelOrderType(), "1")) {
                    holder.stroke_item_statu.setText("司机取消");
                } else {
                    holder.stroke_item_statu.setText("用户取消");
                }
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                holder.linear_orderamount.setVisibility(View.GONE);
                break;
            case 0:
                holder.stroke_item_statu.setText("待接单");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                holder.linear_orderamount.setVisibility(View.GONE);
                break;
            case 1:
            // Statuses 1, 2 and 3 share one in-progress label and hide the amount.
            case 2:
            case 3:
                holder.stroke_item_statu.setText("进行中");
                holder.linear_orderamount.setVisibility(View.GONE);
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                break;

            case 4:
                holder.stroke_item_statu.setText("等待支付");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                // The amount row stays in its inflated state when money is null. Case 5 differs
                // because it shows the row before this check.
                if (list.get(position).getMoeny() != null) {
                    holder.linear_orderamount.setVisibility(View.VISIBLE);
                    holder.moeny.setText(list.get(position).getMoeny());
                }

                break;
            case 5:
                holder.stroke_item_statu.setText("已完成");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.theme_black));
                holder.linear_orderamount.setVisibility(View.VISIBLE);
                if (list.get(position).getMoeny() != null) {
                    holder.linear_orderamount.setVisibility(View.VISIBLE);
                    holder.moeny.setText(list.get(position).getMoeny());
                }
                break;

            case 6:
                holder.stroke_item_statu.setText("待支付等时费");
                holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                if (list.get(position).getMoeny() != null) {
                    holder.linear_orderamount.setVisibility(View.VISIBLE);
                    holder.moeny.setText(list.get(position).getMoeny());
                }

                break;
        }
        holder.subsitute_item_startingPoint.setText(list.get(position).getOrderStartAddressName());
        holder.subsitute_item_destination.setText(list.get(position).getOrderEndAddressName());
        // getTime is used as epoch milliseconds. The pattern gives month and day plus 24-hour time
        // in the device's default time zone.
        Date date = new Date(list.get(position).getTime());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
        holder.stroke_item_time.setText(simpleDateFormat.format(date));
        // The number line is only made visible here. Because holders are not recycled, a null
        // order number leaves it as inflated.
        if (list.get(position).getCarNo() != null) {
            holder.linear_Numbering.setVisibility(View.VISIBLE);
            holder.stroke_item_orderId.setText(list.get(position).getCarNo());
        }
        // position is captured when the row is bound. The tap reads the item at that index when it
        // fires.
        holder.designated_ll.setOnClickListener(v -> {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("orderId", String.valueOf(list.get(position).getdDOrderId()));
                    // source is always sent as "2" from this screen.
                    map.put("source", "2");
                    NetworkUtils.sendPost("https://api.taxi-app.example/taxiApp/TxOrderDd/getOneOrderDd", map, context, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            // A null response does nothing, so the tap has no visible effect.
                            if (res == null) {
                                return;
                            }
                            try {
                                // Any code other than 1 is ignored. A JSONException thrown by any
                                // required getter below stops the method before startActivity, so
                                // no screen opens.
                                if (res.getInt("code") == 1) {

                                    Intent intent = new Intent(context, ConfirmCallActivity.class);
                                    intent.putExtra("endlat", res.getJSONObject("data").getDouble("orderEndLat"));
                                    intent.putExtra("endlng", res.getJSONObject("data").getDouble("orderEndLng"));
                                    intent.putExtra("endtitle", res.getJSONObject("data").getString("orderEndAddressName"));
                                    intent.putExtra("starttitle", res.getJSONObject("data").getString("orderStartAddressName"));
                                    // The start coordinates are passed as Strings and the end
                                    // coordinates as doubles. The receiver must read each extra
                                    // with the matching getter type.
                                    intent.putExtra("startlat", String.valueOf(res.getJSONObject("data").getDouble("orderStartLat")));
                                    intent.putExtra("startlng", String.valueOf(res.getJSONObject("data").getDouble("orderStartLng")));
                                    intent.putExtra("adcode", MyApplication.cityCode);
                                    intent.putExtra("orderStatus", res.getJSONObject("data").getString("orderStatus"));
                                    intent.putExtra("driverContactPhone",
                                            res.getJSONObject("data").getString("driverContactPhone"));
                                    intent.putExtra("createTime", res.getJSONObject("data").getLong("createTime"));
                                    intent.putExtra("id", res.getJSONObject("data").getLong("id"));
                                    intent.putExtra("expectPrice", res.getJSONObject("data").getLong("expectPrice"));
                                    // Only statuses 4, 5 and 6 carry countMoney. For example,
                                    // status "5" with money 32.5 puts "32.5". Status "9" instead
                                    // carries the cancel reason and cancel type.
                                    if (!res.getJSONObject("data").getString("orderStatus").equals("9")) {
                                        if (TextUtils.equals(res.getJSONObject("data").getString("orderStatus"), "4")
                                                || TextUtils.equals(res.getJSONObject("data").getString("orderStatus"), "5")
                                                || TextUtils.equals(res.getJSONObject("data").getString("orderStatus"), "6")) {
                                            intent.putExtra("countMoney", String.valueOf(res.getJSONObject("data").getDouble("money")));
                                        }
                                    } else {
                                        if (TextUtils.equals(res.getJSONObject("data").getString("orderStatus"), "9")) {
                                            intent.putExtra("cancelOrderType", res.getJSONObject("data").getString("cancelOrderType"));
                                        }
                                        intent.putExtra("cancelReason", res.getJSONObject("data").getString("cancelReason"));
                                    }
                                    // optString with a null fallback allows these two keys to be
                                    // absent without throwing.
                                    intent.putExtra("trackId", res.getJSONObject("data").optString("trackId", null));
                                    intent.putExtra("terminalId", res.getJSONObject("data").optString("terminalId", null));
                                    intent.putExtra("isappraisal", res.getJSONObject("data").getInt("isAppraisal"));
                                    context.startActivity(intent);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                }


        );


    }


    /**
     * Builds a full-screen dialog, but does not show it; the caller must call show(). Confirm
     * dismisses it and opens the dialer with res's "data" string as the number. Cancel only
     * dismisses. text fills the customText view.
     */
    public Dialog dialog_one(Context context, String text, JSONObject res) {
        Dialog dialog = new Dialog(context);
        //没有标题
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //设置灰度图的颜色以及灰度
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // An alpha of 200 out of 255 keeps the tinted backdrop mostly opaque.
        d.setAlpha(200);
        //设置布局文件
        dialog.setContentView(R.layout.dialog_two);
        //设置宽高
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        //设置灰度背景颜色
        dialog.getWindow().setBackgroundDrawable(d);
        //dialog中的控件响应事件
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                try {
                    // If "data" is missing, the JSONException is caught after the dismiss, so the
                    // dialog closes without dialing.
                    String data = res.getString("data");
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data));
                    // NEW_TASK lets the dial Intent start from a Context that may not be an
                    // Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent); // 启动拨号界面


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(text);
        return dialog;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Looks up each row's child views once, at creation, so binding only sets their values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView stroke_item_statu;
        private final TextView stroke_item_time;
        private final TextView subsitute_item_startingPoint;
        private final TextView subsitute_item_destination;
        private final LinearLayout designated_ll;
        private final LinearLayout linear_orderamount;
        private final TextView moeny;
        private final TextView stroke_item_orderId;
        private final LinearLayout linear_Numbering;

        public ViewHolder(View view) {
            super(view);
            stroke_item_statu = view.findViewById(R.id.stroke_item_statu);
            stroke_item_time = view.findViewById(R.id.stroke_item_time);
            subsitute_item_startingPoint = view.findViewById(R.id.subsitute_item_startingPoint);
            subsitute_item_destination = view.findViewById(R.id.subsitute_item_destination);
            designated_ll = view.findViewById(R.id.designated_ll);
            linear_orderamount = view.findViewById(R.id.linear_orderamount);
            moeny = view.findViewById(R.id.moeny);
            stroke_item_orderId = view.findViewById(R.id.stroke_item_orderId);
            linear_Numbering = view.findViewById(R.id.linear_Numbering);

        }
    }
}
