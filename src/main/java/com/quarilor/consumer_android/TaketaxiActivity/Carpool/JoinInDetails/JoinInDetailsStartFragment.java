/*
 * Shows one carpool group's journeys on a map and in a list, and lets the rider join that group or
 * move an existing ride into it. Trip data comes in through the constructor and is also saved in
 * the arguments bundle, so an instance the system rebuilds can restore it in onCreateView. After
 * the view is built, initData loads the group's journeys, fills the seat labels and the list, and
 * adds a map marker for each start point. The button label, set from whetherOrdersx, decides which
 * check request onClick sends. Its answer leads to a dialog, a confirm request or the pay screen
 * under request code 102. After payment, or after a successful no-payment callback,
 * initfindOrderDetail reads the order status and hands off through a new screen, a result code and
 * EventBus.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoinInDetails;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.quarilor.consumer_android.Entity.JoinagroupBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter.JoinlnDetailsAdapter;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolFailureDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolPayActivity;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fields hold three kinds of state: the rider's own trip copied in at construction, group values
 * overwritten by each journey response, and payment values cached by the last replace check that
 * allowed going on. Several network callbacks read and write them, so what a later tap or dialog
 * sees depends on which answer arrived last.
 */
public class JoinInDetailsStartFragment extends Fragment implements View.OnClickListener {
    /**
     * Confirmation dialog for the replace flow; a new one is built unless this one is still on
     * screen.
     */
    private Dialog dialog;
    private MapView mapview;
    private TextView maxPeopleNum, needPeopleNum;
    private AMap aMap;
    private RecyclerView stroke_rv;
    private Button button_reservation;
    /**
     * startTime and endTime hold the group's times from the journey response. The rider's own
     * times are kept in oneselfstarttime and oneselfendTime, and the two pairs go to different
     * requests.
     */
    private String startlat, startlng, orderid, endLat, startTime, endTime, endLng;
    /**
     * Rows for the journey list; cleared and refilled on each successful journey response and
     * handed to every adapter created there.
     */
    private List<JoinagroupBean> list = new ArrayList<>();
    /**
     * Both counts come from the last journey in the response and stay 0 until it arrives, so a
     * button tap before loading is handled as if no seat were free.
     */
    private int maxNum, needNum;
    /**
     * Account phone read from the transition preferences in initview; it stays null if the
     * fragment had no activity then, and is sent as it is with most requests.
     */
    private String phone;
    private LinearLayout tostart_bottom, tostart_top;
    /**
     * No-payment dialog from the replace flow. It is built once and then only reshown, so it keeps
     * the ids and text it captured when first built.
     */
    private Dialog dialog1;
    private String whetherOrdersx, adcodes, startAddressDetailss, startAdcodeNames, endAdcodes, endAddressDetailss,
            endAdcodeNames, mileages, oneselfids, callcaller, peopleNumx, exceptionCasex, rider_phonex;
    /**
     * Payment details cached from the replace check. They are updated only when that answer allows
     * going on; otherwise the values from an earlier check remain.
     */
    private String replacepreOrderId;
    private String replacepayOrderId;
    private String replaceamount;
    private String replacepeopleNum;
    private String replacemileage;
    /**
     * Progress dialog for the no-payment callback; it is reset to null after each dismiss so that
     * initloading builds a fresh one next time.
     */
    private Dialog loadingDialog;
    private String oneselfstarttime, oneselfendTime;
    private Boolean replaceisNoPayment = false;
    private int replacecarPeopleType;


