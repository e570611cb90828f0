/*
 * Shows a shared ride whose end point matches the user's trip and lets the user join it, or move
 * an existing booking into it, and then pay. On creation it loads the matching journeys into a
 * list and places end-point markers on the map. The reservation button then runs a server check,
 * an order confirmation and a bottom payment sheet. Payment goes through WeChat, Alipay or account
 * balance plus an SMS code. Each payment route ends in the same call-back and order-detail
 * requests, which either open a failure-detail screen or hand the order ids back to the host
 * activity as result 201. Order ids, dialogs and the countdown timer sit in fields that these
 * asynchronous callbacks share.
 */
package com.quarilor.consumer_android.Carpool.JoinInDetails;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Carpool.CarpoolFailureDetailsActivity;
import com.quarilor.consumer_android.Carpool.RechargeActivity;
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.Entity.JoinagroupBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.PwdEditTextx;
import com.quarilor.consumer_android.Utils.PwdKeyboardViewx;
import com.quarilor.consumer_android.alipay.PayResult;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OnClickListener covers the two list toggles and the reservation button. OnInputFinishListener
 * lets the code box built in dialog_password report a finished entry to onInputFinish.
 */
public class JoinInDetailsEndFragment extends Fragment implements View.OnClickListener, PwdEditTextx.OnInputFinishListener {
    ///加入拼团的终点fragment
    private MapView mapview;
    /**
     * Taken from mapview once in initMap and then reused for markers and camera moves; it stays
     * null until initMap has run, so initMap must come before initdata.
     */
    private AMap aMap;
    /**
     * Header labels filled by initdata from the last journey entry: tier and seat count in one,
     * missing passengers in the other.
     */
    private TextView maxPeopleNum, needPeopleNum;
    /**
     * Shows the journeys in list; the two toggle rows in onClick hide and show it.
     */
    private RecyclerView stroke_rv;
    /**
     * Its visible text is the state that picks the join or replace flow in onClick, so the label
     * set in initview must match the strings compared there.
     */
    private Button button_reservation;
    private LinearLayout tostart_bottom, tostart_top;
    /**
     * Rows for the journey list. initdata clears and refills it, and the adapter holds this same
     * list object and reads from it directly.
     */
    private List<JoinagroupBean> list = new ArrayList<>();
    /**
     * maxNum and needNum are overwritten for each entry in initdata, so they end up holding the
     * last entry's values; needNum 0 blocks the reservation button. refresh is 0 until showpay
     * builds the payment sheet and 1 afterwards, which gates the view writes in initbalancecheck.
     */
    private int maxNum, needNum, refresh;
    /**
     * Most of these come from the constructor or the restored arguments. startTime, endTime and
     * maid come from the last journey entry in initdata, phone comes from shared preferences, and
     * cpcoin comes from initbalancecheck, where it stays null until the first successful answer.
     */
    private String adcodes, startAddressDetailss, startAdcodeNames, endAdcodes, endAddressDetailss,
            endAdcodeNames, mileages, oneselfids, peopleNumx, exceptionCasex, startTime, endTime, maid, callcaller, phone, cpcoin, whetherOrdersx, rider_phonex;
    /**
     * Trip coordinates and the user's own time window, passed as text straight into the request
     * maps; orderid is the shared ride being viewed and doubles as the restore marker in
     * onCreateView.
     */
    private String startlat, startlng, oneselfendTime, oneselfstarttime, orderid, endLat, endLng;
    /**
     * These views belong to the payment sheet built by the latest showpay call; each new sheet
     * reassigns them, and they are null before the first one.
     */
    private CheckBox pay_wechat, pay_alipay, pay_balance, pay_gold;
    private TextView text_balace, text_gold;
    /**
     * dialog holds the replace confirmation from dialog_replace and dialog1 holds the no-payment
     * confirmation from dialog_nopayment; each is kept so a second check does not stack a second
     * copy on screen.
     */
    private Dialog dialog, dialog1;
    private RelativeLayout obtain_yz;
    /**
     * Only created when it is null and the activity is alive, and every dismiss path sets it back
     * to null, so at most one loading dialog is tracked at a time.
     */
    private Dialog loadingDialog;
    /**
     * The bottom payment sheet from showpay; the Alipay success path, the balance code path and
     * onGetMessage all dismiss it.
     */
    private Dialog dialog_pay;
    /**
     * Holds the dialog from dialog_Insufficientbalance; its own buttons close it through this
     * field, not through a local variable.
     */
    private Dialog dialog_difference = null;
    /**
     * The code entry box from dialog_password; it is cleared when the server rejects a code.
     */
    private PwdEditTextx editText;

    /**
     * Value of msg.what for the map that the Alipay thread in initpay posts to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Value of msg.what that the SDK_AUTH_FLAG branch of mHandler reacts to.
     */
    private static final int SDK_AUTH_FLAG = 2;
    /**
     * Time of the last accepted tap on the pay button, used for the 500 ms double-tap filter in
     * showpay.
     */
    private long lastClick;
    /**
     * The Alipay job started by initpay; it is kept so mHandler.removeCallbacks can name it after
     * the order resolves and in onDestroy.
     */
    private Runnable payRunnable;
    /**
     * Summary popup from initSearchPopupWindow, shown under the rules icon of the payment sheet.
     */
    private PopupWindow popu_pay;
    /**
     * mainorderId and payOrderId are copied from payOrderDto in every initpay branch and sent by
     * each call-back request; payid comes from the balance branch's body and goes with the SMS
     * code check in onInputFinish.
     */
    private String payOrderId,mainorderId,payid;
    /**
     * The countdown text on the code dialog that TimeCount rewrites.
     */
    private TextView verification_code;
    /**
     * The 60-second resend countdown; a new one is started after each successful code request, and
     * the close, success and destroy paths cancel it.
     */
    private TimeCount time;
    /**
     * Built once by dialog_password and then only re-shown, so editText, obtain_yz and
     * verification_code keep pointing at its views.
     */
    private Dialog dialog_code = null;

