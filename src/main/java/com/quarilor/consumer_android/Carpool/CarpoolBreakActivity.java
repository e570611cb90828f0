/*
 * Shows one carpool sub-order after the trip is over: the refunded amount and channel, the driver
 * and car, the route addresses, and a map with a marker at the pick-up point. onCreate reads the
 * order ids, and initView binds the views, sets up the map in init, then calls initNetwork. The
 * order-detail response fills the views and several fields: isComplaint, driverContactPhone,
 * startAddr and the start coordinates. The click handlers and the marker code read those fields
 * later. The MapView gets each activity lifecycle call, and one lastClick timestamp debounces the
 * feedback, phone and refund buttons together.
 */
package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolBreakActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Time in milliseconds of the last accepted tap on the feedback, phone or refund button; the
     * three buttons share it, so a tap on one also blocks the others for 500 ms.
     */
    private long lastClick;
    private MapView mapview;
    private AMap aMap;
    private LatLonPoint mStartPoint;
    private CircleImageView mine_circle_icon;
    private String startAddr;
    private LinearLayout driverinformation;
    private ImageView tostart_bottom,tostart_top;
    private TextView text_carage,drivingexperience,carpool_start_Address,carpool_end_Address,
            textisProxyOrder,driverContactname,text_carno,text_passengers,text_ordestatus,
            text_time, text_maxnum, text_payway,text_mileage,carpool_notification_one;
    private Button button_feedback;
    /**
     * driverContactPhone and isComplaint stay null until the order-detail response arrives. Until
     * then the phone button does nothing, and neither complaint branch in onClick runs.
     */
    private String mainOrderId, subOrderId, driverContactPhone, isComplaint, phone;
    /**
     * Start coordinates from the detail response. They stay 0.0 until it arrives, and the marker
     * code treats 0.0 as "no position".
     */
    private double startLat, startLng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_break);
        // The ids must be read before initView, because initView calls initNetwork, which sends
        // them as request parameters.
        Intent intent = getIntent();
        if (intent != null) {
            mainOrderId = intent.getStringExtra("mainOrderId");
            subOrderId = intent.getStringExtra("subOrderId");
        }
        initView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The MapView needs every lifecycle event passed through by hand, so each override here
        // calls the matching mapview method.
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
        // Location display is switched off before mapview.onDestroy tears the map down, while aMap
        // is still usable.
        if (aMap != null) {
            aMap.setMyLocationEnabled(false);
        }
        mapview.onDestroy();
        super.onDestroy();
    }

    private void initView(Bundle savedInstanceState) {
        // The passenger phone number comes from the "transition" preferences. It is null if
        // nothing was stored there, and initNetwork then leaves it out of the request.
        SharedPreferences shared = getSharedPreferences("transition", MODE_PRIVATE);
        phone = shared.getString("phone", null);
        ImageView back = findViewById(R.id.back);
        mapview = findViewById(R.id.mapView);
        button_feedback = findViewById(R.id.button_feedback);
        ImageView carpool_phone_img = findViewById(R.id.carpool_phone_img);
        LinearLayout call_ll = findViewById(R.id.call_ll);
        tostart_bottom = findViewById(R.id.tostart_bottom);
        tostart_top = findViewById(R.id.tostart_top);
        driverinformation = findViewById(R.id.driverinformation);
        text_time = findViewById(R.id.text_time);
        text_maxnum = findViewById(R.id.text_maxnum);
        text_payway = findViewById(R.id.text_payway);
        carpool_notification_one = findViewById(R.id.carpool_notification_one);
        mine_circle_icon = findViewById(R.id.mine_circle_icon);
        driverContactname = findViewById(R.id.driverContactname);
        text_carno = findViewById(R.id.text_carno);
        carpool_start_Address = findViewById(R.id.carpool_start_Address);
        carpool_end_Address = findViewById(R.id.carpool_end_Address);
        ImageView image_refund = findViewById(R.id.image_refund);
        textisProxyOrder = findViewById(R.id.textisProxyOrder);
        text_passengers = findViewById(R.id.text_passengers);
        drivingexperience = findViewById(R.id.drivingexperience);
        text_carage = findViewById(R.id.text_carage);
        text_ordestatus = findViewById(R.id.text_ordestatus);
        text_mileage = findViewById(R.id.text_mileage);
        // init runs before initNetwork, so aMap already exists when the response callback reaches
        // setfromandtoMarker1 and adds the marker to it.
        init(savedInstanceState);
        initNetwork();
        // Setting a null listener still makes the row clickable in Android, so it takes taps
        // without doing anything, and they never reach the views behind it.
        call_ll.setOnClickListener(null);
        back.setOnClickListener(this);
        image_refund.setOnClickListener(this);
        button_feedback.setOnClickListener(this);
        carpool_phone_img.setOnClickListener(this);
        tostart_top.setOnClickListener(this);
        tostart_bottom.setOnClickListener(this);
    }

    /**
     * Posts the order ids and phone to the order-detail endpoint and fills the screen from the
     * reply. Keys whose value is null are left out of the map rather than sent as null.
     */
    private void initNetwork() {
        HashMap<String, String> map = new HashMap<>();
        if (mainOrderId != null) {
            map.put("mainOrderId", mainOrderId);
        }
        if (subOrderId != null) {
            map.put("subOrderId", subOrderId);
        }
        if (phone != null) {
            map.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    // A missing result, message or data field makes getString or getInt throw
                    // JSONException. The catch below only prints it, so the screen keeps its
                    // layout defaults.
                    String result = res.getString("result");
                    String message = res.getString("message");
                    // Only the exact string "true" counts as success; any other value shows the
                    // server's message in a toast.
                    if (result.equals("true")) {
                        if (!res.isNull("data")) {
                            JSONObject jsonO = res.getJSONObject("data");
                            int subOrderStatus = jsonO.getInt("subOrderStatus");
                            String payWay = jsonO.getString("payWay");
                            String orderMoney = jsonO.getString("refundMoney");
                            String driverContactMan = jsonO.getString("driverContactMan");
                            driverContactPhone = jsonO.getString("driverContactPhone");
                            String carNo = jsonO.getString("carNo");
                            String startDay = jsonO.getString("startDay");
                            String startTime = jsonO.getString("startTime");
                            String endTime = jsonO.getString("endTime");
                            int maxPeopleNum = jsonO.getInt("maxPeopleNum");
                            startAddr = jsonO.getString("subStartAddressDetails");
                            String endAddr = jsonO.getString("subEndAddressDetails");
                            String driverHeadImg = jsonO.getString("driverHeadImg");
                            isComplaint = jsonO.getString("isComplaint");
                            startLng = jsonO.getDouble("startLng");
                            startLat = jsonO.getDouble("startLat");
                            int isProxyOrder = jsonO.getInt("isProxyOrder");
                            String drivingAge = jsonO.getString("drivingAge");
                            String carAge = jsonO.getString("carAge");
                            String mileage = jsonO.getString("mileage");
                            // All view changes go through runOnUiThread, so the views are touched
                            // on the main thread whatever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isComplaint.equals("1")){
                                        button_feedback.setText("投诉中");
                                    }
                                    // payWay "0" and "1" each pick a named payment channel for the
                                    // refund text, and any other value falls to the account
                                    // balance. For example, payWay "1" with refundMoney "12.5"
                                    // shows the second channel's label with 12.5元.
                                    if (payWay.equals("0")) {
                                        text_payway.setText("已退回支付宝" + orderMoney + "元");
                                    } else if (payWay.equals("1")) {
                                        text_payway.setText("已退回微信" + orderMoney + "元");
                                    } else {
                                        text_payway.setText("已退回余额" + orderMoney + "元");
                                    }
                                    // Only status 14 replaces the notice and the two status labels
                                    // with the missed-trip text; every other status leaves the
                                    // texts from the layout.
                                    if (subOrderStatus == 14) {
                                        carpool_notification_one.setText("您已爽约，行程结束");
                                        text_passengers.setText("已爽约");
                                        text_ordestatus.setText("已爽约");
                                    }
                                    // 1 shows the proxy-order tag. 0 hides it with INVISIBLE,
                                    // which keeps its space in the layout, and any other value
                                    // leaves its visibility unchanged.
                                    if (isProxyOrder == 1){
                                        textisProxyOrder.setVisibility(View.VISIBLE);
                                    }else if (isProxyOrder == 0){
                                        textisProxyOrder.setVisibility(View.INVISIBLE);
                                    }
                                    if (drivingAge!=null){
                                        drivingexperience.setText(drivingAge);
                                    }
                                    if (carAge!=null){
                                        text_carage.setText(carAge);
                                    }
                                    if (driverHeadImg != null) {
                                        // The logo drawable appears while the image loads, when
                                        // the URL is null and when loading fails, so the avatar
                                        // view always shows some image.
                                        RequestOptions options1 = new RequestOptions().placeholder(R.drawable.logo_image)
                                                .fallback(R.drawable.logo_image)
                                                .error(R.drawable.logo_image);
                                        Glide.with(CarpoolBreakActivity.this).load(driverHeadImg).apply(options1).into(mine_circle_icon);
                                    }
                                    text_mileage.setText("全程"+mileage+"km");
                                    // Only the first character of the contact name is kept,
                                    // followed by 师傅. A two-character name becomes its first
                                    // character plus 师傅, and an empty name becomes just 师傅.
                                    String substring = driverContactMan.isEmpty() ? "" : driverContactMan.substring(0, 1);
                                    driverContactname.setText(substring + "师傅");
                                    text_carno.setText(carNo);
                                    text_time.setText(startDay + " " + startTime + "-" + endTime + " 出发•");
                                    text_maxnum.setText(maxPeopleNum + "人拼•");
                                    carpool_end_Address.setText(endAddr);
                                    carpool_start_Address.setText(startAddr);
                                    // The marker is added after startAddr, startLat and startLng
                                    // have been set above, because setfromandtoMarker1 reads those
                                    // fields.
                                    setfromandtoMarker1(startAddr);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CarpoolBreakActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 初始化AMap对象
     */
    private void init(Bundle savedInstanceState) {
        // MapView.onCreate has to get the saved state before getMap is called, or the map is not
        // ready to use.
        mapview.onCreate(savedInstanceState);
        // The null check means the map settings are only applied once, even if init is called
        // again.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            MyLocationStyle myLocationStyle = new MyLocationStyle();// 定位蓝点样式
            // The starting zoom is 12. The later move to the start point uses changeLatLng, which
            // keeps this zoom level.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);// 定位一次，且将视角移动到地图中心点
            // The location dot is a transparent image and its accuracy circle has no fill or
            // stroke. The one-time locate still moves the camera, but no dot is drawn for the
            // user.
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        }
    }
    /**
     * 添加起点标记
     */
    private void setfromandtoMarker1(String startAddr) {
        try {
            // The custom marker view is inflated with the start address as its label, then turned
            // into a bitmap icon by fromView below.
            View customstart = getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = customstart.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);
            // mStartPoint is only set when both coordinates are non-zero. The catch at the end of
            // this method stops any exception from building or adding the marker, so it cannot
            // reach the UI callback.
            if (startLat!=0.0 && startLng!=0.0){
                mStartPoint = new LatLonPoint(startLat, startLng);
            }
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            aMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .icon(BitmapDescriptorFactory.fromView(customstart)));
            if (startLat!=0.0 && startLng!=0.0) {
                // new Handler() uses the looper of the thread it is made on. This code runs inside
                // runOnUiThread, so the delayed camera move is posted to the main thread.
                Handler handler = new Handler();
                // The camera is centred on the start point 500 ms after the marker is added, and
                // only when real coordinates are known.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("TAG", "run: ");
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                    }
                }, 500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.button_feedback:
                // Debounce: with a last accepted tap at t=1000, a tap at 1400 gives 400 ≤ 500 and
                // is dropped, while a tap at 1600 gives 600 and goes through. A dropped tap
                // returns early, so it does not reset lastClick.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // "0" opens the complaint form with request code 200, which onActivityResult
                // checks. "1" only shows a toast, and a null value (before the response) does
                // nothing.
                if ("0".equals(isComplaint)){
                    Intent intent = new Intent(CarpoolBreakActivity.this, CarpoolComplaintActivity.class);
                    intent.putExtra("mainOrderId",mainOrderId);
                    intent.putExtra("subOrderId",subOrderId);
                    startActivityForResult(intent,200);
                }else if ("1".equals(isComplaint)){
                    Toast.makeText(this, "已投诉", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.carpool_phone_img:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The dialer opens only once the detail response has set a non-empty driver phone.
                if (TextUtils.isEmpty(driverContactPhone)) {
                    break;
                }
                // ACTION_DIAL only fills in the number in the dialer and does not place the call,
                // so no call permission is needed.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + driverContactPhone));
                startActivity(intent);
                break;
            case R.id.image_refund:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                HashMap<String, String> map = new HashMap<>();
                // All three values go in the map even if null, unlike initNetwork, which leaves
                // out null keys.
                map.put("mainOrderId", mainOrderId);
                map.put("phone", phone);
                map.put("subOrderId", subOrderId);
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/getRefundDetail", map, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            String result = res.getString("result");
                            String message = res.getString("message");
                            if (result.equals("true")) {
                                if (!res.isNull("data")) {
                                    // The data object is fetched again for each of the four
                                    // fields. Any missing field throws JSONException, and then no
                                    // dialog is shown.
                                    String payType = res.getJSONObject("data").getString("payType");
                                    String refundTime = res.getJSONObject("data").getString("refundTime");
                                    String refundReason = res.getJSONObject("data").getString("refundReason");
                                    String refundMoney = res.getJSONObject("data").getString("refundMoney");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The refund dialog is built and shown on the main
                                            // thread.
                                            showSelectStartTime(payType,refundTime,refundReason,refundMoney);
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CarpoolBreakActivity.this, message, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.tostart_bottom:
                // These two cases toggle the driver panel. Collapsing hides the panel and the
                // lower arrow and shows the upper arrow, and expanding does the reverse, so only
                // one arrow is ever visible.
                driverinformation.setVisibility(View.GONE);
                tostart_bottom.setVisibility(View.GONE);
                tostart_top.setVisibility(View.VISIBLE);
                break;
            case R.id.tostart_top:
                driverinformation.setVisibility(View.VISIBLE);
                tostart_bottom.setVisibility(View.VISIBLE);
                tostart_top.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only handled when both the request code and the result code are 200. Any other result
        // leaves the button as it was.
        if (requestCode == 200 && resultCode == 200) {
            if (data != null) {
                // When the complaint screen returns logo "2", the button shows the in-complaint
                // label. Its listener is replaced with one that only toasts, so the form can't be
                // opened again, and it keeps the same 500 ms debounce.
                if (data.getStringExtra("logo").equals("2")){
                    button_feedback.setText("投诉中");
                    button_feedback.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (System.currentTimeMillis() - lastClick <= 500) {
                                return;
                            }
                            lastClick = System.currentTimeMillis();
                            Toast.makeText(CarpoolBreakActivity.this, "已投诉", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }
    }

    //菜单底部dialog，从底部展示
    private void showSelectStartTime(String payType, String refundTime,String refundReason,String refundMoney) {
        // The dialog shows four refund fields and is anchored to the bottom of the screen. The
        // window settings must come after setContentView so that they apply to the laid-out
        // window.
        final Dialog dialog = new Dialog(this);
        //没有title
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //添加动画
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.carpool_refund_record);//自定义布局
        // Full screen width, with height taken from the content. Together with BOTTOM gravity this
        // makes a sheet that rises from the lower edge.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //在底部
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        final ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        TextView tv_money = dialog.findViewById(R.id.tv_money);
        TextView tv_refundmethod = dialog.findViewById(R.id.tv_refundmethod);
        TextView tv_refundReaso = dialog.findViewById(R.id.tv_refundReason);
        TextView tv_refundTime = dialog.findViewById(R.id.tv_refundTime);
        tv_refundTime.setText(refundTime);
        tv_refundReaso.setText(refundReason);
        // The payType mapping matches payWay in the detail screen: "0" and "1" are the two named
        // channels, and anything else is the balance.
        if (payType.equals("0")){
            tv_refundmethod.setText("支付宝");
        }else if(payType.equals("1")){
            tv_refundmethod.setText("微信");
        }else {
            tv_refundmethod.setText("余额");
        }
        // The amount is shown as sent by the server, with only the yuan sign added in front.
        tv_money.setText("¥"+refundMoney);
        //监听事件
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the close icon and the confirm button only dismiss the dialog; neither
                // sends any request.
                dialog.dismiss();
                dialog.cancel();
            }
        });
        Button button_determine = dialog.findViewById(R.id.button_determine);
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        //显示
        dialog.show();

    }
}
