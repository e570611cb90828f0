/*
 * Prompt dialogs with a full-screen translucent backdrop. create builds the dialog from a layout
 * and text; show wires the confirm button to close it and then run an optional action, and shows
 * it. Each public helper picks a layout, text and action, such as opening login, the dialer,
 * system settings, or the screens for a profile or an unfinished order. Two of these actions first
 * fetch data with NetworkUtils.sendPost and open a screen only when the answer's code is 1.
 * showSelectStartTime builds its own bottom sheet instead.
 */
package com.quarilor.consumer_android.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.quarilor.consumer_android.Activity.LoginActivity;
import com.quarilor.consumer_android.Activity.MyselfActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.ConfirmCallActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.CallTaxiActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.CallTaxiOrderActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 通用弹框：全屏半透明背景的提示框，都在方法内显示。
 */
public class MyDialog {

    //全屏灰色背景的对话框
    private static Dialog create(Context context, int layout, String text) {
        final Dialog dialog = new Dialog(context);
        // Must come before setContentView, because a window feature can't be requested once
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // Alpha 200 of 255 leaves the line_font colour about 78% opaque, so the screen behind
        // shows through dimly.
        d.setAlpha(200);
        dialog.setContentView(layout);
        // Sets the window to fill the screen so the translucent background covers all of it, not
        // just the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        // Every layout passed in must contain customText, or setText fails on a null view.
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(text);
        View cancel = dialog.findViewById(R.id.cancel);
        // The cancel button is optional, so layouts with a single button work as well.
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    //确定后执行action并关闭
    private static Dialog show(Context context, int layout, String text, final Runnable action) {
        final Dialog dialog = create(context, layout, text);
        // Every layout given to show must contain a confirm button.
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the action runs, and a null action makes confirm only
                // close it.
                dialog.dismiss();
                if (action != null) {
                    action.run();
                }
            }
        });
        // Callers receive a dialog that is already showing and can still change it, as dialog_one
        // does.
        dialog.show();
        return dialog;
    }

    //单按钮提示框
    public static Dialog dialog_one(Context context, String text) {
        Dialog dialog = show(context, R.layout.dialog, text, null);
        // A touch outside no longer closes it, but the back key still does.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    //未登录时提示登录
    public static void dialog_log(final Context context, String content) {
        show(context, R.layout.dialog_two, content, new Runnable() {
            @Override
            public void run() {
                // The login screen opens after the dialog has closed; cancel just closes the
                // dialog.
                context.startActivity(new Intent(context, LoginActivity.class));
            }
        });
    }

    //账户已被冻结，确定拨打客服电话
    public static void dialog_phone(final Context context, final String phone) {
        // The number is appended right after the text, e.g. phone "4001234567" gives
        // "账户已被冻结,请联系客服4001234567".
        show(context, R.layout.dialog_two, "账户已被冻结,请联系客服" + phone, new Runnable() {
            @Override
            public void run() {
                // ACTION_DIAL only fills the number into the dialer; the user still places the
                // call.
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
            }
        });
    }

    //定位服务未开启，引导用户打开定位设置
    public static void dialog_location(final Context context, String msg) {
        show(context, R.layout.dialog_location, msg, new Runnable() {
            @Override
            public void run() {
                // Opens the system location settings, with no way back to a result here.
                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
    }

    //拼车提示框
    public static void dialog_prompt(Context context, String text) {
        // Same behaviour as dialog_one, with the carpool layout.
        Dialog dialog = show(context, R.layout.carpoolsinglebox, text, null);
        dialog.setCanceledOnTouchOutside(false);
    }

    //通知权限未开启，去应用设置页打开
    public static void Notificationbar(final Context context, String msg) {
        show(context, R.layout.dialog_two, msg, new Runnable() {
            @Override
            public void run() {
                // The package URI selects this app's own details page in the system settings.
                context.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", context.getPackageName(), null)));
            }
        });
    }

    //默认昵称时提示修改：取当前用户资料后打开个人资料页
    public static void dialog_delete(final Context context, String title, final String phone) {
        show(context, R.layout.dialog_two, title, new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                map.put("phone", phone);
                // The lookup runs only after confirm. Its callback runs on OkHttp's worker thread,
                // and a failure reaches only the default onError, which logs.
                NetworkUtils.sendPost("https://api.service.example/taxiApp/user/getOneUserByPhone", map, context, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            // Any answer whose code is not 1 opens nothing.
                            if (res == null || res.getInt("code") != 1) {
                                return;
                            }
                            JSONObject data = res.getJSONObject("data");
                            Intent intent = new Intent(context, MyselfActivity.class);
                            // Missing fields fall back to "" for the opt string values and 0 for
                            // sex and id.
                            intent.putExtra("imageUrl", data.optString("imageUrl"));
                            intent.putExtra("username", data.optString("username"));
                            intent.putExtra("birthday", data.optString("birthday"));
                            intent.putExtra("sex", data.optInt("sex"));
                            intent.putExtra("id", data.optInt("id"));
                            context.startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //有未完成的订单，确定后进入该订单
    public static void dialog_select(final Context context, String msg, final JSONObject res) {
        show(context, R.layout.dialog_two, msg, new Runnable() {
            @Override
            public void run() {
                try {
                    // res must hold a data object. A missing field here or in openTaxiOrder throws
                    // JSONException, which is logged here, and no screen opens.
                    JSONObject data = res.getJSONObject("data");
                    // TextUtils.equals tolerates null, but getString has already thrown if
                    // orderType is missing.
                    if (TextUtils.equals(data.getString("orderType"), "1")) {
                        openTaxiOrder(context, data);
                    } else {
                        openDesignatedOrder(context, data.getString("id"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //出租车订单：待接单进等待页，其余进行程页
    private static void openTaxiOrder(Context context, JSONObject data) throws JSONException {
        Intent intent;
        // Status "0" leads to the waiting screen, which gets the coordinates as doubles; the other
        // branch puts them as strings, so each screen reads them with its own getter.
        if (TextUtils.equals(data.getString("orderStatus"), "0")) {
            intent = new Intent(context, CallTaxiActivity.class);
            intent.putExtra("userLat", data.getDouble("userLat"));
            intent.putExtra("userLng", data.getDouble("userLng"));
        } else {
            intent = new Intent(context, CallTaxiOrderActivity.class);
            intent.putExtra("carNo", data.optString("carNo"));
            intent.putExtra("driverContactMan", data.optString("driverContactMan"));
            // The extra key spells "phone" in lower case, while the JSON field has "Phone".
            intent.putExtra("driverContactphone", data.optString("driverContactPhone"));
            intent.putExtra("money", data.optString("money"));
            intent.putExtra("userLat", data.getString("userLat"));
            intent.putExtra("userLng", data.getString("userLng"));
        }
        // Extras shared by both screens. createTime is passed on under the key acceptOrderTime.
        intent.putExtra("orderStatus", data.getString("orderStatus"));
        intent.putExtra("id", data.getString("id"));
        intent.putExtra("detailAddress", data.getString("detailAddress"));
        intent.putExtra("acceptOrderTime", data.getLong("createTime"));
        context.startActivity(intent);
    }

    //代驾订单：查询订单详情后进入代驾页
    private static void openDesignatedOrder(final Context context, String orderId) {
        // Null when no phone is stored; NetworkUtils then leaves that field out of the form.
        String phone = context.getSharedPreferences("transition", Context.MODE_PRIVATE).getString("phone", null);
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("orderId", orderId);
        map.put("source", "2");
        NetworkUtils.sendPost("https://api.taxi-app.example/taxiApp/TxOrderDd/getOneOrderDd", map, context, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    // A failed or non-1 answer opens nothing, and the dialog is already gone.
                    if (res == null || res.getInt("code") != 1) {
                        return;
                    }
                    JSONObject data = res.getJSONObject("data");
                    String orderStatus = data.getString("orderStatus");
                    Intent intent = new Intent(context, ConfirmCallActivity.class);
                    // End coordinates go as doubles and start coordinates as strings, so
                    // ConfirmCallActivity reads each with its own getter.
                    intent.putExtra("endlat", data.getDouble("orderEndLat"));
                    intent.putExtra("endlng", data.getDouble("orderEndLng"));
                    intent.putExtra("endtitle", data.getString("orderEndAddressName"));
                    intent.putExtra("starttitle", data.getString("orderStartAddressName"));
                    intent.putExtra("startlat", String.valueOf(data.getDouble("orderStartLat")));
                    intent.putExtra("startlng", String.valueOf(data.getDouble("orderStartLng")));
                    // The city code is taken from MyApplication at the moment the answer arrives,
                    // not from the order.
                    intent.putExtra("adcode", MyApplication.cityCode);
                    intent.putExtra("orderStatus", orderStatus);
                    intent.putExtra("driverContactPhone", data.optString("driverContactPhone"));
                    intent.putExtra("createTime", data.getLong("createTime"));
                    intent.putExtra("id", data.getLong("id"));
                    // optLong gives 0 when the order has no expected price.
                    intent.putExtra("expectPrice", data.optLong("expectPrice"));
                    // Only for these three status values is money added, as text under countMoney;
                    // for the rest the extra is absent.
                    if (TextUtils.equals(orderStatus, "4") || TextUtils.equals(orderStatus, "5") || TextUtils.equals(orderStatus, "6")) {
                        intent.putExtra("countMoney", String.valueOf(data.getDouble("money")));
                    }
                    intent.putExtra("trackId", data.optString("trackId"));
                    intent.putExtra("terminalId", data.optString("terminalId"));
                    intent.putExtra("isappraisal", data.optInt("isAppraisal"));
                    context.startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //退款详情，从底部弹出；payType "0"支付宝，"1"微信，其余余额
    public static void showSelectStartTime(Context context, String payType, String refundTime, String refundReason, String refundMoney) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The animation is set before the content, so both the appearance and the closing animate
        // from the bottom.
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.carpool_refund_record);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Full width, content height, fixed to the bottom edge.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        TextView tv_money = dialog.findViewById(R.id.tv_money);
        TextView tv_refundmethod = dialog.findViewById(R.id.tv_refundmethod);
        TextView tv_refundReason = dialog.findViewById(R.id.tv_refundReason);
        TextView tv_refundTime = dialog.findViewById(R.id.tv_refundTime);
        tv_refundTime.setText(refundTime);
        tv_refundReason.setText(refundReason);
        // payType must not be null; any value other than "0" or "1" shows 余额.
        if (payType.equals("0")) {
            tv_refundmethod.setText("支付宝");
        } else if (payType.equals("1")) {
            tv_refundmethod.setText("微信");
        } else {
            tv_refundmethod.setText("余额");
        }
        // The amount is shown as given, after the sign, e.g. "12.50" becomes "¥12.50".
        tv_money.setText("¥" + refundMoney);
        // One listener serves both the close icon and the confirm button, because both only close
        // the dialog.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        iv_cancel.setOnClickListener(close);
        Button button_determine = dialog.findViewById(R.id.button_determine);
        button_determine.setOnClickListener(close);
        dialog.show();
    }
}
