/*
 * Shows the details of a carpool sub-order that ended as cancelled or timed out, and lets the user
 * view its refund or book the same trip again. onCreate reads the two order ids from the intent,
 * then initView wires the views, posts the order-detail request and sets up the map. The detail
 * callback fills the text views, stores the route fields in members and drops start and end
 * markers on the map. The rebook button later reuses those stored fields. The refund and rebook
 * buttons each post a further request, and one shared click timestamp throttles every button.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the order ids, the route data copied from the detail response and the map, so the click
 * handler can reuse what the detail request loaded. It is its own click listener, so onClick
 * dispatches on the view id.
 */
public class CarpoolCancellationDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_time;
    private TextView carpool_start_Address;
    private TextView carpool_end_Address;
    private LinearLayout tostart_top;
    private LinearLayout tostart_bottom;
    private LinearLayout driverinformation;
    private AMap aMap;
    private MapView mapview;
    /**
     * Ids from the launching intent. Both go, with the stored phone, into the detail and refund
     * requests, and either stays null if its extra is absent.
     */
    private String subOrderId;
    private String mainOrderId;
    private String startAddr;
    private String endAddr;
    /**
     * Route coordinates from the detail response. They stay 0 until it arrives, and
     * setfromandtoMarker treats a 0 latitude or longitude as unset.
     */
    private double startLat;
    private double startLng;
    private TextView carpool_notification_one;
    private TextView payway;
    private double endLat;
    private double endLng;
    /**
     * Trip length as the server's string. The mileage label appends km to it and the rebook branch
     * parses it as a number, so it is null until the details load.
     */
    private String mileage;
    /**
     * Map points built from the coordinates. Each is assigned only when both values of its pair
     * are non-zero.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private String districtStartAdcode;
    private String districtEndAdcode;
    private String startAdcodeName;
    private String endAdcodeName;
    /**
     * Time of the last accepted click, shared by every button in onClick. A tap on one button
     * therefore also blocks the others for the throttle window.
     */
    private long lastClick;
    private TextView cancellationtime;
    private String phone;
    private TextView tv_orderstatus;
    private TextView initiatetime;
    private TextView reason;
    private TextView headtitle;
    /**
     * Mileage multiplied by 1000, computed on each accepted rebook tap and passed on as the
     * mileage extra.
     */
    private Double mileagex;
    /**
     * Set to 1 when the details mark the order as placed for someone else. It toggles the contact
     * row, and any non-zero value becomes isProxy 1 in the unfinished-order check.
     */
    private int isProxyOrder;
    private TextView textisProxyOrder;
    private LinearLayout linear_call;
    private TextView callphone;
    private TextView text_mileage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_cancellation_details);
        Intent intent = getIntent();
        // Without an intent, both ids stay null and the detail request is still built with them.
        if (intent != null) {
            subOrderId = intent.getStringExtra("subOrderId");
            mainOrderId = intent.getStringExtra("mainOrderId");

        }
        // Passes the saved state on because initMap must hand it to MapView.onCreate.
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {

        // Phone and userId come from the shared preferences file named transition. Phone is sent
        // with every request in this class, and the alias binding below is skipped when no userId
        // is stored.
        SharedPreferences transition = getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = transition.getString("phone", null);
        String userId = transition.getString("userId", null);
        //将传到api的userId用极光推送调用的方法与手机绑定,直接与推送的id绑定
        if (userId != null) {
            JPushInterface.setAlias(this, 0, userId);
        }
        ImageView back = findViewById(R.id.back);
        mapview = findViewById(R.id.mapView);
        ImageView image_refund = findViewById(R.id.image_refund);
        Button button_reservation = findViewById(R.id.button_reservation);
        carpool_start_Address = findViewById(R.id.carpool_start_Address);
        carpool_end_Address = findViewById(R.id.carpool_end_Address);
        tv_time = findViewById(R.id.tv_time);
        LinearLayout call_ll = findViewById(R.id.call_ll);
        headtitle = findViewById(R.id.headtitle);
        carpool_notification_one = findViewById(R.id.carpool_notification_one);
        tv_orderstatus = findViewById(R.id.tv_orderstatus);
        payway = findViewById(R.id.payway);
        initiatetime = findViewById(R.id.initiatetime);
        cancellationtime = findViewById(R.id.cancellationtime);
        reason = findViewById(R.id.reason);
        tostart_bottom = findViewById(R.id.tostart_bottom);
        tostart_top = findViewById(R.id.tostart_top);
        driverinformation = findViewById(R.id.driverinformation);
        linear_call = findViewById(R.id.linear_call);
        textisProxyOrder = findViewById(R.id.textisProxyOrder);
        callphone = findViewById(R.id.callphone);
        text_mileage = findViewById(R.id.text_mileage);

        back.setOnClickListener(this);
        image_refund.setOnClickListener(this);
        button_reservation.setOnClickListener(this);
        // The call row gets no click handler, unlike the other controls.
        call_ll.setOnClickListener(null);
        tostart_bottom.setOnClickListener(this);
        tostart_top.setOnClickListener(this);
        // The detail request is posted before the map is created. The marker code in its callback
        // uses aMap, which initMap assigns.
        initdata();
        initMap(savedInstanceState);
    }

    private void initdata() {
        // Posts the phone and both order ids to the order detail endpoint.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("mainOrderId", mainOrderId);
        hashMap.put("subOrderId", subOrderId);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                try {
                    // A code of 1 means the details are usable. Any other code shows the server
                    // message as a toast.
                    int code = res.getInt("code");
                    final String message = res.getString("message");
                    if (code == 1) {
                        // A code of 1 with a null data field does nothing, leaving the layout's
                        // placeholder texts on screen.
                        if (!res.isNull("data")) {
                            // Every key is read with a strict getter, so one missing or mistyped
                            // field throws JSONException, skips all UI updates and falls through
                            // to the load-failure toast. Route fields are kept in members for the
                            // rebook button, while display-only values are final locals captured
                            // by the Runnable.
                            startAddr = res.getJSONObject("data").getString("subStartAddressDetails");
                            endAddr = res.getJSONObject("data").getString("subEndAddressDetails");
                            final String cancelReason = res.getJSONObject("data").getString("cancelReason");
                            final String createTime = res.getJSONObject("data").getString("subCreateTime");
                            final String cancelTime = res.getJSONObject("data").getString("cancelTime");
                            final String payWay = res.getJSONObject("data").getString("payWay");
                            final String orderMoney = res.getJSONObject("data").getString("refundMoney");
                            final String startDay = res.getJSONObject("data").getString("startDay");
                            final String startTime = res.getJSONObject("data").getString("startTime");
                            final String endTime = res.getJSONObject("data").getString("endTime");
                            final int maxPeopleNum = res.getJSONObject("data").getInt("maxPeopleNum");
                            final int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                            startLng = res.getJSONObject("data").getDouble("startLng");
                            startLat = res.getJSONObject("data").getDouble("startLat");
                            endLng = res.getJSONObject("data").getDouble("endLng");
                            endLat = res.getJSONObject("data").getDouble("endLat");
                            isProxyOrder = res.getJSONObject("data").getInt("isProxyOrder");
                            final String contactPhone = res.getJSONObject("data").getString("contactPhone");
                            final int peopleNum = res.getJSONObject("data").getInt("peopleNum");
                            mileage = res.getJSONObject("data").getString("mileage");
                            districtStartAdcode = res.getJSONObject("data").getString("districtStartAdcode");
                            districtEndAdcode = res.getJSONObject("data").getString("districtEndAdcode");
                            startAdcodeName = res.getJSONObject("data").getString("startAdcodeName");
                            endAdcodeName = res.getJSONObject("data").getString("endAdcodeName");
                            // View updates are posted to the UI thread because the callback is not
                            // assumed to run there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Status 15 shows the cancelled texts together with the
                                    // reason, and status 16 shows the timed-out texts and hides
                                    // the reason. Any other status leaves the title, notice,
                                    // status label and time label as the layout has them.
                                    if (subOrderStatus == 15) {
                                        headtitle.setText("取消详情");
                                        carpool_notification_one.setText("订单已取消，有退款");
                                        tv_orderstatus.setText("已取消");
                                        reason.setVisibility(View.VISIBLE);
                                        reason.setText("取消原因：" + cancelReason);
                                        cancellationtime.setText("取消时间：" + cancelTime);
                                    } else if (subOrderStatus == 16) {
                                        headtitle.setText("超时详情");
                                        reason.setVisibility(View.GONE);
                                        carpool_notification_one.setText("订单超时，有退款");
                                        tv_orderstatus.setText("已超时");
                                        cancellationtime.setText("失效时间：" + cancelTime);
                                    }
                                    // payWay "0" and "1" each name their own payment channel in
                                    // the refund text. Any other value, including null, reports a
                                    // refund to the balance. Example: payWay "1" with refundMoney
                                    // "12.00" reads as 12.00 yuan returned through the second
                                    // channel.
                                    if (TextUtils.equals(payWay, "0")) {
                                        payway.setText("已退回支付宝" + orderMoney + "元");
                                    } else if (TextUtils.equals(payWay, "1")) {
                                        payway.setText("已退回微信" + orderMoney + "元");
                                    } else {
                                        payway.setText("已退回余额" + orderMoney + "元");
                                    }
                                    //判断是否是代叫的订单
                                    if (isProxyOrder == 1) {
                                        // Only value 1 shows the proxy tag and contact row. The
                                        // row text is the passenger count followed by the contact
                                        // phone in brackets, e.g. 2人 and then the number.
                                        textisProxyOrder.setVisibility(View.VISIBLE);
                                        linear_call.setVisibility(View.VISIBLE);

                                        callphone.setText(peopleNum + "人" + " （" + contactPhone + "）");
                                    } else {
                                        textisProxyOrder.setVisibility(View.GONE);
                                        linear_call.setVisibility(View.GONE);
                                    }
                                    // Builds the departure line from the day, the time window and
                                    // the seat count, e.g. a day, then 08:00-09:00, then 出发•4人拼•.
                                    tv_time.setText(startDay + " " + startTime + "-" + endTime + " " + "出发" + "•" + maxPeopleNum + "人" + "拼" + "•");
                                    carpool_start_Address.setText(startAddr);
                                    carpool_end_Address.setText(endAddr);
                                    initiatetime.setText("发起时间：" + createTime);
                                    text_mileage.setText("全程" + mileage + "km");
                                    //给地图设置起点和终点Marker
                                    setfromandtoMarker(startLng, startLat, endLat, endLng, startAddr, endAddr);
                                }
                            });

                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(CarpoolCancellationDetailsActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors here show a generic load-failure toast, unlike the refund and
                    // rebook callbacks, which only log.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(CarpoolCancellationDetailsActivity.this, "订单详情加载失败");
                        }
                    });
                }

            }
        });
    }

    /**
     * 给地图设置起点和终点Marker
     *
     * @param startLng
     * @param startLat
     * @param endLat
     * @param endLng
     * @param startAddr
     * @param endAddr
     */
    private void setfromandtoMarker(double startLng, double startLat, double endLat, double endLng, String startAddr, String endAddr) {
        // Each marker icon is rendered from an inflated layout whose text is the address, so the
        // label is drawn into the marker bitmap.
        try {
            //自定义起点Marker布局
            View customstart = this.getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = (TextView) customstart.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);
            //自定义终点Marker布局
            View customend = this.getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = (TextView) customend.findViewById(R.id.endmarker);
            endmarker.setText(endAddr);
            // A zero latitude or longitude leaves the point unchanged, so it keeps a value from an
            // earlier call or stays null. A null point throws on the next lines and the catch
            // below absorbs it, leaving the map without markers.
            if (startLat != 0 && startLng != 0) {
                mStartPoint = new LatLonPoint(startLat, startLng);
            }
            if (endLat != 0 && endLng != 0) {
                mEndPoint = new LatLonPoint(endLat, endLng);
            }

            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
            // Both markers are added on every call, so a second call adds another pair rather than
            // moving the first.
            aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromView(customstart)));
            aMap.addMarker(new MarkerOptions()
                    .position(endlatLng)
                    .icon(BitmapDescriptorFactory.fromView(customend)));
            // The camera move is delayed 500 ms through a Handler on the calling thread's looper.
            // It only recentres on the start point and keeps the zoom set in initMap.
            if (startLat != 0 && startLng != 0) {
                // 0.5秒后将视角移到起点
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("TAG", "run: ");
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));

                    }
                }, 500);

            }
        } catch (Exception e) {
            // Any failure in building or placing the markers is only logged.
            e.printStackTrace();
        }

    }

    //地图使用生命周期的方法
    private void initMap(Bundle savedInstanceState) {
        // MapView must receive onCreate with the saved state before getMap is called. The
        // lifecycle overrides below forward the remaining calls.
        mapview.onCreate(savedInstanceState);
        // The null check means the map is configured once per activity instance.
        if (aMap == null) {
            aMap = mapview.getMap();
            //不显示地图的缩放控件
            aMap.getUiSettings().setZoomControlsEnabled(false);
            //不显示地图上位置按钮
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Starts at zoom level 12, and the marker callback later only changes the centre.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            // The location style uses a transparent icon, fill and stroke, so enabling location
            // below draws no visible position marker or accuracy circle.
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);

        }
    }

    /**
     * Each lifecycle override calls the superclass first and then forwards to MapView, so the map
     * view follows the activity's state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapview.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Every case first checks lastClick. Back and the panel toggles ignore taps within 500 ms
        // of the last accepted one, and refund ignores taps within 1000 ms. Example: tapping back
        // 300 ms after a toggle returns without finishing.
        switch (v.getId()) {
            case R.id.back:
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
                break;
            case R.id.image_refund://退款详情
                // Refund details are fetched fresh on each accepted tap and shown in a dialog. A
                // code other than 1 shows the server message, and parse errors are only logged.
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                HashMap<String, String> hashMap1 = new HashMap<>();
                hashMap1.put("mainOrderId", mainOrderId);
                hashMap1.put("phone", phone);
                hashMap1.put("subOrderId", subOrderId);
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/getRefundDetail", hashMap1, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            final String message = res.getString("message");
                            if (code == 1) {
                                // A code of 1 with null data shows nothing.
                                if (!res.isNull("data")) {
                                    final String payType = res.getJSONObject("data").getString("payType");
                                    final String refundTime = res.getJSONObject("data").getString("refundTime");
                                    final String refundReason = res.getJSONObject("data").getString("refundReason");
                                    final String refundMoney = res.getJSONObject("data").getString("refundMoney");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyDialog.showSelectStartTime(CarpoolCancellationDetailsActivity.this, payType, refundTime, refundReason, refundMoney);
                                        }
                                    });

                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CarpoolCancellationDetailsActivity.this, message);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                break;
            // The two toggles swap which handle is visible and show or hide the driver information
            // panel. tostart_bottom collapses the panel and tostart_top expands it.
            case R.id.tostart_bottom:
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                tostart_top.setVisibility(View.VISIBLE);
                tostart_bottom.setVisibility(View.GONE);
                driverinformation.setVisibility(View.GONE);
                break;
            case R.id.tostart_top:
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                tostart_top.setVisibility(View.GONE);
                tostart_bottom.setVisibility(View.VISIBLE);
                driverinformation.setVisibility(View.VISIBLE);
                break;
            case R.id.button_reservation://重新预约
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // mileage is null until the details load and may not be numeric. Either case ends
                // the tap silently, though lastClick has already been updated.
                double aDouble;
                try {
                    aDouble = Double.parseDouble(mileage);
                } catch (NullPointerException | NumberFormatException e) {
                    return;
                }
                // Scales the kilometre value by 1000 through BigDecimal, e.g. "12.5" gives
                // 12500.0. new BigDecimal(double) keeps the double's exact binary value before the
                // multiply.
                BigDecimal mileagedecimal = new BigDecimal(aDouble);
                BigDecimal multiply = new BigDecimal("1000.0");
                double doubleValue = mileagedecimal.multiply(multiply).doubleValue();
                mileagex = doubleValue;
                HashMap<String, String> hashMap7 = new HashMap<>();
                hashMap7.put("phone", phone);
                // Any isProxyOrder other than 0 is sent as isProxy 1.
                if (isProxyOrder == 0) {//不代叫
                    hashMap7.put("isProxy", "0");
                } else {//代叫
                    hashMap7.put("isProxy", "1");
                }
                // Asks whether the user has an unfinished order before allowing the rebooking.
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/checkUnfinish", hashMap7, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            // Code 1 with data means an order is in progress, so only a toast
                            // appears. Code 0 with null data is the only case that opens the
                            // booking screen, and every other combination does nothing.
                            if (code == 1) {
                                if (!res.isNull("data")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(CarpoolCancellationDetailsActivity.this, "您有进行中的订单不能重新预约");
                                        }
                                    });

                                }
                            } else if (code == 0) {
                                if (res.isNull("data")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The booking screen gets the stored route, the scaled
                                            // mileage, the proxy flag, the area codes and names,
                                            // plus reschedule 2.
                                            Intent intent = new Intent(CarpoolCancellationDetailsActivity.this, CarpoolActivity.class);
                                            intent.putExtra("startAddr", startAddr);
                                            intent.putExtra("endAddr", endAddr);
                                            intent.putExtra("startLat", startLat);
                                            intent.putExtra("startLng", startLng);
                                            intent.putExtra("endLat", endLat);
                                            intent.putExtra("endLng", endLng);
                                            intent.putExtra("mileage", mileagex);
                                            intent.putExtra("isProxyOrder", isProxyOrder);
                                            intent.putExtra("districtStartAdcode", districtStartAdcode);
                                            intent.putExtra("districtEndAdcode", districtEndAdcode);
                                            intent.putExtra("startAdcodeName", startAdcodeName);
                                            intent.putExtra("endAdcodeName", endAdcodeName);
                                            intent.putExtra("reschedule", 2);
                                            startActivity(intent);
                                            // After starting the booking screen, the activity
                                            // finishes and posts the string cancel on the default
                                            // EventBus to whatever subscribers are registered.
                                            finish();
                                            EventBus.getDefault().post("cancel");
                                        }
                                    });

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            // Other view ids do nothing.
            default:
        }
    }
}
