package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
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
 * Screen for one carpool sub-order (subOrderId). Its views are rewritten by onGetMessage as push
 * messages move the order through numbered status codes.
 */
public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {
    private TextView carpool_title;
    private TextView carpool_notification_one;
    private ImageView carpool_reward;
    private ImageView image_refund;
    private TextView text_ordestatus;
    private TextView text_payway;
    private RelativeLayout relative_immediately;
    private RelativeLayout traveltime;
    private TextView text_passengers;
    private MarqueeText marqueetext;
    private TextView countdown;
    private TextView text_hint;
    private Button button_cancel;
    private Dialog dialog_Evaluation;
    private String subOrderId, payWay, phone, startAddr, endAddr;
    private AMap aMap;
    private int isCurrentPage;

    private Dialog dialog_arrived;
    private Handler handler = new Handler();
    private long leftTime = 0;
    private String tripSort = "--", arrivalTime = "--";
    private Handler handler_driver = new Handler();

    // Handles order push messages and updates the carpool status screen to match the order's state.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage message) {
        Log.e("TAG", "onGetMessage11: " + message.toString());
        try {
            // Pushes are acted on only while isCurrentPage is 1. Any other value drops the message
            // before its extra is parsed.
            if (isCurrentPage == 1) {
                String message_extra = message.extra;
                // getString throws JSONException for a missing key, and so does malformed extra.
                // The catch at the bottom then skips the whole message and no view changes.
                JSONObject json = new JSONObject(message_extra);
                String orderStatus = json.getString("orderStatus");
                String orderType = json.getString("orderType");
                String orderId = json.getString("subOrderId");
                // Only pushes for this screen's subOrderId with orderType "10" are handled. Pushes
                // for other orders or types are ignored.
                if (TextUtils.equals(orderId, subOrderId) && TextUtils.equals(orderType, "10")) {
                    // getString never yields null here, but it can yield "". An empty status
                    // returns before the switch.
                    if (TextUtils.isEmpty(orderStatus)) {
                        return;
                    }
                    // Codes not listed here, such as "1", "2" or "13", fall to default and leave
                    // the screen unchanged.
                    switch (orderStatus) {
                        case "3":
//                        司机已出发，正在接同行乘客
                            initNetwork();
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("司机已出发，正在接同行乘客");
                            text_ordestatus.setText("已出发");
                            text_passengers.setVisibility(View.VISIBLE);
                            relative_immediately.setVisibility(View.VISIBLE);
                            // The sentence appears twice in one string. It uses tripSort and
                            // arrivalTime as they are at this moment, which start as "--", so the
                            // text reads "第--个乘客" until they are set.
                            marqueetext.setText("您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待 您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待");
                            marqueetext.setEnableFocus(true);
                            countdown.setVisibility(View.GONE);
                            if (handler_driver != null) {
                                // Removing before re-posting keeps repeated pushes from queuing
                                // several copies of runnable. A delay of 0 runs it on the next
                                // main-loop pass, not inline.
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }

                            break;
                        case "4":
//                        司机前往乘客位置
                            initNetwork();
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("司机前往您的位置");
                            text_ordestatus.setText("已出发");
                            text_passengers.setVisibility(View.VISIBLE);
                            relative_immediately.setVisibility(View.VISIBLE);
                            marqueetext.setText("您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待 您是司机接的第" + tripSort + "个乘客，司机预计" + arrivalTime + "到达，请耐心等待");
                            marqueetext.setEnableFocus(true);
                            countdown.setVisibility(View.GONE);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            break;
                        case "5":
//                        司机到达乘客位置,开始等待乘客上车
                            String sleepTime = json.getString("sleepTime");
                            // leftTime must be set before update_thread is first posted, 1000 ms
                            // later. A non-numeric sleepTime throws NumberFormatException, which
                            // the JSONException catch below does not handle.
                            leftTime = Long.parseLong(sleepTime);
                            carpool_title.setText("进行中详情");
                            carpool_notification_one.setText("司机到达您的位置");
                            text_ordestatus.setText("已到达");
                            text_passengers.setVisibility(View.VISIBLE);
                            relative_immediately.setVisibility(View.VISIBLE);
                            marqueetext.setEnableFocus(false);
                            marqueetext.setVisibility(View.GONE);
                            countdown.setVisibility(View.VISIBLE);
                            text_hint.setVisibility(View.VISIBLE);
                            // The arrival dialog opened here is dismissed by statuses 6 through
                            // 14.
                            showArrived();
                            // Only status 5 posts update_thread. Statuses 6 through 14 remove it,
                            // while statuses 3 and 4 leave any pending one in place.
                            handler.postDelayed(update_thread, 1000);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            // Status 5 calls initNetworkx here. Statuses 3, 4 and 6 to 10 call
                            // initNetwork at the start of their case.
                            initNetworkx();
                            break;
                        case "6":
//                        乘客已上车
                            initNetwork();
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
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
                            // From boarding on, the same button is relabelled for confirming
                            // arrival at the destination.
                            button_cancel.setText("确认到达目的地");
                            button_cancel.setBackgroundResource(R.drawable.button_green);
                            text_passengers.setVisibility(View.GONE);
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            if (handler != null) {
                                // Boarding ends the waiting countdown started by status 5.
                                handler.removeCallbacks(update_thread);
                            }
                            break;
                        case "7":
//                        乘客已上车，司机正在接同行乘客
                            initNetwork();
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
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
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            break;
                        case "8":
//                        司机正在前往目的地
                            initNetwork();
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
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
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            break;
                        case "9":
//                        司机正在送同行乘客
                            initNetwork();
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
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
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            break;
                        case "10":
//                        司机前往乘客的目的地
                            initNetwork();
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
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
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                                handler_driver.postDelayed(runnable, 0);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            // Statuses 11 and 12 both mark the trip finished. Only 12 also asks
                            // the server whether the trip can enter the lucky draw.
                            break;
                        case "11":
//                        完成
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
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

                            // runnable is removed without being re-posted, so driver updates stop
                            // once the trip is complete.
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            initdrivertrajectory();
                            // "dropout" is posted as a plain String on the default EventBus, so
                            // any String subscriber receives it.
                            EventBus.getDefault().post("dropout");
                            break;
                        case "12":
//                        完成
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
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
                            button_cancel.setBackgroundResource(R.drawable.button_green);
                            button_cancel.setText("参与评价");
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }

//                          判断用户本次行程是否可以参与抽奖
                            HashMap<String, String> hashMap = new HashMap<>();
                            hashMap.put("subOrderId", subOrderId);
                            hashMap.put("phone", phone);
                            // The draw check runs alongside initdrivertrajectory. Its result
                            // arrives later through the callback and does not delay the rest of
                            // this case.
                            NetworkUtils.sendPost("https://api.example/userCarpool/luckyDraw/isCanLuckyDraw", hashMap, this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    // A null response, a code other than 1, or a JSON error shows
                                    // no evaluation dialog.
                                    if (res == null) {
                                        return;
                                    }
                                    try {
                                        if (res.getInt("code") == 1) {
                                            String data = res.getString("data");
                                            // setEvaluation shows a Dialog, so it is run through
                                            // runOnUiThread instead of directly in the callback.
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    setEvaluation(data);
                                                }
                                            });

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                            initdrivertrajectory();
                            EventBus.getDefault().post("dropout");
                            break;
                        case "14":
//                        订单直接退款
                            if (dialog_arrived != null) {
                                dialog_arrived.dismiss();
                            }
                            // Both handlers are cleared before refund is parsed. Callbacks
                            // therefore stop even if the parse below throws.
                            if (handler_driver != null) {
                                handler_driver.removeCallbacks(runnable);
                            }
                            if (handler != null) {
                                handler.removeCallbacks(update_thread);
                            }
                            String refundType = json.getString("refundType");
                            String refund = json.getString("refund");
                            // refund is divided by 100 before display, and the double prints as
                            // Java formats it. For example, "1250" shows "12.5元" and "100" shows
                            // "1.0元". A non-numeric refund throws NumberFormatException, which the
                            // JSONException catch does not handle.
                            double _refund = Double.parseDouble(refund);
                            double _refund1 = _refund / 100;
                            text_passengers.setVisibility(View.GONE);
                            relative_immediately.setVisibility(View.GONE);
                            marqueetext.setEnableFocus(false);
                            carpool_title.setText("爽约详情");
                            carpool_notification_one.setText("您已爽约，行程结束");
                            text_ordestatus.setText("已爽约");
                            button_cancel.setVisibility(View.GONE);
                            carpool_reward.setVisibility(View.GONE);
                            image_refund.setVisibility(View.VISIBLE);
                            // The refund amount is shown only when refundType is "1". Any other
                            // refundType leaves text_payway as it was.
                            if (TextUtils.equals(refundType, "1")) {
                                // payWay "0" names Alipay, and every other payWay value names
                                // WeChat.
                                if (TextUtils.equals(payWay, "0")) {
                                    text_payway.setText("已退还支付宝" + _refund1 + "元");
                                } else {
                                    text_payway.setText("已退还微信" + _refund1 + "元");
                                }
                            }
                            initNetworkx();
                            EventBus.getDefault().post("dropout");
                            // clear removes every marker and overlay on the map. It must come
                            // before setfromandtoMarker, or the newly added start and end markers
                            // would be wiped as well.
                            aMap.clear();
                            setfromandtoMarker(startAddr, endAddr);
                            break;
                        default:
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Shows the evaluation dialog for data. A new dialog is built unless one is already showing.
     * While one is showing, the call is ignored, so later data does not replace what is on screen.
     */
    void setEvaluation(String data) {
        if (dialog_Evaluation == null) {
            dialog_Evaluation = dialog_evaluate(data);
            // Showing a dialog on a finishing activity can fail for lack of a valid window. The
            // dialog is then built but not shown, and the next call replaces it.
            if (!isFinishing()) {
                dialog_Evaluation.show();
            }
        } else {
            if (!dialog_Evaluation.isShowing()) {
                dialog_Evaluation = dialog_evaluate(data);
                if (!isFinishing()) {
                    dialog_Evaluation.show();
                }
            }
        }
    }
}
