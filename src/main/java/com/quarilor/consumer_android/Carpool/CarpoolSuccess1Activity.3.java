package com.quarilor.consumer_android.Carpool;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.Person;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a carpool order's route on the map and handles its actions: cancel, confirm arrival,
 * evaluate, complain, refund details, reward, live itinerary and calling the driver.
 */
public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {
    //判断用户是否暴力点击
    private long lastClick = 0L;

    private MapView mapview;
    private AMap aMap;

    private RelativeLayout traveltime;//行程时间

    private Button button_cancel, button_feedback;//取消订单/投诉反馈

    private LinearLayout driverinformation;
    private LinearLayout tostart_bottom;
    private LinearLayout tostart_top;

    private double startLng;
    private double startLat;
    private double endLng;
    private double endLat;
    /**
     * Status 11 or 12 clears the marker before redrawing, and 14 switches the refund button to the
     * refund detail request.
     */
    private int subOrderStatus;

    private ImageView image_refund;//退款单
    private ImageView carpool_reward;//打赏
    /**
     * Holds the string from the order detail; "0" and "1" are the only values acted on.
     */
    private String isComplaint; //是否已经投诉
    private String driverContactPhone;
    private Marker marker;
    private String phone;
    private String mainOrderId;
    private String subOrderId;
    private int isAppraisal;
    private String startAddr;
    private String endAddr;
    private String driverHeadImg;
    Handler handler = new Handler();
    private List<Person> list_Safety;//取消原因
    private LatLonPoint mStartPoint;//起点
    private LatLonPoint mEndPoint;//终点
    /**
     * Used only by setfromandtoMarker1, separate from mStartPoint and mEndPoint.
     */
    private LatLonPoint mStartPoint1;//起点
    private LatLonPoint mEndPoint1;//终点

    private MarqueeText marqueetext; //行车指引信息
    private String businessAreaName;
    private void init(Bundle savedInstanceState) {
        // Runs only while aMap is unset; mapview.onCreate must come before getMap so the map is
        // ready to be configured.
        if (aMap == null) {
            mapview.onCreate(savedInstanceState);
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            MyLocationStyle myLocationStyle=new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            // Starting zoom level is 12; later camera moves change only the centre and keep this
            // zoom.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            //自定义定位小蓝点的Marker标注
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));

            //设置圆形的填充颜色
            myLocationStyle.radiusFillColor(android.R.color.transparent);

            //自定义精度范围的圆形边框颜色
            myLocationStyle.strokeColor(android.R.color.transparent);
            myLocationStyle.showMyLocation(true);
            // 将自定义的 myLocationStyle 对象添加到地图上
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
        }
    }


    private void setfromandtoMarker( String startAddr, String endAddr) {
        try {
            // Inflated without a parent; fromView renders the view to a bitmap, so the label text
            // must be set before addMarker.
            View customstart = getLayoutInflater().inflate(R.layout.customizemarkerstart,null);
            TextView startmarker= (TextView) customstart.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);

            View customend = getLayoutInflater().inflate(R.layout.customizemarkerend,null);
            TextView endmarker= (TextView) customend.findViewById(R.id.endmarker);
            endmarker.setText(endAddr);
            // A zero latitude or longitude is treated as missing, so the point is rebuilt only
            // when both are non-zero; otherwise mStartPoint keeps whatever it held before.
            if(startLat!=0 && startLng!=0){ //纬度经度
                mStartPoint = new LatLonPoint(startLat, startLng);//起点
            }
            if(endLat!=0 && endLng!=0){ //纬度经度
                mEndPoint = new LatLonPoint(endLat, endLng);//终点
            }
            // Any exception from here on, including a point that was never built, lands in the
            // empty catch below, so in that case no markers are added and the camera does not
            // move.
            LatLng latLng=new LatLng(mStartPoint.getLatitude(),mStartPoint.getLongitude());
            LatLng endlatLng=new LatLng(mEndPoint.getLatitude(),mEndPoint.getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).
                    icon(BitmapDescriptorFactory.fromView(customstart)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).
                    icon(BitmapDescriptorFactory.fromView(customend)));
            if(startLat!=0 && startLng!=0){
                // The camera is re-centred 500 ms later; changeLatLng keeps the zoom set in init
                // and only moves the centre.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("TAG", "run: ");
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                    }
                },500);
            }
        }catch (Exception e){
        }
    }
    /**
     * Same steps as setfromandtoMarker, but the coordinates come in as arguments and are kept in
     * mStartPoint1 and mEndPoint1; a null argument throws on unboxing and is caught below.
     */
    private void setfromandtoMarker1( String startAddr, String endAddr, Double startlat1, Double startlng1,Double endlat2, Double endLng2) {
        try {
            View customstart = getLayoutInflater().inflate(R.layout.customizemarkerstart,null);
            TextView startmarker= (TextView) customstart.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);

            View customend = getLayoutInflater().inflate(R.layout.customizemarkerend,null);
            TextView endmarker= (TextView) customend.findViewById(R.id.endmarker);
            endmarker.setText(endAddr);
            if(startlat1!=0 && startlng1!=0){ //纬度经度
                mStartPoint1 = new LatLonPoint(startlat1, startlng1);//起点
            }
            if(endlat2!=0 && endLng2!=0){ //纬度经度
                mEndPoint1 = new LatLonPoint(endlat2, endLng2);//终点
            }
            LatLng latLng=new LatLng(mStartPoint1.getLatitude(),mStartPoint1.getLongitude());
            LatLng endlatLng=new LatLng(mEndPoint1.getLatitude(),mEndPoint1.getLongitude());
            aMap.addMarker(new MarkerOptions().position(latLng).
                    icon(BitmapDescriptorFactory.fromView(customstart)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).
                    icon(BitmapDescriptorFactory.fromView(customend)));
            if(startLat!=0 && startLng!=0){
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("TAG", "run: ");
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                    }
                },500);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * Loads the order detail into the fields used by the click handlers, then redraws the start
     * and end markers on the main thread.
     */
    private void initNetworkx() {
        HashMap<String, String> hashMap = new HashMap<>();
        // Null identifiers are left out of the request rather than sent as empty values.
        if(mainOrderId!=null) {
            hashMap.put("mainOrderId", mainOrderId);
        }
        if(subOrderId!=null) {
            hashMap.put("subOrderId", subOrderId);
        }
        if(phone!=null) {
            hashMap.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/findOrderDetail", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // Fields are parsed on the callback's thread and every view or map change is
                // posted with runOnUiThread.
                if (res == null) return;
                try {
                    String result = res.getString("result");
                    // message is read even on success, and getString throws if a key is absent;
                    // that JSONException is caught below, so a reply without it shows nothing.
                    String message = res.getString("message");
                    if (result.equals("true")) {//调用成功
                        // A successful result with a null data object updates no field and shows
                        // no message.
                        if(!res.isNull("data")) {
                            JSONObject data = res.getJSONObject("data");
                            startAddr = data.getString("subStartAddressDetails");
                            endAddr = data.getString("subEndAddressDetails");
                            driverHeadImg = data.getString("driverHeadImg");
                            isComplaint = data.getString("isComplaint");
                            startLng = data.getDouble("startLng");
                            startLat = data.getDouble("startLat");
                            endLng = data.getDouble("endLng");
                            endLat = data.getDouble("endLat");

                            subOrderStatus = data.getInt("subOrderStatus");
                            businessAreaName = data.getString("businessAreaName");
                            isAppraisal = data.getInt("isAppraisal");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // For status 11 or 12 the current marker is removed before
                                        // the start and end markers are drawn again.
                                        if (subOrderStatus == 12 || subOrderStatus == 11) {
                                            if (marker != null) {
                                                marker.remove();
                                            }
                                        }
                                        setfromandtoMarker(startAddr,endAddr);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    } else { //失败
                        runOnUiThread( new Runnable() {
                            @Override
                            public void run() {
                                //实例化Toast
                                Toast toast=Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                //调用setGravity方法设置Toast显示位置
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                //显示Toast
                                toast.show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back://返回的点击事件
                finish();
                // finish() does not end this method, so the marquee still has its focus turned off
                // after the call.
                marqueetext.setEnableFocus(false);
                break;
            case R.id.button_cancel: //取消订单或者确认到达目的地
                // The cancel button waits 1300 ms between taps while the other buttons wait 1000
                // ms; all of them share lastClick, so a tap on any guarded button also blocks the
                // others for that window.
                if (System.currentTimeMillis() - lastClick <= 1300) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The action is picked by the button's visible text, so these strings must match
                // exactly what is set on the button; any text other than the first three falls to
                // the last branch, which repeats the evaluation request.
                if(button_cancel.getText().toString().equals("取消订单")) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    if (mainOrderId != null) {
                        hashMap.put("mainOrderId", mainOrderId);
                    }
                    if(subOrderId!=null) {
                        hashMap.put("subOrderId", subOrderId);
                    }
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/searchIsResponsibility", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) return;
                            try {
                                String result = res.getString("result");
                                String message = res.getString("message");
                                if (result.equals("true")) {//调用成功
                                    if (!res.isNull("data")) {
                                        // deduction and subStatus from the responsibility check
                                        // are passed unchanged to initwhethercancel on the main
                                        // thread.
                                        final int deduction = res.getJSONObject("data").getInt("deduction");
                                        final int subOrderStatusx = res.getJSONObject("data").getInt("subStatus");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    initwhethercancel(deduction, subOrderStatusx);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }else{
                                        runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {
                                                //实例化Toast
                                                Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                                //调用setGravity方法设置Toast显示位置
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                //显示Toast
                                                toast.show();
                                            }
                                        });
                                    }
                                } else {
                                    runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            //实例化Toast
                                            Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                            //调用setGravity方法设置Toast显示位置
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            //显示Toast
                                            toast.show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else if(button_cancel.getText().toString().equals("确认到达目的地")){
                    initcode();
                }else if(button_cancel.getText().toString().equals("参与评价")){
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("subOrderId", subOrderId);
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/luckyDraw/isCanLuckyDraw", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) return;
                            try {
                                String result = res.getString("result");
                                // A false result shows nothing.
                                if (result.equals("true")) {//调用成功
                                    final String data = res.getString("data");
                                    runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            // isAppraisal is the value from the last order detail
                                            // load; 0 opens the evaluation dialog with the
                                            // returned data string, 1 only shows an already
                                            // evaluated notice, and other values do nothing.
                                            if (isAppraisal == 0) {
                                                try {
                                                    dialog_evaluate(data);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (isAppraisal == 1) {
                                                // This code already runs on the main thread, so
                                                // runOnUiThread runs the Runnable at once.
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //实例化Toast
                                                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "已评价", Toast.LENGTH_SHORT);
                                                        //调用setGravity方法设置Toast显示位置
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        //显示Toast
                                                        toast.show();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                else{
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("subOrderId", subOrderId);
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/luckyDraw/isCanLuckyDraw", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) return;
                            try {
                                String result = res.getString("result");
                                if (result.equals("true")) {//调用成功
                                    final String data = res.getString("data");
                                    runOnUiThread( new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAppraisal == 0) {
                                                try {
                                                    dialog_evaluate(data);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            } else if (isAppraisal == 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        //实例化Toast
                                                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, "已评价", Toast.LENGTH_SHORT);
                                                        //调用setGravity方法设置Toast显示位置
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        //显示Toast
                                                        toast.show();
                                                    }
                                                });
                                            }
                                        }
                                    });

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
                break;
            case R.id.button_feedback:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // "0" opens the complaint form and "1" warns against a repeat complaint; any other
                // value does nothing.
                if (isComplaint.equals("0")) {
                    Intent intent = new Intent(this, CarpoolComplaintActivity.class);
                    if (mainOrderId != null) {
                        intent.putExtra("mainOrderId", mainOrderId);
                    }
                    if(subOrderId!=null) {
                        intent.putExtra("subOrderId", subOrderId);
                    }
                    // Request code 200 marks this launch when its result comes back to this
                    // activity.
                    startActivityForResult(intent, 200);
                } else if (isComplaint.equals("1")) {
                    //实例化Toast
                    Toast toast=Toast.makeText(this, "请勿重复投诉", Toast.LENGTH_SHORT);
                    //调用setGravity方法设置Toast显示位置
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    //显示Toast
                    toast.show();
                }

                break;
            case R.id.carpool_reward:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                showNumber();
                break;
            case R.id.image_refund:   //退款单
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Status 14 fetches the refund details and shows them in a dialog; every other
                // status opens the fare details screen instead.
                if(subOrderStatus==14){ //已退款
                    HashMap<String, String> hashMap = new HashMap<>();
                    if (mainOrderId != null) {
                        hashMap.put("mainOrderId", mainOrderId);
                    }
                    hashMap.put("phone", phone);
                    if(subOrderId!=null) {
                        hashMap.put("subOrderId", subOrderId);
                    }
                        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/trans/getRefundDetail", hashMap, this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) return;
                                try {
                                    String result = res.getString("result");
                                    String message = res.getString("message");
                                    if (result.equals("true")) {//调用成功
                                        if(!res.isNull("data")){
                                            // All four refund fields are read as strings and
                                            // passed to showSelectStartTime in this order.
                                            final String payType=res.getJSONObject("data").getString("payType");
                                            final String refundTime=res.getJSONObject("data").getString("refundTime");
                                            final String refundReason=res.getJSONObject("data").getString("refundReason");
                                            final String refundMoney=res.getJSONObject("data").getString("refundMoney");
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    try {
                                                        showSelectStartTime(payType,refundTime, refundReason,refundMoney);
                                                    }catch (Exception e){
                                                        e.printStackTrace();
                                                    }
                                                }
                                            });
                                        }

                                    } else { //失败
                                        runOnUiThread( new Runnable() {
                                            @Override
                                            public void run() {
                                                //实例化Toast
                                                Toast toast=Toast.makeText(CarpoolSuccess1Activity.this, message, Toast.LENGTH_SHORT);
                                                //调用setGravity方法设置Toast显示位置
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                //显示Toast
                                                toast.show();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                }else{
                    Intent intent_fared = new Intent(this, CarpoolFaredetailsActivity.class);//退款单
                    if (mainOrderId != null) {
                        intent_fared.putExtra("mainOrderId", mainOrderId);
                    }
                    if(subOrderId!=null) {
                        intent_fared.putExtra("subOrderId", subOrderId);
                    }
                    startActivity(intent_fared);
                }
                break;
            case R.id.traveltime: //实时行程
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent_time = new Intent(this, Carpool_Order_itineraryActivity.class);
                if (mainOrderId != null) {
                    intent_time.putExtra("mainOrderId", mainOrderId);
                }
                if(subOrderId!=null) {
                    intent_time.putExtra("subOrderId", subOrderId);
                }
                startActivity(intent_time);
                break;
            // tostart_top and tostart_bottom toggle each other: this one shows the driver panel
            // and the collapse handle, the next case hides them again.
            case R.id.tostart_top:
                driverinformation.setVisibility(View.VISIBLE);
                tostart_bottom.setVisibility(View.VISIBLE);
                tostart_top.setVisibility(View.GONE);
                break;
            case R.id.tostart_bottom:
                driverinformation.setVisibility(View.GONE);
                tostart_bottom.setVisibility(View.GONE);
                tostart_top.setVisibility(View.VISIBLE);
                break;

            case R.id.carpool_phone_img://点击打电话给司机
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // ACTION_DIAL only fills in the dialer and the user places the call, so no call
                // permission is needed.
                Intent intent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+driverContactPhone));
                startActivity(intent);
                break;
            default:
                break;
        }
    }



    /**
     * Builds a new list on every call and replaces any earlier one; the six reasons are kept in
     * this order.
     */
    private void initdata() {//取消原因
        list_Safety = new ArrayList<>();
        list_Safety.add(new Person("临时改变行程", 0));
        list_Safety.add(new Person("换用其他交通工具", 0));
        list_Safety.add(new Person("订单错误，重新预约", 0));
        list_Safety.add(new Person("长时间无司机接单", 0));
        list_Safety.add(new Person("与司机沟通不和谐", 0));
        list_Safety.add(new Person("其他", 0));
    }
}
