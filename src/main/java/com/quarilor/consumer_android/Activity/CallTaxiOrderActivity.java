/*
 * Shows one taxi order on a map and handles the passenger's actions for it: live driver position,
 * the finished-trip track, payment, complaint and cancellation. onCreate reads the order from the
 * launching Intent and fills the driver panel. It sets up the map and then uses the order status
 * string to either start a repeating driver-position poll or fetch and draw the recorded trip. The
 * poll runs through handler and runnable, and the flags paused and trackShown decide whether it
 * reschedules itself; trackShown is never reset, so once a track is requested polling stops. Push
 * messages arriving through EventBus and results from the pay and complaint screens later change
 * the same views, fields and flags. Cancel and complaint go through chains of full-screen dialogs
 * whose fields are checked before a new dialog is built, so copies do not stack.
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
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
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
 * The activity is its own click listener for the toolbar buttons, the phone text and the ten
 * reason views built in dialog_one2, so onClick dispatches on view id for all of them.
 */
public class CallTaxiOrderActivity extends BaseActivity implements View.OnClickListener, AMap.OnMapClickListener, RouteSearch.OnRouteSearchListener {
    private ImageView back;
    private MapView mapView;
    private AMap aMap;
    private RelativeLayout callTaxi_driver_money;
    private RelativeLayout callTaxi_driver_time;
    private RelativeLayout callTaxi_driver_address_ll;
    private RelativeLayout calltaxi_driver_phone;
    private RelativeLayout calltaxi_driver_number;
    private LinearLayout driver_complaint;
    private LinearLayout call_ll;
    private TextView driver_address;
    private TextView calltaxi_money;
    private TextView callTaxi_time;
    private TextView callTaxi_phone;
    private TextView callTaxi_name;
    private TextView callTaxi_number;
    private Button button_complaint;
    private Button button_pay;
    private Button confim_call_cancel;
    private ImageView driver_location;
    private RouteSearch mRouteSearch;
    private String userId;
    private String phone;
    private String id;
    private String detailAddress;
    private String carNo;
    private String driverContactMan;
    private String driverContactphone;
    /**
     * Only the "from" launch shape sets driverRobbedJingDu and driverRobbedWeiDu. initMap passes
     * WeiDu as the latitude and JingDu as the longitude of the starting taxi marker.
     */
    private String driverRobbedJingDu;
    private String driverRobbedWeiDu;
    /**
     * Fare text, shown with a currency prefix and passed to the pay screen. It is filled from the
     * "money" extra or from a status "5" push; while it is null the fare label keeps its layout
     * text.
     */
    private String countMoneys;
    /**
     * Millisecond time from the "acceptOrderTime" extra, or 0 when the extra is absent. It is
     * formatted into the time row and forwarded as createTime to the pay screen.
     */
    private Long acceptOrderTime;
    /**
     * dialog1 to dialog5 each hold the last dialog built by dialog_liked, dialog_complaint,
     * carryout, carryout1 and dialog_one2. Callers build a new one only when the field is null or
     * the old dialog is no longer showing, so repeated triggers never stack two copies.
     */
    private Dialog dialog1;
    private Dialog dialog2;
    private Dialog dialog3;
    private Dialog dialog4;
    private Dialog dialog5;
    /**
     * Spinner for requests in flight. The paths that hide it also set it back to null, so the null
     * checks before creating one keep a second spinner from appearing.
     */
    private Dialog loadingDialog;
    /**
     * Passenger point built from the "userLat"/"userLng" extras. It must be set before initMap,
     * which reads it for the user marker; the poll and the recenter button read it too.
     */
    private LatLonPoint lp;
    private double lat;
    private double lon;
    private TextView title;
    private Dialog dialog_cancel;
    private CheckBox calltaxi_check_cancel;
    private CheckBox calltaxi_check_telephone;
    private CheckBox calltaxi_check_breakAppointment;
    private CheckBox calltaxi_check_othervehicles;
    private CheckBox calltaxi_check_otherreasons;
    private RelativeLayout calltaxi_check_cancel_rl;
    private RelativeLayout calltaxi_check_telephone_rl;
    private RelativeLayout calltaxi_check_breakAppointment_rl;
    private RelativeLayout calltaxi_check_othervehicles_rl;
    private RelativeLayout calltaxi_check_otherreasons_rl;
    /**
     * Time of the last accepted click in ms, shared by the complaint, pay, phone and cancel
     * buttons. A click on any of them within 1000 ms of an accepted click on any other is dropped.
     * It starts at 0, so the first click always passes.
     */
    private double lastClick;
    /**
     * Created in onCreate; every track drawing hands raw points to it and draws the corrected line
     * it returns.
     */
    private LBSTraceClient lbsTraceClient;
    /**
     * Built while the activity is constructed on the main thread, so posted runnables run on the
     * main looper, where map and view calls are allowed.
     */
    private Handler handler = new Handler();
    /**
     * True between onPause and onResume. The poll's UI step and schedulePoll both check it, so a
     * reply that arrives while paused neither redraws nor re-arms the poll.
     */
    private boolean paused;
    /**
     * Set once a finished-trip track is requested: status "3"/"5" at launch, a status "5" push, or
     * a paid result. It stops the poll, so a late round cannot call aMap.clear() and wipe the
     * drawn polyline.
     */
    private boolean trackShown;
    /**
     * One round of the driver-position poll. Every outcome ends in schedulePoll, so the next round
     * runs about 6000 ms later while the screen is active. Example: a reply at time T schedules
     * the next request at T+6000. If onPause comes first, the pending round is removed, and a late
     * reply cannot re-arm it.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            HashMap<String, String> map = new HashMap<>();
            // String.valueOf turns a null id into the text "null" instead of failing.
            map.put("orderId", String.valueOf(id));
            map.put("type", "0");
            map.put("phone", phone);
            // The poll sends type "0", while the track requests below send type "1" with a source
            // field.
            NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/Driver/findDriverAddress", map, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        int code = res.getInt("code");
                        if (code == 1) {
                            double x = res.getJSONObject("data").getDouble("x");
                            double y = res.getJSONObject("data").getDouble("y");
                            CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Re-checked on the UI thread because the request may finish
                                    // after onPause or after a track was requested. In either case
                                    // the map is left alone and no new round is scheduled.
                                    if (paused || trackShown) {
                                        return;
                                    }
                                    // clear removes every marker and line, so both markers are
                                    // re-added each round. This is why the redraw must not run
                                    // once a track polyline is on the map.
                                    aMap.clear();
                                    LatLng user = new LatLng(lp.getLatitude(), lp.getLongitude());
                                    MarkerOptions markerOptions = new MarkerOptions().position(user).icon(BitmapDescriptorFactory.fromResource(R.drawable.en));
                                    aMap.addMarker(markerOptions);
                                    LatLng endlatLng = new LatLng(y, x);
                                    MarkerOptions markerOption = new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi));
                                    aMap.addMarker(markerOption);
                                    // The next round is armed only after the redraw has been
                                    // applied.
                                    schedulePoll();
                                }
                            });

                        } else {
                            // A reply with a code other than 1 keeps polling at the normal
                            // interval.
                            schedulePoll();
                        }
                    } catch (Exception e) {

                        // Missing keys or bad JSON also keep the poll running rather than stopping
                        // it.
                        e.printStackTrace();
                        schedulePoll();
                    }
                }

                @Override
                public void onError(String errors) {
                    super.onError(errors);
                    // A network error re-arms the poll the same way, so a temporary failure costs
                    // one 6000 ms cycle.
                    schedulePoll();
                }
            });
        }
    };


    /**
     * The order of steps matters. initView must bind the views and read userId/phone from
     * preferences before the extras are written into those views and before any request uses
     * phone.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_taxi_order);
        initView(savedInstanceState);
        // The trace client must exist before any status branch below starts a track request that
        // uses it.
        lbsTraceClient = new LBSTraceClient(getApplicationContext());
        Intent intent = getIntent();
        if (intent != null) {
            // There are two launch shapes. A bundle with a "from" key carries the driver's
            // starting coordinates and no status, and leaves polling to onResume. Without that
            // key, the "orderStatus" extra chooses the screen state below.
            if (intent.getExtras().containsKey("from")) {
                carNo = intent.getStringExtra("carNo");
                driverContactMan = intent.getStringExtra("driverContactMan");
                driverRobbedJingDu = intent.getStringExtra("driverRobbedJingDu");
                driverRobbedWeiDu = intent.getStringExtra("driverRobbedWeiDu");
                id = intent.getStringExtra("id");
                acceptOrderTime = intent.getLongExtra("acceptOrderTime", 0);
                driverContactphone = intent.getStringExtra("driverContactphone");
                detailAddress = intent.getStringExtra("detailAddress");
                String userLat = intent.getStringExtra("userLat");
                String userLng = intent.getStringExtra("userLng");
                callTaxi_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                callTaxi_name.setText("(" + driverContactMan + ")");
                callTaxi_number.setText(carNo);
                driver_address.setText(detailAddress);
                callTaxi_phone.setText(driverContactphone);
                // Double.valueOf throws on a missing or non-numeric extra, so both user
                // coordinates are required in either launch shape.
                lon = Double.valueOf(userLng);
                lat = Double.valueOf(userLat);
                lp = new LatLonPoint(lat, lon);
                initMap(savedInstanceState);
            } else {
                // Four status values are handled. "5" and "3" show the fare, time and complaint
                // area and draw the trip track; "1" and "2" start the position poll. Any other
                // value leaves only the shared driver fields filled.
                String orderStatus = intent.getStringExtra("orderStatus");
                acceptOrderTime = intent.getLongExtra("acceptOrderTime", 0);
                driverContactphone = intent.getStringExtra("driverContactphone");
                carNo = intent.getStringExtra("carNo");
                id = intent.getStringExtra("id");
                driverContactMan = intent.getStringExtra("driverContactMan");
                detailAddress = intent.getStringExtra("detailAddress");
                countMoneys = intent.getStringExtra("money");
                String userLat = intent.getStringExtra("userLat");
                String userLng = intent.getStringExtra("userLng");
                String paytype = intent.getStringExtra("paytype");
                lon = Double.valueOf(userLng);
                lat = Double.valueOf(userLat);
                lp = new LatLonPoint(lat, lon);
                callTaxi_phone.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                callTaxi_name.setText("(" + driverContactMan + ")");
                callTaxi_number.setText(carNo);
                driver_address.setText(detailAddress);
                callTaxi_phone.setText(driverContactphone);
                initMap(savedInstanceState);
                // For "5" the cancel button is hidden but the pay button stays visible, unlike the
                // "3" branch.
                if (orderStatus.equals("5")) {
                    callTaxi_driver_time.setVisibility(View.VISIBLE);
                    callTaxi_driver_money.setVisibility(View.VISIBLE);
                    Date acceptDate = new Date(acceptOrderTime);
                    // The pattern shows month, day and 24-hour time, without the year.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                    String s = sdf.format(acceptDate);
                    callTaxi_time.setText(s);
                    if (countMoneys != null) {
                        calltaxi_money.setText("¥" + countMoneys);
                    }
                    driver_complaint.setVisibility(View.VISIBLE);
                    confim_call_cancel.setVisibility(View.GONE);
                    title.setText("等待支付");
                    // Set before onResume runs, so onResume will not start the position poll for
                    // this order.
                    trackShown = true;
                    // The track request sends phone, order id, source "0" and type "1".
                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("orderId", String.valueOf(id));
                    map.put("source", "0");
                    map.put("type", "1");
                    NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderDd/findTrack", map, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            // 准备轨迹数据
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    // Each element needs lat, lng, angle, speed and createTime. A
                                    // missing key throws JSONException, which is caught below, and
                                    // then no track is drawn at all.
                                    JSONArray data = res.getJSONArray("data");
                                    List<TraceLocation> latLngs = new ArrayList<>();
                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        //轨迹点
                                        TraceLocation traceLocation = new TraceLocation();
                                        traceLocation.setLatitude(jsonObject.getDouble("lat"));
                                        traceLocation.setLongitude(jsonObject.getDouble("lng"));
                                        // The double is converted to float through its string
                                        // form; for example 12.5 becomes "12.5" and then 12.5f.
                                        traceLocation.setBearing(Float.parseFloat(String.valueOf(jsonObject.getDouble("angle"))));
                                        traceLocation.setSpeed(Float.parseFloat(String.valueOf(jsonObject.getDouble("speed"))));
                                        // createTime is expected as "yyyy-MM-dd HH:mm:ss". A point
                                        // whose time fails to parse is still added, just without
                                        // setTime.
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

                                    // The corrected track comes back asynchronously. The failure
                                    // and progress callbacks do nothing, so a failed correction
                                    // leaves the map without a track and shows no message.
                                    lbsTraceClient.queryProcessedTrace(0, latLngs, 1, new TraceListener() {
                                        @Override
                                        public void onRequestFailed(int i, String s) {
                                        }

                                        @Override
                                        public void onTraceProcessing(int index, int count, List<LatLng> list) {

                                        }

                                        @Override
                                        public void onFinished(int lineID, List<LatLng> list, int distance, int waitingtime) {
                                            // onFinished moves to the UI thread before touching
                                            // the map.
                                            CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //显示轨迹信息
                                                    Log.e("TAG", "run" + "距离: " + distance + "----------" + "时间" + waitingtime);
                                                    AMap amap = mapView.getMap();
                                                    // Draws the corrected points as one blue line of
                                                    // width 16 on top of the markers already on the map.
                                                    amap.addPolyline((new PolylineOptions()).addAll(list).width(16F).color(Color.parseColor("#4287ff")));
                                                }
                                            });

                                        }
                                    });
                                } else {
                                    // A JSON null msg reaches this point as the text "null" from
                                    // getString, and such a message is not toasted.
                                    String msg = res.getString("msg");
                                    CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!msg.equals("null")) {
                                                Toast.makeText(CallTaxiOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // The complaint check sets the complaint button state. Code 1 leaves it
                    // clickable with the red background; any other code makes it unclickable with
                    // the grey background and dark text.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("orderId", String.valueOf(id));
                    hashMap.put("userId", userId);
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/complaint/checkHaveComplaint", hashMap, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            button_complaint.setClickable(true);
                                            button_complaint.setText("投诉");
                                            button_complaint.setBackgroundResource(R.drawable.button_circle_red);

                                        }
                                    });
                                } else {
                                    CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            button_complaint.setClickable(false);
                                            button_complaint.setText("已投诉");
                                            button_complaint.setBackgroundResource(R.drawable.button_gril);
                                            button_complaint.setTextColor(Color.parseColor("#333333"));
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (orderStatus.equals("3")) {
                    // "3" matches "5", except that the pay button is hidden too, and when paytype
                    // is "1" the fare label shows fixed text instead.
                    callTaxi_driver_time.setVisibility(View.VISIBLE);
                    callTaxi_driver_money.setVisibility(View.VISIBLE);
                    Date acceptDate = new Date(Long.valueOf(acceptOrderTime));
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                    String s = sdf.format(acceptDate);
                    callTaxi_time.setText(s);
                    if (countMoneys != null) {
                        calltaxi_money.setText("¥" + countMoneys);
                    }
                    driver_complaint.setVisibility(View.VISIBLE);
                    button_pay.setVisibility(View.GONE);
                    confim_call_cancel.setVisibility(View.GONE);
                    title.setText("已完成");
                    trackShown = true;
                    // Runs after the fare has been set, so this text replaces the amount.
                    if (paytype.equals("1")) {
                        calltaxi_money.setText("线下支付");
                    }
                    // Same track request and drawing as in the "5" branch.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("orderId", String.valueOf(id));
                    map.put("source", "0");
                    map.put("type", "1");
                    NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderDd/findTrack", map, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            // 准备轨迹数据
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    JSONArray data = res.getJSONArray("data");
                                    List<TraceLocation> latLngs = new ArrayList<>();

                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        //轨迹点
                                        TraceLocation traceLocation = new TraceLocation();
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
                                        latLngs.add(traceLocation);

                                    }

                                    lbsTraceClient.queryProcessedTrace(0, latLngs, 1, new TraceListener() {
                                        @Override
                                        public void onRequestFailed(int i, String s) {
                                        }

                                        @Override
                                        public void onTraceProcessing(int index, int count, List<LatLng> list) {

                                        }

                                        @Override
                                        public void onFinished(int lineID, List<LatLng> list, int distance, int waitingtime) {
                                            CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //显示轨迹信息
                                                    Log.e("TAG", "run" + "距离: " + distance + "----------" + "时间" + waitingtime);
                                                    AMap amap = mapView.getMap();
                                                    amap.addPolyline((new PolylineOptions()).addAll(list).width(16F).color(Color.parseColor("#4287ff")));
                                                }
                                            });

                                        }
                                    });
                                } else {
                                    String msg = res.getString("msg");
                                    CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!msg.equals("null")) {
                                                Toast.makeText(CallTaxiOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Same complaint-button check as in the "5" branch.
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("orderId", String.valueOf(id));
                    hashMap.put("userId", userId);
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/complaint/checkHaveComplaint", hashMap, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            button_complaint.setClickable(true);
                                            button_complaint.setText("投诉");
                                            button_complaint.setBackgroundResource(R.drawable.button_circle_red);

                                        }
                                    });
                                } else {
                                    CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            button_complaint.setClickable(false);
                                            button_complaint.setText("已投诉");
                                            button_complaint.setBackgroundResource(R.drawable.button_gril);
                                            button_complaint.setTextColor(Color.parseColor("#333333"));
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (orderStatus.equals("1")) {
                    // "1" starts the poll at once. removeCallbacks first keeps a single pending
                    // round; onResume, which follows onCreate, removes and re-posts it, so there
                    // is still only one.
                    title.setText("进行中");
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 0);
                    }
                } else if (orderStatus.equals("2")) {
                    title.setText("已上车");
                    // For "2" the cancel button is hidden as well, then the poll starts the same
                    // way.
                    confim_call_cancel.setVisibility(View.GONE);
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 0);
                    }
                }
            }
        }
    }

    /**
     * Registers for push events only if not yet registered, because a second registration would
     * throw in EventBus. It also reads userId and phone from the "transition" preferences; both
     * may be null and are then put into request maps as null.
     */
    private void initView(Bundle savedInstanceState) {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        userId = transition.getString("userId", null);
        phone = transition.getString("phone", null);
        if (userId != null) {
            // The push alias is only set when a user id is stored.
            JPushInterface.setAlias(this, 0, userId);
        }

        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        mapView = findViewById(R.id.mapView);
        callTaxi_driver_money = (RelativeLayout) findViewById(R.id.callTaxi_driver_money);
        calltaxi_money = (TextView) findViewById(R.id.calltaxi_money);
        callTaxi_driver_time = (RelativeLayout) findViewById(R.id.callTaxi_driver_time);
        callTaxi_time = (TextView) findViewById(R.id.callTaxi_time);
        callTaxi_driver_address_ll = (RelativeLayout) findViewById(R.id.callTaxi_driver_address_ll);
        driver_address = (TextView) findViewById(R.id.driver_address);
        calltaxi_driver_phone = (RelativeLayout) findViewById(R.id.calltaxi_driver_phone);
        callTaxi_phone = (TextView) findViewById(R.id.callTaxi_phone);
        callTaxi_name = (TextView) findViewById(R.id.callTaxi_name);
        calltaxi_driver_number = (RelativeLayout) findViewById(R.id.calltaxi_driver_number);
        callTaxi_number = (TextView) findViewById(R.id.callTaxi_number);
        driver_complaint = (LinearLayout) findViewById(R.id.driver_complaint);
        button_complaint = (Button) findViewById(R.id.button_complaint);
        button_pay = (Button) findViewById(R.id.button_pay);
        confim_call_cancel = (Button) findViewById(R.id.confim_call_cancel);
        driver_location = (ImageView) findViewById(R.id.driver_location);
        call_ll = (LinearLayout) findViewById(R.id.call_ll);

        // A null listener still makes the view clickable, so taps on this panel are consumed here
        // rather than reaching views underneath.
        call_ll.setOnClickListener(null);
        back.setOnClickListener(this);
        driver_location.setOnClickListener(this);
        button_complaint.setOnClickListener(this);
        button_pay.setOnClickListener(this);
        confim_call_cancel.setOnClickListener(this);

        // Only the phone text opens the dialer, not the row around it.
        callTaxi_phone.setOnClickListener(this);
        // 推送消息
        if (userId != null) {
            JPushInterface.setAlias(this, 0, userId);
        }
    }


