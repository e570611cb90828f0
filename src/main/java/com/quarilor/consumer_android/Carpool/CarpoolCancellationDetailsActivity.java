/*
 * Shows the details of a carpool sub-order that ended as cancelled (status 15) or timed out
 * (status 16), and lets the user view its refund or book the same trip again. onCreate reads the
 * sub-order and main-order ids from the intent. initView reads the stored phone and user id, binds
 * views and click handlers, then initdata posts the ids to the order-detail endpoint while initMap
 * sets up the map. The response fills the text views and the fields that later clicks reuse:
 * coordinates, addresses, mileage, proxy flag and district codes. All clicks share one lastClick
 * timestamp for debouncing, and the rebook path checks for unfinished orders before opening the
 * booking screen with those stored fields.
 */
package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.math.BigDecimal;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so a single onClick switch on view id handles back,
 * refund, rebook and the two panel toggles.
 */
public class CarpoolCancellationDetailsActivity extends BaseActivity implements View.OnClickListener {

    private String startAddr;
    private double startLat;
    private double startLng;
    /**
     * Built from the response coordinates in setfromandtoMarker and assigned only when both
     * coordinates are non-zero, so otherwise it keeps whatever it held before.
     */
    private LatLonPoint mStartPoint;
    private String endAddr;
    private double endLng;
    private double endLat;
    private LatLonPoint mEndPoint;
    private AMap aMap;
    private MapView mapview;
    private String phone;
    private String subOrderId;
    private String mainOrderId;
    private TextView carpool_start_Address;
    private TextView carpool_end_Address;
    private TextView tv_time;
    private TextView headtitle;
    private TextView carpool_notification_one;
    private TextView tv_orderstatus;
    private TextView payway;
    private TextView initiatetime;
    private TextView cancellationtime;
    private TextView reason;
    private LinearLayout tostart_bottom;
    private LinearLayout tostart_top;
    private LinearLayout driverinformation;
    /**
     * Holds 1 for a proxy order. Display treats only 1 as proxy, while the rebook check sends
     * isProxy "0" only for exactly 0 and "1" for every other value.
     */
    private int isProxyOrder;
    /**
     * Kept as the server's string. The rebook click parses it and returns early if it is still
     * null or is not a number.
     */
    private String mileage;
    /**
     * Mileage multiplied by 1000. It is recomputed on each rebook click and passed to the booking
     * screen.
     */
    private Double mileagex;
    private String districtStartAdcode;
    private String districtEndAdcode;
    /**
     * Shared by every button's debounce, so an accepted click on one button also blocks clicks on
     * the others for that button's window.
     */
    private long lastClick;
    private String startAdcodeName;
    private String endAdcodeName;
    private LinearLayout linear_call;
    private TextView textisProxyOrder;
    private TextView callphone;
    private TextView text_mileage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_cancellation_details);
        // Either id stays null if the intent lacks it, and it is then sent as null in the detail
        // and refund requests.
        Intent intent = getIntent();
        if (intent != null){
            subOrderId = intent.getStringExtra("subOrderId");
            mainOrderId = intent.getStringExtra("mainOrderId");
        }
        // The saved bundle is passed through so the map view can restore its own state.
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        // The phone stored under "transition" identifies the user in every request here. A missing
        // key yields null.
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        phone = transition.getString("phone", (String)null);
        String userId = transition.getString("userId",(String)null);
        // The push alias is set to the stored user id with sequence 0, and only when a user id is
        // stored.
        if (userId != null){
            JPushInterface.setAlias(this,0,userId);
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        mapview = (MapView) findViewById(R.id.mapView);
        ImageView image_refund = (ImageView) findViewById(R.id.image_refund);
        Button button_reservation = (Button) findViewById(R.id.button_reservation);
        carpool_start_Address = (TextView) findViewById(R.id.carpool_start_Address);
        carpool_end_Address = (TextView) findViewById(R.id.carpool_end_Address);
        tv_time = (TextView) findViewById(R.id.tv_time);
        LinearLayout call_ll = (LinearLayout) findViewById(R.id.call_ll);
        headtitle = (TextView) findViewById(R.id.headtitle);
        carpool_notification_one = (TextView) findViewById(R.id.carpool_notification_one);
        tv_orderstatus = (TextView) findViewById(R.id.tv_orderstatus);
        payway = (TextView) findViewById(R.id.payway);
        initiatetime = (TextView) findViewById(R.id.initiatetime);
        cancellationtime = (TextView) findViewById(R.id.cancellationtime);
        reason = (TextView) findViewById(R.id.reason);
        tostart_bottom = (LinearLayout) findViewById(R.id.tostart_bottom);
        tostart_top = (LinearLayout) findViewById(R.id.tostart_top);
        driverinformation = (LinearLayout) findViewById(R.id.driverinformation);
        linear_call = (LinearLayout) findViewById(R.id.linear_call);
        textisProxyOrder = (TextView) findViewById(R.id.textisProxyOrder);
        callphone = (TextView) findViewById(R.id.callphone);
        text_mileage = (TextView) findViewById(R.id.text_mileage);
        back.setOnClickListener(this);
        image_refund.setOnClickListener(this);
        button_reservation.setOnClickListener(this);
        // No handler is registered for this row, so taps on it do nothing on this screen.
        call_ll.setOnClickListener(null);
        tostart_bottom.setOnClickListener(this);
        tostart_top.setOnClickListener(this);
        // The detail request starts before the map is created. Its handler draws markers on aMap,
        // so it relies on initMap having assigned the map first.
        initdata();
        initMap(savedInstanceState);
    }

    private void initdata() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("mainOrderId", mainOrderId);
        hashMap.put("subOrderId", subOrderId);

        // The response is expected to hold result as the string "true", plus message and a data
        // object. A missing key or wrong type throws JSONException, which is only printed, and the
        // screen then stays unfilled.
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    String result = res.getString("result");
                    String message = res.getString("message");
                    if (result.equals("true")){
                        // A successful result with null data leaves the layout as inflated and
                        // shows no message.
                        if (!res.isNull("data")){
                            startAddr = res.getJSONObject("data").getString("subStartAddressDetails");
                            endAddr = res.getJSONObject("data").getString("subEndAddressDetails");
                            String cancelReason = res.getJSONObject("data").getString("cancelReason");
                            String createTime = res.getJSONObject("data").getString("subCreateTime");
                            String cancelTime = res.getJSONObject("data").getString("cancelTime");
                            String payWay = res.getJSONObject("data").getString("payWay");
                            String refundMoney = res.getJSONObject("data").getString("refundMoney");
                            String startDay = res.getJSONObject("data").getString("startDay");
                            String startTime = res.getJSONObject("data").getString("startTime");
                            String endTime = res.getJSONObject("data").getString("endTime");
                            int maxPeopleNum = res.getJSONObject("data").getInt("maxPeopleNum");
                            int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                             // Coordinates, mileage, proxy flag and district codes go into fields
                             // rather than locals because the rebook click reuses them later.
                             startLng = res.getJSONObject("data").getDouble("startLng");
                             startLat = res.getJSONObject("data").getDouble("startLat");
                             endLng = res.getJSONObject("data").getDouble("endLng");
                             endLat = res.getJSONObject("data").getDouble("endLat");
                             isProxyOrder = res.getJSONObject("data").getInt("isProxyOrder");
                            String contactPhone = res.getJSONObject("data").getString("contactPhone");
                            int peopleNum = res.getJSONObject("data").getInt("peopleNum");
                             mileage = res.getJSONObject("data").getString("mileage");
                             districtStartAdcode = res.getJSONObject("data").getString("districtStartAdcode");
                             districtEndAdcode = res.getJSONObject("data").getString("districtEndAdcode");
                             startAdcodeName = res.getJSONObject("data").getString("startAdcodeName");
                            endAdcodeName = res.getJSONObject("data").getString("endAdcodeName");

                            // Views may only be touched on the main thread, so every UI update
                            // from the callback is posted there.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Status 15 shows cancellation wording and the reason. Status
                                    // 16 shows timeout wording, hides the reason and labels the
                                    // time as expiry. Any other status leaves the header, status
                                    // and time labels as in the layout, but the rest is still
                                    // filled.
                                    if (subOrderStatus == 15) {
                                        headtitle.setText("取消详情");
                                        carpool_notification_one.setText("订单已取消，有退款");
                                        tv_orderstatus.setText("已取消");
                                        reason.setVisibility(View.VISIBLE);
                                        reason.setText("取消原因：" + cancelReason);
                                        cancellationtime.setText("取消时间：" + cancelTime);
                                    }else if (subOrderStatus == 16){
                                        headtitle.setText("超时详情");
                                        reason.setVisibility(View.GONE);
                                        carpool_notification_one.setText("订单超时，有退款");
                                        tv_orderstatus.setText("已超时");
                                        cancellationtime.setText("失效时间：" + cancelTime);
                                    }
                                    // payWay codes "0" and "1" pick two named refund destinations.
                                    // Any other code, including an unexpected one, is shown as
                                    // refunded to balance. The refund dialog applies the same
                                    // mapping to payType.
                                    if (payWay.equals("0")){
                                        payway.setText("已退回支付宝" + refundMoney + "元");
                                    }else if (payWay.equals("1")){
                                        payway.setText("已退回微信" + refundMoney + "元");
                                    }else {
                                        payway.setText("已退回余额" + refundMoney + "元");
                                    }

                                    // A proxy order reveals the passenger row with its contact.
                                    // For example, peopleNum 2 and contact C give "2人 （C）".
                                    if (isProxyOrder == 1) {
                                        textisProxyOrder.setVisibility(View.VISIBLE);
                                        linear_call.setVisibility(View.VISIBLE);
                                        callphone.setText(peopleNum + "人 （" + contactPhone + "）");
                                    } else {
                                        textisProxyOrder.setVisibility(View.GONE);
                                        linear_call.setVisibility(View.GONE);
                                    }

                                    // For example, startDay D, times 08:00 and 09:00 and
                                    // maxPeopleNum 3 give "D 08:00-09:00 出发•3人拼•".
                                    tv_time.setText(startDay + " " + startTime + "-" + endTime + " 出发•" + maxPeopleNum + "人拼•");
                                    carpool_start_Address.setText(startAddr);
                                    carpool_end_Address.setText(endAddr);
                                    initiatetime.setText("发起时间：" + createTime);
                                    text_mileage.setText("全程" + mileage + "km");
                                    // Arguments are passed as start longitude, start latitude, end
                                    // latitude, end longitude, which is the order the method's
                                    // parameters expect.
                                    setfromandtoMarker(startLng, startLat, endLat, endLng, startAddr, endAddr);
                                }
                            });
                        }
                    }else {
                        // On a non-true result, the server's message is shown as a short toast.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(CarpoolCancellationDetailsActivity.this, message, Toast.LENGTH_SHORT).show();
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
     * Inflates two custom marker views labelled with the addresses, places them at the start and
     * end points, then recentres the camera on the start after a delay. Note the parameter order:
     * end latitude comes before end longitude.
     */
    private void setfromandtoMarker(double startLng, double startLat, double endLat, double endLng, String startAddr, String endAddr) {
        try {
            View customstart = getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = (TextView) customstart.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);

            View customend = getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = (TextView) customend.findViewById(R.id.endmarker);
            endmarker.setText(endAddr);

            // A zero latitude or longitude counts as absent and the point field keeps its previous
            // value. If it was never set, the getLatitude call below throws, the catch swallows
            // it, and no markers are drawn.
            if (startLat != 0 && startLng != 0){
                mStartPoint = new LatLonPoint(startLat, startLng);
            }
            if (endLat != 0 && endLng != 0){
                mEndPoint = new LatLonPoint(endLat, endLng);
            }

            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());

            // fromView renders the inflated view into a bitmap, which becomes the marker icon.
            aMap.addMarker(new MarkerOptions().position(latLng).
                    icon(BitmapDescriptorFactory.fromView(customstart)));

            aMap.addMarker(new MarkerOptions().position(endlatLng).
                    icon(BitmapDescriptorFactory.fromView(customend)));


            // Runs only for a non-zero start. The Handler binds to the current (main) thread and
            // moves the camera 500 ms later. changeLatLng shifts the centre without changing the
            // zoom set in initMap.
            if (startLat != 0 && startLng != 0){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("TAG", "run: " );
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                    }
                },500);            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }




    //定义地图
    private void initMap(Bundle savedInstanceState) {
        // MapView must receive onCreate with the saved bundle before getMap is used. The lifecycle
        // overrides below forward the remaining callbacks.
        mapview.onCreate(savedInstanceState);
        // The null check means the map is configured only once, even if this method runs again.
        if (aMap == null) {
            aMap = mapview.getMap();
            //隐藏缩放按钮
            aMap.getUiSettings().setZoomControlsEnabled(false);
            //隐藏地图默认自带的定位按钮
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));//缩放级别
            //设置定位模式
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);// 设置为true表示启动显示定位蓝点，false表示隐藏定位蓝点并不进行定位，默认是false。
        }
    }

    /**
     * Each lifecycle override calls the superclass first and then forwards to the MapView, so the
     * map resumes, pauses, saves and frees its state together with the activity.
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
        // Every branch except refund uses a 500 ms debounce window, and refund uses 1000 ms. A
        // click inside the window returns without updating lastClick.
        switch (v.getId()){
            case R.id.back:
                // For example, lastClick at 10000 and a tap at 10400 gives 400 ≤ 500, so the tap
                // is dropped.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
                break;

            case R.id.image_refund://退款详情
                // The longer window guards a network request that opens a dialog, so a quick
                // double tap cannot open two dialogs.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("mainOrderId", mainOrderId);
                hashMap.put("phone", phone);
                hashMap.put("subOrderId", subOrderId);

                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/getRefundDetail", hashMap, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            String result = res.getString("result");
                            String message = res.getString("message");

                            if(result.equals("true")){
                                // The refund dialog opens only when data is present. A true result
                                // with null data shows nothing.
                                if (!res.isNull("data")){
                                    String payType = res.getJSONObject("data").getString("payType");
                                    String refundTime = res.getJSONObject("data").getString("refundTime");
                                    String refundReason = res.getJSONObject("data").getString("refundReason");
                                    String refundMoney = res.getJSONObject("data").getString("refundMoney");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSelectStartTime(payType,refundTime,refundReason,refundMoney);
                                        }
                                    });
                                }


                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CarpoolCancellationDetailsActivity.this, message, Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


                break;
            case R.id.button_reservation:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                //重新预约

                Double aDouble;
                try {
                    aDouble = Double.valueOf(mileage);
                } catch (NullPointerException | NumberFormatException e) {
                    return;
                }
                // For example, mileage "12.5" becomes 12.5 × 1000 = 12500.0. BigDecimal is built
                // from the double's exact binary value, and doubleValue rounds the product back.
                BigDecimal num2 = new BigDecimal(aDouble);
                BigDecimal num3=new BigDecimal(1000);
                mileagex = num2.multiply(num3).doubleValue();

                HashMap<String, String> checkParams = new HashMap<>();
                checkParams.put("phone",phone);
                if (isProxyOrder == 0){
                    checkParams.put("isProxy","0");
                }else {
                    checkParams.put("isProxy","1");
                }

                // Only a result of "true" leads to any action. Data present means an unfinished
                // order exists, which blocks rebooking. Null data means there is none, so booking
                // opens. Any other result does nothing.
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/checkUnfinish", checkParams, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            String result = res.getString("result");
                            if (result.equals("true")){
                                if (!res.isNull("data")){

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(CarpoolCancellationDetailsActivity.this, "您有进行中的订单不能重新预约", Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }else {
                                    //跳转预约行程
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The booking screen gets the stored trip fields:
                                            // coordinates as doubles, the scaled mileage, the
                                            // proxy flag, district codes and names, and reschedule
                                            // set to 2.
                                            Intent intent = new Intent(CarpoolCancellationDetailsActivity.this, CarpoolActivity.class);
                                            intent.putExtra("startAddr",startAddr);
                                            intent.putExtra("endAddr",endAddr);
                                            intent.putExtra("startLat",startLat);
                                            intent.putExtra("startLng",startLng);
                                            intent.putExtra("endLat",endLat);
                                            intent.putExtra("endLng",endLng);
                                            intent.putExtra("mileage",mileagex);
                                            intent.putExtra("isProxyOrder",isProxyOrder);
                                            intent.putExtra("districtStartAdcode",districtStartAdcode);
                                            intent.putExtra("districtEndAdcode",districtEndAdcode);
                                            intent.putExtra("startAdcodeName",startAdcodeName);
                                            intent.putExtra("endAdcodeName",endAdcodeName);
                                            intent.putExtra("reschedule",2);
                                            startActivity(intent);
                                            // This screen finishes before the "cancel" string is
                                            // posted on the default EventBus, so it leaves the
                                            // back stack, and any subscriber elsewhere still
                                            // receives the event.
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

            // The bottom toggle collapses the panel by showing the top toggle and hiding the
            // driver information. The top toggle below does the reverse.
            case R.id.tostart_bottom:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                tostart_top.setVisibility(View.VISIBLE);
                tostart_bottom.setVisibility(View.GONE);
                driverinformation.setVisibility(View.GONE);
                break;
            case R.id.tostart_top:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                tostart_top.setVisibility(View.GONE);
                tostart_bottom.setVisibility(View.VISIBLE);
                driverinformation.setVisibility(View.VISIBLE);

                break;


        }
    }



    /**
     * 弹出退款详情
     */
    private void showSelectStartTime(String payType,String refundTime,String refundReason,String refundMoney) {
        // Builds an untitled, full-width dialog anchored at the bottom from the refund layout,
        // fills it from the refund response and shows it. Both the close icon and the confirm
        // button close it.
        final Dialog dialog = new Dialog(this);
        // The title feature must be requested before setContentView, or the window rejects it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
        dialog.setContentView(R.layout.carpool_refund_record);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);//可设置dialog的位置
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);

        ImageView iv_cancel = (ImageView) dialog.findViewById(R.id.iv_cancel);
        TextView tv_money = dialog.findViewById(R.id.tv_money);
        TextView tv_refundmethod = dialog.findViewById(R.id.tv_refundmethod);
        TextView tv_refundReaso = dialog.findViewById(R.id.tv_refundReason);
        TextView tv_refundTime = dialog.findViewById(R.id.tv_refundTime);

        tv_refundTime.setText(refundTime);
        tv_refundReaso.setText(refundReason);

        // Same code mapping as payWay: "0" and "1" are the two named methods, and anything else
        // shows balance.
        if (payType.equals("0")){
            tv_refundmethod.setText("支付宝");
        }else if (payType.equals("1")){
            tv_refundmethod.setText("微信");
        }else {
            tv_refundmethod.setText("余额");
        }

        // The amount is shown as sent, prefixed with the currency sign, for example "¥8.00" for
        // refundMoney "8.00".
        tv_money.setText("¥"+refundMoney);

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No dismiss or cancel listener is registered, so closing only removes the dialog.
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

        // The dialog is tied to this activity's window and is not kept in a field, so each refund
        // tap builds a new one.
        dialog.show();
    }




}
