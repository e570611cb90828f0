/*
 * Shows one shared-ride group for the rider: its seat labels, a list of the group's journeys and
 * an end-point marker for each journey on an AMap map. It also lets the rider join that group or
 * move their own sub-order into it. On view creation, the fields from the constructor (or restored
 * from the arguments array) feed a same-journey request. Its reply fills the views and stores the
 * group's times, size and main order id, which later requests reuse. The reservation button runs a
 * join check whose reply leads through a warning, confirmation or replacement dialog to the
 * payment screen with request code 102. When that screen returns, or the no-payment callback
 * succeeds, an order-detail lookup either opens the failure details screen or hands the ids to the
 * host activity with result 202.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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

import static android.content.Context.MODE_PRIVATE;

/**
 * The fragment is its own click listener; onClick dispatches on the view id to the two panel
 * handles and the reservation button.
 */
public class JoinInDetailsEndFragment extends Fragment implements View.OnClickListener {
    /**
     * Spinner shown while the no-payment callback request runs; it is set back to null after each
     * dismiss so initloading can create a fresh one next time.
     */
    private Dialog loadingDialog ;
    private MapView mapview;
    /**
     * Group start and end times, taken from the last entry of the same-journey reply; they are
     * null until that reply arrives, and initDetermineorder then leaves them out of the request.
     */
    private String startTime;//开始时间
    private String endTime;//最后时间
    /**
     * Main order id from the last entry of the same-journey reply; it is sent as joinOrderId when
     * confirming.
     */
    private String maid;
    private TextView maxPeopleNum;
    private TextView needPeopleNum;
    private RecyclerView stroke_rv;
    private Button button_reservation;
    /**
     * Seat total and seats still free, taken from the last entry of the reply; both stay 0 until
     * it arrives, so a reservation click before then shows the seats-short toast.
     */
    private int maxNum;
    private int needNum;
    /**
     * Map controller taken from mapview in initMap; setfromandtoMarker adds markers to it, so
     * initMap must run before the same-journey reply is handled.
     */
    private AMap aMap;
    private String endLat;
    private String endLng;
    private String orderid;
    /**
     * Rows for the journey list; the list is cleared before each refill, so a repeated reply does
     * not append duplicates.
     */
    private List<JoinagroupBean> list=new ArrayList<>();
    private String startlat;
    private LinearLayout tostart_bottom;
    private LinearLayout tostart_top;
    private String startlng;
    private String phone;
    private String mileages;//里程数
    private String rider_phonex;//乘车人电话
    private String exceptionCasex;//特殊情况
    private String peopleNumx;//乘车人数
    private String callcaller;//是否第三方代叫
    /**
     * Start and end area codes, address details and area names; they are forwarded unchanged to
     * the confirm request, and adcodes also goes to the join check as startAdcode.
     */
    private String adcodes;
    private String startAddressDetailss;
    private String startAdcodeNames;
    private String endAdcodes;
    private String endAddressDetailss;
    private String endAdcodeNames;
    /**
     * The rider's own sub-order id, sent as mySubOrderId when changing groups.
     */
    private String oneselfids;
    /**
     * Replacement dialog; a new one is built whenever this is null or not showing, so each new
     * reply's values reach it.
     */
    private Dialog dialog;
    /**
     * No-payment dialog; it is built once and afterwards only shown again, so it keeps the ids and
     * texts from the reply that first created it.
     */
    private Dialog dialog1;
    /**
     * Values from a change-group join check, filled only when its reply has canNext set; the
     * dialogs and the payment intent read them, so a reply without canNext leaves earlier values
     * in place.
     */
    private String replacepreOrderId=null;
    private Boolean replaceisNoPayment=false;
    private String replacepayOrderId=null;
    private String replaceamount=null;
    private String replacepeopleNum=null;
    private String replacemileage=null;
    private int replacecarPeopleType=0;
    /**
     * Chooses the button label in initview: "0" gives the join label, and any other value, null
     * included, gives the change label; onClick then branches on that label text.
     */
    private String whetherOrdersx;
    /**
     * The rider's own start and end times, sent as myStartTime and myEndTime in the join check.
     */
    private String oneselfstarttime;
    private String oneselfendTime;
    /**
     * Stores every value in the fields and also, in parameter order, in the arguments bundle as a
     * string array, so a fragment rebuilt through the empty constructor can restore the same state
     * in onCreateView. The endTime parameter goes to oneselfendTime, not to the field of the same
     * name.
     */
    public JoinInDetailsEndFragment(String endLats, String endLngs, String mainOrderId, String startLats, String startLngs, String whetherOrders, String adcode, String startAddressDetails, String startAdcodeName, String endAdcode, String endAddressDetails, String endAdcodeName, String mileage, String oneselfid, String callcallers, String peopleNum, String exceptionCase, String rider_phone, String starttime, String endTime) {
        this.endLat=endLats;
        this.endLng=endLngs;
        this.orderid=mainOrderId;//主订单ID
        this.startlat=startLats;
        this.startlng=startLngs;
        this.whetherOrdersx=whetherOrders;
        adcodes=adcode;
        startAddressDetailss=startAddressDetails;
        startAdcodeNames=startAdcodeName;
        endAdcodes=endAdcode;
        endAddressDetailss=endAddressDetails;
        endAdcodeNames=endAdcodeName;
        mileages=mileage;
        oneselfids=oneselfid;
        callcaller=callcallers;//第三方代叫
        peopleNumx=peopleNum;//人数
        exceptionCasex=exceptionCase;//特殊情况
        rider_phonex=rider_phone;//电话
        oneselfstarttime=starttime;//开始时间
        oneselfendTime=endTime;//结束时间
        Bundle args = new Bundle();
        args.putStringArray("values", new String[]{endLats, endLngs, mainOrderId, startLats, startLngs, whetherOrders, adcode, startAddressDetails,
                startAdcodeName, endAdcode, endAddressDetails, endAdcodeName, mileage, oneselfid, callcallers,
                peopleNum, exceptionCase, rider_phone, starttime, endTime});
        // Arguments survive the fragment being recreated by the system, which the plain fields do
        // not.
        setArguments(args);
    }

