package com.quarilor.consumer_android.Carpool;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener{
    private MapView  mapview;
    private AMap aMap;
    private String mainOrderId;
    private String subOrderId;
    private String phone;
    private LBSTraceClient lbsTraceClient;
    private TextView carpool_title;
    private TextView carpool_notification_one;
    private TextView text_ordestatus;
    private RelativeLayout relative_immediately;
    private TextView text_passengers;
    private Dialog dialog;
    private RelativeLayout traveltime;
    private ImageView image_refund;
    private Button button_cancel;
    private long lastClick;
    private String startAddr;
    private String endAddr;
    private double endLat;
    private double endLng;
    private Handler handler_driver = new Handler();
    private void initdrivertrajectory(){
        Log.e("TAG","initdrivertrajectory: ");
        String  url="http://api.carpool.example/userCarpool/order/findTrack";
        HashMap<String, String> stringStringHashMap=new HashMap<>();
        stringStringHashMap.put("mainOrderId",mainOrderId) ;
        stringStringHashMap.put("subOrderId",subOrderId) ;
        stringStringHashMap.put("phone",phone) ;
        NetworkUtils.sendPost(url, stringStringHashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    String result=res.getString("result");
                    if (result.equals("true")) {
                        if (!res.isNull("data")){
                            JSONArray data=res.getJSONArray("data");
                            List<TraceLocation> latLngs = new ArrayList<>();
                            latLngs.clear();
                            final List<LatLng> list = new ArrayList<>();
                            list.clear();
                            for (int i =0;i<data.length();i++){
                                JSONObject jsonObject = data.getJSONObject(i);
                                TraceLocation traceLocation=new TraceLocation();
                                traceLocation.setLatitude(jsonObject.getDouble("lat"));
                                traceLocation.setLongitude(jsonObject.getDouble("lng"));
                                traceLocation.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle"))));
                                traceLocation.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed"))));
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                    long time1 = date_after.getTime();
                                    traceLocation.setTime(time1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                double lat=jsonObject.getDouble("lat");
                                double lng=jsonObject.getDouble("lng");
                                list.add(new LatLng(lat, lng));
                                latLngs.add(traceLocation);
                            }
                            JSONObject jsonObject1 = data.getJSONObject(0);
                            final double startlat1=jsonObject1.getDouble("lat");
                            final double startlng1=jsonObject1.getDouble("lng");
                            final String startName=jsonObject1.getString("addressName");
                            JSONObject jsonObject = data.getJSONObject(data.length() - 1);
                            final  double endlat2=jsonObject.getDouble("lat");
                            final  double endlng2=jsonObject.getDouble("lng");
                            final String endName=jsonObject.getString("addressName");
                               runOnUiThread(new Runnable() {
                                   @Override
                                   public void run() {
                                       if (handler_driver != null) {
                                           handler_driver.removeCallbacks(runnable);
                                       }
                                       // Draw the corrected track; if correction fails, draw the raw points
                                       lbsTraceClient.queryProcessedTrace(0, latLngs, 2, new TraceListener() {
                                           @Override
                                           public void onRequestFailed(int i, String s) {
                                               Log.e("TAG","onFinished");
                                               setfromandtoMarker1(startName, endName, startlat1, startlng1, endlat2, endlng2);
                                               AMap aMap = mapview.getMap();
                                               aMap.addPolyline(new PolylineOptions().
                                                       addAll(list).width(25).color(Color.parseColor("#5ECC26")));
                                           }

                                           @Override
                                           public void onTraceProcessing(int i, int i1, List<LatLng> list) {
                                               Log.e("TAG","onFinished1");
                                           }

                                           @Override
                                           public void onFinished(int i, List<LatLng> list, int i1, int i2) {
                                               Log.e("TAG","onFinished2");
                                               aMap.clear();
                                               setfromandtoMarker1(startName, endName, startlat1, startlng1, endlat2, endlng2);
                                               AMap aMap = mapview.getMap();
                                               aMap.addPolyline(new PolylineOptions().
                                                       addAll(list).width(25).color(Color.parseColor("#5ECC26")));
                                           }
                                       });
                                   }
                               });

                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler_driver != null) {
                                        handler_driver.removeCallbacks(runnable);
                                    }
                                    setfromandtoMarker( startAddr,endAddr);
                                }
                            });
                        }
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (handler_driver != null) {
                                    handler_driver.removeCallbacks(runnable);
                                }
                                setfromandtoMarker( startAddr,endAddr);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    private void initcode(){
        final AMapLocUtils aMapLocUtils = new AMapLocUtils();
        aMapLocUtils.getLonLat(CarpoolSuccess1Activity.this, new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                final double latitude = aMapLocation.getLatitude();
                final  double longitude= aMapLocation.getLongitude();
                String  url="http://api.carpool.example/userCarpool/order/checkDistance";
                HashMap<String, String> stringStringHashMap=new HashMap<>();
                stringStringHashMap.put("oneLat",String.valueOf(endLat)) ;
                stringStringHashMap.put("oneLng",String.valueOf(endLng)) ;
                stringStringHashMap.put("twoLat",String.valueOf(latitude)) ;
                stringStringHashMap.put("twoLng",String.valueOf(longitude)) ;
                stringStringHashMap.put("phone",phone) ;
                NetworkUtils.sendPost(url, stringStringHashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) return;
                        try {
                            final String result=res.getString("result");
                            final String msg=res.getString("msg");
                            final double data=res.getDouble("data");
                            if (result.equals("true")){
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (handler_driver != null) {
                                                    handler_driver.removeCallbacks(runnable);
                                                }
                                                initconfirm(data);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, msg, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER,0,0);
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
        });

    }
    private void  initconfirm(double data){
        final Dialog dialog_confirm = new Dialog(CarpoolSuccess1Activity.this);
        dialog_confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog_confirm.getWindow();
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_confirm.setContentView(R.layout.confirmarrivaldestination);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_confirm.getWindow().setGravity(Gravity.BOTTOM);
        dialog_confirm.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel= dialog_confirm.findViewById(R.id.iv_cancel);
        Button button_determine = dialog_confirm.findViewById(R.id.button_determine);
        Button button_manymore = dialog_confirm.findViewById(R.id.button_manymore);
        TextView cancel_text = dialog_confirm.findViewById(R.id.cancel_text);
        BigDecimal bigDecimal = new BigDecimal(data);
        BigDecimal result = bigDecimal.divide(new BigDecimal("1000"), 2, BigDecimal.ROUND_HALF_UP);
        cancel_text.setText("距离您的终点"+result+"km,确定要下车吗？");


        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_confirm!=null){
                    dialog_confirm.dismiss();
                    dialog_confirm.cancel();
                }
            }
        });
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AMapLocUtils aMapLocUtils = new AMapLocUtils();
                aMapLocUtils.getLonLat(CarpoolSuccess1Activity.this, new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation aMapLocation) {
                        String province = aMapLocation.getProvince();
                        String city = aMapLocation.getCity();
                        String district = aMapLocation.getDistrict();
                        String str=province+city+district;
                        String address_detailed = aMapLocation.getAddress();
                        String substring = address_detailed.substring(str.length(), address_detailed.length());
                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();
                        String  url="http://api.carpool.example/userCarpool/order/userConfirmArriveEnd";
                        HashMap<String, String> stringStringHashMap=new HashMap<>();
                        stringStringHashMap.put("mainOrderId",mainOrderId);
                        stringStringHashMap.put("phone",phone);
                        stringStringHashMap.put("subOrderId",subOrderId);
                        stringStringHashMap.put("userEndAddr",city+district+substring) ;
                        stringStringHashMap.put("userEndLat",String.valueOf(latitude)) ;
                        stringStringHashMap.put("userEndLng",String.valueOf(longitude)) ;
                        NetworkUtils.sendPost(url, stringStringHashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) return;
                                try {
                                    String result=res.getString("result");
                                    final String msg=res.getString("msg");
                                    if (result.equals("true")){
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_confirm.dismiss();
                                                dialog_confirm.cancel();
                                                if (handler_driver != null) {
                                                    handler_driver.removeCallbacks(runnable);
                                                }
                                                carpool_title.setText("已完成详情");
                                                carpool_notification_one.setText("订单已完成");
                                                text_ordestatus.setText("已完成");
                                                text_passengers.setVisibility(View.GONE);
                                                relative_immediately.setVisibility(View.GONE);
                                                traveltime.setVisibility(View.VISIBLE);
                                                image_refund.setVisibility(View.VISIBLE);
                                                button_cancel.setVisibility(View.GONE);
                                                HashMap<String, String> stringStringHashMap1=new HashMap<>();
                                                stringStringHashMap1.put("subOrderId",subOrderId);
                                                stringStringHashMap1.put("phone",phone);
                                                NetworkUtils.sendPost("http://api.carpool.example/userCarpool/luckyDraw/isCanLuckyDraw",stringStringHashMap1,
                                                        CarpoolSuccess1Activity.this,new NetworkUtils.HttpCallback(){
                                                            @Override
                                                            public void onSuccess(JSONObject res) {
                                                                if (res == null) return;
                                                                try {
                                                                    if (res.getString("result").equals("true")){
                                                                        final String data=res.getString("data");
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
                                                initdrivertrajectory();
                                                EventBus.getDefault().post("dropout");

                                            }
                                        });
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(CarpoolSuccess1Activity.this, msg, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER,0,0);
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
                });

            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_confirm.dismiss();
                dialog_confirm.cancel();
            }
        });
        dialog_confirm.setCancelable(false);
        dialog_confirm.show();
    }
    private void initwhethercancel(int deduction,int subOrderStatusx){
        final Dialog dialog = new Dialog(CarpoolSuccess1Activity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.popupwinddow_cancel);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel= dialog.findViewById(R.id.iv_cancel);
        Button button_determine = dialog.findViewById(R.id.button_determine);
        Button button_manymore = dialog.findViewById(R.id.button_manymore);
        TextView cancel_text = dialog.findViewById(R.id.cancel_text);
        TextView text_title = dialog.findViewById(R.id.text_title);
        RelativeLayout relative_cancel = dialog.findViewById(R.id.relative_cancel);
        if (deduction==0){
            text_title.setText("无责取消订单");
            if (subOrderStatusx==2) {
                cancel_text.setText("司机已经接单了，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？？");
            }else if (subOrderStatusx==3){
                cancel_text.setText("司机已出发，正在接同行乘客，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？？");
            }else if (subOrderStatusx==4){
                cancel_text.setText("司机正在前往您的位置，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            }else if (subOrderStatusx==5){
                cancel_text.setText("司机已到达您的位置，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            }
        } else{
            text_title.setText("有责取消订单");
            if (subOrderStatusx==2) {
                cancel_text.setText("司机已经接单了，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？");
            }else if (subOrderStatusx==3){
                cancel_text.setText("司机已出发，正在接同行乘客，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？");
            }else if (subOrderStatusx==4){
                cancel_text.setText("司机正在前往您的位置，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？？");
            }else if (subOrderStatusx==5){
                cancel_text.setText("司机已到达您的位置，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？？");
            }
        }
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                iniitcancel();

            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        relative_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Toast.makeText(CarpoolSuccess1Activity.this,"跳转到取消规则页面",Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }


}