    /**
     * Copies every value into its field and also packs all twenty into one string array in the
     * arguments, so that the no-argument constructor path can recover them.
     */
    public JoinInDetailsStartFragment(String startlat, String startlng, String orderid, String endLat,
                                      String endLng, String whetherOrders, String adcodes, String startAddressDetailss, String startAdcodeNames,
                                      String endAdcodes, String endAddressDetailss, String endAdcodeNames, String mileages, String oneselfids
            , String callcaller, String peopleNum, String exceptionCase, String rider_phone, String startTime, String endTime) {
        this.startlat = startlat;
        this.startlng = startlng;
        this.orderid = orderid;
        this.endLat = endLat;
        this.endLng = endLng;
        this.whetherOrdersx = whetherOrders;
        this.adcodes = adcodes;
        this.startAddressDetailss = startAddressDetailss;
        this.startAdcodeNames = startAdcodeNames;
        this.endAdcodes = endAdcodes;
        this.endAddressDetailss = endAddressDetailss;
        this.endAdcodeNames = endAdcodeNames;
        this.mileages = mileages;
        this.oneselfids = oneselfids;
        this.callcaller = callcaller;
        this.peopleNumx = peopleNum;
        this.exceptionCasex = exceptionCase;
        this.rider_phonex = rider_phone;
        this.oneselfstarttime = startTime;
        this.oneselfendTime = endTime;
        Bundle args = new Bundle();
        // The array order must match the indexes read back in onCreateView. Adding or moving a
        // parameter means changing both places.
        args.putStringArray("values", new String[]{startlat, startlng, orderid, endLat, endLng, whetherOrders, adcodes,
                startAddressDetailss, startAdcodeNames, endAdcodes, endAddressDetailss, endAdcodeNames, mileages, oneselfids,
                callcaller, peopleNum, exceptionCase, rider_phone, startTime, endTime});
        setArguments(args);
    }

