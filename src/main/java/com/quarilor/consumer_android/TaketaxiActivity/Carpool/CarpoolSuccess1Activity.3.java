package com.quarilor.consumer_android.TaketaxiActivity.Carpool;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.MarqueeText;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.core.chat.ChatManager;
import com.quarilor.core.chat.weight.ChatMessageBottomView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class CarpoolSuccess1Activity extends BaseActivity implements View.OnClickListener {


    private int isAppraisal;


    private String subOrderId;

    private String mainOrderId;

    private String phone;
    private MapView mapview;
    private AMap aMap;
    private Marker marker;

    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private LatLonPoint mStartPoint1;
    private LatLonPoint mEndPoint1;

    private String startAddr;
    private String endAddr;
    private String isComplaint;
    private double startLng;
    private double startLat;
    private double endLng;
    private double endLat;
    private int subOrderStatus;
    private String driverContactPhone;
    private String driverHeadImg;
    private MarqueeText marqueetext;
    private String driverUserId;

    private Handler handler = new Handler();
    private Button button_cancel;
    private Button button_feedback;
    private ChatMessageBottomView message_img;
    private LinearLayout driverinformation;
    private LinearLayout tostart_top;
    private LinearLayout tostart_bottom;

    private String businessAreaName;

    private RelativeLayout traveltime;
    private ImageView image_refund;
    private ImageView carpool_reward;

    /* Cancellation reasons */
    private List<ComplaintSon> list_Safety;
    private long lastClick;


    private void init(Bundle savedInstanceState) {
        if (aMap == null) {
            mapview.onCreate(savedInstanceState);
            aMap = mapview.getMap();

            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.
                    fromResource(R.drawable.transparency));
            myLocationStyle.radiusFillColor(android.R.color.transparent);
            myLocationStyle.strokeColor(android.R.color.transparent);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);

        }

    }


    /**
     * Draws the start and end markers of the order and centres the map on the start point.
     */
    private void setfromandtoMarker(String startAddr, String endAddr) {
        try {
            View startView = getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = startView.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);

            View endView = getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = endView.findViewById(R.id.endmarker);
            endmarker.setText(endAddr);

            if (startLat != 0 && startLng != 0) {
                mStartPoint = new LatLonPoint(startLat, startLng);
            }
            if (endLat != 0 && endLng != 0) {
                mEndPoint = new LatLonPoint(endLat, endLng);
            }

            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());

            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(startView)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromView(endView)));


            if (startLat != 0 && startLng != 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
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

    /**
     * Draws start and end markers at the given coordinates.
     */
    private void setfromandtoMarker1(String startAddr, String endAddr, Double startlat1,
                                     Double startlng1, Double endlat2, Double endLng2) {
        try {
            View startView = getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = startView.findViewById(R.id.startmarker);
            startmarker.setText(startAddr);

            View endView = getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = endView.findViewById(R.id.endmarker);
            endmarker.setText(endAddr);

            if (startlat1 != 0 && startlng1 != 0) {
                mStartPoint1 = new LatLonPoint(startlat1, startlng1);
            }
            if (endlat2 != 0 && endLng2 != 0) {
                mEndPoint1 = new LatLonPoint(endlat2, endLng2);
            }

            LatLng latLng = new LatLng(mStartPoint1.getLatitude(), mStartPoint1.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint1.getLatitude(), mEndPoint1.getLongitude());

            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(startView)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromView(endView)));


            if (startLat != 0 && startLng != 0) {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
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


    private void initNetworkx() {
        HashMap<String, String> params = new HashMap<>();
        if (mainOrderId != null) {
            params.put("mainOrderId", mainOrderId);
        }
        if (subOrderId != null) {
            params.put("subOrderId", subOrderId);
        }
        if (phone != null) {
            params.put("phone", phone);
        }
        NetworkUtils.sendPost("http://api.carpool.example/userCarpool/order/findOrderDetail", params, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    int result = res.getInt("code");
                    final String message = res.getString("message");
                    if (result == 1) {
                        if (!res.isNull("data")) {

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

                            CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    try {
                                        if (subOrderStatus == 12 || subOrderStatus == 11) {
                                            if (marker != null) {
                                                marker.remove();
                                            }
                                        }
                                        setfromandtoMarker(startAddr, endAddr);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        }
                    } else {
                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                marqueetext.setEnableFocus(false);
                break;
            case R.id.button_feedback:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (TextUtils.equals(isComplaint, "0")) {
                    Intent intent = new Intent(this, CarpoolComplaintActivity.class);
                    if (mainOrderId != null) {
                        intent.putExtra("mainOrderId", mainOrderId);
                    }
                    if (subOrderId != null) {
                        intent.putExtra("subOrderId", subOrderId);
                    }
                    startActivityForResult(intent, 200);
                } else if (TextUtils.equals(isComplaint, "1")) {
                    ToastUtils.showToast(CarpoolSuccess1Activity.this, "\u8bf7\u52ff\u91cd\u590d\u6295\u8bc9");
                }
                break;
            case R.id.traveltime:

                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent_time = new Intent(this, Carpool_Order_itineraryActivity.class);
                if (mainOrderId != null) {
                    intent_time.putExtra("mainOrderId", mainOrderId);
                }
                if (subOrderId != null) {
                    intent_time.putExtra("subOrderId", subOrderId);
                }
                startActivity(intent_time);
                break;
            case R.id.image_refund:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (subOrderStatus == 14) {

                    HashMap<String, String> selectparams = new HashMap<>();
                    if (mainOrderId != null) {
                        selectparams.put("mainOrderId", mainOrderId);
                    }
                    selectparams.put("phone", phone);
                    if (subOrderId != null) {
                        selectparams.put("subOrderId", subOrderId);
                    }


                    NetworkUtils.sendPost("http://api.carpool.example/userCarpool/trans/getRefundDetail", selectparams, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                int result = res.getInt("code");
                                final String message = res.getString("message");
                                if (result == 1) {
                                    if (!res.isNull("data")) {

                                        String payType = res.getJSONObject("data").getString("payType");
                                        String refundTime = res.getJSONObject("data").getString("refundTime");
                                        String refundReason = res.getJSONObject("data").getString("refundReason");
                                        String refundMoney = res.getJSONObject("data").getString("refundMoney");

                                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    MyDialog.showSelectStartTime(CarpoolSuccess1Activity.this, payType, refundTime, refundReason, refundMoney);

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }
                                } else {
                                    CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {

                    Intent intent_fared = new Intent(this, CarpoolFaredetailsActivity.class);
                    if (mainOrderId != null) {
                        intent_fared.putExtra("mainOrderId", mainOrderId);
                    }
                    if (subOrderId != null) {
                        intent_fared.putExtra("subOrderId", subOrderId);
                    }
                    startActivity(intent_fared);
                }
                break;
            case R.id.message_img:
                Log.e("TAG", "onClick: ");
                if (!TextUtils.isEmpty(driverUserId)) {
                    ChatManager.getInstance().newChatActivity(driverUserId);
                }
                break;
            case R.id.carpool_reward:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                showNumber();
                break;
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
            case R.id.button_cancel:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                // The button's current label decides which action it performs.
                if (TextUtils.equals(button_cancel.getText().toString(), "\u53d6\u6d88\u8ba2\u5355")) {
                    HashMap<String, String> params = new HashMap<>();
                    if (mainOrderId != null) {
                        params.put("mainOrderId", mainOrderId);
                    }
                    if (subOrderId != null) {
                        params.put("subOrderId", subOrderId);
                    }

                    params.put("phone", phone);

                    NetworkUtils.sendPost("http://api.carpool.example/userCarpool/order/searchIsResponsibility", params, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                int result = res.getInt("code");
                                final String message = res.getString("message");
                                if (result == 1) {
                                    if (!res.isNull("data")) {

                                        int deduction = res.getJSONObject("data").getInt("deduction");
                                        int subOrderStatusx = res.getJSONObject("data").getInt("subStatus");

                                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                try {
                                                    initwhethercancel(deduction,subOrderStatusx);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    } else {
                                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                            }
                                        });
                                    }

                                } else {
                                    CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            ToastUtils.showToast(CarpoolSuccess1Activity.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (TextUtils.equals(button_cancel.getText().toString(), "\u786e\u8ba4\u5230\u8fbe\u76ee\u7684\u5730")) {

                    initcode();
                } else if (TextUtils.equals(button_cancel.getText().toString(), "\u53c2\u4e0e\u8bc4\u4ef7")) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subOrderId", subOrderId);
                    map.put("phone", phone);

                    NetworkUtils.sendPost("http://api.carpool.example/userCarpool/luckyDraw/isCanLuckyDraw", map, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    final String data=res.getString("data");
                                    CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                        if (isAppraisal == 0) {
                                            try {
                                                setEvaluation(data);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        } else if (isAppraisal == 1) {
                                            CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                                public void run() {
                                                    ToastUtils.showToast(CarpoolSuccess1Activity.this, "\u5df2\u8bc4\u4ef7");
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
                } else {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("subOrderId", subOrderId);
                    map.put("phone", phone);

                        NetworkUtils.sendPost("http://api.carpool.example/userCarpool/luckyDraw/isCanLuckyDraw", map, CarpoolSuccess1Activity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res == null) {
                                    return;
                                }
                                try {
                                    int code = res.getInt("code");
                                    if (code == 1) {
                                        final String data=res.getString("data");
                                        CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (isAppraisal == 0) {
                                                    try {
                                                        setEvaluation(data);
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                } else if (isAppraisal == 1) {
                                                    CarpoolSuccess1Activity.this.runOnUiThread(new Runnable() {
                                                        public void run() {
                                                            ToastUtils.showToast(CarpoolSuccess1Activity.this, "\u5df2\u8bc4\u4ef7");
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
            case R.id.carpool_phone_img:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + driverContactPhone));
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
                break;
        }
    }

    /**
     * Fills the list of cancellation reasons.
     */
    private void initdata() {
        list_Safety = new ArrayList<>();
        list_Safety.clear();
        list_Safety.add(new ComplaintSon("\u4e34\u65f6\u6539\u53d8\u884c\u7a0b", 0));
        list_Safety.add(new ComplaintSon("\u6362\u7528\u5176\u4ed6\u4ea4\u901a\u5de5\u5177", 0));
        list_Safety.add(new ComplaintSon("\u8ba2\u5355\u9519\u8bef\uff0c\u91cd\u65b0\u9884\u7ea6", 0));
        list_Safety.add(new ComplaintSon("\u957f\u65f6\u95f4\u65e0\u53f8\u673a\u63a5\u5355", 0));
        list_Safety.add(new ComplaintSon("\u4e0e\u53f8\u673a\u6c9f\u901a\u4e0d\u548c\u8c10", 0));
        list_Safety.add(new ComplaintSon("\u5176\u4ed6", 0));
    }

}