    /**
     * Receives the result map that the Alipay thread sends. The no-argument Handler binds to the
     * looper of the thread that creates the fragment, which puts handleMessage on the main thread,
     * where views and dialogs may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {


                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息

                    // The status string selects the branch; any status other than the one the
                    // comment below names as success falls through and does nothing, leaving the
                    // payment sheet open.
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Closes the payment sheet and stops any code countdown before the order
                        // is settled, so the user cannot pay a second time while the call-back
                        // runs.
                        dialog_pay.dismiss();
                        dialog_pay.cancel();
                        if (time!=null){
                            time.cancel();
                        }
                        // Only the non-null ids go into the request; a missing id is simply left
                        // out of the body rather than sent as null.
                        HashMap<String, String> hashMap = new HashMap<>();
                        if (mainorderId!=null){
                            hashMap.put("orderId",mainorderId);
                        }
                        if (payOrderId!=null){
                            hashMap.put("payOrderId",payOrderId);
                        }
                        // The check avoids a second spinner when one is already tracked, and
                        // avoids showing a dialog on a finishing activity, which would fail.
                        if (loadingDialog == null && getActivity() != null && !getActivity().isFinishing()) {
                            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                            loadingDialog.show();
                        }
                        String url = "https://api.carpool-service.example/userCarpool/order/callBack";
                        // The call-back request reports the settled main and sub order ids. An
                        // error result, or a success without data, closes the spinner and shows
                        // the server message instead.
                        NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    if (getActivity() != null) {
                                        String result = res.getString("result");
                                        String message = res.getString("message");

                                        if (result.equals("true")) {
                                            // When data is null the server message is toasted. A
                                            // data object that lacks mainOrderId or subOrderId
                                            // makes getString throw, which drops the whole answer
                                            // into the catch below.
                                            if (!(res.isNull("data"))) {
                                                String mainOrderIdValue = res.getJSONObject("data").getString("mainOrderId");
                                                String subOrderIdValue = res.getJSONObject("data").getString("subOrderId");
                                                // View and dialog work goes through runOnUiThread so
                                                // it runs on the main thread, whatever thread
                                                // NetworkUtils uses to deliver the answer.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        if (mHandler != null) {
                                                            // The Alipay job has already run by now; removing it
                                                            // by reference is harmless and clears any copy still
                                                            // queued on the handler.
                                                            mHandler.removeCallbacks(payRunnable);
                                                        }
                                                        HashMap<String, String> hashMap = new HashMap<>();
                                                        hashMap.put("mainOrderId", mainOrderIdValue);
                                                        hashMap.put("subOrderId", subOrderIdValue);
                                                        if (phone != null) {
                                                            hashMap.put("phone", phone);
                                                        }
                                                        String url = "https://api.carpool-service.example/userCarpool/order/findOrderDetail";
                                                        // Fetches the order detail with the ids just
                                                        // returned; its subOrderStatus decides where the
                                                        // user goes next.
                                                        NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                                                            @Override
                                                            public void onSuccess(JSONObject res) {
                                                                try {
                                                                    String result = res.getString("result");
                                                                    if (result.equals("true")) {
                                                                        if (!(res.isNull("data"))) {

                                                                            int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                                                                            String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                                                            String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                                                            getActivity().runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {


                                                                                    // A status of 1 or more opens
                                                                                    // CarpoolFailureDetailsActivity with type "2"; below
                                                                                    // 1 hands the ids back through setResult. For
                                                                                    // example, 0 returns result 201, and 2 opens the
                                                                                    // failure screen. Either way a matching string event
                                                                                    // goes out on EventBus.
                                                                                    if (subOrderStatus >= 1) {
                                                                                        Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                                                        intent.putExtra("mainOrderId", mainOrderId);
                                                                                        intent.putExtra("subOrderId", subOrderId);
                                                                                        intent.putExtra("type", "2");
                                                                                        getActivity().startActivity(intent);
                                                                                        EventBus.getDefault().post("closeorderlist");
                                                                                    } else {
                                                                                        Intent intent = new Intent();
                                                                                        intent.putExtra("mainOrderId", mainOrderId);
                                                                                        intent.putExtra("subOrderId", subOrderId);
                                                                                        // Result code 201 carries mainOrderId and subOrderId
                                                                                        // as extras to whichever screen started the host
                                                                                        // activity for a result.
                                                                                        getActivity().setResult(201, intent);
                                                                                        EventBus.getDefault().post("closeorderlist1");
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
                                                });

                                            } else {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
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


                                                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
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

                    break;
                // Reports the outcome of an authorisation result map: success only when both the
                // status and the result code match the values in the comment below, otherwise a
                // short failure toast.
                case SDK_AUTH_FLAG: {

                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功，具体状态码代表含义可参考授权接口文档
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 授权成功》

                        Log.i("StartFragment", "授权成功");
                    } else {
                        // 其他状态值则为授权失败

                        Toast.makeText(getActivity(), "授权失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                default:
                    break;
            }
        }
    };
    /**
     * Account balance as text from getTransTotalV2. It is null until the first successful check,
     * and while it or cpcoin is null the balance path only reruns the check.
     */
    private String balance = null;
    /**
     * The replace* fields carry the joinCheck answer in replace mode from the network callback to
     * the UI runnable. They are written only when canNext is true, so otherwise they keep whatever
     * an earlier check stored.
     */
    private String replacepreOrderId = null;
    private Boolean replaceisNoPayment = false;
    private String replacepayOrderId = null;
    private String replaceamount = null;
    private String replacepeopleNum = null;
    private String replacemileage = null;
    /**
     * The car tier from the replace check, turned into text with String.valueOf before it reaches
     * the dialogs and popup.
     */
    private int replacecarPeopleType = 0;

    /**
     * Stores every value in a field for immediate use and also copies them into the arguments
     * bundle, so a fragment rebuilt through the no-argument constructor can restore them in
     * onCreateView. whetherOrders picks the button label; callcallers chooses whether a rider
     * phone is sent.
     */
    public JoinInDetailsEndFragment(String endLats, String endLngs, String mainOrderId, String startLats, String startLngs,String whetherOrders
    ,String adcode, String startAddressDetails, String startAdcodeName, String endAdcode, String endAddressDetails,
                                    String endAdcodeName, String mileage, String oneselfid, String callcallers, String peopleNum, String exceptionCase
            , String rider_phone,String starttime,String endTime) {


        this.endLat = endLats;

        this.endLng = endLngs;
        this.orderid = mainOrderId;
        this.startlat = startLats;
        this.startlng = startLngs;
        this.whetherOrdersx = whetherOrders;
        this.adcodes=adcode;
        this.startAddressDetailss = startAddressDetails;
        this.startAdcodeNames = startAdcodeName;
        this.endAdcodes = endAdcode;
        this.endAddressDetailss = endAddressDetails;
        this.endAdcodeNames = endAdcodeName;
        this.mileages = mileage;
        this.oneselfids = oneselfid;
        this.callcaller = callcallers;
        this.peopleNumx = peopleNum;
        this.exceptionCasex = exceptionCase;
        this.rider_phonex=rider_phone;
        this.oneselfstarttime=starttime;
        this.oneselfendTime=endTime;
        Bundle args = new Bundle();
        // The array order must match the reads in onCreateView: index 0 is endLats, 2 is
        // mainOrderId and 19 is endTime. A new parameter has to be added here and read at the same
        // index there.
        args.putStringArray("values", new String[]{endLats, endLngs, mainOrderId, startLats, startLngs, whetherOrders, adcode, startAddressDetails,
                startAdcodeName, endAdcode, endAddressDetails, endAdcodeName, mileage, oneselfid, callcallers,
                peopleNum, exceptionCase, rider_phone, starttime, endTime});
        setArguments(args);


    }

    /**
     * Used by the system when it rebuilds the fragment; the values then come from the arguments,
     * in the order of the other constructor's parameters.
     */
    public JoinInDetailsEndFragment() {
    }

    /**
     * Restores the constructor values if needed, fixes the keyboard mode, inflates the layout and
     * hands it to initview, which starts the map and the first data request.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // orderid is null only when the no-argument constructor made this instance, such as after
        // the system recreates the fragment. getArguments then supplies the 20 values saved by the
        // other constructor.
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
        // Pan mode with an always-hidden keyboard keeps the map layout from being resized when the
        // code dialog's input takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View inflate = inflater.inflate(R.layout.joinlndetailsendfragment_layout, container, false);
        initview(inflate, savedInstanceState);

        return inflate;
    }

    /**
     * Reads the phone number, binds views and listeners, sets the button label, and then starts
     * the map before the journey request, because the markers added after that request need aMap.
     */
    private void initview(View inflate, Bundle savedInstanceState) {

        if (getActivity() != null) {
            // phone may stay null here; it is sent as is in the later request maps.
            SharedPreferences transition = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
            phone = transition.getString("phone", null);
        }
        // Resetting refresh means a balance answer that arrives before any payment sheet exists
        // does not touch text_balace or text_gold, which are still null.
        refresh = 0;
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
        // Removes any click listener on the call row, so tapping it does nothing on this page.
        call_ll.setOnClickListener(null);
        button_reservation.setOnClickListener(this);

        // Any value other than "0" gives the replace label, and the label alone later decides
        // which joinCheck request onClick sends.
        if (whetherOrdersx.equals("0")){
            button_reservation.setText("加入拼团");
        } else {
            button_reservation.setText("更换拼团");
        }
        // initMap must run first: initdata's answer calls setfromandtoMarker, which uses aMap.
        initMap(savedInstanceState);

        initdata();
        // EventBus throws if the same subscriber registers twice, so the check lets initview run
        // again without failing; onDestroy unregisters.
        if (!(EventBus.getDefault().isRegistered(this))) {
            EventBus.getDefault().register(this);
        }

    }

    /**
     * Forwards the saved state to the MapView and, the first time, sets up the map: no zoom or
     * location buttons, zoom level 12, and a location style with a custom icon and transparent
     * accuracy circle.
     */
    private void initMap(Bundle savedInstanceState) {
        // MapView needs its onCreate before getMap is used; onResume, onPause and onDestroy below
        // forward the rest of the lifecycle.
        mapview.onCreate(savedInstanceState);
        // The guard keeps the first AMap instance and its style if initMap runs again on the same
        // fragment.
        if (aMap == null) {

            aMap = mapview.getMap();

            aMap.getUiSettings().setZoomControlsEnabled(false);
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            aMap.moveCamera(CameraUpdateFactory.zoomTo(12));

            //自定义设置当前定位显示样式
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            // The icon comes from R.drawable.transparency, and the accuracy fill and stroke are
            // both transparent, so only that icon marks the position.
            myLocationStyle.myLocationType(1);
            myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.transparency));
            myLocationStyle.radiusFillColor(Color.TRANSPARENT);
            myLocationStyle.strokeColor(Color.TRANSPARENT);
            myLocationStyle.showMyLocation(true);//设置是否显示定位小蓝点，用于满足只想使用定位，不想使用定位小蓝点的场景，设置false以后图面上不再有定位蓝点的概念，但是会持续回调位置信息。
            //设置定位蓝点的Style
            aMap.setMyLocationStyle(myLocationStyle);

