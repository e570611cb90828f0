/*
 * Runs one ride order screen, from fare estimate through waiting, driver pickup, trip, payment,
 * cancellation and rating, and picks its layout from the string field orderStatus. Start-up reads
 * phone and userId from preferences and the order from intent extras. It then places start and end
 * markers and starts an asynchronous driving-route search, whose callback either asks for a fare
 * estimate (no status) or applies the layout for the current status. CustomMessage events
 * delivered through EventBus overwrite orderStatus and switch the layout while the screen is open.
 * A Handler loop polls the driver position every 6 seconds; onPause stops it and onResume restarts
 * it for statuses 1 to 3. Taps post form requests through NetworkUtils and open pay, complaint and
 * rules screens, whose results return to onActivityResult under request codes 200 and 101.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Driver;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.quarilor.consumer_android.Activity.AccountingRulesActivity;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.Adapter.DetailsAdapter;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.ComplaintActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.PayActivity;
import com.quarilor.consumer_android.Utils.AMapUtil;
import com.quarilor.consumer_android.Utils.DrivingRouteOverlay;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.MyTextView;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmCallActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
    private RelativeLayout call_llx;
    private LinearLayout call_ll;
    private ImageView back;
    private Button button_valuation;
    private TextView title;
    private TextView confim_Call_tv;
    private TextView confim_Start_value;
    private TextView confim_End_value;
    private TextView confim_Time_value;
    private TextView confim_Phone_value;
    private TextView confim_call_hint;
    private TextView confim_call_yue;
    private MapView mapview;
    private AMap aMap;
    private Button confim_Call_btn, confim_Call_cancel;
    /**
     * startlat and startlng arrive as string extras and are parsed with Double.parseDouble in
     * SetFromAndToMarker and by the locate button, so they must hold numeric text; a null value
     * makes the parse throw.
     */
    private String startlat = null;
    private String startlng = null;
    private String starttitle = null;
    /**
     * endlat and endlng are built from double extras with a 0.00 default, so a missing extra
     * becomes the text "0.0" rather than null.
     */
    private String endlat, endlng, endtitle = null;
    private String phone = null, userId = null;
    private String adcode = null;
    /**
     * Fare text shown on screen and passed to PayActivity; filled from the countMoney extra or a
     * status 4 push, and used as the fallback price when no newer amount exists.
     */
    private String expectPrice = null;
    /**
     * Order creation time in epoch milliseconds, shown as month, day, hour and minute; several
     * writers treat 0 as no time and skip formatting it.
     */
    private long createTime;
    private LinearLayout confim_Phone_ll;
    private LinearLayout confim_Time_ll;
    private LinearLayout confim_Start_ll;
    private LinearLayout confim_End_ll;
    private LinearLayout confim_call_tv_ll;
    private ImageView tostart_top, tostart_bottom;
    private View confim_time_line;
    private View confim_end_line;
    /**
     * Read once from the countMoney extra; PayComplete prefers it over expectPrice, which
     * getIntentData reads from the same extra.
     */
    private String countMoney;
    private LinearLayout confim_price_ll;
    private TextView confim_price_value;
    private View confim_price_line;
    /**
     * Amount sent to PayActivity when nonzero. It is set from the parsed countMoney extra, from a
     * status 4 push, or from the fee in a cancellation response; for example 12.5 is sent as
     * "12.5".
     */
    private double waitingfee;
    private Intent intent;
    private ImageView driver_location;
    private int isappraisal;
    /**
     * Kept between cancellation responses: a response without data, or whose data code is -3,
     * leaves the earlier value, which starts at 0.
     */
    private int needToPay; // 是否需要支付
    private LinearLayout confim_reason_ll;
    private TextView confim_reason_tv;
    private View confim_reason_line;
    /**
     * Estimated fare from the getCharges reply; it stays 0.0 until that call succeeds, and the
     * call button refuses to place an order while it is 0 or below.
     */
    private double data;
    private String driverContactPhone;
    private RouteSearch mRouteSearch;
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private final int ROUTE_TYPE_DRIVE = 2;
    private String orderStatus = null;
    private String username = null;
    private Dialog loadingDialog;
    private Dialog dialog1;
    private Dialog dialog2;
    /**
     * Last failure message from getCharges, shown when the call button is tapped before any fare
     * has arrived.
     */
    private String msg;
    private String callphone = null, cancelReason = null;
    private LBSTraceClient lbsTraceClient;
    /**
     * One timestamp shared by every debounced tap, so a tap on one control also blocks other
     * controls inside the window: 1000 ms for the main buttons, 100 ms for rating choices and 500
     * ms for feedback.
     */
    private double lastClick;
    private String cancelcontent = null;
    private Dialog dialog_Evaluation;
    private Dialog dialog_cancel;
    /**
     * Current order id; 0 until the intent, an order response or a push supplies it, and sent as
     * decimal text in every order request.
     */
    private long orderid;
    /**
     * Rating sent with feedback: 0, 1 or 2 by tapped option. It starts at 1 and is not reset when
     * the rating dialog is rebuilt.
     */
    private int appraisal = 1;
    /**
     * Cancellation reasons for the reason picker; each carries a che flag that the picker's
     * confirm button scans for the value 1.
     */
    private List<ComplaintSon> list_Safety;
    /**
     * The code inside a cancellation response's data object; -3 selects the cancelled layout
     * without the reason row. It keeps its prior value when a response has no data.
     */
    private int drivecode;
    /**
     * Gate for the location loop. OpenHandler sets it and CloseHandler clears it; the runnable
     * checks it before sending and again before drawing, so a response that lands after
     * CloseHandler neither redraws nor reschedules.
     */
    private boolean polling;
    /*
     * 开启计时器
     * */
    private final Handler handler = new Handler();
    /**
     * One poll step. It posts the order id, type 1 and phone; on code 1 it redraws the driver
     * marker on the UI thread and schedules the next step 6000 ms later. A non-1 code or a network
     * error also reschedules, while a JSONException ends the loop until OpenHandler starts it
     * again.
     */
    private final Runnable runnable = new Runnable() {

        @SuppressLint("WrongConstant")
        @Override
        public void run() {
            // A step rescheduled by a late error or non-1 reply after CloseHandler ran ends here,
            // which is what stops the loop.
            if (!polling) {
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("orderId", String.valueOf(orderid));
            map.put("type", "1");
            map.put("phone", phone);
            NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/Driver/findDriverAddress", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        // x is used as longitude and y as latitude, as the LatLng built below
                        // shows.
                        if (res.getInt("code") == 1) {
                            double x = res.getJSONObject("data").getDouble("x");
                            double y = res.getJSONObject("data").getDouble("y");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!polling) {
                                        return;
                                    }
                                    // clear removes every overlay, including the start and end
                                    // markers and any drawn route or trajectory, so while polling
                                    // runs only the latest driver marker is left.
                                    aMap.clear();
                                    MyLocationStyle myLocationStyle = new MyLocationStyle();
                                    myLocationStyle.myLocationType(5);
                                    aMap.setMyLocationStyle(myLocationStyle);
                                    aMap.setMyLocationEnabled(true);

                                    LatLng endlatLng = new LatLng(y, x);
                                    // The taxi icon is used only for status 3; any other status
                                    // gets the ride icon.
                                    if (orderStatus != null && TextUtils.equals(orderStatus, "3")) {
                                        aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi)));
                                    } else {
                                        aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ride_icon)));
                                    }
                                    // Rescheduled after drawing, so the 6-second gap is counted
                                    // from the redraw, not from the request.
                                    handler.postDelayed(runnable, 6000);
                                }
                            });
                        } else {
                            // Any other reply code retries on the same 6000 ms schedule; the next
                            // run returns early if polling was cleared meanwhile.
                            handler.postDelayed(runnable, 6000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    // Network failures retry on the same schedule rather than ending the loop.
                    handler.postDelayed(runnable, 6000);
                }
            });
        }
    };

    /**
     * intent is stored before initView because getIntentData reads it. The trace client is created
     * afterwards; it is used only inside the asynchronous track-reply callback.
     */
    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_call);
        intent = getIntent();
        initView(savedInstanceState);

        lbsTraceClient = new LBSTraceClient(getApplicationContext());

    }

    /**
     * Binds every view, then runs setup in a fixed order: EventBus registration, map, cancel
     * reasons, click listeners, push alias and finally getIntentData. getIntentData needs the map,
     * views and reasons in place before it runs. phone and userId come from the private
     * "transition" preferences and stay null if never saved.
     */
    private void initView(Bundle savedInstanceState) {
        SharedPreferences pre = getSharedPreferences("transition", MODE_PRIVATE);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);

        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        confim_Call_tv = findViewById(R.id.confim_Call_tv);
        confim_call_tv_ll = findViewById(R.id.confim_Call_tv_ll);
        confim_call_tv_ll.setOnClickListener(this);
        confim_call_yue = findViewById(R.id.confim_Call_yue);
        confim_Call_btn = findViewById(R.id.confim_Call_btn);
        confim_Call_cancel = findViewById(R.id.confim_Call_cancel);
        confim_Start_value = findViewById(R.id.confim_Start_value);
        confim_Start_ll = findViewById(R.id.confim_Start_ll);
        confim_End_value = findViewById(R.id.confim_End_value);
        confim_End_ll = findViewById(R.id.confim_End_ll);
        confim_Time_value = findViewById(R.id.confim_Time_value);
        confim_Time_ll = findViewById(R.id.confim_Time_ll);
        confim_Phone_value = findViewById(R.id.confim_Phone_value);

        confim_Phone_ll = findViewById(R.id.confim_Phone_ll);
        confim_call_hint = findViewById(R.id.confim_Call_hint);
        mapview = findViewById(R.id.mapView);
        confim_end_line = findViewById(R.id.confim_End_line);
        confim_time_line = findViewById(R.id.confim_Time_line);
        driver_location = findViewById(R.id.driver_location);

        confim_Phone_value.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
        confim_price_ll = findViewById(R.id.confim_price_ll);
        confim_price_value = findViewById(R.id.confim_price_value);
        confim_price_line = findViewById(R.id.confim_price_line);
        confim_reason_ll = findViewById(R.id.confim_reason_ll);
        confim_reason_tv = findViewById(R.id.confim_reason_tv);
        confim_reason_line = findViewById(R.id.confim_reason_line);

        tostart_top = findViewById(R.id.tostart_top);
        button_valuation = findViewById(R.id.button_valuation);
        tostart_bottom = findViewById(R.id.tostart_bottom);
        call_llx = findViewById(R.id.call_llx);
        call_ll = findViewById(R.id.call_ll);
        MyTextView textview = findViewById(R.id.mytextview);
        textview.setSelected(true);

        // Guarded with isRegistered because EventBus throws when the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initMap(savedInstanceState);
        initCancel();
        initOnclick();
        if (userId != null) {
            JPushInterface.setAlias(this, 0, userId);
        }
        getIntentData(savedInstanceState);

        // The rate button appears only for status 5. An isappraisal of 1 shows the rated label,
        // and onClick compares the button text with that label to choose between a toast and the
        // rating dialog.
        if (TextUtils.equals(orderStatus, "5")) {
            button_valuation.setVisibility(View.VISIBLE);
            if (isappraisal == 1) {
                button_valuation.setText("已评价");
                button_valuation.setBackgroundResource(R.drawable.valuation_hui);
            }
        }
    }

    void initOnclick() {
        back.setOnClickListener(this);
        button_valuation.setOnClickListener(this);
        tostart_top.setOnClickListener(this);
        // call_ll gets a null listener, so taps on it are not routed to onClick.
        call_ll.setOnClickListener(null);
        tostart_bottom.setOnClickListener(this);
        confim_Phone_ll.setOnClickListener(this);
        driver_location.setOnClickListener(this);
        confim_Call_cancel.setOnClickListener(this);
        confim_Call_btn.setOnClickListener(this);
    }

    /**
     * Asks the server whether this order can still take a complaint. Code 1 turns the cancel
     * button into an active complaint button; any other code marks it as already complained. A
     * JSONException leaves the button unchanged.
     */
    private void initComplaint() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("orderId", String.valueOf(orderid));
        hashMap.put("userId", userId);
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/complaint/checkHaveComplaint", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (res.getInt("code") == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                BtnComplaint();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                BtnComplained();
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
     * Builds a full-screen, untitled prompt over a translucent background for order id, used when
     * a status 0 push arrives. Confirm re-sends the order and adopts the returned status, time and
     * id. Cancel cancels it with type 9 and a fixed reason. The result is also stored in dialog2,
     * which onGetMessage checks to avoid stacking prompts.
     */
    public Dialog dialog_two(Context context, String text, final long id) {
        dialog2 = new Dialog(context);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // Alpha 200 of 255 keeps the overlay colour about 78 percent opaque, so the screen behind
        // stays faintly visible.
        drawable.setAlpha(200);
        dialog2.setContentView(R.layout.dialog_two);//自定义布局
        dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog2.getWindow().setBackgroundDrawable(drawable);
        dialog2.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                //重新呼叫
                HashMap<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("orderId", String.valueOf(id));
                NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderDd/sendRepeatedly", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) {
                            return;
                        }
                        try {
                            int code = res.getInt("code");
                            // The response id replaces orderid, so later polls, cancels and
                            // payments target the re-sent order.
                            if (code == 1) {
                                orderStatus = res.getJSONObject("data").getString("orderStatus");
                                createTime = res.getJSONObject("data").getLong("createTime");
                                orderid = res.getJSONObject("data").getLong("id");
                                call_llx.setVisibility(View.VISIBLE);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A createTime of 0 means the reply gave no time, so the
                                        // label keeps its earlier text.
                                        if (createTime != 0) {
                                            SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
                                            confim_Time_value.setText(sdr.format(createTime));
                                        }
                                    }
                                });
                            } else if (code == -1) {
                                final String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(ConfirmCallActivity.this, msg);
                                    }
                                });

                            } else {
                                final String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(ConfirmCallActivity.this, msg);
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
        // This button cancels the order on the server, not just the dialog. On code 1 the cancel
        // button and waiting panel are hidden; other codes only toast the server message.
        dialog2.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                //取消订单
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("phone", phone);
                // Type 9 with cancelOrderType 0 matches the request initQuXiAo sends, except that
                // the reason text here is fixed.
                map2.put("type", "9");
                map2.put("cancelOrderType", "0");
                map2.put("cancelReason", "超时");
                map2.put("orderId", String.valueOf(id));
                NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderDd/updateDdOrderStatus", map2, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        confim_Call_cancel.setVisibility(View.GONE);
                                        title.setText("取消订单");
                                        call_llx.setVisibility(View.GONE);
                                    }
                                });
                            } else if (code == -1) {
                                final String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(ConfirmCallActivity.this, msg);
                                    }
                                });
                            } else {
                                final String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(ConfirmCallActivity.this, msg);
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
        TextView customText = dialog2.findViewById(R.id.customText);
        customText.setText(text);//自定义的文字信息
        return dialog2;
    }

    /**
     * The aMap null check turns the second call from getIntentData into a no-op, so
     * mapview.onCreate runs once. It sets zoom 16, hides the zoom and locate controls, enables the
     * my-location layer and registers this activity as the route-search listener;
     * searchRouteResult needs mRouteSearch, so this must run first.
     */
    private void initMap(Bundle savedInstanceState) {
        if (aMap == null) {
            mapview.onCreate(savedInstanceState);
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
            mRouteSearch = new RouteSearch(this);
            mRouteSearch.setRouteSearchListener(this);
        }
    }

    //接受极光推送
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage message) {
        // Parses the push extra as JSON and overwrites orderStatus before switching on it, so even
        // ignored statuses such as 5 and 6 replace the field and change what onResume and the taps
        // do. Most branches also parse an embedded "order" JSON string for createTime. A
        // JSONException stops a branch partway and keeps the view changes already made.
        String notificationExtras = message.extra;

        try {
            JSONObject jsonObject = new JSONObject(notificationExtras);
            orderStatus = jsonObject.getString("orderStatus");
            switch (orderStatus) {
                case "0":
                    String order = jsonObject.getString("order");

                    JSONObject orderObject = new JSONObject(order);
                    long id = orderObject.getLong("id");
                    // A new prompt is built only when none is showing, so repeated status 0 pushes
                    // replace a dismissed prompt but never stack a second one.
                    if (dialog2 == null) {
                        dialog2 = dialog_two(this, jsonObject.getString("msg"), id);
                        dialog2.show();
                    } else if (!dialog2.isShowing()) {
                        dialog2 = dialog_two(this, jsonObject.getString("msg"), id);
                        dialog2.show();
                    }

                    title.setText("等待接单");
                    call_llx.setVisibility(View.VISIBLE);
                    break;
                // On acceptance the map is cleared, the driver phone row is filled and shown,
                // polling starts and any resend prompt is closed.
                case "1":
                    call_llx.setVisibility(View.GONE);
                    aMap.clear();
                    String order1 = jsonObject.getString("order");
                    JSONObject orderObject2 = new JSONObject(order1);
                    confim_Phone_ll.setVisibility(View.VISIBLE);
                    confim_end_line.setVisibility(View.VISIBLE);
                    driverContactPhone = orderObject2.getString("driverContactPhone");
                    confim_Phone_value.setText(driverContactPhone);
                    title.setText("司机接单");
                    ToastUtils.showToast(ConfirmCallActivity.this, jsonObject.getString("msg"));
                    // OpenHandler restarts the loop from scratch, so successive pushes for 1, 2
                    // and 3 never run parallel loops.
                    OpenHandler();
                    if (dialog2 != null && dialog2.isShowing()) {
                        dialog2.dismiss();
                    }
                    createTime = orderObject2.getLong("createTime");
                    if (createTime != 0) {
                        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
                        confim_Time_value.setText(sdr.format(createTime));
                    }

                    break;
                case "2":
                    call_llx.setVisibility(View.GONE);

                    title.setText("司机已到达");
                    ToastUtils.showToast(ConfirmCallActivity.this, jsonObject.getString("msg"));
                    OpenHandler();
                    String order2 = jsonObject.getString("order");
                    JSONObject orderObject3 = new JSONObject(order2);
                    createTime = orderObject3.getLong("createTime");
                    if (createTime != 0) {
                        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
                        confim_Time_value.setText(sdr.format(createTime));
                    }
                    break;
                case "3":
                    call_llx.setVisibility(View.GONE);
                    title.setText("进行中");
                    // The removal is followed by OpenHandler below, so polling continues
                    // immediately with a fresh step.
                    handler.removeCallbacks(runnable);
                    confim_Call_cancel.setVisibility(View.GONE);
                    ToastUtils.showToast(ConfirmCallActivity.this, jsonObject.getString("msg"));
                    OpenHandler();
                    String order3 = jsonObject.getString("order");
                    JSONObject orderObject4 = new JSONObject(order3);
                    createTime = orderObject4.getLong("createTime");
                    if (createTime != 0) {
                        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
                        confim_Time_value.setText(sdr.format(createTime));
                    }
                    break;
                case "4":
                    //订单等待支付
                    CloseHandler();
                    WaitForPay();
                    // countMoney from the push becomes both the shown price and waitingfee; for
                    // example "36.0" is displayed and later sent to PayActivity. Text that is not
                    // a number makes parseDouble throw NumberFormatException, which the
                    // JSONException catch does not handle.
                    expectPrice = jsonObject.getString("countMoney");

                    waitingfee = Double.parseDouble(expectPrice);
                    String order4 = jsonObject.getString("order");
                    JSONObject orderObject5 = new JSONObject(order4);
                    createTime = orderObject5.getLong("createTime");
                    confim_Call_tv.setText(expectPrice);
                    if (createTime != 0) {
                        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
                        confim_Time_value.setText(sdr.format(createTime));
                    }
                    // A separate try means a missing id skips only the trajectory request, not the
                    // toast below.
                    try {
                        orderid = orderObject5.getLong("id");
                        initTraJetOry();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    break;
                // Statuses 5 and 6 change only orderStatus, with no view update.
                case "5":
                    break;
                case "6":
                    break;
                case "9":
                    call_llx.setVisibility(View.GONE);
                    // Cancellation is applied only when the pushed orderId text equals the current
                    // id, e.g. orderid 1024 matches "1024" but not "1024.0"; orderStatus was
                    // already replaced either way.
                    if (TextUtils.equals(String.valueOf(orderid), jsonObject.getString("orderId"))) {
                        confim_Call_cancel.setVisibility(View.GONE);
                        title.setText("取消订单");
                        // When both arrows are hidden, the collapse arrow is shown so the expanded
                        // details, including the reason row, can be folded.
                        if (tostart_top.getVisibility() == View.GONE && tostart_bottom.getVisibility() == View.GONE) {
                            tostart_bottom.setVisibility(View.VISIBLE);
                        }
                        CloseHandler();
                        confim_reason_line.setVisibility(View.VISIBLE);
                        confim_reason_ll.setVisibility(View.VISIBLE);
                        String order6 = jsonObject.getString("order");
                        JSONObject orderObject6 = new JSONObject(order6);
                        createTime = orderObject6.getLong("createTime");
                        confim_reason_tv.setText(orderObject6.getString("cancelReason"));
                        ToastUtils.showToast(ConfirmCallActivity.this, jsonObject.getString("msg"));
                        if (createTime != 0) {
                            SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
                            confim_Time_value.setText(sdr.format(createTime));
                        }
                    }

                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the four coordinate strings into mStartPoint and mEndPoint and adds start and end
     * markers. searchRouteResult does nothing until this has set mStartPoint. A null start
     * coordinate makes Double.parseDouble throw NullPointerException.
     */
    private void SetFromAndToMarker() {
        mStartPoint = new LatLonPoint(Double.parseDouble(startlat), Double.parseDouble(startlng));
        mEndPoint = new LatLonPoint(Double.parseDouble(endlat), Double.parseDouble(endlng));

        LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
        LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
        aMap.addMarker(new MarkerOptions()
                .position(latLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
        aMap.addMarker(new MarkerOptions()
                .position(endlatLng)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));

    }

    /**
     * Only ROUTE_TYPE_DRIVE issues a query. The answer arrives asynchronously in
     * onDriveRouteSearched, which then decides the layout for the current status.
     */
    public void searchRouteResult(int routeType, int mode) {
        if (mStartPoint == null) {
            return;
        }
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        if (routeType == ROUTE_TYPE_DRIVE) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 10, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }


    /**
     * Dispatches taps by view id. Four branches share the lastClick debounce, so a tap within 1000
     * ms of any debounced tap is dropped.
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.button_valuation:

                // The rated state lives only in the button text: once it shows the rated label,
                // taps give a toast instead of opening the dialog.
                if (TextUtils.equals(button_valuation.getText().toString(), "已评价")) {
                    ToastUtils.showToast(this, "已评价");
                } else {
                    setEvaluation();
                }
                break;
            case R.id.driver_location:
                // Recentres on the order start point, not on the driver, and does nothing until
                // the map and both start coordinates exist.
                if (aMap != null && startlat != null && startlng != null) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(Double.parseDouble(startlat), Double.parseDouble(startlng))));//改变地图中心点
                }
                break;
            case R.id.tostart_top://展开订单详情
                tostart_bottom.setVisibility(View.VISIBLE);
                tostart_top.setVisibility(View.GONE);
                confim_Time_ll.setVisibility(View.VISIBLE);
                confim_time_line.setVisibility(View.VISIBLE);
                confim_end_line.setVisibility(View.VISIBLE);
                // For status 9 the phone row appears only when a driver phone is known. For status
                // 0 the reason row shows without its line and the phone row is hidden. Any other
                // status shows the phone row and line.
                if (orderStatus != null && TextUtils.equals(orderStatus, "9")) {
                    if (TextUtils.isEmpty(driverContactPhone)) {
                        confim_Phone_ll.setVisibility(View.GONE);
                        confim_reason_line.setVisibility(View.GONE);
                    } else {
                        confim_Phone_ll.setVisibility(View.VISIBLE);
                        confim_reason_line.setVisibility(View.VISIBLE);
                    }
                    confim_reason_ll.setVisibility(View.VISIBLE);
                } else if (orderStatus != null && TextUtils.equals(orderStatus, "0")) {
                    confim_reason_line.setVisibility(View.GONE);
                    confim_reason_ll.setVisibility(View.VISIBLE);
                    confim_Phone_ll.setVisibility(View.GONE);
                } else {
                    confim_Phone_ll.setVisibility(View.VISIBLE);
                    confim_reason_line.setVisibility(View.VISIBLE);
                }

                break;
            // Every detail row is hidden first; for statuses other than 9 and 0 the phone row and
            // reason line then reappear, so they stay visible even when folded.
            case R.id.tostart_bottom://收起订单详情
                tostart_bottom.setVisibility(View.GONE);
                tostart_top.setVisibility(View.VISIBLE);
                confim_Phone_ll.setVisibility(View.GONE);
                confim_reason_ll.setVisibility(View.GONE);
                confim_Time_ll.setVisibility(View.GONE);
                confim_time_line.setVisibility(View.GONE);
                confim_end_line.setVisibility(View.GONE);
                confim_reason_line.setVisibility(View.GONE);
                if (orderStatus != null && TextUtils.equals(orderStatus, "9")) {
                    confim_reason_line.setVisibility(View.GONE);
                    confim_Phone_ll.setVisibility(View.GONE);
                } else if (orderStatus != null && TextUtils.equals(orderStatus, "0")) {
                    confim_reason_line.setVisibility(View.GONE);
                    confim_Phone_ll.setVisibility(View.GONE);
                } else {
                    confim_Phone_ll.setVisibility(View.VISIBLE);
                    confim_reason_line.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.confim_Call_btn://呼叫司机或立即支付
                // The time is held as a double and compared with lastClick; for example, taps at t
                // and t+800 ms give 800 ≤ 1000, so the second returns here.
                double time = System.currentTimeMillis();   //获取当前时间
                if (time - lastClick <= 1000) {    //防止快速连续点击
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (userId != null) {
                    JPushInterface.setAlias(ConfirmCallActivity.this, 0, userId);
                }
                // One button both places orders and pays, chosen by its current text: only the
                // call label places an order, and any other label, such as the pay label set by
                // WaitForPay, opens payment.
                if (TextUtils.equals(confim_Call_btn.getText().toString().trim(), "呼叫司机")) {
                    // data is still 0.0 when no estimate has arrived, so msg from the failed
                    // estimate is shown instead.
                    if (data <= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(ConfirmCallActivity.this, msg);
                            }
                        });
                        return;
                    }
                    // LoadDialog shows a spinner that CloseDialog removes on the first line of the
                    // success callback.
                    LoadDialog();

                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", userId);
                    map.put("adcode", adcode);
                    map.put("expectPrice", String.valueOf(data));
                    map.put("orderStartLng", startlng);
                    map.put("orderStartLat", startlat);
                    map.put("orderStartAddressName", starttitle);
                    map.put("orderEndLng", endlng);
                    map.put("orderEndLat", endlat);
                    map.put("orderEndAddressName", endtitle);
                    map.put("phone", phone);
                    map.put("userName", username);
                    NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderDd/addOrderDd", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            CloseDialog();
                            if (res == null) {
                                return;
                            }
                            try {
                                int code = res.getInt("code");
                                // On success the response id becomes orderid, and the waiting
                                // layout plus the returned addresses and time replace the estimate
                                // view.
                                if (code == 1) {
                                    orderid = res.getJSONObject("data").getLong("id");
                                    String orderStartAddressName = res.getJSONObject("data").getString("orderStartAddressName");
                                    String orderEndAddressName = res.getJSONObject("data").getString("orderEndAddressName");
                                    String createTime_new = res.getJSONObject("data").getString("createTime");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            WaitingForOrders();
                                            confim_Start_value.setText(orderStartAddressName);
                                            confim_End_value.setText(orderEndAddressName);
                                            SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
                                            // createTime arrives as text here and is parsed to a
                                            // long before formatting; non-numeric text throws
                                            // NumberFormatException inside the UI runnable.
                                            confim_Time_value.setText(sdr.format(Long.parseLong(createTime_new)));
                                        }
                                    });
                                } else if (code == -8) {
                                    final String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyDialog.dialog_phone(ConfirmCallActivity.this, msg);
                                        }
                                    });
                                } else {
                                    final String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (EventBus.getDefault().isRegistered(this)) {
                                                EventBus.getDefault().unregister(this);
                                            }

                                            ToastUtils.showToast(ConfirmCallActivity.this, msg);

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    // Payment path: polling stops, the waiting panel hides and PayActivity opens
                    // for request 200, whose result onActivityResult handles.
                    CloseHandler();
                    call_llx.setVisibility(View.GONE);
                    Intent intent = new Intent(ConfirmCallActivity.this, PayActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("userId", userId);
                    intent.putExtra("expectPrice", expectPrice);
                    intent.putExtra("orderId", String.valueOf(orderid));
                    // waitingfee wins when nonzero, otherwise the expectPrice text is sent; for
                    // example waitingfee 0.0 with expectPrice "18" sends "18".
                    if (waitingfee != 0) {
                        intent.putExtra("countMoney", String.valueOf(waitingfee));
                    } else {
                        intent.putExtra("countMoney", expectPrice);
                    }
                    intent.putExtra("type", 1);
                    intent.putExtra("createTime", createTime);
                    startActivityForResult(intent, 200);
                }


                break;
            case R.id.confim_Call_cancel://取消订单
                double time2 = System.currentTimeMillis();   //获取当前时间
                if (time2 - lastClick <= 1000) {    //防止快速连续点击
                    return;
                }
                lastClick = System.currentTimeMillis();

                // When the cancel button shows the complaint label it acts as a complaint button.
                // A code 1 check opens ComplaintActivity for request 101; any other code toasts
                // the server message.
                if (TextUtils.equals(confim_Call_cancel.getText().toString().trim(), "投诉")) {
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("orderId", String.valueOf(orderid));
                    hashMap.put("userId", userId);
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/complaint/checkHaveComplaint", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                if (res.getInt("code") == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Intent intent1 = new Intent(ConfirmCallActivity.this, ComplaintActivity.class);
                                            startActivityForResult(intent1, 101);
                                        }
                                    });
                                } else {
                                    final String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(ConfirmCallActivity.this, msg);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                } else {
                    // Otherwise it asks the server to pre-check cancellation with order type 2. A
                    // code 1 reply is shown in a confirm dialog that leads on to the reason
                    // picker.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("orderId", String.valueOf(orderid));
                    hashMap.put("orderType", "2");
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/orderCommon/preCancelOrder", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    final String msg = res.getString("msg");
                                    // A data object carries a phone, which is written to the phone
                                    // row, and the title switches to the accepted text.
                                    if (!res.isNull("data")) {
                                        JSONObject data1 = res.getJSONObject("data");
                                        callphone = data1.getString("phone");
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!res.isNull("data")) {
                                                confim_Phone_ll.setVisibility(View.VISIBLE);
                                                confim_end_line.setVisibility(View.VISIBLE);
                                                confim_Phone_value.setText(callphone);
                                                title.setText("司机接单");
                                            }
                                            // A dialog is built only when none is showing, and
                                            // shown only while the activity is not finishing.
                                            if (dialog_cancel == null) {
                                                dialog_cancel = dialog_preCancelOrder(ConfirmCallActivity.this, msg);
                                                if (!isFinishing()) {
                                                    dialog_cancel.show();
                                                }
                                            } else if (!dialog_cancel.isShowing()) {
                                                dialog_cancel = dialog_preCancelOrder(ConfirmCallActivity.this, msg);
                                                if (dialog_cancel != null && !isFinishing()) {
                                                    dialog_cancel.show();
                                                }

                                            }
                                        }
                                    });
                                } else if (code == -8) {
                                    final String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyDialog.dialog_phone(ConfirmCallActivity.this, msg);
                                        }
                                    });
                                } else {
                                    final String msg = res.getString("msg");

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            ToastUtils.showToast(ConfirmCallActivity.this, msg);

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
            case R.id.confim_Call_tv_ll://计价规则
                double time3 = System.currentTimeMillis();   //获取当前时间
                if (time3 - lastClick <= 1000) {    //防止快速连续点击
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent1 = new Intent(this, AccountingRulesActivity.class);
                startActivity(intent1);
                break;
            case R.id.confim_Phone_ll://拨打电话
                double time5 = System.currentTimeMillis();   //获取当前时间

                if (time5 - lastClick <= 1000) {    //防止快速连续点击
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Dials whatever text the phone row shows. ACTION_DIAL opens the dialer without
                // placing the call.
                String trim = confim_Phone_value.getText().toString().trim();
                Intent intent_phone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + trim));
                intent_phone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_phone);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the non-cancelable reason picker over list_Safety through DetailsAdapter. Confirm
     * needs at least one item with che 1 and sends that reason to initQuXiAo. The cancel button
     * closes the picker and unchecks every item, so the next picker starts clean.
     */
    public Dialog dialog_two1(Context context) {

        dialog1 = new Dialog(context);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog1.setContentView(R.layout.dialog_phonedaijia_cancel);//自定义布局
        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog1.getWindow().setBackgroundDrawable(drawable);
        dialog1.setCancelable(false);
        final ListView listview_cancel = dialog1.findViewById(R.id.listview_cancel);

        final DetailsAdapter detailsAdapter = new DetailsAdapter(this, list_Safety);
        listview_cancel.setAdapter(detailsAdapter);

        dialog1.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If several items have che 1, the loop keeps the last one; with items 1 and 3
                // checked, item 3's name is sent.
                int isCheck = 0;
                for (int i = 0; i < list_Safety.size(); i++) {
                    ComplaintSon person = list_Safety.get(i);
                    if (person.getChe() == 1) {
                        isCheck = 1;
                        cancelcontent = person.getName();
                    }
                }
                if (isCheck == 0) {
                    ToastUtils.showToast(ConfirmCallActivity.this, "请选择取消原因");
                    return;
                }
                initQuXiAo(cancelcontent);
                dialog1.dismiss();
            }
        });
        dialog1.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                // notifyDataSetChanged runs after each reset so the list redraws with the cleared
                // marks.
                if (list_Safety.size() != 0) {
                    for (int k = 0; k < list_Safety.size(); k++) {
                        if (list_Safety.get(k).getChe() == 1) {
                            list_Safety.get(k).setChe(0);
                            detailsAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });

        return dialog1;
    }

    /**
     * Cancels the current order with type 9 and the chosen reason. Code 1 then branches on the
     * data object and needToPay, code -1 closes the screen, and any other code toasts the server
     * message.
     */
    private void initQuXiAo(String cancelcontent) {
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("phone", phone);
        map2.put("type", "9");
        map2.put("cancelOrderType", "0");
        map2.put("cancelReason", cancelcontent);
        map2.put("orderId", String.valueOf(orderid));
        NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderDd/updateDdOrderStatus", map2, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        runOnUiThread(new Runnable() {
                            @SuppressLint("WrongConstant")
                            @Override
                            public void run() {

                                try {
                                    // A data code of -3 shows the cancelled layout at once; any
                                    // other data supplies needToPay and cancelReason. With no data
                                    // object both fields keep earlier values.
                                    if (!res.isNull("data")) {
                                        drivecode = res.getJSONObject("data").getInt("code");
                                        if (drivecode == -3) {
                                            confim_Call_cancel.setVisibility(View.GONE);
                                            title.setText("取消订单");
                                            call_llx.setVisibility(View.GONE);
                                            confim_Phone_ll.setVisibility(View.GONE);
                                            confim_end_line.setVisibility(View.GONE);
                                        } else {
                                            needToPay = res.getJSONObject("data").getInt("needToPay");
                                            cancelReason = res.getJSONObject("data").getString("cancelReason");
                                        }
                                    }

                                    // needToPay 0 ends with the cancelled layout, and the reason
                                    // row shows only when drivecode is not -3. For example, data
                                    // code -3 leaves needToPay at its starting 0, so this branch
                                    // runs without the reason row.
                                    if (needToPay == 0) {
                                        confim_Call_cancel.setVisibility(View.GONE);
                                        title.setText("取消订单");
                                        call_llx.setVisibility(View.GONE);
                                        if (drivecode != -3) {
                                            confim_reason_ll.setVisibility(View.VISIBLE);
                                        }
                                        confim_Phone_ll.setVisibility(View.GONE);
                                        confim_end_line.setVisibility(View.GONE);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (cancelReason != null) {
                                                    confim_reason_tv.setText(cancelReason);

                                                }
                                            }
                                        });

                                    } else if (needToPay > 0) {
                                        // A positive needToPay means a fee is due: countMoney
                                        // becomes waitingfee, PayActivity opens for request 200,
                                        // polling stops, and the cancel-and-pay layout shows the
                                        // fee with the start and end markers.
                                        double countMoney = res.getJSONObject("data").getDouble("countMoney");
                                        waitingfee = countMoney;
                                        Intent intent1 = new Intent(ConfirmCallActivity.this, PayActivity.class);
                                        intent1.putExtra("countMoney", String.valueOf(countMoney));
                                        intent1.putExtra("orderId", String.valueOf(orderid));
                                        intent1.putExtra("phone", phone);
                                        intent1.putExtra("userId", userId);
                                        intent1.putExtra("type", 1);
                                        intent1.putExtra("createTime", createTime);
                                        startActivityForResult(intent1, 200);
                                        CloseHandler();
                                        CancelWaitForPay();
                                        confim_Call_tv.setText(countMoney + "");
                                        SetFromAndToMarker();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (code == -1) {
                        // Code -1 finishes the screen; onDestroy then unregisters from EventBus
                        // and stops polling.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (EventBus.getDefault().isRegistered(this)) {
                                    EventBus.getDefault().unregister(this);
                                }

                                ConfirmCallActivity.this.finish();
                            }
                        });

                    } else {
                        final String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(ConfirmCallActivity.this, msg);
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
     * Request 200 with result 200 means payment finished: the completed layout is applied with the
     * returned price and time, and the trajectory is fetched. Any other request and result pair
     * that carries data is handled as a finished complaint: the button is marked complained and
     * the "list" extra is posted with order type B. Exceptions are printed and ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == 200 && resultCode == 200) {
                SetFromAndToMarker();
                if (data != null) {
                    String countMoneys = data.getStringExtra("countMoneys");
                    long createTime1 = data.getLongExtra("createTime", 0);
                    call_llx.setVisibility(View.GONE);
                    title.setText("已完成");
                    confim_call_hint.setVisibility(View.GONE);
                    confim_call_tv_ll.setVisibility(View.GONE);
                    confim_Call_btn.setVisibility(View.GONE);
                    confim_Call_cancel.setVisibility(View.VISIBLE);
                    button_valuation.setVisibility(View.VISIBLE);
                    confim_End_ll.setVisibility(View.VISIBLE);
                    confim_Start_ll.setVisibility(View.VISIBLE);
                    confim_time_line.setVisibility(View.VISIBLE);
                    confim_Time_ll.setVisibility(View.VISIBLE);
                    confim_price_ll.setVisibility(View.VISIBLE);
                    confim_price_line.setVisibility(View.VISIBLE);
                    confim_Start_value.setText(starttitle);
                    confim_End_value.setText(endtitle);
                    confim_Phone_ll.setVisibility(View.VISIBLE);
                    confim_Phone_value.setText(driverContactPhone);
                    // The price prefers the countMoneys extra, otherwise expectPrice; with no
                    // extra and expectPrice "25" the label reads ¥25.
                    if (countMoneys != null) {
                        confim_price_value.setText("¥" + countMoneys);
                    } else {
                        confim_price_value.setText("¥" + expectPrice);
                    }
                    // A createTime extra of 0 means none came back, so the stored field is
                    // formatted instead.
                    if (createTime1 != 0) {
                        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
                        confim_Time_value.setText(sdr.format(createTime1));
                    } else {
                        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
                        confim_Time_value.setText(sdr.format(createTime));
                    }
                    // The complaint label is set without asking the server, whereas PayComplete
                    // follows up with initComplaint.
                    confim_Call_cancel.setText("投诉");
                    initTraJetOry();
                }
            } else {
                if (data != null) {
                    // The button is marked complained before the request is sent, so it stays
                    // disabled whatever the reply.
                    BtnComplained();
                    // Without a list extra the request carries no content field.
                    String list = data.getStringExtra("list");
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("userId",userId);
                    hashMap.put("orderId",String.valueOf(orderid));
                    if (list != null) {
                        hashMap.put("content", list);
                    }
                    hashMap.put("phone",phone);
                    hashMap.put("orderType","B");
                    NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/complaint/addComplaint ", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                final String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(ConfirmCallActivity.this, msg);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String msg) {

                            super.onError(msg);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(ConfirmCallActivity.this, msg);
                                }
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unregisters from EventBus, stops polling and destroys the map view; an exception from any of
     * these is printed and ignored.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {

            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }

            // Stopping the loop here keeps a queued step from touching the destroyed map.
            CloseHandler();
            mapview.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resumes the map and restarts polling for statuses 1, 2 and 3. Together with onPause, which
     * stops it, this keeps the loop running while the screen is in front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {

            mapview.onResume();
            if (orderStatus != null && (TextUtils.equals(orderStatus, "1") || TextUtils.equals(orderStatus, "2") || TextUtils.equals(orderStatus, "3"))) {
                OpenHandler();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            mapview.onPause();
            // Polling stops whenever the screen leaves the foreground, whatever the status.
            CloseHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * Receives the asynchronous driving route. It clears the map, and draws the first path when
     * errorCode is 1000 and at least one path exists. With no orderStatus it requests a fare
     * estimate from the route length. Otherwise it applies the layout for statuses 0, 1, 4, 5, 6
     * and 9, leaving 2 and 3 as getIntentData set them.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        try {
            // Clearing comes before the error check, so even a failed search removes the markers
            // placed by SetFromAndToMarker.
            aMap.clear();// 清理地图上的所有覆盖物
            if (errorCode == 1000) {
                if (result != null && result.getPaths() != null) {
                    if (result.getPaths().size() > 0) {

                        Log.e("TAG", "onDriveRouteSearched: 进了" + orderStatus);
                        final DrivePath drivePath = result.getPaths().get(0);
                        if (drivePath == null) {
                            return;
                        }
                        DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(this, aMap, drivePath, result.getStartPos(), result.getTargetPos(), null);
                        drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                        drivingRouteOverlay.setIsColorfulline(false);

                        // removeFromMap before addToMap keeps the overlay from being drawn twice,
                        // and zoomToSpan fits the camera to the route.
                        drivingRouteOverlay.removeFromMap();
                        drivingRouteOverlay.addToMap();
                        drivingRouteOverlay.zoomToSpan();

                        // Distance in metres cut to an int, e.g. 3456.7 becomes 3456. AMapUtil
                        // formats it and the kilometre unit text is stripped before initData
                        // parses the rest.
                        int dis = (int) drivePath.getDistance();
                        if (orderStatus == null) {
                            String miles = AMapUtil.getFriendlyLength(dis).replace("公里", "");
                            initData(miles);
                        } else {
                            if (TextUtils.isEmpty(orderStatus)) {
                                return;
                            }
                            // An empty status returns above, so this switch sees only non-empty
                            // text; unlisted values draw the route and change nothing else.
                            switch (orderStatus) {
                                case "0":
                                    WaitingForOrders();
                                    confim_Start_value.setText(starttitle);
                                    confim_End_value.setText(endtitle);
                                    SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
                                    confim_Time_value.setText(sdr.format(createTime));
                                    confim_Phone_ll.setVisibility(View.GONE);
                                    break;
                                // Status 1 closes any resend prompt, refills the accepted layout
                                // and restarts polling.
                                case "1":
                                    if (dialog2 != null && dialog2.isShowing()) {
                                        dialog2.dismiss();
                                    }
                                    DriverOrderReceiving();
                                    OpenHandler();
                                    break;
                                case "4":
                                    //订单等待支付
                                    WaitForPay();
                                    initTraJetOry();
                                    break;
                                case "5":
                                    PayComplete();
                                    break;
                                case "6":
                                    //取消等待付款
                                    CancelWaitForPay();
                                    confim_Call_tv.setText(expectPrice);
                                    // Status 6 re-adds the start and end markers that the clear
                                    // above removed.
                                    SetFromAndToMarker();
                                    break;
                                case "9":
                                    //已取消
                                    CancelOrder();
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Turns the route-length text into whole miles for the getCharges request, together with phone
     * and adcode. A success stores the fare in data and shows it; a failure stores msg and toasts
     * it.
     */
    private void initData(String dur) {
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("phone", phone);
        // Text containing "mi" is sent as 1; any other text must parse as a number.
        if (dur.contains("mi")) {
            map2.put("miles", "1");
        } else {
            // Rounds up, then cuts the text at the decimal point, e.g. "3.2" gives ceil 4.0, then
            // "4.0", then "4".
            double ceil = Math.ceil(Double.parseDouble(dur));
            String s = String.valueOf(ceil);
            int s1 = s.indexOf(".");
            String substring = s.substring(0, s1);
            map2.put("miles", substring);
        }
        map2.put("adcode", adcode);
        NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderDd/getCharges", map2, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {

                    if (res.getInt("code") == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The fare is kept in data, which the call button checks
                                    // before placing an order.
                                    data = res.getDouble("data");
                                    confim_Call_tv.setText(String.valueOf(data));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(ConfirmCallActivity.this, msg);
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
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Uses the same full-screen layout as dialog_two to show the pre-cancel message. Confirm opens
     * the reason picker, building a new one only when none is showing; cancel just closes this
     * dialog.
     */
    public Dialog dialog_preCancelOrder(Context context, String text) {
        dialog_cancel = new Dialog(context);
        dialog_cancel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog_cancel.setContentView(R.layout.dialog_two);//自定义布局
        dialog_cancel.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog_cancel.getWindow().setBackgroundDrawable(drawable);
        dialog_cancel.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_cancel.dismiss();
                try {
                    if (dialog1 == null) {
                        dialog1 = dialog_two1(ConfirmCallActivity.this);
                        if (!isFinishing()) {
                            dialog1.show();
                        }
                    } else if (!dialog1.isShowing()) {
                        dialog1 = dialog_two1(ConfirmCallActivity.this);
                        if (dialog1 != null && !isFinishing()) {
                            dialog1.show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog_cancel.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_cancel.dismiss();
            }
        });

        TextView customText = dialog_cancel.findViewById(R.id.customText);
        customText.setText(text);//自定义的文字信息
        return dialog_cancel;
    }

    /*
     *   取消订单原因
     *
     * */
    private void initCancel() {
        // Each reason starts with che 0, so the picker opens with nothing selected.
        list_Safety = new ArrayList<>();
        list_Safety.clear();
        list_Safety.add(new ComplaintSon("长时间无人接单", 0));
        list_Safety.add(new ComplaintSon("下单地址选择错了", 0));
        list_Safety.add(new ComplaintSon("不需要代驾了", 0));
        list_Safety.add(new ComplaintSon("乘坐其他车辆回家", 0));
        list_Safety.add(new ComplaintSon("其他原因", 0));
    }

    /*
     * 查询历史轨迹纠偏
     *
     * */
    private void initTraJetOry() {
        // Sends the order id with source 0 and type 2. The reply's data array is converted point
        // by point into TraceLocation objects and handed to the trace client, whose onFinished
        // callback draws the corrected line.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("orderId", String.valueOf(orderid));
        map.put("source", "0");
        map.put("type", "2");

        NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderDd/findTrack", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (res.getInt("code") == 1) {
                        JSONArray data = res.getJSONArray("data");
                        List<TraceLocation> latLngs = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject jsonObject = data.getJSONObject(i);
                            TraceLocation traceLocation = new TraceLocation();
                            traceLocation.setLatitude(jsonObject.getDouble("lat"));
                            traceLocation.setLongitude(jsonObject.getDouble("lng"));
                            // Angle and speed go from double to float through their text form,
                            // e.g. 90.5 becomes "90.5" and then 90.5f.
                            traceLocation.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle"))));
                            traceLocation.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed"))));
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            try {
                                // A createTime that fails to parse leaves the point's time unset,
                                // but the point is still added.
                                Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                long time1 = date_after.getTime();
                                traceLocation.setTime(time1);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            latLngs.add(traceLocation);
                        }
                        // queryProcessedTrace is asynchronous; onRequestFailed and
                        // onTraceProcessing are empty, so a failed correction draws nothing.
                        lbsTraceClient.queryProcessedTrace(0, latLngs, 1, new TraceListener() {
                            @Override
                            public void onRequestFailed(int i, String s) {
                            }

                            @Override
                            public void onTraceProcessing(int i, int i1, List<LatLng> list) {

                            }

                            @Override
                            public void onFinished(final int lineID, final List<LatLng> list, final int distance, final int waitingtime) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("TAG", "run距离: " + distance + "----------时间" + waitingtime);
                                        AMap lineMap = mapview.getMap();
                                        // The corrected line is drawn on top of the current
                                        // overlays; a later aMap.clear, such as the next poll
                                        // step, removes it.
                                        lineMap.addPolyline(new PolylineOptions().addAll(list).width(16).color(Color.parseColor("#4287ff")));//添加轨迹线段
                                    }
                                });

                            }
                        });
                    } else {
                        final String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A message equal to the text "null" is not toasted.
                                if (!msg.equals("null")) {
                                    ToastUtils.showToast(ConfirmCallActivity.this, msg);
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

    /**
     * Shows the rating dialog. A new one is built when none exists or the last is hidden, and
     * nothing is shown while the activity is finishing.
     */
    void setEvaluation() {
        if (dialog_Evaluation == null) {
            dialog_Evaluation = dialog_evaluate();
            if (!isFinishing()) {
                dialog_Evaluation.show();
            }
        } else if (!dialog_Evaluation.isShowing()) {
            dialog_Evaluation = dialog_evaluate();
            if (!isFinishing()) {
                dialog_Evaluation.show();
            }
        }

    }


    /**
     * Builds a bottom sheet with three rating options and a feedback button. Each option sets
     * appraisal and highlights itself with darker, larger text and its selected icon while dimming
     * the others. Feedback posts the rating, with isLottery 0, and marks the rate button done on
     * code 1.
     */
    private Dialog dialog_evaluate() {
        Dialog dialog_lottery = new Dialog(this);
        dialog_lottery.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog_lottery.getWindow()).setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_lottery.setContentView(R.layout.evaluation);
        dialog_lottery.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_lottery.getWindow().setGravity(Gravity.BOTTOM);
        dialog_lottery.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        RelativeLayout relative_difference = dialog_lottery.findViewById(R.id.relative_difference);
        ImageView difference = dialog_lottery.findViewById(R.id.difference);
        TextView text_difference = dialog_lottery.findViewById(R.id.text_difference);
        RelativeLayout relative_general = dialog_lottery.findViewById(R.id.relative_general);
        ImageView general = dialog_lottery.findViewById(R.id.general);
        TextView text_general = dialog_lottery.findViewById(R.id.text_general);
        RelativeLayout relative_excellent = dialog_lottery.findViewById(R.id.relative_excellent);
        ImageView excellent = dialog_lottery.findViewById(R.id.excellent);
        TextView text_excellent = dialog_lottery.findViewById(R.id.text_excellent);
        Button button_feedback = dialog_lottery.findViewById(R.id.button_feedback);

        relative_difference.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                double time = System.currentTimeMillis();   //获取当前时间
                // Uses a 100 ms window on the shared lastClick, so option taps are barely
                // throttled but still count as recent taps for the other buttons.
                if (time - lastClick <= 100) {    //防止快速连续点击
                    return;
                }
                lastClick = System.currentTimeMillis();
                appraisal = 0;
                text_difference.setTextColor(Color.parseColor("#ff333333"));
                text_general.setTextColor(Color.parseColor("#ff999999"));
                text_excellent.setTextColor(Color.parseColor("#ff999999"));
                text_difference.setTextSize(15);
                text_general.setTextSize(13);
                text_excellent.setTextSize(13);
                difference.setImageResource(R.drawable.differencex);
                general.setImageResource(R.drawable.generalx);
                excellent.setImageResource(R.drawable.excellent);
            }
        });
        relative_general.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                double time = System.currentTimeMillis();   //获取当前时间
                if (time - lastClick <= 100) {    //防止快速连续点击
                    return;
                }
                lastClick = System.currentTimeMillis();
                appraisal = 1;
                text_difference.setTextColor(Color.parseColor("#ff999999"));
                text_general.setTextColor(Color.parseColor("#ff333333"));
                text_excellent.setTextColor(Color.parseColor("#ff999999"));
                text_difference.setTextSize(13);
                text_general.setTextSize(15);
                text_excellent.setTextSize(13);
                difference.setImageResource(R.drawable.difference);
                general.setImageResource(R.drawable.general);
                excellent.setImageResource(R.drawable.excellent);
            }
        });

        relative_excellent.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("WrongConstant")
            @Override
            public void onClick(View v) {
                double time = System.currentTimeMillis();   //获取当前时间
                if (time - lastClick <= 100) {    //防止快速连续点击
                    return;
                }
                lastClick = System.currentTimeMillis();
                appraisal = 2;
                text_difference.setTextColor(Color.parseColor("#ff999999"));
                text_general.setTextColor(Color.parseColor("#ff999999"));
                text_excellent.setTextColor(Color.parseColor("#ff333333"));
                text_difference.setTextSize(13);
                text_general.setTextSize(13);
                text_excellent.setTextSize(15);
                difference.setImageResource(R.drawable.difference);
                general.setImageResource(R.drawable.generalx);
                excellent.setImageResource(R.drawable.excellentx);
            }
        });

        button_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                double time = System.currentTimeMillis();   //获取当前时间
                // A 500 ms window on the shared timestamp; a feedback tap within half a second of
                // an option tap is dropped.
                if (time - lastClick <= 500) {    //防止快速连续点击
                    return;
                }
                lastClick = System.currentTimeMillis();

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("appraisal", String.valueOf(appraisal));
                hashMap.put("isLottery", "0");
                hashMap.put("orderId", String.valueOf(orderid));
                hashMap.put("phone", phone);
                LoadDialog();
                NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/appraisal/doAppraisal", hashMap, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        CloseDialog();

                        if (res == null) {
                            return;
                        }
                        try {

                            final int result = res.getInt("code");
                            final String message = res.getString("msg");
                            // Only code 1 turns the rate button to the rated state; any reply
                            // dismisses the dialog.
                            if (result == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(ConfirmCallActivity.this, message);
                                        dialog_lottery.dismiss();
                                        button_valuation.setText("已评价");
                                        button_valuation.setBackgroundResource(R.drawable.valuation_hui);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(ConfirmCallActivity.this, message);
                                        dialog_lottery.dismiss();
                                    }
                                });

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    // On a network error only the spinner is closed, so the dialog stays open for
                    // another try.
                    @Override
                    public void onError(String msg) {

                        super.onError(msg);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                CloseDialog();
                            }
                        });
                    }
                });
            }
        });

        // Not cancelable, so the back key and outside taps do not close it.
        dialog_lottery.setCancelable(false);
        return dialog_lottery;
    }

    /**
     * setClickable(false) stops taps from reaching onClick, and the complained label no longer
     * matches the complaint label onClick tests.
     */
    void BtnComplained() {
        confim_Call_cancel.setClickable(false);
        confim_Call_cancel.setText("已投诉");
        confim_Call_cancel.setBackgroundResource(R.drawable.button_gril);
        confim_Call_cancel.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * Re-enables the button with the complaint label, which must match the text onClick compares
     * to route taps to the complaint check.
     */
    void BtnComplaint() {
        confim_Call_cancel.setClickable(true);
        confim_Call_cancel.setText("投诉");
        confim_Call_cancel.setBackgroundResource(R.drawable.button_circle_red);
    }

    /**
     * Runs on the UI thread and nulls the field, so the next LoadDialog builds a fresh spinner.
     */
    void CloseDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

            }
        });

    }

    /**
     * Creates and shows a spinner only when none exists, so overlapping calls share one spinner.
     */
    void LoadDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.createLoadingDialog(ConfirmCallActivity.this, "正在加载中...");
                    loadingDialog.show();
                }

            }
        });
    }

    /**
     * Sets polling before posting and removes any queued step first, so calls from pushes,
     * onResume and getIntentData never run two loops; the delay of 0 makes the first fetch run on
     * the next message-loop turn.
     */
    void OpenHandler() {
        if (handler != null) {
            polling = true;
            handler.removeCallbacks(runnable); //使之前的计时器为无效
            handler.postDelayed(runnable, 0);// 开始Timer
        }
    }

    void CloseHandler() {
        if (handler != null) {
            // Clearing the flag also stops a request already in flight from drawing or
            // rescheduling once its reply lands.
            polling = false;
            handler.removeCallbacks(runnable);
        }
    }

    //*等待接单
    void WaitingForOrders() {
        // Each layout helper sets only the views it names, so the result also depends on the
        // previous layout; this one leaves the phone and reason rows alone, which is why
        // onDriveRouteSearched hides the phone row after calling it.
        title.setText("等待接单");
        confim_call_tv_ll.setVisibility(View.GONE);
        confim_call_hint.setVisibility(View.GONE);
        confim_Call_btn.setVisibility(View.GONE);
        call_llx.setVisibility(View.VISIBLE);
        confim_Call_cancel.setVisibility(View.VISIBLE);
        confim_Start_ll.setVisibility(View.VISIBLE);
        confim_End_ll.setVisibility(View.VISIBLE);
        confim_Time_ll.setVisibility(View.VISIBLE);
        confim_time_line.setVisibility(View.VISIBLE);
    }

    //*司机已接单
    void DriverOrderReceiving() {
        // Fills addresses, time and driver phone from the fields, so getIntentData must have read
        // them before this runs.
        call_llx.setVisibility(View.GONE);
        title.setText("司机接单");
        confim_Call_btn.setVisibility(View.GONE);
        confim_call_hint.setVisibility(View.GONE);
        confim_call_tv_ll.setVisibility(View.GONE);
        confim_Call_cancel.setVisibility(View.VISIBLE);
        confim_Phone_ll.setVisibility(View.VISIBLE);
        confim_End_ll.setVisibility(View.VISIBLE);
        confim_Start_ll.setVisibility(View.VISIBLE);
        confim_time_line.setVisibility(View.VISIBLE);
        confim_Time_ll.setVisibility(View.VISIBLE);
        confim_Start_value.setText(starttitle);
        confim_End_value.setText(endtitle);
        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
        confim_Time_value.setText(sdr.format(createTime));
        confim_Phone_value.setText(driverContactPhone);
    }

    //*订单等待付款
    void WaitForPay() {
        // Hides both arrows and every detail row, shows the fare area and gives the main button
        // the pay label, which sends the next tap down the payment path in onClick.
        call_llx.setVisibility(View.GONE);
        tostart_top.setVisibility(View.GONE);
        tostart_bottom.setVisibility(View.GONE);
        confim_Phone_ll.setVisibility(View.GONE);
        confim_End_ll.setVisibility(View.GONE);
        confim_Start_ll.setVisibility(View.GONE);
        confim_Call_cancel.setVisibility(View.GONE);
        confim_Time_ll.setVisibility(View.GONE);
        confim_time_line.setVisibility(View.GONE);
        title.setText("等待支付");
        confim_call_hint.setVisibility(View.VISIBLE);
        confim_call_hint.setText("本次行程花费");
        confim_call_tv_ll.setVisibility(View.VISIBLE);
        confim_call_yue.setVisibility(View.GONE);
        confim_Call_btn.setVisibility(View.VISIBLE);
        confim_Call_btn.setText("立即支付");
    }

    //*取消订单待支付
    void CancelWaitForPay() {
        // Same views as WaitForPay with the cancellation title and hint, so a main-button tap here
        // also opens payment.
        call_llx.setVisibility(View.GONE);
        tostart_top.setVisibility(View.GONE);
        tostart_bottom.setVisibility(View.GONE);
        confim_Phone_ll.setVisibility(View.GONE);
        confim_End_ll.setVisibility(View.GONE);
        confim_Start_ll.setVisibility(View.GONE);
        confim_Call_cancel.setVisibility(View.GONE);
        confim_Time_ll.setVisibility(View.GONE);
        confim_time_line.setVisibility(View.GONE);
        title.setText("取消等待支付");
        confim_call_hint.setVisibility(View.VISIBLE);
        confim_call_hint.setText("取消订单待支付等时费");
        confim_call_tv_ll.setVisibility(View.VISIBLE);
        confim_call_yue.setVisibility(View.GONE);
        confim_Call_btn.setVisibility(View.VISIBLE);
        confim_Call_btn.setText("立即支付");
    }

    //*订单取消
    void CancelOrder() {
        // The phone row and its line appear only when a driver phone is known. The reason row is
        // shown, and the collapse arrow appears when both arrows were hidden.
        call_llx.setVisibility(View.GONE);
        if (tostart_top.getVisibility() == View.GONE && tostart_bottom.getVisibility() == View.GONE) {
            tostart_bottom.setVisibility(View.VISIBLE);
        }
        confim_call_hint.setVisibility(View.GONE);
        confim_call_tv_ll.setVisibility(View.GONE);
        confim_Call_btn.setVisibility(View.GONE);
        confim_Start_ll.setVisibility(View.VISIBLE);
        confim_Time_ll.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(driverContactPhone)) {
            confim_Phone_ll.setVisibility(View.GONE);
            confim_reason_line.setVisibility(View.GONE);
        } else {
            confim_Phone_ll.setVisibility(View.VISIBLE);
            confim_reason_line.setVisibility(View.VISIBLE);
        }
        confim_time_line.setVisibility(View.VISIBLE);
        confim_End_ll.setVisibility(View.VISIBLE);
        confim_reason_ll.setVisibility(View.VISIBLE);
        confim_Call_cancel.setVisibility(View.GONE);
        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
        confim_Time_value.setText(sdr.format(createTime));
        confim_Start_value.setText(starttitle);
        confim_End_value.setText(endtitle);
        confim_Phone_value.setText(driverContactPhone);
        title.setText("取消订单");
    }

    //*支付完成
    void PayComplete() {
        // Shows the completed layout, re-adds the start and end markers, fetches the trajectory
        // and asks the server about complaints; initComplaint's reply may replace the complaint
        // label set here.
        call_llx.setVisibility(View.GONE);
        title.setText("支付完成");
        confim_call_hint.setVisibility(View.GONE);
        confim_call_tv_ll.setVisibility(View.GONE);
        confim_Call_btn.setVisibility(View.GONE);
        confim_Call_cancel.setVisibility(View.VISIBLE);
        confim_End_ll.setVisibility(View.VISIBLE);
        confim_Start_ll.setVisibility(View.VISIBLE);
        confim_time_line.setVisibility(View.VISIBLE);
        confim_Time_ll.setVisibility(View.VISIBLE);
        confim_price_ll.setVisibility(View.VISIBLE);
        confim_price_line.setVisibility(View.VISIBLE);
        confim_Start_value.setText(starttitle);
        confim_End_value.setText(endtitle);
        // countMoney null falls back to expectPrice; when the screen opens from the intent both
        // come from the same extra.
        if (countMoney == null) {
            confim_price_value.setText("¥" + expectPrice);
        } else {
            confim_price_value.setText("¥" + countMoney);
        }
        if (createTime != 0) {
            SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
            confim_Time_value.setText(sdr.format(createTime));
        }
        confim_Phone_ll.setVisibility(View.VISIBLE);
        confim_Phone_value.setText(driverContactPhone);
        SetFromAndToMarker();
        confim_Call_cancel.setText("投诉");
        initTraJetOry();
        initComplaint();
    }

    //司机到达
    void DriverArrive() {
        // Pickup-arrived layout: details and phone row shown, cancel button kept visible, fields
        // written from the stored order values.
        call_llx.setVisibility(View.GONE);
        confim_call_hint.setVisibility(View.GONE);
        confim_call_tv_ll.setVisibility(View.GONE);
        confim_Call_btn.setVisibility(View.GONE);
        confim_Start_ll.setVisibility(View.VISIBLE);
        confim_End_ll.setVisibility(View.VISIBLE);
        confim_time_line.setVisibility(View.VISIBLE);
        confim_Time_ll.setVisibility(View.VISIBLE);
        confim_Phone_ll.setVisibility(View.VISIBLE);
        confim_Call_cancel.setVisibility(View.VISIBLE);
        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
        confim_Time_value.setText(sdr.format(createTime));
        confim_Start_value.setText(starttitle);
        confim_End_value.setText(endtitle);
        confim_Phone_value.setText(driverContactPhone);
        title.setText("司机已到达");
    }

    //进行中
    void OrderInProgress() {
        // Trip layout: the same rows as pickup-arrived, but the cancel button is hidden.
        call_llx.setVisibility(View.GONE);
        confim_call_hint.setVisibility(View.GONE);
        confim_call_tv_ll.setVisibility(View.GONE);
        confim_Call_btn.setVisibility(View.GONE);
        confim_Start_ll.setVisibility(View.VISIBLE);
        confim_time_line.setVisibility(View.VISIBLE);
        confim_Time_ll.setVisibility(View.VISIBLE);
        confim_Phone_ll.setVisibility(View.VISIBLE);
        confim_End_ll.setVisibility(View.VISIBLE);
        confim_Call_cancel.setVisibility(View.GONE);
        SimpleDateFormat sdr = new SimpleDateFormat("MM月dd日 HH:mm");
        confim_Time_value.setText(sdr.format(createTime));
        confim_Start_value.setText(starttitle);
        confim_End_value.setText(endtitle);
        confim_Phone_value.setText(driverContactPhone);
        title.setText("进行中");
    }


    /**
     * Reads the order from extras. For statuses 0, 1, 2, 3, 4, 6 and 9 it places markers and
     * starts a route search, then applies the status layout; status 5 skips the search because
     * PayComplete draws markers itself. No status or an unknown one ends in the final branch,
     * whose route callback requests a fare estimate. An exception is printed and skips the
     * remaining steps.
     */
    void getIntentData(Bundle savedInstanceState) {
        try {

            if (intent != null) {
                countMoney = intent.getStringExtra("countMoney");
                orderStatus = intent.getStringExtra("orderStatus");
                username = intent.getStringExtra("username");
                startlat = intent.getStringExtra("startlat");
                startlng = intent.getStringExtra("startlng");
                starttitle = intent.getStringExtra("starttitle");
                isappraisal = intent.getIntExtra("isappraisal", 0);
                endtitle = intent.getStringExtra("endtitle");
                // Missing double extras become the text "0.0", which still parses, so the end
                // marker lands at 0,0.
                endlng = String.valueOf(intent.getDoubleExtra("endlng", 0.00));
                endlat = String.valueOf(intent.getDoubleExtra("endlat", 0.00));
                adcode = intent.getStringExtra("adcode");
                driverContactPhone = intent.getStringExtra("driverContactPhone");
                // Missing long extras default to 0, which leaves createTime unformatted in the
                // checks that test for it and leaves orderid at 0.
                createTime = intent.getLongExtra("createTime", 0);
                orderid = intent.getLongExtra("id", 0);
                expectPrice = intent.getStringExtra("countMoney");
                confim_reason_tv.setText(intent.getStringExtra("cancelReason"));
                // For example "30.5" sets waitingfee to 30.5; text that is not a number throws,
                // and the catch below skips the rest of the setup.
                if (expectPrice != null) {
                    waitingfee = Double.parseDouble(expectPrice);
                }

                if (orderStatus != null && (TextUtils.equals(orderStatus, "0") || TextUtils.equals(orderStatus, "1") || TextUtils.equals(orderStatus, "2")
                        || TextUtils.equals(orderStatus, "3") || TextUtils.equals(orderStatus, "4") || TextUtils.equals(orderStatus, "6")
                        || TextUtils.equals(orderStatus, "9"))) {
                    initMap(savedInstanceState);
                    SetFromAndToMarker();
                    searchRouteResult(ROUTE_TYPE_DRIVE, 2);
                }
                if (orderStatus != null && TextUtils.equals(orderStatus, "0")) {
                    title.setText("等待接单");
                    // Status 0 disables the main button; the route callback later hides it with
                    // WaitingForOrders.
                    confim_Call_btn.setEnabled(false);

                    call_llx.setVisibility(View.VISIBLE);
                } else if (orderStatus != null && TextUtils.equals(orderStatus, "1")) {
                    if (dialog2 != null && dialog2.isShowing()) {
                        dialog2.dismiss();
                    }
                    DriverOrderReceiving();
                    OpenHandler();
                } else if (orderStatus != null && TextUtils.equals(orderStatus, "2")) {
                    DriverArrive();
                    OpenHandler();
                } else if (orderStatus != null && TextUtils.equals(orderStatus, "3")) {
                    OrderInProgress();
                    OpenHandler();
                } else if (orderStatus != null && TextUtils.equals(orderStatus, "4")) {
                    WaitForPay();
                    confim_Call_tv.setText(expectPrice);
                    initTraJetOry();
                } else if (orderStatus != null && TextUtils.equals(orderStatus, "5")) {
                    PayComplete();
                } else if (orderStatus != null && TextUtils.equals(orderStatus, "6")) {
                    CancelWaitForPay();
                    confim_Call_tv.setText(expectPrice);
                } else if (orderStatus != null && TextUtils.equals(orderStatus, "9")) {
                    CancelOrder();
                } else {
                    initMap(savedInstanceState);
                    SetFromAndToMarker();
                    searchRouteResult(ROUTE_TYPE_DRIVE, 2);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
