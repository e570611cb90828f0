/*
 * Shows one designated-driving order on a map and lays out its views by order state. With no state
 * it searches a driving route between the start and end points, sends the route distance for a
 * fare estimate, and posts a new order when the main button is pressed. With a status from the
 * intent extras or from a push alert it shows the matching state: waiting, accepted, arrived, in
 * progress, awaiting payment, paid, cancelled with a fee due, or cancelled. Later status changes
 * arrive as CustomMessage events on the main thread and re-lay the same views. All of this shares
 * the fields for status, order id, coordinates, prices and time, changed by NetworkUtils.sendPost
 * callbacks (marshalled with runOnUiThread), by the dialogs, and by a runnable that polls the
 * driver position while the activity is resumed. Payment and complaints go to PayActivity and
 * ComplaintActivity, and their results come back through onActivityResult.
 */
package com.quarilor.consumer_android.Activity;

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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.amap.api.services.core.AMapException;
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
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AMapUtil;
import com.quarilor.consumer_android.Utils.DrivingRouteOverlay;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyTextView;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every button and row registered with this, including the
 * reason-picker rows and checkboxes built in dialog_two1, and as the route-search listener; only
 * the driving-route callback does any work, while the bus, walk and ride callbacks are empty.
 */
public class ConfirmCallActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {

    private TextView confim_Call_tv;
    private TextView confim_Start_value;
    private TextView confim_End_value;
    private TextView confim_Time_value;
    /**
     * Region code sent with both the fare-estimate request and the create-order request; it comes
     * from the intent extras or from the order JSON of a push alert.
     */
    private String adcode;
    private TextView confim_Phone_value;
    /**
     * Start and end points are set only by setfromandtoMarker; searchRouteResult returns without
     * searching while mStartPoint is still null, so markers must be placed before a route can be
     * requested.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private RouteSearch mRouteSearch;
    /**
     * Last successful driving result; only its first path is drawn and measured.
     */
    private DriveRouteResult mDriveRouteResult;
    private MapView mapview;
    private AMap aMap;
    /**
     * One debounce timestamp shared by the phone row, the fare-rules row, the main button and the
     * cancel button, so a tap on any of them within 1000 ms of the last accepted tap on any other
     * is dropped; for example an accepted tap at 5000 ms blocks a second tap at 5800 ms (800 ≤
     * 1000) but not at 6100 ms.
     */
    private long lastClick;
    /**
     * The only route type that searchRouteResult acts on; callers pass it together with a mode
     * argument.
     */
    private final int ROUTE_TYPE_DRIVE = 2;
    private ImageView driver_location;
    private String starttitle;
    private String endtitle;
    private ImageView back;
    private TextView title;
    private LinearLayout confim_call_tv_ll;
    private Button confim_Call_btn;
    private Button confim_Call_cancel;
    /**
     * Order state as a string code; the titles set for each code show "0" waiting for acceptance,
     * "1" driver accepted, "2" driver arrived, "3" in progress, "4" awaiting payment, "5" paid,
     * "6" cancelled with a waiting fee to pay and "9" cancelled, while null means no order exists
     * yet and the screen estimates a fare.
     */
    private String orderStatus;
    private String username;
    private ImageView tostart_top;
    private ImageView tostart_bottom;
    /**
     * Driver phone shown in the phone row; the cancelled layouts hide that row when this is null
     * or empty.
     */
    private String driverContactPhone;
    private LinearLayout confim_Time_ll;
    private LinearLayout confim_Phone_ll;
    /**
     * Spinner shown while an order is being created; it is built only when null and reset to null
     * after each reply, so repeated presses never stack spinners.
     */
    private Dialog loadingDialog;
    /**
     * Order id, 0 until it is set from the intent, a push alert, a create-order reply or a resend
     * reply; nearly every request sends it as a decimal string, and dialog_two and onGetMessage
     * use local variables of the same name that hide it.
     */
    private long id;
    private TextView confim_call_hint;
    /**
     * Account phone read from the "transition" preferences and sent with nearly every request.
     */
    private String phone;
    /**
     * Error text from a failed fare estimate, shown when the user presses the call button before a
     * valid charge exists.
     */
    private String msg;
    /**
     * Fare estimate from getCharges; it stays 0 until that request succeeds, and any value not
     * above 0 blocks order creation.
     */
    private double charge;
    /**
     * Read from the cancel reply; as a field it keeps its last value, so a reply without data, or
     * with inner code -3, leaves it at its earlier value (0 at first).
     */
    private int needToPay;
    /**
     * countMoney extra from the launching intent, used as the paid amount in the status-5 layout
     * when present.
     */
    private String countMoney;
    /**
     * Coordinates are held as strings and parsed with Double.valueOf when used; the end pair is
     * built from double extras, so a missing extra becomes "0.0" rather than null, while the start
     * pair comes from string extras and may be null.
     */
    private String endlng;
    private String endlat;
    private String startlat;
    private String startlng;
    /**
     * Price text shown in the payment and waiting layouts; it comes from the intent's countMoney
     * extra, the push order's expectPrice, or the countMoney of a status-4 push.
     */
    private String expectPrice;
    private View confim_end_line;
    private View confim_time_line;
    /**
     * Push alert JSON read from the launch intent; a non-null value sends initView down the push
     * branch instead of the intent-extra branch.
     */
    private String extras;
    /**
     * Trace client that turns the raw track points returned by the server into a corrected line
     * for drawing; created in onCreate and used only inside track-request callbacks.
     */
    private LBSTraceClient lbsTraceClient;
    /**
     * Order creation time in epoch milliseconds, formatted as "MM月dd日 HH:mm" for the time row; 0
     * means unknown, and several paths skip formatting in that case.
     */
    private long createTime;
    private LinearLayout confim_End_ll;
    private LinearLayout confim_Start_ll;
    /**
     * Numeric amount to pay, parsed from expectPrice, from a status-4 push or from the cancel fee;
     * when it is not 0, PayActivity receives it as countMoney in place of expectPrice.
     */
    private double waitingfee;
    private LinearLayout confim_price_ll;
    private TextView confim_price_value;
    /**
     * Cancel reason from the cancel reply, written into the reason row only when it is not null.
     */
    private String cancelReason;
    private TextView confim_reason_tv;
    private LinearLayout confim_reason_ll;
    private View confim_reason_line;
    private View confim_price_line;
    /**
     * Inner data code from the cancel reply; -3 selects the cancelled layout without showing the
     * reason row.
     */
    private int drivecode;
    /**
     * Resend dialog for a waiting order; dialog_two assigns this field itself and also returns the
     * same object.
     */
    private Dialog dialog2;
    /**
     * Shared by the frozen-account dialog and the cancel-reason picker; each path builds a new
     * dialog only when this is null or not showing, so a visible dialog of either kind blocks the
     * other.
     */
    private Dialog dialog1;
    /**
     * Phone number from the pre-cancel reply data, shown in the phone row.
     */
    private String callphone;
    /**
     * Pre-cancel confirmation dialog, rebuilt only when null or not showing.
     */
    private Dialog dialog_cancel;
    private String userId;
    /**
     * Reason rows and checkboxes of the cancel-reason dialog; they stay null until dialog_two1
     * runs, and isChecked relies on them.
     */
    private RelativeLayout calltaxi_check_cancel_rl;
    private RelativeLayout calltaxi_check_telephone_rl;
    private RelativeLayout calltaxi_check_breakAppointment_rl;
    private RelativeLayout calltaxi_check_othervehicles_rl;
    private RelativeLayout calltaxi_check_otherreasons_rl;
    private CheckBox calltaxi_check_cancel;
    private CheckBox calltaxi_check_telephone;
    private CheckBox calltaxi_check_breakAppointment;
    private CheckBox calltaxi_check_othervehicles;
    private CheckBox calltaxi_check_otherreasons;
    private TextView confim_call_yue;
    /**
     * Waiting strip, made visible only in the waiting-for-acceptance layouts and hidden in every
     * other state.
     */
    private RelativeLayout call_llx;
    private LinearLayout call_ll;
    private MyTextView mytextview;

    /**
     * Sets the layout, lets initView bind views and apply the launch state, then creates the trace
     * client with the application context; the trace client is only used in network callbacks that
     * fire later.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_call);
        initView(savedInstanceState);

        lbsTraceClient = new LBSTraceClient(getApplicationContext());
    }

    /**
     * Binds all views, registers click listeners and the EventBus subscriber, sets the push alias,
     * then fills the order fields from either the push alert or the intent extras and shows the
     * layout for the resulting status.
     */
    private void initView(Bundle savedInstanceState) {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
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
        // Creates the map here so aMap exists before any branch below draws on it; the later init
        // calls in this method do nothing because init runs its body only while aMap is null.
        init(savedInstanceState);

        confim_end_line = findViewById(R.id.confim_End_line);
        confim_time_line = findViewById(R.id.confim_Time_line);

        driver_location = findViewById(R.id.driver_location);
        //加下划线
        confim_Phone_value.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        confim_price_ll = findViewById(R.id.confim_price_ll);
        confim_price_value = findViewById(R.id.confim_price_value);
        confim_price_line = findViewById(R.id.confim_price_line);

        confim_reason_ll = findViewById(R.id.confim_reason_ll);
        confim_reason_tv = findViewById(R.id.confim_reason_tv);
        confim_reason_line = findViewById(R.id.confim_reason_line);
        tostart_top = findViewById(R.id.tostart_top);
        // Every click below goes to this activity's onClick, which dispatches on the view id.
        tostart_top.setOnClickListener(this);
        tostart_bottom = findViewById(R.id.tostart_bottom);
        tostart_bottom.setOnClickListener(this);
        confim_Phone_ll.setOnClickListener(this);
        driver_location.setOnClickListener(this);
        confim_Call_cancel.setOnClickListener(this);
        confim_Call_btn.setOnClickListener(this);

        call_llx = findViewById(R.id.call_llx);
        mytextview = findViewById(R.id.mytextview);
        call_ll = findViewById(R.id.call_ll);
        // Passing a null listener still marks the view clickable in the framework, so taps on this
        // area are consumed without any action.
        call_ll.setOnClickListener(null);
        mytextview.setSelected(true);
        // Registers onGetMessage for push updates; the guard avoids a second registration, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //接收传递过来的数据
        Intent intent = getIntent();
        // Kept separately from expectPrice for the status-5 price text.
        countMoney = intent.getStringExtra("countMoney");

        // Account identity comes from the private "transition" preferences; both values may be
        // null when they were never stored.
        SharedPreferences pre = getSharedPreferences("transition",
                MODE_PRIVATE);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);
        // Binds the push alias to the user id with sequence 0 so alerts addressed to this user
        // reach the device; it is skipped when no user id is stored.
        if (userId != null) {
            JPushInterface.setAlias(ConfirmCallActivity.this, 0, userId);
        }