            aMap.setMyLocationEnabled(true);               //设置true表示启动显示定位蓝点

        }
    }

    /**
     * Asks getSameJourneyDetail for journeys matching this trip and fills the list, the header
     * labels and the map markers from the answer. A false result shows the server message instead.
     */
    private void initdata() {

        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("endLat", endLat);
        hashMap.put("endLng", endLng);
        hashMap.put("startLat", startlat);
        hashMap.put("startLng", startlng);
        // The request carries both end points, the user's phone and the ride being viewed as
        // mainOrderId.
        hashMap.put("phone", phone);
        hashMap.put("mainOrderId", orderid);
        String url = "https://api.carpool-service.example/userCarpool/order/getSameJourneyDetail";
        NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (getActivity() != null) {
                        String result = res.getString("result");
                        String message = res.getString("message");

                        if (result.equals("true")) {
                            JSONArray data = res.getJSONArray("data");
                            // Clearing first means a repeat call replaces the rows rather than
                            // appending duplicates.
                            list.clear();
                            for (int i = 0; i < data.length(); i++) {

                                JSONObject jsonObject = data.getJSONObject(i);
                                // These fields are overwritten on each pass, so after the loop
                                // they hold the last entry's values; later joins and confirmations
                                // use them, for example maid as joinOrderId.
                                maxNum = jsonObject.getInt("maxPeopleNum");
                                needNum = jsonObject.getInt("needPeopleNum");
                                startTime = jsonObject.getString("startDateTime");
                                endTime = jsonObject.getString("endDateTime");
                                maid = jsonObject.getString("mainOrderId");

                                JoinagroupBean joinagroupBean = new JoinagroupBean();
                                // Joins three server fields into one line; startDay "Mon",
                                // startTime "08:00" and endTime "08:30" give "Mon 08:00-08:30".
                                joinagroupBean.setTime(jsonObject.getString("startDay") + " " + jsonObject.getString("startTime") + "-" + jsonObject.getString("endTime"));
                                // The end distance is stored as text exactly as String.valueOf
                                // prints a double, so 2.5 shows as "2.5" and 3 as "3.0".
                                joinagroupBean.setDistance(String.valueOf(jsonObject.getDouble("endDistance")));
                                joinagroupBean.setStartaddress(jsonObject.getString("startAddr"));
                                joinagroupBean.setEndaddress(jsonObject.getString("endAddr"));
                                list.add(joinagroupBean);
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The page may have left its screen while the answer was on its way.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // A maxNum of 4, 3 or 2 gets one of three tier labels with the
                                    // seat count. Any other value leaves the label as the layout
                                    // had it.
                                    if (maxNum == 4) {
                                        maxPeopleNum.setText("经济拼车•" + maxNum + "人拼•");
                                    } else if (maxNum == 3) {
                                        maxPeopleNum.setText("小资拼车•" + maxNum + "人拼•");
                                    } else if (maxNum == 2) {
                                        maxPeopleNum.setText("豪华拼车•" + maxNum + "人拼•");
                                    }
                                    // For example, needNum 2 shows "还差2人".
                                    needPeopleNum.setText("还差" + needNum + "人");
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                                    stroke_rv.setLayoutManager(linearLayoutManager);

                                    stroke_rv.setHasFixedSize(true);
                                    // A fresh adapter is set on each answer; it shares the list
                                    // object filled above.
                                    JoinlnDetailsEndAdapter joinlnDetailsAdapter = new JoinlnDetailsEndAdapter(getActivity(), list);
                                    stroke_rv.setAdapter(joinlnDetailsAdapter);
                                    // Markers are added after the list so both come from the same
                                    // JSON array.
                                    setfromandtoMarker(data);
                                }
                            });
                        } else {

                            // Reached when result is not "true"; only the server message is shown
                            // and the list stays as it was.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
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
     * Adds one marker per journey at its end point, labelled with its end address, and then moves
     * the camera to the first entry's end point. A missing key in any entry stops the loop at that
     * entry.
     */
    private void setfromandtoMarker(JSONArray data) {

        try {
            for (int i = 0; i < data.length(); i++) {

                // Each marker gets its own inflated view, because fromView turns that view's
                // current look into the marker icon.
                View customstart = getActivity().getLayoutInflater().inflate(R.layout.customizemarkerend, null);
                TextView startmarker = (TextView) customstart.findViewById(R.id.endmarker);
                startmarker.setText(data.getJSONObject(i).getString("endAddr"));

                //定义终点坐标

                LatLng latLng = new LatLng(data.getJSONObject(i).getDouble("endLat"), data.getJSONObject(i).getDouble("endLng"));
                aMap.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromView(customstart)));

                // The move is queued for 300 ms later and only when the first entry's coordinates
                // are not both zero. The check and the move look at entry 0 on every pass, so one
                // move is queued per journey, all to the same point.
                if (data.getJSONObject(0).getDouble("endLat") != 0 && data.getJSONObject(0).getDouble("endLng") != 0) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("TAG", "run: ");
                            try {
                                aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(data.getJSONObject(0).getDouble("endLat"), data.getJSONObject(0).getDouble("endLng"))));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 300);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The two toggle rows collapse and expand the journey list, and the reservation button
        // starts the join or replace check.
        switch (view.getId()) {
            case R.id.tostart_bottom:

                // The collapse case swaps which toggle row is visible and hides the list; the
                // expand case below is its exact mirror.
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
                // needNum 0 means no seats are left, so no request is sent at all.
                if (needNum == 0) {

                    Toast toast = Toast.makeText(getActivity(), "座位不足", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // The join branch sends joinOrReplace 0 with the user's own coordinates, times
                    // and start area code so the server can test whether this trip fits the shared
                    // ride.
                    if (button_reservation.getText().toString().trim().equals("加入拼团")) {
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
                        String url = "https://api.carpool-service.example//userCarpool/order/joinCheck";
                        NetworkUtils.sendPost(url, hashadd, getActivity(), new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    if (getActivity()!=null){
                                        String result = res.getString("result");
                                        String message = res.getString("message");

                                        if (result.equals("true")) {
                                            if (!(res.isNull("data"))) {
                                                // All five fields must exist: a missing key makes
                                                // getString or getBoolean throw, and the catch drops
                                                // the answer without any toast.
                                                String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                                boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                                boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                                String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                                String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // In join mode, status "0" goes on, through the
                                                        // warning dialog when isWarnFrame is set. "1" to "4"
                                                        // toast "already formed" and "5" or "6" toast
                                                        // "expired"; any other value does nothing.
                                                        if (mainStatus.equals("0")){
                                                            if (isWarnFrame){
                                                                initwhethercancel(warnFrameTitle,warnFrameContent,canNext);
                                                            }else {
                                                                // Without a warning the order is confirmed straight
                                                                // away, using the times and seat count from the last
                                                                // journey entry and the rider phone from the
                                                                // constructor.
                                                                initDetermineorder(startTime,endTime,maxNum,rider_phonex);
                                                            }
                                                        }else if (mainStatus.equals("1")||mainStatus.equals("2")||mainStatus.equals("3")||mainStatus.equals("4")){
                                                            Toast toast = Toast.makeText(getActivity(), "订单已拼成", Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        }else if (mainStatus.equals("5")||mainStatus.equals("6")){

                                                            Toast toast = Toast.makeText(getActivity(), "订单已失效", Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        }
                                                    }
                                                });
                                            } else {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {


                                                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
                                                    }
                                                });
                                            }
                                        } else {

                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {


                                                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                    toast.show();
                                                }
                                            });
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else if (button_reservation.getText().toString().trim().equals("更换拼团")){
                            // The replace branch sends joinOrReplace 1 and the user's current sub
                            // order instead of trip coordinates.
                            HashMap<String, String> hashreplace = new HashMap<>();
                            hashreplace.put("joinMainOrderId", orderid);
                            hashreplace.put("phone", phone);
                            hashreplace.put("joinOrReplace", String.valueOf(1));
                            hashreplace.put("mySubOrderId", oneselfids);
                            String url = "https://api.carpool-service.example//userCarpool/order/joinCheck";
                            NetworkUtils.sendPost(url, hashreplace, getActivity(), new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    try {
                                        if (getActivity()!=null){
                                            String result = res.getString("result");
                                            String message = res.getString("message");

                                            if (result.equals("true")) {
                                                if (!(res.isNull("data"))) {
                                                    String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                                    boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                                    boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                                    String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                                    String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");
                                                    // The price, pre-order and payment fields are read
                                                    // only when the server allows the next step, and are
                                                    // parsed here on the callback's thread before the UI
                                                    // runnable reads them.
                                                    if (canNext){
                                                        replacepreOrderId = res.getJSONObject("data").getString("preOrderId");
                                                        replaceisNoPayment = res.getJSONObject("data").getBoolean("isNoPayment");
                                                        replacepayOrderId = res.getJSONObject("data").getString("payOrderId");
                                                        replaceamount = res.getJSONObject("data").getString("amount");
                                                        replacepeopleNum = res.getJSONObject("data").getString("peopleNum");
                                                        replacemileage = res.getJSONObject("data").getString("mileage");
                                                        replacecarPeopleType = res.getJSONObject("data").getInt("carPeopleType");

                                                    }

                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // Status "0" leads to one of three paths. A warning
                                                            // with isNoPayment and canNext shows the no-payment
                                                            // dialog. A warning with canNext false shows a
                                                            // notice that can only close. Otherwise the replace
                                                            // confirmation or, with no warning, the payment
                                                            // sheet appears.
                                                            if (mainStatus.equals("0")){
                                                                if (isWarnFrame){
                                                                    if (replaceisNoPayment&&canNext){
                                                                        if (dialog1 == null) {
                                                                            // dialog1 is built once from the values of the first
                                                                            // check that reaches here; later checks only re-show
                                                                            // it if it is hidden.
                                                                            dialog1 = dialog_nopayment(getActivity(), replacepreOrderId, replacepayOrderId, warnFrameContent, replaceisNoPayment,warnFrameTitle);
                                                                            dialog1.show();
                                                                        } else {
                                                                            if (!(dialog1.isShowing())) {
                                                                                dialog1.show();
                                                                            }
                                                                        }
                                                                    }else if (!canNext){
                                                                        // With canNext false, the confirm button of this
                                                                        // notice only closes it.
                                                                        initwhethercancel(warnFrameTitle,warnFrameContent,canNext);
                                                                    }else {

                                                                        // A new replace dialog is built unless the previous
                                                                        // one is still on screen, so it carries the newest
                                                                        // amount and pre-order id.
                                                                        if (dialog == null || !(dialog.isShowing())) {
                                                                            dialog = dialog_replace(getActivity(), replaceamount, replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replacepreOrderId, warnFrameContent,warnFrameTitle);
                                                                            dialog.show();
                                                                        }
                                                                    }
                                                                }else {
                                                                    if (canNext){
                                                                        // With no warning and canNext true, the sheet and
                                                                        // the summary popup open directly; with canNext
                                                                        // false nothing is shown.
                                                                        showpay(replaceamount, replacepreOrderId);
                                                                        initSearchPopupWindow(replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replaceamount);
                                                                    }
                                                                }
                                                            }else if (mainStatus.equals("1")||mainStatus.equals("2")||mainStatus.equals("3")||mainStatus.equals("4")){
                                                                Toast toast = Toast.makeText(getActivity(), "订单已拼成", Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                            }else {

                                                                // Unlike the join branch, every status other than
                                                                // "0" to "4" ends in the "expired" toast here.
                                                                Toast toast = Toast.makeText(getActivity(), "订单已失效", Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {


                                                            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                                            toast.show();
                                                        }
                                                    });
                                                }
                                            } else {

                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {


                                                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                                        toast.show();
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
                break;
        }
    }

    /**
     * Posts the full trip to the confirm request as a join of maid, with prepareOrderType "1" and
     * orderSource "0". On success the returned amount and preOrderId open the payment sheet, and
     * peopleNum, carPeopleType, mileage and amount fill the summary popup.
     */
    private void initDetermineorder(String startTime, String endTime, int mun, String edit_phone) {
        HashMap<String, String> hashMap = new HashMap<>();

        hashMap.put("endAdcode", endAdcodes);
        hashMap.put("endAddressDetails", endAddressDetailss);
        hashMap.put("endLat", String.valueOf(endLat));
        hashMap.put("endAdcodeName", endAdcodeNames);
        hashMap.put("endLng", String.valueOf(endLng));
        hashMap.put("startAdcode", adcodes);
        hashMap.put("startAdcodeName", startAdcodeNames);
        hashMap.put("startLng", String.valueOf(startlng));
        hashMap.put("startAddressDetails", startAddressDetailss);
        hashMap.put("startLat", String.valueOf(startlat));
        // Leave times are sent only when known, since HashMap would otherwise carry a null value
        // into the request.
        if (endTime != null) {
            hashMap.put("endLeaveTime", endTime);
        }
        if (startTime != null) {
            hashMap.put("startLeaveTime", startTime);
        }
        hashMap.put("orderMaxPeopleNum", String.valueOf(mun));

        // callcaller "1" sends isProxy "1" plus the rider phone passed in; "0" sends isProxy "0";
        // any other value sends no isProxy key at all.
        if (callcaller.equals("0")) {
            hashMap.put("isProxy", "0");
        } else if (callcaller.equals("1")) {
            hashMap.put("isProxy", "1");
            hashMap.put("riderPhone", edit_phone);
        }
        hashMap.put("mileage", mileages);

        hashMap.put("orderSource", "0");
        hashMap.put("peopleNum", peopleNumx);
        hashMap.put("phone", phone);
        hashMap.put("prepareOrderType", "1");
        hashMap.put("joinOrderId", maid);
        // exceptionCase is optional and is left out when null.
        if (exceptionCasex != null) {
            hashMap.put("exceptionCase", exceptionCasex);
        }
        String url = "https://api.carpool-service.example/userCarpool/order/confirm";
        NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (getActivity() != null) {
                        String result = res.getString("result");
                        String message = res.getString("message");

                        if (result.equals("true")) {
                            if (!(res.isNull("data"))) {
                                JSONObject dataobject = res.getJSONObject("data");
                                String amount = dataobject.getString("amount");
                                String peopleNum = dataobject.getString("peopleNum");
                                String carPeopleType = dataobject.getString("carPeopleType");
                                String mileage = dataobject.getString("mileage");
                                String preOrderId = dataobject.getString("preOrderId");
                                // Both calls run on the main thread; showpay builds and shows the
                                // sheet, and initSearchPopupWindow only prepares the popup the
                                // rules icon opens later.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showpay(amount, preOrderId);
                                        initSearchPopupWindow(peopleNum, carPeopleType, mileage, amount);
                                    }
                                });
                            } else {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });
                            }
                        } else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // This failure branch also closes a loading dialog that
                                    // another flow may have left open before showing the message.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }

                                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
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
     * Builds and shows a bottom payment sheet for one amount and order id. It wires the four
     * checkboxes so WeChat, Alipay and balance act as a single choice, with the coin option shown
     * only under balance. The pay button then checks funds and calls initpay. Any exception while
     * building is only logged, and the sheet may then not appear.
     */
    private void showpay(String amount, String orderId) {
        try {
            dialog_pay = new Dialog(getActivity());
            dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
            dialog_pay.setContentView(R.layout.carpool_pay);
            dialog_pay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
            dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
            // From here on initbalancecheck may update text_balace and text_gold, since they are
            // about to exist.
            refresh = 1;
            ImageView iv_pay = (ImageView) dialog_pay.findViewById(R.id.iv_pay);
            Button carpool_bt_pay = dialog_pay.findViewById(R.id.carpool_bt_pay);
            pay_wechat = (CheckBox) dialog_pay.findViewById(R.id.pay_wechat);
            pay_alipay = (CheckBox) dialog_pay.findViewById(R.id.pay_alipay);
            ImageView pay_rules = (ImageView) dialog_pay.findViewById(R.id.pay_rules);
            TextView pay_price = (TextView) dialog_pay.findViewById(R.id.pay_price);

            RelativeLayout pay_wechat_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_wechat_rl);
            RelativeLayout pay_alipay_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_alipay_rl);
            pay_balance = (CheckBox) dialog_pay.findViewById(R.id.pay_balance);
            text_balace = (TextView) dialog_pay.findViewById(R.id.text_balace);
            RelativeLayout pay_balance_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_balance_rl);
            // Shows whatever balance holds at this moment; a later initbalancecheck answer
            // rewrites this text while refresh is 1.
            text_balace.setText("(可用￥" + balance + "）");
            pay_gold = (CheckBox) dialog_pay.findViewById(R.id.pay_gold);
            RelativeLayout pay_gold_rl = (RelativeLayout) dialog_pay.findViewById(R.id.pay_gold_rl);
            text_gold = dialog_pay.findViewById(R.id.text_gold);
            // The same coin figure appears twice, once as a count and once as the amount it
            // covers.
            text_gold.setText("可用" + cpcoin + "拼车币抵用" + cpcoin + "元");
            if (amount != null) {
                pay_price.setText(amount);
            }


            iv_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog_pay.dismiss();
                    dialog_pay.cancel();
                }
            });
            carpool_bt_pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Ignored taps do not move lastClick. A tap at 1000 ms is accepted, one at
                    // 1300 ms is dropped, and one at 1600 ms is accepted because 600 ms have
                    // passed since 1000.
                    if (System.currentTimeMillis() - lastClick <= 500) {
                        return;

                    }
                    lastClick = System.currentTimeMillis();
                    // With WeChat chosen, wxLogin warns when the app is missing and the tap stops
                    // here; otherwise it goes on to initpay below.
                    if (pay_wechat.isChecked()) {
                        wxLogin();
                        if (!MyApplication.mWXapi.isWXAppInstalled()) {
                            return;
                        }
                    }
                    // WeChat and Alipay go straight to initpay; the checks below only apply to
                    // balance payment.
                    if (pay_wechat.isChecked() || pay_alipay.isChecked()) {
                        initpay(amount, orderId);
                    }
                    if (!pay_balance.isChecked()) {
                        return;
                    }
                    // Without a known balance and coin figure the check is rerun and this tap
                    // ends, so the user taps again once the figures arrive.
                    if (balance == null || cpcoin == null) {
                        initbalancecheck();
                        return;
                    }

                    // Formats to at least one integer digit and exactly two decimals, so amount
                    // "12.5" becomes "12.50" and the comparisons use the same scale.
                    Double amount1 = Double.valueOf(amount);
                    DecimalFormat df = new DecimalFormat("#####0.00");
                    String str = df.format(amount1);

                    //两个相加金额
                    Double cpcoin1 = Double.valueOf(cpcoin);
                    DecimalFormat df1 = new DecimalFormat("#####0.00");
                    String pinichebi = df1.format(cpcoin1);
                    // balancecoin is what MyDouble.sum returns for the balance and the formatted
                    // coin value; it is compared against the amount when the coin box is ticked.
                    double balancecoin = MyDouble.sum(Double.valueOf(balance), Double.valueOf(pinichebi));

                    BigDecimal data1 = new BigDecimal(balance);
                    BigDecimal data2 = new BigDecimal(str);
                    BigDecimal balancecoin1 = new BigDecimal(String.valueOf(balancecoin));
                    // Four cases in order. Balance plus coin below the amount opens the shortfall
                    // dialog. Otherwise balance plus coin pays. Balance alone below the amount
                    // opens the dialog. Otherwise balance alone pays. For example, with amount
                    // 12.50, balance 8 and coin 3.00, the first case fires when the combined
                    // figure is below 12.50.
                    if (pay_balance.isChecked() && pay_gold.isChecked() && (balancecoin1.compareTo(data2) < 0)) {

                        // The shortfall is what MyDouble.sub gives for the amount minus the
                        // combined figure, and it is passed as text to the recharge screen via the
                        // dialog.
                        double chae = MyDouble.sub(Double.valueOf(str), balancecoin);

                        // A new shortfall dialog is built unless the previous one is on screen, so
                        // its recharge figure is always the newest shortfall.
                        if (dialog_difference == null || !(dialog_difference.isShowing())) {

                            dialog_difference = dialog_Insufficientbalance(getActivity(), String.valueOf(chae));
                            dialog_difference.show();
                        } else {
                            if (!(dialog_difference.isShowing())) {
                                dialog_difference.show();
                            }
                        }

                    } else if (pay_balance.isChecked() && pay_gold.isChecked() && (balancecoin1.compareTo(data2) >= 0)) {

                        initpay(amount, orderId);
                    } else if (pay_balance.isChecked() && (data1.compareTo(data2) < 0)) {

                        // Same as the combined case, but the shortfall leaves out the coin value
                        // because the coin box is off.
                        double difference = MyDouble.sub(Double.valueOf(str), Double.valueOf(balance));

                        if (dialog_difference == null || !(dialog_difference.isShowing())) {

                            dialog_difference = dialog_Insufficientbalance(getActivity(), String.valueOf(difference));
                            dialog_difference.show();
                        } else {
                            if (!(dialog_difference.isShowing())) {
                                dialog_difference.show();
                            }
                        }

                    } else if (pay_balance.isChecked() && (data1.compareTo(data2) >= 0)) {
                        initpay(amount, orderId);

                    }
                }
            });
            // A CheckBox flips itself before this listener runs, so both branches re-check it;
            // tapping the chosen method never clears it. Choosing WeChat also unticks and hides
            // the coin option.
            pay_wechat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_wechat.isChecked()) {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }
            });
            pay_alipay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_alipay.isChecked()) {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }
            });
            // Choosing balance reveals the coin row and ticks coin by default, so balance plus
            // coin is the starting choice.
            pay_balance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.VISIBLE);
                    pay_gold.setChecked(true);
                    if (pay_balance.isChecked()) {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    } else {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    }
                }
            });
            // The row listeners repeat the checkbox listeners so a tap anywhere on a row selects
            // that method.
            pay_wechat_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_wechat.isChecked()) {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_wechat.setChecked(true);
                        pay_alipay.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }
            });
            pay_alipay_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.GONE);
                    pay_gold.setChecked(false);
                    if (pay_alipay.isChecked()) {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    } else {
                        pay_alipay.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_balance.setChecked(false);
                    }
                }
            });
            pay_balance_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pay_gold_rl.setVisibility(View.VISIBLE);
                    pay_gold.setChecked(true);
                    if (pay_balance.isChecked()) {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    } else {
                        pay_balance.setChecked(true);
                        pay_wechat.setChecked(false);
                        pay_alipay.setChecked(false);
                    }
                }
            });
            // The coin row is the only plain toggle; it can be switched off to pay from balance
            // alone.
            pay_gold_rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pay_gold.isChecked()) {
                        pay_gold.setChecked(false);
                    } else {
                        pay_gold.setChecked(true);
                    }
                }

            });

            // Shows the popup built by the latest initSearchPopupWindow call; showpay is always
            // followed by that call in the flows that open this sheet.
            pay_rules.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popu_pay.showAsDropDown(pay_rules);
                }
            });
            // Back does not close the sheet; only the close icon and the payment paths do.
            dialog_pay.setCancelable(false);
            dialog_pay.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the order id, amount and chosen method to the pay request, then starts the matching
     * payment step. WeChat gets a PayReq from the answer's body, Alipay gets a background PayTask,
     * and balance gets an SMS code request. Each branch first stores payOrderDto's ids for the
     * later call-back.
     */
    private void initpay(String amount, String orderId) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("orderId", orderId);
        hashMap.put("amount", amount);
        // Checked in this order, so WeChat gives "1", Alipay "0", balance with coin "3" and
        // balance alone "2"; with nothing ticked no payTypeStr is sent.
        if (pay_wechat.isChecked()) {
            hashMap.put("payTypeStr", "1");
        } else if (pay_alipay.isChecked()) {
            hashMap.put("payTypeStr", "0");
        } else if (pay_balance.isChecked() && pay_gold.isChecked()) {
            hashMap.put("payTypeStr", "3");
        } else if (pay_balance.isChecked()) {
            hashMap.put("payTypeStr", "2");
        }
        hashMap.put("payWayStr", "0");
        hashMap.put("phone", phone);
        String url = "https://api.carpool-service.example/userCarpool/order/pay";
        NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (getActivity() != null) {
                        String result = res.getString("result");
                        String message = res.getString("message");

                        if (result.equals("true")) {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The branch follows which box is ticked when the answer
                                    // arrives, not when the request was sent.
                                    if (pay_wechat.isChecked()) {

                                        try {
                                            // Every PayReq field is read from data.body under the
                                            // key names shown; a missing key stops this branch
                                            // before sendReq.
                                            JSONObject data = res.getJSONObject("data");
                                            String appid = data.getJSONObject("body").getString("appid");
                                            String prepay_id = data.getJSONObject("body").getString("prepayid");
                                            String aPackage = data.getJSONObject("body").getString("package");
                                            String timestamp = data.getJSONObject("body").getString("timestamp");
                                            String sign = data.getJSONObject("body").getString("sign");
                                            String nonce_str = data.getJSONObject("body").getString("noncestr");
                                            String mch_id = data.getJSONObject("body").getString("partnerid");
                                            // The WeChat result arrives elsewhere; onGetMessage
                                            // uses these two ids once an event with code "0" comes
                                            // in.
                                            mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                            payOrderId= String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                            PayReq request = new PayReq();
                                            request.appId = appid;
                                            request.partnerId = mch_id;
                                            request.prepayId = prepay_id;
                                            request.packageValue = aPackage;
                                            request.nonceStr = nonce_str;
                                            request.timeStamp = timestamp;
                                            request.sign = sign;

                                            MyApplication.mWXapi.sendReq(request);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    } else if (pay_alipay.isChecked()) {
                                        try {
                                            String orderInfo = res.getJSONObject("data").getString("body");
                                            mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                            payOrderId= String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                            // PayTask.payV2 blocks until the payment screen
                                            // closes, so it runs on its own thread and hands the
                                            // result map to mHandler as an SDK_PAY_FLAG message.
                                            payRunnable = new Runnable() {
                                                @Override
                                                public void run() {

                                                    PayTask alipay = new PayTask(getActivity());
                                                    Map<String, String> result = alipay.payV2(orderInfo, true);
                                                    Message msg = new Message();
                                                    msg.what = SDK_PAY_FLAG;
                                                    msg.obj = result;
                                                    mHandler.sendMessage(msg);

                                                }
                                            };

                                            Thread payThread = new Thread(payRunnable);
                                            payThread.start();

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    } else if (pay_balance.isChecked()) {
                                        try {
                                            // payid identifies this balance payment for the code
                                            // check in onInputFinish.
                                            payid = res.getJSONObject("data").getJSONObject("body").getString("payOrderId");
                                            mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                            payOrderId= String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                            HashMap<String, String> hashMap_code = new HashMap<>();
                                            hashMap_code.put("phone",phone);
                                            String url_code = "https://api.carpool-service.example/userCarpool/message/sendPayVerCode";
                                            NetworkUtils.sendPost(url_code, hashMap_code, getActivity(), new NetworkUtils.HttpCallback() {
                                                @Override
                                                public void onSuccess(JSONObject res) {
                                                    try {

                                                        String data = res.getString("data");
                                                        String message_code = res.getString("message");

                                                        // This answer is judged by its data field read as
                                                        // text, not by a result field.
                                                        if (data.equals("true")) {
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast toast = Toast.makeText(getActivity(), message_code, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                    // The sheet is closed before the code dialog
                                                                    // appears, so only the code dialog is left on
                                                                    // screen.
                                                                    dialog_pay.dismiss();
                                                                    dialog_pay.cancel();
                                                                    // 60000 ms in 1000 ms steps makes the resend link
                                                                    // wait one minute, ticking once a second.
                                                                    time = new TimeCount(60000, 1000);
                                                                    time.start();

                                                                    // The code dialog is built once and reused; later
                                                                    // payments only show it again if it is hidden.
                                                                    if (dialog_code == null) {

                                                                        dialog_code = dialog_password(getActivity());
                                                                        dialog_code.show();
                                                                    } else {
                                                                        if (!(dialog_code.isShowing())) {
                                                                            dialog_code.show();
                                                                        }
                                                                    }
                                                                }
                                                            });


                                                        } else {
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Toast toast = Toast.makeText(getActivity(), message_code, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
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

                                    }
                                }
                            });


                        } else {

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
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
     * Builds the fare summary popup with mileage, passenger count, tier and amount. It is only
     * shown when the rules icon is tapped.
     */
    private void initSearchPopupWindow(String peopleNum, String carPeopleType, String mileage, String amount) {
        View contentview = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.carpool_popu_pay, null);
        TextView carpool_milage = contentview.findViewById(R.id.carpool_milage);
        TextView carpool_number = contentview.findViewById(R.id.carpool_number);
        TextView carpool_type = contentview.findViewById(R.id.carpool_type);
        TextView carpool_order_amount = contentview.findViewById(R.id.carpool_order_amount);
        // The content view and the popup must both be focusable, otherwise the back key never
        // reaches the key listener below.
        contentview.setFocusable(true); // 这个很重要
        contentview.setFocusableInTouchMode(true);
        popu_pay = new PopupWindow(contentview,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popu_pay.setFocusable(true);// 这个很重要
        popu_pay.setOutsideTouchable(false);

        carpool_milage.setText("里程数：" + mileage + "km");
        carpool_number.setText("乘车人数：" + peopleNum + "人");
        carpool_type.setText("拼车类型:" + carPeopleType + "人拼");
        carpool_order_amount.setText("订单金额:" + amount + "元");
        // Back closes just the popup and is consumed, so it does not also reach the screen behind.
        contentview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (popu_pay != null) {
                        popu_pay.dismiss();

                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Runs on the main thread for each Code event. Only code "0" acts, and only once the WeChat
     * branch of initpay has stored both ids. It then settles the order with the same call-back and
     * order-detail sequence as the Alipay path.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message) {
        if (message.getCode().equals("0")) {
            // Both ids come from an earlier initpay; before any payment this event is ignored.
            if (mainorderId!=null&&payOrderId!=null){
                HashMap<String, String> hashMap = new HashMap<>();
                if (mainorderId!=null){
                    hashMap.put("orderId", mainorderId);
                }
                if (payOrderId!=null){
                    hashMap.put("payOrderId", payOrderId);
                }
                if (loadingDialog == null && getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                    loadingDialog.show();
                }
                String url = "https://api.carpool-service.example/userCarpool/order/callBack";
                NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (getActivity() != null) {
                                String result = res.getString("result");
                                String message = res.getString("message");

                                if (result.equals("true")) {
                                    if (!(res.isNull("data"))) {
                                        String mainOrderIdValue = res.getJSONObject("data").getString("mainOrderId");
                                        String subOrderIdValue = res.getJSONObject("data").getString("subOrderId");
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                // dialog_pay is closed only once the call-back has
                                                // succeeded, so the sheet stays up while a failure
                                                // message shows.
                                                dialog_pay.dismiss();
                                                dialog_pay.cancel();
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("mainOrderId", mainOrderIdValue);
                                                hashMap.put("subOrderId", subOrderIdValue);
                                                if (phone != null) {
                                                    hashMap.put("phone", phone);
                                                }
                                                String url = "https://api.carpool-service.example/userCarpool/order/findOrderDetail";
                                                NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                                                    @Override
                                                    public void onSuccess(JSONObject res) {
                                                        try {
                                                            String result = res.getString("result");
                                                            if (result.equals("true")) {
                                                                if (!(res.isNull("data"))) {

                                                                    int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                                                                    String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                                                    String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (subOrderStatus >= 1) {

                                                                                Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                                                intent.putExtra("mainOrderId", mainOrderId);
                                                                                intent.putExtra("subOrderId", subOrderId);
                                                                                intent.putExtra("type", "2");
                                                                                getActivity().startActivity(intent);
                                                                                EventBus.getDefault().post("closeorderlist");
                                                                            } else {
                                                                                Intent intent = new Intent();
                                                                                intent.putExtra("mainOrderId", mainOrderId);
                                                                                intent.putExtra("subOrderId", subOrderId);
                                                                                getActivity().setResult(201, intent);
                                                                                EventBus.getDefault().post("closeorderlist1");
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
                                        });

                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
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


                                            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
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

    /**
     * Only warns; it does not stop the caller, which tests installation again itself.
     */
    private void wxLogin() {
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            Toast toast = Toast.makeText(getActivity(), "您还未安装微信，请使用支付宝支付", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    /**
     * Called by the code box when entry completes. A six-character code is checked together with
     * payid; on acceptance the order goes through call-back and order detail like the other
     * payment paths. A rejected code clears the box for another try.
     */
    @Override
    public void onInputFinish(String password) {
        // Shorter or longer entries send nothing.
        if (password.length() == 6) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", phone);
            hashMap.put("verCode", password);
            if (payid != null) {
                hashMap.put("payOrderId", payid);
            }


            String url = "https://api.carpool-service.example/userCarpool/message/checkPayVerCode";

            NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        if (getActivity() != null) {
                            String data = res.getString("data");
                            String message = res.getString("message");

                            // Acceptance is read from data as text; any other value shows the
                            // server message and empties the box.
                            if (data.equals("true")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {


                                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        HashMap<String, String> hashMap = new HashMap<>();
                                        if (mainorderId!=null){
                                            hashMap.put("orderId", mainorderId);
                                        }
                                        if (payOrderId!=null){
                                            hashMap.put("payOrderId", payOrderId);
                                        }
                                        String url = "https://api.carpool-service.example/userCarpool/order/callBack";
                                        // The ids sent are those the balance branch of initpay
                                        // stored; a null id is left out.
                                        NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                                            @Override
                                            public void onSuccess(JSONObject res) {
                                                try {
                                                    String result = res.getString("result");
                                                    String message = res.getString("message");

                                                    if (result.equals("true")) {
                                                        if (!(res.isNull("data"))) {
                                                            String mainOrderIdValue = res.getJSONObject("data").getString("mainOrderId");
                                                            String subOrderIdValue = res.getJSONObject("data").getString("subOrderId");
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // On each outcome of the call-back, success or
                                                                    // failure, the countdown, spinner and code dialog
                                                                    // are closed before the user moves on.
                                                                    if (time!=null){
                                                                        time.cancel();
                                                                    }
                                                                    if (loadingDialog != null) {
                                                                        loadingDialog.dismiss();
                                                                        loadingDialog = null;
                                                                    }
                                                                    if (dialog_code != null) {
                                                                        dialog_code.dismiss();
                                                                        dialog_code.cancel();

                                                                    }
                                                                    HashMap<String, String> hashMap = new HashMap<>();
                                                                    if (mainOrderIdValue!=null){
                                                                        hashMap.put("mainOrderId", mainOrderIdValue);
                                                                    }
                                                                    if (subOrderIdValue!=null){
                                                                        hashMap.put("subOrderId", subOrderIdValue);
                                                                    }
                                                                    if (phone != null) {
                                                                        hashMap.put("phone", phone);
                                                                    }
                                                                    String url = "https://api.carpool-service.example/userCarpool/order/findOrderDetail";
                                                                    NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                                                                        @Override
                                                                        public void onSuccess(JSONObject res) {
                                                                            try {
                                                                                String result = res.getString("result");
                                                                                if (result.equals("true")) {
                                                                                    if (!(res.isNull("data"))) {

                                                                                        int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                                                                                        String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                                                                        String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                                                                        getActivity().runOnUiThread(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                if (subOrderStatus >= 1) {
                                                                                                    Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                                                                    intent.putExtra("mainOrderId", mainOrderId);
                                                                                                    intent.putExtra("subOrderId", subOrderId);
                                                                                                    intent.putExtra("type", "2");
                                                                                                    getActivity().startActivity(intent);
                                                                                                    EventBus.getDefault().post("closeorderlist");
                                                                                                } else {
                                                                                                    Intent intent = new Intent();
                                                                                                    intent.putExtra("mainOrderId", mainOrderId);
                                                                                                    intent.putExtra("subOrderId", subOrderId);
                                                                                                    getActivity().setResult(201, intent);
                                                                                                    EventBus.getDefault().post("closeorderlist1");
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
                                                            });

                                                        } else {
                                                            getActivity().runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (time!=null){
                                                                        time.cancel();
                                                                    }
                                                                    if (loadingDialog != null) {
                                                                        loadingDialog.dismiss();
                                                                        loadingDialog = null;
                                                                    }
                                                                    if (dialog_code != null) {
                                                                        dialog_code.dismiss();
                                                                        dialog_code.cancel();

                                                                    }
                                                                    Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                                                    toast.show();
                                                                }
                                                            });
                                                        }
                                                    } else {

                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (time!=null){
                                                                    time.cancel();
                                                                }
                                                                if (loadingDialog != null) {
                                                                    loadingDialog.dismiss();
                                                                    loadingDialog = null;
                                                                }
                                                                if (dialog_code != null) {
                                                                    dialog_code.dismiss();
                                                                    dialog_code.cancel();

                                                                }
                                                                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                                toast.show();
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


                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        // Clearing the box lets the user retype the code without
                                        // deleting each digit.
                                        editText.setText("");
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
    /**
     * Loads balance and coin from getTransTotalV2 into fields that the pay button and the sheet
     * labels read. Called on every onResume and when the pay button finds them missing.
     */
    private void initbalancecheck() {
        HashMap<String, String> hashMap_balance = new HashMap<>();
        hashMap_balance.put("phone", phone);
        String url_balancecheck = "https://api.carpool-service.example/userCarpool/trans/getTransTotalV2";
        NetworkUtils.sendPost(url_balancecheck, hashMap_balance, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (getActivity() != null) {
                        String result = res.getString("result");
                        if (result.equals("true")) {
                            if (!res.isNull("data")) {
                                balance = res.getJSONObject("data").getString("balance");
                                cpcoin = res.getJSONObject("data").getString("cpcoin");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sheet labels are only rewritten after showpay has
                                        // created them, and only while they are visible.
                                        if (refresh == 1) {
                                            if (text_balace.getVisibility() == View.VISIBLE) {
                                                text_balace.setText("(可用￥" + balance + "）");
                                            }
                                            if (text_gold.getVisibility() == View.VISIBLE) {
                                                text_gold.setText("可用" + cpcoin + "拼车币抵用" + cpcoin + "元");
                                            }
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
     * Builds a full-screen, semi-transparent prompt for a shortfall. Cancel closes it, and confirm
     * closes it and opens RechargeActivity with the shortfall text as the balance extra, request
     * code 201.
     */
    public Dialog dialog_Insufficientbalance(Context context, String difference) {
        final Dialog dialog_Insufficient;
        dialog_Insufficient = new Dialog(context);
        dialog_Insufficient.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // Alpha 200 of 255 dims the page behind while leaving it visible.
        d.setAlpha(200);
        dialog_Insufficient.setContentView(R.layout.insufficient_balance);
        dialog_Insufficient.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog_Insufficient.getWindow().setBackgroundDrawable(d);
        RelativeLayout cancel = (RelativeLayout) dialog_Insufficient.findViewById(R.id.cancel);
        RelativeLayout confirm = (RelativeLayout) dialog_Insufficient.findViewById(R.id.confirm);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons close dialog_difference rather than the local dialog; callers store
                // the returned dialog in that field, so both name the same dialog.
                if (dialog_difference != null) {

                    dialog_difference.dismiss();
                    dialog_difference.cancel();

                }

            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_difference != null) {
                    dialog_difference.dismiss();
                    dialog_difference.cancel();

                }


                Intent intent_recharge = new Intent(getActivity(), RechargeActivity.class);
                intent_recharge.putExtra("distinguish", 201);
                intent_recharge.putExtra("balance", difference);
                startActivityForResult(intent_recharge, 201);
            }
        }) ;
        return dialog_Insufficient;

    }
    /**
     * Builds the bottom SMS-code dialog and wires its custom keyboard into editText, the resend
     * link into a new code request, and the close icon. It also sets the editText, obtain_yz and
     * verification_code fields that onInputFinish and TimeCount use.
     */
    public Dialog dialog_password(Context context) {
        final Dialog dialog_password;
        dialog_password = new Dialog(context);
        dialog_password.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_password.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_password.setContentView(R.layout.verification_code_layout);
        dialog_password.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog_password.getWindow().setGravity(Gravity.BOTTOM);
        dialog_password.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);
        ImageView exitImgView = (ImageView) dialog_password.findViewById(R.id.iv_exitx);
        // This fragment listens for finished input, so onInputFinish fires when the box reports a
        // complete code.
        editText = (PwdEditTextx) dialog_password.findViewById(R.id.et_input);

        editText.setOnInputFinishListener(this);
        PwdKeyboardViewx keyboardView = (PwdKeyboardViewx) dialog_password.findViewById(R.id.key_board);

        obtain_yz = (RelativeLayout) dialog_password.findViewById(R.id.obtain_yz);
        verification_code = dialog_password.findViewById(R.id.verification_code);

        // Resending asks for a new code and, on success, starts a fresh one-minute countdown;
        // TimeCount makes the link unclickable while it ticks.
        obtain_yz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> hashMap_code = new HashMap<>();
                hashMap_code.put("phone", phone);
                String url_code = "https://api.carpool-service.example/userCarpool/message/sendPayVerCode";
                NetworkUtils.sendPost(url_code, hashMap_code, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (getActivity()!=null){


                            String data = res.getString("data");
                            String message = res.getString("message");

                            if (data.equals("true")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                        time = new TimeCount(60000, 1000);
                                        time.start();
                                    }
                                });


                            } else {

                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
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
        // Closing also stops the countdown so its ticks stop writing to the hidden dialog.
        exitImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog_password.dismiss();
                dialog_password.cancel();
                if (time!=null){
                    time.cancel();
                }
            }
        });


        // The keyboard types into editText; each key adds its text, and delete removes the last
        // character.
        keyboardView.setOnKeyListener(new PwdKeyboardViewx.OnKeyListener() {
            @Override
            public void onInput(String text) {
                Log.d("TAG", "onInput: text = " + text);
                //将editText拼接text
                editText.append(text);

                String content = editText.getText().toString();
                Log.d("TAG", "onInput: content = " + content);
            }

            @Override
            public void onDelete() {
                Log.d("TAG", "onDelete: ");
                String content = editText.getText().toString();
                //小于等于0就不要删除了
                if (content.length() > 0) {
                    // For example, "1234" becomes "123".
                    editText.setText(content.substring(0, content.length() - 1));
                }
            }
        });
        // Back cannot close the code dialog; only the close icon or a finished payment does.
        dialog_password.setCancelable(false);
        return dialog_password;
    }
    /**
     * Refreshes balance and coin each time the page returns, for example after a recharge, and
     * resumes the map as MapView requires.
     */
    @Override
    public void onResume() {
        initbalancecheck();

        super.onResume();
        mapview.onResume();
    }

    /**
     * Pauses the map first, as part of the MapView lifecycle forwarding.
     */
    @Override
    public void onPause() {
        mapview.onPause();
        super.onPause();
    }
    /**
     * Countdown for the resend link. onTick shows the seconds left and blocks taps; onFinish
     * restores the link text and colour and makes it tappable again.
     */
    public class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            verification_code.setText("重新获取验证码");
            obtain_yz.setClickable(true);
            verification_code.setTextColor(getResources().getColor(R.color.theme_black));

        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            obtain_yz.setClickable(false);
            // Integer division gives whole seconds, so 45000 ms left shows "45秒后重新获取".
            verification_code.setText(millisUntilFinished / 1000 + "秒后重新获取");
            verification_code.setTextColor(getResources().getColor(R.color.text_11));
        }
    }


    /**
     * Stops the countdown, drops any queued Alipay job or result message, leaves EventBus and
     * destroys the map, so no late callback touches this fragment's views.
     */
    @Override
    public void onDestroy() {
        if (time!=null){
            time.cancel();
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(payRunnable);
            // Passing null removes every pending message and callback on the handler, including an
            // Alipay result not yet handled.
            mHandler.removeCallbacksAndMessages(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (mapview != null) {
            mapview.onDestroy();
        }
        super.onDestroy();
    }


    /**
     * Full-screen replace prompt showing the server's title and text. Confirm closes it and opens
     * the payment sheet and summary popup with the given values; cancel only closes it.
     */
    public Dialog dialog_replace(Context context, String amount, String peopleNum, String carPeopleType, String mileage, String preOrderId,String preMsg,String title) {
        final Dialog dialog;
        dialog = new Dialog(context);//创建出dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除dialog的标题
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        TextView text_premsg = (TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(preMsg);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(title);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                dialog.cancel();
                showpay(amount, preOrderId);
                initSearchPopupWindow(peopleNum, carPeopleType, mileage, amount);
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Same layout as dialog_replace, but confirm settles the move without a payment step. It sends
     * the pre-order and pay ids with isNoPayment to the call-back request and then routes on the
     * order detail as the paid paths do.
     */
    public Dialog dialog_nopayment(Context context, String preOrderIdx, String payOrderIdx, String preMeg, Boolean isNoPayment, String title) {
        final Dialog dialog;
        dialog = new Dialog(context);//创建出dialog
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除dialog的标题
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        TextView text_premsg = (TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(preMeg);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(title);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                HashMap<String, String> hashMap = new HashMap<>();
                if (preOrderIdx!=null){
                    hashMap.put("orderId",preOrderIdx);
                }
                if (payOrderIdx!=null){
                    hashMap.put("payOrderId", payOrderIdx);
                }
                // The Boolean is sent as its text, "true" or "false".
                hashMap.put("isNoPayment", String.valueOf(isNoPayment));


                if (loadingDialog == null && getActivity() != null && !getActivity().isFinishing()) {
                    loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                    loadingDialog.show();
                }
                String url = "https://api.carpool-service.example/userCarpool/order/callBack";
                NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (getActivity() != null) {
                                String result = res.getString("result");
                                String message = res.getString("message");

                                if (result.equals("true")) {
                                    if (!(res.isNull("data"))) {
                                        String mainOrderIdValue = res.getJSONObject("data").getString("mainOrderId");
                                        String subOrderIdValue = res.getJSONObject("data").getString("subOrderId");
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                // The no-payment path may follow an earlier Alipay
                                                // attempt, so any queued copy of that job is removed
                                                // before moving on.
                                                if (mHandler != null) {
                                                    mHandler.removeCallbacks(payRunnable);
                                                }
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("mainOrderId", mainOrderIdValue);
                                                hashMap.put("subOrderId", subOrderIdValue);
                                                if (phone != null) {
                                                    hashMap.put("phone", phone);
                                                }
                                                String url = "https://api.carpool-service.example/userCarpool/order/findOrderDetail";
                                                NetworkUtils.sendPost(url, hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                                                    @Override
                                                    public void onSuccess(JSONObject res) {
                                                        try {
                                                            String result = res.getString("result");
                                                            if (result.equals("true")) {
                                                                if (!(res.isNull("data"))) {

                                                                    int subOrderStatus = res.getJSONObject("data").getInt("subOrderStatus");
                                                                    String mainOrderId = res.getJSONObject("data").getString("mainOrderId");
                                                                    String subOrderId = res.getJSONObject("data").getString("subOrderId");
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {


                                                                            if (subOrderStatus >= 1) {
                                                                                Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                                                intent.putExtra("mainOrderId", mainOrderId);
                                                                                intent.putExtra("subOrderId", subOrderId);
                                                                                intent.putExtra("type", "2");
                                                                                getActivity().startActivity(intent);
                                                                                EventBus.getDefault().post("closeorderlist");
                                                                            } else {
                                                                                Intent intent = new Intent();
                                                                                intent.putExtra("mainOrderId", mainOrderId);
                                                                                intent.putExtra("subOrderId", subOrderId);
                                                                                getActivity().setResult(201, intent);
                                                                                EventBus.getDefault().post("closeorderlist1");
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
                                        });

                                    } else {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                                toast.setGravity(Gravity.CENTER, 0, 0);
                                                toast.show();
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


                                            Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
                                            toast.setGravity(Gravity.CENTER, 0, 0);
                                            toast.show();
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
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        return dialog;
    }

    /**
     * Shows the server's warning title and text with two buttons. Confirm goes on to
     * initDetermineorder only when canNext is true; otherwise both buttons just close it.
     */
    private void initwhethercancel(String warnFrameTitle, String warnFrameContent,Boolean canNext) {
        try {
            Dialog dialog;
            dialog = new Dialog(getActivity());
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//去除dialog的标题
            Drawable d = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.line_font));
            d.setAlpha(200);
            dialog.setContentView(R.layout.replace_layout);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(d);

            Button button_determine = (Button) dialog.findViewById(R.id.confirm);
            Button button_manymore = dialog.findViewById(R.id.cancel);
            TextView cancel_text = dialog.findViewById(R.id.text_premsg);
            TextView cancel_title = dialog.findViewById(R.id.customText);
            cancel_title.setText(warnFrameTitle);
            cancel_text.setText(warnFrameContent);
            button_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The confirmation uses the times and seat count saved by initdata, not values
                    // from the warning answer.
                    if (canNext){
                        Log.e("TAG", "onClick: " );
                        dialog.dismiss();
                        dialog.cancel();
                        initDetermineorder(startTime, endTime, maxNum, rider_phonex);
                    }else {
                        Log.e("TAG", "onClick1" );
                        dialog.dismiss();
                        dialog.cancel();

                    }
                }
            });
            button_manymore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            });
            // The warning cannot be dismissed with back; the user must choose a button.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Binds each JoinagroupBean to a row with time, start and end address, and distance; it reads
     * the list the fragment passed, so changes to that list show after the next notify or a new
     * adapter.
     */
    public static class JoinlnDetailsEndAdapter extends RecyclerView.Adapter<JoinlnDetailsEndAdapter.ViewHolder> {
        Context context;
        List<JoinagroupBean> list;

        public JoinlnDetailsEndAdapter(Context context, List<JoinagroupBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public JoinlnDetailsEndAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.joinlnadapter_layout, parent, false);
            JoinlnDetailsEndAdapter.ViewHolder holder = new JoinlnDetailsEndAdapter.ViewHolder(inflate);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull JoinlnDetailsEndAdapter.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Appends "出发" to the stored time text from initdata, for example "Mon 08:00-08:30
            // 出发".
            holder.time.setText(list.get(position).getTime() + " 出发");
            holder.startaddress.setText(list.get(position).getStartaddress());
            holder.endaddress.setText(list.get(position).getEndaddress());
            // Wraps the stored distance text, so "2.5" shows as "距您2.5km".
            holder.distance.setText("距您" + list.get(position).getDistance() + "km");
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the four text views once per row view so binding does not search the layout
         * again.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView time, startaddress, endaddress, distance;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                time = (TextView) itemView.findViewById(R.id.time);
                startaddress = (TextView) itemView.findViewById(R.id.startaddress);
                endaddress = (TextView) itemView.findViewById(R.id.endaddress);
                distance = (TextView) itemView.findViewById(R.id.distance);

            }
        }
    }
}
