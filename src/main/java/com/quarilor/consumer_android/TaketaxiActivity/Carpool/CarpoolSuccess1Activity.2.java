package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.Marker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.core.chat.weight.ChatMessageBottomView;

import de.hdodenhof.circleimageview.CircleImageView;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已接单
 */

public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener{
    /**
     * Order detail screen for one carpool sub-order. Its content follows subOrderStatus, from
     * accepted (2) through finished (11, 12) and missed (14).
     */
    private TextView text_hint, drivingexperience, text_carage,text_payway,text_ordestatus,
            text_carno,text_maxnum,text_passengers,text_time,text_mileage,driverContactname;
    private String phone, subOrderId, mainOrderId, startAddr, endAddr, driverHeadImg,
            isComplaint, drivingAge, driverContactMan, carNo, carAge, payWay,
            driverContactPhone, driverUserId, businessAreaName;
    private ImageView carpool_reward,image_refund;
    private Button button_cancel,button_feedback;
    private RelativeLayout traveltime,relative_immediately;
    private Dialog dialog_arrived;
    private TextView countdown,carpool_start_Address,carpool_end_Address,
            carpool_notification_one,carpool_title,callphone,textisProxyOrder;
    private AMap aMap;
    private CircleImageView mine_circle_icon;
    private Marker marker;
    private MarqueeText marqueetext;
    private ChatMessageBottomView message_img;
    private LinearLayout linear_call;
    /**
     * Runs update_thread, the once-a-second arrival countdown used only in status 5.
     */
    private Handler handler = new Handler();
    /**
     * Runs the repeating runnable for statuses 3 to 10. It is removed in the finished and missed
     * states.
     */
    private Handler handler_driver = new Handler();
    /**
     * Remaining wait time in seconds, taken from sleepTime.
     */
    private long leftTime = 0;
    private double startLng,startLat,endLng,endLat;
    /**
     * isAppraisal 0 means the finished trip has not been rated yet.
     */
    private int receivedPeopleNum= 0,isAppraisal;
    private int subOrderStatus;
    /**
     * Shown in the scrolling notice when the server has not yet sent a pickup order or arrival
     * time.
     */
    private String tripSort="--",arrivalTime="--";
    /**
     * Server wait time in milliseconds. It is only updated in status 5.
     */
    private long sleepTime;

    /**
     * Loads the order detail and sets map markers, labels, buttons and the two handlers from
     * subOrderStatus. It is meant to be called again on each refresh, so every branch both shows
     * and hides views rather than assuming a fresh layout.
     */
    private void initNetwork() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Each ID is sent only when set. A null value is left out of the request rather than sent
        // as a key.
        if (mainOrderId != null) {
            hashMap.put("mainOrderId", mainOrderId);
        }
        if (subOrderId != null) {
            hashMap.put("subOrderId", subOrderId);
        }
        if (phone != null) {
            hashMap.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                // A null response is ignored without any toast.
                if (res == null) {
                    return;
                }
                // Views are touched only inside this runnable, because the callback may arrive off
                // the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            int result = res.getInt("code");
                            // message is read before code is checked, so a response without it
                            // throws JSONException and is dropped even when code is 1.
                            final String message = res.getString("message");
                            // code 1 means success. Any other code shows the server's message as a
                            // toast.
                            if(result==1){
                                JSONObject data = null;
                                // When data is null nothing on screen changes and no toast is
                                // shown, even with code 1.
                                if (!res.isNull("data")) {
                                    // Every getString, getInt, getDouble and getLong below throws
                                    // when its key is missing or has the wrong type, so one absent
                                    // field stops parsing at that point. Fields assigned earlier
                                    // keep their new values and later ones keep the old.
                                    data = res.getJSONObject("data");
                                    subOrderStatus = data.getInt("subOrderStatus");
                                    payWay = data.getString("payWay");
                                    String orderMoney = data.getString("orderMoney");
                                    int isProxyOrder = data.getInt("isProxyOrder");
                                    String contactPhone = data.getString("contactPhone");
                                    int peopleNum = data.getInt("peopleNum");
                                    driverContactMan = data.getString("driverContactMan");
                                    driverContactPhone = data.getString("driverContactPhone");
                                    carNo = data.getString("carNo");
                                    String startDay = data.getString("startDay");
                                    String startTime = data.getString("startTime");
                                    String endTime = data.getString("endTime");
                                    driverUserId = data.getString("driverUserId");
                                    // The chat target is set before the rest of the fields are
                                    // parsed, so it still points at the new driver when a later
                                    // field is missing.
                                    message_img.setToUserId(driverUserId);
                                    int maxPeopleNum = data.getInt("maxPeopleNum");

                                    // receivedPeopleNum is read only for statuses 3 to 7. For any
                                    // other status it keeps the value from an earlier response, or
                                    // 0 on the first load.
                                    if (subOrderStatus == 3 || subOrderStatus == 4 || subOrderStatus == 5
                                            || subOrderStatus == 6 || subOrderStatus == 7) {
                                        receivedPeopleNum = data.getInt("receivedPeopleNum");
                                    }

                                    // tripSort and arrivalTime are read only for statuses 3, 4 and
                                    // 6 to 10. Status 5 and the others keep earlier values or the
                                    // "--" default.
                                    if (subOrderStatus==3||subOrderStatus==4||subOrderStatus == 6||subOrderStatus == 7||subOrderStatus == 8||subOrderStatus == 9||subOrderStatus == 10) {
                                        tripSort = data.getString("tripSort");
                                        arrivalTime = data.getString("arrivalTime");
                                    }
                                    startAddr = data.getString("subStartAddressDetails");
                                    endAddr = data.getString("subEndAddressDetails");
                                    driverHeadImg = data.getString("driverHeadImg");
                                    isComplaint = data.getString("isComplaint");
                                    startLng = data.getDouble("startLng");
                                    startLat = data.getDouble("startLat");
                                    endLng = data.getDouble("endLng");
                                    endLat = data.getDouble("endLat");
                                    isAppraisal = data.getInt("isAppraisal");
                                    businessAreaName = data.getString("businessAreaName");
                                    // sleepTime is read only for status 5. Otherwise it keeps its
                                    // previous value.
                                    if (subOrderStatus == 5) {
                                        sleepTime = data.getLong("sleepTime");
                                    }
                                    drivingAge = data.getString("drivingAge");
                                    carAge = data.getString("carAge");
                                    String mileage = data.getString("mileage");
                                    try {
                                        if (TextUtils.equals(isComplaint, "1")) {
                                            button_feedback.setText("投诉中");
                                        }

                                        // payWay "0" is labelled Alipay and "1" WeChat. Every
                                        // other value, including an unexpected one, is labelled
                                        // balance.
                                        if(TextUtils.equals(payWay,"0")){
                                            text_payway.setText("已使用支付宝支付"+orderMoney+"元");
                                        }else if(TextUtils.equals(payWay,"1")){
                                            text_payway.setText("已使用微信支付"+orderMoney+"元");
                                        }else {
                                            text_payway.setText("已使用余额支付"+orderMoney+"元");
                                        }
                                        if (driverHeadImg != null) {
                                            // The logo is shown while loading, when the URL is
                                            // null, and when loading fails.
                                            RequestOptions options = new RequestOptions()
                                                    .placeholder(R.drawable.logo_image)
                                                    .fallback(R.drawable.logo_image)
                                                    .error(R.drawable.logo_image);
                                            Glide.with(CarpoolSuccess1Activity.this).load(driverHeadImg).apply(options).into(mine_circle_icon);
                                        }
                                        if (drivingAge != null) {
                                            drivingexperience.setText(drivingAge);
                                        }
                                        if (carAge != null) {
                                            text_carage.setText(carAge);
                                        }
                                        // A proxy order shows the contact line, for example
                                        // peopleNum 2 and contactPhone P give "2人 （P）". Otherwise
                                        // the tag becomes INVISIBLE and keeps its space, while the
                                        // call row becomes GONE and frees it.
                                        if(isProxyOrder==1){//代叫
                                            textisProxyOrder.setVisibility(View.VISIBLE);
                                            linear_call.setVisibility(View.VISIBLE);
                                            callphone.setText(peopleNum+"人"+" （"+contactPhone+"）");
                                        }else {
                                            textisProxyOrder.setVisibility(View.INVISIBLE);
                                            linear_call.setVisibility(View.GONE);
                                        }

                                        // An empty driverContactMan makes substring throw; the
                                        // catch below swallows it, so the name, car number, times,
                                        // addresses, markers and all status views after this line
                                        // keep their previous state.
                                        String split = driverContactMan.substring(0, 1);
                                        // Only the first character of the driver's name is shown,
                                        // followed by "师傅".
                                        driverContactname.setText(split + "师傅");
                                        text_carno.setText(carNo);
                                        // With startTime 08:00 and endTime 08:30 this shows
                                        // "startDay 08:00-08:30 出发•".
                                        text_time.setText(startDay+" "+startTime+"-"+endTime+" 出发"+"\u2022");
                                        // maxPeopleNum 4 gives "4人拼•".
                                        text_maxnum.setText(maxPeopleNum+"人拼"+"\u2022");
                                        carpool_end_Address.setText(endAddr);
                                        carpool_start_Address.setText(startAddr);
                                        text_mileage.setText("全程"+mileage+"km");

                                        // Status 12 gets no start and end markers from this call.
                                        // Status 14 gets them here and gets them again after the
                                        // map is cleared in its own branch.
                                        if (subOrderStatus != 12) {
                                            setfromandtoMarker(startAddr, endAddr);
                                        }

                                        // Statuses 2 through 14 each set the whole visible state.
                                        // Status 13, status 1 or any unknown code updates only the
                                        // shared fields above and leaves the status views as they
                                        // were.
                                        if (subOrderStatus == 2) {
                                            carpool_title.setText("已接单详情");
                                            carpool_notification_one.setText("司机已接单，等待司机出发");
                                            text_ordestatus.setText("已接单");
                                        } else if (subOrderStatus == 3) {
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机已出发，正在接同行乘客");
                                            text_ordestatus.setText("已出发");
                                            // Statuses 3, 4 and 5 show the passenger count. From
                                            // status 6 on the count is hidden and the main button
                                            // becomes "确认到达目的地".
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机接的第"+tripSort+"个乘客，司机预计"+arrivalTime+"到达，" +
                                                    "请耐心等待  您是司机接的第"+tripSort+"个乘客，司机预计"+arrivalTime+"到达，" +
                                                    "请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_passengers.setVisibility(View.VISIBLE);
                                            // receivedPeopleNum 2 and maxPeopleNum 4 give "（2/4）",
                                            // which counts passengers picked up against seats.
                                            text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");
                                            if (handler_driver != null) {
                                                // Removing runnable before posting it leaves only
                                                // one pending copy, so repeated detail refreshes in
                                                // the same status do not stack up driver polling.
                                                // The same pattern repeats in each status branch
                                                // that keeps polling.
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                        }  else if (subOrderStatus == 4) {
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机前往您的位置");
                                            text_ordestatus.setText("已出发");
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机接的第"+tripSort+"个乘客，司机预计"+arrivalTime+"到达，" +
                                                    "请耐心等待   您是司机接的第"+tripSort+"个乘客，司机预计"+arrivalTime+"到达，" +
                                                    "请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_passengers.setVisibility(View.VISIBLE);
                                            text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");

                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }

                                        }  else if (subOrderStatus == 5) {
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机已到达您的位置");
                                            text_ordestatus.setText("已到达");
                                            text_passengers.setVisibility(View.VISIBLE);
                                            text_passengers.setText("（"+receivedPeopleNum+"/"+maxPeopleNum+"）");
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            // While the driver is waiting at the pickup point, the
                                            // scrolling notice gives way to the countdown and
                                            // hint.
                                            marqueetext.setVisibility(View.GONE);
                                            marqueetext.setEnableFocus(false);

                                            countdown.setVisibility(View.VISIBLE);
                                            text_hint.setVisibility(View.VISIBLE);
                                            if (sleepTime != 0L) {
                                                // Converts milliseconds to whole seconds, dropping
                                                // the remainder: sleepTime 90500 gives leftTime 90.
                                                // When sleepTime is 0, leftTime is not reset and the
                                                // label shows "00:00".
                                                leftTime = sleepTime/1000;
                                            }else{
                                                countdown.setText("00:00");
                                            }
                                            showArrived();
                                            // The countdown tick is posted one second out. The
                                            // handler_driver task below is posted with no delay.
                                            handler.postDelayed(update_thread, 1000);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }

                                        }  else if (subOrderStatus == 6) {
                                            // From status 6 on, the arrival dialog shown in status
                                            // 5 is dismissed if it exists. The countdown tick is
                                            // removed further down in the branch.
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("您已上车");
                                            text_ordestatus.setText("已上车");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机送的第"+tripSort+"个乘客，司机预计"+arrivalTime
                                                    +"到达目的地，请耐心等待 您是司机送的第"+tripSort+"个乘客，司机预计"
                                                    +arrivalTime+"到达目的地，请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_hint.setVisibility(View.GONE);
                                            button_cancel.setText("确认到达目的地");
                                            button_cancel.setBackgroundResource(R.drawable.button_green);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }
                                        }  else if (subOrderStatus == 7) {
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("您已上车,正在接同行乘客");
                                            text_ordestatus.setText("已上车");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机送的第"+tripSort+"个乘客，司机预计"+arrivalTime
                                                    +"到达目的地，请耐心等待 您是司机送的第"+tripSort+"个乘客，司机预计"+
                                                    arrivalTime+"到达目的地，请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_hint.setVisibility(View.GONE);
                                            button_cancel.setBackgroundResource(R.drawable.button_green);
                                            button_cancel.setText("确认到达目的地");
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }
                                        }  else if (subOrderStatus == 8) {//启程-前往目的地
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            button_cancel.setText("确认到达目的地");

                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机正在前往目的地");
                                            button_cancel.setBackgroundResource(R.drawable.button_green);
                                            text_ordestatus.setText("已启程");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机送的第"+tripSort+"个乘客，司机预计"+
                                                    arrivalTime+"到达目的地，请耐心等待 您是司机送的第"+tripSort+
                                                    "个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_hint.setVisibility(View.GONE);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }

                                        }  else if (subOrderStatus == 9) {//9-启程-送同行乘客
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            button_cancel.setText("确认到达目的地");
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机正在送同行乘客");
                                            button_cancel.setBackgroundResource(R.drawable.button_green);
                                            text_ordestatus.setText("已启程");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机送的第"+tripSort+"个乘客，司机预计"+
                                                    arrivalTime+"到达目的地，请耐心等待 您是司机送的第"+
                                                    tripSort+"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_hint.setVisibility(View.GONE);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }

                                        }  else if (subOrderStatus == 10) {//10-启程-前往乘客目的地
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            button_cancel.setText("确认到达目的地");
                                            carpool_title.setText("进行中详情");
                                            carpool_notification_one.setText("司机正在前往您的目的地");
                                            button_cancel.setBackgroundResource(R.drawable.button_green);
                                            text_ordestatus.setText("已启程");
                                            text_passengers.setVisibility(View.GONE);
                                            relative_immediately.setVisibility(View.VISIBLE);
                                            marqueetext.setVisibility(View.VISIBLE);
                                            marqueetext.setText("您是司机送的第"+tripSort+"个乘客，司机预计"+
                                                    arrivalTime+"到达目的地，请耐心等待 您是司机送的第"+
                                                    tripSort+"个乘客，司机预计"+arrivalTime+"到达目的地，请耐心等待");
                                            marqueetext.setEnableFocus(true);
                                            countdown.setVisibility(View.GONE);
                                            text_hint.setVisibility(View.GONE);
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                                handler_driver.postDelayed(runnable, 0);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }

                                        } else if (subOrderStatus == 11) {
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
                                            }
                                            // The driver marker is removed before the trajectory
                                            // is loaded, so only the finished route and endpoints
                                            // remain.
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
                                            // isAppraisal 0 offers rating with the green button.
                                            // Any other value shows the grey "已评价" state.
                                            if (isAppraisal == 0) {
                                                button_cancel.setBackgroundResource(R.drawable.button_green);
                                                button_cancel.setText("参与评价");
                                            } else {
                                                button_cancel.setText("已评价");
                                                button_cancel.setBackgroundResource(R.drawable.carpoolsuccess_button_hui);
                                            }

                                            // Statuses 11, 12 and 14 end the trip, so both
                                            // handlers are stopped and runnable is not posted
                                            // again.
                                            if (handler_driver != null) {
                                                handler_driver.removeCallbacks(runnable);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }
                                            // Only statuses 11 and 12 load the driver trajectory
                                            // and post "dropout" on the default EventBus. Status
                                            // 14 does neither.
                                            initdrivertrajectory();
                                            EventBus.getDefault().post("dropout");
                                        }else if (subOrderStatus == 12) {
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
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
                                                handler_driver.removeCallbacks(runnable);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }
                                            initdrivertrajectory();
                                            EventBus.getDefault().post("dropout");
                                        }else if (subOrderStatus == 14) {
                                            if (dialog_arrived != null) {
                                                dialog_arrived.dismiss();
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
                                                handler_driver.removeCallbacks(runnable);
                                            }
                                            if (handler != null) {
                                                handler.removeCallbacks(update_thread);
                                            }
                                            // clear() removes every marker and overlay from the
                                            // map, including the driver marker. The start and end
                                            // markers are then drawn again for the missed-trip
                                            // view.
                                            aMap.clear();
                                            setfromandtoMarker(startAddr, endAddr);
                                        }

                                    } catch (Exception e) {
                                        // Covers the view updates only. An exception here leaves
                                        // the screen partly updated, and no toast is shown.
                                        e.printStackTrace();
                                    }
                                }
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CarpoolSuccess1Activity.this,message);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
