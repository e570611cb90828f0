/*
 * Lists the carpool groups that the server returns for the journey passed into this fragment, page
 * by page, and takes the user through joining or switching to one of them and paying. The list
 * response fills a RecordsBean list that the inner StartFragmentAdapter renders, and each row uses
 * two nested adapters for avatars and names. A row button first checks the group's status. A join
 * then opens the passenger-count popup, sometimes after a confirmation dialog, while a switch
 * sends a pre-replace request; both paths end in showpay. Either payment result, from the Alipay
 * handler or an EventBus Code message, sends the same server callback, which then opens a details
 * screen.
 */
package com.quarilor.consumer_android.CarpoolFragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolFailureDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoinInDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.StartOneDetailsActivity;
import com.quarilor.consumer_android.Entity.Code;
import com.quarilor.consumer_android.Entity.RecordsBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.alipay.PayResult;

import de.hdodenhof.circleimageview.CircleImageView;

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
 * Created with the route of the current trip as strings, which it forwards unchanged into every
 * request it sends. It owns the shared state that links the steps: the page index, the click
 * timestamp, the chosen passenger count and special requests, and the order ids from the pay
 * response.
 */
public class StartingFragment extends Fragment {
    /**
     * The adapter holds this same list instance. initdata clears it and adds to it in place and
     * then calls notifyDataSetChanged, so it must never be replaced with a new list.
     */
    private List<RecordsBean> list = new ArrayList<>();
    private RelativeLayout llActMain;
    private String phone;
    private String userId;
    /**
     * One-based page number sent as pageNum. Refresh and onResume reset it to 1, and load-more
     * raises it by one before each request.
     */
    private int index = 1;
    /**
     * The route fields from here to mileages are copied from the constructor and only read
     * afterwards. They go into the list query, the confirm request and the extras for the details
     * screens.
     */
    private String adcodes;
    private String startLats;
    private String startLngs;
    private String startAddressDetailss;
    private String startAdcodeNames;
    private String endLats;
    private String endLngs;
    private String endAdcodes;
    private String endAddressDetailss;
    private String endAdcodeNames;
    private String mileages;
    /**
     * In the listeners below, RefreshLayout used as an expression resolves to this field, while in
     * the onRefresh and onLoadMore parameter lists the same word names the library interface type.
     */
    private SmartRefreshLayout RefreshLayout;
    /**
     * Stays 0 until initView finishes and is then set to 1. setUserVisibleHint checks it so that a
     * visibility change before the views exist starts no request.
     */
    private int type = 0;
    private ArrayList<String> list_img;
    private ArrayList<String> list_name;
    private RecyclerView stroke_rv;
    private StartFragmentAdapter adapter;
    /**
     * Selects the mode. "0" labels the row buttons for joining and "1" for switching groups. The
     * same value picks the type extra ("2" or "3") sent to the failure-details screen after
     * payment.
     */
    private String whetherOrders;
    /**
     * Sent as orderId in the pre-replace request when switching groups, and passed to the details
     * screens as the oneselfid extra.
     */
    private String oneselfids;
    /**
     * Number of seats requested, from 1 to 3. showNumber resets it to 1 each time it opens, and
     * only the seat buttons change it.
     */
    private int peopleNum = 1;
    /**
     * Payment dialog built by showpay. Both payment-result paths close it through this field, so
     * it always points at the most recently shown dialog.
     */
    private Dialog dialog_pay;
    /**
     * Time of the last accepted tap, shared by the seat buttons, the confirm button, the pay
     * button and the row listeners. A tap within 500 ms of it (1000 ms for the pay button) is
     * ignored, no matter which control took the earlier tap.
     */
    private long lastClick;
    /**
     * payOrderId and mainorderId are filled from payOrderDto in the pay response and are read by
     * the callback request after payment. Until one pay response has arrived they are null, and
     * onGetMessage then sends nothing.
     */
    private String payOrderId;
    private String mainorderId;
    //拼车规则
    private PopupWindow popu_pay;
    private RelativeLayout place_rl;
    private ImageView place_img;
    /**
     * Comma-joined ids of the special-request boxes, for example "0,2". It is null when no box is
     * ticked, and the confirm request then leaves the field out. showNumber resets it on every
     * opening.
     */
    private String exceptionCase = null;
    /**
     * Only one loading dialog exists at a time. Each place that shows it first checks for null,
     * and each place that closes it sets it back to null, so a later show can create a new one.
     */
    private Dialog loadingDialog;
    /**
     * "0" books for the user and "1" books for someone else. The popup shows the passenger phone
     * field only in the "1" case, and initDetermineorder sends isProxy and riderPhone to match.
     */
    private String callcaller;
    /**
     * Values for Message.what that mHandler switches on. The Alipay worker thread sends its result
     * with SDK_PAY_FLAG.
     */
    private final int SDK_PAY_FLAG = 1;
    private final int SDK_AUTH_FLAG = 2;
    /**
     * Uses the Handler no-argument constructor, which binds to the looper of the thread that
     * creates the fragment. The Alipay worker thread posts its result here, so the dialog and
     * network work below run on that looper and not on the worker.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // msg.obj carries the result map returned by the SDK, which PayResult or AuthResult
            // wraps to read the status fields.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        if (dialog_pay != null) {
                            dialog_pay.dismiss();
                            dialog_pay.cancel();
                        }
                        // Only ids that the pay response set are added. When the Alipay result
                        // arrives, both ids have normally been stored already by the pay-response
                        // handler that started the payment thread.
                        HashMap<String, String> hashMap = new HashMap<>();
                        if(mainorderId!=null){
                            hashMap.put("orderId", mainorderId);
                        }
                        if(payOrderId!=null){
                            hashMap.put("payOrderId", payOrderId);
                        }
                        // Shown while the callback request runs. Every branch of the response
                        // dismisses it and nulls it, apart from a JSON parse failure.
                        if (loadingDialog == null) {
                            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                            loadingDialog.show();
                        }
                        // Tells the server that payment finished, using the stored order ids. The
                        // same request and response handling appear in onGetMessage for the WeChat
                        // path.
                        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/callBack", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                try {
                                    String result = res.getString("result");
                                    String message = res.getString("message");
                                    if (result.equals("true")) {
                                        // A successful result with a null data field only shows
                                        // the server message, and no details screen opens.
                                        if (res.isNull("data")) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        } else {
                                            // The main and sub order ids are read before switching
                                            // to the UI thread and are passed to the details
                                            // screen as strings.
                                            long mainOrderId = res.getJSONObject("data").getLong("mainOrderId");
                                            long subOrderId = res.getJSONObject("data").getLong("subOrderId");
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    // The mode picks the type extra: "2" after a join
                                                    // and "3" after a switch. Any other whetherOrders
                                                    // value leaves the user on this screen.
                                                    if (whetherOrders.equals("0")) {
                                                        Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                        intent.putExtra("subOrderId", String.valueOf(subOrderId));
                                                        intent.putExtra("mainOrderId", String.valueOf(mainOrderId));
                                                        intent.putExtra("type", "2");
                                                        getActivity().startActivity(intent);
                                                        // Posts the plain string "dropout" on the default
                                                        // bus for subscribers elsewhere. This fragment's own
                                                        // subscriber accepts only Code, so it does not
                                                        // receive it.
                                                        EventBus.getDefault().post("dropout");
                                                    } else if (whetherOrders.equals("1")) {
                                                        Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                        intent.putExtra("subOrderId", String.valueOf(subOrderId));
                                                        intent.putExtra("mainOrderId", String.valueOf(mainOrderId));
                                                        intent.putExtra("type", "3");
                                                        getActivity().startActivity(intent);
                                                        EventBus.getDefault().post("dropout");
                                                    }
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
                                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
                }
                // Authorization succeeds only when resultStatus and the result code both match.
                // Any other pair shows a failure toast.
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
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
     * Takes all route values as strings. adcode becomes the start adcode, and whetherOrder,
     * oneselfid and callcallers set the mode flags described at their fields.
     */
    public StartingFragment(String adcode, String startLat, String startLng, String startAddressDetails, String startAdcodeName,
                            String endLat, String endLng, String endAdcode, String endAddressDetails, String endAdcodeName, String mileage, String whetherOrder,
                            String oneselfid, String callcallers) {
        this.adcodes = adcode;
        this.startLats = startLat;
        this.startLngs = startLng;
        this.startAddressDetailss = startAddressDetails;
        this.startAdcodeNames = startAdcodeName;
        this.endLats = endLat;
        this.endLngs = endLng;
        this.endAdcodes = endAdcode;
        this.endAddressDetailss = endAddressDetails;
        this.endAdcodeNames = endAdcodeName;
        this.mileages = mileage;
        this.whetherOrders = whetherOrder;
        this.oneselfids = oneselfid;
        this.callcaller = callcallers;
    }

