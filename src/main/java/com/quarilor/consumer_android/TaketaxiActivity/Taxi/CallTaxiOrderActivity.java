/*
 * Shows one taxi order to the passenger and moves it through its states: waiting for the driver,
 * on board, awaiting payment and completed. Launch extras supply the driver details, the user's
 * point and the starting status, and VariousOrderStatus shapes the screen from that status. Pushed
 * order messages that arrive through EventBus move the screen on later. While the status is "1" or
 * "2", a Handler loop asks the server for the driver's position every six seconds and redraws two
 * markers. Once payment is due or done, the recorded route is fetched and drawn as a polyline, and
 * cancelling, complaining, paying and rating each run as chains of requests, dialogs and child
 * activities.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Taxi;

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
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.Adapter.DetailsAdapter;
import com.quarilor.consumer_android.Utils.LoadingDialog;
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

/**
 * @Description: 打车订单界面
 */
public class CallTaxiOrderActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapClickListener {
    private ImageView back,driver_location;
    private Button button_complaint, button_pay, button_valuation, ConFim_call_cancel;
    /**
     * 金额
     */
    private TextView CallTaxi_money, title, callTaxi_time, callTaxi_phone, callTaxi_name, callTaxi_number,
            driver_address;
    /**
     * The complaint, fare and time panels are set to VISIBLE for statuses "5" and "3", by a
     * status-"5" push and by a successful payment result. Nothing in this class hides them again.
     */
    private LinearLayout driver_complaint;
    private RelativeLayout callTaxi_driver_money, callTaxi_driver_time;
    /**
     * Each dialog field holds the last instance built for it. Callers build and show a new one
     * only when the field is null or the old one is no longer showing, so repeated triggers never
     * stack copies. The dialog_* builders also write these fields themselves.
     */
    private Dialog dialog1, dialog2, dialog3, dialog5, dialog_cancel,dialog_Evaluation;
    /**
     * countMoneys is the fare text shown after a currency sign and passed to PayActivity; it comes
     * from the "money" extra or from a status-"5" push. The two driver coordinate strings are read
     * only when the launch extras contain "from" and stay null otherwise, in which case initMap
     * draws no taxi marker.
     */
    private String countMoneys, driverRobbedJingDu = null, driverRobbedWeiDu = null;//经度,纬度
    /**
     * id is the order id sent with every request. userId and phone come from the "transition"
     * preferences in initView and may be null if they were never stored; a null is then put into
     * the request maps as it is.
     */
    private String id = null, userId = null, phone = null;
    /**
     * The launching Intent, stored once in onCreate. The pay branch of onClick declares a local of
     * the same name that shadows it.
     */
    private Intent intent;
    /**
     * 地图
     */
    private MapView mapView;
    /**
     * Set once by initMap and reused by the recenter button and the poll redraw.
     */
    private AMap aMap;
    /**
     * The passenger's point, built from the "userLat"/"userLng" extras. It anchors the user marker
     * in initMap and in every poll redraw, and the recenter button moves the camera to it.
     */
    private LatLonPoint lp;
    /**
     * Trace client built in onCreate with the application context. Only initTrajectory uses it, to
     * turn the raw track points into the drawn route.
     */
    private LBSTraceClient lbsTraceClient;
    /**
     * Name of the reason picked in the cancel-reason dialog; it is passed on to initQuXiAo.
     */
    private String CancelContent = null;
    /**
     * Order status as a string code. "1" and "2" make onResume restart driver polling, and "3" at
     * startup reveals the rating button. It is set from the extras and updated afterwards only by
     * a status-"5" push.
     */
    private String orderStatus = null;
    /**
     * appraisal is the rating sent by the evaluation sheet: 0, 1 or 2 from its three options,
     * starting at 1. Because it is a field, a recreated sheet submits the last choice unless
     * another option is tapped. isAppRaIsAl is the "isappraisal" extra, where 1 marks the order as
     * already rated.
     */
    private int appraisal = 1,isAppRaIsAl;
    /**
     * Time of the last accepted tap in milliseconds, shared by every debounced button, so two
     * guarded taps within 500 ms let only the first through, even on different buttons. Example:
     * complaint at t=1000 and pay at t=1400 gives 400 ≤ 500, so the pay tap returns early; at
     * t=1501 it passes.
     */
    private double lastClick;
    /**
     * Cancel reasons shown by dialog_one2, where each entry's che flag marks it as chosen. The
     * list outlives the dialog, so flags persist between openings unless the dialog's cancel
     * button clears them.
     */
    private List<ComplaintSon> list_Safety;
    /**
     * Order start time from the "acceptOrderTime" extra, 0 when absent. It is formatted for the
     * time row and passed to PayActivity as "createTime".
     */
    private Long acceptOrderTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_taxi_order);
        intent = getIntent();
        // initView leads to getIntentData, which may start initTrajectory, and that request's
        // response uses lbsTraceClient, so the client must exist before initView runs.
        lbsTraceClient = new LBSTraceClient(getApplicationContext());
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        // Registered before the extras are read so that pushed order updates reach onGetMessage.
        // The isRegistered check avoids the error EventBus raises on a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // userId and phone from these preferences are the identity sent with most requests below.
        SharedPreferences transition = getSharedPreferences("transition", Context.MODE_PRIVATE);
        userId = transition.getString("userId", null);
        phone = transition.getString("phone", null);
        if (userId != null) {
            // Binds this device's push alias to the user id so that order messages are addressed
            // to this passenger; this is skipped when no user is stored.
            JPushInterface.setAlias(this, 0, userId);
        }
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        mapView = findViewById(R.id.mapView);
        callTaxi_driver_money = findViewById(R.id.callTaxi_driver_money);
        CallTaxi_money = findViewById(R.id.calltaxi_money);
        callTaxi_driver_time = findViewById(R.id.callTaxi_driver_time);
        callTaxi_time = findViewById(R.id.callTaxi_time);
        driver_address = findViewById(R.id.driver_address);
        callTaxi_phone = findViewById(R.id.callTaxi_phone);
        callTaxi_name = findViewById(R.id.callTaxi_name);
        callTaxi_number = findViewById(R.id.callTaxi_number);
        driver_complaint = findViewById(R.id.driver_complaint);
        button_complaint = findViewById(R.id.button_complaint);
        button_pay = findViewById(R.id.button_pay);
        ConFim_call_cancel = findViewById(R.id.confim_call_cancel);
        driver_location = findViewById(R.id.driver_location);
        button_valuation = findViewById(R.id.button_valuation);
        button_valuation.setOnClickListener(this);
        LinearLayout call_ll = findViewById(R.id.call_ll);
        // setOnClickListener marks a view clickable even with a null listener, so this panel
        // consumes taps instead of passing them to views beneath it.
        call_ll.setOnClickListener(null);
        back.setOnClickListener(this);
        driver_location.setOnClickListener(this);
        button_complaint.setOnClickListener(this);
        button_pay.setOnClickListener(this);
        ConFim_call_cancel.setOnClickListener(this);
        callTaxi_phone.setOnClickListener(this);
        if (userId != null) {
            JPushInterface.setAlias(this, 0, userId);
        }
        // getIntentData must run after every findViewById above, because it writes the driver rows
        // and may call VariousOrderStatus, which changes these views and starts polling or
        // requests.
        getIntentData(intent, savedInstanceState);
        // A completed order ("3") offers rating. With isappraisal 1 the button shows the rated
        // label on a grey background, and onClick reads that label as the signal to refuse a
        // second rating.
        if (TextUtils.equals(orderStatus,"3")){
            button_valuation.setVisibility(View.VISIBLE);
            if (isAppRaIsAl == 1){
                button_valuation.setText("已评价");
                button_valuation.setBackgroundResource(R.drawable.valuation_hui);
            }
        }
        // The reason list is built last; only dialog_one2 reads it, when the user reaches the
        // cancel-reason step.
        initCancel();
    }

    /**
     * 取消集合
     */
    private void initCancel() {
        // Rebuilds the five cancel reasons, each with che 0 meaning unchecked, so calling this
        // again discards any selection.
        list_Safety = new ArrayList<>();
        list_Safety.clear();
        list_Safety.add(new ComplaintSon("等待时间过长", 0));
        list_Safety.add(new ComplaintSon("地址选错了", 0));
        list_Safety.add(new ComplaintSon("出行计划取消", 0));
        list_Safety.add(new ComplaintSon("已乘坐其他车辆", 0));
        list_Safety.add(new ComplaintSon("其他原因", 0));
    }

    /**
     * 初始化地图
     */
    private void initMap(Bundle savedInstanceState) {
        // Runs only while aMap is null, so a second call adds no duplicate markers.
        // mapView.onCreate receives the saved state first; onSaveInstanceState filled that state
        // through mapView.onSaveInstanceState.
        if (aMap == null) {
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            // The map starts at zoom 16. The built-in zoom and my-location buttons are turned off
            // because the driver_location view provides its own recenter action.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
            // Only orders opened with "from" have these strings. WeiDu is parsed as latitude and
            // JingDu as longitude, and a non-numeric value throws out to getIntentData's catch
            // before the user marker is added.
            if (driverRobbedJingDu != null && driverRobbedWeiDu != null) {
                LatLng endlatLng = new LatLng(Double.parseDouble(driverRobbedWeiDu), Double.parseDouble(driverRobbedJingDu));
                aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi)));
            }
            // lp is built only when both user coordinates were present in the extras.
            LatLng user = new LatLng(lp.getLatitude(),lp.getLongitude());
            aMap.addMarker(new MarkerOptions().position(user).icon(BitmapDescriptorFactory.fromResource(R.drawable.en)));
        }
    }


    @Override
    public void onClick(View view) {
        // Routes taps from the views registered in initView. Most branches start with the shared
        // 500 ms debounce on lastClick, which is updated only when a tap gets through.
        switch (view.getId()) {
            case R.id.back://返回
                // Every path that closes this screen here sets RESULT_OK first: this one, a
                // successful cancellation and dialog_liked's confirm.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.button_complaint://投诉
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The loading dialog covers the complaint check; CloseDialog runs on both success
                // and error.
                LoadDialog();
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("orderId", id);
                hashMap.put("userId", userId);
                hashMap.put("phone", phone);
                // The server decides whether a complaint is still allowed. Code 1 opens the
                // confirmation dialog, and any other code shows its msg. A JSON error in the
                // response only closes the loading dialog.
                NetworkUtils.sendPost("https://api.taxi.example/taxiApp/complaint/checkHaveComplaint", hashMap, this,
                        new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                CloseDialog();
                                try {
                                    int status = res.getInt("code");
                                    if (status == 1) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // When the dialog is null or not showing, a fresh
                                                // one is built and shown; if one is already on
                                                // screen the response is ignored, so two quick
                                                // responses cannot stack dialogs.
                                                if (dialog2 == null) {
                                                    dialog2 = dialog_complaint(CallTaxiOrderActivity.this, "是否投诉该司机？");
                                                    dialog2.show();
                                                } else if (!dialog2.isShowing()) {
                                                    dialog2 = dialog_complaint(CallTaxiOrderActivity.this, "是否投诉该司机？");
                                                    dialog2.show();
                                                }
                                            }
                                        });
                                    } else {
                                        String msg = res.getString("msg");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                CloseDialog();
                                                ToastUtils.showToast(CallTaxiOrderActivity.this, msg);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                super.onError(msg);
                                CloseDialog();
                            }
                        });
                break;
            case R.id.button_pay://线上支付
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // orderId and countMoneys are added only when known, while type 0 and the start
                // time are always sent. Request code 200 is matched in onActivityResult, which
                // also needs result code 200 before it switches to the completed view.
                Intent intent = new Intent(CallTaxiOrderActivity.this, PayActivity.class);
                if (id != null) {
                    intent.putExtra("orderId", id);
                }
                if (countMoneys != null) {
                    intent.putExtra("countMoneys", countMoneys);
                }
                intent.putExtra("type", 0);
                    intent.putExtra("createTime",acceptOrderTime);
                startActivityForResult(intent, 200);
                break;
            case R.id.button_valuation:
                // The button's label holds the rated state. Once it reads the rated text, either
                // from the isappraisal extra or after a successful rating, no rating sheet opens.
                if (TextUtils.equals(button_valuation.getText().toString().trim(),"已评价")){
                    ToastUtils.showToast(this,"已评价");
                }else {
                    setEvaluation();
                }
                break;
            case R.id.callTaxi_phone:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // ACTION_DIAL opens the dialer with the number taken from the phone text view
                // already filled in. It does not place the call, so no call permission is
                // involved.
                String trim = callTaxi_phone.getText().toString().trim();
                Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + trim));
                startActivity(intent1);
                break;
            case R.id.confim_call_cancel:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // First step of cancelling: the server is asked whether cancelling is possible.
                // Code 1 shows its msg in a confirm dialog; that confirm leads to the reason
                // dialog and then to initQuXiAo. This branch shows no loading dialog and overrides
                // no onError.
                HashMap<String, String> cancelParams = new HashMap<>();
                cancelParams.put("orderId", id);
                cancelParams.put("orderType", "1");
                cancelParams.put("phone", phone);
                NetworkUtils.sendPost("https://api.taxi.example/taxiApp/orderCommon/preCancelOrder", cancelParams,
                        this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    int code = res.getInt("code");
                                    if (code == 1) {
                                        String msg = res.getString("msg");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (dialog_cancel == null) {
                                                    dialog_cancel = dialog_preCancelOrder(CallTaxiOrderActivity.this, msg);
                                                    // isFinishing keeps the dialog from being shown on
                                                    // an activity that is closing, because the response
                                                    // can arrive after the user has left.
                                                    if (!isFinishing()) {
                                                        dialog_cancel.show();
                                                    }
                                                } else if (!dialog_cancel.isShowing()) {
                                                    dialog_cancel = dialog_preCancelOrder(CallTaxiOrderActivity.this, msg);
                                                    if (dialog_cancel != null && !isFinishing()) {
                                                        dialog_cancel.show();
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        String msg = res.getString("msg");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(CallTaxiOrderActivity.this, msg);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            case R.id.driver_location:
                // Recenters the camera on lp, the passenger's point from the extras, and keeps the
                // current zoom.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lp.getLatitude(),
                        lp.getLongitude())));
                break;
        }
    }
    /**
     * Opens the rating sheet with the same show-once rule as the other dialogs and does not show
     * it while the activity is finishing.
     */
    void setEvaluation(){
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
     * 接受服务端推送 过来的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage customMessage) {
        // Called on the main thread for every CustomMessage posted to EventBus. The extra text
        // must be JSON containing orderStatus, msg and orderType; if any key is missing or the
        // JSON is malformed, the exception is caught and the whole message is ignored. Only
        // orderType "1" is handled, and other types and unlisted statuses pass without effect.
        String extra = customMessage.extra;
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String status = jsonObject.getString("orderStatus");
            String msg = jsonObject.getString("msg");
            String orderType = jsonObject.getString("orderType");//订单类型
            if (TextUtils.equals(orderType, "1")) {
                switch (status) {
                    case "2"://已上车
                        // On board: the cancel button is hidden and polling restarts. The
                        // orderStatus field keeps its old value, so onResume later decides by that
                        // value.
                        String message = jsonObject.getString("message");
                        title.setText("已上车");
                        ConFim_call_cancel.setVisibility(View.GONE);
                        ToastUtils.showToast(this, message);
                        OpenHandler();
                        break;
                    case "4"://司机取消订单
                        // "order" holds a JSON object encoded as a string, so it is parsed a
                        // second time. The dialog's confirm finishes the screen with RESULT_OK.
                        String driverContactMan = new JSONObject(jsonObject.getString("order")).getString
                                ("driverContactMan");
                        if (dialog1 == null) {
                            dialog1 = dialog_liked(CallTaxiOrderActivity.this, "司机" + driverContactMan +
                                    "取消了你的订单", msg);
                            dialog1.show();
                        } else if (!dialog1.isShowing()) {
                            dialog1 = dialog_liked(CallTaxiOrderActivity.this, "司机" + driverContactMan +
                                    "取消了你的订单", msg);
                            dialog1.show();
                        }
                        break;
                    case "5"://司机完成服务
                        // Payment due: polling stops before the route is drawn. A late poll redraw
                        // calls aMap.clear(), which would wipe the polyline, and the poll's
                        // polling check now makes such a redraw return early. id is replaced by
                        // the order id from the push.
                        orderStatus = status;
                        CloseHandler();
                        countMoneys = new JSONObject(jsonObject.getString("order")).getString("money");
                        String orderId = new JSONObject(jsonObject.getString("order")).getString("id");
                        // createTime is in epoch milliseconds. Here it feeds the time row instead
                        // of acceptOrderTime, although PayActivity still receives acceptOrderTime.
                        Long createTime = new JSONObject(jsonObject.getString("order")).getLong("createTime");
                        Date date = new Date((createTime));
                        SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
                        String sd = format.format(date);
                        callTaxi_time.setText(sd);
                        id = orderId;
                        title.setText("等待支付");
                        callTaxi_driver_money.setVisibility(View.VISIBLE);
                        if (countMoneys != null) {
                            CallTaxi_money.setText("¥" + countMoneys);
                        }
                        callTaxi_driver_time.setVisibility(View.VISIBLE);
                        ConFim_call_cancel.setVisibility(View.GONE);
                        driver_complaint.setVisibility(View.VISIBLE);
                        initTrajectory();
                        break;
                    case "3"://订单完成
                    // "3" and "99" share this branch. The empty second text keeps the dialog's
                    // cancellation line hidden, and confirming closes the screen.
                    case "99":
                        title.setText("已完成");
                        CloseHandler();
                        //获取返回信息
                        if (dialog3 == null) {
                            dialog3 = dialog_liked(CallTaxiOrderActivity.this, msg, "");
                            dialog3.show();
                        } else if (!dialog3.isShowing()) {
                            dialog3 = dialog_liked(CallTaxiOrderActivity.this, msg, "");
                            dialog3.show();
                        }
                        break;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The map is told about destruction, and the EventBus registration is dropped so no push
        // reaches this activity any more. Polling also stops, so the Handler keeps no queued
        // runnable for it. Any failure is logged and not thrown.
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            CloseHandler();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        // Forwards resume to the map and restarts driver polling whenever the status is "1" or
        // "2". OpenHandler removes any queued run first, so resuming never doubles the loop.
        super.onResume();
        try {
            if (mapView != null) {
                mapView.onResume();
            }
            if (orderStatus != null) {
                if (TextUtils.equals(orderStatus, "1") || TextUtils.equals(orderStatus, "2")) {
                    OpenHandler();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        // Forwards pause to the map. Polling is not stopped here; it keeps running until onDestroy
        // or a status change calls CloseHandler.
        super.onPause();
        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 电话代驾选择取消原因
     */
    public Dialog dialog_one2(Context context) {
        // Builds the full-screen cancel-reason dialog over a translucent background (alpha 200 of
        // 255) and stores it in dialog5. Neither the back key nor an outside tap dismisses it;
        // only its confirm or cancel button closes it.
        dialog5 = new Dialog(context);
        dialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog5.setContentView(R.layout.dialog_phonedaijia_cancel);
        dialog5.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        dialog5.getWindow().setBackgroundDrawable(d);
        dialog5.setCancelable(false);
        ListView listView_cancel = dialog5.findViewById(R.id.listview_cancel);
        // The adapter receives list_Safety itself, so the flags the confirm loop below reads are
        // the ones held by the list the adapter shows.
        final DetailsAdapter adapter = new DetailsAdapter(CallTaxiOrderActivity.this, list_Safety);
        listView_cancel.setAdapter(adapter);
        dialog5.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // conche records whether any reason is chosen. If several entries have che 1, the
                // last in list order wins: with entries 1 and 3 checked, CancelContent ends as
                // entry 3's name. With none chosen, the user is asked to pick one and the dialog
                // stays open.
                int conche = 0;
                //遍历集合，确定选择的原因才可以提交
                for (int i = 0; i < list_Safety.size(); i++) {
                    ComplaintSon person = list_Safety.get(i);
                    if (person.getChe() == 1) {
                        conche = 1;
                        CancelContent = person.getName();
                    }
                }
                if (conche == 0) {
                    ToastUtils.showToast(CallTaxiOrderActivity.this, "请选择取消原因");
                } else {
                    initQuXiAo(CancelContent);
                    dialog5.dismiss();
                }
            }
        });
        dialog5.findViewById(R.id.cancel).setOnClickListener(new
                                                                     View.OnClickListener() {
                                                                         @Override
                                                                         public void onClick(View view) {
                                                                             // Dismissing clears every checked flag and refreshes
                                                                             // the adapter, so the next opening starts with no
                                                                             // reason selected. A confirmed choice is not cleared
                                                                             // this way.
                                                                             dialog5.dismiss();
                                                                             if (list_Safety.size() != 0) {
                                                                                 for (int k = 0; k < list_Safety
                                                                                         .size(); k++) {
                                                                                     if (list_Safety.get(k).getChe()
                                                                                             == 1) {
                                                                                         list_Safety.get(k).setChe(0);
                                                                                         adapter
                                                                                                 .notifyDataSetChanged();
                                                                                     }
                                                                                 }
                                                                             }
                                                                         }
                                                                     });
        dialog5.setCanceledOnTouchOutside(false);
        return dialog5;
    }

    /**
     * 取消订单
     */
    private void initQuXiAo(String CancelContent) {
        // Sends the actual cancellation with the chosen reason under a loading dialog. Codes 1 and
        // 3 both count as success and lead to a toast, RESULT_OK and finish. Other codes toast the
        // server's msg and keep the screen open, and a network error does the same with the error
        // text.
        LoadDialog();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        hashMap.put("orderId", id);
        hashMap.put("cancelOrderType", "4");
        hashMap.put("cancelOrderReason", CancelContent);
        hashMap.put("type", "4");
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.taxi.example/taxiApp/TxOrderController/updateOrderStatus",
                hashMap, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        CloseDialog();
                        try {
                            int state = res.getInt("code");
                            if (state == 1 || state == 3) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CallTaxiOrderActivity.this, "取消订单成功");
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            } else {
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CallTaxiOrderActivity.this, msg);
                                    }
                                });
                            }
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
                                CloseDialog();
                                ToastUtils.showToast(CallTaxiOrderActivity.this, msg);
                            }
                        });
                    }
                });
    }

    /**
     * 司机消息提示框
     */
    public Dialog dialog_liked(Context context, String tex, String cancellation) {
        // Builds a message dialog whose only button dismisses it, sets RESULT_OK and finishes the
        // screen. tex fills the main line, and the second line appears only when cancellation is
        // non-empty, so passing "" keeps it hidden. Outside taps do not close it, but the back key
        // does, because setCancelable is not turned off.
        dialog1 = new Dialog(context);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog1.setContentView(R.layout.dialog_cancel);
        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        dialog1.getWindow().setBackgroundDrawable(d);
        dialog1.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog1.setCanceledOnTouchOutside(false);
        TextView customText = dialog1.findViewById(R.id.customText);
        TextView cancellation1 = dialog1.findViewById(R.id.cancellation);
        customText.setText(tex);
        if (!TextUtils.isEmpty(cancellation)) {
            cancellation1.setVisibility(View.VISIBLE);
            cancellation1.setText(cancellation);
        }
        return dialog1;
    }

    /**
     * 打开投诉界面
     */
    public Dialog dialog_complaint(Context context, String tex) {
        // Confirmation before complaining. Confirm opens ComplaintActivity for request code 101,
        // and the Intent it returns is handled in onActivityResult's else branch; cancel only
        // closes the dialog. Neither the back key nor outside taps dismiss it.
        dialog2 = new Dialog(context);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog2.setContentView(R.layout.dialog_two);
        dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        dialog2.getWindow().setBackgroundDrawable(d);
        dialog2.setCancelable(false);
        dialog2.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                Intent intent = new Intent(CallTaxiOrderActivity.this, ComplaintActivity.class);
                startActivityForResult(intent, 101);
            }
        });
        dialog2.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
            }
        });
        dialog2.setCanceledOnTouchOutside(false);
        TextView customText = dialog2.findViewById(R.id.customText);
        customText.setText(tex);
        return dialog2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 200 with result code 200, from PayActivity, switches to the completed view
        // with rating enabled and the route drawn. Every other result that carries an Intent is
        // handled as a returned complaint: the button is locked at once and the "list" extra is
        // sent as the complaint content, with the server's msg shown either way. A result without
        // data does nothing.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 200 && resultCode == 200) {
                title.setText("已完成");
                callTaxi_driver_money.setVisibility(View.VISIBLE);
                driver_complaint.setVisibility(View.VISIBLE);
                callTaxi_driver_time.setVisibility(View.VISIBLE);
                //设置时间
                Date date = new Date((acceptOrderTime));
                SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日 HH:mm");
                String sd = format1.format(date);
                callTaxi_time.setText(sd);
                button_pay.setVisibility(View.GONE);
                ConFim_call_cancel.setVisibility(View.GONE);
                button_valuation.setVisibility(View.VISIBLE);
                if (countMoneys != null) {
                    CallTaxi_money.setText("¥" + countMoneys);
                }
                initTrajectory();
            } else {
                if (data != null) {
                    BtnComplained();
                    String complaint = data.getStringExtra("list");
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("userId", userId);
                    hashMap.put("orderId", id);
                    if (complaint != null) {
                        hashMap.put("content", complaint);
                    }
                    hashMap.put("phone", phone);
                    hashMap.put("orderType", "A");
                    // content is sent only when the extra exists. orderType here is "A", unlike
                    // the "1" used by the cancel check.
                    NetworkUtils.sendPost("https://api.taxi.example/taxiApp/complaint/addComplaint ",
                            hashMap, this, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    try {
                                        String msg = res.getString("msg");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(CallTaxiOrderActivity.this, msg);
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
                                            ToastUtils.showToast(CallTaxiOrderActivity.this, msg);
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

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the map's state across recreation; initMap passes the same bundle back into
        // mapView.onCreate.
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 提交取消西单弹框
     */
    public Dialog dialog_preCancelOrder(Context context, String tex) {
        // Shows the server's pre-cancel message. Confirm replaces it with the reason dialog from
        // dialog_one2 unless that dialog is already showing. Unlike dialog_complaint, this dialog
        // can still be cancelled with the back key.
        dialog_cancel = new Dialog(context);
        dialog_cancel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog_cancel.setContentView(R.layout.dialog_two);
        dialog_cancel.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT);
        dialog_cancel.getWindow().setBackgroundDrawable(d);
        dialog_cancel.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_cancel.dismiss();
                try {
                    // The try block logs any failure while the reason dialog is built or shown, so
                    // the exception does not escape the click handler.
                    if (dialog5 == null) {
                        dialog5 = dialog_one2(CallTaxiOrderActivity.this);
                        dialog5.show();
                    } else if (!dialog5.isShowing()) {
                        dialog5 = dialog_one2(CallTaxiOrderActivity.this);
                        dialog5.show();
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
        customText.setText(tex);
        return dialog_cancel;
    }

    /**
     * 获取运动轨迹
     */
    private void initTrajectory() {
        // Fetches the recorded track for the order and draws it after processing by the trace
        // client. Each point needs lat, lng, angle and speed; one bad point throws JSONException,
        // which aborts the whole batch with nothing drawn. A createTime that does not match
        // yyyy-MM-dd HH:mm:ss only leaves that point's time unset.
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("orderId", String.valueOf(id));
        map.put("source", "0");
        map.put("type", "1");
        NetworkUtils.sendPost("https://api.taxi.example/taxiApp/TxOrderDd/findTrack", map, this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                JSONArray data = res.getJSONArray("data");
                                List<TraceLocation> latLngs = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    TraceLocation traceLocation = new TraceLocation();
                                    traceLocation.setLatitude(jsonObject.getDouble("lat"));
                                    traceLocation.setLongitude(jsonObject.getDouble("lng"));
                                    // Bearing and speed arrive as doubles and pass through text to
                                    // float; for example, an angle of 87.5 becomes 87.5f.
                                    traceLocation.setBearing(Float.parseFloat(String.valueOf(jsonObject.
                                            getDouble("angle"))));
                                    traceLocation.setSpeed(Float.parseFloat(String.valueOf(jsonObject.
                                            getDouble("speed"))));
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    try {
                                        Date date_after = sdf.parse(jsonObject.getString("createTime"));
                                        long time1 = date_after.getTime();
                                        traceLocation.setTime(time1);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                    latLngs.add(traceLocation);
                                }
                                // The failure and progress callbacks do nothing, so a failed query
                                // leaves the map without a route. onFinished may arrive off the
                                // main thread, so drawing is posted with runOnUiThread; distance
                                // and waiting time are only logged.
                                lbsTraceClient.queryProcessedTrace(0, latLngs, 1, new TraceListener() {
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
                                                AMap map = mapView.getMap();
                                                // A blue line, 16 pixels wide, through the processed
                                                // points. It stays until aMap.clear(), which only
                                                // the driver poll calls, and only while polling is
                                                // on.
                                                map.addPolyline(new PolylineOptions().
                                                        addAll(list).width(16).color(Color.parseColor("#4287ff")));
                                            }
                                        });
                                    }
                                });
                            } else {
                                String msg = res.getString("msg");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // org.json turns a JSON null into the text "null", so that
                                        // value is skipped instead of being shown as a toast.
                                        if (!msg.equals("null")) {
                                            ToastUtils.showToast(CallTaxiOrderActivity.this, msg);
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
     * 评价用户体验
     */
    private Dialog dialog_evaluate() {
        // Builds the bottom rating sheet with three options and a submit button. Each option sets
        // appraisal to 0, 1 or 2, enlarges its own label to 15 sp in dark text, greys the other
        // two at 13 sp and swaps the three icons. The option taps use a 100 ms debounce on the
        // same lastClick, so tapping submit within 500 ms of choosing an option is ignored.
        final Dialog dialog_lottery;
        dialog_lottery = new Dialog(this);
        dialog_lottery.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Objects.requireNonNull(dialog_lottery.getWindow()).setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_lottery.setContentView(R.layout.evaluation);
        dialog_lottery.getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup
                .LayoutParams.WRAP_CONTENT);
        dialog_lottery.getWindow().setGravity(Gravity.BOTTOM);
        dialog_lottery.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        RelativeLayout relative_difference = dialog_lottery.findViewById(R.id.relative_difference);
        final ImageView difference = dialog_lottery.findViewById(R.id.difference);
        final TextView text_difference = dialog_lottery.findViewById(R.id.text_difference);
        RelativeLayout relative_general = dialog_lottery.findViewById(R.id.relative_general);
        final ImageView general = dialog_lottery.findViewById(R.id.general);
        final TextView text_general = dialog_lottery.findViewById(R.id.text_general);
        RelativeLayout relative_excellent = dialog_lottery.findViewById(R.id.relative_excellent);
        final ImageView excellent = dialog_lottery.findViewById(R.id.excellent);
        final TextView text_excellent = dialog_lottery.findViewById(R.id.text_excellent);
        Button button_feedback = dialog_lottery.findViewById(R.id.button_feedback);
        relative_difference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClick <= 100) {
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
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClick <= 100) {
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
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClick <= 100) {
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
        // A final copy lets the submit callback dismiss this exact dialog.
        final Dialog lotteryDialog = dialog_lottery;
        button_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                HashMap<String, String> hashMap = new HashMap<>();
                // isLottery is always "0" here. appraisal is sent as text, so the middle option is
                // sent as "1".
                hashMap.put("appraisal", String.valueOf(appraisal));
                hashMap.put("isLottery","0");
                hashMap.put("orderId", id);
                hashMap.put("phone", phone);
                LoadDialog();
                NetworkUtils.sendPost("https://api.taxi.example/taxiApp/appraisal/doAppraisal",
                        hashMap, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        CloseDialog();
                        // A null response only closes the loading dialog. Code 1 marks the button
                        // as rated, which makes later taps refuse a new sheet. Any other code
                        // closes the sheet with the server's msg and leaves the button open for
                        // another try.
                        if (res == null) {
                            return;
                        }
                        try {
                            int result = res.getInt("code");
                            final String message = res.getString("msg");
                            if (result == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CallTaxiOrderActivity.this, message);
                                        lotteryDialog.dismiss();
                                        button_valuation.setText("已评价");
                                        button_valuation.setBackgroundResource(R.drawable.valuation_hui);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(CallTaxiOrderActivity.this, message);
                                        lotteryDialog.dismiss();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        CloseDialog();
                    }
                });
            }
        });
        // The back key does not dismiss the sheet; in this code only a submit response closes it.
        lotteryDialog.setCancelable(false);
        return lotteryDialog;
    }

    /**
     * Locks the complaint button in its complained state: not clickable, with a changed label, a
     * grey background and dark text. BtnComplaint reverses the first three but leaves the text
     * colour as it is.
     */
    void BtnComplained(){
        button_complaint.setClickable(false);
        button_complaint.setText("已投诉");
        button_complaint.setBackgroundResource(R.drawable.button_gril);
        button_complaint.setTextColor(Color.parseColor("#333333"));
    }

    void BtnComplaint(){
        button_complaint.setClickable(true);
        button_complaint.setText("投诉");
        button_complaint.setBackgroundResource(R.drawable.button_circle_red);
    }
    Dialog loadingDialog;
    /**
     * Both loading helpers post to the UI thread, so network callbacks may call them from any
     * thread. Only one loading dialog exists at a time: LoadDialog does nothing while one is up,
     * and CloseDialog dismisses it and clears the field so that the next LoadDialog creates a new
     * one. Extra CloseDialog calls do nothing.
     */
    void CloseDialog(){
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
    void LoadDialog(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.createLoadingDialog(CallTaxiOrderActivity.this, "正在加载中...");
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * 获取intent
     */
    void getIntentData(Intent intent, Bundle savedInstanceState) {
        // Reads the order from the launch extras, fills the driver rows, decides the starting
        // status and then builds the map. Everything sits in one try block, so an exception logs
        // and skips the rest, initMap included. A non-numeric coordinate or an Intent without
        // extras causes such an exception.
        if (intent != null) {
            try {
                isAppRaIsAl = intent.getIntExtra("isappraisal",0);
                String carNo = intent.getStringExtra("carNo");//车牌号
                String driverContactMan = intent.getStringExtra("driverContactMan");//司机名称
                id = intent.getStringExtra("id");
                acceptOrderTime = intent.getLongExtra("acceptOrderTime",0);//开始时间
                String driverContactphone = intent.getStringExtra("driverContactphone");//司机电话
                String detailAddress = intent.getStringExtra("detailAddress");//详细地址
                String userLat = intent.getStringExtra("userLat");//用户维度
                String userLng = intent.getStringExtra("userLng");
                // Underlines the phone number; onClick dials it when tapped.
                callTaxi_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
                callTaxi_name.setText("(" + driverContactMan + ")");
                callTaxi_number.setText(carNo);
                driver_address.setText(detailAddress);
                callTaxi_phone.setText(driverContactphone);
                if (userLng != null && userLat != null) {
                    // Both strings must be present, otherwise lp stays null.
                    double lon = Double.parseDouble(userLng);
                    double lat = Double.parseDouble(userLat);
                    lp = new LatLonPoint(lat, lon);
                }
                // "from" only needs to exist as a key; its value is never read. Such launches
                // start at status "1" with the driver's grab position and skip VariousOrderStatus,
                // so the title is left unchanged and onResume starts polling.
                if (intent.getExtras().containsKey("from")) {
                    orderStatus = "1";//司机已接单，onResume 开始获取司机位置
                    driverRobbedJingDu = intent.getStringExtra("driverRobbedJingDu");//司机抢单经度
                    driverRobbedWeiDu = intent.getStringExtra("driverRobbedWeiDu");//司机抢单纬度
                } else {
                    orderStatus = intent.getStringExtra("orderStatus");
                    countMoneys = intent.getStringExtra("money");
                    String payType = intent.getStringExtra("paytype");
                    if (!TextUtils.isEmpty(orderStatus)) {
                        VariousOrderStatus(orderStatus, payType);
                    }
                }
                //司机位置读出后再画地图
                initMap(savedInstanceState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 订单状态
     */
    void VariousOrderStatus(String orderStatus, String payType) {
        // Shapes the screen for a status read from the extras. "1" and "2" set the title and start
        // driver polling, and "2" also hides cancel. "5" and "3" reveal the fare, time and
        // complaint rows, hide cancel, draw the route and ask whether a complaint is still
        // possible; "3" also hides pay. Other codes change nothing. OpenHandler posts the first
        // poll instead of running it, so the poll runs after initMap has set aMap.
        switch (orderStatus) {
            case "1"://等待接单
                title.setText("进行中");
                OpenHandler();
                break;
            case "2"://司机已上车
                title.setText("已上车");
                ConFim_call_cancel.setVisibility(View.GONE);
                OpenHandler();
                break;
            case "5"://等待支付
                callTaxi_driver_time.setVisibility(View.VISIBLE);
                callTaxi_driver_money.setVisibility(View.VISIBLE);
                //设置时间
                Date date = new Date((acceptOrderTime));
                SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm");
                String s = format.format(date);
                callTaxi_time.setText(s);
                if (countMoneys != null) {
                    CallTaxi_money.setText("¥" + countMoneys);
                }
                driver_complaint.setVisibility(View.VISIBLE);
                ConFim_call_cancel.setVisibility(View.GONE);
                title.setText("等待支付");
                initTrajectory();
                WhetherComplaint();
                break;
            case "3"://已完成
                callTaxi_driver_time.setVisibility(View.VISIBLE);
                callTaxi_driver_money.setVisibility(View.VISIBLE);
                //设置时间
                Date date1 = new Date((acceptOrderTime));
                SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日 HH:mm");
                String sd = format1.format(date1);
                callTaxi_time.setText(sd);
                if (countMoneys != null) {
                    CallTaxi_money.setText("¥" + countMoneys);
                }
                driver_complaint.setVisibility(View.VISIBLE);
                button_pay.setVisibility(View.GONE);
                ConFim_call_cancel.setVisibility(View.GONE);
                title.setText("已完成");
                if (payType != null) {
                    // paytype "1" replaces the fare amount with the offline-payment label.
                    if (TextUtils.equals(payType, "1")) {
                        CallTaxi_money.setText("线下支付");
                    }
                }
                initTrajectory();
                WhetherComplaint();
                break;
        }
    }

    /**
     * 打开定时器，获取司机实时位置
     */
    void OpenHandler() {
        // Starts the polling loop: polling is turned on, any queued run is removed and the
        // runnable is posted with no delay, so only one run is ever queued.
        if (handler != null) {
            polling = true;
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);
        }
    }

    /**
     * 关闭定时器
     */
    void CloseHandler() {
        // Stops the loop. Clearing polling makes an in-flight response skip both its redraw and
        // its reschedule, and removing callbacks drops a queued run.
        if (handler != null) {
            polling = false;
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * 定时器未关闭时，6秒后再次获取司机位置
     */
    void schedulePoll() {
        // Called after each poll response, whether success or failure. On the UI thread it queues
        // the next run six seconds later, only while polling is on, and removes any queued run
        // first. Example: a response at t=10 s queues the next request for t=16 s, but if
        // CloseHandler ran at t=12 s, nothing is queued.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (polling && handler != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 6000);
                }
            }
        });
    }

    /**
     * 判断用户是否投诉
     */
    void WhetherComplaint() {
        // Sets the complaint button from the server's answer: code 1 means a complaint is still
        // allowed and enables the button, and any other code locks it as complained. A network
        // error leaves the button unchanged.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("orderId", String.valueOf(id));
        hashMap.put("userId", userId);
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.taxi.example/taxiApp/complaint/checkHaveComplaint", hashMap, this
                , new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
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
     * 获取司机实时位置
     */
    private final Handler handler = new Handler();
    /**
     * True between OpenHandler and CloseHandler. schedulePoll and the redraw block read it on the
     * UI thread before touching the queue or the map.
     */
    private boolean polling;

    /**
     * One poll asks the server for the driver's position for this order. With code 1 and non-null
     * data it redraws the map on the UI thread. It then calls schedulePoll in every case,
     * including after parse failures and both error callbacks, so the loop keeps going until it is
     * stopped.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<>();
            map.put("orderId", String.valueOf(id));
            map.put("type", "0");
            map.put("phone", phone);
            NetworkUtils.sendPost("https://api.taxi.example/taxiApp/Driver/findDriverAddress", map,
                    CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    if (!res.isNull("data")) {
                                        // x is used as longitude and y as latitude, because LatLng
                                        // below receives (y, x).
                                        double x = res.getJSONObject("data").getDouble("x");
                                        double y = res.getJSONObject("data").getDouble("y");
                                        //刷新页面操作
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (!polling) {
                                                    return;
                                                }
                                                // clear() removes every marker and line on the map,
                                                // so the passenger marker from lp is drawn again
                                                // before the taxi marker at its new position.
                                                aMap.clear();
                                                //起点
                                                LatLng user = new LatLng(lp.getLatitude(), lp.getLongitude());
                                                aMap.addMarker(new MarkerOptions().position(user)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.en)));
                                                //终点
                                                LatLng endlatLng = new LatLng(y, x);
                                                aMap.addMarker(new MarkerOptions().position(endlatLng)
                                                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi)));
                                            }
                                        });
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            schedulePoll();
                        }

                        @Override
                        public void onError(String msg) {
                            super.onError(msg);
                            schedulePoll();
                        }

                        @Override
                        public void onErrorD() {
                            super.onErrorD();
                            schedulePoll();
                        }
                    });
        }
    };
}
