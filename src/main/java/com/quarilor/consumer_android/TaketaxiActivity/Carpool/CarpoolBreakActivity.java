/*
 * Shows a carpool sub-order the passenger missed, with the driver, the trip, the refund and a
 * start-point marker on a map. onCreate reads the main and sub order ids from the launching
 * intent, then initView binds the views, sets up the map and posts a detail request. The request's
 * success callback fills the screen on the UI thread and places the marker. The same callback
 * stores isComplaint, driverContactPhone and the start coordinates in fields that the complaint,
 * dial and marker code read later, so those actions only work once the response has arrived.
 * onClick also fetches refund details into a dialog and collapses or expands the driver panel,
 * while the activity's lifecycle callbacks are forwarded to the MapView.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼车爽约订单详情页面
 */
public class CarpoolBreakActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The two arrow images swap roles: tapping tostart_bottom hides the driver panel and shows
     * tostart_top, and tapping tostart_top reverses that.
     */
    private ImageView tostart_bottom,tostart_top;
    private LinearLayout driverinformation;
    /**
     * The user's phone from the "transition" preferences; it is null when the key is absent, and
     * it is sent with both requests.
     */
    private String phone;
    private TextView text_time,text_maxnum, text_payway;
    private TextView carpool_notification_one,driverContactname,text_carno,carpool_start_Address,carpool_end_Address;
    private TextView textisProxyOrder,drivingexperience,text_carage,text_passengers
            ,text_mileage,text_ordestatus;
    private CircleImageView mine_circle_icon;
    /**
     * A single timestamp shared by the feedback, phone and refund buttons, so a tap on any of them
     * within 500 ms of an accepted tap on another is ignored too.
     */
    private long lastClick;
    private String mainOrderId; //订单ID
    private String subOrderId; //子订单id
    private Button button_feedback;
    /**
     * Server value "0" (no complaint yet) or "1" (complaint filed); it stays null until the detail
     * response arrives, and then the feedback button matches neither branch and does nothing.
     */
    private String isComplaint;
    /**
     * Filled by the detail response; the dial click does nothing while it is null or empty.
     */
    private String driverContactPhone;
    private MapView mapview;
    private AMap aMap;
    /**
     * Assigned only when both start coordinates are nonzero.
     */
    private LatLonPoint mStartPoint;
    private String startAddr;
    /**
     * Both coordinates stay 0.0 until the detail response sets them; the marker code treats 0.0 as
     * "no coordinate".
     */
    private double startLat;
    private double startLng;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_break);
        Intent intent=getIntent();
        // Either extra may be missing; initNetwork then leaves that key out of the request.
        if(intent!=null){
            mainOrderId = intent.getStringExtra("mainOrderId");
            subOrderId = intent.getStringExtra("subOrderId");
        }
        // Must run after the ids are read, because initView starts the detail request that sends
        // them.
        initView(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // MapView needs the activity's resume, pause, save and destroy events forwarded so that it
        // keeps its state.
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
        // Location updates are switched off before the map view is destroyed; the check covers the
        // case where init never obtained a map.
        if (aMap != null) {
            aMap.setMyLocationEnabled(false);
        }
        mapview.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 matches the startActivityForResult call in onClick, and the update
        // applies only when the result code is also 200. Setting isComplaint locally, with no new
        // request, makes later feedback taps show the "已投诉" toast.
        if (requestCode == 200 && resultCode == 200) {
            isComplaint = "1";
            button_feedback.setText("投诉中");
        }
    }

    private void initView(Bundle savedInstanceState) {
        SharedPreferences sp = getSharedPreferences("transition",
                Context.MODE_PRIVATE);
        // Null when the user's phone was never stored.
        phone = sp.getString("phone",null); //获取用户手机号
        ImageView back=findViewById(R.id.back);
        mapview=findViewById(R.id.mapView);
        button_feedback=findViewById(R.id.button_feedback);
        ImageView carpool_phone_img=findViewById(R.id.carpool_phone_img);
        LinearLayout call_ll = findViewById(R.id.call_ll);
        tostart_bottom=findViewById(R.id.tostart_bottom);
        tostart_top=findViewById(R.id.tostart_top);
        driverinformation=findViewById(R.id.driverinformation);
        text_time=findViewById(R.id.text_time);
        text_maxnum=findViewById(R.id.text_maxnum);
        text_payway=findViewById(R.id.text_payway);
        carpool_notification_one=findViewById(R.id.carpool_notification_one);
        mine_circle_icon=findViewById(R.id.mine_circle_icon);
        driverContactname=findViewById(R.id.driverContactname);
        text_carno=findViewById(R.id.text_carno);
        carpool_start_Address=findViewById(R.id.carpool_start_Address);
        carpool_end_Address=findViewById(R.id.carpool_end_Address);
        ImageView image_refund=findViewById(R.id.image_refund);
        textisProxyOrder=findViewById(R.id.textisProxyOrder);
        //背景的人数
        text_passengers=findViewById(R.id.text_passengers);
        drivingexperience=findViewById(R.id.drivingexperience);
        text_carage=findViewById(R.id.text_carage);
        text_ordestatus=findViewById(R.id.text_ordestatus);
        text_mileage=findViewById(R.id.text_mileage);

        //初始化地图控制器对象
        init(savedInstanceState);

        //司机信息
        initNetwork();


        // Registering a null listener leaves this row with no click action, so only
        // carpool_phone_img starts dialing.
        call_ll.setOnClickListener(null);
        back.setOnClickListener(this);
        image_refund.setOnClickListener(this);  //单个退款
        button_feedback.setOnClickListener(this); //发起投诉
        carpool_phone_img.setOnClickListener(this);
        tostart_top.setOnClickListener(this);
        tostart_bottom.setOnClickListener(this);
    }

    /**
     * 司机信息
     */
    private void initNetwork(){
        //请求订单详情（司机信息）
        HashMap<String, String> hashMap = new HashMap<>();
        // Each key is added only when its value is non-null, so an absent id or phone is left out
        // of the posted form rather than sent as null.
        if (mainOrderId != null) {
            hashMap.put("mainOrderId", mainOrderId);
        }
        if (subOrderId != null) {
            hashMap.put("subOrderId", subOrderId);
        }
        if (phone != null) {
            hashMap.put("phone", phone);
        }
        // All view changes inside this callback are posted with runOnUiThread, so they run on the
        // main thread whichever thread delivers the response.
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int result = res.getInt("code");
                    String message = res.getString("message");
                    // Only code 1 fills the screen; any other code toasts the server message, and
                    // code 1 with a null data field changes nothing.
                    if (result == 1) { //code为1成功
                        if (!res.isNull("data")) {
                            JSONObject data = res.getJSONObject("data");
                            // getInt, getString and getDouble throw JSONException when a key is
                            // missing or its value has the wrong type, so one bad field skips the
                            // whole UI update below.
                            int subOrderStatus = data.getInt("subOrderStatus"); //订单状态
                            String payWay=data.getString("payWay"); //支付方式
                            // The refund amount read here is the figure shown in the payment text.
                            String orderMoney=data.getString("refundMoney"); //退款金额
                            String driverContactMan=data.getString("driverContactMan");   //司机的联系人
                            // Written here, before the UI runnable, and later read by the dial
                            // click.
                            driverContactPhone=data.getString("driverContactPhone"); //司机的联系人电话
                            String carNo=data.getString("carNo"); //车牌号
                            String startDay=data.getString("startDay");  //发车的日期时间
                            String startTime=data.getString("startTime");  //发车的开始时间
                            String endTime=data.getString("endTime");  //发车的最晚到达时间
                            int maxPeopleNum=data.getInt("maxPeopleNum");   //乘客最大容量（拼车固定座位数）
                            startAddr=data.getString("subStartAddressDetails"); //出发起点的详细地址 获取的规划路线的起点
                            String endAddr=data.getString("subEndAddressDetails");//目的的详细地址
                            String driverHeadImg=data.getString("driverHeadImg"); //司机头像
                            // Read by the feedback click and by the runnable below.
                            isComplaint=data.getString("isComplaint"); //是否已申诉过 0.未申诉,1.已申诉
                            // Kept in fields because setfromandtoMarker1 and its delayed camera
                            // move read them instead of taking parameters.
                            startLng=data.getDouble("startLng");  //起点经度
                            startLat=data.getDouble("startLat");//起点纬度
                            int isProxyOrder=data.getInt("isProxyOrder");   //是否代办订单 0不是，1是
                            String drivingAge=data.getString("drivingAge");   //司机驾龄
                            String carAge=data.getString("carAge"); //车龄
                            String mileage=data.getString("mileage"); //行驶里程
                            //修改UI线程
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only "1" changes the button text; any other value keeps the
                                    // label from the layout.
                                    if(TextUtils.equals(isComplaint,"1")){
                                        //已投诉
                                        button_feedback.setText("投诉中");
                                    }
                                    // payWay "0" and "1" select two distinct refund-channel texts,
                                    // and every other value selects the balance text; for example
                                    // payWay "2" with refundMoney "12.5" shows "已退回余额12.5元".
                                    if(TextUtils.equals(payWay,"0")){
                                        text_payway.setText("已退回支付宝"+orderMoney+"元");
                                    }else if(TextUtils.equals(payWay,"1")){
                                        text_payway.setText("已退回微信"+orderMoney+"元");
                                    }else {
                                        text_payway.setText("已退回余额"+orderMoney+"元");
                                    }



                                    // Status 14 is the only value that changes these three texts;
                                    // any other status leaves the layout defaults.
                                    if(subOrderStatus==14){
                                        carpool_notification_one.setText("您已爽约，行程结束");
                                        text_passengers.setText("已爽约");
                                        text_ordestatus.setText("已爽约");
                                    }
                                    // INVISIBLE still keeps the label's space in the layout; a
                                    // value other than 0 or 1 leaves the visibility unchanged.
                                    if(isProxyOrder==1){
                                        textisProxyOrder.setVisibility(View.VISIBLE);
                                    }else if(isProxyOrder==0){
                                        textisProxyOrder.setVisibility(View.INVISIBLE);
                                    }
                                    drivingexperience.setText(drivingAge);  //司机驾龄
                                    text_carage.setText(carAge);  //车龄
                                    /**
                                     * 头像
                                     */
                                    RequestOptions options = new RequestOptions()
                                            .placeholder(R.drawable.logo_image)
                                            .fallback(R.drawable.logo_image)
                                            .error(R.drawable.logo_image);
                                    // The logo drawable is shown while the image loads, when the
                                    // URL is null, and when loading fails.
                                    Glide.with(CarpoolBreakActivity.this).load(driverHeadImg)
                                            .apply(options).into(mine_circle_icon);
                                    // A mileage of "35" displays as "全程35km".
                                    text_mileage.setText("全程"+mileage+"km"); //行驶里程

                                    // Only the first character of the contact name is kept and
                                    // followed by "师傅"; an empty name shows just "师傅".
                                    String substring = driverContactMan.isEmpty() ? "" : driverContactMan.substring(0, 1);
                                    driverContactname.setText(substring+"师傅");  //司机的联系人名字（司机）
                                    text_carno.setText(carNo);   //车牌号
                                    // The text is built as the day, a space, then start-end, then
                                    // " 出发•"; startTime "08:00" with endTime "09:00" gives "...
                                    // 08:00-09:00 出发•".
                                    text_time.setText(startDay + " " + startTime + "-" + endTime + " 出发•"); //用车时间（开启服务的时间）
                                    // maxPeopleNum 4 displays as "4人拼•".
                                    text_maxnum.setText(maxPeopleNum + "人拼•"); //拼车固定座位数
                                    carpool_end_Address.setText(endAddr);   //目的地地址
                                    carpool_start_Address.setText(startAddr);//出发起点的详细地址

                                    //获取的规划路线的起点
                                    setfromandtoMarker1(startAddr);
                                }
                            });
                        }
                    } else {
                        //失败Toast提示
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(CarpoolBreakActivity.this,message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A parse failure is only printed, so the screen keeps its layout defaults and
                    // no toast appears.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 初始化地图控制器对象
     */
    private void init(Bundle savedInstanceState) {
        // mapview.onCreate must receive the saved state before getMap is called.
        mapview.onCreate(savedInstanceState);
        // The null check ensures that the map settings and the location style are applied only
        // once.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);//不展示地图背景点击定位的按钮
            //定位蓝点的对象
            MyLocationStyle myLocationStyle;
            myLocationStyle = new MyLocationStyle();
            //设置camera的缩放级别
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            //设置定位的类型为定位模式
            myLocationStyle.myLocationType(1);
            // 自定义系统定位蓝点-myLocationIcon
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory
                    .fromResource(R.drawable.transparency));
            //设置连续定位模式下精度圆圈的填充颜色，都不想显示可以通过设置philColor和creColor都为全透明来实现不显示精度圈
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            //设置连续定位模式下精度圈的边框颜色，都不想显示可以通过设置philColor和creColor都为全透明来实现不显示精度圈
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            //设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
            myLocationStyle.showMyLocation(true);
            //设置定位蓝点的Style
            aMap.setMyLocationStyle(myLocationStyle);
            //启动定位
            aMap.setMyLocationEnabled(true);
        }
    }

    /**
     * 给地图添加marker(自定义样式1)   获取的规划路线的起点
     */
    private void setfromandtoMarker1(String startAddress) {
        // The try covers all of the marker and camera setup, so any exception here is printed and
        // the rest of the screen is unaffected.
        try {
            //加载自定义的布局样式，
            View inflate = getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            // The address is set on the inflated view before fromView turns it into the marker
            // icon, so the address text appears inside the marker.
            TextView startmarker = inflate.findViewById(R.id.startmarker);
            startmarker.setText(startAddress);
            // A coordinate of exactly 0.0 counts as missing, so mStartPoint is built only when
            // both values are nonzero.
            if (startLat!=0.0&&startLng!=0.0){
                mStartPoint = new LatLonPoint(startLat, startLng);
            }
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            //在指定位置画一个自定义的图片
            aMap.addMarker(new MarkerOptions().position(latLng)
                    .icon(BitmapDescriptorFactory.fromView(inflate)));
            // The camera is moved only for nonzero coordinates, and the move is delayed by 500 ms.
            // This method runs inside runOnUiThread, so the new Handler posts to the main thread,
            // and the runnable reads startLat and startLng when it fires.
            if (startLat!=0.0&&startLng!=0.0){
                //延时半秒
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("TAG", "run: ");
                        //直接移到设置的位置
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(
                                new LatLng(startLat,startLng)));
                    }
                }, 500);
            }
        } catch (Exception r) {
            r.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.button_feedback:   //发起投诉
                // A tap is dropped when it comes 500 ms or less after the last accepted tap; with
                // lastClick at 1000 ms, a tap at 1400 is ignored and a tap at 1600 goes through.
                // The early return leaves onClick without reaching break.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                /**
                 * 未申诉跳转到投诉的页面
                 * 0.未申诉,1.已申诉
                 */
                if(TextUtils.equals(isComplaint,"0")){
                    // Both ids are passed on, and request code 200 is the value that
                    // onActivityResult checks for.
                    Intent intent1 = new Intent(this, CarpoolComplaintActivity.class);
                    intent1.putExtra("mainOrderId", mainOrderId); //订单id
                    intent1.putExtra("subOrderId", subOrderId);
                    startActivityForResult(intent1, 200);
                }else if(TextUtils.equals(isComplaint,"1")){
                    // This is reached after the server reports "1" or after onActivityResult has
                    // set "1".
                    ToastUtils.showToast(this,"已投诉");
                }

                break;
            case R.id.carpool_phone_img:

                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                /**
                 * 点击拨号(联系人)
                 */
                if (TextUtils.isEmpty(driverContactPhone)) {
                    // With no contact phone the click ends here and no dialer opens.
                    break;
                }
                // ACTION_DIAL opens the dialer with the number filled in and leaves the call to
                // the user, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driverContactPhone));
                startActivity(intent);
                break;
            case R.id.image_refund:  //订单单个退款

                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                //退款详情
                HashMap<String,String> hashMap = new HashMap<>();
                // Unlike initNetwork, these values are put into the map even when they are null.
                hashMap.put("mainOrderId", mainOrderId);
                hashMap.put("phone", phone);
                hashMap.put("subOrderId", subOrderId);
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/trans/getRefundDetail", hashMap, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int result = res.getInt("code");
                            String message = res.getString("message");
                            // As with the detail request, code 1 with null data does nothing, and
                            // any other code toasts the message.
                            if (result == 1){  //code为1成功
                                if (!res.isNull("data")){
                                    // Each field is read from a fresh getJSONObject("data"), and a
                                    // missing key throws and skips the dialog.
                                    String payType = res.getJSONObject("data").getString("payType");
                                    String refundTime = res.getJSONObject("data").getString("refundTime");
                                    String refundReason = res.getJSONObject("data").getString("refundReason");
                                    String refundMoney = res.getJSONObject("data").getString("refundMoney");
                                    //修改ui线程
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The dialog receives the four refund values just as
                                            // they arrived, as strings.
                                            MyDialog.showSelectStartTime(CarpoolBreakActivity.this,payType,refundTime,refundReason,refundMoney);
                                        }
                                    });
                                }
                            }else {
                                //失败Toast提示
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CarpoolBreakActivity.this,message);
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

                // This collapses the driver panel and leaves only the arrow that expands it again.
                driverinformation.setVisibility(View.GONE);
                tostart_bottom.setVisibility(View.GONE);
                tostart_top.setVisibility(View.VISIBLE);
                break;
            case R.id.tostart_top:

                // This restores the driver panel and the arrow that collapses it.
                driverinformation.setVisibility(View.VISIBLE);
                tostart_bottom.setVisibility(View.VISIBLE);
                tostart_top.setVisibility(View.GONE);
                break;
        }
    }

}
