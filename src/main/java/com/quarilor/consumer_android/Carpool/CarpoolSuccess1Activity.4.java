package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.CustomMessage;
import com.amap.api.maps.AMap;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carpool trip screen that changes its title, status texts, button and timers as order-status
 * pushes arrive for its sub-order.
 */
public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {

    private String startAddr;
    private String endAddr;
    private String subOrderId;
    private String phone;
    private TextView carpool_title, carpool_notification_one;
    private TextView text_ordestatus, text_passengers;
    private AMap aMap;
    private ImageView carpool_reward, image_refund;
    private Button button_cancel;
    private RelativeLayout relative_immediately;
    /**
     * Only the value 1 lets pushes through in onGetMessage.
     */
    private int isCurrentPage;
    private TextView countdown;
    private TextView text_hint;
    private RelativeLayout traveltime;
    private Dialog dialog_arrived;
    private TextView text_payway;
    private MarqueeText marqueetext;
    private String payWay;

    //倒数计时
    Handler handler = new Handler();
    /**
     * Countdown value used by update_thread; set from sleepTime when the driver arrives.
     */
    private long leftTime = 0;
    /**
     * "--" is shown in the marquee until a real value is set.
     */
    private String tripSort = "--";
    private String arrivalTime = "--";
    /**
     * Drives the repeating driver runnable, separate from the countdown handler above.
     */
    private Handler handler_driver = new Handler();

    /**
     * ThreadMode.MAIN delivers on the main thread, so this handler updates views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(final CustomMessage customMessage) {
        Log.e("TAG", "onGetMessage11: " + customMessage.toString());
        try {
            // Pushes are handled only while isCurrentPage is 1. With any other value the message
            // is dropped, and timers, dialogs and views stay as they are.
            if (isCurrentPage != 1) {
                return;
            }
            String extra = customMessage.extra;
            // getString throws JSONException when a key is missing, and the catch at the end then
            // drops the whole message. So every push must carry orderStatus, orderType and
            // subOrderId.
            JSONObject jsonObject = new JSONObject(extra);
            String orderStatus = jsonObject.getString("orderStatus");
            String orderType = jsonObject.getString("orderType");//10拼车
            String subOrderId1 = jsonObject.getString("subOrderId");
            // Only pushes for this page's sub-order with orderType "10" go on. Pushes for other
            // orders, or with a null subOrderId, change nothing.
            if (subOrderId1.equals(subOrderId) && subOrderId != null && orderType.equals("10")) {
                // Each status code has its own branch. Codes with no branch here, such as "13",
                // leave the screen unchanged.
                if (orderStatus.equals("3")) {
                    //司机已出发
                    initNetwork();
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("司机已出发，正在接同行乘客");
                    text_ordestatus.setText("已出发");
                    text_passengers.setVisibility(View.VISIBLE);
                    relative_immediately.setVisibility(View.VISIBLE);
                    // The sentence appears twice in one string. tripSort and arrivalTime show "--"
                    // until they are updated.
                    marqueetext.setText("您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待 您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待");
                    marqueetext.setEnableFocus(true);
                    countdown.setVisibility(View.GONE);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        // The runnable is removed before it is posted again, so repeated pushes
                        // keep at most one pending copy. A delay of 0 runs it on the next turn of
                        // the main loop.
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                } else if (orderStatus.equals("4")) {
                    //司机前往乘客位置
                    initNetwork();
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("司机前往您的位置");
                    text_ordestatus.setText("已出发");
                    text_passengers.setVisibility(View.VISIBLE);
                    relative_immediately.setVisibility(View.VISIBLE);
                    marqueetext.setText("您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待 您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待");
                    marqueetext.setEnableFocus(true);
                    countdown.setVisibility(View.GONE);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                } else if (orderStatus.equals("5")) {
                    //司机已到达
                    leftTime = Long.valueOf(jsonObject.getString("sleepTime"));
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("司机到达您的位置");
                    text_ordestatus.setText("已到达");
                    text_passengers.setVisibility(View.VISIBLE);
                    relative_immediately.setVisibility(View.VISIBLE);
                    marqueetext.setEnableFocus(false);
                    marqueetext.setVisibility(View.GONE);
                    countdown.setVisibility(View.VISIBLE);
                    text_hint.setVisibility(View.VISIBLE);
                    // The dialog stored in dialog_arrived is closed again by the branches for
                    // status 6 and later.
                    showArrived();
                    // The first countdown tick runs one second after the arrival push.
                    handler.postDelayed(update_thread, 1000);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    initNetworkx();
                } else if (orderStatus.equals("6")) {
                    //乘客已上车
                    initNetwork();
                    if (dialog_arrived != null) {
                        // Boarding makes the arrival dialog pointless, so it is dismissed and
                        // cancelled here.
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
                    }
                    relative_immediately.setVisibility(View.VISIBLE);
                    marqueetext.setVisibility(View.VISIBLE);
                    marqueetext.setText("您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待 您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待");
                    marqueetext.setEnableFocus(true);
                    countdown.setVisibility(View.GONE);
                    text_hint.setVisibility(View.GONE);
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("您已上车");
                    text_ordestatus.setText("已上车");
                    // From this status on, the bottom button confirms arrival at the destination
                    // instead of its earlier role.
                    button_cancel.setText("确认到达目的地");
                    button_cancel.setBackgroundResource(R.drawable.button_green);
                    text_passengers.setVisibility(View.GONE);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    //停止倒计时
                    if (handler != null) {
                        // The passenger has boarded, so the arrival countdown stops and no more
                        // ticks update the hidden countdown view.
                        handler.removeCallbacks(update_thread);
                    }
                } else if (orderStatus.equals("7")) {
                    //乘客已上车，司机继续接同行乘客
                    initNetwork();
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
                    }
                    button_cancel.setText("确认到达目的地");
                    button_cancel.setBackgroundResource(R.drawable.button_green);
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("您已上车,正在接同行乘客");
                    text_ordestatus.setText("已上车");
                    text_passengers.setVisibility(View.GONE);
                    relative_immediately.setVisibility(View.VISIBLE);
                    marqueetext.setVisibility(View.VISIBLE);
                    marqueetext.setText("您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待 您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待");
                    marqueetext.setEnableFocus(true);
                    countdown.setVisibility(View.GONE);
                    text_hint.setVisibility(View.GONE);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                } else if (orderStatus.equals("8")) {
                    //司机前往目的地
                    initNetwork();
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
                    }
                    button_cancel.setText("确认到达目的地");
                    button_cancel.setBackgroundResource(R.drawable.button_green);
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("司机正在前往目的地");
                    text_ordestatus.setText("已启程");
                    text_passengers.setVisibility(View.GONE);
                    relative_immediately.setVisibility(View.VISIBLE);
                    marqueetext.setVisibility(View.VISIBLE);
                    marqueetext.setText("您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待 您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待");
                    marqueetext.setEnableFocus(true);
                    countdown.setVisibility(View.GONE);
                    text_hint.setVisibility(View.GONE);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                } else if (orderStatus.equals("9")) {
                    //司机正在送同行乘客
                    initNetwork();
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
                    }
                    button_cancel.setText("确认到达目的地");
                    button_cancel.setBackgroundResource(R.drawable.button_green);
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("司机正在送同行乘客");
                    text_ordestatus.setText("已启程");
                    text_passengers.setVisibility(View.GONE);
                    relative_immediately.setVisibility(View.VISIBLE);
                    marqueetext.setText("您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待 您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待");
                    marqueetext.setEnableFocus(true);
                    countdown.setVisibility(View.GONE);
                    text_hint.setVisibility(View.GONE);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                } else if (orderStatus.equals("10")) {
                    //司机前往目的地
                    initNetwork();
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
                    }
                    button_cancel.setText("确认到达目的地");
                    button_cancel.setBackgroundResource(R.drawable.button_green);
                    carpool_title.setText("进行中详情");
                    carpool_notification_one.setText("司机前往您的目的地");
                    text_ordestatus.setText("已启程");
                    text_passengers.setVisibility(View.GONE);
                    relative_immediately.setVisibility(View.VISIBLE);
                    marqueetext.setVisibility(View.VISIBLE);
                    marqueetext.setText("您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待 您是司机送的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达目的地，请耐心等待");
                    marqueetext.setEnableFocus(true);
                    countdown.setVisibility(View.GONE);
                    text_hint.setVisibility(View.GONE);
                    //重新启动司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                        handler_driver.postDelayed(runnable, 0);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                } else if (orderStatus.equals("11")) {
                    //乘客下车 订单完成
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
                    }
                    carpool_title.setText("已完成详情");
                    carpool_notification_one.setText("您已到达目的地，行程结束");
                    text_ordestatus.setText("已完成");
                    text_passengers.setVisibility(View.GONE);
                    relative_immediately.setVisibility(View.GONE);
                    marqueetext.setEnableFocus(false);
                    button_cancel.setVisibility(View.VISIBLE);
                    button_cancel.setBackgroundResource(R.drawable.button_green);
                    button_cancel.setText("参与评价");
                    traveltime.setVisibility(View.VISIBLE);
                    image_refund.setVisibility(View.VISIBLE);

                    //取消司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                    initdrivertrajectory();

                    // Posts a plain String on the default bus; only subscribers taking a String
                    // parameter receive "dropout".
                    EventBus.getDefault().post("dropout");
                } else if (orderStatus.equals("12")) {
                    //订单完成
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
                    }
                    carpool_title.setText("已完成详情");
                    carpool_notification_one.setText("您已到达目的地，行程结束");
                    text_ordestatus.setText("已完成");
                    text_passengers.setVisibility(View.GONE);
                    relative_immediately.setVisibility(View.GONE);
                    marqueetext.setEnableFocus(false);
                    traveltime.setVisibility(View.VISIBLE);
                    // Completed orders show the trip time and refund image and turn the button
                    // into a review entry.
                    image_refund.setVisibility(View.VISIBLE);
                    button_cancel.setVisibility(View.VISIBLE);
                    button_cancel.setBackgroundResource(R.drawable.button_green);
                    button_cancel.setText("参与评价");
                    //取消司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("subOrderId", subOrderId);
                    map.put("phone", phone);

                    // Asks whether this finished sub-order may enter the lucky draw. A null
                    // response, or any result other than the string "true", shows nothing.
                    NetworkUtils.sendPost("http://api.rideshare.example/userCarpool/luckyDraw/isCanLuckyDraw", map, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                String result = res.getString("result");
                                if (result.equals("true")) {
                                    String data = res.getString("data");
                                    //可以抽奖了
                                    runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_evaluate(data);
                                            }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Runs right after the request is sent and does not wait for the lucky-draw
                    // reply.
                    initdrivertrajectory();

                    EventBus.getDefault().post("dropout");
                } else if (orderStatus.equals("14")) {
                    //乘客爽约 行程结束
                    if (dialog_arrived != null) {
                        dialog_arrived.dismiss();
                        dialog_arrived.cancel();
                    }
                    //取消司机定时器
                    if (handler_driver != null) {
                        handler_driver.removeCallbacks(runnable);
                    }
                    //停止倒计时
                    if (handler != null) {
                        handler.removeCallbacks(update_thread);
                    }
                    // refundType and refund must be present, or the whole branch stops at this
                    // line.
                    String refundType = jsonObject.getString("refundType");//退款种类
                    String refund = jsonObject.getString("refund");//退款款项
                    // refund is divided by 100 before display. For example, "1250" gives 12.5, and
                    // the text shows "12.5" because a double is concatenated without padding.
                    double refundMoney = Double.valueOf(refund) / 100;
                    text_passengers.setVisibility(View.GONE);
                    relative_immediately.setVisibility(View.GONE);
                    marqueetext.setEnableFocus(false);
                    carpool_title.setText("爽约详情");
                    carpool_notification_one.setText("您已爽约，行程结束");
                    text_ordestatus.setText("已爽约");
                    button_cancel.setVisibility(View.GONE);
                    carpool_reward.setVisibility(View.GONE);
                    image_refund.setVisibility(View.VISIBLE);

                    // The refund text is set only for refundType "1". With payWay "0" it names
                    // 支付宝, and any other value names 微信.
                    if (refundType.equals("1")) {
                        if (payWay.equals("0")) {
                            text_payway.setText("已退还支付宝" + refundMoney + "元");
                        } else {
                            text_payway.setText("已退还微信" + refundMoney + "元");
                        }
                    }

                    initNetworkx();

                    EventBus.getDefault().post("dropout");

                    // clear removes every marker and line on the map, so only the start and end
                    // markers are drawn again.
                    aMap.clear();
                    setfromandtoMarker(startAddr, endAddr);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