    /**
     * Used by the system when it rebuilds the fragment; the values then come from the arguments,
     * in the order of the other constructor's parameters.
     */
    public JoinInDetailsStartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // A null orderid is taken to mean that only the arguments survived, as after a rebuild
        // through the empty constructor. This needs the arguments bundle to be present, and the
        // indexes follow the constructor's order: v[2] is the order id and v[19] the rider's own
        // end time.
        if (orderid == null) {
            String[] v = getArguments().getStringArray("values");
            startlat = v[0];
            startlng = v[1];
            orderid = v[2];
            endLat = v[3];
            endLng = v[4];
            whetherOrdersx = v[5];
            adcodes = v[6];
            startAddressDetailss = v[7];
            startAdcodeNames = v[8];
            endAdcodes = v[9];
            endAddressDetailss = v[10];
            endAdcodeNames = v[11];
            mileages = v[12];
            oneselfids = v[13];
            callcaller = v[14];
            peopleNumx = v[15];
            exceptionCasex = v[16];
            rider_phonex = v[17];
            oneselfstarttime = v[18];
            oneselfendTime = v[19];
        }
        // initview sets up the map and starts the journey request before the view is returned.
        View inflate = inflater.inflate(R.layout.joinlndetailsstartfragment_layout, container, false);
        initview(inflate, savedInstanceState);
        return inflate;
    }

    /**
     * Binds the views, sends the three clickable areas to onClick and labels the button, then
     * starts the map and the journey load. The map has to be ready first, because the journey
     * answer adds markers to aMap.
     */
    private void initview(View inflate, Bundle savedInstanceState) {
        if (getActivity() != null) {
            // Mode 0 is private access; without an activity, phone stays null.
            SharedPreferences transition = getActivity().getSharedPreferences("transition", 0);
            phone = transition.getString("phone", null);
        }
        mapview = (MapView) inflate.findViewById(R.id.mapView);
        maxPeopleNum = (TextView) inflate.findViewById(R.id.maxPeopleNum);
        needPeopleNum = (TextView) inflate.findViewById(R.id.needPeopleNum);
        stroke_rv = (RecyclerView) inflate.findViewById(R.id.stroke_rv);
        button_reservation = (Button) inflate.findViewById(R.id.button_reservation);
        LinearLayout call_ll = (LinearLayout) inflate.findViewById(R.id.call_ll);
        tostart_bottom = (LinearLayout) inflate.findViewById(R.id.tostart_bottom);
        tostart_top = (LinearLayout) inflate.findViewById(R.id.tostart_top);
        tostart_bottom.setOnClickListener(this);
        tostart_top.setOnClickListener(this);
        // The call area gets no click handler here, so taps on it do nothing in this fragment.
        call_ll.setOnClickListener(null);
        button_reservation.setOnClickListener(this);
        // The label works as the switch for onClick. "0" gives the join label; any other value,
        // null included, gives the change label. onClick compares the trimmed button text with
        // these exact strings to choose the request.
        if (TextUtils.equals(whetherOrdersx, "0")) {
            button_reservation.setText("加入拼团");
        } else {
            button_reservation.setText("更换拼团");
        }
        initMap(savedInstanceState);
        initData();
    }

    /**
     * 初始化地图
     */
    private void initMap(Bundle savedInstanceState) {
        // The map view must receive onCreate with the saved state before getMap is used; its later
        // lifecycle calls are forwarded in onResume, onPause and onDestroy.
        mapview.onCreate(savedInstanceState);
        // Setup runs only while aMap is still null, which is once per fragment instance.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            // Starts at zoom 12; the later camera move changes only the center and keeps this
            // zoom.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATE);
            // The transparent icon, fill and stroke keep location tracking on without drawing a
            // dot or an accuracy circle.
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Asks the server for the journeys in this group that match the rider's start and end points,
     * then fills the seat labels, the list and the map from the answer.
     */
    private void initData() {
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put("startLat", startlat);
        stringStringHashMap.put("startLng", startlng);
        stringStringHashMap.put("endLat", endLat);
        stringStringHashMap.put("endLng", endLng);
        stringStringHashMap.put("phone", phone);
        stringStringHashMap.put("mainOrderId", orderid);
        // The callback first checks that the fragment still has an activity, since the answer may
        // arrive after the fragment was detached.
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/getSameJourneyDetail", stringStringHashMap,getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (getActivity() == null) {
                        return;
                    }
                    int code = response.getInt("code");
                    String message = response.getString("message");
                    // Only code 1 counts as success; any other code shows the server's message. A
                    // success with null data changes nothing and shows nothing.
                    if (code == 1) {
                        if (!response.isNull("data")) {
                            final JSONArray data = response.getJSONArray("data");
                            // Clearing first keeps rows from piling up when the request runs
                            // again.
                            list.clear();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                // These four fields are overwritten on every pass, so the last
                                // journey wins. For example, with two entries needing 2 and then 1
                                // more riders, needNum ends as 1.
                                maxNum = jsonObject.getInt("maxPeopleNum");
                                needNum = jsonObject.getInt("needPeopleNum");
                                JoinagroupBean joinagroupBean = new JoinagroupBean();
                                startTime = jsonObject.getString("startDateTime");
                                endTime = jsonObject.getString("endDateTime");
                                // The row time reads startDay, a space, then startTime-endTime.
                                // The distance is the double as text, so 3 becomes "3.0" and 3.5
                                // stays "3.5".
                                joinagroupBean.setTime(jsonObject.getString("startDay") + " " + jsonObject.getString("startTime") + "-" + jsonObject.getString("endTime"));
                                joinagroupBean.setDistance(String.valueOf(jsonObject.getDouble("distance")));
                                joinagroupBean.setStartaddress(jsonObject.getString("startAddr"));
                                joinagroupBean.setEndaddress(jsonObject.getString("endAddr"));
                                list.add(joinagroupBean);
                            }
                            // runOnUiThread moves the view updates to the main thread. The
                            // activity is checked again inside, because it can be gone by the time
                            // this runs.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The page may have left its screen while the answer was on its way.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Group size picks the tier text: 4, 3 and 2 each get their
                                    // own label, and any other value leaves the label unchanged.
                                    if (maxNum == 4) {
                                        maxPeopleNum.setText("经济拼车•" + maxNum + "人拼•");
                                    } else if (maxNum == 3) {
                                        maxPeopleNum.setText("小资拼车•" + maxNum + "人拼•");
                                    } else if (maxNum == 2) {
                                        maxPeopleNum.setText("豪华拼车•" + maxNum + "人拼•");
                                    }
                                    needPeopleNum.setText("还差" + needNum + "人");
                                    // A new layout manager and a new adapter are set on every
                                    // response.
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                                    stroke_rv.setLayoutManager(linearLayoutManager);
                                    stroke_rv.setHasFixedSize(true);
                                    JoinlnDetailsAdapter joinlnDetailsAdapter = new JoinlnDetailsAdapter(getActivity(), list);
                                    stroke_rv.setAdapter(joinlnDetailsAdapter);
                                    // Markers are added last, from the same raw array.
                                    setfromandtoMarker(data);
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getActivity(), message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A missing or mistyped key ends up here. Rows added so far stay in list, but
                    // no view is updated, because the UI runnable was never posted.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置起始地点Marker
     */
    private void setfromandtoMarker(final JSONArray data) {
        // Each journey gets the start marker layout with its start address written in, and a
        // marker is added at its start point using that view as the icon. No end-point markers are
        // added here.
        try {
            for (int i = 0; i < data.length(); i++) {
                // The layout is inflated with a null parent because fromView only renders it to a
                // bitmap and never attaches it.
                View customstart = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerstart, null);
                TextView startmarker = customstart.findViewById(R.id.startmarker);
                String startAddr = data.getJSONObject(i).getString("startAddr");
                startmarker.setText(startAddr);
                LatLng startLatLng = new LatLng(data.getJSONObject(i).getDouble("startLat"),
                        data.getJSONObject(i).getDouble("startLng"));
                aMap.addMarker(new MarkerOptions().position(startLatLng)
                        .icon(BitmapDescriptorFactory.fromView(customstart)));
                // The check reads entry 0 on every pass, so when that start is non-zero each pass
                // posts the same camera move: three journeys post three moves to the first start.
                // If either coordinate of entry 0 is exactly 0, the camera stays where it is.
                if (data.getJSONObject(0).getDouble("startLat") != 0 && data.getJSONObject(0).getDouble("startLng") != 0) {

                    // A Handler built without a looper uses the calling thread's looper, here the
                    // main one since this runs inside the UI runnable. The move runs 300 ms later.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("TAG", "run: ");
                            try {
                                aMap.moveCamera(CameraUpdateFactory.changeLatLng
                                        (new LatLng(data.getJSONObject(0).getDouble("startLat"), data.getJSONObject(0).getDouble("startLng"))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 300);
                }
            }
        } catch (JSONException e) {
            // A bad entry ends the loop, so later journeys get no marker.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_reservation:
                // needNum is 0 both when the group is full and before the journey answer has
                // arrived; in either case no request is sent.
                if (needNum == 0) {
                    ToastUtils.showToast(getActivity(), "座位不足");
                } else {
                    // The join branch sends the rider's own trip to the join check: both
                    // coordinate pairs, the rider's own start and end times and the start area
                    // code, with joinOrReplace set to 0.
                    if (TextUtils.equals(button_reservation.getText().toString().trim(), "加入拼团")) {
                        HashMap<String, String> hashadd = new HashMap<>();
                        hashadd.put("joinMainOrderId", orderid);
                        hashadd.put("phone", phone);
                        hashadd.put("joinOrReplace", String.valueOf(0));
                        hashadd.put("myEndLat", endLat);
                        hashadd.put("myEndLng", endLng);
                        hashadd.put("myEndTime", oneselfendTime);
                        hashadd.put("myStartLat", startlat);
                        hashadd.put("myStartLng", startlng);
                        hashadd.put("myStartTime", oneselfstarttime);
                        hashadd.put("startAdcode", adcodes);
                        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck", hashadd,getActivity(), new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    int code = response.getInt("code");
                                    String message = response.getString("message");
                                    if (code == 1) {
                                        if (!response.isNull("data")) {
                                            // All five data keys must be present; if one is
                                            // missing, an exception is thrown before anything is
                                            // shown.
                                            final String mainStatus = response.getJSONObject("data").getString("mainStatus");
                                            final boolean isWarnFrame = response.getJSONObject("data").getBoolean("isWarnFrame");
                                            final boolean canNext = response.getJSONObject("data").getBoolean("canNext");
                                            final String warnFrameTitle = response.getJSONObject("data").getString("warnFrameTitle");
                                            final String warnFrameContent = response.getJSONObject("data").getString("warnFrameContent");
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // An empty status ends handling without any message.
                                                    if (TextUtils.isEmpty(mainStatus)) {
                                                        return;
                                                    }
                                                    // Only status "0" moves on. With a warning frame the
                                                    // rider is asked first through initwhethercancel;
                                                    // without one the order is confirmed at once.
                                                    // Statuses 1 to 4 and 5 to 6 show two different
                                                    // toasts, and any other status is ignored.
                                                    switch (mainStatus) {
                                                        case "0":
                                                            if (isWarnFrame) {
                                                                initwhethercancel(warnFrameTitle, warnFrameContent, canNext);
                                                            } else {
                                                                // The group's times from the journey response are
                                                                // passed here, not the rider's own, together with
                                                                // maxNum and the rider phone given at construction.
                                                                initDetermineorder(startTime, endTime, maxNum, rider_phonex);
                                                            }
                                                            break;
                                                        case "1":
                                                        case "2":
                                                        case "3":
                                                        case "4":
                                                            ToastUtils.showToast(getActivity(), "订单已拼成");
                                                            break;
                                                        case "5":
                                                        case "6":
                                                            ToastUtils.showToast(getActivity(), "订单已失效");
                                                            break;
                                                        default:
                                                            break;

                                                    }
                                                }
                                            });
                                        } else {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(getActivity(), message);
                                                }
                                            });
                                        }
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(getActivity(), message);
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (TextUtils.equals(button_reservation.getText().toString().trim(), "更换拼团")) {
                        HashMap<String, String> hashreplace = new HashMap<>();
                        hashreplace.put("joinMainOrderId", orderid);
                        hashreplace.put("phone", phone);
                        hashreplace.put("joinOrReplace", String.valueOf(1));
                        hashreplace.put("mySubOrderId", oneselfids);
                        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck", hashreplace,getActivity(), new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject response) {
                                try {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    int code = response.getInt("code");
                                    String message = response.getString("message");
                                    if (code == 1) {
                                        if (!response.isNull("data")) {
                                            final String mainStatus = response.getJSONObject("data").getString("mainStatus");
                                            final boolean isWarnFrame = response.getJSONObject("data").getBoolean("isWarnFrame");
                                            final boolean canNext = response.getJSONObject("data").getBoolean("canNext");
                                            final String warnFrameTitle = response.getJSONObject("data").getString("warnFrameTitle");
                                            final String warnFrameContent = response.getJSONObject("data").getString("warnFrameContent");
                                            // Payment details are read only when canNext is true,
                                            // and they are stored in fields that the dialogs and
                                            // the direct pay path below use. When canNext is
                                            // false, the fields keep what an earlier check stored.
                                            if (canNext) {
                                                replacepreOrderId = response.getJSONObject("data").getString("preOrderId");
                                                replaceisNoPayment = response.getJSONObject("data").getBoolean("isNoPayment");
                                                replacepayOrderId = response.getJSONObject("data").getString("payOrderId");
                                                replaceamount = response.getJSONObject("data").getString("amount");
                                                replacepeopleNum = response.getJSONObject("data").getString("peopleNum");
                                                replacemileage = response.getJSONObject("data").getString("mileage");
                                                replacecarPeopleType = response.getJSONObject("data").getInt("carPeopleType");
                                            }
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (TextUtils.isEmpty(mainStatus)) {
                                                        return;
                                                    }
                                                    // Unlike the join branch, every status outside 0 to
                                                    // 4, unknown ones included, gets the invalid-order
                                                    // toast here.
                                                    switch (mainStatus) {
                                                        case "0":
                                                            // With a warning frame there are three cases. No
                                                            // payment needed and going on allowed opens the
                                                            // no-payment dialog; going on refused shows the
                                                            // warning with close only; otherwise the replace
                                                            // dialog asks before paying. Without a warning
                                                            // frame, an allowed replace opens payment directly
                                                            // and a refused one does nothing.
                                                            if (isWarnFrame) {
                                                                if (replaceisNoPayment && canNext) {
                                                                    // The no-payment dialog is created on first use;
                                                                    // later answers only reshow it, with the ids and
                                                                    // text it first captured.
                                                                    if (dialog1 == null) {
                                                                        dialog1 = dialog_nopayment(getActivity(), replacepreOrderId, replacepayOrderId, warnFrameContent, replaceisNoPayment, warnFrameTitle);
                                                                        dialog1.show();
                                                                    } else {
                                                                        if (!dialog1.isShowing()) {
                                                                            dialog1.show();
                                                                        }
                                                                    }
                                                                } else if (!canNext) {
                                                                    initwhethercancel(warnFrameTitle, warnFrameContent, canNext);
                                                                } else {
                                                                    // A new replace dialog, with the latest amounts, is
                                                                    // built unless one is already on screen.
                                                                    if (dialog == null || !dialog.isShowing()) {
                                                                        dialog = dialog_replace(getActivity(), replaceamount, replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replacepreOrderId, warnFrameContent, warnFrameTitle);
                                                                        dialog.show();
                                                                    }
                                                                }
                                                            } else {
                                                                if (canNext) {
                                                                    Intent intent_pay = new Intent(getActivity(), CarpoolPayActivity.class);
                                                                    intent_pay.putExtra("preOrderId", replacepreOrderId);
                                                                    intent_pay.putExtra("amount", replaceamount);
                                                                    intent_pay.putExtra("peopleNum", replacepeopleNum);
                                                                    intent_pay.putExtra("carPeopleType", String.valueOf(replacecarPeopleType));
                                                                    intent_pay.putExtra("mileage", replacemileage);
                                                                    intent_pay.putExtra("code", 102);
                                                                    // Request code 102 is the one onActivityResult acts
                                                                    // on after payment.
                                                                    startActivityForResult(intent_pay, 102);
                                                                }
                                                            }
                                                            break;
                                                        case "1":
                                                        case "2":
                                                        case "3":
                                                        case "4":
                                                            ToastUtils.showToast(getActivity(), "订单已拼成");
                                                            break;
                                                        default:
                                                            ToastUtils.showToast(getActivity(), "订单已失效");
                                                            break;

                                                    }
                                                }
                                            });
                                        } else {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(getActivity(), message);
                                                }
                                            });
                                        }
                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(getActivity(), message);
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
            // The two handles toggle the journey list. The bottom one hides the list and shows the
            // top handle; the top one does the reverse.
            case R.id.tostart_bottom:
                tostart_bottom.setVisibility(View.GONE);
                tostart_top.setVisibility(View.VISIBLE);
                stroke_rv.setVisibility(View.GONE);
                break;
            case R.id.tostart_top:
                tostart_bottom.setVisibility(View.VISIBLE);
                tostart_top.setVisibility(View.GONE);
                stroke_rv.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Builds the confirm request from the rider's trip given at construction, plus the times and
     * group size passed in. On success it opens the pay screen with the returned pre-order, under
     * request code 102.
     */
    private void initDetermineorder(String startTime, String endTime, int mun, String edit_phone) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("endAdcode", endAdcodes);
        hashMap.put("endAddressDetails", endAddressDetailss);
        // String.valueOf on a null String gives the text "null", so a null coordinate is sent as
        // that text, while the other null fields go into the map as null.
        hashMap.put("endLat", String.valueOf(endLat));
        hashMap.put("endAdcodeName", endAdcodeNames);
        hashMap.put("endLng", String.valueOf(endLng));
        hashMap.put("startAdcode", adcodes);
        hashMap.put("startAdcodeName", startAdcodeNames);
        hashMap.put("startLng", String.valueOf(startlng));
        hashMap.put("startAddressDetails", startAddressDetailss);
        hashMap.put("startLat", String.valueOf(startlat));
        // Times are added only when present; the group times are null if the journey answer never
        // arrived.
        if (endTime != null) {
            hashMap.put("endLeaveTime", endTime);
        }
        if (startTime != null) {
            hashMap.put("startLeaveTime", startTime);
        }
        hashMap.put("orderMaxPeopleNum", String.valueOf(mun));
        // isProxy follows callcaller. "0" sends 0, "1" sends 1 together with the rider phone, and
        // any other value leaves out both keys.
        if (TextUtils.equals(callcaller, "0")) {
            hashMap.put("isProxy", "0");
        } else if (TextUtils.equals(callcaller, "1")) {
            hashMap.put("isProxy", "1");
            hashMap.put("riderPhone", edit_phone);
        }
        hashMap.put("mileage", mileages);
        // orderSource and prepareOrderType are fixed strings; joinOrderId carries this group's
        // order id.
        hashMap.put("orderSource", "0");
        hashMap.put("peopleNum", peopleNumx);
        hashMap.put("phone", phone);
        hashMap.put("prepareOrderType", "1");
        hashMap.put("joinOrderId", orderid);
        if (exceptionCasex != null) {
            hashMap.put("exceptionCase", exceptionCasex);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/confirm", hashMap,getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    if (getActivity() == null) {
                        return;
                    }
                    int code = response.getInt("code");
                    final String message = response.getString("message");
                    // Success needs code 1 and non-null data. The five values are all read as
                    // strings and passed unchanged to the pay screen.
                    if (code == 1) {
                        if (!response.isNull("data")) {
                            JSONObject data = response.getJSONObject("data");
                            final String amount = data.getString("amount");
                            final String peopleNum = data.getString("peopleNum");
                            final String carPeopleType = data.getString("carPeopleType");
                            final String mileage = data.getString("mileage");
                            final String preOrderId = data.getString("preOrderId");

                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent intent_pay = new Intent(getActivity(), CarpoolPayActivity.class);
                                        intent_pay.putExtra("preOrderId", preOrderId);
                                        intent_pay.putExtra("amount", amount);
                                        intent_pay.putExtra("peopleNum", peopleNum);
                                        intent_pay.putExtra("carPeopleType", carPeopleType);
                                        intent_pay.putExtra("mileage", mileage);
                                        intent_pay.putExtra("code", 102);
                                        startActivityForResult(intent_pay, 102);

                                    }
                                });
                            }
                        } else {

                            // Both failure paths show the server's message and do not open the pay
                            // screen.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    ToastUtils.showToast(getActivity(), message);
                                }
                            });
                        }
                    } else {

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                ToastUtils.showToast(getActivity(), message);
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
     * Builds a full-screen untitled dialog from the shared replace layout, with the server's title
     * and text, but does not show it; the caller does. Confirm dismisses it and opens the pay
     * screen with the given values under request code 102. Cancel only dismisses it.
     */
    public Dialog dialog_replace(Context context, final String amount, final String peopleNum, final String carPeopleType,
                                 final String mileage, final String preOrderId, String preMsg, String title) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The backdrop is the line_font color at alpha 200 of 255, about 78 percent opaque, and
        // the match-parent window size spreads it over the whole screen.
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        // requestWindowFeature has to come before setContentView, and the views can be looked up
        // only after the content is set.
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        TextView text_premsg = dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(preMsg);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(title);
        //确定订单方法
        dialog.findViewById(R.id.confirm).setOnClickListener((v) -> {
            dialog.dismiss();
            Intent intent_pay = new Intent(getActivity(), CarpoolPayActivity.class);
            intent_pay.putExtra("preOrderId", preOrderId);
            intent_pay.putExtra("amount", amount);
            intent_pay.putExtra("peopleNum", peopleNum);
            intent_pay.putExtra("carPeopleType", carPeopleType);
            intent_pay.putExtra("mileage", mileage);
            intent_pay.putExtra("code", 102);
            startActivityForResult(intent_pay, 102);

        });
        //取消订单方法
        dialog.findViewById(R.id.cancel).setOnClickListener((v) -> {
            dialog.dismiss();
        });

        return dialog;

    }

    /**
     * Uses the same full-screen layout, but confirm sends a callBack request instead of opening
     * the pay screen. The request carries the order and pay ids, isNoPayment and the phone, and a
     * progress dialog is shown meanwhile. On success the order details are looked up.
     */
    public Dialog dialog_nopayment(Context context, final String preOrderIdx, String replacepayOrderId, String preMeg,
                                   final Boolean isNoPayment, String title) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);


        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);

        TextView text_premsg = dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(preMeg);
        //标题
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(title);
        //确定订单方法
        dialog.findViewById(R.id.confirm).setOnClickListener((v) -> {
            dialog.dismiss();
            HashMap<String, String> hashMap = new HashMap<>();
            // Null ids are left out. The pay id used is this method's parameter, which shadows the
            // field of the same name.
            if (preOrderIdx != null) {
                hashMap.put("orderId", preOrderIdx);
            }
            if (replacepayOrderId != null) {
                hashMap.put("payOrderId", replacepayOrderId);
            }

            // The flag is sent as the text "true" or "false".
            hashMap.put("isNoPayment", String.valueOf(isNoPayment));
            hashMap.put("phone", phone);
            // The progress dialog goes up before the request, and each of the three answer
            // branches below dismisses it and clears the field.
            initloading();
            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack", hashMap,getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        if (getActivity() == null) {
                            return;
                        }
                        int code = response.getInt("code");
                        final String message = response.getString("message");
                        if (code == 1) {
                            if (!response.isNull("data")) {
                                // The returned main and sub order ids drive the details lookup,
                                // which decides the next screen.
                                String mainOrderId = response.getJSONObject("data").getString("mainOrderId");
                                String subOrderId = response.getJSONObject("data").getString("subOrderId");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(getActivity(), message);

                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        initfindOrderDetail(mainOrderId, subOrderId, phone);

                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        ToastUtils.showToast(getActivity(), message);
                                    }
                                });
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    ToastUtils.showToast(getActivity(), message);

                                }
                            });

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }

                }
            });
        });
        //取消订单方法
        dialog.findViewById(R.id.cancel).setOnClickListener((v) -> {
            dialog.dismiss();
        });

        return dialog;

    }

    /**
     * 是否取消订单
     */
    private void initwhethercancel(String warnFrameTitle, String warnFrameContent, final Boolean canNext) {
        try {
            final Dialog dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //获取背景颜色
            Drawable d = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.line_font));
            d.setAlpha(200);
            //加载布局
            dialog.setContentView(R.layout.replace_layout);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(d);
            Button button_determine = dialog.findViewById(R.id.confirm);
            Button button_manymore = dialog.findViewById(R.id.cancel);
            //加载内容
            TextView cancel_text = dialog.findViewById(R.id.text_premsg);
            TextView cancel_title = dialog.findViewById(R.id.customText);
            cancel_title.setText(warnFrameTitle);
            cancel_text.setText(warnFrameContent);
            button_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canNext) {
                        dialog.dismiss();
                        initDetermineorder(startTime, endTime, maxNum, rider_phonex);
                    } else {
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
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception exce) {
            // Any exception while building is only printed, and no dialog appears if it is thrown
            // before show.
            exce.printStackTrace();
        }
    }

    /**
     * 支付完成回调方法
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && requestCode == 102) {
            String parentid = data.getStringExtra("mainOrderId");
            String childid = data.getStringExtra("subOrderId");
            initfindOrderDetail(parentid, childid, phone);
        }

    }

    /**
     * 订单详情
     */
    private void initfindOrderDetail(String parentOrderId, String childOrderId, String phone) {
        HashMap<String, String> hashMap1 = new HashMap<>();
        // Null arguments are left out of the request rather than sent.
        if (parentOrderId != null) {
            hashMap1.put("mainOrderId", parentOrderId);
        }
        if (childOrderId != null) {
            hashMap1.put("subOrderId", childOrderId);
        }
        if (phone != null) {
            hashMap1.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap1,getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A code other than 1, null data and parse errors all end here without a
                    // message.
                    int code = response.getInt("code");
                    if (code == 1) {
                        if (!response.isNull("data")) {
                            final int subOrderStatus = response.getJSONObject("data").getInt("subOrderStatus");
                            final String mainOrderId = response.getJSONObject("data").getString("mainOrderId");
                            final String subOrderId = response.getJSONObject("data").getString("subOrderId");
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (subOrderStatus >= 1) {
                                            Intent intent_order = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                            intent_order.putExtra("mainOrderId", mainOrderId);
                                            intent_order.putExtra("subOrderId", subOrderId);
                                            intent_order.putExtra("type", "2");
                                            getActivity().startActivity(intent_order);
                                            // The event is the plain string, posted after the
                                            // details screen has been started.
                                            EventBus.getDefault().post("closeorderlist");
                                        } else {
                                            Intent intent_order_list = new Intent();
                                            intent_order_list.putExtra("mainOrderId", mainOrderId);
                                            intent_order_list.putExtra("subOrderId", subOrderId);
                                            //跳转订单
                                            getActivity().setResult(202, intent_order_list);
                                            EventBus.getDefault().post("closeorderlist1");
                                        }

                                    }
                                });
                            }
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void onResume() {
        // The map view needs these lifecycle calls forwarded; the null check covers calls made
        // before onCreateView has run.
        super.onResume();
        if (mapview != null) {
            mapview.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapview != null) {
            mapview.onPause();
        }
    }

    @Override
    public void onDestroy() {
        // The map is destroyed before the fragment's own teardown.
        if (mapview != null) {
            mapview.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * Keeps at most one progress dialog and skips it when the activity is gone or finishing, in
     * which case the callback's dismiss finds nothing to close.
     */
    private void initloading() {
        if (loadingDialog == null) {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
    }


}