    /**
     * The body runs once, while aMap is null. mapView.onCreate must be forwarded before getMap;
     * the later lifecycle calls (onResume, onPause, onSaveInstanceState, onDestroy) are forwarded
     * by the methods below.
     */
    private void initMap(Bundle savedInstanceState) {
        if (aMap == null) {
            mapView.onCreate(savedInstanceState);
            aMap = mapView.getMap();
            UiSettings uiSettings = aMap.getUiSettings();
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            // Zoom 16 is set before any marker is added. The camera is not centred on the user
            // here; the recenter button does that.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16f));
            MyLocationStyle myLocationStyle;
            myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
            myLocationStyle.myLocationType(1);//定位蓝点模式
            aMap.setMyLocationStyle(myLocationStyle);//设置定位蓝点的Style
            aMap.setMyLocationEnabled(true);// 启动显示定位蓝点

            // The starting taxi marker exists only for the "from" launch shape, the only one that
            // fills these fields.
            if (driverRobbedJingDu != null && driverRobbedWeiDu != null) {
                LatLng endlatLng = new LatLng(Double.valueOf(driverRobbedWeiDu), Double.valueOf(driverRobbedJingDu));
                MarkerOptions markerOption = new MarkerOptions()
                        .position(endlatLng)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.taxi));
                aMap.addMarker(markerOption);
            }


