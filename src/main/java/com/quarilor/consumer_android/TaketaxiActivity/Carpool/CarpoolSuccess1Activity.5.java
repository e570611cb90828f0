package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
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
import com.quarilor.consumer_android.Utils.ToastUtils;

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

/**
 * Screen for a carpool order after matching. It shows the driver's track on the map and handles
 * arrival confirmation, the post-trip lottery check and the cancel prompt.
 */
public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {
    private AMap aMap;
    private Button button_cancel;
    private TextView carpool_notification_one;
    private TextView carpool_title;
    private String endAddr;
    private double endLat;
    private double endLng;
    private ImageView image_refund;
    private long lastClick;
    private LBSTraceClient lbsTraceClient;
    private String mainOrderId;
    private MapView mapview;
    private String phone;
    private RelativeLayout relative_immediately;
    private String startAddr;
    private String subOrderId;
    private TextView text_ordestatus;
    private TextView text_passengers;
    private RelativeLayout traveltime;

    //跟随司机
    private void initdrivertrajectory() {

        Log.e("TAG", "initdrivertrajectory: ");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("mainOrderId", mainOrderId);
        hashMap.put("subOrderId", subOrderId);
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findTrack", hashMap, this, new NetworkUtils.HttpCallback() {

            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) return;
                try {
                    int result = res.getInt("code");
                    if (result == 1) {
                        if (!res.isNull("data")) {
                            JSONArray data = res.getJSONArray("data");
                            List<TraceLocation> latLngs = new ArrayList<>();
                            latLngs.clear();
                            List<LatLng> list = new ArrayList<>();
                            list.clear();
                            // Builds two parallel lists from the same points. latLngs goes to the
                            // trace-correction request, and list is kept for the raw fallback
                            // polyline.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);

                                TraceLocation traceLocation = new TraceLocation();
                                traceLocation.setLatitude(jsonObject.getDouble("lat")); //纬度
                                traceLocation.setLongitude(jsonObject.getDouble("lng")); //经度
                                // angle and speed arrive as doubles and are narrowed to float
                                // through their string form.
                                traceLocation.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle")))); //方向角
                                traceLocation.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed")))); //速度

                                // createTime must match this pattern and is read in the device's
                                // default time zone. If parsing fails, the point is still added
                                // with no time set.
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                    long time1 = date_after.getTime(); //时间：毫秒
                                    traceLocation.setTime(time1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                double lat = jsonObject.getDouble("lat");
                                double lng = jsonObject.getDouble("lng");
                                list.add(new LatLng(lat, lng));

                                latLngs.add(traceLocation);
                            }


                            // An empty data array makes getJSONObject(0) throw JSONException. The
                            // outer catch only logs it, so no marker or line is drawn and runnable
                            // is not removed.
                            JSONObject jsonObject1 = data.getJSONObject(0);
                            //起点
                            final double startlat1 = jsonObject1.getDouble("lat");
                            final double startlng1 = jsonObject1.getDouble("lng");
                            final String startName = jsonObject1.getString("addressName");

                             JSONObject jsonObject2 = data.getJSONObject(data.length() - 1);
                            //终点
                            final double endlat2 = jsonObject2.getDouble("lat");
                            final double endlng2 = jsonObject2.getDouble("lng");
                            final String endName = jsonObject2.getString("addressName");


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Cancels pending posts of runnable before the map is drawn,
                                    // so it cannot fire again after the track is shown.
                                    if (handler_driver !=null){
                                        handler_driver.removeCallbacks(runnable);
                                    }

                                    lbsTraceClient.queryProcessedTrace(0, latLngs, 2, new TraceListener() {
                                        @Override
                                        public void onRequestFailed(int i, String s) {
                                            Log.e("TAG", "onFinished");

                                            //请求失败
                                            setfromandtoMarker1(startName, endName, startlat1, startlng1, endlat2, endlng2);

                                            AMap map = mapview.getMap();
                                            //画线
                                            map.addPolyline(new PolylineOptions().addAll(list).
                                                    width(25).color(Color.parseColor("#5ECC26")));
                                        }


                                        @Override
                                        public void onTraceProcessing(int i, int i1, List<LatLng> list) {
                                            Log.e("TAG", "onFinished1");
                                        }

                                        @Override
                                        public void onFinished(int i, List<LatLng> list, int i1, int i2) {
                                            Log.e("TAG", "onFinished2");

                                            // The success path clears every overlay before
                                            // redrawing. The failure path above does not, so there
                                            // the fallback line is added on top of whatever is
                                            // already shown.
                                            aMap.clear();//清除地图上所有覆盖物

                                            //起点至终点
                                            setfromandtoMarker1(startName, endName, startlat1, startlng1, endlat2, endlng2);
                                            //显示历史轨迹
                                            AMap map = mapview.getMap();

                                            //画线
                                            map.addPolyline(new PolylineOptions().addAll(list).
                                                    width(25).color(Color.parseColor("#5ECC26")));
                                        }
                                    });

                                }
                            });

                        } else {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (handler_driver !=null){
                                        handler_driver.removeCallbacks(runnable);
                                    }
                                    // With no track data, or when code is not 1, only the order's
                                    // own start and end addresses are marked.
                                    setfromandtoMarker(startAddr, endAddr);
                                }
                            });
                        }

                    } else {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (handler_driver !=null){

                                    handler_driver.removeCallbacks(runnable);
                                }

                                setfromandtoMarker(startAddr, endAddr);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private Handler handler_driver = new Handler();

    /**
     * Gets the current location, asks the server how far it is from the destination, and then
     * shows the arrival dialog. A code other than 1 shows the server's message as a toast.
     */
    private void initcode() {

        new AMapLocUtils().getLonLat(CarpoolSuccess1Activity.this, new AMapLocUtils.LonLatListener() {
            @Override
            public void getLonLat(AMapLocation aMapLocation) {
                double latitude = aMapLocation.getLatitude();
                double longitude = aMapLocation.getLongitude();
                HashMap<String, String> hashMap = new HashMap<>();

                // Point one is the order's destination and point two is the device's current
                // position. The server returns the distance between them in metres, as the
                // conversion in initconfirm expects.
                hashMap.put("oneLat", String.valueOf(endLat));
                hashMap.put("oneLng", String.valueOf(endLng));
                hashMap.put("twoLat", String.valueOf(latitude));
                hashMap.put("twoLng", String.valueOf(longitude));
                hashMap.put("phone", phone);

                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/checkDistance", hashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {

                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) return;
                        try {
                            int result = res.getInt("code");
                            // msg is read before code is checked. A reply without "msg" throws
                            // here, so neither branch runs.
                            final String msg = res.getString("msg");
                            if (result == 1) {

                                final double data = res.getDouble("data");

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            if (handler_driver !=null){

                                                handler_driver.removeCallbacks(runnable);
                                            }

                                            // Stays inside this try so that an exception while
                                            // building the dialog is only logged on the UI thread.
                                            initconfirm(data);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CarpoolSuccess1Activity.this, msg);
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

    //到达目的地、确认下车
    private void initconfirm(double data){

        final Dialog dialog_confirm = new Dialog(this);
        dialog_confirm.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_confirm.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_confirm.setContentView(R.layout.confirmarrivaldestination);
        //使dialog宽度充满屏幕
        dialog_confirm.getWindow().setLayout(-1, -2);
        dialog_confirm.getWindow().setGravity(Gravity.BOTTOM);
        dialog_confirm.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog_confirm.findViewById(R.id.iv_cancel);
        Button button_determine = dialog_confirm.findViewById(R.id.button_determine);
        Button button_manymore = dialog_confirm.findViewById(R.id.button_manymore);
        TextView cancel_text = dialog_confirm.findViewById(R.id.cancel_text);
        //此时获取到距离目的地的距离  m转换为km,小数点后留两位小数
        BigDecimal bigDecimal = new BigDecimal(data);
        // Converts metres to kilometres, rounded half-up to two places. Example: 2345.0 m gives
        // 2.345, shown as 2.35 km. A NaN or infinite distance makes the BigDecimal constructor
        // throw NumberFormatException, which the try in initcode catches, so the dialog never
        // appears.
        BigDecimal result = bigDecimal.divide(new BigDecimal("1000"), 2, BigDecimal.ROUND_HALF_UP);
        cancel_text.setText("距离您的终点" + result + "km,确定要下车吗？");


        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_confirm.dismiss();
            }
        });

        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Takes a fresh location at the moment of confirmation instead of reusing the one
                // from initcode. The drop-off point sent to the server is therefore where the user
                // tapped.
                new AMapLocUtils().getLonLat(CarpoolSuccess1Activity.this, new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation aMapLocation) {

                        String province = aMapLocation.getProvince();
                        String city = aMapLocation.getCity();
                        String district = aMapLocation.getDistrict();
                        String address = province + city + district;
                        // Strips the province, city and district prefix by length only, so it
                        // assumes getAddress() starts with exactly those three strings. If the
                        // full address is shorter than that prefix, substring throws
                        // StringIndexOutOfBoundsException and nothing is sent.
                        String detailAddress = aMapLocation.getAddress().substring(address.length());

                        double latitude = aMapLocation.getLatitude();
                        double longitude = aMapLocation.getLongitude();
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("mainOrderId", mainOrderId);
                        hashMap.put("phone", phone);
                        hashMap.put("subOrderId", subOrderId);

                        // The province is left out of the address sent to the server. Only city,
                        // district and the remaining detail are kept.
                        hashMap.put("userEndAddr", city + district + detailAddress);
                        hashMap.put("userEndLat", String.valueOf(latitude));
                        hashMap.put("userEndLng", String.valueOf(longitude));

                        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/userConfirmArriveEnd", hashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {

                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) return;
                                try {
                                    int result = res.getInt("code");
                                    final String msg = res.getString("msg");
                                    if (result == 1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog_confirm.dismiss();

                                                if (handler_driver !=null){

                                                    handler_driver.removeCallbacks(runnable);
                                                }
                                                // Once the server accepts the drop-off, the screen
                                                // switches to its completed state. The travel-time
                                                // and refund views appear, and the cancel controls
                                                // are hidden.
                                                carpool_title.setText("已完成详情");
                                                carpool_notification_one.setText("订单已完成");
                                                text_ordestatus.setText("已完成");
                                                text_passengers.setVisibility(View.GONE);
                                                relative_immediately.setVisibility(View.GONE);
                                                traveltime.setVisibility(View.VISIBLE);
                                                image_refund.setVisibility(View.VISIBLE);
                                                button_cancel.setVisibility(View.GONE);

                                                //判断订单是否可以抽奖,抽奖
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("subOrderId", subOrderId);
                                                hashMap.put("phone", phone);
                                                // Only code 1 opens the lottery through
                                                // setEvaluation. Any other code is silently ignored.
                                                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/luckyDraw/isCanLuckyDraw", hashMap, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {

                                                    @Override
                                                    public void onSuccess(JSONObject res) {
                                                        if (res == null) return;
                                                        try {
                                                            int result = res.getInt("code");
                                                            //当碰巧该订单处在抽奖时间之内
                                                            if (result == 1) {

                                                                final String data = res.getString("data");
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
                                                // Reloads the driver's track so the finished trip is
                                                // redrawn on the map.
                                                initdrivertrajectory();


                                                // This is posted as soon as the lottery request is
                                                // sent, without waiting for its reply. Subscribers
                                                // that accept String events on the default bus
                                                // receive it.
                                                EventBus.getDefault().post("dropout");

                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(CarpoolSuccess1Activity.this, msg);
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
            public void onClick(View v) {
                dialog_confirm.dismiss();
            }
        });


        // Back press and outside taps cannot dismiss the dialog. Only the close icon and the two
        // buttons close it.
        dialog_confirm.setCancelable(false);
        dialog_confirm.show();

    }

    //是否取消订单的弹窗
    private void initwhethercancel(int deduction, int subOrderStatusx) {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog.setContentView(R.layout.popupwinddow_cancel);
        //使dialog宽度充满屏幕
        dialog.getWindow().setLayout(-1, -2);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        Button button_determine = dialog.findViewById(R.id.button_determine);
        Button button_manymore = dialog.findViewById(R.id.button_manymore);
        TextView cancel_text = dialog.findViewById(R.id.cancel_text);
        TextView text_title = dialog.findViewById(R.id.text_title);

        RelativeLayout relative_cancel = dialog.findViewById(R.id.relative_cancel);
        // deduction 0 selects the no-fault wording; any other value selects the at-fault wording.
        // For subOrderStatusx outside 2 to 5, the message keeps whatever the layout defines.
        if (deduction == 0) {//无责取消
            text_title.setText("无责取消订单");
            if (subOrderStatusx == 2) {
                cancel_text.setText("司机已经接单了，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？？");
            } else if (subOrderStatusx == 3) {
                cancel_text.setText("司机已出发，正在接同行乘客，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？？");
            } else if (subOrderStatusx == 4) {
                cancel_text.setText("司机正在前往您的位置，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            } else if (subOrderStatusx == 5) {
                cancel_text.setText("司机已到达您的位置，此时取消订单将全额退回车费，但是消耗一次无责取消的机会，确定要取消吗？");
            }

        } else {
            text_title.setText("有责取消订单");

            if (subOrderStatusx == 2) {
                cancel_text.setText("司机已经接单了，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？");
            } else if (subOrderStatusx == 3) {
                cancel_text.setText("司机已出发，正在接同行乘客，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？");
            } else if (subOrderStatusx == 4) {
                cancel_text.setText("司机正在前往您的位置，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？？");
            } else if (subOrderStatusx == 5) {
                cancel_text.setText("司机已到达您的位置，此时取消订单将按照取消规则扣除部分车费，确定要取消吗？？");
            }
        }

        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before calling initcancel, so the prompt is already gone while the
                // cancel request runs.
                dialog.dismiss();
                initcancel();
            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        relative_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //1000ms内重复点击则不处理
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Toast.makeText(CarpoolSuccess1Activity.this, "跳转到取消规则页面", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

}
