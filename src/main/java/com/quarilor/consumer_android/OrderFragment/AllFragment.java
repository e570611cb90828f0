/*
 * Shows the signed-in user's orders in a paged pull-to-refresh list, fetching five orders per page
 * for the phone number kept in the "transition" shared preferences. initData builds each request
 * from pageNum: onStart and pull-to-refresh reset it to 1, and load-more increments it. The
 * network callbacks move to the UI thread to merge parsed orders into the one shared list, switch
 * between the list and the placeholder image, and close both the loading dialog and the refresh
 * header or footer. The inner adapter draws each row from its orderStatus string, running a
 * countdown and a pay button for status "0" and other buttons for statuses "2" and "6". Payment
 * asks a second endpoint for data, then either builds a WeChat PayReq or runs an Alipay PayTask on
 * a worker thread, whose result is posted back through mHandler.
 */
package com.quarilor.consumer_android.OrderFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.quarilor.consumer_android.Activity.EvaluateActivity;
import com.quarilor.consumer_android.Activity.OtherDetailsActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Custom.LazyFragment;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Entity.Order;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AuthResult;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyLog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.alipay.PayResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides LazyFragment's protected initData, which onStart and both refresh listeners also call
 * directly.
 */
public class AllFragment extends LazyFragment {


    /**
     * The one loading dialog; null means none is showing. Every completion path dismisses it and
     * sets it back to null, so the next initData can create and show a fresh one.
     */
    private Dialog loadingDialog;

    private ImageView place_img;
    private SmartRefreshLayout home_RefreshLayout;
    private RecyclerView all_ListView;
    private MyOrderAdapter myOrderAdapter;
    /**
     * The adapter holds this same instance, so callbacks change it in place and then notify the
     * adapter; assigning a new list here would detach it from the adapter.
     */
    private ArrayList<Order> orders = new ArrayList<>();
    /**
     * Read again on every initData call. The adapter's pay, extract and detail handlers also read
     * it, so it stays null until initData has run with a stored phone.
     */
    private String phone;
    /**
     * One-based page sent to the server. When a page of results arrives while this is 1, it
     * replaces the list; any other value appends to it.
     */
    private int pageNum = 1;

