/*
 * Shows one carpool group's journey on a map and lets the user either join it or move an existing
 * sub-order into it, then hands off to a payment screen and routes on by the resulting order
 * status. onCreate copies the user's own trip from the launching intent. initview reads the stored
 * phone, wires the views and sets up the map, and initdata then fetches the group, fills the
 * views, places markers and starts an async driving-route search whose callback draws the overlay.
 * The reservation button's label picks the join or the replace check request, whose server flags
 * choose between a warning dialog, the unpaid-order dialog, the replace dialog, an order confirm
 * or going straight to payment. Payment returns through onActivityResult with request code 101,
 * and a status query then opens the order detail screen or finishes with result 200. The group
 * fields are shared by all these callbacks; until initdata's response arrives needPeopleNum is 0,
 * so the button only shows the seat toast.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.DrivingRouteOverlayCarpool;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//拼车开始订单详情页
public class StartOneDetailsActivity extends BaseActivity implements View.OnClickListener, RouteSearch.OnRouteSearchListener {
    private ImageView back;
    private MapView mapview;
    /**
     * Display views for the group; initdata's UI runnable fills all of them except when the seat
     * tier is not 2, 3 or 4, which leaves TVmaxpeoplenum unchanged.
     */
    private TextView TVmaxpeoplenum,TVneedpeoplenum,TVtime,TVstartaddress,TVendaddress,TVdistance;
    private Button button_reservation;
    /**
     * The user's own trip, copied from the launching intent in onCreate; any extra the intent
     * lacks stays null and goes into the request maps as null (or as the text "null" where
     * String.valueOf wraps it).
     */
    private String peopleNum,startAdcodeNames,rider_phone,startAddressDetailss,endAdcodeNames,callcaller,adcodes,endAdcodes,startLngs,startLats,exceptionCase;
    /**
     * startTime/endTime hold the group's startDateTime/endDateTime and are sent on confirm, while
     * startTime1/endTime1 hold its startTime/endTime and are only displayed; whetherOrders picks
     * the button label and oneselfids is the sub-order id sent on replace.
     */
    private String endLngs,endLats,mainId,endAddressDetailss,phone,startTime,endTime,startDay,startAddr,endAddr,startTime1,endTime1,whetherOrders,oneselfids,mileages;
    /**
     * Set from the detail response; both stay 0 until it arrives, and needPeopleNum 0 blocks the
     * reservation button.
     */
    private int maxPeopleNum,needPeopleNum;
    /**
     * The group's route ends from the server, where 0.0 is treated as "not set" by
     * setfromandtoMarker; distance is taken from either distance or endDistance depending on list.
     */
    private double startLng,startLat,endLng,endLat,distance;
    /**
     * dialog holds the replace dialog and dialog1 the unpaid-order dialog, kept so a second check
     * response does not stack a copy over a showing one; loadingDialog is nulled after each
     * dismiss so initloading can make a new one.
     */
    private Dialog dialog,dialog1,loadingDialog;
    /**
     * list selects which distance key is read: "startimg" reads distance, "ending" reads
     * endDistance, anything else leaves distance at its previous value.
     */
    private String oneselfstarttime,oneselfendTime,list;
    private RouteSearch mRouteSearch;
    private AMap aMap;
    /**
     * The only route type searchRouteResult acts on; any other value sends no query.
     */
    private final int ROUTE_TYPE_DRIVE = 2;
    /**
     * Set only by setfromandtoMarker and only for non-zero coordinates, so each keeps its previous
     * value (null at first) when the server sends 0.0.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    /**
     * The replace* fields are written from the replace check response only when canNext is true;
     * otherwise they keep the values of an earlier press or these defaults.
     */
    private String replacepreOrderId = null;
    private Boolean replaceisNoPayment = false;
    private String replacepayOrderId = null;
    private String replaceamount = null;
    private String replacepeopleNum = null;
    private String replacemileage = null;
    private int replacecarPeopleType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The two flags sit in separate bit ranges of softInputMode, so adding them gives the same
        // value as OR-ing them: pan the window and keep the keyboard hidden.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN + WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_start_one_details);

        Intent intent = getIntent();



        // Without an intent every trip field stays null and the requests below carry nulls.
        if (intent != null) {

            startLats = intent.getStringExtra("startLats");
            startLngs = intent.getStringExtra("startLngs");
            mainId = intent.getStringExtra("mainOrderId");

            endLats = intent.getStringExtra("endLats");
            endLngs = intent.getStringExtra("endLngs");
            whetherOrders = intent.getStringExtra("whetherOrders");

            adcodes = intent.getStringExtra("adcodes");
            startAddressDetailss = intent.getStringExtra("startAddressDetailss");
            startAdcodeNames = intent.getStringExtra("startAdcodeNames");

            endAdcodes = intent.getStringExtra("endAdcode");
            endAddressDetailss = intent.getStringExtra("endAddressDetailss");
            endAdcodeNames = intent.getStringExtra("endAdcodeNames");

            // Used only by the replace path, as mySubOrderId.
            oneselfids = intent.getStringExtra("oneselfid");

            mileages = intent.getStringExtra("mileages");
            callcaller = intent.getStringExtra("callcaller");
            peopleNum = intent.getStringExtra("peopleNum");
            list = intent.getStringExtra("list");
            // Sent on confirm only when present; a null value is left out of the map rather than
            // sent.
            exceptionCase = intent.getStringExtra("exceptionCase");
            rider_phone = intent.getStringExtra("rider_phone");
            oneselfstarttime = intent.getStringExtra("starttime");
            oneselfendTime = intent.getStringExtra("endTime");

        }

        // initview must run first: it creates aMap and mRouteSearch through initMap, and
        // initdata's callback uses both along with the text views.
        initview(savedInstanceState);
        initdata();
    }

    private void initview(Bundle savedInstanceState) {
        // The phone read here is sent with every request below; it is null when the preference was
        // never written.
        SharedPreferences shared = getSharedPreferences("transition", MODE_PRIVATE);
        phone = shared.getString("phone", null);
        String userId = shared.getString("userId", null);
        if (userId != null) {
            // Registers the stored user id as this device's push alias, with 0 as the request
            // sequence; skipped when no user id is stored.
            JPushInterface.setAlias(this, 0, userId);
        }

        back = (ImageView) findViewById(R.id.back);
        mapview = (MapView) findViewById(R.id.mapview);
        TVmaxpeoplenum =  (TextView)findViewById(R.id.maxpeoplenum);
        TVneedpeoplenum = (TextView)findViewById(R.id.needpeoplenum);
        TVtime = (TextView)findViewById(R.id.time);
        TVstartaddress = (TextView)findViewById(R.id.startaddress);
        TVendaddress = (TextView)findViewById(R.id.endaddress);
        TVdistance = (TextView)findViewById(R.id.distance);
        button_reservation = (Button)findViewById(R.id.button_reservation);
        LinearLayout call_ll = (LinearLayout)findViewById(R.id.call_ll);

        // Leaves the call row with no click action, so taps on it do nothing.
        call_ll.setOnClickListener(null);

        back.setOnClickListener(this);
        button_reservation.setOnClickListener(this);

        // onClick compares the button text against these exact labels, so a whetherOrders value
        // other than "0" or "1" keeps the layout's own text and the button then does nothing past
        // the seat check.
        if(TextUtils.equals(whetherOrders,"0")){
            button_reservation.setText("加入拼团");
        }else if(TextUtils.equals(whetherOrders,"1")){
            button_reservation.setText("更换拼团");
        }

        // MapView.onCreate inside initMap needs the saved state bundle to restore the map after
        // recreation.
        initMap(savedInstanceState);
    }

    /**
     * Sends the user's phone, the user's own start and end coordinates and the group's main order
     * id, and reads back a data array describing the group.
     */
    private void initdata() {
        HashMap<String, String> hashMap =new HashMap<>();
        hashMap.put("phone",phone);
        hashMap.put("endLat", endLats);
        hashMap.put("endLng", endLngs);
        hashMap.put("mainOrderId", mainId);
        hashMap.put("startLat", startLats);
        hashMap.put("startLng", startLngs);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/getSameJourneyDetail", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int result = res.getInt("code");
                    String message = res.getString("message");
                    // code 1 is success; any other code shows the server message as a toast.
                    if (result == 1) {
                        if (!res.isNull("data")){
                            JSONArray data = res.getJSONArray("data");
                            // Each entry overwrites the same fields, so with several entries the
                            // last one wins; with an empty array the fields keep their previous
                            // values (0 or null) and the UI step still runs.
                            for(int i = 0; i < data.length();i ++){
                                JSONObject jsonObject = data.getJSONObject(i);
                                maxPeopleNum =   jsonObject.getInt("maxPeopleNum");
                                needPeopleNum = jsonObject.getInt("needPeopleNum");

                                // list comes from the intent; for example "ending" makes the label
                                // below show the endDistance value.
                                if(TextUtils.equals(list,"startimg")){
                                    distance = jsonObject.getDouble("distance");
                                }else if(TextUtils.equals(list,"ending")){
                                    distance = jsonObject.getDouble("endDistance");
                                }

                                startAddr = jsonObject.getString("startAddr");
                                endAddr = jsonObject.getString("endAddr");
                                startDay = jsonObject.getString("startDay");
                                startTime = jsonObject.getString("startDateTime");
                                endTime = jsonObject.getString("endDateTime");
                                startTime1 = jsonObject.getString("startTime");
                                endTime1 = jsonObject.getString("endTime");

                                startLng = jsonObject.getDouble("startLng");
                                startLat = jsonObject.getDouble("startLat");
                                endLng = jsonObject.getDouble("endLng");
                                endLat = jsonObject.getDouble("endLat");

                            }
                            // runOnUiThread runs the view and map work on the main thread, at once
                            // if the callback already runs there, otherwise by posting it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    // Example: startTime1 "08:00" and endTime1 "08:30" give
                                    // "<startDay> 08:00-08:30 出发".
                                    TVtime.setText(startDay+" "+startTime1+"-"+endTime1+" 出发");

                                    // Picks the tier text by group size 2, 3 or 4; any other size
                                    // leaves the old text.
                                    if(maxPeopleNum == 2){
                                        TVmaxpeoplenum.setText("豪华拼车•"+maxPeopleNum+"人拼•");
                                    }else if(maxPeopleNum == 3){
                                        TVmaxpeoplenum.setText("小资拼车•"+maxPeopleNum+"人拼•");
                                    }else if(maxPeopleNum == 4){
                                        TVmaxpeoplenum.setText("经济拼车•"+maxPeopleNum+"人拼•");
                                    }

                                    TVneedpeoplenum.setText("还差"+needPeopleNum+"人");
                                    TVstartaddress.setText(startAddr);
                                    TVendaddress.setText(endAddr);
                                    // Removes the old markers and route before new ones are added,
                                    // so a repeated load does not stack overlays.
                                    aMap.clear();

                                    // distance is a double, so 2 km prints as "距您2.0km" and 1.5 km
                                    // as "距您1.5km".
                                    TVdistance.setText("距您"+distance+"km");
                                    // Markers go first because setfromandtoMarker sets mStartPoint
                                    // and mEndPoint, which searchRouteResult reads next.
                                    setfromandtoMarker(startAddr,endAddr);
                                    searchRouteResult(ROUTE_TYPE_DRIVE, 2);
                                }
                            });



                        }else {
                            // code 1 but null data also shows the server message.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(StartOneDetailsActivity.this,message);
                                }
                            });
                        }
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(StartOneDetailsActivity.this,message);
                            }
                        });
                    }

                } catch (JSONException e) {
                    // A missing or mistyped key only logs the stack trace; the views keep whatever
                    // they showed before.
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 初始化AMap对象
     */
    private void initMap(Bundle savedInstanceState) {
        // MapView requires onCreate with the saved bundle before getMap returns a usable map.
        mapview.onCreate(savedInstanceState);
        // Configures the map and creates the route search once; a second call only forwards
        // onCreate.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Zoom 16 is the starting level; the route overlay later refits the camera to the
            // route.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.positioning));
            // Transparent fill and stroke hide the accuracy circle, leaving only the positioning
            // icon.
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
            // The route search reports back to this activity's onDriveRouteSearched and the other
            // route callbacks.
            mRouteSearch = new RouteSearch(this);
            mRouteSearch.setRouteSearchListener(this);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // MapView must get each lifecycle call of its host; onResume, onPause, onSaveInstanceState
        // and onDestroy here and below forward them.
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
        super.onDestroy();
        mapview.onDestroy();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.back:
                finish();
                break;

            case R.id.button_reservation:
                // Also true before the detail response arrives, since needPeopleNum starts at 0.
                if(needPeopleNum == 0){
                    ToastUtils.showToast(this,"座位不足");
                } else{
                    // The label was set in initview from whetherOrders, so it decides between
                    // joining the group and replacing an existing sub-order.
                    if(TextUtils.equals(button_reservation.getText().toString(),"加入拼团")){
                        HashMap<String, String> hashadd =new HashMap<>();
                        hashadd.put("joinMainOrderId", mainId);
                        hashadd.put("phone", phone);
                        // joinOrReplace 0 marks a join; the replace request below sends 1 and the
                        // user's sub-order id instead of coordinates and times.
                        hashadd.put("joinOrReplace", String.valueOf(0));
                        // The user's own trip coordinates and times from the intent, not the
                        // group's.
                        hashadd.put("myEndLat", endLats);
                        hashadd.put("myEndLng", endLngs);
                        hashadd.put("myEndTime", oneselfendTime);
                        hashadd.put("myStartLat", startLats);
                        hashadd.put("myStartLng", startLngs);
                        hashadd.put("myStartTime", oneselfstarttime);
                        hashadd.put("startAdcode", adcodes);

                        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck", hashadd, this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    int result = res.getInt("code");
                                    String message = res.getString("message");
                                    if (result == 1) {
                                        if (!res.isNull("data")) {
                                            // Each field is read up front; a missing key throws
                                            // JSONException and the catch below only logs it, so
                                            // no dialog appears.
                                            String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                            boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                            boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                            String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                            String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // "0" is an open group; "1"–"4" and "5"/"6" show two
                                                    // different toasts; any other status does nothing on
                                                    // this path.
                                                    switch (mainStatus){
                                                        case "0":

                                                            // With a warning, initwhethercancel shows it and
                                                            // only its confirm with canNext true goes on to the
                                                            // order confirm; without a warning the confirm is
                                                            // sent at once.
                                                            if(isWarnFrame){
                                                                initwhethercancel(warnFrameTitle,warnFrameContent,canNext);
                                                            }else {
                                                                // Passes the group's start and end datetimes, its
                                                                // seat count and the rider phone from the intent.
                                                                initDetermineorder(startTime, endTime,maxPeopleNum,rider_phone);
                                                            }

                                                            break;
                                                        case "1":
                                                        case "2":
                                                        case "3":
                                                        case "4":
                                                            ToastUtils.showToast(StartOneDetailsActivity.this,"订单已拼成");
                                                            break;
                                                        case "5":
                                                        case "6":
                                                            ToastUtils.showToast(StartOneDetailsActivity.this,"订单已失效");
                                                            break;
                                                    }
                                                }
                                            });

                                        }else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(StartOneDetailsActivity.this,message);
                                                }
                                            });
                                        }
                                    }else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(StartOneDetailsActivity.this,message);
                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }else if(TextUtils.equals(button_reservation.getText().toString(),"更换拼团")){
                        HashMap<String, String> hashreplace =new HashMap<>();
                        hashreplace.put("joinMainOrderId", mainId);
                        hashreplace.put("phone", phone);
                        hashreplace.put("joinOrReplace", String.valueOf(1));
                        hashreplace.put("mySubOrderId", oneselfids);

                        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck", hashreplace, this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    int result = res.getInt("code");
                                    String message = res.getString("message");
                                    if (result == 1) {
                                        if (!res.isNull("data")){

                                            String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                            boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                            boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                            String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                            String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");

                                            // Order and payment details are read only when the
                                            // server allows continuing; when it doesn't, the
                                            // replace* fields keep older values and are not used
                                            // below.
                                            if(canNext){
                                               replacepreOrderId = res.getJSONObject("data").getString("preOrderId");
                                               replaceisNoPayment = res.getJSONObject("data").getBoolean("isNoPayment");
                                               replacepayOrderId = res.getJSONObject("data").getString("payOrderId");
                                               replaceamount = res.getJSONObject("data").getString("amount");
                                               replacepeopleNum = res.getJSONObject("data").getString("peopleNum");
                                               replacemileage = res.getJSONObject("data").getString("mileage");
                                               replacecarPeopleType = res.getJSONObject("data").getInt("carPeopleType");
                                            }

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if(TextUtils.equals(mainStatus,"0")){
                                                        if(isWarnFrame){
                                                            // The unpaid-order dialog is used only when the
                                                            // server reports an unpaid order and allows
                                                            // continuing. A warning that forbids continuing
                                                            // only closes on confirm; the rest go to the
                                                            // replace dialog.
                                                            if(replaceisNoPayment && canNext){
                                                                // The dialog is built once and kept; a reply that
                                                                // arrives while it is showing is ignored, and when
                                                                // it is hidden a new one is built so it carries the
                                                                // latest order ids and texts.
                                                                if(dialog1 == null){
                                                                    dialog1 = dialog_nopayment(StartOneDetailsActivity.this,replacepreOrderId,replacepayOrderId,warnFrameContent,replaceisNoPayment,warnFrameTitle);
                                                                    // isFinishing guards against showing a dialog on an
                                                                    // activity that is closing, which the window manager
                                                                    // would reject.
                                                                    if (!isFinishing()) {
                                                                        dialog1.show();
                                                                    }
                                                                }else {
                                                                    if(!dialog1.isShowing() ){
                                                                        dialog1 = dialog_nopayment(StartOneDetailsActivity.this,replacepreOrderId,replacepayOrderId,warnFrameContent,replaceisNoPayment,warnFrameTitle);
                                                                        if (dialog1 != null && !isFinishing()) {
                                                                            dialog1.show();
                                                                        }
                                                                    }
                                                                }
                                                            }else if(!canNext){
                                                                initwhethercancel(warnFrameTitle,warnFrameContent,canNext);
                                                            }else {
                                                                // Same reuse rule as the unpaid-order dialog:
                                                                // rebuilt only when not showing, so the confirm
                                                                // launches payment with this reply's amount and ids.
                                                                if(dialog == null){
                                                                    dialog = dialog_replace(StartOneDetailsActivity.this,  replaceamount,  replacepeopleNum,  String.valueOf(replacecarPeopleType),  replacemileage,  replacepreOrderId,  warnFrameTitle,  warnFrameContent);
                                                                    if (!isFinishing()) {
                                                                        dialog.show();
                                                                    }
                                                                }else {
                                                                    if(!dialog.isShowing() ){
                                                                        dialog = dialog_replace(StartOneDetailsActivity.this, replaceamount,  replacepeopleNum,  String.valueOf(replacecarPeopleType),  replacemileage,  replacepreOrderId,  warnFrameTitle,  warnFrameContent);
                                                                        if (dialog != null && !isFinishing()) {
                                                                            dialog.show();
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }else {
                                                            // With no warning and canNext, payment opens
                                                            // directly with the replace values; with canNext
                                                            // false nothing happens.
                                                            if(canNext){
                                                                Intent intent_pay = new Intent(StartOneDetailsActivity.this, CarpoolPayActivity.class);
                                                                intent_pay.putExtra("preOrderId", replacepreOrderId);
                                                                intent_pay.putExtra("amount", replaceamount);
                                                                intent_pay.putExtra("peopleNum",replacepeopleNum);
                                                                intent_pay.putExtra("carPeopleType", String.valueOf(replacecarPeopleType));
                                                                intent_pay.putExtra("mileage", replacemileage);
                                                                // Request code 101 is what onActivityResult matches,
                                                                // for this launch and for the two other payment
                                                                // launches.
                                                                intent_pay.putExtra("code", 101);
                                                                startActivityForResult(intent_pay, 101);
                                                            }
                                                        }
                                                    }else if(TextUtils.equals(mainStatus,"1") || TextUtils.equals(mainStatus,"2") ||TextUtils.equals(mainStatus,"3") || TextUtils.equals(mainStatus,"4")){
                                                        ToastUtils.showToast(StartOneDetailsActivity.this,"订单已拼成");
                                                    }else {
                                                        ToastUtils.showToast(StartOneDetailsActivity.this,"订单已失效");
                                                    }
                                                }
                                            });

                                        }
                                    }else {
                                        // A non-success code shows the server message; code 1 with
                                        // null data shows nothing.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(StartOneDetailsActivity.this,message);
                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                }

                break;
        }
    }

    /**
     * Builds the order confirm from the user's own trip plus the group id; the startTime and
     * endTime parameters shadow the fields of the same names.
     */
    private void initDetermineorder(String startTime,String endTime,int mun,String edit_phone) {
        HashMap<String, String> hashMap =new HashMap<>();
        hashMap.put("endAdcode", endAdcodes);
        hashMap.put("endAddressDetails", endAddressDetailss);
        // String.valueOf on a String field turns a missing extra into the text "null", while
        // fields put without it, such as endAdcodes, go in as real nulls.
        hashMap.put("endLat", String.valueOf(endLats));
        hashMap.put("endAdcodeName", endAdcodeNames);
        hashMap.put("endLng", String.valueOf(endLngs));
        hashMap.put("startAdcode", adcodes);
        hashMap.put("startAdcodeName", startAdcodeNames);
        hashMap.put("startLng", String.valueOf(startLngs));
        hashMap.put("startAddressDetails", startAddressDetailss);
        hashMap.put("startLat", String.valueOf(startLats));
        // Leave times are sent only when present; the group's datetimes come from the detail
        // response, so they are null if that response never arrived.
        if(endTime != null){
            hashMap.put("endLeaveTime", endTime);
        }
        if(startTime != null){
            hashMap.put("startLeaveTime", startTime);
        }
        hashMap.put("orderMaxPeopleNum", String.valueOf(mun));
        //是否代呼，0否，1是
        if(TextUtils.equals(callcaller,"0")){
            hashMap.put("isProxy", "0");
        }else if(TextUtils.equals(callcaller,"1")){
            hashMap.put("isProxy", "1");
            hashMap.put("riderPhone", edit_phone);
        }
        hashMap.put("mileage", mileages);
        // orderSource and prepareOrderType are fixed values for this screen.
        hashMap.put("orderSource", "0");
        hashMap.put("peopleNum", String.valueOf(peopleNum));
        hashMap.put("phone",phone);
        hashMap.put("prepareOrderType", "1");

        // joinOrderId ties the new order to the group shown here.
        hashMap.put("joinOrderId", mainId);

        if(exceptionCase != null){
            hashMap.put("exceptionCase", exceptionCase);
        }


        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/confirm", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int result  = res.getInt("code");
                    String message = res.getString("message");
                    // On success the server's amount, people count, tier and mileage go unchanged
                    // to the payment screen; the local peopleNum shadows the field.
                    if(result == 1){
                        if(!res.isNull("data")){
                            JSONObject data = res.getJSONObject("data");

                            String amount = data.getString("amount");
                            String peopleNum = data.getString("peopleNum");
                            String carPeopleType = data.getString("carPeopleType");
                            String mileage = data.getString("mileage");
                            String preOrderId = data.getString("preOrderId");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent_pay = new Intent(StartOneDetailsActivity.this, CarpoolPayActivity.class);
                                    intent_pay.putExtra("preOrderId", preOrderId);
                                    intent_pay.putExtra("amount", amount);
                                    intent_pay.putExtra("peopleNum",peopleNum);
                                    intent_pay.putExtra("carPeopleType", carPeopleType);
                                    intent_pay.putExtra("mileage", mileage);
                                    intent_pay.putExtra("code", 101);
                                    startActivityForResult(intent_pay, 101);

                                }
                            });
                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(StartOneDetailsActivity.this,message);
                                }
                            });
                        }

                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(StartOneDetailsActivity.this,message);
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
     * 根据起终点坐标生成标记
     *
     * @param startaddr
     * @param endaddr
     */
    private void setfromandtoMarker(String startaddr,String endaddr) {
        try {
            View customstart = getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
            TextView startmarker = (TextView) customstart.findViewById(R.id.startmarker);
            startmarker.setText(startaddr);

            View customend = getLayoutInflater().inflate(R.layout.customizemarkerend, null);
            TextView endmarker = (TextView) customend.findViewById(R.id.endmarker);
            endmarker.setText(endaddr);

            // A coordinate pair of 0.0 is treated as missing and leaves the point as it was.
            if (startLat != 0.0 && startLng != 0.0) {
                mStartPoint = new LatLonPoint(startLat, startLng);
            }
            if (endLat != 0.0 && endLng != 0.0) {
                mEndPoint = new LatLonPoint(endLat, endLng);
            }

            // If a point was never set, this throws; the catch below then skips both markers and
            // the camera move, and searchRouteResult returns early for a missing start.
            LatLng latLng = new LatLng(mStartPoint.getLatitude(), mStartPoint.getLongitude());
            LatLng endlatLng = new LatLng(mEndPoint.getLatitude(), mEndPoint.getLongitude());


            aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(customstart)));
            aMap.addMarker(new MarkerOptions().position(endlatLng).icon(BitmapDescriptorFactory.fromView(customend)));

            if (startLat != 0.0 && startLng != 0.0) {
                // The Handler binds to the calling thread's looper, which is the main one because
                // this runs inside runOnUiThread; the camera centers on the start 300 ms later,
                // keeping the zoom level.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 执行移动逻辑
                        Log.e("TAG", "run: ");
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(startLat, startLng)));
                    }
                }, 300);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据不同的路线类型进行线路搜索
     *
     * @param routeType 路线类型
     * @param mode      未使用
     */
    public void searchRouteResult(int routeType, int mode) {
        try {
            // Without a start point no query is sent and the map keeps only its markers.
            if (mStartPoint == null) {
                return;
            }
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    mStartPoint, mEndPoint);
            if (routeType == ROUTE_TYPE_DRIVE) {

                RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 10,
                        null, null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
                // The query runs asynchronously; nothing is returned here, and errors thrown while
                // building it are only logged.
                mRouteSearch.calculateDriveRouteAsyn(query);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 公交路线搜索
     *
     * @param result
     * @param errorCode
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {}
    /**
     * Rebuilt for each route result; aMap.clear in initdata removes the old route from the map
     * before a new search.
     */
    DrivingRouteOverlayCarpool drivingRouteOverlay;

    /**
     * 驾车路线搜索
     *
     * @param result
     * @param errorCode
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
        // Only errorCode 1000 with at least one path draws a route; any other result leaves the
        // markers alone on the map.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {

                // Only the first suggested path is drawn.
                DrivePath drivePath = result.getPaths().get(0);
                if (drivePath == null) {
                    return;
                }

                drivingRouteOverlay = new DrivingRouteOverlayCarpool(  this, aMap, drivePath,
                        result.getStartPos(),
                        result.getTargetPos(), null);
                // Turn markers and congestion colouring are switched off, so the route appears as
                // one plain line.
                drivingRouteOverlay.setNodeIconVisibility(false);//设置节点marker是否显示
                drivingRouteOverlay.setIsColorfulline(false);//是否用颜色展示交通拥堵情况
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                // zoomToSpan refits the camera to show the whole route.
                drivingRouteOverlay.zoomToSpan();
            }
        }
    }

    /**
     * 步行路线搜索
     *
     * @param result
     * @param errorCode
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    /**
     * Only driving queries are sent, so the bus, walk and ride callbacks have nothing to handle.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {}

    //回调结果页面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A payment screen closed without result data, such as by back press, leaves this screen
        // as it is.
        if(data != null){
            if(requestCode == 101){
              String parentid =  data.getStringExtra("mainOrderId");
              String childid =  data.getStringExtra("subOrderId");
              // The returned main and sub-order ids drive the status query that decides where to
              // go next.
              inittopay(parentid,childid);
            }
        }
    }


    /**
     * 更换拼车dialog
     * warnFrameTitle 提示标题  warnFrameContent 提示内容
     */
    public Dialog  dialog_replace(Context context, String amount, String peopleNum, String carPeopleType, String mileage,
                                  String preOrderId,String warnFrameTitle,String warnFrameContent) {
        // A full-screen dialog whose background is the line_font colour at alpha 200 of 255, so
        // the map shows faintly through it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置没有标题
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        TextView  text_premsg = dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(warnFrameContent);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(warnFrameTitle);
        //点击确定
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm opens payment with the values captured when this dialog was built, which
                // is why the caller rebuilds it for each new reply.
                dialog.dismiss();
                Intent intent_pay = new Intent(StartOneDetailsActivity.this, CarpoolPayActivity.class);
                intent_pay.putExtra("preOrderId", preOrderId);
                intent_pay.putExtra("amount", amount);
                intent_pay.putExtra("peopleNum",peopleNum);
                intent_pay.putExtra("carPeopleType", carPeopleType);
                intent_pay.putExtra("mileage", mileage);
                intent_pay.putExtra("code", 101);
                startActivityForResult(intent_pay, 101);
            }
        });
        //点击取消按钮
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }
    /**
     * 自定义支付dialog--未支付订单
     * preMeg 提示内容
     */
    public Dialog dialog_nopayment(Context context,String preOrderIdx,String replacepayOrderId,String preMeg,Boolean isNoPayment,String warnFrameTitle)
    {
        // Uses the same layout as the replace dialog; confirm reports the unpaid order back to the
        // server instead of opening payment.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置没有标题
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        TextView  text_premsg = dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(preMeg);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(warnFrameTitle);
        //点击确定
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                HashMap<String,String> hashMap = new HashMap<>();
                // Order ids are added only when present; isNoPayment is sent as the text "true" or
                // "false".
                if(preOrderIdx != null){
                    hashMap.put("orderId", preOrderIdx);
                }

                if(replacepayOrderId != null){
                    hashMap.put("payOrderId", replacepayOrderId);
                }
                hashMap.put("isNoPayment", String.valueOf(isNoPayment));
                hashMap.put("phone",phone);
                // The loading dialog shows before the request; every branch that gets a code back
                // dismisses it and nulls the field.
                initloading();
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack", hashMap, StartOneDetailsActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            int code = res.getInt("code");
                            String message = res.getString("message");
                            if(code == 1){
                                if(!res.isNull("data")){
                                    String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                    String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(StartOneDetailsActivity.this,message);
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            // After the toast, initfindOrderDetail checks the
                                            // sub-order status to decide between the detail screen
                                            // and returning a result.
                                            initfindOrderDetail(mainOrderId,subOrderId,phone);

                                        }
                                    });

                                }else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            ToastUtils.showToast(StartOneDetailsActivity.this,message);
                                        }
                                    });
                                }

                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        ToastUtils.showToast(StartOneDetailsActivity.this,message);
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
        //点击取消按钮
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * 是否继续预定拼车弹框
     * @param warnFrameTitle
     * @param warnFrameContent
     * @param canNext
     */
    private void initwhethercancel(String warnFrameTitle, String warnFrameContent, Boolean canNext) {
        // A fresh dialog is built on each call, so two quick replies can stack two of them.
        Dialog dialog = new Dialog(StartOneDetailsActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //设置没有标题
        Drawable d = new ColorDrawable(ContextCompat.getColor(StartOneDetailsActivity.this, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        Button button_determine = (Button) dialog.findViewById(R.id.confirm);
        Button button_manymore = (Button) dialog.findViewById(R.id.cancel);
        TextView cancel_text = (TextView) dialog.findViewById(R.id.text_premsg);

        TextView cancel_title = (TextView) dialog.findViewById(R.id.customText);
        cancel_title.setText(warnFrameTitle);
        cancel_text.setText(warnFrameContent);

        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm goes on to the order confirm only when canNext is true; otherwise both
                // buttons just close the dialog.
                if(canNext){
                    dialog.dismiss();
                    initDetermineorder(startTime, endTime,maxPeopleNum,rider_phone);
                }else {
                    dialog.dismiss();
                }
            }
        });

        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Not cancelable, so back press and outside taps do not close it; only its two buttons do.
        dialog.setCancelable(false);
        dialog.show();
    }

    //支付页返回后查询订单状态
    private void inittopay(String parentid, String childid) {
        // Shows the loading dialog while the order status is fetched after payment returns.
        initloading();
        HashMap<String, String> hashMap1 = new HashMap<>();
        hashMap1.put("mainOrderId",parentid);
        hashMap1.put("subOrderId",childid);
        if(phone != null){
            hashMap1.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap1, StartOneDetailsActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int result = res.getInt("code");
                    if (result == 1) {
                        if(!res.isNull("data")){

                            int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                            String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                            String subOrderId = res.getJSONObject("data").getString("subOrderId");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    // A sub-order status of 1 or more opens the order detail
                                    // screen with type "2", finishes this one and posts the
                                    // "closeorderlist" event on the default EventBus; for example
                                    // status 0 instead returns result 200 with both ids to the
                                    // caller.
                                    if(subOrderStatus >=1){//说明已经成功
                                        Intent intent = new Intent(StartOneDetailsActivity.this, CarpoolFailureDetailsActivity.class);
                                        intent.putExtra("mainOrderId", mainOrderId);
                                        intent.putExtra("subOrderId", subOrderId);
                                        intent.putExtra("type", "2");
                                        startActivity(intent);
                                        finish();
                                        EventBus.getDefault().post("closeorderlist");
                                    }else {
                                        Intent intent = new Intent();
                                        intent.putExtra("mainOrderId", mainOrderId);
                                        intent.putExtra("subOrderId", subOrderId);
                                        StartOneDetailsActivity.this.setResult(200, intent);
                                        finish();
                                    }
                                }
                            });


                        }else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // code 1 with null data, or another code, only clears the
                                    // loading dialog and stays on this screen.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });
                        }
                    } else {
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

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

    }

    //判断当前是否有支付成功
    private void initfindOrderDetail(String mainOrderId,String subOrderId,String phone) {
        HashMap<String, String> hashMap1 = new HashMap<>();
        hashMap1.put("mainOrderId",mainOrderId);
        hashMap1.put("subOrderId",subOrderId);
        if(phone != null){
            hashMap1.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap1, StartOneDetailsActivity.this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int result = res.getInt("code");
                    if (result == 1) {
                        if(!res.isNull("data")){
                            int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                            String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                            String subOrderId = res.getJSONObject("data").getString("subOrderId");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(subOrderStatus >=1){//说明已经付款成功
                                        Intent intent = new Intent(StartOneDetailsActivity.this, CarpoolFailureDetailsActivity.class);
                                        intent.putExtra("mainOrderId", mainOrderId);
                                        intent.putExtra("subOrderId", subOrderId);
                                        intent.putExtra("type", "2");
                                        startActivity(intent);
                                        finish();
                                        EventBus.getDefault().post("closeorderlist");
                                    }else {
                                        Intent intent = new Intent();
                                        intent.putExtra("mainOrderId", mainOrderId);
                                        intent.putExtra("subOrderId", subOrderId);
                                        StartOneDetailsActivity.this.setResult(200, intent);
                                        finish();
                                    }
                                }
                            });

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * 加载loading
     */
    private void initloading() {
        // Creates the loading dialog only when none is held, so overlapping requests share one;
        // the field is cleared by whichever callback dismisses it.
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        }
    }
}
