package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Order detail screen for a carpool order that has been matched. It reloads the order from the
 * server and redraws the map, the status texts and the two timers according to subOrderStatus.
 */
public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {

    /**
     * Both handlers are created when the activity is constructed on the main thread, so everything
     * they post runs on the UI thread. This one drives the arrival countdown (update_thread).
     * handler_driver drives the driver refresh (runnable).
     */
    Handler handler = new Handler();
    private Handler handler_driver = new Handler();

    private String mainOrderId,subOrderId;
    private String phone;
    private RelativeLayout relative_immediately;
    private LinearLayout linear_call;
    private Marker marker;

    private String payWay;
    private String carNo,driverContactMan,driverContactPhone;
    /**
     * Shown in the marquee until the server sends a value. They stay "--" for any status that
     * never reads them, such as 2 or 5.
     */
    private String tripSort = "--";
    private String arrivalTime = "--";
    private String startAddr;
    private String endAddr;
    private double startLat,startLng;
    private double endLat,endLng;
    private String businessAreaName;

    private String driverHeadImg;
    private String drivingAge;
    private String carAge;
    private int subOrderStatus;
    private String isComplaint;
    private int isAppraisal;
    private long sleepTime;
    private TextView countdown;
    private TextView text_hint;
    /**
     * Seconds left on the arrival countdown. It is only set from sleepTime in status 5 and
     * otherwise keeps its previous value.
     */
    private long leftTime = 0;
    /**
     * Only refreshed for statuses 3 to 7. In later statuses it keeps the last count read.
     */
    private int receivedPeopleNum = 0;
    private TextView textisProxyOrder;
    private TextView callphone;
    private TextView driverContactname;

    private TextView carpool_notification_one;
    private TextView carpool_start_Address;
    private TextView carpool_end_Address;

    private TextView carpool_title;

    private Dialog dialog_arrived;
    private CircleImageView mine_circle_icon;
    private TextView drivingexperience;

    private Button button_feedback;
    private Button button_cancel;
    private TextView text_carno;

    private TextView text_time;
    private TextView text_payway;
    private TextView text_maxnum;
    private TextView text_mileage;
    private TextView text_passengers;

    private ImageView carpool_reward;
    private MarqueeText marqueetext;
    private ImageView image_refund;
    private RelativeLayout traveltime;
    private TextView text_carage;
    private TextView text_ordestatus;


    private AMap aMap;

    /**
     * 加载订单详情，并按订单状态刷新界面
     */
    private void initNetwork() {

        // Null ids or a null phone are left out of the request rather than sent as empty values,
        // so the server sees only the keys that are known.
        HashMap<String, String> map = new HashMap<String, String>();
        if (mainOrderId != null) {
            map.put("mainOrderId", mainOrderId);
        }
        if (subOrderId != null) {
            map.put("subOrderId", subOrderId);
        }
        if (phone != null) {
            map.put("phone", phone);
        }

        String url = "https://api.carpool-service.example/userCarpool/order/findOrderDetail";
        NetworkUtils.sendPost(url, map, CarpoolSuccess1Activity.this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {

                        // A null response is dropped silently: no toast and no screen change.
                        if (json == null) {
                            return;
                        }

                        String result;
                        final String message;
                        try {
                            // getString coerces, so a boolean true and the string "true" both pass
                            // the check below. message is read first, so a reply without "message"
                            // throws and is only logged, even when it is successful.
                            result = json.getString("result");
                            message = json.getString("message");

                            if (result.equals("true")) {

                                // A successful reply with a null or absent "data" changes nothing
                                // on screen.
                                if (!json.isNull("data")) {

                                    // Every getX below throws on a missing key. A single absent
                                    // field skips the whole update, because the JSONException is
                                    // caught at the bottom.
                                    JSONObject info = json.getJSONObject("data");

                                    // These fields are written here on the callback thread and
                                    // read later inside runOnUiThread. Values used only once are
                                    // captured as final locals instead.
                                    subOrderStatus = info.getInt("subOrderStatus");
                                    payWay = info.getString("payWay");
                                    final String orderMoney = info.getString("orderMoney");
                                    final int isProxyOrder = info.getInt("isProxyOrder");
                                    final String contactPhone = info.getString("contactPhone");
                                    final int peopleNum = info.getInt("peopleNum");
                                    driverContactMan = info.getString("driverContactMan");
                                    driverContactPhone = info.getString("driverContactPhone");
                                    carNo = info.getString("carNo");
                                    final String startDay = info.getString("startDay");
                                    final String startTime = info.getString("startTime");
                                    final String endTime = info.getString("endTime");
                                    final int maxPeopleNum = info.getInt("maxPeopleNum");

                                    // The server sends receivedPeopleNum only while the driver is
                                    // still collecting riders (3 to 7). Reading it in other states
                                    // would throw and abort the update.
                                    if (subOrderStatus == 3 || subOrderStatus == 4 || subOrderStatus == 5 || subOrderStatus == 6 || subOrderStatus == 7) {
                                        receivedPeopleNum = info.getInt("receivedPeopleNum");
                                    }
                                    // 司机接的第几个客
                                    if (subOrderStatus == 3 || subOrderStatus == 4 || subOrderStatus == 6 || subOrderStatus == 7 || subOrderStatus == 8 || subOrderStatus == 9 || subOrderStatus == 10) {
                                        // Status 5 is excluded here. While the driver waits at the
                                        // pickup, tripSort and arrivalTime keep whatever the last
                                        // 3 or 4 response set.
                                        tripSort = info.getString("tripSort");
                                        // 司机预到达时间
                                        arrivalTime = info.getString("arrivalTime");
                                    }
                                    startAddr = info.getString("subStartAddressDetails");
                                    endAddr = info.getString("subEndAddressDetails");

                                    driverHeadImg = info.getString("driverHeadImg");
                                    isComplaint = info.getString("isComplaint");

                                    startLng = info.getDouble("startLng");
                                    startLat = info.getDouble("startLat");
                                    endLng = info.getDouble("endLng");
                                    endLat = info.getDouble("endLat");
                                    isAppraisal = info.getInt("isAppraisal");
                                    businessAreaName = info.getString("businessAreaName");

                                    // sleepTime is only expected in status 5. In any other status
                                    // the field keeps its previous value.
                                    if(subOrderStatus == 5){
                                        sleepTime = info.getLong("sleepTime");
                                    }

                                    drivingAge = info.getString("drivingAge");
                                    carAge = info.getString("carAge");

                                    final String mileage = info.getString("mileage");

                                    // All view changes must run on the main thread. Any exception
                                    // inside is caught and only logged, so a throw part way
                                    // through leaves the views above it updated and those below it
                                    // untouched.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                // Only the value "1" changes the button. Any other
                                                // value leaves its existing text as it is.
                                                if (isComplaint.equals("1")) {
                                                    button_feedback.setText("投诉中");
                                                }
                                                // "0" is Alipay and "1" is WeChat. Every other
                                                // value, including an empty one, is shown as a
                                                // balance payment. Example: payWay "1" with
                                                // orderMoney "12.5" gives "已使用微信支付12.5元".
                                                if (payWay.equals("0")) {
                                                    text_payway.setText("已使用支付宝支付"+orderMoney+"元");
                                                } else if (payWay.equals("1")) {
                                                    text_payway.setText("已使用微信支付"+orderMoney+"元");
                                                } else {
                                                    text_payway.setText("已使用余额支付"+orderMoney+"元");
                                                }

                                                if (driverHeadImg != null) {
                                                    // One drawable covers loading, null url and failed
                                                    // load, so the avatar never stays blank.
                                                    RequestOptions options = new RequestOptions()
                                                            .placeholder(R.drawable.logo_image) // 占位图，加载中显示的图片
                                                            .fallback(R.drawable.logo_image) // url为空的时候,显示的图片
                                                            .error(R.drawable.logo_image); // 加载失败显示的图片

                                                    Glide.with(CarpoolSuccess1Activity.this).load(driverHeadImg).apply(options).into(mine_circle_icon);
                                                }
                                                if (drivingAge != null) {
                                                    drivingexperience.setText(drivingAge);
                                                }
                                                if (carAge != null) {
                                                    text_carage.setText(carAge);
                                                }
                                                // For a proxy order, the rider count and the contact
                                                // number are shown. Example: peopleNum 2 gives "2人
                                                // （<contactPhone>）". Otherwise the label only turns
                                                // INVISIBLE, keeping its space, while the call row
                                                // is GONE.
                                                if (isProxyOrder == 1) {
                                                    textisProxyOrder.setVisibility(View.VISIBLE);
                                                    linear_call.setVisibility(View.VISIBLE);
                                                    callphone.setText(peopleNum+"人 （"+contactPhone+"）");
                                                } else {
                                                    textisProxyOrder.setVisibility(View.INVISIBLE);
                                                    linear_call.setVisibility(View.GONE);
                                                }
                                                // Takes the first character of the driver's name, so
                                                // a name starting with 王 becomes "王师傅". An empty
                                                // name throws here. The catch then absorbs it, and
                                                // every view below keeps its previous contents.
                                                String name_driver = driverContactMan.substring(0, 1);
                                                driverContactname.setText(name_driver + "师傅");
                                                text_carno.setText(carNo);

                                                // Example: startTime "08:00" and endTime "08:30"
                                                // give "<startDay> 08:00-08:30 出发•".
                                                text_time.setText(startDay  + " " + startTime + "-" + endTime + " 出发•");
                                                text_maxnum.setText(maxPeopleNum + "人拼•");
                                                carpool_end_Address.setText(endAddr);
                                                carpool_start_Address.setText(startAddr);
                                                text_mileage.setText("全程"+mileage+"km");

                                                // Start and end markers are drawn for every status
                                                // except 12. Status 14 clears the map and draws them
                                                // again further down.
                                                if (subOrderStatus != 12) {
                                                    setfromandtoMarker(startAddr, endAddr);
                                                }

                                                // Status 2: the driver has accepted but not set off.
                                                // No timer is started or stopped.
                                                if (subOrderStatus == 2) {
                                                    carpool_title.setText("已接单详情");
                                                    carpool_notification_one.setText("司机已接单，等待司机出发");
                                                    text_ordestatus.setText("已接单");

                                                } else if (subOrderStatus == 3) {
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机已出发，正在接同行乘客");
                                                    text_ordestatus.setText("已出发");
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机接的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达，请耐心等待  "+"您是司机接的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_passengers.setVisibility(View.VISIBLE);
                                                    // Riders picked up so far against capacity. Example:
                                                    // 3 of 4 gives "（3/4）".
                                                    text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");

                                                    // Removing before posting keeps exactly one pending
                                                    // copy of runnable, however many times the detail is
                                                    // reloaded. The delay of 0 makes the first refresh
                                                    // run on the next loop turn.
                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }

                                                } else if (subOrderStatus == 4) {
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机前往您的位置");
                                                    text_ordestatus.setText("已出发");
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机接的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达，请耐心等待   "+"您是司机接的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_passengers.setVisibility(View.VISIBLE);
                                                    text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }

                                                } else if (subOrderStatus == 5) {
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机已到达您的位置");
                                                    text_ordestatus.setText("已到达");
                                                    text_passengers.setVisibility(View.VISIBLE);
                                                    text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.GONE);
                                                    marqueetext.setEnableFocus(false);
                                                    countdown.setVisibility(View.VISIBLE);
                                                    text_hint.setVisibility(View.VISIBLE);

                                                    // sleepTime is divided down to whole seconds.
                                                    // Example: 90500 becomes 90, and the remainder is
                                                    // dropped. A value of 0 shows 00:00 and leaves
                                                    // leftTime as it was.
                                                    if (sleepTime != 0) {
                                                        leftTime = sleepTime / 1000;
                                                    } else {
                                                        countdown.setText("00:00");
                                                    }
                                                    showArrived();

                                                    // The first countdown tick runs one second after
                                                    // this response. update_thread is not removed first,
                                                    // unlike runnable.
                                                    handler.postDelayed(update_thread, 1000);

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }

                                                } else if (subOrderStatus == 6) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }

                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("您已上车");
                                                    text_ordestatus.setText("已上车");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待"+" "+"您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_hint.setVisibility(View.GONE);
                                                    button_cancel.setText("确认到达目的地");
                                                    button_cancel.setBackgroundResource(R.drawable.button_green);

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }
                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                } else if (subOrderStatus == 7) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }

                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("您已上车,正在接同行乘客");
                                                    text_ordestatus.setText("已上车");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待"+" "+"您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_hint.setVisibility(View.GONE);
                                                    button_cancel.setBackgroundResource(R.drawable.button_green);
                                                    button_cancel.setText("确认到达目的地");

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }
                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                } else if (subOrderStatus == 8) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }
                                                    button_cancel.setText("确认到达目的地");
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机正在前往目的地");
                                                    button_cancel.setBackgroundResource(R.drawable.button_green);
                                                    text_ordestatus.setText("已启程");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待"+" "+"您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_hint.setVisibility(View.GONE);

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }
                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                } else if (subOrderStatus == 9) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }
                                                    button_cancel.setText("确认到达目的地");
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机正在送同行乘客");
                                                    button_cancel.setBackgroundResource(R.drawable.button_green);
                                                    text_ordestatus.setText("已启程");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待"+" "+"您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_hint.setVisibility(View.GONE);

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }
                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                } else if (subOrderStatus == 10) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }
                                                    button_cancel.setText("确认到达目的地");
                                                    carpool_title.setText("进行中详情");
                                                    carpool_notification_one.setText("司机正在前往您的目的地");
                                                    button_cancel.setBackgroundResource(R.drawable.button_green);
                                                    text_ordestatus.setText("已启程");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.VISIBLE);
                                                    marqueetext.setVisibility(View.VISIBLE);
                                                    marqueetext.setText("您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待"+" "+"您是司机送的第"+tripSort
                                                            +"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                                    marqueetext.setEnableFocus(true);
                                                    countdown.setVisibility(View.GONE);
                                                    text_hint.setVisibility(View.GONE);

                                                    if (handler_driver != null) {
                                                        // 开始定时器之前先清空之前的定时器消息
                                                        handler_driver.removeCallbacks(runnable);
                                                        handler_driver.postDelayed(runnable, 0);
                                                    }
                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                } else if (subOrderStatus == 11) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }
                                                    if (marker != null) {
                                                        marker.remove();
                                                    }
                                                    carpool_title.setText("已完成详情");
                                                    carpool_notification_one.setText("您已到达目的地，行程结束");
                                                    text_ordestatus.setText("已完成");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.GONE);
                                                    marqueetext.setEnableFocus(false);
                                                    traveltime.setVisibility(View.VISIBLE);
                                                    image_refund.setVisibility(View.VISIBLE);
                                                    button_cancel.setVisibility(View.VISIBLE);
                                                    // isAppraisal 0 means the trip can still be rated.
                                                    // Any other value shows the grey "已评价" button.
                                                    if (isAppraisal == 0) {
                                                        button_cancel.setBackgroundResource(R.drawable.button_green);
                                                        button_cancel.setText("参与评价");
                                                    } else {
                                                        button_cancel.setText("已评价");
                                                        button_cancel.setBackgroundResource(R.drawable.carpoolsuccess_button_hui);
                                                    }

                                                    if (handler_driver != null) {
                                                        // 停止司机位置刷新
                                                        handler_driver.removeCallbacks(runnable);
                                                    }

                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }

                                                    // The trajectory is drawn after the marker removal
                                                    // above, so the driver marker does not overlap it.
                                                    initdrivertrajectory();
                                                    // The plain string "dropout" is posted on the
                                                    // default EventBus. Only subscribers taking a String
                                                    // event receive it.
                                                    EventBus.getDefault().post("dropout");
                                                } else if (subOrderStatus == 12) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }
                                                    if (marker != null) {
                                                        marker.remove();
                                                    }
                                                    carpool_title.setText("已完成详情");
                                                    carpool_notification_one.setText("您已到达目的地，行程结束");
                                                    text_ordestatus.setText("已完成");
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.GONE);
                                                    marqueetext.setEnableFocus(false);
                                                    traveltime.setVisibility(View.VISIBLE);
                                                    image_refund.setVisibility(View.VISIBLE);
                                                    button_cancel.setVisibility(View.VISIBLE);
                                                    if (isAppraisal == 0) {
                                                        button_cancel.setBackgroundResource(R.drawable.button_green);
                                                        button_cancel.setText("参与评价");
                                                    } else {
                                                        button_cancel.setText("已评价");
                                                        button_cancel.setBackgroundResource(R.drawable.carpoolsuccess_button_hui);
                                                    }

                                                    if (handler_driver != null) {
                                                        // 停止司机位置刷新
                                                        handler_driver.removeCallbacks(runnable);
                                                    }

                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }

                                                    initdrivertrajectory();
                                                    EventBus.getDefault().post("dropout");
                                                } else if (subOrderStatus == 14) {
                                                    if (dialog_arrived != null) {
                                                        dialog_arrived.dismiss();
                                                        dialog_arrived.cancel();
                                                    }
                                                    text_passengers.setVisibility(View.GONE);
                                                    relative_immediately.setVisibility(View.GONE);
                                                    marqueetext.setEnableFocus(false);
                                                    carpool_title.setText("爽约详情");
                                                    carpool_notification_one.setText("您已爽约，行程结束");
                                                    text_ordestatus.setText("已爽约");
                                                    button_cancel.setVisibility(View.GONE);
                                                    carpool_reward.setVisibility(View.GONE);
                                                    image_refund.setVisibility(View.VISIBLE);

                                                    if (handler_driver != null) {
                                                        // 停止司机位置刷新
                                                        handler_driver.removeCallbacks(runnable);
                                                    }

                                                    if (handler != null) {
                                                        // 停止倒计时
                                                        handler.removeCallbacks(update_thread);
                                                    }
                                                    // clear() removes every overlay, including the
                                                    // markers drawn earlier in this update and any
                                                    // driver overlays. Only the start and end markers
                                                    // are drawn again.
                                                    aMap.clear();
                                                    setfromandtoMarker(startAddr, endAddr);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } else {
                                // result is not "true", so the server's message is shown as a
                                // centred short toast and the screen is left as it was.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast tos = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                        tos.setGravity(Gravity.CENTER, 0, 0);
                                        tos.show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed or incomplete reply is only logged, and the user sees no
                            // change.
                            e.printStackTrace();
                        }
                    }
                });
    }

}