    /**
     * Values for Message.what that tell handleMessage which SDK result map is in msg.obj.
     */
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    }
                    break;
                }
                case SDK_AUTH_FLAG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();
                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000")
                            && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // 授权成功，当前未做处理
                    }
                    break;
                }

            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        //回到页面时从第一页重新加载，替换列表而不是再追加已显示的页
        pageNum = 1;
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_all, container, false);
        initView(view);
        return view;
    }

    /**
     * Must run before any initData callback, because those callbacks touch place_img, all_ListView
     * and home_RefreshLayout without null checks.
     */
    public void initView(View view) {
        home_RefreshLayout = view.findViewById(R.id.home_RefreshLayout);
        all_ListView = view.findViewById(R.id.all_ListView);
        place_img = view.findViewById(R.id.place_img);

        home_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                MyLog.e("刷新");
                // Going back to page 1 makes the success callback clear the old rows instead of
                // appending to them.
                pageNum = 1;
                initData();
                // initData has just created and shown a dialog if none existed. Dismissing it here
                // means a pull gesture shows only the header animation, not the dialog as well.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });

        home_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                MyLog.e("加载");
                // For example, going from page 1 to 2 with a page size of 5 asks for the sixth to
                // tenth orders. Those are appended, because pageNum is no longer 1.
                pageNum++;
                initData();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });

        home_RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        home_RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // Both stay hidden until the first response decides whether the list or the placeholder is
        // shown.
        place_img.setVisibility(View.GONE);
        all_ListView.setVisibility(View.GONE);
        //创建布局管理
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        all_ListView.setLayoutManager(linearLayoutManager);
        all_ListView.setHasFixedSize(true);

        // Passes the fragment's own orders list, so later addAll and clear calls change what the
        // adapter shows.
        myOrderAdapter = new MyOrderAdapter(orders, getActivity());
        all_ListView.setAdapter(myOrderAdapter);
    }

    @Override
    protected void initData() {
        //初始加载弹框，仅在没有弹框时创建
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }

        HashMap<String, String> stringStringHashMap = new HashMap<>();
        // Needs an attached activity. Both lifecycle and listener calls reach this line with
        // getActivity() used directly.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = sharedPreferences.getString("phone", null);
        if (phone != null) {
            stringStringHashMap.put("phone", phone);
            stringStringHashMap.put("pageNum", String.valueOf(pageNum));
            // Fixed page size. Page n covers items 5(n-1)+1 through 5n, so page 3 covers items 11
            // to 15.
            stringStringHashMap.put("pageSize", "5");

            // The callbacks use runOnUiThread for every view change. onSuccess and the error
            // callbacks return early when the fragment is no longer attached to an activity.
            NetworkUtils.sendPost("https://api.shop.example/taxiApp/order/getOrderList", stringStringHashMap, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res != null) {
                        final FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        try {
                            // Read before the data array but only used later, to decide whether
                            // the merge step closes the dialog.
                            int code = res.getInt("code");
                            // A missing or non-array "data" throws JSONException. That drops the
                            // whole response into the catch block, which shows the placeholder.
                            JSONArray data = res.getJSONArray("data");
                            // A non-empty page shows the list and closes the dialog at once,
                            // before the rows are parsed.
                            if (data.length() > 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //关闭并重置提示框
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        place_img.setVisibility(View.GONE);
                                        all_ListView.setVisibility(View.VISIBLE);
                                    }
                                });
                                // Rows are parsed into a separate list on the callback's thread.
                                // The shared orders list, which the adapter reads, is only changed
                                // inside the UI-thread runnable below.
                                final ArrayList<Order> newOrders = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    // Every field is read with a throwing getter. One order
                                    // missing a key, such as imageUrl, aborts the whole page
                                    // through the catch block.
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    //获取集合对象 并将网络获取值放置进集合中
                                    Order order = new Order();
                                    //id
                                    order.setId(jsonObject.getString("id"));
                                    //商品名字
                                    order.setCommodityName(jsonObject.getString("commodityName"));
                                    //订单状态
                                    order.setOrderStatus(jsonObject.getString("orderStatus"));
                                    //付款金额
                                    order.setMoney(jsonObject.getDouble("money"));
                                    //商家名字
                                    order.setShopName(jsonObject.getString("shopName"));
                                    //创建时间时间戳
                                    order.setCreateTime(jsonObject.getLong("createTime"));
                                    //预计完成的时间
                                    order.setZtPredictTime(jsonObject.getString("ztPredictTimeQ"));
                                    //商品图片
                                    order.setImage(jsonObject.getString("imageUrl"));

                                    order.setShopId(jsonObject.getString("shopId"));

                                    order.setOrderNo(jsonObject.getString("orderNo"));

                                    order.setPayType(jsonObject.getString("payType"));

                                    newOrders.add(order);
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // pageNum is read when the runnable runs, not when the
                                        // request was sent. Page 1 clears the old rows first;
                                        // later pages append.
                                        if (String.valueOf(pageNum).equals("1")) {
                                            orders.clear();
                                        }
                                        orders.addAll(newOrders);
                                        if (code == 1) {
                                            //关闭并重置提示框
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                        }
                                        //刷新列表数据
                                        if (myOrderAdapter != null) {
                                            // A full notifyDataSetChanged rebinds every visible
                                            // row, and each rebind cancels and recreates that
                                            // row's countdown timer.
                                            myOrderAdapter.notifyDataSetChanged();
                                        }
                                        // Ends whichever animation is running: the refresh header
                                        // for page 1 or the load-more footer for later pages.
                                        home_RefreshLayout.closeHeaderOrFooter();
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //关闭弹框
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        //设置无数据提示框
                                        if (pageNum <= 1) {
                                            // Clearing the drawable removes the network image that
                                            // onErrorD may have set, so the empty-result
                                            // placeholder shows no picture.
                                            place_img.setImageDrawable(null);
                                            place_img.setVisibility(View.VISIBLE);
                                            all_ListView.setVisibility(View.GONE);
                                        }
                                        home_RefreshLayout.closeHeaderOrFooter();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //关闭并重置提示框
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    place_img.setImageDrawable(null);
                                    place_img.setVisibility(View.VISIBLE);
                                    all_ListView.setVisibility(View.GONE);
                                    home_RefreshLayout.closeHeaderOrFooter();
                                }
                            });
                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭并重置提示框
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            place_img.setVisibility(View.VISIBLE);
                            all_ListView.setVisibility(View.GONE);
                            home_RefreshLayout.closeHeaderOrFooter();
                        }
                    });
                }

                @Override
                public void onErrorD() {
                    super.onErrorD();
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            //关闭并重置提示框
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            place_img.setVisibility(View.VISIBLE);
                            place_img.setImageResource(R.drawable.placeholder_network);
                            all_ListView.setVisibility(View.GONE);
                            home_RefreshLayout.closeHeaderOrFooter();
                        }
                    });
                }
            });
        } else if (loadingDialog != null) {
            //没有登录时不请求，关闭提示框
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }


    /**
     * As an inner class it uses the fragment's phone, initData, getActivity, startActivity and
     * mHandler directly. Each row's state comes only from the Order at its position.
     */
    public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {
        private Context context;
        /**
         * The same list object as the fragment's orders field, so changes made there show up after
         * a notify call.
         */
        private ArrayList<Order> list;

        public MyOrderAdapter(ArrayList<Order> list, FragmentActivity activity) {
            this.context = activity;
            this.list = list;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView myorder_item_store_name;
            private final TextView myorder_item_state;
            private final TextView myorder_item_good_name;
            private final TextView myorder_item_time;
            private final TextView myorder_item_price;
            private final RoundImgView myorder_item_img;
            private final Button myorder_item_statebtn;
            private final RelativeLayout myorder_item_Details_countdown_rl;
            private final TextView myorder_item_Details_countdown;
            /**
             * The whole row area. Its click handler opens the order details for any status.
             */
            private final LinearLayout myorder_item_ll;
            //待支付倒计时，行复用时取消
            private CountDownTimer timer;

            public ViewHolder(View view) {
                super(view);
                myorder_item_store_name = view.findViewById(R.id.myorder_item_store_name);
                myorder_item_state = view.findViewById(R.id.myorder_item_state);
                myorder_item_good_name = view.findViewById(R.id.myorder_item_good_name);
                myorder_item_time = view.findViewById(R.id.myorder_item_time);
                myorder_item_price = view.findViewById(R.id.myorder_item_price);
                myorder_item_img = view.findViewById(R.id.myorder_item_img);
                myorder_item_statebtn = view.findViewById(R.id.myorder_item_statebtn);
                myorder_item_Details_countdown_rl = view.findViewById(R.id.myorder_item_Details_countdown_rl);
                myorder_item_Details_countdown = view.findViewById(R.id.myorder_item_Details_countdown);
                myorder_item_ll = view.findViewById(R.id.myorder_item_ll);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorder_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }


        /**
         * Splits milliseconds into days, hours, minutes and seconds, but prints only zero-padded
         * minutes and seconds. For example, 125000 ms gives 0 days, 0 hours, 2 minutes and 5
         * seconds, which prints as "02:05". Any hours or days are dropped from the text, which is
         * enough for the 15-minute payment window.
         */
        public String formatTime(Long ms) {
            Integer ss = 1000;//1000毫秒
            Integer mi = ss * 60;//毫秒*60=1分钟
            Integer hh = mi * 60;//毫秒*60*60=1小时
            // One day is 86,400,000 ms, which still fits in an Integer. The divisions below unbox
            // it against the Long argument.
            Integer dd = hh * 24;//毫秒*60*60*24=1天

            Long day = ms / dd;
            Long hour = (ms - day * dd) / hh;
            Long minute = (ms - day * dd - hour * hh) / mi;
            Long second = (ms - day * dd - hour * hh - minute * mi) / ss;

            StringBuffer sb = new StringBuffer();
            if(minute<10){
                sb.append("0"+minute+":");
            }else {
                sb.append(minute+":");
            }
            if(second<10){
                sb.append("0"+second);
            }else {
                sb.append(second);
            }
            return sb.toString();

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            // The same drawable covers three cases: loading, a null URL, and a failed load.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.commodity_placeholder)//图片加载出来前，显示的图片
                    .fallback(R.drawable.commodity_placeholder) //url为空的时候,显示的图片
                    .error(R.drawable.commodity_placeholder);//图片加载失败后，显示的图片

            // Glide is tied to the activity context held by the adapter. It loads the order's
            // imageUrl into the rounded image view.
            Glide.with(context).load(list.get(position).getImage()).apply(options).into(holder.myorder_item_img);
            holder.myorder_item_store_name.setText(list.get(position).getShopName());
            holder.myorder_item_good_name.setText(list.get(position).getCommodityName());
            // Adds the currency sign to the double's default text, so 12.5 shows as "¥12.5".
            holder.myorder_item_price.setText("¥" + list.get(position).getMoney());


            // createTime is epoch milliseconds. SimpleDateFormat prints it in the device's default
            // time zone.
            Date date = new Date(list.get(position).getCreateTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder.myorder_item_time.setText(simpleDateFormat.format(date));

            String orderStatus = list.get(position).getOrderStatus();
            // Cancelling first stops a reused holder's old countdown from writing another order's
            // time into this row.
            if (holder.timer != null) {
                holder.timer.cancel();
                holder.timer = null;
            }
            if (orderStatus.equals("0")) {
                //待支付，从创建时间起倒计时15分钟
                long currentTime = System.currentTimeMillis();
                // The deadline is createTime plus 900,000 ms. For an order created at 10:00:00 and
                // bound at 10:05:30, interval is 570,000 ms and the first tick shows "09:30".
                long toTime = list.get(position).getCreateTime() + (15 * 60 * 1000);
                long interval = toTime - currentTime;
                // Ticks once a second and passes the remaining milliseconds to onTick.
                holder.timer = new CountDownTimer(interval, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // With under 20 ms left, it reloads the current page through initData,
                        // keeping the current pageNum.
                        if (millisUntilFinished < 20){
                            initData();
                        }
                        String str_time = formatTime(millisUntilFinished);
                        holder.myorder_item_Details_countdown.setText(str_time);
                    }

                    @Override
                    public void onFinish() {

                    }
                };
                holder.timer.start();
                // Each branch sets the button, label and countdown visibility itself, because
                // holders are reused across rows with different statuses.
                holder.myorder_item_statebtn.setVisibility(View.VISIBLE);
                holder.myorder_item_statebtn.setText("去付款");
                holder.myorder_item_state.setText("待付款");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.VISIBLE);
                holder.myorder_item_statebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //payType为"1"时走微信支付，否则走支付宝
                        if (list.get(position).getPayType().equals("1")){
                            HashMap<String, String> stringStringHashMap1 = new HashMap<>();
                            if (phone != null) {
                                stringStringHashMap1.put("phone", phone);
                            }
                            // payOrderId is sent only for a non-empty order number, and phone only
                            // when one is stored.
                            if (list.get(position).getOrderNo().length() > 0) {
                                stringStringHashMap1.put("payOrderId", list.get(position).getOrderNo());
                            }
                            // Both pay types post to the same endpoint. The response's data object
                            // holds the fields for either the WeChat request or the Alipay order
                            // string.
                            NetworkUtils.sendPost("https://api.shop.example/taxiApp/order/orderAddPay", stringStringHashMap1, getActivity(), new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    if (res != null) {
                                        try {
                                            int code = res.getInt("code");
                                            // Maps the server's keys onto PayReq fields: prepayid
                                            // to prepayId, partnerid to partnerId and noncestr to
                                            // nonceStr.
                                            JSONObject data = res.getJSONObject("data");
                                            String appid = data.getString("appid");
                                            String prepay_id = data.getString("prepayid");
                                            String aPackage = data.getString("package");
                                            String timestamp = data.getString("timestamp");
                                            String sign = data.getString("sign");
                                            String nonce_str = data.getString("noncestr");
                                            String mch_id = data.getString("partnerid");
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The SDK request is sent only when code is 1. Any
                                                    // other code does nothing visible.
                                                    if (code == 1) {
                                                        PayReq req = new PayReq();
                                                        req.appId = appid;
                                                        req.partnerId = mch_id;
                                                        req.prepayId = prepay_id;
                                                        req.packageValue = aPackage;
                                                        req.nonceStr = nonce_str;
                                                        req.timeStamp = timestamp;
                                                        req.sign = sign;
                                                        // Sends the request through the WeChat API object
                                                        // held on MyApplication.
                                                        MyApplication.mWXapi.sendReq(req);
                                                    }
                                                }
                                            });

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                    Log.e("TAG", "onError: " + msg);
                                }
                            });
                        }else {
                            // Any payType other than "1" takes this Alipay path, which reads the
                            // order string from data.payMsg.
                            HashMap<String, String> stringStringHashMap1 = new HashMap<>();
                            if (phone != null) {
                                stringStringHashMap1.put("phone", phone);
                            }
                            if (list.get(position).getOrderNo().length() > 0) {
                                stringStringHashMap1.put("payOrderId", list.get(position).getOrderNo());
                            }
                            NetworkUtils.sendPost("https://api.shop.example/taxiApp/order/orderAddPay", stringStringHashMap1, getActivity(), new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    if (res != null) {
                                        try {
                                            int code = res.getInt("code");
                                            JSONObject data = res.getJSONObject("data");
                                            String orderInfo  = data.getString("payMsg");
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (code == 1) {
                                                        // payV2 blocks until the payment flow ends, so it
                                                        // runs on a new thread. The result map reaches
                                                        // mHandler under SDK_PAY_FLAG.
                                                        Runnable payRunnable = new Runnable() {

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
                                                    }
                                                }
                                            });
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(String msg) {
                                    super.onError(msg);
                                    Log.e("TAG", "onError: " + msg);
                                }
                            });
                        }
                    }
                });
            } else if (orderStatus.equals("2")) {
                holder.myorder_item_statebtn.setVisibility(View.VISIBLE);
                holder.myorder_item_statebtn.setText("已提取");
                holder.myorder_item_state.setText("待提取");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);

                holder.myorder_item_statebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HashMap<String, String> stringStringHashMap1 = new HashMap<>();
                        if (phone != null) {
                            stringStringHashMap1.put("phone", phone);
                        }
                        stringStringHashMap1.put("id", list.get(position).getId());
                        NetworkUtils.sendPost("https://api.shop.example/taxiApp/order/extractOrder", stringStringHashMap1, getActivity(), new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res != null) {
                                    try {
                                        int code = res.getInt("code");
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (code == 1) {
                                                    // Runs on the UI thread because initData shows a
                                                    // dialog and updates views.
                                                    initData();
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                super.onError(msg);
                            }
                        });
                    }
                });
            } else if (orderStatus.equals("6")) {
                holder.myorder_item_statebtn.setVisibility(View.VISIBLE);
                holder.myorder_item_statebtn.setText("评价");
                holder.myorder_item_state.setText("待评价");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);

                holder.myorder_item_statebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, EvaluateActivity.class);

                        intent.putExtra("id", list.get(position).getId());
                        intent.putExtra("shopId", list.get(position).getShopId());

                        context.startActivity(intent);
                    }
                });
            } else if (orderStatus.equals("7")) {
                holder.myorder_item_statebtn.setVisibility(View.GONE);
                holder.myorder_item_state.setText("已完成");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
            } else if (orderStatus.equals("3")) {
                holder.myorder_item_state.setText("");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);
            } else if (orderStatus.equals("8")) {
                holder.myorder_item_state.setText("交易关闭");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);
            } else if (orderStatus.equals("9")) {
                holder.myorder_item_state.setText("取消订单");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);

                holder.myorder_item_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OtherDetailsActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("orderId", list.get(position).getId());
                        intent.putExtra("payOrderId", list.get(position).getOrderNo());
                        // getMoney is put as a number, so the receiver reads this extra by its
                        // numeric type, not as a string.
                        intent.putExtra("refundAmount", list.get(position).getMoney());
                        startActivity(intent);

                    }
                });
            } else if (orderStatus.equals("10")) {
                holder.myorder_item_state.setText("已拒单");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);
            }
            // A separate if chain. Statuses "1", "5" and "4" never match the chain above, so the
            // order of the two chains does not change the result.
            if (orderStatus.equals("1")) {
                holder.myorder_item_state.setText("待接单");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);
            } else if (orderStatus.equals("5")) {
                holder.myorder_item_state.setText("已自提");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);

            }
            if (orderStatus.equals("4")) {
                holder.myorder_item_state.setText("");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);
            }

            // Tapping anywhere on the row opens the details screen, passing payType instead of the
            // refund extras used by the status-"9" label.
            holder.myorder_item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), OtherDetailsActivity.class);
                    intent.putExtra("phone", phone);
                    intent.putExtra("orderId", list.get(position).getId());
                    intent.putExtra("payType", list.get(position).getPayType());
                    startActivity(intent);

                }
            });


        }

        @Override
        public int getItemCount() {
            // Reads the shared list's size directly, so it changes as soon as the fragment clears
            // or appends rows.
            return list.size();
        }

    }
}
