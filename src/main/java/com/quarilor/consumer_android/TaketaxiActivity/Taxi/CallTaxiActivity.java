/*
 * Shows a taxi order that is waiting for a driver on a fixed map, and moves the user on when the
 * order changes. The launching intent supplies the order id, status, pickup address, start
 * coordinates and accept time, and status "0" puts the screen into its waiting state with a
 * running timer and a cancel button. Order changes arrive two ways: a server query for the user's
 * unfinished order, run on each onResume and on some pushes, and push messages delivered through
 * EventBus to onGetMessage. Cancelling is a chain: a pre-cancel request, a confirmation dialog, a
 * reason dialog, then a status-update request. Both a successful cancel and a "no unfinished
 * order" reply end the activity through DisplayTakeTaxiBtn, while isCurrentPage gates push
 * handling and ClickOn gates navigation from query results.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Taxi;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.ComplaintSon;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.Adapter.DetailsAdapter;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the back, address-row, recentre and main buttons wired in
 * initView; pushes reach it through the EventBus subscription registered there.
 */
public class CallTaxiActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapClickListener {
    private MapView mapview;
    private AMap aMap;
    private String userId = null;
    private String phone = null;
    private String orderId = null;
    private String orderStatus = null;
    private String detailAddress = null;
    /**
     * loadingDialog is a single slot shared by the requests: it is non-null only while a loading
     * dialog is up, because initLoading fills it and CloseDialog dismisses and clears it. dialog4
     * holds the latest order-finished notice.
     */
    private Dialog loadingDialog, dialog4;
    private Button conFim_Call_btn;
    private Marker locationMarker;
    private TextView driver_Address, tv_Start_address;
    private RelativeLayout driver_Address_ll;
    private LinearLayout reLat_prompt;
    private View  prompt_view;
    private TextView title_text;
    private ImageView ImageView_right;
    private RelativeLayout reLat_timing;
    private Chronometer chronometer;
    /**
     * Wall-clock milliseconds from the intent, used once to back-date the chronometer; it is 0
     * when the extra is absent.
     */
    private long acceptOrderTime;
    private String CancelContent = null;
    /**
     * Cancel reasons shown in the reason dialog. An entry whose che flag is 1 is ticked. The same
     * list backs DetailsAdapter, so changes made here appear in the dialog after
     * notifyDataSetChanged.
     */
    private List<ComplaintSon> list_Safety;
    /**
     * dialog5 is the reason dialog and dialog_cancel the cancel confirmation. Each builder assigns
     * its own field, and the callers check isShowing so repeated triggers do not stack copies.
     */
    private Dialog dialog5, dialog_cancel;
    /**
     * 1 while this screen should react to pushes. initView and onResume set it to 1, and launching
     * the order screen sets it to 0, so pushes that arrive while that screen is on top are ignored
     * until this one resumes.
     */
    private int isCurrentPage;
    /**
     * Read and cleared by every result of initSelectUserUnfinishedOrder; only the main button sets
     * it to 1.
     */
    private int ClickOn=0;
    /**
     * Order start coordinates from the intent, defaulting to 0. They are used only for the initial
     * marker and camera position.
     */
    private double OrderStartLat;
    private double OrderStartLon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_taxi2);
        // Every field read here has a default, so an intent missing extras leaves the strings null
        // and the numbers 0.
        Intent intent = getIntent();
        if (intent != null) {
            orderStatus = intent.getStringExtra("orderStatus");
            detailAddress = intent.getStringExtra("detailAddress");
            orderId = intent.getStringExtra("id");
            acceptOrderTime = intent.getLongExtra("acceptOrderTime", 0);
            OrderStartLat = intent.getDoubleExtra("userLat", 0);
            OrderStartLon = intent.getDoubleExtra("userLng", 0);
        }
        // The Bundle is passed on because MapView.onCreate must receive the saved state before the
        // map is used.
        initView(savedInstanceState);
    }


    /**
     * Views must be bound before initMap, which uses mapview, and initMap must run before
     * DisplayCancelBtn, which touches aMap's UI settings.
     */
    private void initView(Bundle savedInstanceState) {
        isCurrentPage = 1;
        // Mode 0 is MODE_PRIVATE. userId and phone stay null if they were never stored, and they
        // are sent as-is in every request.
        SharedPreferences pre = getSharedPreferences("transition", 0);
        userId = pre.getString("userId", null);
        phone = pre.getString("phone", null);
        ImageView back = findViewById(R.id.back);
        mapview = findViewById(R.id.mapView);
        ImageView driver_location = findViewById(R.id.driver_location);
        driver_Address = findViewById(R.id.driver_Address);
        conFim_Call_btn = findViewById(R.id.confim_Call_btn);
        driver_Address_ll = findViewById(R.id.driver_Address_ll);
        reLat_prompt = findViewById(R.id.relat_prompt);
        prompt_view = findViewById(R.id.prompt_view);
        title_text = findViewById(R.id.title_text);
        back.setOnClickListener(this);
        driver_Address_ll.setOnClickListener(this);
        conFim_Call_btn.setOnClickListener(this);
        driver_location.setOnClickListener(this);
        LinearLayout driver_ll = findViewById(R.id.driver_ll);
        // setOnClickListener marks a view clickable even with a null listener, so taps on this
        // panel are consumed instead of reaching the views beneath it.
        driver_ll.setOnClickListener(null);
        ImageView_right = findViewById(R.id.imagview_right);
        chronometer = findViewById(R.id.chronometer);
        reLat_timing = findViewById(R.id.relat_timing);
        reLat_timing.setOnClickListener(null);
        tv_Start_address = findViewById(R.id.tv_Start_address);

        initMap(savedInstanceState);
        initCancelContent();

        // The guard keeps a second register call from failing; onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        try {
            if (orderStatus != null) {
                // Status "0" is the waiting state, so the cancel button and timer appear only
                // then; any other status leaves the default layout.
                if (TextUtils.equals(orderStatus, "0")) {
                    DisplayCancelBtn();
                    long CarAteTime = System.currentTimeMillis();
                    long timeCount = CarAteTime - acceptOrderTime;
                    // Chronometer counts from a base on the elapsedRealtime clock, so the
                    // wall-clock age is subtracted from it. For an order accepted 95000 ms ago,
                    // base = elapsedRealtime − 95000 and the display starts at 01:35.
                    chronometer.setBase(SystemClock.elapsedRealtime() - timeCount);
                    chronometer.start();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Binds this device's push alias to userId with sequence 0, so pushes addressed to the
        // user arrive here. The alias is set again before each cancel.
        JPushInterface.setAlias(this, 0, userId);
    }

    private void initMap(Bundle savedInstanceState) {

        LatLonPoint lp = new LatLonPoint(OrderStartLat, OrderStartLon);
        mapview.onCreate(savedInstanceState);// 此方法必须重写
        // Map setup runs only when aMap is still null, so a repeat call does not add a second
        // marker.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);//是否可以缩放
            aMap.getUiSettings().setMyLocationButtonEnabled(false);// 是否可触发定位并显示定位层
            // Scroll and zoom gestures are disabled, so the user cannot move the map away from the
            // pickup point; only the recentre button moves the camera.
            aMap.getUiSettings().setScrollGesturesEnabled(false);//是否可以拖动
            aMap.getUiSettings().setZoomGesturesEnabled(false);//是否可以缩放
            // Zooms to 17 first, then centres on the start point, so the marker opens centred at
            // street level.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(17));
            MarkerOptions markerOptions = new MarkerOptions();

            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.img_dingwei))
                    .position(new LatLng(lp.getLatitude(), lp.getLongitude()))
                    .draggable(false);// 是否可以移动

            locationMarker = aMap.addMarker(markerOptions);

            aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(OrderStartLat, OrderStartLon)));

            // Width and height are 0 until the first layout pass, so the marker is pinned inside a
            // layout callback. For a 1080×1920 view, >> 1 gives the centre pixel (540, 960).
            mapview.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removing the listener first makes this run once; later layout passes
                            // would otherwise re-pin the marker and reopen its info window.
                            mapview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            //这里获取控件的宽和高就是准确的高和宽
                            locationMarker.setPositionByPixels(mapview.getWidth() >> 1, mapview.getHeight() >> 1);
                            locationMarker.showInfoWindow();
                        }
                    });
        }
    }

    /**
     * Every reason starts unticked (0), and list order is display order in the reason dialog.
     */
    private void initCancelContent() {
        list_Safety = new ArrayList<>();
        list_Safety.add(new ComplaintSon("等待时间过长", 0));
        list_Safety.add(new ComplaintSon("地址选错了", 0));
        list_Safety.add(new ComplaintSon("出行计划取消", 0));
        list_Safety.add(new ComplaintSon("已乘坐其他车辆", 0));
        list_Safety.add(new ComplaintSon("其他原因", 0));
    }

    /**
     * One timestamp is shared by the address row and the main button, so a tap on either blocks
     * the other for one second.
     */
    private long lastClick = 0;
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                // Stopping the timer and resetting its base before finish keeps a stopped
                // chronometer from holding the old start time.
                chronometer.stop();
                chronometer.setBase(SystemClock.elapsedRealtime());
                finish();
                break;
            case R.id.driver_Address_ll:
                // Debounce example: taps at t and t+800 ms keep only the first; a tap at t+1200 ms
                // is accepted and becomes the new lastClick.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                break;
            case R.id.driver_location:
                // Moves the camera to the location held in MyApplication's static fields, not to
                // the order's start point.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(MyApplication.mLatitude, MyApplication.mLongitude)));
                break;
            case R.id.confim_Call_btn:
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The button text serves as the screen state: DisplayCancelBtn sets exactly this
                // label and DisplayConductBtn replaces it. Matching text starts a cancel; any
                // other text re-queries the unfinished order.
                if (TextUtils.equals(conFim_Call_btn.getText().toString().trim(), "取消订单")) {
                    JPushInterface.setAlias(this, 0, userId);
                    HashMap<String, String> hashMap = new HashMap();
                    hashMap.put("orderId", orderId);
                    hashMap.put("orderType", "1");
                    hashMap.put("phone", phone);//phone
                    // This request shows no loading dialog of its own; CloseDialog in the callback
                    // only dismisses one if another request left it up.
                    NetworkUtils.sendPost("https://api.taxi-service.example/taxiApp/orderCommon/preCancelOrder", hashMap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            CloseDialog();
                            try {
                                int code = res.getInt("code");
                                String msg;
                                // Code 1 means the server allows cancelling, and its msg becomes
                                // the confirmation text.
                                if (code == 1) {
                                    msg = res.getString("msg");
                                    CallTaxiActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            title_text.setText("进行中");
                                            // A dialog is built when none exists, or rebuilt only
                                            // when the old one is hidden. isFinishing is checked
                                            // so nothing is shown on a closing window.
                                            if (dialog_cancel == null) {
                                                dialog_cancel = dialog_preCancelOrder(CallTaxiActivity.this, msg);
                                                if (!isFinishing()) {
                                                    dialog_cancel.show();
                                                }
                                            } else {
                                                if (!dialog_cancel.isShowing()) {
                                                    dialog_cancel = dialog_preCancelOrder(CallTaxiActivity.this, msg);
                                                    if (dialog_cancel != null && !isFinishing()) {
                                                        dialog_cancel.show();
                                                    }
                                                }
                                            }
                                        }
                                    });
                                } else if (code == -8) {
                                    msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            MyDialog.dialog_phone(CallTaxiActivity.this, msg);
                                        }
                                    });

                                } else {
                                    msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(CallTaxiActivity.this, msg);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    initLoading();
                    // ClickOn marks this query as started by the user. Only then does a matching
                    // result open the order screen. Any result resets the flag. Queries from onResume or
                    // from a push leave it at 0, so they never navigate.
                    ClickOn=1;
                    initSelectUserUnfinishedOrder();
                }
                break;
        }
    }

    /**
     * Asks the server for the user's unfinished order and picks the outcome: open the order
     * screen, close this screen, or show an error. It is called from the main button, onResume and
     * pushes with status 3 or 4.
     */
    private void initSelectUserUnfinishedOrder() {

        // initLoading does nothing while a loading dialog is showing, so the button's earlier call
        // does not open a second one.
        initLoading();
        HashMap<String, String> map2 = new HashMap<>();
        map2.put("phone", phone);
        map2.put("userId", userId);

        NetworkUtils.sendPost("https://api.taxi-service.example/taxiApp/TxOrderDd/selectUserUnfinishedOrder", map2, CallTaxiActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                CloseDialog();
                // Taking a snapshot and clearing at once means each result consumes the flag once;
                // a later result, for example from onResume, sees 0.
                final int clickOn = ClickOn;
                ClickOn = 0;
                if (res == null) {
                    return;
                }
                try {
                    String msg;
                    int code = res.getInt("code");
                    // Code 1 means data holds an unfinished order; only orderType "1" is acted on
                    // below, and other types are ignored.
                    if (code == 1) {
                        final String string = res.getJSONObject("data").getString("orderType");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (TextUtils.equals(string, "1")) {
                                    if(clickOn==1) {
                                        try {
                                            ClickOn=0;
                                            // Only statuses 1, 2, 5 and 7 open the order screen. A
                                            // user-started query that returns status "2"
                                            // navigates; one that returns "0" stays here.
                                            if (TextUtils.equals(res.getJSONObject("data").getString("orderStatus"), "1") ||
                                                    TextUtils.equals(res.getJSONObject("data").getString("orderStatus"), "2") ||
                                                    TextUtils.equals(res.getJSONObject("data").getString("orderStatus"), "5") ||
                                                    TextUtils.equals(res.getJSONObject("data").getString("orderStatus"), "7")) {
                                                Intent intent = new Intent(CallTaxiActivity.this, CallTaxiOrderActivity.class);
                                                intent.putExtra("orderStatus", res.getJSONObject("data").getString("orderStatus"));
                                                intent.putExtra("carNo", res.getJSONObject("data").getString("carNo"));
                                                intent.putExtra("id", res.getJSONObject("data").getString("id"));
                                                intent.putExtra("driverContactMan", res.getJSONObject("data").getString("driverContactMan"));
                                                intent.putExtra("driverContactphone", res.getJSONObject("data").getString("driverContactPhone"));
                                                // The order's createTime is passed as
                                                // acceptOrderTime, and the coordinates are passed as
                                                // strings.
                                                intent.putExtra("acceptOrderTime", res.getJSONObject("data").getLong("createTime"));
                                                intent.putExtra("detailAddress", res.getJSONObject("data").getString("detailAddress"));
                                                intent.putExtra("money", res.getJSONObject("data").getString("money"));
                                                intent.putExtra("userLat", res.getJSONObject("data").getString("userLat"));
                                                intent.putExtra("userLng", res.getJSONObject("data").getString("userLng"));
                                                startActivity(intent);
                                                // Stops this screen from handling pushes while the
                                                // order screen is on top; onResume sets it back to
                                                // 1.
                                                isCurrentPage = 0;
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }
                        });
                    } else if (code == -1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DisplayTakeTaxiBtn();
                            }
                        });
                        //没有进行中的订单
                    } else {
                        // Any other code shows the server msg in a one-button dialog.
                        msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_one(CallTaxiActivity.this, msg);
                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Clears ClickOn so a later result cannot navigate on behalf of the failed tap, and
            // dismisses the loading dialog on the UI thread.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                ClickOn = 0;
                CallTaxiActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CloseDialog();
                    }
                });

            }
        });
    }


    /**
     * Receives CustomMessage objects posted to the default EventBus; MAIN mode runs this on the UI
     * thread, so views and dialogs are touched directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage message) {
        Log.e("TAG", "onGetMessage: " + message.toString());
        String extra = message.extra;
        try {
            // Pushes are dropped whenever this screen is not the current page.
            if (isCurrentPage == 1) {
                // extra must be JSON with orderStatus, orderType and msg. A missing key throws
                // JSONException, which is caught below, and the push is dropped.
                JSONObject jsonObject = new JSONObject(extra);
                String orderStatus = jsonObject.getString("orderStatus");
                String orderType = jsonObject.getString("orderType");
                String msg = jsonObject.getString("msg");
                if (TextUtils.equals(orderType, "1")) {
                    if (TextUtils.isEmpty(orderStatus)) {
                        return;
                    }
                    switch (orderStatus) {
                        // Status "1" parses the nested order, given as a JSON string, and opens
                        // the order screen with the driver's position and a from marker.
                        case "1":
                            JSONObject order = new JSONObject(jsonObject.getString("order"));
                            Intent intent = new Intent(this, CallTaxiOrderActivity.class);
                            intent.putExtra("carNo", order.getString("carNo"));
                            intent.putExtra("driverContactMan", order.getString("driverContactMan"));
                            intent.putExtra("driverRobbedJingDu", order.getString("driverRobbedJingDu"));
                            intent.putExtra("driverRobbedWeiDu", order.getString("driverRobbedWeiDu"));
                            intent.putExtra("id", order.getString("id"));
                            intent.putExtra("acceptOrderTime", order.getLong("acceptOrderTime"));
                            intent.putExtra("driverContactphone", order.getString("driverContactPhone"));
                            intent.putExtra("detailAddress", order.getString("detailAddress"));
                            intent.putExtra("userLat", order.getString("userLat"));
                            intent.putExtra("userLng", order.getString("userLng"));
                            intent.putExtra("from", "CallTaxiActivity");
                            startActivity(intent);
                            isCurrentPage = 0;
                            // Switching the button label away from the cancel text means a tap
                            // after returning runs the unfinished-order query, not a cancel.
                            DisplayConductBtn();
                            break;
                        // Status "8" shows a notice with the push msg, reusing a visible one;
                        // confirming it finishes this screen through DisplayTakeTaxiBtn.
                        case "8":
                            if (dialog4 == null) {
                                dialog4 = carryout1(this, msg);
                                dialog4.show();
                            } else {
                                if (!dialog4.isShowing()) {
                                    dialog4 = carryout1(this, msg);
                                    dialog4.show();
                                }
                            }

                            break;
                        // Statuses 3 and 4 re-query. With ClickOn normally 0, the result can close
                        // the screen on code -1 or show an error, but does not open the order
                        // screen. Other statuses fall through unhandled.
                        case "3":
                        case "4":
                            initSelectUserUnfinishedOrder();
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further push delivery to a dying activity.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
        // Forwarding onDestroy is part of the MapView lifecycle contract and releases the map.
        mapview.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables push handling and refreshes the order each time the screen returns, for
        // example after the order screen closes.
        isCurrentPage = 1;
        try {
            mapview.onResume();
            initSelectUserUnfinishedOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // MapView needs each lifecycle call forwarded; onPause pairs with the onResume above.
            mapview.onPause();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // MapView writes its state into the same bundle that onCreate later hands to
        // mapview.onCreate.
        mapview.onSaveInstanceState(outState);
    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Builds the full-screen reason dialog over list_Safety. It stores itself in dialog5, and the
     * caller assigns the same dialog again.
     */
    public Dialog dialog_one2(Context context) {
        dialog5 = new Dialog(context);
        dialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // Alpha 200 of 255 leaves the background about 78% opaque, so the screen stays dimly
        // visible.
        d.setAlpha(200);
        dialog5.setContentView(R.layout.dialog_phonedaijia_cancel);
        dialog5.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog5.getWindow().setBackgroundDrawable(d);
        // With setCanceledOnTouchOutside(false) below, only the dialog's own buttons close it.
        dialog5.setCancelable(false);
        ListView listview_cancel = dialog5.findViewById(R.id.listview_cancel);
        final DetailsAdapter adapter = new DetailsAdapter(CallTaxiActivity.this, list_Safety);
        listview_cancel.setAdapter(adapter);
        dialog5.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                int isCheck = 0;
                // The loop does not stop at the first match, so if entries 1 and 3 are both
                // ticked, CancelContent ends up as entry 3's name.
                for (int i = 0; i < list_Safety.size(); i++) {
                    ComplaintSon person = list_Safety.get(i);
                    if (person.getChe() == 1) {
                        CancelContent = person.getName();
                        isCheck = 1;
                    }
                }
                // With nothing ticked, a toast asks for a reason and the dialog stays open.
                if (isCheck == 0) {
                    ToastUtils.showToast(CallTaxiActivity.this, "请选择取消原因");
                } else {
                    initCancel(CancelContent);
                    dialog5.dismiss();
                }

            }
        });
        dialog5.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog5.dismiss();
                // Cancel unticks every entry, so the next time the dialog opens it starts clean;
                // the adapter is refreshed after each change.
                if (list_Safety.size() != 0) {
                    for (int k = 0; k < list_Safety.size(); k++) {
                        if (list_Safety.get(k).getChe() == 1) {
                            list_Safety.get(k).setChe(0);
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
        dialog5.setCanceledOnTouchOutside(false);
        return dialog5;
    }

    /**
     * The parameter shadows the CancelContent field; the reason chosen in dialog_one2 is sent as
     * cancelOrderReason.
     */
    private void initCancel(String CancelContent) {
        initLoading();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        hashMap.put("orderId", orderId);
        hashMap.put("cancelOrderType", "4");
        hashMap.put("cancelOrderReason", CancelContent);
        hashMap.put("type", "4");
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.taxi-service.example/taxiApp/TxOrderController/updateOrderStatus", hashMap, CallTaxiActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                CloseDialog();
                try {
                    int code = res.getInt("code");
                    String msg;
                    // Codes 1 and -3 both toast the msg and end the screen through
                    // DisplayTakeTaxiBtn; -8 shows the phone dialog; any other code only toasts.
                    if (code == 1) {
                        msg = res.getString("msg");
                        CallTaxiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(CallTaxiActivity.this, msg);
                                DisplayTakeTaxiBtn();
                            }
                        });
                    } else if (code == -8) {
                        msg = res.getString("msg");
                        CallTaxiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_phone(CallTaxiActivity.this, msg);
                            }
                        });

                    } else if (code == -3) {
                        msg = res.getString("msg");
                        CallTaxiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(CallTaxiActivity.this, msg);
                                DisplayTakeTaxiBtn();
                            }
                        });
                    } else {
                        msg = res.getString("msg");
                        CallTaxiActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(CallTaxiActivity.this, msg);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a transport error the loading dialog is closed and the error text is toasted; the
            // screen stays in its waiting state.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                CallTaxiActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CloseDialog();
                        ToastUtils.showToast(CallTaxiActivity.this, msg);
                    }
                });
            }
        });
    }

    /**
     * Builds the order-finished notice with the given text and stores it in dialog4 as well as
     * returning it.
     */
    public Dialog carryout1(Context context, String text) {
        dialog4 = new Dialog(context);
        dialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog4.setContentView(R.layout.dialog);
        dialog4.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog4.getWindow().setBackgroundDrawable(d);
        //确认按钮点击事件
        dialog4.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming dismisses the dialog, then finishes the screen through
                // DisplayTakeTaxiBtn.
                dialog4.dismiss();
                DisplayTakeTaxiBtn();
            }
        });
        dialog4.setCanceledOnTouchOutside(false);
        TextView customText = dialog4.findViewById(R.id.customText);
        customText.setText(text);
        return dialog4;
    }

    /**
     * Builds the cancel confirmation. Its confirm button moves on to the reason dialog, and its
     * cancel button only dismisses, leaving the order untouched.
     */
    public Dialog dialog_preCancelOrder(Context context, String text) {
        dialog_cancel = new Dialog(context);
        dialog_cancel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog_cancel.setContentView(R.layout.dialog_two);
        dialog_cancel.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog_cancel.getWindow().setBackgroundDrawable(d);
        //确认按钮点击事件
        dialog_cancel.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_cancel.dismiss();
                try {
                    // Same reuse rule as dialog_cancel: build when absent, rebuild only when
                    // hidden, and never show while finishing.
                    if (dialog5 == null) {
                        dialog5 = dialog_one2(CallTaxiActivity.this);
                        if (!isFinishing()) {
                            dialog5.show();
                        }
                    } else {
                        if (!dialog5.isShowing()) {
                            dialog5 = dialog_one2(CallTaxiActivity.this);
                            if (dialog5 != null && !isFinishing()) {
                                dialog5.show();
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
            public void onClick(View v) {
                dialog_cancel.dismiss();
            }
        });
        TextView customText = dialog_cancel.findViewById(R.id.customText);
        customText.setText(text);
        return dialog_cancel;
    }

    /**
     * 加载框
     */
    private void initLoading() {
        // The null check keeps at most one loading dialog alive; CloseDialog clears the field so
        // the next call can create a new one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
            loadingDialog.show();
        }
    }

    /**
     * Switches the screen into the waiting state; the map gestures stay off.
     */
    void DisplayCancelBtn() {
        // onClick compares the button against this exact label to decide between cancelling and
        // querying.
        conFim_Call_btn.setText("取消订单");
        title_text.setText("待接单");
        conFim_Call_btn.setBackgroundResource(R.drawable.button_circle_red);
        reLat_prompt.setVisibility(View.VISIBLE);
        reLat_timing.setVisibility(View.VISIBLE);
        prompt_view.setVisibility(View.VISIBLE);
        driver_Address.setText(detailAddress);
        tv_Start_address.setText(detailAddress);
        // The address row is not clickable while waiting; DisplayConductBtn turns it back on.
        driver_Address_ll.setClickable(false);
        ImageView_right.setVisibility(View.GONE);
        aMap.getUiSettings().setScrollGesturesEnabled(false);//是否可以拖动
        aMap.getUiSettings().setZoomGesturesEnabled(false);//是否可以缩放
    }

    /**
     * Goes through runOnUiThread so network callbacks can call it; clearing the field pairs with
     * the check in initLoading.
     */
    void CloseDialog() {
        CallTaxiActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    void DisplayTakeTaxiBtn() {
        title_text.setText("打车");
        // finish() does not return early, so the timer reset and gesture changes below still run
        // on the closing activity.
        finish();
        aMap.getUiSettings().setScrollGesturesEnabled(true);//是否可以拖动
        aMap.getUiSettings().setZoomGesturesEnabled(true);//是否可以缩放
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
    }

    /**
     * Leaves the waiting state after a driver accepts: it hides the prompt and timer, shows the
     * right arrow, and replaces the cancel label so the next tap re-queries.
     */
    void DisplayConductBtn() {
        title_text.setText("打车");
        conFim_Call_btn.setText("有正在进行中订单，点击查看...");
        conFim_Call_btn.setBackgroundResource(R.drawable.button_circle);
        reLat_prompt.setVisibility(View.GONE);
        reLat_timing.setVisibility(View.GONE);
        prompt_view.setVisibility(View.GONE);
        driver_Address_ll.setClickable(true);
        ImageView_right.setVisibility(View.VISIBLE);
        aMap.getUiSettings().setScrollGesturesEnabled(false);//是否可以拖动
        aMap.getUiSettings().setZoomGesturesEnabled(false);//是否可以缩放
        chronometer.stop();
        chronometer.setBase(SystemClock.elapsedRealtime());
    }
}