    /**
     * 加载布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, and pans rather than resizes when
        // it does appear, for example for the phone field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        View inflate = inflater.inflate(R.layout.fragment_start, container, false);
        initView(inflate);
        return inflate;
    }

    /**
     * 初始化布局
     */
    private void initView(View inflate) {
        // Reads the phone and userId saved under the "transition" preferences. phone then goes
        // into almost every request as the user key. A missing entry gives null.
        SharedPreferences sp_transition = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = sp_transition.getString("phone", null);
        userId = sp_transition.getString("userId", null);
        // Registers userId as the push alias with sequence 0, but only when one is stored.
        if(userId != null){
            JPushInterface.setAlias(getActivity(), 0, userId);
        }

        place_rl = inflate.findViewById(R.id.place_rl);
        place_img = inflate.findViewById(R.id.place_img);

        RefreshLayout = inflate.findViewById(R.id.RefreshLayout);
        stroke_rv = inflate.findViewById(R.id.stroke_rv);
        //按钮弹起dialog
        llActMain = inflate.findViewById(R.id.llActMain);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        stroke_rv.setLayoutManager(linearLayoutManager);
        //如果可以确定每个item的高度是固定的，设置这个选项可以提高性能
        stroke_rv.setHasFixedSize(true);
        // Gives the adapter the shared list and the mode and route values. The adapter keeps its
        // own copies, so changes to the fragment fields after this point do not reach it.
        adapter = new StartFragmentAdapter(getActivity(), list, whetherOrders, oneselfids, phone, startLats,startLngs,endLats,endLngs);
        stroke_rv.setAdapter(adapter);
        // A pull-down goes back to page 1 so that the response replaces the list. The header
        // closes and the loading dialog is dismissed right after the request is sent, not when the
        // response arrives.
        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                index = 1;
                initdata();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        // Asks for the next page, for example page 3 after two pages of 20. The response appends
        // records 41 to 60, because only page 1 clears the list.
        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                index += 1;
                initdata();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // Shown on first layout and dismissed by the first response from initdata, or by a refresh
        // gesture.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
        // From here on, setUserVisibleHint may load data, because the views that initdata touches
        // now exist.
        type = 1;
        // Checked before registering, since a second register call for the same subscriber would
        // fail. onDestroy undoes it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * 从服务器获取请求
     */
    private void initdata() {
        // Requests one page of groups that match the start and end adcodes and coordinates.
        // caseEnd is always sent as the string "false".
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("startAdcode", adcodes);
        hashMap.put("caseEnd", String.valueOf(false));
        hashMap.put("startLat", startLats);
        hashMap.put("startLng", startLngs);
        hashMap.put("endAdcode", endAdcodes);
        hashMap.put("pageNum", String.valueOf(index));
        // Page size is fixed at 20. With index 2 the server is asked for rows 21 to 40.
        hashMap.put("pageSize", "20");
        hashMap.put("phone", phone);
        hashMap.put("endLat", endLats);
        hashMap.put("endLng", endLngs);
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/getSameJourneyList", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    String result = res.getString("result");
                    String message = res.getString("message");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same test as index == 1. The first page replaces the list and later
                            // pages append to it.
                            if (String.valueOf(index).equals("1")) {
                                list.clear();
                            }
                            // Any result other than "true" shows the placeholder and hides the
                            // list, whatever page was asked for.
                            if (result.equals("true")) {
                                try {
                                    if (!res.isNull("data")) {
                                        JSONObject data = res.getJSONObject("data");
                                        JSONArray records = data.getJSONArray("records");
                                        // A non-empty page hides the placeholder and shows the
                                        // list before the records are parsed.
                                        if (records.length() > 0) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            place_rl.setVisibility(View.GONE);
                                            stroke_rv.setVisibility(View.VISIBLE);
                                            // Each record becomes a new RecordsBean. A missing or
                                            // wrongly typed field raises JSONException, which
                                            // stops the loop, so the beans already added stay and
                                            // notifyDataSetChanged is not reached for that page.
                                            for (int i = 0; i < records.length(); i++) {
                                                JSONObject jsonObject = records.getJSONObject(i);
                                                RecordsBean recordsBean1 = new RecordsBean();
                                                recordsBean1.setMainOrderId(jsonObject.getString("mainOrderId"));
                                                recordsBean1.setStartAddr(jsonObject.getString("startAddr"));
                                                recordsBean1.setEndAddr(jsonObject.getString("endAddr"));
                                                recordsBean1.setStartTime(jsonObject.getString("startTime"));
                                                recordsBean1.setStartDay(jsonObject.getString("startDay"));
                                                recordsBean1.setEndTime(jsonObject.getString("endTime"));
                                                recordsBean1.setMaxPeopleNum(jsonObject.getInt("maxPeopleNum"));
                                                recordsBean1.setNeedPeopleNum(jsonObject.getInt("needPeopleNum"));
                                                recordsBean1.setOrderStatus(jsonObject.getInt("mainOrderStatus"));
                                                recordsBean1.setDistance(jsonObject.getDouble("distance"));
                                                recordsBean1.setStartDateTime(jsonObject.getString("startDateTime"));
                                                recordsBean1.setEndDateTime(jsonObject.getString("endDateTime"));
                                                recordsBean1.setEnddistance(jsonObject.getDouble("endDistance"));
                                                JSONArray userNames = jsonObject.getJSONArray("userNames");
                                                JSONArray userHeadImgs = jsonObject.getJSONArray("userHeadImgs");
                                                // A new list per record keeps the beans from sharing
                                                // one name list. The clear on a new empty list has
                                                // no effect.
                                                list_name = new ArrayList<>();
                                                list_name.clear();
                                                for (int n = 0; n < userNames.length(); n++) {
                                                    String name_string = userNames.getString(n);
                                                    list_name.add(name_string);
                                                    // The setter runs inside the loop, so an empty
                                                    // userNames or userHeadImgs array never calls it,
                                                    // and the bean keeps its own default for that field.
                                                    recordsBean1.setUserNames(list_name);
                                                }
                                                list_img = new ArrayList<>();
                                                list_img.clear();
                                                for (int j = 0; j < userHeadImgs.length(); j++) {
                                                    String string_img = userHeadImgs.getString(j);
                                                    list_img.add(string_img);
                                                    recordsBean1.setUserHeadImgs(list_img);
                                                }
                                                list.add(recordsBean1);
                                            }
                                            // Redraws the rows from the shared list, which now
                                            // holds the previous pages plus this one.
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // An empty page after page 1 changes nothing, so
                                            // scrolling past the end keeps the rows already shown.
                                            // Only an empty first page switches to the
                                            // placeholder.
                                            if (index <= 1) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        place_rl.setVisibility(View.VISIBLE);
                                                        stroke_rv.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // A null data field is treated like an empty page: the
                                        // placeholder shows only on page 1.
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        if (index <= 1) {
                                            place_rl.setVisibility(View.VISIBLE);
                                            stroke_rv.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A failed result hides the list on any page, including load-more.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                place_rl.setVisibility(View.VISIBLE);
                                stroke_rv.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // On a transport failure the placeholder switches to the network image. Nothing in
            // this file sets the image back afterwards.
            @Override
            public void onError(String msg) {
                super.onError(msg);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        place_rl.setVisibility(View.VISIBLE);
                        place_img.setImageResource(R.drawable.placeholder_network);
                        stroke_rv.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * 在这里实现Fragment数据的缓加载
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A page becoming visible reloads the current page index, but only after initView has set
        // type to 1.
        super.setUserVisibleHint(isVisibleToUser);
        if (type == 1 && getUserVisibleHint()) {
            Log.e("TAG", "setUserVisibleHint:" + 1);
            initdata();
        }
    }

    /**
     * 在Fragment的onResume()里请求数据
     */
    @Override
    public void onResume() {
        // Every return to the screen reloads from page 1, which clears any pages that load-more
        // added.
        super.onResume();
        index = 1;
        initdata();
    }

    @Override
    public void onDestroy() {
        // Unregisters before the superclass tears down, so no Code event reaches a destroyed
        // fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 判定是否取消此次拼单
     */
    private void initwhethercancel(String message, List<RecordsBean> list, int position) {
        //创建Dialog
        Dialog dialog = new Dialog(getActivity());
        // Bottom confirmation sheet shown when the join check returns "1". Its message comes from
        // the server, and only the confirm button continues to showNumber for the row at position.
        // The other two buttons just close it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //将dialog放到底部，并设置动画
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        //加载布局
        dialog.setContentView(R.layout.prompt);
        //设置dialog的宽
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置dialog的重力位置
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        //设置dialog的背景资源
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);

        //关闭dialog
        ImageView iv_cancel = dialog.findViewById(R.id.iv_cancel);
        //确定
        Button button_determine = dialog.findViewById(R.id.button_determine);
        //逛逛
        Button button_manymore = dialog.findViewById(R.id.button_manymore);
        //详细信息
        TextView cancel_text = dialog.findViewById(R.id.cancel_text);

        // Shows the server's explanation for why joining needs confirmation.
        cancel_text.setText(message);
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });
        // Closes the sheet first, then opens the passenger-count popup with the row's time window,
        // group id, capacity and open seats.
        button_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                showNumber(list.get(position).getStartDateTime(), list.get(position).getEndDateTime(),
                        list.get(position).getMainOrderId(), list.get(position).getMaxPeopleNum(), list.get(position).getNeedPeopleNum());

            }
        });
        button_manymore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog.cancel();
                }
            }
        });

        // Can't be dismissed by back or an outside tap, so the user must pick one of the three
        // buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 加入别人的订单,创建我的订单
     */
    private void showNumber(String startTime, String endTime, String mainorderId, int mum, int needpeoplenum) {
        // Starts each opening with one seat and no special requests, so choices from an earlier
        // popup are not sent again.
        peopleNum = 1;
        exceptionCase = null;
        View dialog_number = View.inflate(getActivity(), R.layout.carpool_number_of_passengers, null);
        //构建一个window,dialog_number需要拼接的LinearLayout,模式的宽高,弹出window的宽高
        PopupWindow pw_number = new PopupWindow(dialog_number, -1, -2, true);
        //这几行代码是为了软键盘弹出更加完美加的
        pw_number.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        //设置可以获取焦点,解决键盘弹出界面被顶起的问题
        pw_number.setFocusable(true);
        //如果设置false,那么点击别的区域popupwindow不消失,点击返回键的时候才消失
        pw_number.setOutsideTouchable(false);
        //设置透明背景
        pw_number.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //设置弹出的dialog_number有动画
        pw_number.setAnimationStyle(R.style.BottomDialog_Animation);
        //将dialog_number弹出到界面底部
        pw_number.showAtLocation(llActMain, Gravity.BOTTOM, 0, 0);
        // Dims the activity window to 40% while the popup shows. The dismiss listener restores
        // full opacity, whatever button closed it.
        chageWindown(0.4f);
        pw_number.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                chageWindown(1.0f);
            }
        });

        ImageView iv_number = dialog_number.findViewById(R.id.iv_number);
        Button carpool_bt_determine = dialog_number.findViewById(R.id.carpool_bt_determine);

        Button button_one = dialog_number.findViewById(R.id.button_one);
        Button button_two = dialog_number.findViewById(R.id.button_two);
        Button button_three = dialog_number.findViewById(R.id.button_three);
        RelativeLayout relative_behalf = dialog_number.findViewById(R.id.relative_behalf);

        CheckBox check_special_one = dialog_number.findViewById(R.id.check_special_one);
        CheckBox check_special_two = dialog_number.findViewById(R.id.check_special_two);
        CheckBox check_special_three = dialog_number.findViewById(R.id.check_special_three);
        ImageView iv_cancel = dialog_number.findViewById(R.id.iv_cancel);
        EditText edit_phone = dialog_number.findViewById(R.id.edit_phone);
        LinearLayout linear_phone = dialog_number.findViewById(R.id.linear_phone);
        RelativeLayout relative_baby = dialog_number.findViewById(R.id.relative_baby);

        //输入满11位时隐藏键盘
        edit_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Closes the keyboard once the phone field holds 11 characters, which is the
                // length the confirm check requires.
                if (edit_phone.length() == 11 && edit_phone.getVisibility() == View.VISIBLE) {
                    //隐藏键盘
                    InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);

                }
            }
        });

        /**
         * 是否帮人约车设置
         */
        if (callcaller.equals("0")) {
            // When booking for the user, the proxy section and the close icon are hidden. The
            // popup then closes through iv_number or the confirm button.
            relative_behalf.setVisibility(View.GONE);
            iv_cancel.setVisibility(View.GONE);
        } else if (callcaller.equals("1")) {
            // When booking for another person, the phone entry appears and iv_number is hidden, so
            // iv_cancel is the close control.
            relative_behalf.setVisibility(View.VISIBLE);
            linear_phone.setVisibility(View.VISIBLE);
            edit_phone.setVisibility(View.VISIBLE);
            iv_number.setVisibility(View.GONE);
        }
        /**
         * 人数选择  ---按钮布局设置
         */
        if (needpeoplenum == 1) {
            // Shows one seat button per open seat, up to three. For example, needpeoplenum 2 shows
            // buttons one and two. Other values leave the buttons as the layout defines them.
            button_one.setVisibility(View.VISIBLE);
            button_two.setVisibility(View.GONE);
            button_three.setVisibility(View.GONE);
        } else if (needpeoplenum == 2) {
            button_one.setVisibility(View.VISIBLE);
            button_two.setVisibility(View.VISIBLE);
            button_three.setVisibility(View.GONE);
        } else if (needpeoplenum == 3) {
            button_one.setVisibility(View.VISIBLE);
            button_two.setVisibility(View.VISIBLE);
            button_three.setVisibility(View.VISIBLE);
        }

        /**
         * 点击取消
         */
        iv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (edit_phone.getVisibility() == View.VISIBLE) {
                    //隐藏键盘
                    InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);

                }
                if (pw_number != null) {
                    pw_number.dismiss();
                }
            }
        });
        iv_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (pw_number != null) {
                    pw_number.dismiss();
                }
            }
        });

        /**
         * 特殊请求
         */
        check_special_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ticking box one gives "0" and adds box two or three, checking two first, for
                // example "0,1". Unticking rebuilds the value from the other two boxes: "1", "2",
                // "1,2" or null. The three-box case is set only by the confirm button.
                if (check_special_one.isChecked()) {
                    exceptionCase = "0";
                    relative_baby.setVisibility(View.VISIBLE);
                    if (check_special_two.isChecked()) {
                        exceptionCase = "0,1";
                    } else if (check_special_three.isChecked()) {
                        exceptionCase = "0,2";
                    }
                } else {
                    //选中为真选中为假
                    if (!check_special_one.isChecked()) {
                        exceptionCase = null;
                    }
                    if (check_special_two.isChecked()) {
                        exceptionCase = "1";
                    } else if (check_special_three.isChecked()) {
                        exceptionCase = "2";
                    }
                    if (check_special_two.isChecked() && check_special_three.isChecked()) {
                        exceptionCase = "1,2";
                    }
                    relative_baby.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Same scheme for box two (id 1). Ticking it while box one is ticked gives "0,1", and
        // unticking it with one and three ticked gives "0,2".
        check_special_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check_special_two.isChecked()) {
                    exceptionCase = "1";
                    if (check_special_one.isChecked()) {
                        exceptionCase = "0,1";
                    } else if (check_special_three.isChecked()) {
                        exceptionCase = "1,2";
                    }
                } else {
                    //选中为真选中为假
                    if (!check_special_two.isChecked()) {
                        exceptionCase = null;
                    }
                    if (check_special_one.isChecked()) {
                        exceptionCase = "0";
                    } else if (check_special_three.isChecked()) {
                        exceptionCase = "2";
                    }
                    if (check_special_one.isChecked() && check_special_three.isChecked()) {
                        exceptionCase = "0,2";
                    }
                }
            }
        });
        // Same scheme for box three (id 2). Ticking it with box two ticked gives "1,2", and with
        // only box one ticked gives "0,2".
        check_special_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (check_special_three.isChecked()) {
                    exceptionCase = "2";
                    if (check_special_two.isChecked()) {
                        exceptionCase = "1,2";
                    } else if (check_special_one.isChecked()) {
                        exceptionCase = "0,2";
                    }
                } else {
                    //选中为真选中为假
                    if (!check_special_three.isChecked()) {
                        exceptionCase = null;
                    }
                    if (check_special_two.isChecked()) {
                        exceptionCase = "1";
                    } else if (check_special_one.isChecked()) {
                        exceptionCase = "0";
                    }
                    if (check_special_one.isChecked() && check_special_two.isChecked()) {
                        exceptionCase = "0,1";
                    }
                }
            }
        });

        carpool_bt_determine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares the debounce time with the seat buttons, so a confirm tap within 500 ms
                // of picking a seat is ignored.
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Checks run in order, and each failure shows its own toast and stops: empty
                // field, length other than 11, then the mobile-number pattern. All three apply
                // only when the phone field is visible.
                if (edit_phone.getVisibility() == View.VISIBLE && TextUtils.isEmpty(edit_phone.getText().toString().trim())) {
                    Toast.makeText(getActivity(), "请输入乘车人联系方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_phone.getVisibility() == View.VISIBLE && edit_phone.length() != 11) {
                    Toast.makeText(getActivity(), "请输入正确的联系方式", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_phone.getVisibility() == View.VISIBLE && !isMobileNO(edit_phone.getText().toString())) {
                    Toast.makeText(getActivity(), "请输入正确的手机号格式", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (edit_phone.getVisibility() == View.VISIBLE) {
                    //隐藏键盘
                    InputMethodManager manager = ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(edit_phone.getWindowToken(), 0);
                }
                if (pw_number != null) {
                    pw_number.dismiss();
                }
                // None of the box listeners produces the three-id value, so it is set here when
                // all three boxes are ticked.
                if (check_special_one.isChecked() && check_special_two.isChecked() && check_special_three.isChecked()) {
                    exceptionCase = "0,1,2";
                }
                // Sends the trimmed phone text even when the field is hidden. initDetermineorder
                // uses it only in proxy mode.
                initDetermineorder(startTime, endTime, mainorderId, mum, edit_phone.getText().toString().trim());
            }
        });

        button_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Records the seat count and marks the chosen button green while the other two
                // turn grey. peopleNum is read later by initDetermineorder.
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                peopleNum = 1;
                button_one.setBackgroundResource(R.drawable.carpool_green);
                button_two.setBackgroundResource(R.drawable.carpool_white);
                button_three.setBackgroundResource(R.drawable.carpool_white);
                button_one.setTextColor(Color.parseColor("#5ECC26"));
                button_two.setTextColor(Color.parseColor("#ff666666"));
                button_three.setTextColor(Color.parseColor("#ff666666"));
            }
        });
        button_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                peopleNum = 2;
                button_two.setBackgroundResource(R.drawable.carpool_green);
                button_one.setBackgroundResource(R.drawable.carpool_white);
                button_three.setBackgroundResource(R.drawable.carpool_white);
                button_two.setTextColor(Color.parseColor("#5ECC26"));
                button_one.setTextColor(Color.parseColor("#ff666666"));
                button_three.setTextColor(Color.parseColor("#ff666666"));
            }
        });
        button_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                peopleNum = 3;
                button_three.setBackgroundResource(R.drawable.carpool_green);
                button_one.setBackgroundResource(R.drawable.carpool_white);
                button_two.setBackgroundResource(R.drawable.carpool_white);
                button_three.setTextColor(Color.parseColor("#5ECC26"));
                button_one.setTextColor(Color.parseColor("#ff666666"));
                button_two.setTextColor(Color.parseColor("#ff666666"));
            }
        });
    }

    /**
     * Builds the confirm request that joins group mainorderId from the trip's route, the chosen
     * seats and the special requests. On success it opens the payment dialog and prepares the
     * fare-rules popup from the quote the server returns.
     */
    private void initDetermineorder(String startTime, String endTime, String mainorderId, int mum, String edit_phone) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("endAdcode", endAdcodes);
        hashMap.put("endAddressDetails", endAddressDetailss);
        hashMap.put("endLat", String.valueOf(endLats));
        hashMap.put("endAdcodeName", endAdcodeNames);
        hashMap.put("endLng", String.valueOf(endLngs));
        hashMap.put("startAdcode", adcodes);
        hashMap.put("startAdcodeName", startAdcodeNames);
        hashMap.put("startLng", String.valueOf(startLngs));
        hashMap.put("startAddressDetails", startAddressDetailss);
        hashMap.put("startLat", String.valueOf(startLats));
        // The time window is sent only when the row had one. A null value leaves the key out
        // rather than sending the string "null".
        if (endTime != null) {
            hashMap.put("endLeaveTime", endTime);
        }
        if (startTime != null) {
            hashMap.put("startLeaveTime", startTime);
        }
        // Sends the group's capacity (maxPeopleNum), not the number of open seats.
        hashMap.put("orderMaxPeopleNum", String.valueOf(mum));
        // isProxy follows callcaller. riderPhone goes only with "1". Any other callcaller value
        // sends neither key.
        if (callcaller.equals("0")) {
            hashMap.put("isProxy", "0");
        } else if (callcaller.equals("1")) {
            hashMap.put("isProxy", "1");
            hashMap.put("riderPhone", edit_phone);
        }
        hashMap.put("mileage", mileages);
        hashMap.put("orderSource", "0");
        hashMap.put("peopleNum", String.valueOf(peopleNum));
        hashMap.put("phone", phone);
        // joinOrderId names the group being joined, and prepareOrderType and orderSource are fixed
        // values.
        hashMap.put("prepareOrderType", "1");
        hashMap.put("joinOrderId", mainorderId);
        // Left out when no box is ticked.
        if (exceptionCase != null) {
            hashMap.put("exceptionCase", exceptionCase);
        }
        NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/confirm", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    String result = res.getString("result");
                    String message = res.getString("message");
                    // A success without data only shows the message. A success with data must
                    // contain every quote field, or JSONException skips the dialogs.
                    if (result.equals("true")) {
                        if (res.isNull("data")) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            // The quote is read as strings, except fareProportion, which the rules
                            // popup prints as a percentage.
                            JSONObject data = res.getJSONObject("data");
                            String amount = data.getString("amount");
                            String peopleNum = data.getString("peopleNum");
                            String carPeopleType = data.getString("carPeopleType");
                            String cost = data.getString("cost");
                            String mileage = data.getString("mileage");
                            String preOrderId = data.getString("preOrderId");
                            int fareProportion = data.getInt("fareProportion");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // showpay runs first, and then the rules popup is built. The
                                    // popup is needed only when the rules icon inside the pay
                                    // dialog is tapped, and by then popu_pay has been set.
                                    showpay(amount, preOrderId);
                                    initSearchPopupWindow(peopleNum, carPeopleType, cost, mileage, fareProportion);
                                }
                            });
                        }
                    } else {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
     * 显示拼车费用
     */
    private void showpay(String amount, String orderId) {
        //创建Dialog
        dialog_pay = new Dialog(getActivity());
        // Builds the payment sheet for order orderId and assigns it to dialog_pay, where the
        // payment-result paths can close it. The pay button sends a pay request and then starts
        // WeChat or Alipay with the returned data.
        dialog_pay.requestWindowFeature(Window.FEATURE_NO_TITLE);
        //将dialog放到底部，并设置动画
        dialog_pay.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        //加载布局
        dialog_pay.setContentView(R.layout.carpool_pay);
        //设置dialog的宽
        dialog_pay.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置dialog的重力位置
        dialog_pay.getWindow().setGravity(Gravity.BOTTOM);
        //设置dialog的背景资源
        dialog_pay.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);

        ImageView iv_pay = dialog_pay.findViewById(R.id.iv_pay);
        Button carpool_bt_pay = dialog_pay.findViewById(R.id.carpool_bt_pay);

        CheckBox pay_wechat = dialog_pay.findViewById(R.id.pay_wechat);
        CheckBox pay_alipay = dialog_pay.findViewById(R.id.pay_alipay);
        ImageView pay_rules = dialog_pay.findViewById(R.id.pay_rules);

        TextView pay_price = dialog_pay.findViewById(R.id.pay_price);

        // The server's amount string is shown as given, and the layout text stays when it is null.
        if (amount != null) {
            pay_price.setText(amount);
        }

        iv_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog_pay != null) {
                    dialog_pay.dismiss();
                    dialog_pay.cancel();
                }
            }
        });
        carpool_bt_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A longer 1000 ms window here, since each accepted tap sends a new pay request.
                if ((System.currentTimeMillis() - lastClick) <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // wxLogin only warns when WeChat is missing, and this check then stops the
                // payment, so no pay request is sent for WeChat without the app.
                if (pay_wechat.isChecked()) {
                    wxLogin();
                    if (!MyApplication.mWXapi.isWXAppInstalled()) {
                        return;
                    }
                }
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("orderId", orderId);
                hashMap.put("amount", amount);
                // payTypeStr is "1" for WeChat and "0" otherwise, so Alipay is used whenever the
                // WeChat box is not ticked.
                if (pay_wechat.isChecked()) {
                    hashMap.put("payTypeStr", "1");
                } else {
                    hashMap.put("payTypeStr", "0");
                }
                hashMap.put("payWayStr", "0");
                hashMap.put("phone", phone);
                NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/pay", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            String result = res.getString("result");
                            String message = res.getString("message");
                            if (result.equals("true")) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Reads the checkbox again when the response arrives, so
                                        // the SDK used follows the box state at that moment.
                                        if (pay_wechat.isChecked()) {
                                            try {
                                                JSONObject data = res.getJSONObject("data");
                                                //微信支付
                                                String appid = data.getJSONObject("body").getString("appid");
                                                String prepay_id = data.getJSONObject("body").getString("prepayid");
                                                String aPackage = data.getJSONObject("body").getString("package");
                                                String timestamp = data.getJSONObject("body").getString("timestamp");
                                                String sign = data.getJSONObject("body").getString("sign");
                                                String nonce_str = data.getJSONObject("body").getString("noncestr");
                                                String mch_id = data.getJSONObject("body").getString("partnerid");

                                                // Both ids are stored before handing off to WeChat,
                                                // because the later EventBus callback reads them.
                                                mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                                payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));

                                                PayReq request = new PayReq();
                                                request.appId = appid;
                                                request.partnerId = mch_id;
                                                request.prepayId = prepay_id;
                                                request.packageValue = aPackage;
                                                request.nonceStr = nonce_str;
                                                request.timeStamp = timestamp;
                                                request.sign = sign;
                                                // Hands the signed request to the registered WeChat
                                                // API. The outcome comes back later as a Code event
                                                // handled by onGetMessage.
                                                MyApplication.mWXapi.sendReq(request);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        } else {
                                            try {
                                                // Alipay takes the order string from data.body and
                                                // also gets the ids stored first, for the handler's
                                                // callback request.
                                                String orderInfo = res.getJSONObject("data").getString("body");
                                                mainorderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("orderId"));
                                                payOrderId = String.valueOf(res.getJSONObject("data").getJSONObject("payOrderDto").getLong("id"));
                                                final Runnable payRunnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // payV2 blocks until the user finishes, so it runs
                                                        // on a new thread. Its result map comes back to
                                                        // mHandler as an SDK_PAY_FLAG message.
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
                                        }
                                    }
                                });
                            } else {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
        pay_wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches set the same state, so a tap always leaves WeChat ticked and
                // Alipay cleared. Tapping a ticked box can't untick it, which makes the pair act
                // as one choice.
                if (pay_wechat.isChecked()) {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                } else {
                    pay_wechat.setChecked(true);
                    pay_alipay.setChecked(false);
                }
            }
        });
        pay_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the WeChat box: a tap leaves Alipay ticked and WeChat cleared.
                if (pay_alipay.isChecked()) {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                } else {
                    pay_alipay.setChecked(true);
                    pay_wechat.setChecked(false);
                }
            }
        });
        // Uses popu_pay, which initSearchPopupWindow assigns right after showpay returns, so by
        // the time the user can tap it points at the popup for this quote.
        pay_rules.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //拼单规则
                popu_pay.showAsDropDown(pay_rules);
            }
        });
        // Only the close icon or a payment result dismisses the sheet.
        dialog_pay.setCancelable(false);
        dialog_pay.show();
    }

    /**
     * 拼车规则
     */
    private void initSearchPopupWindow(String peopleNum, String carPeopleType, String cost, String mileage, int fareProportion) {
        // Builds, but does not show, the fare-rules popup for the current quote and stores it in
        // popu_pay. Each quote replaces the previous popup.
        View contentview = ((LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE)).inflate(R.layout.carpool_popu_pay, null);
        TextView carpool_unitprice = contentview.findViewById(R.id.carpool_unitprice);
        TextView carpool_milage = contentview.findViewById(R.id.carpool_milage);
        TextView carpool_number = contentview.findViewById(R.id.carpool_number);
        TextView carpool_type = contentview.findViewById(R.id.carpool_type);
        TextView carpool_order_amount = contentview.findViewById(R.id.carpool_order_amount);

        contentview.setFocusable(true);
        // 设置可触摸弹出框
        contentview.setFocusableInTouchMode(true);

        // 构建一个popupwindow的布局,-1,-2弹出view的大小
        popu_pay = new PopupWindow(contentview, -1, -2);
        //让popu获得焦点
        popu_pay.setFocusable(true);
        // The content view is focusable so that its key listener receives the back key.
        popu_pay.setOutsideTouchable(false);

        //动态设置信息
        carpool_unitprice.setText("单价：" + cost + "元/km");
        carpool_milage.setText("里程数：" + mileage + "km");
        carpool_number.setText("乘车人数：" + peopleNum + "人");
        carpool_type.setText("拼车类型:" + carPeopleType + "人拼");
        // Displays the fare formula as text only; nothing is calculated here. For mileage 10, cost
        // 2, fareProportion 80 and peopleNum 2 it reads "订单金额=10*2*80%*2", which is 32. The
        // charged amount is the server's amount in the pay sheet.
        carpool_order_amount.setText("订单金额=" + mileage + "*" + cost + "*" + fareProportion + "%*" + peopleNum);

        //返回键关闭弹出框
        contentview.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back closes only the popup and consumes the key, so the pay sheet under it stays
                // open.
                if (keyCode == event.KEYCODE_BACK) {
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
     * EventBus的处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(Code message) {
        // Runs on the main thread for Code events. Only code "0" is acted on. It closes the pay
        // sheet and then sends the same payment callback as the Alipay handler, using the ids
        // stored by the last pay response.
        if (message.getCode().equals("0")) {
            if (dialog_pay != null) {
                dialog_pay.dismiss();
                dialog_pay.cancel();
            }
            // With either id missing, the method only closes the pay sheet, so an event that
            // arrives before any pay response sends no request.
            if (mainorderId == null || payOrderId == null) {
                return;
            } else {
                HashMap<String, String> hashMap = new HashMap<>();
                if(mainorderId!=null){
                    hashMap.put("orderId", mainorderId);
                }
                if(payOrderId!=null){
                    hashMap.put("payOrderId", payOrderId);
                }
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                    loadingDialog.show();
                }
                NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/callBack", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            String result = res.getString("result");
                            String message = res.getString("message");
                            if (result.equals("true")) {
                                if (res.isNull("data")) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    long mainOrderId = res.getJSONObject("data").getLong("mainOrderId");
                                    long subOrderId = res.getJSONObject("data").getLong("subOrderId");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            if (whetherOrders.equals("0")) {
                                                Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                intent.putExtra("subOrderId", String.valueOf(subOrderId));
                                                intent.putExtra("mainOrderId", String.valueOf(mainOrderId));
                                                intent.putExtra("type", "2");
                                                getActivity().startActivity(intent);
                                                EventBus.getDefault().post("dropout");
                                            } else if (whetherOrders.equals("1")) {
                                                Intent intent = new Intent(getActivity(), CarpoolFailureDetailsActivity.class);
                                                intent.putExtra("subOrderId", String.valueOf(subOrderId));
                                                intent.putExtra("mainOrderId", String.valueOf(mainOrderId));
                                                intent.putExtra("type", "3");
                                                getActivity().startActivity(intent);
                                                EventBus.getDefault().post("dropout");
                                            }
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
                                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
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
    }

    /**
     * 微信支付
     */
    private void wxLogin() {
        // Only shows a centred toast when WeChat is not installed. The pay button checks
        // installation again to stop the payment.
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            Toast toast = Toast.makeText(getActivity(), "您还未安装微信，请使用支付宝支付", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
    }

    private void chageWindown(float f) {
        // Sets the activity window's alpha to f, for example 0.4 to dim it or 1.0 to restore it.
        // FLAG_DIM_BEHIND is added each time and is never cleared here.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.alpha = f;
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getActivity().getWindow().setAttributes(lp);
    }

    /**
     * 判断号码是否符合
     */
    public static boolean isMobileNO(String mobileNums) {
        // Requires exactly 11 digits, starting with one of the listed three-digit prefixes.
        // "15912345678" matches through 15[^4], while "15412345678" fails. Empty input returns
        // false before the pattern runs.
        String telRegex = "^((13[0-9])|(14[5,7,9])|(15[^4])|(18[0-9])|(16[6,8])|(17[0,1,3,5,6,7,8])|(19[0-9]))\\d{8}$";
        if (TextUtils.isEmpty(mobileNums)) return false;
        else return mobileNums.matches(telRegex);
    }

    /**
     * Renders one row per group in the shared list. Each row's button and body check the group's
     * status on the server before acting, and the nested image and name lists forward taps to the
     * row.
     */
    public class StartFragmentAdapter extends RecyclerView.Adapter<StartFragmentAdapter.ViewHolder> {
        Context context;
        List<RecordsBean> list;
        String whetherOrders;
        String oneselfids;
        String phone;
        String startLats;
        String startLngs;
        String endLats;
        /**
         * Spelled endlngs here. Inside this adapter, endLngs therefore resolves to the fragment's
         * field, while startLats, startLngs and endLats resolve to these copies, which hold the
         * same values.
         */
        String endlngs;

        public StartFragmentAdapter(Context context, List<RecordsBean> list, String whetherOrders, String oneselfids, String phone,
                                    String startLats,String startLngs,String endLats,String endlngs) {
            this.context = context;
            this.list = list;
            this.whetherOrders = whetherOrders;
            this.oneselfids = oneselfids;
            this.phone = phone;
            this.startLats = startLats;
            this.startLngs = startLngs;
            this.endLats = endLats;
            this.endlngs = endlngs;
        }

        @Override
        public StartFragmentAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_layout, parent, false);
            StartFragmentAdapter.ViewHolder holder = new StartFragmentAdapter.ViewHolder(inflate);
            return holder;
        }

        /**
         * Binds row position and turns off recycling for the holder. Every bind therefore works on
         * a holder whose nested lists have no layout manager or adapter yet, so the null checks
         * below always create them.
         */
        @Override
        public void onBindViewHolder(StartFragmentAdapter.ViewHolder holder, int position) {
            //打死不更新
            holder.setIsRecyclable(false);
            if (whetherOrders.equals("0")) {
                holder.button_examine.setText("加入拼团");
            } else if (whetherOrders.equals("1")) {
                holder.button_examine.setText("更换拼团");
            }
            holder.startaddress.setText(list.get(position).getStartAddr());
            holder.endaddress.setText(list.get(position).getEndAddr());
            // Distances are printed as the raw double, for example "距您2.5km".
            holder.distance.setText("距您" + list.get(position).getDistance() + "km");
            holder.text_enddistance.setText("距您" + list.get(position).getEnddistance() + "km");
            holder.time.setText(list.get(position).getStartDay() + " " + list.get(position).getStartTime() + "-" + list.get(position).getEndTime() + " 出发");
            holder.number.setText("还差" + list.get(position).getNeedPeopleNum() + "人");
            // The label depends on capacity, with tiers for 2, 3 and 4 seats. Any other capacity
            // leaves the layout's text.
            if (list.get(position).getMaxPeopleNum() == 2) {

                holder.carpooltype.setText("豪华拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            } else if (list.get(position).getMaxPeopleNum() == 3) {

                holder.carpooltype.setText("小资拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            } else if (list.get(position).getMaxPeopleNum() == 4) {

                holder.carpooltype.setText("经济拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            }

            //头像
            if (holder.recyclerview_img.getLayoutManager() == null) {
                // Horizontal layout with scrolling turned off, so the row shows the avatars in one
                // fixed strip.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                };
                holder.recyclerview_img.setLayoutManager(layoutManager);
            }
            // The avatar adapter receives the bean's own list, so its item count is the number of
            // head images.
            if (holder.recyclerview_img.getAdapter() == null) {
                ImgAdapter productAdapter = new ImgAdapter(context, list.get(position).getUserHeadImgs());
                holder.recyclerview_img.setAdapter(productAdapter);
            }
            // Each avatar after the first gets a left offset of -30 px, so every avatar overlaps
            // its left neighbour by 30 px.
            holder.recyclerview_img.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildPosition(view) != 0) {
                        outRect.left = -30;
                    }
                }
            });
            //用户名字
            if (holder.recyclerview_name.getLayoutManager() == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                };
                holder.recyclerview_name.setLayoutManager(layoutManager);
            }
            if (holder.recyclerview_name.getAdapter() == null) {
                // Names use the same non-scrolling horizontal layout and the bean's name list.
                NameAdapter adapter = new NameAdapter(context, list.get(position).getUserNames());
                holder.recyclerview_name.setAdapter(adapter);
            }
            //点击进入详情
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the row body asks the server for the group's status before opening
                    // anything, using the shared 500 ms debounce.
                    if ((System.currentTimeMillis() - lastClick) <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("mainOrderId", list.get(position).getMainOrderId());
                    hashMap.put("phone", phone);
                    // The status comes back in data as a string. "0" opens details, and "1" to "6"
                    // only show a toast.
                    NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/findMainOrderStatus", hashMap, context, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                String result = res.getString("result");
                                String message = res.getString("message");
                                if (result.equals("true")) {
                                    String data = res.getString("data");
                                    // The number of head images picks the screen. One member opens
                                    // the single-member details and more than one opens the join
                                    // details. An empty list opens nothing.
                                    if (data.equals("0")) {
                                        ArrayList<String> subUserImgs = list.get(position).getUserHeadImgs();
                                        if (subUserImgs.size() != 0) {
                                            if (subUserImgs.size() == 1) {
                                                // Passes the fragment's route and mode so that the
                                                // details screen can make the same join or switch
                                                // request. The extra list="startimg" is sent only to
                                                // this screen.
                                                Intent intent = new Intent(getActivity(), StartOneDetailsActivity.class);
                                                intent.putExtra("startLats", startLats);
                                                intent.putExtra("startLngs", startLngs);
                                                intent.putExtra("endLats", endLats);
                                                intent.putExtra("endLngs", endLngs);
                                                intent.putExtra("mainOrderId", list.get(position).getMainOrderId());
                                                intent.putExtra("whetherOrders", whetherOrders);
                                                intent.putExtra("callcaller", callcaller);
                                                intent.putExtra("endAdcode", endAdcodes);
                                                intent.putExtra("endAddressDetailss", endAddressDetailss);
                                                intent.putExtra("endAdcodeNames", endAdcodeNames);
                                                intent.putExtra("adcodes", adcodes);
                                                intent.putExtra("startAdcodeNames", startAdcodeNames);
                                                intent.putExtra("startAddressDetailss", startAddressDetailss);
                                                intent.putExtra("oneselfid", oneselfids);
                                                intent.putExtra("mileages", mileages);
                                                intent.putExtra("list", "startimg");
                                                context.startActivity(intent);
                                            } else {
                                                // type "0" is sent only to the multi-member screen.
                                                // The rest of the extras match the single-member
                                                // branch.
                                                Intent intent = new Intent(context, JoinInDetailsActivity.class);
                                                intent.putExtra("startLats", startLats);
                                                intent.putExtra("startLngs", startLngs);
                                                intent.putExtra("endLats", endLats);
                                                intent.putExtra("endLngs", endLngs);
                                                intent.putExtra("mainOrderId", list.get(position).getMainOrderId());
                                                intent.putExtra("whetherOrders", whetherOrders);
                                                intent.putExtra("type", "0");
                                                intent.putExtra("callcaller", callcaller);
                                                intent.putExtra("endAdcode", endAdcodes);
                                                intent.putExtra("endAddressDetailss", endAddressDetailss);
                                                intent.putExtra("endAdcodeNames", endAdcodeNames);
                                                intent.putExtra("adcodes", adcodes);
                                                intent.putExtra("startAdcodeNames", startAdcodeNames);
                                                intent.putExtra("startAddressDetailss", startAddressDetailss);
                                                intent.putExtra("oneselfid", oneselfids);
                                                intent.putExtra("mileages", mileages);
                                                context.startActivity(intent);
                                            }
                                        }
                                    } else if (data.equals("1") || data.equals("2") || data.equals("3") || data.equals("4")) {
                                        // Statuses "1" to "4" show the already-formed toast and
                                        // "5" or "6" the expired toast. Any other value does
                                        // nothing.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "该订单已拼成",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else if (data.equals("5") || data.equals("6")) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "订单已失效",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, message,
                                                    Toast.LENGTH_SHORT).show();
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

            //img点击进入详情
            holder.recyclerview_img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Forwards a finger lift on the avatar strip to the row's click handler.
                    // Returning false lets the inner list handle the touch as usual.
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                        holder.itemView.performClick();
                    return false;
                }
            });
            //name点击进入详情
            holder.recyclerview_name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP)
                        holder.itemView.performClick();
                    return false;
                }
            });

            //加入拼团
            holder.button_examine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row button runs the same status check as the row body, with extra steps
                    // for status "0".
                    if ((System.currentTimeMillis() - lastClick) <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    HashMap<String, String> hashMap = new HashMap<>();
                    hashMap.put("mainOrderId", list.get(position).getMainOrderId());
                    hashMap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/findMainOrderStatus", hashMap, context, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                String result = res.getString("result");
                                String message = res.getString("message");
                                if (result.equals("true")) {
                                    String data = res.getString("data");
                                    if (data.equals("0")) {
                                        // A group with no open seats stops here with a toast.
                                        if (list.get(position).getNeedPeopleNum() == 0) {
                                            Toast.makeText(context, "座位不足",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            // The button text set during binding chooses the flow:
                                            // the join label goes to the join check and the switch
                                            // label to pre-replace.
                                            if (holder.button_examine.getText().toString().trim().equals("加入拼团")) {
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("lat", startLats);
                                                hashMap.put("lng", startLngs);
                                                hashMap.put("mainOrderId", list.get(position).getMainOrderId());
                                                hashMap.put("phone", phone);
                                                // Asks whether the user's start point may join this
                                                // group, sending the start coordinates.
                                                NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/canRemoteShare", hashMap, context, new NetworkUtils.HttpCallback() {
                                                    @Override
                                                    public void onSuccess(JSONObject res) {
                                                        try {
                                                            String result = res.getString("result");
                                                            String message = res.getString("message");
                                                            if (result.equals("true")) {
                                                                String data = res.getString("data");
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // "0" opens the passenger-count popup directly, "1"
                                                                        // first shows the confirmation sheet with the server
                                                                        // message, and "2" only shows the message.
                                                                        if (data.equals("0")) {
                                                                            showNumber(list.get(position).getStartDateTime(), list.get(position).getEndDateTime(),
                                                                                    list.get(position).getMainOrderId(), list.get(position).getMaxPeopleNum(), list.get(position).getNeedPeopleNum());
                                                                        } else if (data.equals("1")) {
                                                                            initwhethercancel(message, list, position);
                                                                        } else if (data.equals("2")) {
                                                                            Toast.makeText(context, message,
                                                                                    Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    }
                                                                });
                                                            } else {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(context, message,
                                                                                Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            } else if (holder.button_examine.getText().toString().equals("更换拼团")) {
                                                // Switching sends the user's own order id with the
                                                // target group as replaceId. No passenger popup
                                                // opens; the server quote leads straight to payment.
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("orderId", oneselfids);
                                                hashMap.put("phone", phone);
                                                hashMap.put("replaceId", list.get(position).getMainOrderId());
                                                NetworkUtils.sendPost("https://api.carpool-service.example/userCarpool/order/preReplace", hashMap, context, new NetworkUtils.HttpCallback() {
                                                    @Override
                                                    public void onSuccess(JSONObject res) {
                                                        try {
                                                            String result = res.getString("result");
                                                            String message = res.getString("message");
                                                            if (result.equals("true")) {
                                                                if (!res.isNull("data")) {
                                                                    JSONObject data = res.getJSONObject("data");
                                                                    String amount = data.getString("amount");
                                                                    String peopleNum = data.getString("peopleNum");
                                                                    String carPeopleType = data.getString("carPeopleType");
                                                                    String cost = data.getString("cost");
                                                                    String mileage = data.getString("mileage");
                                                                    String preOrderId = data.getString("preOrderId");
                                                                    int fareProportion = data.getInt("fareProportion");
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // Same order as after confirm: the pay sheet first,
                                                                            // then the rules popup for this quote.
                                                                            showpay(amount, preOrderId);
                                                                            initSearchPopupWindow(peopleNum, carPeopleType, cost, mileage, fareProportion);
                                                                        }
                                                                    });
                                                                } else if (res.isNull("data")) {
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            Toast.makeText(context, message,
                                                                                    Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                }
                                                            } else {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        Toast.makeText(context, message,
                                                                                Toast.LENGTH_SHORT).show();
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
                                    } else if (data.equals("1") || data.equals("2") || data.equals("3") || data.equals("4")) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "订单已拼成",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else if (data.equals("5") || data.equals("6")) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, "订单已失效",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(context, message,
                                                    Toast.LENGTH_SHORT).show();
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
        }

        @Override
        public int getItemCount() {
            // Reads the shared list, so the count follows appends and clears once
            // notifyDataSetChanged is called.
            return list.size();
        }

        /**
         * Holds the views of one row, found once when the holder is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView startaddress;
            private TextView endaddress;
            private TextView distance;
            private TextView time;
            private TextView number;
            private Button button_examine;
            private TextView carpooltype;
            private RecyclerView recyclerview_img;
            private RecyclerView recyclerview_name;
            private TextView text_enddistance;

            public ViewHolder(View itemView) {
                super(itemView);
                startaddress = itemView.findViewById(R.id.startaddress);
                endaddress = itemView.findViewById(R.id.endaddress);
                distance = itemView.findViewById(R.id.distance);
                time = itemView.findViewById(R.id.time);
                number = itemView.findViewById(R.id.number);
                button_examine = itemView.findViewById(R.id.button_examine);
                carpooltype = itemView.findViewById(R.id.carpooltype);
                recyclerview_img = itemView.findViewById(R.id.recyclerview_img);
                recyclerview_name = itemView.findViewById(R.id.recyclerview_name);
                text_enddistance = itemView.findViewById(R.id.text_enddistance);
            }
        }
    }

    /**
     * Shows the members' head images for one row, one circular image per URL in the list it is
     * given.
     */
    public class ImgAdapter extends RecyclerView.Adapter<ImgAdapter.ViewHolder> {
        Context context;
        ArrayList<String> userHeadImgs;

        public ImgAdapter(Context context, ArrayList<String> userHeadImgs) {
            this.context = context;
            this.userHeadImgs = userHeadImgs;
        }

        @Override
        public ImgAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_img, parent, false);
            ImgAdapter.ViewHolder holder_img = new ImgAdapter.ViewHolder(inflate);
            return holder_img;
        }

        @Override
        public void onBindViewHolder(ImgAdapter.ViewHolder holder, int position) {
            //打死不更新
            holder.setIsRecyclable(false);
            // The same logo serves as placeholder, as the image for a null URL and as the image
            // for a failed load, so every slot shows something.
            RequestOptions options = new RequestOptions()
                    //加载成功之前占位图
                    .placeholder(R.drawable.logo_image)
                    //图片地址为空时显示的图片
                    .fallback(R.drawable.logo_image)
                    //图片加载错误时显示的图片
                    .error(R.drawable.logo_image);

            //通过Glide加载图片
            Glide.with(context)
                    .load(userHeadImgs.get(position))
                    //设置显示效果
                    .apply(options)
                    //展示到哪里
                    .into(holder.avatar_img);
        }

        @Override
        public int getItemCount() {
            return userHeadImgs.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private CircleImageView avatar_img;

            public ViewHolder(View itemView) {
                super(itemView);
                avatar_img = itemView.findViewById(R.id.avatar_img);
            }
        }
    }

    /**
     * Shows the members' names for one row, one item per name.
     */
    public class NameAdapter extends RecyclerView.Adapter<NameAdapter.ViewHolder> {
        Context context;
        List<String> list_name;

        public NameAdapter(Context context, List<String> list_name) {
            this.context = context;
            this.list_name = list_name;
        }

        @Override
        public NameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_name, parent, false);
            NameAdapter.ViewHolder holder_name = new NameAdapter.ViewHolder(inflate);
            return holder_name;
        }

        @Override
        public void onBindViewHolder(NameAdapter.ViewHolder holder, int position) {
            //打死不更新
            holder.setIsRecyclable(false);
            // With more than one name, the comma view is made visible on every item. With a single
            // name it keeps the layout's visibility.
            if (list_name.size() > 1) {
                holder.comma.setVisibility(View.VISIBLE);
                holder.name.setText(list_name.get(position));
            } else {
                holder.name.setText(list_name.get(position));
            }
        }

        @Override
        public int getItemCount() {
            return list_name.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView name;
            private TextView comma;

            public ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.name);
                comma = itemView.findViewById(R.id.comma);
            }
        }
    }

}