    /**
     * Used by the system when it rebuilds the fragment; the values then come from the arguments,
     * in the order of the other constructor's parameters.
     */
    public JoinInDetailsEndFragment() {
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null orderid marks a rebuilt instance whose fields are empty. The indexes below must
        // match the array order written by the constructor; for example, index 2 is mainOrderId
        // and index 13 is the rider's own sub-order id.
        if (orderid == null) {
            String[] v = getArguments().getStringArray("values");
            endLat = v[0];
            endLng = v[1];
            orderid = v[2];
            startlat = v[3];
            startlng = v[4];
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
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View inflate = inflater.inflate(R.layout.joinlndetailsendfragment_layout, container, false);
        initview(inflate, savedInstanceState);
        return inflate;
    }
    private void initview(View view, Bundle savedInstanceState) {
        if(getActivity()!=null){
            // Phone of the current rider, read from the "transition" preferences; it stays null
            // when no activity is attached or no value is stored, and is then put into every
            // request map as null.
            SharedPreferences preferences = getActivity().getSharedPreferences("transition", MODE_PRIVATE);
            phone = preferences.getString("phone", null);
        }
        mapview = (MapView) view.findViewById(R.id.mapView);
        maxPeopleNum = (TextView) view.findViewById(R.id.maxPeopleNum);
        needPeopleNum = (TextView) view.findViewById(R.id.needPeopleNum);
        stroke_rv = (RecyclerView) view.findViewById(R.id.stroke_rv);
        // These lookups assume the ids exist in joinlndetailsendfragment_layout; a missing id
        // gives null and the listener calls below would throw.
        button_reservation = (Button) view.findViewById(R.id.button_reservation);
        LinearLayout call_ll = (LinearLayout) view.findViewById(R.id.call_ll);
        tostart_bottom = (LinearLayout) view.findViewById(R.id.tostart_bottom);
        tostart_top = (LinearLayout) view.findViewById(R.id.tostart_top);
        tostart_bottom.setOnClickListener(this);
        tostart_top.setOnClickListener(this);
        call_ll.setOnClickListener(null);
        button_reservation.setOnClickListener(this);
        // TextUtils.equals treats null and "0" as different, so a missing flag selects the change
        // label.
        if (TextUtils.equals(whetherOrdersx, "0")) {
            button_reservation.setText("加入拼团");
        } else {
            button_reservation.setText("更换拼团");
        }
        // The map must exist before initdata, because the reply handler places markers through
        // aMap.
        initMap(savedInstanceState);
        initdata();
    }
    //地图初始化操作
    private void initMap(Bundle savedInstanceState) {
        // The MapView needs onCreate with the saved state before getMap returns a usable
        // controller.
        mapview.onCreate(savedInstanceState);
        // Guarding on aMap keeps the camera and location style from being set a second time if a
        // controller is already held.
        if (aMap == null) {
            aMap = mapview.getMap();
            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            // The map starts at zoom level 12; setfromandtoMarker later moves only the centre, and
            // changeLatLng keeps this zoom.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.myLocationType(1);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));
            // The accuracy circle is drawn with fully transparent fill and stroke colours, and the
            // location dot uses the transparency drawable.
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
        }
    }
    /**
     * Posts the rider's start and end coordinates, phone and the group's main order id. On code 1
     * it rebuilds list from the data array and updates the views on the main thread; any other
     * code shows the server message as a toast. JSON parse errors are only printed, and the views
     * stay as they were.
     */
    private void initdata() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("endLat", endLat);
        hashMap.put("endLng", endLng);
        hashMap.put("startLat", startlat);
        hashMap.put("startLng", startlng);
        hashMap.put("phone", phone);
        hashMap.put("mainOrderId", orderid);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/getSameJourneyDetail", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    // A fragment detached before the reply arrives has no activity, so the reply
                    // is dropped.
                    if (getActivity() != null) {
                        int result = res.getInt("code");
                        String message = res.getString("message");
                        // Only code 1 is treated as success; the message is read first because
                        // both branches may need it.
                        if (result == 1) {
                            final JSONArray data = res.getJSONArray("data");
                            list.clear();
                            // Each entry overwrites the group fields, so they end up holding the
                            // last entry's values. With two entries, maxNum, needNum, the times
                            // and maid all come from index 1.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                maxNum = jsonObject.getInt("maxPeopleNum");
                                needNum = jsonObject.getInt("needPeopleNum");
                                startTime = jsonObject.getString("startDateTime");
                                endTime = jsonObject.getString("endDateTime");
                                maid = jsonObject.getString("mainOrderId");
                                JoinagroupBean joinagroupBean = new JoinagroupBean();
                                // Row time is startDay, a space, then startTime-endTime; for
                                // example, "Mon" with "08:00" and "09:00" gives "Mon 08:00-09:00".
                                joinagroupBean.setTime(jsonObject.getString("startDay") + " " + jsonObject.getString("startTime") + "-" + jsonObject.getString("endTime"));
                                // endDistance is parsed as a double and shown in Java's text form,
                                // so a value of 3 becomes "3.0".
                                joinagroupBean.setDistance(String.valueOf(jsonObject.getDouble("endDistance")));
                                joinagroupBean.setStartaddress(jsonObject.getString("startAddr"));
                                joinagroupBean.setEndaddress(jsonObject.getString("endAddr"));
                                list.add(joinagroupBean);
                            }
                            // View changes are posted with runOnUiThread so they happen on the
                            // main thread, whichever thread delivers the callback.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The page may have left its screen while the answer was on its way.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Picks the label prefix by group size: 4, 3 and 2 seats each
                                    // have their own text, and any other size leaves the label as
                                    // the layout set it.
                                    if(maxNum==4){
                                        maxPeopleNum.setText("经济拼车•"+maxNum+"人拼•");
                                    }else if(maxNum==3){
                                        maxPeopleNum.setText("小资拼车•"+maxNum+"人拼•");
                                    }else if(maxNum==2){
                                        maxPeopleNum.setText("豪华拼车•"+maxNum+"人拼•");
                                    }
                                    // The free-seat count is shown even when it is 0; the
                                    // reservation click is what turns 0 into the seats-short
                                    // toast.
                                    needPeopleNum.setText("还差"+needNum+"人");
                                    // A new layout manager and adapter are created for each reply,
                                    // so the list shows the freshly cleared and refilled rows.
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                                    stroke_rv.setLayoutManager(linearLayoutManager);
                                    stroke_rv.setHasFixedSize(true);
                                    JoinlnDetailsAdapter adapter = new JoinlnDetailsAdapter(getActivity(), list);
                                    stroke_rv.setAdapter(adapter);
                                    // data is the same array the loop read, so markers and list
                                    // rows come from the same entries.
                                    setfromandtoMarker(data);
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
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    //自定义终点标记
    private void setfromandtoMarker(JSONArray data) {
        try {
            for (int i = 0; i < data.length(); i++) {
                // Inflated with a null parent because the view is only turned into a bitmap by
                // fromView and is never attached to a layout.
                View customstart = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerend, null);
                TextView startmarker = (TextView) customstart.findViewById(R.id.endmarker);
                startmarker.setText(data.getJSONObject(i).getString("endAddr"));
                LatLng latLng = new LatLng(data.getJSONObject(i).getDouble("endLat"), data.getJSONObject(i).getDouble("endLng"));
                aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(customstart)));
                // The recentre happens only when the first entry has a nonzero latitude and a
                // nonzero longitude; a zero in either skips it.
                if(data.getJSONObject(0).getDouble("endLat")!=0&&data.getJSONObject(0).getDouble("endLng")!=0){
                    // new Handler() binds to the calling thread's looper; this method runs inside
                    // the main-thread runnable, so the delayed move also runs on the main thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("TAG", "run: " );
                            try {
                                // The move target is always index 0, re-read from the array when
                                // the delay ends.
                                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng( data.getJSONObject(0).getDouble("endLat"), data.getJSONObject(0).getDouble("endLng"))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    },300);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * The two handles swap visibility so that only one shows at a time: the bottom handle hides
     * the journey list, and the top handle shows it again.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            case R.id.button_reservation:
                // needNum is 0 when no seat is free, and also before the same-journey reply has
                // arrived.
                if (needNum==0){
                    ToastUtils.showToast(getActivity(),"座位不足");
                }else{
                    // The branch follows the label set in initview, not whetherOrdersx itself;
                    // trim makes surrounding spaces irrelevant.
                    if (TextUtils.equals(button_reservation.getText().toString().trim(),"加入拼团")){
                        // A join sends the rider's own coordinates, times and start area code with
                        // joinOrReplace 0; the change branch below sends joinOrReplace 1 and the
                        // rider's own sub-order id instead.
                        HashMap<String, String> hashadd = new HashMap<>();
                        hashadd.put("joinMainOrderId",orderid);
                        hashadd.put("phone",phone);
                        hashadd.put("joinOrReplace",String.valueOf(0));//加入拼团或者更换拼团
                        hashadd.put("myEndLat",endLat);//结束位置纬度
                        hashadd.put("myEndLng",endLng);//结束位置经度
                        hashadd.put("myEndTime", oneselfendTime);//离开时间
                        hashadd.put("myStartLat",startlat);//出发位置纬度
                        hashadd.put("myStartLng",startlng);//出发位置经度
                        hashadd.put("myStartTime", oneselfstarttime);//出发时间
                        hashadd.put("startAdcode",adcodes);//区域编号
                        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck", hashadd, getActivity(), new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    if(getActivity()!=null){
                                        int result = res.getInt("code");
                                        String message = res.getString("message");
                                        // Code 1 with data carries the group status and warning
                                        // fields; code 1 with null data, or any other code, shows
                                        // the server message.
                                        if (result == 1) {
                                            if(!res.isNull("data")){
                                                // Every one of these keys must be present, because
                                                // getString and getBoolean throw when a key is
                                                // absent and the whole reply then ends in the catch
                                                // block.
                                                final  String mainStatus=res.getJSONObject("data").getString("mainStatus");
                                                final  boolean  isWarnFrame =res.getJSONObject("data").getBoolean("isWarnFrame");
                                                final  boolean    canNext =res.getJSONObject("data").getBoolean("canNext");
                                                final String  warnFrameTitle=res.getJSONObject("data").getString("warnFrameTitle");
                                                final String warnFrameContent=res.getJSONObject("data").getString("warnFrameContent");
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // An empty status ends the handling without any
                                                        // message.
                                                        if (TextUtils.isEmpty(mainStatus)){
                                                            return;
                                                        }
                                                        // Status "0" continues: a warning goes through
                                                        // initwhethercancel first, otherwise the order is
                                                        // confirmed directly with the group's times and
                                                        // size. Statuses "1" to "4" and "5" or "6" only show
                                                        // toasts, and any other status does nothing.
                                                        switch (mainStatus){
                                                            case "0":  //表示还没拼团成功，可以加入
                                                                if (isWarnFrame){
                                                                    initwhethercancel(warnFrameTitle,warnFrameContent,canNext);
                                                                }else{
                                                                    initDetermineorder(startTime,endTime,maxNum,rider_phonex);
                                                                }
                                                                break;
                                                            case "1": case "2":case "3": case "4":
                                                                ToastUtils.showToast(getActivity(),"订单已拼成");
                                                                break;
                                                            case "5":   case "6":
                                                                ToastUtils.showToast(getActivity(),"订单已失效");
                                                                break;
                                                        }
                                                    }
                                                });

                                            }else{
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showToast(getActivity(),message);
                                                    }
                                                });
                                            }
                                        }else {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(getActivity(),message);
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }else{
                        if (TextUtils.equals(button_reservation.getText().toString().trim(),"更换拼团")){
                            // The change check sends only the group id, phone, joinOrReplace 1 and
                            // mySubOrderId, with no coordinates or times.
                            HashMap<String, String> hashreplace = new HashMap<>();
                            hashreplace.put("joinMainOrderId",orderid);
                            hashreplace.put("phone",phone);
                            hashreplace.put("joinOrReplace",String.valueOf(1));//加入拼团或者更换拼团
                            hashreplace.put("mySubOrderId",oneselfids);//自己的子订单ID
                            NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck", hashreplace, getActivity(), new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    try {
                                        if(getActivity()!=null){
                                            int result = res.getInt("code");
                                            String message = res.getString("message");
                                            if (result == 1) {
                                                if(!res.isNull("data")){
                                                    final  String mainStatus=res.getJSONObject("data").getString("mainStatus");
                                                    final  boolean  isWarnFrame =res.getJSONObject("data").getBoolean("isWarnFrame");
                                                    final  boolean    canNext =res.getJSONObject("data").getBoolean("canNext");
                                                    final String  warnFrameTitle=res.getJSONObject("data").getString("warnFrameTitle");
                                                    final String warnFrameContent=res.getJSONObject("data").getString("warnFrameContent");
                                                    // The payment fields are read only when canNext is
                                                    // true; they are stored in fields so the dialogs
                                                    // built later can read them.
                                                    if (canNext){
                                                        replacepreOrderId=res.getJSONObject("data").getString("preOrderId");
                                                        replaceisNoPayment =res.getJSONObject("data").getBoolean("isNoPayment");
                                                        replacepayOrderId =res.getJSONObject("data").getString("payOrderId");
                                                        replaceamount =res.getJSONObject("data").getString("amount");
                                                        replacepeopleNum =res.getJSONObject("data").getString("peopleNum");
                                                        replacemileage =res.getJSONObject("data").getString("mileage");
                                                        replacecarPeopleType =res.getJSONObject("data").getInt("carPeopleType");
                                                    }
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (TextUtils.isEmpty(mainStatus)){
                                                                return;
                                                            }
                                                            switch (mainStatus){
                                                                case "0":  //表示还没拼团成功，可以加入
                                                                    // With a warning there are three cases. An unpaid
                                                                    // order that may proceed opens the no-payment
                                                                    // dialog. A blocked one opens initwhethercancel with
                                                                    // canNext false, so its confirm only closes it. Any
                                                                    // other allowed case opens the replacement dialog,
                                                                    // which leads to payment.
                                                                    if (isWarnFrame==true){
                                                                        if(replaceisNoPayment==true&&canNext){
                                                                            if (dialog1==null){
                                                                                dialog1=dialog_nopayment(getActivity(),replacepreOrderId,replacepayOrderId,warnFrameContent,replaceisNoPayment,warnFrameTitle);
                                                                                dialog1.show();
                                                                            }else{
                                                                                // A held no-payment dialog is shown again only if it
                                                                                // is not already on screen.
                                                                                if (!dialog1.isShowing()){dialog1.show();}
                                                                            }
                                                                        }else if (!canNext){
                                                                            initwhethercancel(warnFrameTitle,warnFrameContent,canNext);
                                                                        }else{
                                                                            // A new replacement dialog is built unless one is
                                                                            // already on screen, so repeated taps do not stack
                                                                            // two dialogs.
                                                                            if (dialog==null || !dialog.isShowing()){
                                                                                dialog=dialog_replace(getActivity(),replaceamount,replacepeopleNum,String.valueOf(replacecarPeopleType),replacemileage,replacepreOrderId,warnFrameContent,warnFrameTitle);
                                                                                dialog.show();
                                                                            }
                                                                        }
                                                                    }else{
                                                                        // Without a warning, the pay screen opens straight
                                                                        // away, but only when canNext is true; otherwise
                                                                        // nothing happens.
                                                                        if (canNext==true){
                                                                            Intent intent_pay = new Intent(getActivity(), CarpoolPayActivity.class);
                                                                            intent_pay.putExtra("preOrderId", replacepreOrderId);
                                                                            intent_pay.putExtra("amount", replaceamount);
                                                                            intent_pay.putExtra("peopleNum", replacepeopleNum);
                                                                            intent_pay.putExtra("carPeopleType", String.valueOf(replacecarPeopleType));
                                                                            intent_pay.putExtra("mileage",replacemileage);
                                                                            // 102 goes in both as an extra and as the request
                                                                            // code; onActivityResult reacts only to request code
                                                                            // 102.
                                                                            intent_pay.putExtra("code",102);
                                                                            startActivityForResult(intent_pay,102);
                                                                        }
                                                                    }
                                                                    break;
                                                                case "1": case "2":case "3": case "4":
                                                                    ToastUtils.showToast(getActivity(),"订单已拼成");
                                                                    break;
                                                                case "5":   case "6":
                                                                    ToastUtils.showToast(getActivity(),"订单已失效");
                                                                    break;
                                                            }
                                                        }
                                                    });

                                                }else{
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ToastUtils.showToast(getActivity(),message);
                                                        }
                                                    });
                                                }
                                            }else {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showToast(getActivity(),message);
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
                    }
                }
                break;
        }
    }
    //订单确认
    private void initDetermineorder(String startTime, String endTime,int mun,String edit_phone) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("endAdcode",endAdcodes);
        hashMap.put("endAddressDetails",endAddressDetailss);
        // String.valueOf on a null String field yields the text "null", whereas the plain puts
        // store a null value.
        hashMap.put("endLat",String.valueOf(endLat));
        hashMap.put("endAdcodeName",endAdcodeNames);
        hashMap.put("endLng",String.valueOf(endLng));
        hashMap.put("startAdcode",adcodes);
        hashMap.put("startAdcodeName",startAdcodeNames);
        hashMap.put("startLng",String.valueOf(startlng));
        hashMap.put("startAddressDetails",startAddressDetailss);
        hashMap.put("startLat",String.valueOf(startlat));
        // The leave times are left out when null, which is the case until the same-journey reply
        // has set them.
        if (endTime != null) {
            hashMap.put("endLeaveTime", endTime);
        }if (startTime != null) {
            hashMap.put("startLeaveTime", startTime);
        }
        hashMap.put("orderMaxPeopleNum",String.valueOf(mun));//最大人数
        // isProxy follows callcaller: "0" sends 0 alone, "1" sends 1 plus the rider phone, and any
        // other value, null included, sends neither key.
        if (TextUtils.equals(callcaller, "0")) {
            hashMap.put("isProxy", "0");
        } else if (TextUtils.equals(callcaller, "1")) {
            hashMap.put("isProxy", "1");
            hashMap.put("riderPhone", edit_phone);
        }
        hashMap.put("mileage", mileages);
        hashMap.put("orderSource", "0");
        hashMap.put("peopleNum", peopleNumx);
        hashMap.put("phone", phone);
        hashMap.put("prepareOrderType","1");//前序订单类型
        // maid comes from the last same-journey entry, which is the group being joined.
        hashMap.put("joinOrderId",maid);
        // exceptionCase is sent only when a value was passed in; the other optional strings go in
        // even when null.
        if(exceptionCasex!=null){
            hashMap.put("exceptionCase", exceptionCasex);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/confirm", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if(getActivity()!=null){
                        int result = res.getInt("code");
                        String message = res.getString("message");
                        if (result == 1) {
                            if(!res.isNull("data")){
                                JSONObject data = res.getJSONObject("data");
                                final String amount = data.getString("amount");
                                final String peopleNum = data.getString("peopleNum");
                                final String carPeopleType = data.getString("carPeopleType");
                                final String mileage = data.getString("mileage");
                               final String preOrderId = data.getString("preOrderId");
                                if(getActivity()!=null){
                                   getActivity(). runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent intent_pay = new Intent(getActivity(), CarpoolPayActivity.class);
                                            intent_pay.putExtra("preOrderId", preOrderId);
                                            intent_pay.putExtra("amount", amount);
                                            intent_pay.putExtra("peopleNum", peopleNum);
                                            intent_pay.putExtra("carPeopleType", carPeopleType);
                                            intent_pay.putExtra("mileage",mileage);
                                            intent_pay.putExtra("code",102);
                                            // Request code 102 routes the pay screen's result into
                                            // onActivityResult.
                                            startActivityForResult(intent_pay,102);
                                        }
                                    });
                                }
                            }else{
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(getActivity(),message);
                                    }
                                });
                            }
                        }else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A spinner still held from the no-payment flow is dismissed
                                    // before the error toast appears.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    ToastUtils.showToast(getActivity(),message);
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
  @Override
  public void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (data!=null&&requestCode==102){
          String parentid=data.getStringExtra("mainOrderId");
          String childid=data.getStringExtra("subOrderId");
          initfindOrderDetail(parentid,childid,phone);
      }
  }
    ///////////////////////////////查询当前订单详情
    private void initfindOrderDetail(String parentOrderId, String childOrderId, String phone) {
        HashMap<String, String> hashMap1 = new HashMap<>();
        if (parentOrderId != null) {
            hashMap1.put("mainOrderId", parentOrderId);
        }
        if (childOrderId != null) {
            hashMap1.put("subOrderId", childOrderId);
        }
        if (phone != null) {
            hashMap1.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashMap1, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if(getActivity()!=null){
                        int result = res.getInt("code");
                        if (result == 1) {
                            if(!res.isNull("data")){
                                // All three keys are read before switching threads, so a missing
                                // key ends in the catch block and nothing on screen changes.
                                final int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                                final String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                final String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                getActivity(). runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (subOrderStatus>=1){
                                            Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                            intent.putExtra("mainOrderId", mainOrderId);
                                            intent.putExtra("subOrderId", subOrderId);
                                            intent.putExtra("type","2");
                                            // The host activity starts the details screen with
                                            // plain startActivity, so no result comes back to this
                                            // fragment.
                                            getActivity().startActivity(intent);
                                            // The string event goes to the default EventBus, and
                                            // subscribers of that bus decide what it closes.
                                            EventBus.getDefault().post("closeorderlist");
                                        }else{
                                            Intent intent = new Intent();
                                            intent.putExtra("mainOrderId", mainOrderId);
                                            intent.putExtra("subOrderId", subOrderId);
                                            // setResult only records 202 and the ids for the host
                                            // activity's caller; they are delivered when that
                                            // activity finishes.
                                            getActivity().setResult(202,intent);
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
    /**
     * Builds, without showing it, a full-screen untitled dialog on replace_layout with the warning
     * title and text. Confirm closes it and opens the pay screen with request code 102 using the
     * given values; cancel only closes it.
     */
    public Dialog dialog_replace(Context context, String amount, String peopleNum,String carPeopleType,String mileage, String preOrderId, String preMsg, String title) {
            final Dialog dialog = new Dialog(context);//创建对话框
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The line_font colour at alpha 200 out of 255 gives a partly see-through backdrop.
            Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
            d.setAlpha(200);
            dialog.setContentView(R.layout.replace_layout);//对话框的布局
            // MATCH_PARENT in both directions makes the dialog window cover the screen, so the
            // tinted background acts as a full-screen overlay.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//设置Dialog大小
            dialog.getWindow().setBackgroundDrawable(d);
            TextView text_premsg=(TextView) dialog.findViewById(R.id.text_premsg);
             text_premsg.setText(preMsg);
            TextView customText= (TextView) dialog.findViewById(R.id.customText);
            customText.setText(title);
            Button  confirm=(Button)dialog.findViewById(R.id.confirm);
            confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the pay screen starts, so it is not left open behind
                // it.
                dialog.dismiss();//关闭对话框
                Intent intent_pay = new Intent(getActivity(), CarpoolPayActivity.class);
                intent_pay.putExtra("preOrderId",preOrderId);
                intent_pay.putExtra("amount", amount);
                intent_pay.putExtra("peopleNum", peopleNum);
                intent_pay.putExtra("carPeopleType", carPeopleType);
                intent_pay.putExtra("mileage",mileage);
                intent_pay.putExtra("code",102);
                startActivityForResult(intent_pay,102);
            }
        });
            Button cancel=(Button)dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//关闭对话框
            }
        });
          return dialog;
    }
    /////////////////////////////////完成支付
    public Dialog dialog_nopayment(Context context, String preOrderIdx, String replacepayOrderId, String preMeg, Boolean isNoPayment, String title) {
        final Dialog dialog = new Dialog(context);//创建对话框
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);//对话框的布局
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//设置Dialog大小
        dialog.getWindow().setBackgroundDrawable(d);
        TextView text_premsg=(TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(preMeg);
        TextView customText= (TextView) dialog.findViewById(R.id.customText);
        customText.setText(title);
        Button  confirm=(Button)dialog.findViewById(R.id.confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//关闭对话框
                HashMap<String, String> hashMap = new HashMap<>();
                // The order ids are added only when not null, while phone is always put.
                if (preOrderIdx != null) {
                    hashMap.put("orderId", preOrderIdx);
                }
                if (replacepayOrderId != null) {
                    hashMap.put("payOrderId", replacepayOrderId);
                }
                // String.valueOf on the Boolean sends "true" or "false", or "null" when it is
                // null.
                hashMap.put("isNoPayment", String.valueOf(isNoPayment));
                hashMap.put("phone", phone);
                // The spinner is shown before the request is sent; each reply path below dismisses
                // it and clears the field.
                initloading();
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (getActivity() != null) {
                                int code = res.getInt("code");
                                String message = res.getString("message");
                                if (code == 1) {
                                    // Code 1 with data carries the settled main and sub-order ids;
                                    // code 1 without data, or another code, only shows the
                                    // message.
                                    if (!res.isNull("data")) {
                                       final String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                      final String   subOrderId = res.getJSONObject("data").getString("subOrderId");
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(getActivity(), message);
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                // The spinner is gone before the detail lookup
                                                // starts, so it does not stay over the next screen.
                                                initfindOrderDetail(mainOrderId,subOrderId,phone);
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
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        Button cancel=(Button)dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();//关闭对话框
            }
        });
        return dialog;
    }
    //提示确认对话框
    private void  initwhethercancel(String warnFrameTitle, String warnFrameContent, Boolean canNext) {
        try {
            if(getActivity()!=null){
                final Dialog dialog = new Dialog(getActivity());//创建对话框
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                Drawable d = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.line_font));
                d.setAlpha(200);
                dialog.setContentView(R.layout.replace_layout);//对话框的布局
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);//设置Dialog大小
                dialog.getWindow().setBackgroundDrawable(d);
                Button button_determine = (Button) dialog.findViewById(R.id.confirm);
                Button button_manymore = (Button) dialog.findViewById(R.id.cancel);
                TextView cancel_text=(TextView) dialog.findViewById(R.id.text_premsg);
                TextView cancel_title=(TextView) dialog.findViewById(R.id.customText);
                // The title and text go into the same views that dialog_replace and
                // dialog_nopayment use in replace_layout.
                cancel_title.setText(warnFrameTitle);
                cancel_text.setText(warnFrameContent);
                button_determine.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(canNext==true){
                            dialog.dismiss();//关闭对话框
                            // Reads the group fields at click time, so the values sent are
                            // whatever the same-journey reply last stored.
                            initDetermineorder(startTime,endTime,maxNum,rider_phonex);
                        }else{
                            dialog.dismiss();//关闭对话框
                        }
                    }
                });
                button_manymore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();//关闭对话框
                    }
                });
                // setCancelable(false) stops the back key and outside taps from closing the
                // dialog, so only the two buttons can.
                dialog.setCancelable(false);
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * The MapView must receive the fragment's resume, pause and destroy calls; mapview is null
     * until onCreateView has run, hence the checks.
     */
    @Override
    public void onResume() {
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
        if (mapview != null) {
            mapview.onDestroy();
        }
        super.onDestroy();
    }
    /**
     * Creates and shows a spinner only when none is held and the activity is present and not
     * finishing; a second call while one is held does nothing.
     */
    private void initloading() {
        if(loadingDialog == null&&getActivity()!=null&&!getActivity().isFinishing()){
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
    }
}