            // The user marker uses the "en" drawable; the poll re-adds the same marker after each
            // clear.
            LatLng user = new LatLng(lp.getLatitude(), lp.getLongitude());
            MarkerOptions markerOptions = new MarkerOptions().position(user).icon(BitmapDescriptorFactory.fromResource(R.drawable.en));
            aMap.addMarker(markerOptions);

            // The route search listener is this activity.
            mRouteSearch = new RouteSearch(this);
            mRouteSearch.setRouteSearchListener(this);
        }
    }


    @Override
    public void onClick(View v) {
        // The four buttons that send or launch something share the lastClick debounce; the reason
        // views do not.
        switch (v.getId()) {
            case R.id.back:
                // RESULT_OK tells the caller the screen was closed. Every dialog that finishes
                // this activity sets the same code.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.driver_location:
                // changeLatLng keeps the current zoom and only moves the centre to the passenger
                // point.
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lp.getLatitude(), lp.getLongitude())));
                break;
            case R.id.button_complaint:
                // Example: the last accepted click was at 10000 ms and a new click comes at 10800.
                // The difference of 800 is ≤ 1000, so the click is ignored. At 11001 the
                // difference is 1001, the click passes and becomes the new lastClick.
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The spinner is created only if none is up, so a click while a request is pending
                // does not stack a second spinner.
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                    loadingDialog.show();
                }

                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("orderId", id);
                hashMap.put("userId", userId);
                hashMap.put("phone", phone);
                NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/complaint/checkHaveComplaint", hashMap, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            // Code 1 opens the confirm dialog that leads to ComplaintActivity; any
                            // other code toasts the server message.
                            if (code == 1) {
                                CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        // A new confirm dialog is built only if none exists or the
                                        // old one is closed; a dialog already showing is left as
                                        // it is.
                                        if (dialog2 == null) {
                                            dialog2 = dialog_complaint(CallTaxiOrderActivity.this, "是否投诉该司机？");
                                            dialog2.show();
                                        } else {
                                            if (dialog2.isShowing()) {

                                            } else {
                                                dialog2 = dialog_complaint(CallTaxiOrderActivity.this, "是否投诉该司机？");
                                                dialog2.show();
                                            }
                                        }

                                    }
                                });
                            } else {
                                String msg = res.getString("msg");
                                CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        Toast.makeText(CallTaxiOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // On JSON failure, and on network error below, only the spinner is
                            // removed; no message is shown.
                            dismissLoading();
                        }
                    }

                    @Override
                    public void onError(String errors) {
                        super.onError(errors);
                        dismissLoading();
                    }
                });
                break;
            case R.id.button_pay:
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // The result is handled in onActivityResult under request code 200, and the pay
                // screen must return result code 200 for the paid layout.
                Intent payIntent = new Intent(this, PayActivity.class);
                if (id != null) {
                    payIntent.putExtra("orderId", id);
                }
                if (countMoneys != null) {
                    payIntent.putExtra("countMoneys", countMoneys);
                }
                // The pay screen always receives type 0, payReason "finish" and acceptOrderTime as
                // createTime. The order id and fare are added only when known.
                payIntent.putExtra("type", 0);
                payIntent.putExtra("payReason", "finish");
                payIntent.putExtra("createTime", acceptOrderTime);
                startActivityForResult(payIntent, 200);
                break;
            case R.id.callTaxi_phone:
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Dials the number as currently displayed, trimmed. ACTION_DIAL opens the dialer
                // with the number filled in and does not place the call itself.
                String trim = callTaxi_phone.getText().toString().trim();
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + trim));
                startActivity(intent);
                break;
            // Each reason row and its checkbox map to the same index from 1 to 5, so tapping
            // either one selects that reason.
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
            // Cancelling takes two steps. The server is first asked through preCancelOrder, and
            // its msg is shown in a confirm dialog before the reason picker opens.
            case R.id.confim_call_cancel:
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                HashMap<String, String> map = new HashMap<>();
                map.put("orderId", id);
                // orderType "1" is the same value onGetMessage requires before it acts on a push.
                map.put("orderType", "1");
                map.put("phone", this.phone);
                NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/orderCommon/preCancelOrder", map, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                String msg = res.getString("msg");
                                CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog_cancel == null) {
                                            dialog_cancel = dialog_preCancelOrder(CallTaxiOrderActivity.this, msg);
                                            // The dialog is not shown on an activity that is
                                            // already finishing.
                                            if (CallTaxiOrderActivity.this != null && !CallTaxiOrderActivity.this.isFinishing()) {
                                                dialog_cancel.show();
                                            }
                                        } else {
                                            if (dialog_cancel.isShowing()) {

                                            } else {
                                                dialog_cancel = dialog_preCancelOrder(CallTaxiOrderActivity.this, msg);
                                                if (dialog_cancel != null && !CallTaxiOrderActivity.this.isFinishing()) {
                                                    dialog_cancel.show();
                                                }
                                            }
                                        }
                                    }
                                });
                            } else {
                                String msg = res.getString("msg");
                                CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CallTaxiOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // JSON errors here are only logged; no dialog or toast appears.
                            e.printStackTrace();
                        }
                    }
                });
                break;

        }
    }

    /**
     * Keeps the five reason checkboxes single-choice: index i is checked and the other four are
     * unchecked, e.g. isChecked(3) leaves only breakAppointment checked. A tap on a checkbox
     * toggles it before onClick runs, so tapping the checked one would clear it; forcing it back
     * to true keeps one reason selected. Values outside 1 to 5 uncheck all five.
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
     * Runs on the main thread as the annotation requests, so views are changed directly. extra
     * must be a JSON object with orderStatus, msg and orderType. A missing key or bad JSON is
     * swallowed by the outer catch and the message has no effect. Only orderType "1" is acted on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage event) {
        String extra = event.extra;
        try {
            JSONObject jsonObject = new JSONObject(extra);
            String orderStatus = jsonObject.getString("orderStatus");
            String msg = jsonObject.getString("msg");
            String orderType = jsonObject.getString("orderType");
            if (orderType.equals("1")) {
                // "4" shows a full-screen dialog that names the driver from the embedded order;
                // its confirm button closes this screen.
                if (orderStatus.equals("4")) {
                    // "order" is itself a JSON string and is parsed a second time.
                    JSONObject jsonArray = new JSONObject(jsonObject.getString("order"));
                    String driverContactMan = jsonArray.getString("driverContactMan");
                    if (dialog1 == null) {
                        dialog1 = dialog_liked(CallTaxiOrderActivity.this, "司机" + driverContactMan + "取消了你的订单", msg);
                        dialog1.show();
                    } else {
                        if (dialog1.isShowing()) {

                        } else {
                            dialog1 = dialog_liked(CallTaxiOrderActivity.this, "司机" + driverContactMan + "取消了你的订单", msg);
                            dialog1.show();
                        }
                    }
                } else if (orderStatus.equals("2")) {
                    // "2" reads an extra "message" key for the toast, hides the cancel button and
                    // restarts the poll immediately.
                    String message = jsonObject.getString("message");
                    title.setText("已上车");
                    confim_call_cancel.setVisibility(View.GONE);
                    Toast.makeText(CallTaxiOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, 0);
                    }
                } else if (orderStatus.equals("3")) {
                    // "3" only changes the title and shows a dialog whose confirm button closes
                    // the screen; no track is drawn on this path.
                    title.setText("已完成");
                    if (dialog3 == null) {
                        dialog3 = carryout(CallTaxiOrderActivity.this, msg);
                        dialog3.show();
                    } else {
                        if (dialog3.isShowing()) {

                        } else {
                            dialog3 = carryout(CallTaxiOrderActivity.this, msg);
                            dialog3.show();
                        }
                    }
                } else if (orderStatus.equals("5")) {
                    // "5" takes the fare, order id and createTime from the embedded order, parsing
                    // the same string once per value. It replaces this.id with that id and then
                    // requests the track for it.
                    JSONObject jsonArray = new JSONObject(jsonObject.getString("order"));
                    countMoneys = jsonArray.getString("money");
                    JSONObject jsonArray1 = new JSONObject(jsonObject.getString("order"));
                    String orderId = jsonArray1.getString("id");
                    JSONObject jsonArray2 = new JSONObject(jsonObject.getString("order"));
                    // The time row on this path shows the order's createTime, not acceptOrderTime.
                    long aLong = jsonArray2.getLong("createTime");
                    Date d = new Date(aLong);
                    SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
                    String s = sdf.format(d);
                    callTaxi_time.setText(s);
                    this.id = orderId;
                    // Stops the poll before the track request and keeps onResume from restarting
                    // it.
                    trackShown = true;
                    title.setText("等待支付");
                    callTaxi_driver_money.setVisibility(View.VISIBLE);
                    if (countMoneys != null) {
                        calltaxi_money.setText("¥" + countMoneys);
                    }
                    callTaxi_driver_time.setVisibility(View.VISIBLE);
                    confim_call_cancel.setVisibility(View.GONE);
                    driver_complaint.setVisibility(View.VISIBLE);
                    // The track request uses the id just taken from the push.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    map.put("orderId", String.valueOf(id));
                    map.put("source", "0");
                    map.put("type", "1");
                    NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderDd/findTrack", map, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            // 准备轨迹数据
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    JSONArray data = res.getJSONArray("data");
                                    List<TraceLocation> latLngs = new ArrayList<>();

                                    for (int i = 0; i < data.length(); i++) {
                                        JSONObject jsonObject = data.getJSONObject(i);
                                        //轨迹点
                                        TraceLocation traceLocation = new TraceLocation();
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
                                        latLngs.add(traceLocation);

                                    }

                                    lbsTraceClient.queryProcessedTrace(0, latLngs, 1, new TraceListener() {
                                        @Override
                                        public void onRequestFailed(int i, String s) {
                                        }

                                        @Override
                                        public void onTraceProcessing(int index, int count, List<LatLng> list) {

                                        }

                                        @Override
                                        public void onFinished(int lineID, List<LatLng> list, int distance, int waitingtime) {
                                            CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    //显示轨迹信息
                                                    Log.e("TAG", "run" + "距离: " + distance + "----------" + "时间" + waitingtime);
                                                    AMap amap = mapView.getMap();
                                                    amap.addPolyline((new PolylineOptions()).addAll(list).width(16F).color(Color.parseColor("#4287ff")));
                                                }
                                            });

                                        }
                                    });
                                } else {
                                    String msg = res.getString("msg");
                                    CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (!msg.equals("null")) {
                                                Toast.makeText(CallTaxiOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                                            }

                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else if (orderStatus.equals("99")) {
                    // "99" mirrors "3" but uses its own dialog field and builder.
                    title.setText("已完成");
                    if (dialog4 == null) {
                        dialog4 = carryout1(CallTaxiOrderActivity.this, msg);
                        dialog4.show();
                    } else {
                        if (dialog4.isShowing()) {

                        } else {
                            dialog4 = carryout1(CallTaxiOrderActivity.this, msg);
                            dialog4.show();
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }


    /**
     * The map state is saved with the activity, so mapView.onCreate in initMap can restore it from
     * the same bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    /**
     * Unregisters from EventBus and removes any pending poll round before the map is destroyed, so
     * no queued round runs against a destroyed map.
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
        if (mapView != null) {
            mapView.onDestroy();
        }
    }

    /**
     * Clears paused first, so a round posted here can redraw and re-arm itself. Polling restarts
     * at once unless a track has been requested.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mapView != null) {
            mapView.onResume();
        }
        paused = false;
        if (handler != null && !trackShown) {
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 0);
        }
    }

    /**
     * Sets paused and removes the pending round. A request already in flight still completes but
     * neither redraws nor reschedules.
     */
    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (mapView != null) {
            mapView.onPause();
        }
        if (handler != null) {
            handler.removeCallbacks(runnable);
        }

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    /**
     * Callable from any thread; it moves to the UI thread so the flag check and handler calls
     * happen there. It arms one round 6000 ms ahead, replacing any pending round, only while
     * resumed and with no track requested.
     */
    private void schedulePoll() {
        CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!paused && !trackShown && handler != null) {
                    handler.removeCallbacks(runnable);
                    handler.postDelayed(runnable, 6000);
                }
            }
        });
    }

    /**
     * Hides and forgets the spinner on the UI thread, and does nothing when none is up.
     */
    private void dismissLoading() {
        CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }


    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * Builds a full-screen, title-less dialog, stores it in dialog1, and shows cu as its heading
     * and cancellation as its message. Touches outside do not close it, and its only button
     * finishes the activity with RESULT_OK.
     */
    public Dialog dialog_liked(Context context, String cu, String cancellation) {
        dialog1 = new Dialog(context);
        dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // An alpha of 200 out of 255 gives the background about 78% opacity.
        drawable.setAlpha(200);
        dialog1.setContentView(R.layout.dialog_cancel);
        dialog1.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog1.getWindow().setBackgroundDrawable(drawable);
        dialog1.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog1.dismiss();
                dialog1.cancel();
                setResult(RESULT_OK);
                finish();
            }
        });
        dialog1.setCanceledOnTouchOutside(false);
        TextView customText = (TextView) dialog1.findViewById(R.id.customText);
        TextView customText1 = (TextView) dialog1.findViewById(R.id.cancellation);
        customText.setText(cu);
        customText1.setText(cancellation);
        return dialog1;
    }

    /**
     * There are two outcomes. Request 200 with result 200 is the paid state: the title, rows and
     * buttons switch to the finished layout and the track is requested. Every other combination
     * that carries a data Intent is treated as a complaint result and submitted.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200 && resultCode == 200) {
            title.setText("已完成");
            // Prevents any further polling, so a poll round cannot clear the track drawn below.
            trackShown = true;
            callTaxi_driver_money.setVisibility(View.VISIBLE);
            driver_complaint.setVisibility(View.VISIBLE);
            callTaxi_driver_time.setVisibility(View.VISIBLE);
            // If the extra was absent at launch, acceptOrderTime is 0 here.
            Date d = new Date(Long.valueOf(acceptOrderTime));
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            String s = sdf.format(d);
            callTaxi_time.setText(s);
            button_pay.setVisibility(View.GONE);
            confim_call_cancel.setVisibility(View.GONE);
            if (countMoneys != null) {
                calltaxi_money.setText("¥" + countMoneys);
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("phone", phone);
            map.put("orderId", String.valueOf(id));
            map.put("source", "0");
            map.put("type", "1");
            // Same track request and drawing as in onCreate, using the current id.
            NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderDd/findTrack", map, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    // 准备轨迹数据
                    try {
                        int code = res.getInt("code");
                        if (code == 1) {
                            JSONArray data = res.getJSONArray("data");
                            List<TraceLocation> latLngs = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                //轨迹点
                                TraceLocation traceLocation = new TraceLocation();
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
                                latLngs.add(traceLocation);

                            }

                            lbsTraceClient.queryProcessedTrace(0, latLngs, 1, new TraceListener() {
                                @Override
                                public void onRequestFailed(int i, String s) {
                                }

                                @Override
                                public void onTraceProcessing(int index, int count, List<LatLng> list) {

                                }

                                @Override
                                public void onFinished(int lineID, List<LatLng> list, int distance, int waitingtime) {
                                    CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            //显示轨迹信息
                                            Log.e("TAG", "run" + "距离: " + distance + "----------" + "时间" + waitingtime);
                                            AMap amap = mapView.getMap();
                                            amap.addPolyline((new PolylineOptions()).addAll(list).width(16F).color(Color.parseColor("#4287ff")));
                                        }
                                    });

                                }
                            });
                        } else {
                            String msg = res.getString("msg");
                            CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!msg.equals("null")) {
                                        Toast.makeText(CallTaxiOrderActivity.this, msg, Toast.LENGTH_SHORT).show();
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
            // When a screen finishes without setting a result Intent, data is null and nothing is
            // submitted.
            if (data != null) {
                // The button is disabled before the server replies, so it stays disabled even if
                // the submission fails.
                button_complaint.setClickable(false);
                button_complaint.setText("已投诉");
                button_complaint.setBackgroundResource(R.drawable.button_gril);
                button_complaint.setTextColor(Color.parseColor("#333333"));
                // The "list" extra becomes the complaint content; when it is absent, content is
                // left out of the request.
                String complaint = data.getStringExtra("list");
                HashMap<String, String> bookingCountDateMap = new HashMap<>();
                bookingCountDateMap.put("userId", userId);
                bookingCountDateMap.put("orderId", id);
                if (complaint != null) {
                    bookingCountDateMap.put("content", complaint);
                }

                bookingCountDateMap.put("phone", phone);
                // The complaint is sent with orderType "A", together with the user, order and
                // phone.
                bookingCountDateMap.put("orderType", "A");
                NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/complaint/addComplaint ", bookingCountDateMap, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            if (code == 1) {
                                String msg = res.getString("msg");
                                CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(CallTaxiOrderActivity.this, msg, Toast.LENGTH_SHORT).show();

                                    }
                                });
                            } else {
                                String msg = res.getString("msg");
                                CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast.makeText(CallTaxiOrderActivity.this, msg, Toast.LENGTH_SHORT).show();

                                    }
                                });

                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errors) {
                        // The network error text is shown as a toast; the button stays disabled.
                        super.onError(errors);
                        CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(CallTaxiOrderActivity.this, errors, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Same full-screen style as dialog_liked, using the "dialog" layout and a single message.
     * Confirm finishes the activity with RESULT_OK. It is used for the status "3" push.
     */
    public Dialog carryout(Context context, String cu) {
        dialog3 = new Dialog(context);
        dialog3.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog3.setContentView(R.layout.dialog);
        dialog3.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog3.getWindow().setBackgroundDrawable(drawable);
        dialog3.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog3.dismiss();
                dialog3.cancel();
                setResult(RESULT_OK);
                finish();

            }
        });
        dialog3.setCanceledOnTouchOutside(false);
        TextView customText = (TextView) dialog3.findViewById(R.id.customText);
        customText.setText(cu);
        return dialog3;
    }

    /**
     * Same as carryout but stored in dialog4 and used for the "99" push, so the two dialogs are
     * tracked separately.
     */
    public Dialog carryout1(Context context, String cu) {
        dialog4 = new Dialog(context);
        dialog4.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog4.setContentView(R.layout.dialog);
        dialog4.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog4.getWindow().setBackgroundDrawable(drawable);
        dialog4.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog4.dismiss();
                dialog4.cancel();
                setResult(RESULT_OK);
                finish();

            }
        });
        dialog4.setCanceledOnTouchOutside(false);
        TextView customText = (TextView) dialog4.findViewById(R.id.customText);
        customText.setText(cu);
        return dialog4;
    }

    /**
     * A two-button confirm dialog whose back key is disabled by setCancelable(false). Confirm
     * opens ComplaintActivity with request code 101 and cancel only closes it. The result arrives
     * in the complaint branch of onActivityResult.
     */
    public Dialog dialog_complaint(Context context, String cu) {
        dialog2 = new Dialog(context);
        dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog2.setContentView(R.layout.dialog_two);
        dialog2.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog2.getWindow().setBackgroundDrawable(drawable);
        dialog2.setCancelable(false);
        dialog2.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                dialog2.cancel();

                Intent intent = new Intent(CallTaxiOrderActivity.this, ComplaintActivity.class);

                startActivityForResult(intent, 101);
            }
        });
        dialog2.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog2.dismiss();
                dialog2.cancel();
            }
        });
        dialog2.setCanceledOnTouchOutside(false);
        TextView customText = (TextView) dialog2.findViewById(R.id.customText);
        customText.setText(cu);
        return dialog2;
    }

    /**
     * Builds the cancel-reason picker and binds its rows and checkboxes to this activity's
     * onClick, which keeps them single-choice through isChecked. The checkbox fields then point at
     * this newest picker's views. Confirm sends updateOrderStatus with cancelOrderType and type
     * "4" and the label text of the chosen reason.
     */
    public Dialog dialog_one2(Context context) {
        dialog5 = new Dialog(context);
        dialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog5.setContentView(R.layout.dialog_phonetaxi_cancel);
        dialog5.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog5.getWindow().setBackgroundDrawable(drawable);
        // The back key cannot dismiss the picker; only its two buttons close it.
        dialog5.setCancelable(false);
        calltaxi_check_cancel_rl = (RelativeLayout) dialog5.findViewById(R.id.calltaxi_check_cancel_rl);
        calltaxi_check_telephone_rl = (RelativeLayout) dialog5.findViewById(R.id.calltaxi_check_telephone_rl);
        calltaxi_check_breakAppointment_rl = (RelativeLayout) dialog5.findViewById(R.id.calltaxi_check_breakAppointment_rl);
        calltaxi_check_othervehicles_rl = (RelativeLayout) dialog5.findViewById(R.id.calltaxi_check_othervehicles_rl);
        calltaxi_check_otherreasons_rl = (RelativeLayout) dialog5.findViewById(R.id.calltaxi_check_otherreasons_rl);
        calltaxi_check_cancel = (CheckBox) dialog5.findViewById(R.id.calltaxi_check_cancel);
        calltaxi_check_telephone = (CheckBox) dialog5.findViewById(R.id.calltaxi_check_telephone);
        calltaxi_check_breakAppointment = (CheckBox) dialog5.findViewById(R.id.calltaxi_check_breakAppointment);
        calltaxi_check_othervehicles = (CheckBox) dialog5.findViewById(R.id.calltaxi_check_othervehicles);
        calltaxi_check_otherreasons = (CheckBox) dialog5.findViewById(R.id.calltaxi_check_otherreasons);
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
        final TextView cancelOrderReason = (TextView) dialog5.findViewById(R.id.cancelOrderReason);
        final TextView cancelOrderReason1 = (TextView) dialog5.findViewById(R.id.cancelOrderReason1);
        final TextView cancelOrderReason2 = (TextView) dialog5.findViewById(R.id.cancelOrderReason2);
        final TextView cancelOrderReason3 = (TextView) dialog5.findViewById(R.id.cancelOrderReason3);
        final TextView cancelOrderReason4 = (TextView) dialog5.findViewById(R.id.cancelOrderReason4);
        dialog5.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog5.dismiss();
                dialog5.cancel();
                // The spinner stays up until a reply arrives; each reply branch below removes it.
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.createLoadingDialog(CallTaxiOrderActivity.this, "正在加载中...");
                    loadingDialog.show();
                }
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("userId", userId);
                hashMap.put("orderId", id);
                hashMap.put("cancelOrderType", "4");
                // The reason sent is the label of the first checked box in this order. If none is
                // checked, the fifth label is sent.
                if (calltaxi_check_cancel.isChecked()) {
                    hashMap.put("cancelOrderReason", cancelOrderReason.getText().toString().trim());
                } else if (calltaxi_check_telephone.isChecked()) {
                    hashMap.put("cancelOrderReason", cancelOrderReason1.getText().toString().trim());
                } else if (calltaxi_check_breakAppointment.isChecked()) {
                    hashMap.put("cancelOrderReason", cancelOrderReason2.getText().toString().trim());
                } else if (calltaxi_check_othervehicles.isChecked()) {
                    hashMap.put("cancelOrderReason", cancelOrderReason3.getText().toString().trim());
                } else {
                    hashMap.put("cancelOrderReason", cancelOrderReason4.getText().toString().trim());
                }
                hashMap.put("type", "4");
                hashMap.put("phone", phone);
                NetworkUtils.sendPost("https://api.taxiapp.example/taxiApp/TxOrderController/updateOrderStatus", hashMap, CallTaxiOrderActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            // Code 1 toasts a success message and closes the screen with
                            // RESULT_OK. Code -3 closes it without a message. Any other code keeps
                            // the screen open and toasts msg.
                            if (code == 1) {
                                String msg = res.getString("msg");
                                CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            } else if (code == -3) {
                                CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
                            } else {
                                String msg = res.getString("msg");
                                CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This already runs on the UI thread; dismissLoading posts
                                        // its work again, so the spinner goes away just after the
                                        // toast is queued.
                                        dismissLoading();
                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String errors) {
                        super.onError(errors);
                        CallTaxiOrderActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // context is the one passed to dialog_one2, which is this activity
                                // in every call shown.
                                Toast.makeText(context, errors, Toast.LENGTH_SHORT).show();

                            }
                        });
                    }
                });
            }
        });
        dialog5.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog5.dismiss();
                dialog5.cancel();
            }
        });
        dialog5.setCanceledOnTouchOutside(false);
        return dialog5;
    }

    /**
     * First cancel step: shows the server's preCancelOrder msg. Confirm opens the reason picker
     * (dialog5) unless one is already showing, and cancel only closes this dialog. Unlike
     * dialog_complaint and dialog_one2, it does not call setCancelable(false).
     */
    public Dialog dialog_preCancelOrder(Context context, String cu) {
        dialog_cancel = new Dialog(context);
        dialog_cancel.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        drawable.setAlpha(200);
        dialog_cancel.setContentView(R.layout.dialog_two);
        dialog_cancel.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog_cancel.getWindow().setBackgroundDrawable(drawable);
        dialog_cancel.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_cancel.dismiss();
                dialog_cancel.cancel();
                // Exceptions while building or showing the picker are only logged, and the screen
                // stays as it was.
                try {
                    if (dialog5 == null) {
                        dialog5 = dialog_one2(CallTaxiOrderActivity.this);
                        dialog5.show();
                    } else {
                        if (dialog5.isShowing()) {

                        } else {
                            dialog5 = dialog_one2(CallTaxiOrderActivity.this);
                            dialog5.show();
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
        TextView customText = (TextView) dialog_cancel.findViewById(R.id.customText);
        customText.setText(cu);
        return dialog_cancel;
    }

}