        // Each branch below parses this string again with a new JSONObject instead of keeping one
        // parsed object; a missing key throws JSONException, which ends the branch at that point.
        extras = getIntent().getExtras().getString(JPushInterface.EXTRA_ALERT);
        if (extras != null) {
            //extras不为null,说明从极光推送进来
            try {
                // Selects one of the push layouts below; only "0", "1" and "9" are handled here,
                // and any other status leaves the default layout.
                orderStatus = new JSONObject(extras).getString("orderStatus");
                if (orderStatus.equals("0")) {
                    //等待接单
                    if (new JSONObject(extras).getString("msg").contains("当前范围代驾司机较少")) {
                        // This path reads only the order id, and shows the resend dialog whose
                        // text is the push message; e.g. an order JSON with id 57 makes both
                        // resend and cancel in that dialog act on order 57.
                        String order = new JSONObject(extras).getString("order");
                        long id = new JSONObject(order).getLong("id");
                        // A new resend dialog is built and shown only when none exists or the
                        // existing one is hidden, so a repeated alert does not stack dialogs.
                        if (dialog2 == null) {
                            dialog2 = dialog_two(ConfirmCallActivity.this, new JSONObject(extras).getString("msg"), id);
                            dialog2.show();
                        } else {
                            if (!dialog2.isShowing()) {
                                dialog2 = dialog_two(ConfirmCallActivity.this, new JSONObject(extras).getString("msg"), id);
                                dialog2.show();
                            }
                        }
                        title.setText("等待接单");
                        call_llx.setVisibility(View.VISIBLE);


                    } else {
                        // A status-0 alert with any other message copies the full order into the
                        // fields and switches to the waiting layout with the cancel button; unlike
                        // status 1, this branch does not make the start and end rows visible.
                        String order = new JSONObject(extras).getString("order");
                        JSONObject jsonObject = new JSONObject(order);
                        startlng = String.valueOf(jsonObject.getDouble("orderStartLng"));
                        startlat = String.valueOf(jsonObject.getDouble("orderStartLat"));
                        starttitle = jsonObject.getString("orderStartAddressName");
                        endlng = String.valueOf(jsonObject.getDouble("orderEndLng"));
                        endlat = String.valueOf(jsonObject.getDouble("orderEndLat"));
                        endtitle = jsonObject.getString("orderEndAddressName");
                        adcode = jsonObject.getString("adcode");
                        driverContactPhone = jsonObject.getString("driverContactPhone");
                        expectPrice = String.valueOf(jsonObject.getDouble("expectPrice"));
                        createTime = jsonObject.getLong("createTime");
                        id = jsonObject.getLong("id");

                        confim_call_tv_ll.setVisibility(View.GONE);
                        confim_call_hint.setVisibility(View.GONE);
                        confim_Call_btn.setVisibility(View.GONE);
                        confim_Call_cancel.setVisibility(View.VISIBLE);
                        // The price shown while waiting is the order's expected price, converted
                        // from a JSON double, e.g. 35 becomes "35.0".
                        confim_Call_tv.setText(expectPrice);
                        call_llx.setVisibility(View.VISIBLE);
                    }
                } else if (orderStatus.equals("1")) {
                    // An accepted-order alert copies the order and shows start, end, time and
                    // driver phone; driver polling is not started here, but onResume starts it
                    // because orderStatus is now "1".
                    String order = new JSONObject(extras).getString("order");
                    JSONObject jsonObject = new JSONObject(order);
                    startlng = String.valueOf(jsonObject.getDouble("orderStartLng"));
                    startlat = String.valueOf(jsonObject.getDouble("orderStartLat"));
                    starttitle = jsonObject.getString("orderStartAddressName");
                    endlng = String.valueOf(jsonObject.getDouble("orderEndLng"));
                    endlat = String.valueOf(jsonObject.getDouble("orderEndLat"));
                    endtitle = jsonObject.getString("orderEndAddressName");
                    adcode = jsonObject.getString("adcode");
                    driverContactPhone = jsonObject.getString("driverContactPhone");
                    expectPrice = String.valueOf(jsonObject.getDouble("expectPrice"));
                    createTime = jsonObject.getLong("createTime");
                    id = jsonObject.getLong("id");

                    confim_call_tv_ll.setVisibility(View.GONE);
                    confim_call_hint.setVisibility(View.GONE);
                    confim_Call_btn.setVisibility(View.GONE);
                    confim_Call_cancel.setVisibility(View.VISIBLE);

                    confim_Start_ll.setVisibility(View.VISIBLE);
                    confim_End_ll.setVisibility(View.VISIBLE);
                    confim_time_line.setVisibility(View.VISIBLE);
                    confim_Phone_ll.setVisibility(View.VISIBLE);
                    confim_end_line.setVisibility(View.VISIBLE);

                    confim_Start_value.setText(starttitle);
                    confim_End_value.setText(endtitle);
                    // DateFormat.format(Object) accepts the Long millisecond value directly; for
                    // example, in a UTC+8 time zone, createTime 0 would show as 01月01日 08:00.
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                    //2、利用format方法获得时间单位字符串
                    confim_Time_value.setText(simpleDateFormat.format(createTime));
                    confim_Phone_value.setText(driverContactPhone);

                    call_llx.setVisibility(View.GONE);
                } else if (orderStatus.equals("9")) {
                    //取消订单
                    call_llx.setVisibility(View.GONE);
                    // A cancellation alert fills the same fields but not the order id, and shows
                    // the start, end, time and reason rows without the cancel button.
                    String order = new JSONObject(extras).getString("order");
                    JSONObject jsonObject = new JSONObject(order);
                    startlng = String.valueOf(jsonObject.getDouble("orderStartLng"));
                    startlat = String.valueOf(jsonObject.getDouble("orderStartLat"));
                    starttitle = jsonObject.getString("orderStartAddressName");
                    endlng = String.valueOf(jsonObject.getDouble("orderEndLng"));
                    endlat = String.valueOf(jsonObject.getDouble("orderEndLat"));
                    endtitle = jsonObject.getString("orderEndAddressName");
                    adcode = jsonObject.getString("adcode");
                    driverContactPhone = jsonObject.getString("driverContactPhone");
                    expectPrice = String.valueOf(jsonObject.getDouble("expectPrice"));
                    createTime = jsonObject.getLong("createTime");


                    // When both expand/collapse arrows are hidden, the collapse arrow is shown so
                    // the detail rows can be toggled.
                    if (tostart_top.getVisibility() == View.GONE && tostart_bottom.getVisibility() == View.GONE) {
                        tostart_bottom.setVisibility(View.VISIBLE);
                    }
                    confim_call_hint.setVisibility(View.GONE);
                    confim_call_tv_ll.setVisibility(View.GONE);
                    confim_Call_btn.setVisibility(View.GONE);

                    confim_Start_ll.setVisibility(View.VISIBLE);
                    confim_Time_ll.setVisibility(View.VISIBLE);
                    // getString never yields null here (a missing key throws), so only the empty
                    // string hides the phone row.
                    if (driverContactPhone.equals("")) {
                        confim_Phone_ll.setVisibility(View.GONE);
                    } else {
                        confim_Phone_ll.setVisibility(View.VISIBLE);
                    }
                    confim_time_line.setVisibility(View.VISIBLE);

                    confim_End_ll.setVisibility(View.VISIBLE);

                    confim_reason_line.setVisibility(View.VISIBLE);
                    confim_reason_ll.setVisibility(View.VISIBLE);

                    confim_Call_cancel.setVisibility(View.GONE);


                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                    //2、利用format方法获得时间单位字符串
                    confim_Time_value.setText(simpleDateFormat.format(createTime));

                    confim_Start_value.setText(starttitle);
                    confim_End_value.setText(endtitle);
                    confim_Phone_value.setText(driverContactPhone);

                    title.setText("取消订单");
                    // The push message text is shown as a toast after the layout is set.
                    Toast.makeText(ConfirmCallActivity.this, new JSONObject(extras).getString("msg"), Toast.LENGTH_SHORT).show();

                }
            } catch (JSONException e) {
                // A parse failure leaves any view already changed in this branch as it is and
                // skips the rest of the branch.
                e.printStackTrace();
            }
        } else {
            // Intent-extra path: the calling screen passes the order fields directly, and a
            // missing orderStatus means no order exists yet.
            orderStatus = intent.getStringExtra("orderStatus");
            username = intent.getStringExtra("username");
            startlat = intent.getStringExtra("startlat");
            startlng = intent.getStringExtra("startlng");
            starttitle = intent.getStringExtra("starttitle");

            endtitle = intent.getStringExtra("endtitle");
            endlng = String.valueOf(intent.getDoubleExtra("endlng", 0));
            endlat = String.valueOf(intent.getDoubleExtra("endlat", 0));
            adcode = intent.getStringExtra("adcode");

            driverContactPhone = intent.getStringExtra("driverContactPhone");
            createTime = intent.getLongExtra("createTime", 0);
            id = intent.getLongExtra("id", 0);
            // In this path expectPrice and countMoney come from the same extra, so they hold the
            // same text.
            expectPrice = intent.getStringExtra("countMoney");
            intent.getStringExtra("cancelOrderType");
            String cancelReasons = intent.getStringExtra("cancelReason");
            // Shown only in layouts that make the reason row visible.
            confim_reason_tv.setText(cancelReasons);

            // Parses the price text for payment, e.g. "25.5" gives 25.5; a non-numeric string
            // throws NumberFormatException here.
            if (expectPrice != null) {
                waitingfee = Double.valueOf(expectPrice);
            }

            // These statuses place start and end markers and request a driving route; the route
            // callback clears the map and re-applies the layout for statuses 0, 1, 4, 6 and 9, so
            // the views set below may be set again once the route arrives.
            if (orderStatus != null && (orderStatus.equals("0") || orderStatus.equals("1") || orderStatus.equals("2") || orderStatus.equals("3") || orderStatus.equals("4") || orderStatus.equals("6") || orderStatus.equals("9"))) {
                //算距离
                init(savedInstanceState);
                // Markers must come first because they set mStartPoint, without which the route
                // search returns early.
                setfromandtoMarker();
                searchRouteResult(ROUTE_TYPE_DRIVE, 2);
            }
            if (orderStatus != null && orderStatus.equals("0")) {
                //等待接单
                title.setText("等待接单");
                // The main button is also hidden by the route callback for this status.
                confim_Call_btn.setEnabled(false);
                call_llx.setVisibility(View.VISIBLE);
            } else if (orderStatus != null && orderStatus.equals("1")) {
                if (dialog2 != null && dialog2.isShowing()) {
                    dialog2.dismiss();
                    dialog2.cancel();
                }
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

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                //2、利用format方法获得时间单位字符串
                confim_Time_value.setText(simpleDateFormat.format(createTime));
                confim_Phone_value.setText(driverContactPhone);
                // Removing pending callbacks before posting keeps one polling chain; the runnable
                // requests nothing until onResume has set polling to true, and onResume posts it
                // again for statuses 1 to 3.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 0);
                }

            } else if (orderStatus != null && orderStatus.equals("2")) {
                //司机已到达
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

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                //2、利用format方法获得时间单位字符串
                confim_Time_value.setText(simpleDateFormat.format(createTime));

                confim_Start_value.setText(starttitle);
                confim_End_value.setText(endtitle);
                confim_Phone_value.setText(driverContactPhone);

                title.setText("司机已到达");

                if (handler != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 0);
                }
            }//进行中
            else if (orderStatus != null && orderStatus.equals("3")) {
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

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                //2、利用format方法获得时间单位字符串
                confim_Time_value.setText(simpleDateFormat.format(createTime));

                confim_Start_value.setText(starttitle);
                confim_End_value.setText(endtitle);

                confim_Phone_value.setText(driverContactPhone);
                title.setText("进行中");
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 0);
                }
            }//等待支付
            else if (orderStatus != null && orderStatus.equals("4")) {
                //本次行程花费

                call_llx.setVisibility(View.GONE);
                // The payment layout hides every order-detail row and both arrows, leaving only
                // the amount, the hint and the pay button.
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

                // The amount shown is the price text from the intent; the pay button later sends
                // waitingfee when it is not 0.
                confim_Call_tv.setText(expectPrice);


                // Requests the recorded track of this order so the trip can be drawn as a line;
                // the route callback for status 4 sends the same request again after clearing the
                // map.
                HashMap<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("orderId", String.valueOf(id));
                map.put("source", "0");
                map.put("type", "2");
                NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/findTrack", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (res.getInt("code") == 1) {
                                //成功
                                JSONArray data = res.getJSONArray("data");
                                // Each server point becomes a TraceLocation with latitude,
                                // longitude, bearing from "angle", speed and a timestamp; the list
                                // keeps the server's order.
                                List<TraceLocation> latLngs = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    TraceLocation trace = new TraceLocation();
                                    trace.setLatitude(jsonObject.getDouble("lat"));
                                    trace.setLongitude(jsonObject.getDouble("lng"));
                                    // The double is turned into a float through its string form,
                                    // e.g. 87.5 becomes 87.5f; speed is converted the same way
                                    // below.
                                    trace.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle"))));
                                    trace.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed"))));
                                    // Point times arrive as "yyyy-MM-dd HH:mm:ss" text and are
                                    // parsed in the device time zone into epoch milliseconds.
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                        long time1 = date_after.getTime();
                                        trace.setTime(time1);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    latLngs.add(trace);
                                }
                                // Sends the points for correction with line id 0 and AMap
                                // coordinates; only onFinished acts, drawing the corrected list,
                                // while failures and progress reports are ignored.
                                lbsTraceClient.queryProcessedTrace(0, latLngs, LBSTraceClient.TYPE_AMAP, new TraceListener() {
                                    @Override
                                    public void onRequestFailed(int i, String s) {
                                    }

                                    @Override
                                    public void onTraceProcessing(int i, int i1, List<LatLng> list) {
                                    }

                                    @Override
                                    public void onFinished(int lineID, List<LatLng> list, int distance, int waitingtime) {
                                        // Map changes are made on the UI thread, as in every other
                                        // callback of this class.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Log.e("TAG", "run距离: " + distance + "----------时间" + waitingtime);
                                                AMap map = mapview.getMap();
                                                // The corrected track is drawn as a 16-pixel-wide
                                                // line in the colour #4287ff over whatever the map
                                                // already shows.
                                                map.addPolyline(new PolylineOptions().addAll(list).width(16)
                                                        .color(Color.parseColor("#4287ff")));
                                            }
                                        });
                                    }
                                });


                            } else {
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // JSONObject.getString returns a JSON null as the text
                                        // "null", so that case shows no toast.
                                        if (!msg.equals("null")) {
                                            Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }//已完成
            else if (orderStatus != null && orderStatus.equals("5")) {

                // The paid layout shows all detail rows plus the price row and turns the cancel
                // button into the complaint button; no route search is made for this status, so
                // the markers placed below stay on the map.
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
                // The fallback order matters only when countMoney is null; in this path both
                // values come from the same extra.
                if (countMoney == null) {
                    confim_price_value.setText("¥" + expectPrice);
                } else {
                    confim_price_value.setText("¥" + countMoney);
                }
                // A missing createTime extra arrives as 0 and leaves the time row with its layout
                // text instead of showing a 1970 date.
                if (createTime != 0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                    //2、利用format方法获得时间单位字符串
                    confim_Time_value.setText(simpleDateFormat.format(createTime));
                }

                confim_Phone_ll.setVisibility(View.VISIBLE);
                confim_Phone_value.setText(driverContactPhone);

                setfromandtoMarker();
                confim_Call_cancel.setText("投诉");

                // Same track request and drawing as for status 4, so the paid order shows its
                // driven line under the markers.
                HashMap<String, String> map = new HashMap<>();
                map.put("phone", phone);
                map.put("orderId", String.valueOf(id));
                map.put("source", "0");
                map.put("type", "2");
                NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/findTrack", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (res.getInt("code") == 1) {
                                //成功
                                JSONArray data = res.getJSONArray("data");
                                List<TraceLocation> latLngs = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    TraceLocation trace = new TraceLocation();
                                    trace.setLatitude(jsonObject.getDouble("lat"));
                                    trace.setLongitude(jsonObject.getDouble("lng"));
                                    trace.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle"))));
                                    trace.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed"))));
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                        long time1 = date_after.getTime();
                                        trace.setTime(time1);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    latLngs.add(trace);
                                }
                                lbsTraceClient.queryProcessedTrace(0, latLngs, LBSTraceClient.TYPE_AMAP, new TraceListener() {
                                    @Override
                                    public void onRequestFailed(int i, String s) {
                                    }

                                    @Override
                                    public void onTraceProcessing(int i, int i1, List<LatLng> list) {
                                    }

                                    @Override
                                    public void onFinished(int lineID, List<LatLng> list, int distance, int waitingtime) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                Log.e("TAG", "run距离: " + distance + "----------时间" + waitingtime);
                                                AMap map = mapview.getMap();
                                                map.addPolyline(new PolylineOptions().addAll(list).width(16)
                                                        .color(Color.parseColor("#4287ff")));
                                            }
                                        });
                                    }
                                });


                            } else {
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!msg.equals("null")) {
                                            Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

                // Asks whether a complaint may still be filed: code 1 keeps the red clickable
                // complaint button, and any other code disables it and shows "已投诉" (already
                // complained) on a grey background.
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("orderId", String.valueOf(id));
                hashMap.put("userId", userId);
                hashMap.put("phone", phone);
                NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/complaint/checkHaveComplaint", hashMap, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (res.getInt("code") == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        confim_Call_cancel.setClickable(true);
                                        confim_Call_cancel.setText("投诉");
                                        confim_Call_cancel.setBackgroundResource(R.drawable.button_circle_red);

                                    }
                                });

                            } else {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        confim_Call_cancel.setClickable(false);
                                        confim_Call_cancel.setText("已投诉");
                                        confim_Call_cancel.setBackgroundResource(R.drawable.button_gril);
                                        confim_Call_cancel.setTextColor(Color.parseColor("#333333"));
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }//取消等待支付
            else if (orderStatus != null && orderStatus.equals("6")) {
                //取消订单待支付
                call_llx.setVisibility(View.GONE);
                // Same compact payment layout as status 4, but the hint says the cancellation
                // waiting fee is still to be paid.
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

                // The fee shown is the price text from the intent extra.
                confim_Call_tv.setText(expectPrice);
            } else if (orderStatus != null && orderStatus.equals("9")) {
                //取消订单
                call_llx.setVisibility(View.GONE);
                // Shows the collapse arrow when neither arrow is visible, as in the push path.
                if (tostart_top.getVisibility() == View.GONE && tostart_bottom.getVisibility() == View.GONE) {
                    tostart_bottom.setVisibility(View.VISIBLE);
                }

                confim_call_hint.setVisibility(View.GONE);
                confim_call_tv_ll.setVisibility(View.GONE);
                confim_Call_btn.setVisibility(View.GONE);

                confim_Start_ll.setVisibility(View.VISIBLE);
                confim_Time_ll.setVisibility(View.VISIBLE);

                // The phone row and the reason separator are hidden together when the driver phone
                // is null or empty.
                if (driverContactPhone == null || driverContactPhone.equals("")) {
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


                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                //2、利用format方法获得时间单位字符串
                confim_Time_value.setText(simpleDateFormat.format(createTime));

                confim_Start_value.setText(starttitle);
                confim_End_value.setText(endtitle);
                confim_Phone_value.setText(driverContactPhone);

                title.setText("取消订单");
            } else {
                // Reached when orderStatus is null or an unlisted code: markers and a route search
                // are made, and for a null status the route callback calls initdata to request the
                // fare estimate.
                init(savedInstanceState);
                setfromandtoMarker();
                searchRouteResult(ROUTE_TYPE_DRIVE, 2);
            }
        }
    }


    /**
     * Builds the full-screen resend dialog for a waiting order with the given message; confirm
     * re-dispatches order id, cancel cancels that order with the reason "超时" (timeout), and the
     * dialog is stored in dialog2 as well as returned.
     */
    public Dialog dialog_two(Context context, String text, long id) {
        dialog2 = new Dialog(context);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int colorInt = ContextCompat.getColor(context, R.color.line_font);
        Drawable mDrawable = new ColorDrawable(colorInt);
        // Drawable alpha runs from 0 to 255, so 200 gives a backdrop about 78% opaque (200 / 255 ≈
        // 0.78) in the line_font colour.
        mDrawable.setAlpha(200);
        dialog2.setContentView(R.layout.dialog_two);
        // The dialog window fills the screen so the dimmed backdrop covers the whole activity.
        dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog2.getWindow().setBackgroundDrawable(mDrawable);
        View confim = dialog2.findViewById(R.id.confirm);
        // Confirm closes the dialog first, then asks the server to send the same order out again.
        confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                dialog2.cancel();

                HashMap<String, String> map = new HashMap<>();
                map.put("phone", phone);
                // This id is the method parameter, i.e. the order id taken from the alert, not the
                // field.
                map.put("orderId", String.valueOf(id));
                NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/sendRepeatedly", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // A null reply is ignored without any message.
                        if (res == null) return;
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                //成功
                                orderStatus = res.getJSONObject("data").getString("orderStatus");
                                createTime = res.getJSONObject("data").getLong("createTime");
                                // The qualified name is needed because the parameter id hides the
                                // field of the same name.
                                ConfirmCallActivity.this.id = res.getJSONObject("data").getLong("id");
                                call_llx.setVisibility(View.VISIBLE);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Only a non-zero time replaces the text in the time row.
                                        if (createTime != 0) {
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                                            //2、利用format方法获得时间单位字符串
                                            confim_Time_value.setText(simpleDateFormat.format(createTime));
                                        }

                                    }
                                });

                            } else if (code == -1) {
                                // Codes -1 and any other failure both show the server message as a
                                // toast.
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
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

        // Cancel closes the dialog and cancels the order with type "9", cancel type "0" and the
        // fixed reason "超时" (timeout).
        dialog2.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                dialog2.cancel();

                HashMap<String, String> map2 = new HashMap<>();

                map2.put("phone", phone);
                map2.put("type", "9");
                map2.put("cancelOrderType", "0");
                map2.put("cancelReason", "超时");
                map2.put("orderId", String.valueOf(id));


                NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/updateDdOrderStatus", map2, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            // A successful cancel hides the cancel button and the waiting strip
                            // and sets the cancelled title; the other rows are left as they are.
                            if (code == 1) {
                                //成功
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        confim_Call_cancel.setVisibility(View.GONE);
                                        title.setText("取消订单");
                                        call_llx.setVisibility(View.GONE);

                                    }
                                });

                            } else if (code == -1) {
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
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

        // The dialog body shows the push message text passed in.
        TextView customText = dialog2.findViewById(R.id.customText);
        customText.setText(text);

        return dialog2;
    }

    /**
     * Runs its body once, while aMap is null: forwards the saved state to the MapView, sets zoom
     * 16 without zoom or location buttons, enables a locate-once location style and creates the
     * RouteSearch whose results return to onDriveRouteSearched; searchRouteResult needs this done
     * first.
     */
    private void init(Bundle savedInstanceState) {
        if (aMap == null) {
            mapview.onCreate(savedInstanceState);// 此方法必须重写
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);//隐藏放大缩小按钮
            aMap.getUiSettings().setMyLocationButtonEnabled(false);//定位
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);

            mRouteSearch = new RouteSearch(this);
            mRouteSearch.setRouteSearchListener(this);
        }
    }

    /**
     * Receives push payloads as CustomMessage events on the main thread, so views are changed
     * directly; its extra JSON carries orderStatus, msg, and for most statuses an "order" object
     * encoded as a string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage customMessage) {
        String notificationExtras = customMessage.extra;
        try {
            JSONObject jsonObject = new JSONObject(notificationExtras);
            orderStatus = jsonObject.getString("orderStatus");
            // Waiting alerts show the resend dialog for the alerted order id; unlike initView, the
            // message text is not checked here.
            if (orderStatus.equals("0")) {
                //等待接单
                String order = jsonObject.getString("order");
                JSONObject jsonObject1 = new JSONObject(order);
                long id = jsonObject1.getLong("id");
                if (dialog2 == null) {
                    dialog2 = dialog_two(ConfirmCallActivity.this, jsonObject.getString("msg"), id);
                    dialog2.show();
                } else {
                    if (!dialog2.isShowing()) {
                        dialog2 = dialog_two(ConfirmCallActivity.this, jsonObject.getString("msg"), id);
                        dialog2.show();
                    }

                }
                title.setText("等待接单");
                call_llx.setVisibility(View.VISIBLE);
            } else if (orderStatus.equals("1")) {
                //司机接单
                call_llx.setVisibility(View.GONE);
                // Clears the route and markers so the polling runnable can draw the driver marker
                // on an empty map.
                aMap.clear();
                String order = jsonObject.getString("order");
                JSONObject jsonObject1 = new JSONObject(order);

                confim_Phone_ll.setVisibility(View.VISIBLE);
                confim_end_line.setVisibility(View.VISIBLE);
                // Only the driver phone and creation time are taken from an accepted-order alert;
                // the other order fields keep their values.
                driverContactPhone = jsonObject1.getString("driverContactPhone");
                confim_Phone_value.setText(driverContactPhone);
                title.setText("司机接单");
                Toast.makeText(ConfirmCallActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                // Restarts driver polling immediately; removing pending runs first prevents a
                // second chain.
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 0);
                }
                // A resend dialog still open from the waiting state is closed once a driver has
                // accepted.
                if (dialog2 != null && dialog2.isShowing()) {
                    dialog2.dismiss();
                    dialog2.cancel();
                }
                createTime = jsonObject1.getLong("createTime");
                if (createTime != 0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                    //2、利用format方法获得时间单位字符串
                    confim_Time_value.setText(simpleDateFormat.format(createTime));
                }

            } else if (orderStatus.equals("2")) {
                //司机已到达
                call_llx.setVisibility(View.GONE);
                // Arrival keeps polling the driver position and refreshes the time row from the
                // alert's order.
                title.setText("司机已到达");
                Toast.makeText(ConfirmCallActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                if (handler != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 0);
                }

                String order = jsonObject.getString("order");
                JSONObject jsonObject1 = new JSONObject(order);
                createTime = jsonObject1.getLong("createTime");
                if (createTime != 0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                    //2、利用format方法获得时间单位字符串
                    confim_Time_value.setText(simpleDateFormat.format(createTime));
                }

            } else if (orderStatus.equals("3")) {
                //进行中
                call_llx.setVisibility(View.GONE);
                title.setText("进行中");

                handler.removeCallbacks(runnable);
                // Once the trip is in progress the order can no longer be cancelled from this
                // screen.
                confim_Call_cancel.setVisibility(View.GONE);

                Toast.makeText(ConfirmCallActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                // Polling continues during the trip; the runnable draws the in-progress icon
                // because orderStatus is now "3".
                if (handler != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 0);
                }
                String order = jsonObject.getString("order");
                JSONObject jsonObject1 = new JSONObject(order);
                createTime = jsonObject1.getLong("createTime");
                if (createTime != 0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                    //2、利用format方法获得时间单位字符串
                    confim_Time_value.setText(simpleDateFormat.format(createTime));
                }

            } else if (orderStatus.equals("4")) {
                //等待支付
                call_llx.setVisibility(View.GONE);
                // Same compact payment layout as in initView for status 4.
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


                // The final amount is taken from the alert's top-level countMoney, not from the
                // order object, and replaces both the price text and the numeric waitingfee.
                String countMoneys = jsonObject.getString("countMoney");
                expectPrice = countMoneys;
                if (countMoneys != null) {
                    waitingfee = Double.valueOf(countMoneys);
                }

                String order = jsonObject.getString("order");
                JSONObject jsonObject1 = new JSONObject(order);
                createTime = jsonObject1.getLong("createTime");


                confim_Call_tv.setText(expectPrice);
                if (createTime != 0) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                    //2、利用format方法获得时间单位字符串
                    confim_Time_value.setText(simpleDateFormat.format(createTime));
                }
                //画轨迹
                try {
                    // A local id read from the alert's order is used for the track request; the
                    // field id is not changed here.
                    long id = jsonObject1.getLong("id");


                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("orderId", String.valueOf(id));
                    map.put("source", "0");
                    map.put("type", "2");
                    // Same track request and drawing as in initView; a failure to read the order
                    // id skips only the track, and the toast below still shows.
                    NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/findTrack", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                if (res.getInt("code") == 1) {
                                    //成功
                                    JSONArray data = res.getJSONArray("data");
                                    List<TraceLocation> latLngs = new ArrayList<>();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        TraceLocation trace = new TraceLocation();
                                        trace.setLatitude(jsonObject.getDouble("lat"));
                                        trace.setLongitude(jsonObject.getDouble("lng"));
                                        trace.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle"))));
                                        trace.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed"))));
                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        try {
                                            Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                            long time1 = date_after.getTime();
                                            trace.setTime(time1);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                        latLngs.add(trace);
                                    }
                                    lbsTraceClient.queryProcessedTrace(0, latLngs, LBSTraceClient.TYPE_AMAP, new TraceListener() {
                                        @Override
                                        public void onRequestFailed(int i, String s) {
                                        }

                                        @Override
                                        public void onTraceProcessing(int i, int i1, List<LatLng> list) {
                                        }

                                        @Override
                                        public void onFinished(int lineID, List<LatLng> list, int distance, int waitingtime) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    Log.e("TAG", "run距离: " + distance + "----------时间" + waitingtime);
                                                    AMap map = mapview.getMap();
                                                    map.addPolyline(new PolylineOptions().addAll(list).width(16)
                                                            .color(Color.parseColor("#4287ff")));
                                                }
                                            });
                                        }
                                    });


                                } else {
                                    String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!msg.equals("null")) {
                                                Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The alert message is shown after the track request has been sent.
                Toast.makeText(ConfirmCallActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
            } else if (orderStatus.equals("9")) {
                //取消订单
                call_llx.setVisibility(View.GONE);
                // Only a cancellation for the displayed order changes the screen; the field id is
                // compared as a decimal string, e.g. 1234 matches an orderId of "1234".
                if (String.valueOf(id).equals(jsonObject.getString("orderId"))) {
                    confim_Call_cancel.setVisibility(View.GONE);
                    title.setText("取消订单");
                    if (tostart_top.getVisibility() == View.GONE && tostart_bottom.getVisibility() == View.GONE) {
                        tostart_bottom.setVisibility(View.VISIBLE);
                    }
                    confim_reason_line.setVisibility(View.VISIBLE);
                    confim_reason_ll.setVisibility(View.VISIBLE);

                    String order = jsonObject.getString("order");
                    JSONObject jsonObject1 = new JSONObject(order);
                    createTime = jsonObject1.getLong("createTime");

                    // The cancel reason comes from the alert's order object and is shown in the
                    // reason row made visible above.
                    String excuse = jsonObject1.getString("cancelReason");

                    confim_reason_tv.setText(excuse);
                    Toast.makeText(ConfirmCallActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    if (createTime != 0) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                        //2、利用format方法获得时间单位字符串
                        confim_Time_value.setText(simpleDateFormat.format(createTime));
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the four coordinate strings into the start and end points and adds one start and one
     * end marker; all four must be non-null numeric strings, e.g. "30.5" becomes 30.5, because
     * Double.valueOf throws on null or non-numeric text.
     */
    private void setfromandtoMarker() {
        mStartPoint = new LatLonPoint(Double.valueOf(startlat), Double.valueOf(startlng));
        mEndPoint = new LatLonPoint(Double.valueOf(endlat), Double.valueOf(endlng));
        LatLng fromlatLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
        LatLng tolatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());
        aMap.addMarker(new MarkerOptions().position(fromlatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
        aMap.addMarker(new MarkerOptions().position(tolatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
    }

    /**
     * Starts an asynchronous driving search from mStartPoint to mEndPoint when routeType is
     * ROUTE_TYPE_DRIVE; the result arrives in onDriveRouteSearched, and nothing happens before
     * setfromandtoMarker has set the start point.
     */
    public void searchRouteResult(int routeType, int mode) {
        if (mStartPoint == null) {
            return;
        }
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                mStartPoint, mEndPoint);
        if (routeType == ROUTE_TYPE_DRIVE) {
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 10, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            // init must have created mRouteSearch before this call.
            mRouteSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        }
    }

    /**
     * Dispatches every click registered with this activity, including the rows and checkboxes of
     * the reason dialog.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Each reason row and its checkbox select the same index, so tapping either ticks that
            // reason and clears the other four.
            case R.id.calltaxi_check_cancel_rl:
                isChecked(1);
                break;
            case R.id.calltaxi_check_cancel:
                isChecked(1);
                break;
            case R.id.calltaxi_check_telephone_rl:
                isChecked(2);
                break;
            case R.id.calltaxi_check_telephone:
                isChecked(2);
                break;
            case R.id.calltaxi_check_breakAppointment_rl:
                isChecked(3);
                break;
            case R.id.calltaxi_check_breakAppointment:
                isChecked(3);
                break;
            case R.id.calltaxi_check_othervehicles_rl:
                isChecked(4);
                break;
            case R.id.calltaxi_check_othervehicles:
                isChecked(4);
                break;
            case R.id.calltaxi_check_otherreasons_rl:
                isChecked(5);
                break;
            case R.id.calltaxi_check_otherreasons:
                isChecked(5);
                break;
            // Moves the camera to the order's start coordinates at the current zoom, doing nothing
            // until the map exists and both start values are set.
            case R.id.driver_location:
                if (aMap != null) {
                    if (startlat != null && startlng != null) {
                        LatLng latLng = new LatLng(Double.valueOf(startlat), Double.valueOf(startlng));
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latLng));
                    }
                }
                break;
            // Debounced through the shared lastClick timestamp.
            case R.id.confim_Phone_ll:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                // Dials whatever number the phone row currently shows, which may be the driver
                // phone or the number from the pre-cancel reply.
                String dialNumber = confim_Phone_value.getText().toString().trim();
                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialNumber));
                startActivity(intent1);
                break;
            case R.id.back:
                finish();
                break;
            // Opens the fare rules screen, debounced like the other buttons.
            case R.id.confim_Call_tv_ll:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                Intent intent = new Intent(ConfirmCallActivity.this, AccountingRulesActivity.class);
                startActivity(intent);
                break;
            case R.id.confim_Call_btn:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Refreshes the push alias before ordering so status alerts for the new order
                // reach this user.
                if (userId != null) {
                    JPushInterface.setAlias(ConfirmCallActivity.this, 0, userId);
                }

                // The button text selects the action: "呼叫司机" (call driver) creates an order, and
                // any other text, such as "立即支付" (pay now) set by the payment layouts, opens
                // payment.
                String string = confim_Call_btn.getText().toString().trim();
                if (string.equals("呼叫司机")) {


                    // Without a positive fare estimate no order is sent; the toast shows the error
                    // text kept from the failed estimate.
                    if (charge <= 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }
                    if (loadingDialog == null) {
                        loadingDialog = LoadingDialog.createLoadingDialog(ConfirmCallActivity.this, "正在加载中...");
                        loadingDialog.show();
                    }
                    // The new order carries the estimated fare as text, e.g. a charge of 35.0 is
                    // sent as "35.0", plus both addresses, coordinates, region code and user data.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("userId", userId);
                    map.put("adcode", adcode);
                    map.put("expectPrice", String.valueOf(charge));

                    map.put("orderStartLng", startlng);
                    map.put("orderStartLat", startlat);
                    map.put("orderStartAddressName", starttitle);

                    map.put("orderEndLng", endlng);
                    map.put("orderEndLat", endlat);
                    map.put("orderEndAddressName", endtitle);

                    map.put("phone", phone);
                    map.put("userName", username);
                    NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/addOrderDd", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) return;
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    //成功
                                    id = res.getJSONObject("data").getLong("id");
                                    String orderStartAddressName = res.getJSONObject("data").getString("orderStartAddressName");
                                    String orderEndAddressName = res.getJSONObject("data").getString("orderEndAddressName");
                                    String createTime_new = res.getJSONObject("data").getString("createTime");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            // Switches to the waiting layout with start, end and
                                            // time rows and the cancel button, using the names
                                            // returned by the server.
                                            confim_call_tv_ll.setVisibility(View.GONE);
                                            confim_call_hint.setVisibility(View.GONE);
                                            confim_Call_btn.setVisibility(View.GONE);
                                            confim_Call_cancel.setVisibility(View.VISIBLE);

                                            confim_Start_ll.setVisibility(View.VISIBLE);
                                            confim_End_ll.setVisibility(View.VISIBLE);
                                            confim_Time_ll.setVisibility(View.VISIBLE);
                                            confim_time_line.setVisibility(View.VISIBLE);

                                            confim_Start_value.setText(orderStartAddressName);
                                            confim_End_value.setText(orderEndAddressName);
                                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                                            //2、利用format方法获得时间单位字符串
                                            confim_Time_value.setText(simpleDateFormat.format(Long.parseLong(createTime_new)));

                                            title.setText("等待接单");
                                            call_llx.setVisibility(View.VISIBLE);
                                        }
                                    });

                                } else if (code == -8) {
                                    // Code -8 opens the frozen-account dialog whose message and
                                    // dial target are the server's msg, only while the activity is
                                    // not finishing.
                                    String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;

                                            }
                                            if (dialog1 == null) {
                                                dialog1 = dialog_consumerhotline(ConfirmCallActivity.this, msg);
                                                if (ConfirmCallActivity.this != null && !ConfirmCallActivity.this.isFinishing()) {
                                                    dialog1.show();

                                                }
                                            } else {
                                                if (!dialog1.isShowing()) {
                                                    dialog1 = dialog_consumerhotline(ConfirmCallActivity.this, msg);
                                                    if (dialog1 != null&& !ConfirmCallActivity.this.isFinishing()) {
                                                        dialog1.show();
                                                    }
                                                }
                                            }
                                        }
                                    });


                                } else {
                                    // Other failures close the spinner, unregister the event
                                    // subscriber as written and show the server message.
                                    String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            if (EventBus.getDefault().isRegistered(this)) {
                                                EventBus.getDefault().unregister(this);
                                            }

                                            Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    });
                } else {
                    // Any other button text is the pay action; the result comes back to
                    // onActivityResult with request code 200.
                    call_llx.setVisibility(View.GONE);
                    Intent intent11 = new Intent(ConfirmCallActivity.this, PayActivity.class);
                    intent11.putExtra("phone", phone);
                    intent11.putExtra("userId", userId);

                    intent11.putExtra("expectPrice", expectPrice);
                    // countMoneys always carries waitingfee, while countMoney is waitingfee when
                    // non-zero and the price text otherwise; e.g. waitingfee 12.5 sends "12.5",
                    // and 0 sends expectPrice.
                    intent11.putExtra("countMoneys", String.valueOf(waitingfee));
                    intent11.putExtra("orderId", String.valueOf(id));

                    if (waitingfee != 0) {
                        intent11.putExtra("countMoney", String.valueOf(waitingfee));
                    } else {
                        intent11.putExtra("countMoney", expectPrice);
                    }
                    intent11.putExtra("type", 1);
                    intent11.putExtra("payReason", "finish");
                    intent11.putExtra("createTime", createTime);
                    startActivityForResult(intent11, 200);

                }
                break;

            // The cancel button doubles as the complaint button; its current text decides which
            // request is sent.
            case R.id.confim_Call_cancel:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                String cancel = confim_Call_cancel.getText().toString().trim();
                // Before opening the complaint form the server is asked again whether a complaint
                // is allowed; code 1 opens ComplaintActivity with request code 101, and any other
                // code shows the server message.
                if (cancel.equals("投诉")) {
                    //投诉
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("orderId", String.valueOf(id));
                    hashMap.put("userId", userId);
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/complaint/checkHaveComplaint", hashMap, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                if (res.getInt("code") == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent = new Intent(ConfirmCallActivity.this, ComplaintActivity.class);
                                            startActivityForResult(intent, 101);
                                        }
                                    });

                                } else {
                                    String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });


                } else {
                    //取消订单
                    HashMap<String, String> map = new HashMap<>();
                    // Asks the server whether this order may be cancelled before showing the
                    // reason picker; orderType "2" is sent with every such request here.
                    map.put("orderId", String.valueOf(id));
                    map.put("orderType", "2");
                    map.put("phone", phone);
                    NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/orderCommon/preCancelOrder", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    //成功
                                    String msg = res.getString("msg");
                                    // When data is present its phone is kept and shown in the
                                    // phone row, and the title switches to driver accepted.
                                    if (!res.isNull("data")) {
                                        JSONObject data = res.getJSONObject("data");
                                        callphone = data.getString("phone");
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

                                            // Shows the pre-cancel dialog with the server message;
                                            // its confirm button leads on to the reason picker.
                                            if (dialog_cancel == null) {
                                                dialog_cancel = dialog_preCancelOrder(ConfirmCallActivity.this, msg);
                                                if (ConfirmCallActivity.this != null && !ConfirmCallActivity.this.isFinishing()) {
                                                    dialog_cancel.show();
                                                }
                                            } else {
                                                if (!dialog_cancel.isShowing()) {
                                                    dialog_cancel = dialog_preCancelOrder(ConfirmCallActivity.this, msg);
                                                    if (dialog_cancel != null && !ConfirmCallActivity.this.isFinishing()) {
                                                        dialog_cancel.show();
                                                    }

                                                }
                                            }

                                        }
                                    });
                                } else if (code == -8) {
                                    // Code -8 shows the frozen-account dialog, as in order
                                    // creation.
                                    String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog1 == null) {
                                                dialog1 = dialog_consumerhotline(ConfirmCallActivity.this, msg);
                                                if (ConfirmCallActivity.this != null && !ConfirmCallActivity.this.isFinishing()) {
                                                    dialog1.show();
                                                }
                                            } else {
                                                if (!dialog1.isShowing()) {
                                                    dialog1 = dialog_consumerhotline(ConfirmCallActivity.this, msg);
                                                    if (dialog1 != null && !ConfirmCallActivity.this.isFinishing()) {
                                                        dialog1.show();
                                                    }

                                                }
                                            }
                                        }
                                    });
                                } else {
                                    String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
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
            // Expands the detail rows; a cancelled order shows the reason row and shows phone and
            // separator only when a driver phone exists, a waiting order shows the reason row
            // without phone, and other states show phone and separator.
            case R.id.tostart_top:
                tostart_bottom.setVisibility(View.VISIBLE);
                tostart_top.setVisibility(View.GONE);
                confim_Time_ll.setVisibility(View.VISIBLE);
                confim_time_line.setVisibility(View.VISIBLE);
                confim_end_line.setVisibility(View.VISIBLE);

                if (orderStatus != null && orderStatus.equals("9")) {
                    if (driverContactPhone == null || driverContactPhone.equals("")) {
                        confim_Phone_ll.setVisibility(View.GONE);
                        confim_reason_line.setVisibility(View.GONE);
                    } else {
                        confim_Phone_ll.setVisibility(View.VISIBLE);
                        confim_reason_line.setVisibility(View.VISIBLE);
                    }
                    confim_reason_ll.setVisibility(View.VISIBLE);
                } else if (orderStatus != null && orderStatus.equals("0")) {
                    confim_reason_line.setVisibility(View.GONE);
                    confim_reason_ll.setVisibility(View.VISIBLE);
                    confim_Phone_ll.setVisibility(View.GONE);
                } else {
                    confim_Phone_ll.setVisibility(View.VISIBLE);
                    confim_reason_line.setVisibility(View.VISIBLE);
                }
                break;
            // Collapses the detail rows, hiding phone, reason, time and the separators; states
            // other than "0" and "9" then show the phone row and reason separator again.
            case R.id.tostart_bottom:
                tostart_bottom.setVisibility(View.GONE);
                tostart_top.setVisibility(View.VISIBLE);
                confim_Phone_ll.setVisibility(View.GONE);
                confim_reason_ll.setVisibility(View.GONE);
                confim_Time_ll.setVisibility(View.GONE);
                confim_time_line.setVisibility(View.GONE);
                confim_end_line.setVisibility(View.GONE);
                confim_reason_line.setVisibility(View.GONE);
                if (orderStatus != null && orderStatus.equals("9")) {
                    confim_reason_line.setVisibility(View.GONE);
                    confim_Phone_ll.setVisibility(View.GONE);
                } else if (orderStatus != null && orderStatus.equals("0")) {
                    confim_reason_line.setVisibility(View.GONE);
                    confim_Phone_ll.setVisibility(View.GONE);
                } else {
                    confim_Phone_ll.setVisibility(View.VISIBLE);
                    confim_reason_line.setVisibility(View.VISIBLE);
                }
                break;

        }
    }

    /**
     * Makes the five reason checkboxes act as one choice: only the box for index i (1 to 5) is
     * ticked and every other one cleared, and any other index clears all five; dialog_two1 must
     * have run so the boxes exist.
     */
    private void isChecked(int i) {
        if (i == 1) {
            calltaxi_check_cancel.setChecked(true);
        } else {
            calltaxi_check_cancel.setChecked(false);
        }
        if (i == 2) {
            calltaxi_check_telephone.setChecked(true);
        } else {
            calltaxi_check_telephone.setChecked(false);
        }
        if (i == 3) {
            calltaxi_check_breakAppointment.setChecked(true);
        } else {
            calltaxi_check_breakAppointment.setChecked(false);
        }
        if (i == 4) {
            calltaxi_check_othervehicles.setChecked(true);
        } else {
            calltaxi_check_othervehicles.setChecked(false);
        }
        if (i == 5) {
            calltaxi_check_otherreasons.setChecked(true);
        } else {
            calltaxi_check_otherreasons.setChecked(false);
        }

    }


    /**
     * Builds the cancel-reason picker in dialog1: five reason rows with checkboxes handled by
     * onClick, and a confirm button that cancels the order with the chosen reason and then shows
     * the result in the activity.
     */
    public Dialog dialog_two1(Context context) {
        dialog1 = new Dialog(context);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int colorInt = ContextCompat.getColor(context, R.color.line_font);
        Drawable mDrawable = new ColorDrawable(colorInt);
        mDrawable.setAlpha(200);
        dialog1.setContentView(R.layout.dialog_phonedaijia_cancel);
        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog1.getWindow().setBackgroundDrawable(mDrawable);
        // Back presses and outside taps do not close the picker; only its own buttons do.
        dialog1.setCancelable(false);

        calltaxi_check_cancel_rl = dialog1.findViewById(R.id.calltaxi_check_cancel_rl);
        calltaxi_check_telephone_rl = dialog1.findViewById(R.id.calltaxi_check_telephone_rl);
        calltaxi_check_breakAppointment_rl = dialog1.findViewById(R.id.calltaxi_check_breakAppointment_rl);
        calltaxi_check_othervehicles_rl = dialog1.findViewById(R.id.calltaxi_check_othervehicles_rl);
        calltaxi_check_otherreasons_rl = dialog1.findViewById(R.id.calltaxi_check_otherreasons_rl);

        calltaxi_check_cancel = dialog1.findViewById(R.id.calltaxi_check_cancel);
        calltaxi_check_telephone = dialog1.findViewById(R.id.calltaxi_check_telephone);
        calltaxi_check_breakAppointment = dialog1.findViewById(R.id.calltaxi_check_breakAppointment);
        calltaxi_check_othervehicles = dialog1.findViewById(R.id.calltaxi_check_othervehicles);
        calltaxi_check_otherreasons = dialog1.findViewById(R.id.calltaxi_check_otherreasons);
        calltaxi_check_cancel_rl.setOnClickListener(this);
        calltaxi_check_telephone_rl.setOnClickListener(this);
        calltaxi_check_breakAppointment_rl.setOnClickListener(this);
        calltaxi_check_othervehicles_rl.setOnClickListener(this);
        calltaxi_check_otherreasons_rl.setOnClickListener(this);

        calltaxi_check_cancel.setOnClickListener(this);
        calltaxi_check_telephone.setOnClickListener(this);
        calltaxi_check_breakAppointment.setOnClickListener(this);
        calltaxi_check_othervehicles.setOnClickListener(this);
        calltaxi_check_otherreasons.setOnClickListener(this);

        // Reason texts are read from these labels at confirm time, so the sent reason is exactly
        // the label text shown.
        final TextView cancelOrderReason = dialog1.findViewById(R.id.cancelOrderReason);
        final TextView cancelOrderReason1 = dialog1.findViewById(R.id.cancelOrderReason1);
        final TextView cancelOrderReason2 = dialog1.findViewById(R.id.cancelOrderReason2);
        final TextView cancelOrderReason3 = dialog1.findViewById(R.id.cancelOrderReason3);
        final TextView cancelOrderReason4 = dialog1.findViewById(R.id.cancelOrderReason4);

        View confim = dialog1.findViewById(R.id.confirm);
        confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                //取消订单
                HashMap<String, String> map2 = new HashMap<>();
                map2.put("phone", phone);
                map2.put("type", "9");
                map2.put("cancelOrderType", "0");

                // Reasons are checked in row order and the first ticked box wins; when none is
                // ticked the last label, other reasons, is sent.
                if (calltaxi_check_cancel.isChecked()) {
                    map2.put("cancelReason", cancelOrderReason.getText().toString().trim());
                } else if (calltaxi_check_telephone.isChecked()) {
                    map2.put("cancelReason", cancelOrderReason1.getText().toString().trim());
                } else if (calltaxi_check_breakAppointment.isChecked()) {
                    map2.put("cancelReason", cancelOrderReason2.getText().toString().trim());
                } else if (calltaxi_check_othervehicles.isChecked()) {
                    map2.put("cancelReason", cancelOrderReason3.getText().toString().trim());
                } else {
                    map2.put("cancelReason", cancelOrderReason4.getText().toString().trim());
                }
                map2.put("orderId", String.valueOf(id));


                // Requests the cancel with type "9" and cancel type "0", like the timeout cancel
                // in dialog_two.
                NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/updateDdOrderStatus", map2, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                //成功
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            if (!res.isNull("data")) {
                                                // The inner code -3 shows the cancelled layout
                                                // without a reason and leaves needToPay unread, so
                                                // the no-fee branch below runs with its earlier
                                                // value.
                                                drivecode = res.getJSONObject("data").getInt("code");
                                                if (drivecode == -3) {
                                                    confim_Call_cancel.setVisibility(View.GONE);
                                                    title.setText("取消订单");
                                                    call_llx.setVisibility(View.GONE);
                                                    confim_Phone_ll.setVisibility(View.GONE);
                                                    confim_end_line.setVisibility(View.GONE);
                                                } else {
                                                    // needToPay 0 means the cancel is final; any other
                                                    // value means a waiting fee must be paid.
                                                    needToPay = res.getJSONObject("data").getInt("needToPay");
                                                    cancelReason = res.getJSONObject("data").getString("cancelReason");
                                                }
                                            }
                                            // No fee: shows the cancelled layout, adds the reason
                                            // row unless the inner code was -3, and writes the
                                            // reason once it is known.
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
                                            } else {
                                                //产生费用
                                                double countMoney = res.getJSONObject("data").getDouble("countMoney");
                                                waitingfee = countMoney;
                                                Intent intent11 = new Intent(ConfirmCallActivity.this, PayActivity.class);

                                                intent11.putExtra("countMoneys", String.valueOf(countMoney));
                                                intent11.putExtra("countMoney", String.valueOf(countMoney));
                                                intent11.putExtra("orderId", String.valueOf(id));
                                                intent11.putExtra("phone", phone);
                                                intent11.putExtra("userId", userId);

                                                intent11.putExtra("type", 1);
                                                intent11.putExtra("createTime", createTime);
                                                intent11.putExtra("payReason", "timeOut");
                                                // Started without a request code, so this payment's
                                                // outcome does not reach onActivityResult.
                                                startActivity(intent11);
                                                call_llx.setVisibility(View.GONE);
                                                tostart_top.setVisibility(View.GONE);
                                                tostart_bottom.setVisibility(View.GONE);
                                                confim_Phone_ll.setVisibility(View.GONE);
                                                confim_End_ll.setVisibility(View.GONE);
                                                confim_Start_ll.setVisibility(View.GONE);
                                                confim_Call_cancel.setVisibility(View.GONE);
                                                confim_Time_ll.setVisibility(View.GONE);
                                                confim_time_line.setVisibility(View.GONE);


                                                // The screen then matches the status-6 layout with
                                                // the fee in the amount view and the pay button, so
                                                // a later pay press opens payment again.
                                                title.setText("取消等待支付");
                                                confim_call_hint.setVisibility(View.VISIBLE);
                                                confim_call_hint.setText("取消订单待支付等时费");
                                                confim_call_tv_ll.setVisibility(View.VISIBLE);
                                                confim_call_yue.setVisibility(View.GONE);
                                                confim_Call_btn.setVisibility(View.VISIBLE);
                                                confim_Call_btn.setText("立即支付");

                                                confim_Call_tv.setText(countMoney + "");
                                                // Markers are re-added for the start and end points
                                                // in the fee layout.
                                                setfromandtoMarker();
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } else if (code == -1) {
                                // Code -1 unregisters the subscriber as written and closes the
                                // screen.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (EventBus.getDefault().isRegistered(this)) {
                                            EventBus.getDefault().unregister(this);
                                        }
                                        finish();
                                    }
                                });
                            } else {
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                // The picker closes as soon as the request is sent, without waiting for the reply.
                dialog1.dismiss();
                dialog1.cancel();


            }
        });
        // Cancel only closes the picker; the order stays as it is.
        dialog1.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                dialog1.dismiss();
                dialog1.cancel();
            }
        });


        return dialog1;
    }

    /**
     * Handles two returns: a finished payment (request and result code both 200) switches to the
     * completed layout, and any other return with data is treated as a complaint and sent to the
     * server.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 200) {
            // Start and end markers are placed again for the completed view, then the track is
            // drawn over them.
            setfromandtoMarker();
            // PayActivity may return the final amount and time; each falls back to the field value
            // when missing.
            String countMoneys = data.getStringExtra("countMoneys");
            long createTime1 = data.getLongExtra("createTime", 0);
            Log.e("TAG", "onActivityResult: " + countMoneys);
            Log.e("TAG", "onActivityResult11: " + createTime1);
            call_llx.setVisibility(View.GONE);
            title.setText("已完成");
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
            confim_Phone_ll.setVisibility(View.VISIBLE);
            confim_Phone_value.setText(driverContactPhone);

            // The price row prefers the returned amount, e.g. "42.0" shows as ¥42.0, and otherwise
            // shows the price text.
            if (countMoneys != null) {
                confim_price_value.setText("¥" + countMoneys);
            } else {
                confim_price_value.setText("¥" + expectPrice);
            }
            // A returned time of 0 means none was sent, so the stored createTime is formatted
            // instead.
            if (createTime1 != 0) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                //2、利用format方法获得时间单位字符串
                confim_Time_value.setText(simpleDateFormat.format(createTime1));
            } else {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                //2、利用format方法获得时间单位字符串
                confim_Time_value.setText(simpleDateFormat.format(createTime));
            }
            // A completed order offers the complaint button in place of cancel.
            confim_Call_cancel.setText("投诉");
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("orderId", String.valueOf(id));
            map.put("source", "0");
            map.put("type", "2");
            // Same track request and drawing as the other completed and payment layouts.
            NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/findTrack", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        if (res.getInt("code") == 1) {
                            //成功
                            JSONArray data = res.getJSONArray("data");
                            List<TraceLocation> latLngs = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                TraceLocation trace = new TraceLocation();
                                trace.setLatitude(jsonObject.getDouble("lat"));
                                trace.setLongitude(jsonObject.getDouble("lng"));
                                trace.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle"))));
                                trace.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed"))));
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                try {
                                    Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                    long time1 = date_after.getTime();
                                    trace.setTime(time1);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                latLngs.add(trace);
                            }
                            lbsTraceClient.queryProcessedTrace(0, latLngs, LBSTraceClient.TYPE_AMAP, new TraceListener() {
                                @Override
                                public void onRequestFailed(int i, String s) {
                                }

                                @Override
                                public void onTraceProcessing(int i, int i1, List<LatLng> list) {
                                }

                                @Override
                                public void onFinished(int lineID, List<LatLng> list, int distance, int waitingtime) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            Log.e("TAG", "run距离: " + distance + "----------时间" + waitingtime);
                                            AMap map = mapview.getMap();
                                            map.addPolyline(new PolylineOptions().addAll(list).width(16)
                                                    .color(Color.parseColor("#4287ff")));
                                        }
                                    });
                                }
                            });


                        } else {
                            String msg = res.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!msg.equals("null")) {
                                        Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else if (data != null) {
            // The button is disabled and marked "已投诉" (already complained) before the server
            // replies, so a failed submission still leaves it disabled.
            confim_Call_cancel.setClickable(false);
            confim_Call_cancel.setText("已投诉");
            confim_Call_cancel.setBackgroundResource(R.drawable.button_gril);
            confim_Call_cancel.setTextColor(Color.parseColor("#333333"));
            // The complaint text comes back in the "list" extra and is sent as content only when
            // present.
            String complaint = data.getStringExtra("list");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", userId);
            hashMap.put("orderId", String.valueOf(id));
            if (complaint != null) {
                hashMap.put("content", complaint);
            }
            hashMap.put("phone", phone);
            hashMap.put("orderType", "B");
            NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/complaint/addComplaint ", hashMap, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        if (res.getInt("code") == 1) {
                            //投诉成功
                            String msg = res.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                }
                            });

                        } else {
                            //投诉失败
                            String msg = res.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // A transport error is shown as a toast with the error text.
                @Override
                public void onError(String msg) {
                    super.onError(msg);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    });

                }
            });

        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * Draws the first driving path and then applies the layout for the current status; for a null
     * status it starts the fare estimate from the path length instead.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Clearing first removes the start and end markers and any track line drawn earlier, so
        // every branch below works on an empty map.
        aMap.clear();// 清理地图上的所有覆盖物
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    Log.e("TAG", "onDriveRouteSearched: 进了" + orderStatus);

                    mDriveRouteResult = result;
                    // Only the first proposed path is used; a null first path ends the callback
                    // with the map left cleared.
                    final DrivePath drivePath = mDriveRouteResult.getPaths()
                            .get(0);
                    if (drivePath == null) {
                        return;
                    }
                    // The overlay draws the path between the result's start and target positions
                    // with no via points, hides node markers, uses a single colour and then fits
                    // the camera to the route.
                    DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                            this, aMap, drivePath,
                            mDriveRouteResult.getStartPos(),
                            mDriveRouteResult.getTargetPos(), null);
                    drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                    drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
                    drivingRouteOverlay.removeFromMap();
                    drivingRouteOverlay.addToMap();
                    drivingRouteOverlay.zoomToSpan();

                    // The float path length is truncated to an int before formatting.
                    int dis = (int) drivePath.getDistance();
                    if (orderStatus == null) {
                        // The friendly length text, e.g. "3.2公里" with the kilometre suffix
                        // removed, becomes the distance passed to initdata.
                        initdata(AMapUtil.getFriendlyLength(dis).replace("公里", ""));
                    } else if (orderStatus.equals("0")) {
                        title.setText("等待接单");
                        confim_Call_btn.setVisibility(View.GONE);
                        confim_call_hint.setVisibility(View.GONE);
                        confim_call_tv_ll.setVisibility(View.GONE);
                        confim_Call_cancel.setVisibility(View.VISIBLE);
                        confim_End_ll.setVisibility(View.VISIBLE);
                        confim_Start_ll.setVisibility(View.VISIBLE);
                        confim_time_line.setVisibility(View.VISIBLE);

                        confim_Time_ll.setVisibility(View.VISIBLE);
                        confim_Start_value.setText(starttitle);
                        confim_End_value.setText(endtitle);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                        //2、利用format方法获得时间单位字符串
                        confim_Time_value.setText(simpleDateFormat.format(createTime));
                        confim_Phone_ll.setVisibility(View.GONE);

                        call_llx.setVisibility(View.VISIBLE);

                    } else if (orderStatus.equals("1")) {
                        // Accepted layout: closes a resend dialog left open, shows all detail rows
                        // with the driver phone and starts driver polling.
                        if (dialog2 != null && dialog2.isShowing()) {
                            dialog2.dismiss();
                            dialog2.cancel();
                        }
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
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                        //2、利用format方法获得时间单位字符串
                        confim_Time_value.setText(simpleDateFormat.format(createTime));
                        confim_Phone_value.setText(driverContactPhone);

                        if (handler != null) {
                            handler.removeCallbacks(runnable);
                            handler.postDelayed(runnable, 0);
                        }

                    } else if (orderStatus.equals("4")) {
                        //等待支付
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

                        HashMap<String, String> map = new HashMap<>();
                        map.put("phone", phone);
                        map.put("orderId", String.valueOf(id));
                        map.put("source", "0");
                        map.put("type", "2");
                        NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/findTrack", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    if (res.getInt("code") == 1) {
                                        //成功
                                        JSONArray data = res.getJSONArray("data");
                                        List<TraceLocation> latLngs = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject jsonObject = data.getJSONObject(i);
                                            TraceLocation trace = new TraceLocation();
                                            trace.setLatitude(jsonObject.getDouble("lat"));
                                            trace.setLongitude(jsonObject.getDouble("lng"));
                                            trace.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle"))));
                                            trace.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed"))));
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            try {
                                                Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                                long time1 = date_after.getTime();
                                                trace.setTime(time1);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            latLngs.add(trace);
                                        }
                                        lbsTraceClient.queryProcessedTrace(0, latLngs, LBSTraceClient.TYPE_AMAP, new TraceListener() {
                                            @Override
                                            public void onRequestFailed(int i, String s) {
                                            }

                                            @Override
                                            public void onTraceProcessing(int i, int i1, List<LatLng> list) {
                                            }

                                            @Override
                                            public void onFinished(int lineID, List<LatLng> list, int distance, int waitingtime) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Log.e("TAG", "run距离: " + distance + "----------时间" + waitingtime);
                                                        AMap map = mapview.getMap();
                                                        map.addPolyline(new PolylineOptions().addAll(list).width(16)
                                                                .color(Color.parseColor("#4287ff")));
                                                    }
                                                });
                                            }
                                        });


                                    } else {
                                        String msg = res.getString("msg");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!msg.equals("null")) {
                                                    Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else if (orderStatus.equals("5")) {
                        //支付完成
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
                        confim_Phone_ll.setVisibility(View.VISIBLE);

                        confim_Phone_value.setText(driverContactPhone);
                        if (countMoney == null) {
                            confim_price_value.setText("¥" + expectPrice);
                        } else {
                            confim_price_value.setText("¥" + countMoney);
                        }
                        if (createTime != 0) {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                            //2、利用format方法获得时间单位字符串
                            confim_Time_value.setText(simpleDateFormat.format(createTime));
                        }
                        confim_Call_cancel.setText("投诉");
                        setfromandtoMarker();

                        HashMap<String, String> map = new HashMap<>();
                        map.put("phone", phone);
                        map.put("orderId", String.valueOf(id));
                        map.put("source", "0");
                        map.put("type", "2");
                        NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/findTrack", map, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    if (res.getInt("code") == 1) {
                                        //成功
                                        JSONArray data = res.getJSONArray("data");
                                        List<TraceLocation> latLngs = new ArrayList<>();
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject jsonObject = data.getJSONObject(i);
                                            TraceLocation trace = new TraceLocation();
                                            trace.setLatitude(jsonObject.getDouble("lat"));
                                            trace.setLongitude(jsonObject.getDouble("lng"));
                                            trace.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle"))));
                                            trace.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed"))));
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                            try {
                                                Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                                long time1 = date_after.getTime();
                                                trace.setTime(time1);
                                            } catch (ParseException e) {
                                                e.printStackTrace();
                                            }
                                            latLngs.add(trace);
                                        }
                                        lbsTraceClient.queryProcessedTrace(0, latLngs, LBSTraceClient.TYPE_AMAP, new TraceListener() {
                                            @Override
                                            public void onRequestFailed(int i, String s) {
                                            }

                                            @Override
                                            public void onTraceProcessing(int i, int i1, List<LatLng> list) {
                                            }

                                            @Override
                                            public void onFinished(int lineID, List<LatLng> list, int distance, int waitingtime) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Log.e("TAG", "run距离: " + distance + "----------时间" + waitingtime);
                                                        AMap map = mapview.getMap();
                                                        map.addPolyline(new PolylineOptions().addAll(list).width(16)
                                                                .color(Color.parseColor("#4287ff")));
                                                    }
                                                });
                                            }
                                        });


                                    } else {
                                        String msg = res.getString("msg");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!msg.equals("null")) {
                                                    Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });

                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });


                        // Same complaint check as in initView, deciding whether the complaint
                        // button stays active.
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("orderId", String.valueOf(id));
                        hashMap.put("userId", userId);
                        hashMap.put("phone", phone);
                        NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/complaint/checkHaveComplaint", hashMap, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    if (res.getInt("code") == 1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                confim_Call_cancel.setClickable(true);
                                                confim_Call_cancel.setText("投诉");
                                                confim_Call_cancel.setBackgroundResource(R.drawable.button_circle_red);
                                            }
                                        });
                                    } else {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                confim_Call_cancel.setClickable(false);
                                                confim_Call_cancel.setText("已投诉");
                                                confim_Call_cancel.setBackgroundResource(R.drawable.button_gril);
                                                confim_Call_cancel.setTextColor(Color.parseColor("#333333"));
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (orderStatus.equals("6")) {
                        //取消订单待支付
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

                        confim_Call_tv.setText(expectPrice);
                        setfromandtoMarker();
                    } else if (orderStatus.equals("9")) {
                        //取消订单
                        call_llx.setVisibility(View.GONE);

                        title.setText("取消订单");
                        confim_Call_btn.setVisibility(View.GONE);
                        confim_call_hint.setVisibility(View.GONE);
                        confim_call_tv_ll.setVisibility(View.GONE);
                        confim_Call_cancel.setVisibility(View.GONE);

                        confim_End_ll.setVisibility(View.VISIBLE);
                        confim_Start_ll.setVisibility(View.VISIBLE);
                        confim_time_line.setVisibility(View.VISIBLE);
                        if (tostart_top.getVisibility() == View.GONE && tostart_bottom.getVisibility() == View.GONE) {
                            tostart_bottom.setVisibility(View.VISIBLE);
                        }
                        confim_Time_ll.setVisibility(View.VISIBLE);

                        confim_Start_value.setText(starttitle);
                        confim_End_value.setText(endtitle);
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                        //2、利用format方法获得时间单位字符串
                        confim_Time_value.setText(simpleDateFormat.format(createTime));

                        if (driverContactPhone == null || driverContactPhone.equals("")) {
                            confim_Phone_ll.setVisibility(View.GONE);
                        } else {
                            confim_Phone_ll.setVisibility(View.VISIBLE);
                            confim_Phone_value.setText(driverContactPhone);
                        }
                    }

                } else if (result != null) {
                    result.getPaths();
                }
            }
        }
    }


    /**
     * Requests the fare estimate for a route distance and keeps it in charge, showing it in the
     * amount view; a failure keeps its message in msg for the call button.
     */
    private void initdata(String dur) {

        HashMap<String, String> map2 = new HashMap<>();
        map2.put("phone", phone);
        // Distance text containing "mi" is sent as one mile.
        if (dur.contains("mi")) {
            map2.put("miles", "1");
        } else {
            // Other distances are rounded up to whole units and sent without decimals, e.g. "3.2"
            // gives ceil 4.0, whose text "4.0" is cut before the dot to "4".
            double ceil = Math.ceil(Double.valueOf(dur));
            int i1 = String.valueOf(ceil).indexOf(".");
            String substring = String.valueOf(ceil).substring(0, i1);
            map2.put("miles", substring);
        }
        // The region code is sent with the distance because the estimate depends on it.
        map2.put("adcode", adcode);
        NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/TxOrderDd/getCharges", map2, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (res.getInt("code") == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    //成功
                                    charge = res.getDouble("data");
                                    confim_Call_tv.setText(String.valueOf(charge));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    } else {
                        // Kept in the field so the call button can show this text later.
                        msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ConfirmCallActivity.this, msg, Toast.LENGTH_SHORT).show();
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
     * Created when the activity is constructed; schedules the polling runnable on the thread the
     * activity was created on.
     */
    private Handler handler = new Handler();
    /**
     * Set true in onResume and false in onPause; the runnable checks it before sending and again
     * before drawing, so a reply that arrives after pause neither redraws nor reschedules.
     */
    private boolean polling;
    // 轮询司机位置并刷新地图标记，每6秒一次
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!polling) {
                return;
            }
            // Asks for the driver's current position on this order with type "1".
            HashMap<String, String> map2 = new HashMap<>();
            map2.put("orderId", String.valueOf(id));
            map2.put("type", "1");
            map2.put("phone", phone);
            NetworkUtils.sendPost("https://api.ridehail.example/taxiApp/Driver/findDriverAddress", map2, ConfirmCallActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        if (res.getInt("code") == 1) {
                            // The reply gives x and y; the marker below uses y as latitude and x
                            // as longitude.
                            double x = res.getJSONObject("data").getDouble("x");
                            double y = res.getJSONObject("data").getDouble("y");
                            //成功
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!polling) {
                                        return;
                                    }
                                    // Each poll clears the whole map, removing the route and
                                    // start/end markers, and leaves only the driver marker and the
                                    // location layer.
                                    aMap.clear();
                                    MyLocationStyle myLocationStyle = new MyLocationStyle();
                                    myLocationStyle.myLocationType(5);
                                    aMap.setMyLocationStyle(myLocationStyle);
                                    aMap.setMyLocationEnabled(true);
                                    LatLng tolatLng = new LatLng(y, x);
                                    //进行中
                                    if (orderStatus != null && orderStatus.equals("3")) {
                                        aMap.addMarker(new MarkerOptions()
                                                .position(tolatLng)
                                                .icon(BitmapDescriptorFactory
                                                        .fromResource(R.drawable.taxi)));
                                    } else {
                                        aMap.addMarker(new MarkerOptions()
                                                .position(tolatLng)
                                                .icon(BitmapDescriptorFactory
                                                        .fromResource(R.drawable.ride_icon)));
                                    }
                                    // Each successful redraw schedules the next poll 6000 ms
                                    // later.
                                    handler.postDelayed(runnable, 6000);

                                }
                            });
                        } else {
                            // A reply with another code still schedules the next poll, while a
                            // parse exception in the reply ends the chain until onResume or a
                            // status change posts it again.
                            handler.postDelayed(runnable, 6000);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // A transport error also schedules the next poll after 6000 ms.
                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    handler.postDelayed(runnable, 6000);
                }
            });
        }
    };

    /**
     * Builds the frozen-account dialog: its text says the account is frozen and to contact
     * customer service followed by the given text, and confirm opens the dialer with that text as
     * the number; the caller shows it.
     */
    public static Dialog dialog_consumerhotline(Context context, final String text) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int colorInt = ContextCompat.getColor(context, R.color.line_font);
        Drawable mDrawable = new ColorDrawable(colorInt);
        mDrawable.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(mDrawable);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Confirm closes the dialog before opening the dialer through the given context.
                dialog.dismiss();
                dialog.cancel();
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + text));
                context.startActivity(intent1);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
                dialog.cancel();
            }
        });
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText("账户已被冻结,请联系客服" + text);

        return dialog;
    }

    /**
     * Stops push delivery and pending polls before the activity is torn down, then releases the
     * map view after the superclass call.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
        super.onDestroy();
        if (mapview != null) {
            mapview.onDestroy();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Polling is enabled before any post so the first run does its request.
        polling = true;
        if (mapview != null) {
            mapview.onResume();
        }
        // Only accepted, arrived and in-progress orders poll the driver position.
        if (orderStatus != null && (orderStatus.equals("1") || orderStatus.equals("2") || orderStatus.equals("3"))) {
            if (handler != null) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 0);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disables polling so a run already queued or a reply still in flight does nothing, then
        // removes pending runs.
        polling = false;
        if (mapview != null) {
            mapview.onPause();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Builds the pre-cancel confirmation dialog in dialog_cancel with the server message; confirm
     * opens the reason picker and cancel only closes it.
     */
    public Dialog dialog_preCancelOrder(Context context, String text) {
        dialog_cancel = new Dialog(context);
        dialog_cancel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int colorInt = ContextCompat.getColor(context, R.color.line_font);
        Drawable mDrawable = new ColorDrawable(colorInt);
        mDrawable.setAlpha(200);
        dialog_cancel.setContentView(R.layout.dialog_two);
        dialog_cancel.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog_cancel.getWindow().setBackgroundDrawable(mDrawable);

        dialog_cancel.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog_cancel.dismiss();
                dialog_cancel.cancel();

                try {
                    // A new picker is built and shown only when dialog1 is null or hidden, so a
                    // visible frozen-account dialog, which shares dialog1, keeps the picker from
                    // opening.
                    if (dialog1 == null) {
                        dialog1 = dialog_two1(ConfirmCallActivity.this);
                        if (ConfirmCallActivity.this != null && !ConfirmCallActivity.this.isFinishing()) {
                            dialog1.show();
                        }
                    } else {
                        if (!dialog1.isShowing()) {
                            dialog1 = dialog_two1(ConfirmCallActivity.this);
                            if (dialog1 != null && !ConfirmCallActivity.this.isFinishing()) {
                                dialog1.show();
                            }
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
                dialog_cancel.cancel();
            }
        });
        // The body text is the message from the pre-cancel reply.
        TextView customText = dialog_cancel.findViewById(R.id.customText);
        customText.setText(text);

        return dialog_cancel;
    }
}
