/*
 * Shows the user's taxi orders as a paged, pull-to-refresh list and sends a tap on each order to
 * the screen that fits its status. initData posts the user id, phone and a 1-based page number,
 * then turns each returned order into a TaxiOrder. Each order is appended to a list that the
 * nested StrokeAdapter shares by reference, and the view switches between that list and a
 * placeholder image. Page state lives in index: onResume, pull-to-refresh and the adapter's status
 * update reset it to 1 so the next reply clears the list, while load-more increments it so replies
 * append. A push message relayed over EventBus, the complaint flow (check, ComplaintActivity, then
 * onActivityResult submitting the text) and the adapter's status update all lead back into
 * initData.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Taxi.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Entity.TaxiOrder;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.CallTaxiActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.CallTaxiOrderActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.ComplaintActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.PayActivity;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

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
 * Holds the state that the fragment and its adapter share: the order list, the page number, the
 * loading dialog, the last-tapped order id and the tap debounce time. The views and listeners are
 * wired once in onCreateView, and data is loaded on every onResume.
 */
public class TaxiFragment extends Fragment {
    /**
     * The order list view is shown after a non-empty page arrives and hidden whenever the
     * placeholder is shown.
     */
    private RecyclerView stroke_rv;
    /**
     * This field has the same name as the imported RefreshLayout interface, so a bare
     * RefreshLayout.method() call in this class resolves to this field. Java prefers a variable
     * over a type when a simple name is ambiguous in an expression.
     */
    private SmartRefreshLayout RefreshLayout;
    /**
     * Read once from the "transition" preferences in initView and null when absent. A null id
     * still goes into request maps as a null value, and no push alias is set for it.
     */
    private String userId;

    /**
     * Built once in initView around the same list instance as the list field, so changes to that
     * list appear after notifyDataSetChanged.
     */
    private StrokeAdapter strokeAdapter;
    /**
     * Every path that hides the dialog also sets it to null. The null checks then prevent a second
     * dismiss and let initView create a fresh dialog.
     */
    private Dialog loadingDialog;
    /**
     * Backing data for the adapter; only initData clears and appends to it, and it clears only
     * when the page number is 1.
     */
    private List<TaxiOrder> list = new ArrayList<>();
    /**
     * The 1-based page number, sent as "page" with 20 items per page; it is reset to 1 before a
     * full reload and incremented on load-more.
     */
    private int index = 1;
    /**
     * The placeholder container takes the list's place when page 1 comes back empty or a request
     * fails.
     */
    private RelativeLayout place_rl;
    /**
     * Only the onErrorD path changes this image, to the network picture, and no path here sets it
     * back.
     */
    private ImageView place_img;
    /**
     * Read from the same preferences as userId, sent with every request and copied into the
     * adapter at construction.
     */
    private String phone;
    /**
     * Set by the adapter's complaint button before ComplaintActivity starts, and read when that
     * screen's result arrives in onActivityResult.
     */
    private String orderId;
    // 放置一个全局变量来保存上次的点击
    private long lastClick;

    /**
     * No data is requested here; onResume, which follows view creation, performs the first load.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_taxi, container, false);
        this.initView(inflate);
        return inflate;
    }

    /**
     * Reloads from page 1 on every resume, so coming back from an order, payment or complaint
     * screen shows fresh statuses.
     */
    @Override
    public void onResume() {
        super.onResume();
        index = 1;
        this.initData();
    }


    /**
     * Binds the views, reads the user's credentials, sets the push alias, builds the adapter,
     * installs the refresh and load-more listeners, registers with EventBus and shows the loading
     * dialog. userId and phone must be read before the adapter is built, because the adapter
     * copies both values at construction.
     */
    private void initView(View inflate) {
        stroke_rv = inflate.findViewById(R.id.stroke_rv);
        place_rl = inflate.findViewById(R.id.place_rl);
        place_img = inflate.findViewById(R.id.place_img);
        if (getActivity() != null) {
            // Both values come from private preferences named "transition", and a missing key
            // yields null.
            SharedPreferences taxi = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
            userId = taxi.getString("userId", null);
            phone = taxi.getString("phone", null);
          // Binds this device to the user id as its JPush alias, with sequence 0, so pushes aimed
          // at the user reach this app. This is skipped when no id is stored.
          if(userId != null){
              JPushInterface.setAlias(getActivity(),0,userId);
          }
        }

        RefreshLayout = inflate.findViewById(R.id.RefreshLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        stroke_rv.setLayoutManager(linearLayoutManager);
        // Declares that item changes do not alter the list view's own size, which lets
        // RecyclerView skip some layout passes.
        stroke_rv.setHasFixedSize(true);
        strokeAdapter = new StrokeAdapter(this.list, getActivity(), phone, userId);
        stroke_rv.setAdapter(strokeAdapter);
        // Pull-to-refresh resets to page 1, so the reply clears the list before appending.
        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                index = 1;

                initData();
                // The header is closed and the dialog dismissed right after the request is issued,
                // not from the request's callback.
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

        });
        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more asks for the next page, and because index is then above 1 the reply is
                // appended. For example, after a 20-order first page, index becomes 2 and a
                // 5-order reply grows the list to 25.
                index++;

                initData();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

        });
        //列表加载样式
        ClassicsHeader mClassicsHeader = new ClassicsHeader(getActivity());
        // The classic header and footer give the pull and load-more gestures their visible
        // indicator.
        RefreshLayout.setRefreshHeader(mClassicsHeader);
        ClassicsFooter mClassicsFooter = new ClassicsFooter(getActivity());
        RefreshLayout.setRefreshFooter(mClassicsFooter);
        // Registered here and unregistered only in onDestroy. The isRegistered guard stops a
        // re-created view from registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Shown at view creation and dismissed by the first initData outcome that reaches a
        // dismiss: a non-empty page, an empty first page, a failing code or an error callback.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
    }

    /**
     * Unregisters from EventBus so no further messages reach onGetMessage once the fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Receives push custom messages posted to the default EventBus. It runs on the main thread, so
     * it can call initData directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage customMessage) {
        // The extra field must hold a JSON object with orderStatus. Input that does not parse, or
        // lacks that key, throws JSONException, which is only logged.
        String realMessage = customMessage.extra;
        JSONObject object;
        try {
            object = new JSONObject(realMessage);
            String orderStatus = object.getString("orderStatus");
            // Only status "5" triggers a reload, using the current page number. The list is
            // cleared first only when index is 1; on a later page the reply is appended.
            if (TextUtils.equals(orderStatus, "5")){
                initData();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * Posts the user id, phone, page size and current page. On success it rebuilds or extends the
     * list and switches between the list and the placeholder. Each callback checks that the
     * fragment is still attached and moves its view work onto the UI thread with runOnUiThread.
     */
    private void initData() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        hashMap.put("phone", phone);
        // With a fixed size of 20, page n asks for orders 20·(n−1)+1 through 20·n, so page 2
        // covers orders 21 to 40.
        hashMap.put("size", "20");
        hashMap.put("page", String.valueOf(index));

        // The request is skipped while the host activity is finishing. The fragment must be
        // attached when this runs, because getActivity() is dereferenced without a check.
        if (!getActivity().isFinishing()) {
            NetworkUtils.sendPost("https://api.taxi-service.example/taxiApp/TxOrderController/findOrderListByUserId", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        if (getActivity() != null) {
                            object.getString("msg");
                            int code = object.getInt("code");
                            // code is effectively final, so the UI runnable can branch on it.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The fragment may have been detached between posting and
                                    // running, so views are left alone in that case.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    // Page 1 means a full reload, and the old orders are dropped
                                    // before the code is checked. A failing code on page 1
                                    // therefore leaves the list empty without showing the
                                    // placeholder.
                                    if (TextUtils.equals(String.valueOf(index), "1")) {
                                        list.clear();
                                        strokeAdapter.notifyDataSetChanged();
                                    }
                                    // Code 1 marks success. Any other code only dismisses the
                                    // loading dialog.
                                    if (code == 1) {
                                        try {
                                            // getJSONArray throws when "data" is missing or is not
                                            // an array; the catch below logs it and the dialog
                                            // stays open.
                                            JSONArray data = object.getJSONArray("data");
                                            // A non-empty page hides the placeholder and shows the
                                            // list. This runnable already runs on the UI thread,
                                            // so the nested runOnUiThread calls execute at once,
                                            // in order, rather than being queued.
                                            if (data.length() > 0) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        place_rl.setVisibility(View.GONE);
                                                        stroke_rv.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                // Each element becomes one TaxiOrder, and every
                                                // field is read with getString, getLong or getInt,
                                                // which throw on a missing key. The first failure
                                                // ends the loop: orders already added stay in the
                                                // list, and the notify below is skipped.
                                                for (int i = 0; i < data.length(); i++) {
                                                    TaxiOrder taxiOrder = new TaxiOrder();
                                                    taxiOrder.setTime(data.getJSONObject(i).getLong("createTime"));
                                                    // The display address joins province, city, district
                                                    // and detail address with no separators.
                                                    // detailAddress is also stored on its own for the
                                                    // detail screens.
                                                    taxiOrder.setAddress(data.getJSONObject(i).getString("provinceName") + data.getJSONObject(i).getString("cityName") + data.getJSONObject(i).getString("districtName") + data.getJSONObject(i).getString("detailAddress"));
                                                    // The numeric id is converted to its decimal string,
                                                    // which the adapter passes on as the order id.
                                                    taxiOrder.setOrderId(String.valueOf(data.getJSONObject(i).getLong("id")));
                                                    taxiOrder.setPlateNumber(data.getJSONObject(i).getString("carNo"));
                                                    taxiOrder.setPhone(data.getJSONObject(i).getString("userPhone"));
                                                    taxiOrder.setOrderStatus(data.getJSONObject(i).getString("orderStatus"));
                                                    taxiOrder.setCancelOrderType(data.getJSONObject(i).getString("cancelOrderType"));
                                                    taxiOrder.setPayType(data.getJSONObject(i).getString("payType"));
                                                    taxiOrder.setDetailAddress(data.getJSONObject(i).getString("detailAddress"));
                                                    taxiOrder.setDriverName(data.getJSONObject(i).getString("driverName"));
                                                    taxiOrder.setDriverPhone(data.getJSONObject(i).getString("driverPhone"));

                                                    // companyId is read only for status "3"; for other
                                                    // statuses it keeps TaxiOrder's default value.
                                                    if (TextUtils.equals(data.getJSONObject(i).getString("orderStatus"), "3")) {
                                                        taxiOrder.setCompanyId(data.getJSONObject(i).getLong("companyId"));
                                                    }
                                                    taxiOrder.setCancelOrderReason(data.getJSONObject(i).getString("cancelOrderReason"));
                                                    // acceptOrderTime is filled from createTime, the
                                                    // same value stored as time.
                                                    taxiOrder.setAcceptOrderTime(data.getJSONObject(i).getLong("createTime"));
                                                    taxiOrder.setMoney(data.getJSONObject(i).getString("money"));
                                                    taxiOrder.setUserLat(data.getJSONObject(i).getString("userLat"));
                                                    taxiOrder.setUserLng(data.getJSONObject(i).getString("userLng"));
                                                    taxiOrder.setOrderNo(data.getJSONObject(i).getString("orderNo"));
                                                    taxiOrder.setIsAppraisal(data.getJSONObject(i).getInt("isAppraisal"));
                                                    list.add(taxiOrder);
                                                }
                                                // A single notify after the whole page is added
                                                // redraws every row once per page.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        strokeAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            } else {
                                                // An empty page shows the placeholder only on page
                                                // 1. An empty later page leaves the list as it is,
                                                // which is how load-more reaches the end of the
                                                // data.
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
                                        } catch (JSONException jsonException) {
                                            jsonException.printStackTrace();
                                        }
                                    } else if (loadingDialog != null) {
                                        // A failing code only closes the dialog; the placeholder
                                        // stays as it was.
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

                // A failure at the network level shows the placeholder with the network image in
                // place of the list.
                @Override
                public void onErrorD() {
                    super.onErrorD();
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                place_rl.setVisibility(View.VISIBLE);
                                // This image stays set for any later placeholder, whether from
                                // onError or an empty first page.
                                place_img.setImageResource(R.drawable.placeholder_network);
                                stroke_rv.setVisibility(View.GONE);
                            }
                        });
                    }
                }

                // A failure reported with a message shows the placeholder with whatever image it
                // currently has; msg itself is not shown.
                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    if (getActivity() != null) {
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
            });
        }
    }


    /**
     * Handles the result of ComplaintActivity, which the adapter's complaint button starts with
     * request code 101. The complaint text comes back as the "list" extra and is posted with the
     * orderId that button stored. Results for other request codes, such as 200 from PayActivity,
     * are ignored here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code and the result code must both be 101, and the Intent must be non-null.
        // A screen closed with RESULT_CANCELED (0) therefore posts nothing.
        if (requestCode == 101 && resultCode == 101 && data != null) {
            String list = data.getStringExtra("list");
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", userId);
            // orderId and content are added only when present, while userId and phone are added
            // even when null.
            if (orderId != null) {
                hashMap.put("orderId", orderId);
            }
            if (list != null) {
                hashMap.put("content", list);
            }
            hashMap.put("phone", phone);
            // orderType is always "A" for complaints sent from this list.
            hashMap.put("orderType", "A");

            // Both branches show the server's msg as a toast, so success and rejection differ only
            // in that text. A missing code or msg throws and is only logged.
            NetworkUtils.sendPost("https://api.taxi-service.example/taxiApp/complaint/addComplaint ", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    try {
                        if (getActivity() != null) {
                            int code = object.getInt("code");
                            if (code == 1) {
                                String msg = object.getString("msg");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(getActivity(), msg);
                                    }
                                });
                            } else {
                                String msg = object.getString("msg");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(getActivity(), msg);
                                    }
                                });
                            }
                        }
                    } catch (Exception jsonException) {
                        jsonException.printStackTrace();
                    }
                }

                // A transport failure shows the callback's message as a toast, provided the
                // fragment is still attached.
                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(getActivity(), msg);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Binds one TaxiOrder per row and uses orderStatus to choose the label, its colour, the
     * visible sections and the screen a tap opens. It reads and writes the fragment's lastClick,
     * orderId and index and calls its initData and startActivityForResult, so it only works as an
     * inner, non-static class.
     */
    public class StrokeAdapter extends RecyclerView.Adapter<StrokeAdapter.ViewHolder> {

        /**
         * The same list instance as the fragment's field, never copied, so the fragment's clear
         * and add calls are exactly what this adapter sees.
         */
        private List<TaxiOrder> list;
        private FragmentActivity context;
        /**
         * phone and userId are copied at construction and shadow the fragment's fields inside this
         * class, so later changes to the fragment's values are not seen here.
         */
        private String phone;
        private String userId;

        public StrokeAdapter(List<TaxiOrder> list, FragmentActivity activity, String phone, String userId) {
            this.list = list;
            this.context = activity;
            this.phone = phone;
            this.userId = userId;
        }

        /**
         * Inflates one stroke_item row and wraps it in a ViewHolder that looks up its views once.
         */
        @Override
        public StrokeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            View stroke_item = LayoutInflater.from(parent.getContext()).inflate(R.layout.stroke_item, parent, false);

            StrokeAdapter.ViewHolder viewHolder = new StrokeAdapter.ViewHolder(stroke_item);

            return viewHolder;
        }

        /**
         * Fills one row. Fields common to every status come first, then the status switch sets the
         * label and sections and installs the row tap. The complaint and action buttons get their
         * listeners last. The listeners capture position and read list.get(position) at tap time.
         */
        @Override
        public void onBindViewHolder(@NonNull StrokeAdapter.ViewHolder holder, int position) {
            // Holders are marked non-recyclable because the status branches do not reset every
            // view; for example, only case "3" touches the payment row. A reused holder would
            // otherwise keep another order's visibility settings and listeners.
            holder.setIsRecyclable(false);
            holder.stroke_item_orderId.setText(list.get(position).getOrderNo());

            // Orders built in initData always have a non-null address, since it is a concatenation
            // of strings. An empty address hides the whole location row.
            if (list.get(position).getAddress().equals("")) {
                holder.stroke_item_location_ll.setVisibility(View.GONE);
            } else {
                holder.stroke_item_location_ll.setVisibility(View.VISIBLE);
                holder.stroke_item_location.setText(list.get(position).getAddress());
            }
            if (list.get(position).getPlateNumber().equals("")) {
                holder.stroke_item_plateNumber_ll.setVisibility(View.GONE);
            } else {
                holder.stroke_item_plateNumber_ll.setVisibility(View.VISIBLE);
                holder.stroke_item_plateNumber.setText(list.get(position).getPlateNumber());
            }
            // time holds createTime from the server and is read as epoch milliseconds.
            Date date = new Date(list.get(position).getTime());
            // Formats the time as month, day, hour and minute, using the device's default time
            // zone and locale; the year is left out.
            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm");
            holder.stroke_item_time.setText(sdf.format(date));
            // With no status, the row keeps only the fields set above. The switch is skipped, and
            // neither the complaint button nor the action button gets a listener.
            if (TextUtils.isEmpty(list.get(position).getOrderStatus())) {
                return;
            }
            // Each case sets the status text and colour and shows or hides the complaint area and
            // the cancellation row. Cases "0", "1", "2", "3", "5" and "7" also make the whole row
            // tappable. Cases "4" and "8" and unknown statuses do not.
            switch (list.get(position).getOrderStatus()) {
                // Status "0" shows a red label, and a tap opens CallTaxiActivity with the pickup
                // details.
                case "0":
                    holder.stroke_item_statu.setText("待接单");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.linear_cancellation.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 两次点击按钮之间的点击间隔不能少于500毫秒
                            if (System.currentTimeMillis() - lastClick <= 500) {
                                // lastClick is the fragment's field, shared by every row, so a tap
                                // on any row within 500 ms of the last accepted tap is dropped.
                                // With an accepted tap at 1000 ms, a tap at 1400 ms (difference
                                // 400) is ignored and one at 1501 ms passes. lastClick starts at
                                // 0, so the first tap always passes.
                                return;
                            }
                            // 记录最近俩回点击的时间
                            lastClick = System.currentTimeMillis();
                            Intent intent = new Intent(context, CallTaxiActivity.class);
                            intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                            intent.putExtra("id", list.get(position).getOrderId());
                            intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                            intent.putExtra("acceptOrderTime", list.get(position).getAcceptOrderTime());
                            // Only this case parses the coordinates into Double extras, and
                            // Double.valueOf throws NumberFormatException on a non-numeric string.
                            // The other cases pass the coordinates as strings, so each receiving
                            // screen must read the matching type.
                            intent.putExtra("userLat", Double.valueOf(list.get(position).getUserLat()));
                            intent.putExtra("userLng", Double.valueOf(list.get(position).getUserLng()));
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Statuses "1", "2", "5" and "7" open CallTaxiOrderActivity with the same set of
                // extras. Status "1" also hides the complaint button, the action button and the
                // driver section.
                case "1":
                    holder.stroke_item_statu.setText("进行中");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.stroke_item_complaint.setVisibility(View.GONE);
                    holder.stroke_item_over.setVisibility(View.GONE);
                    holder.stroke_item_driver.setVisibility(View.GONE);
                    holder.linear_cancellation.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 两次点击按钮之间的点击间隔不能少于500毫秒
                            if (System.currentTimeMillis() - lastClick <= 500) {
                                return;
                            }
                            // 记录最近俩回点击的时间
                            lastClick = System.currentTimeMillis();
                            // Started through the fragment's activity, so nothing starts if the
                            // fragment is detached at tap time.
                            Intent intent = new Intent(getContext(), CallTaxiOrderActivity.class);
                            intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                            intent.putExtra("carNo", list.get(position).getPlateNumber());
                            intent.putExtra("id", list.get(position).getOrderId());
                            intent.putExtra("driverContactMan", list.get(position).getDriverName());
                            intent.putExtra("driverContactphone", list.get(position).getDriverPhone());
                            intent.putExtra("acceptOrderTime", list.get(position).getAcceptOrderTime());
                            intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                            intent.putExtra("money", list.get(position).getMoney());
                            intent.putExtra("userLat", list.get(position).getUserLat());
                            intent.putExtra("userLng", list.get(position).getUserLng());
                            if (getActivity() != null) {
                                getActivity().startActivity(intent);
                            }
                        }
                    });

                    break;
                // Status "2" uses the same target and extras as status "1", with its own label and
                // without hiding the driver section or the buttons.
                case "2":
                    holder.stroke_item_statu.setText("乘客已上车");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.linear_cancellation.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 两次点击按钮之间的点击间隔不能少于500毫秒
                            if (System.currentTimeMillis() - lastClick <= 500) {
                                return;
                            }
                            // 记录最近俩回点击的时间
                            lastClick = System.currentTimeMillis();
                            Intent intent = new Intent(getContext(), CallTaxiOrderActivity.class);
                            intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                            intent.putExtra("carNo", list.get(position).getPlateNumber());
                            intent.putExtra("id", list.get(position).getOrderId());
                            intent.putExtra("driverContactMan", list.get(position).getDriverName());
                            intent.putExtra("driverContactphone", list.get(position).getDriverPhone());
                            intent.putExtra("acceptOrderTime", list.get(position).getAcceptOrderTime());
                            intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                            intent.putExtra("money", list.get(position).getMoney());
                            intent.putExtra("userLat", list.get(position).getUserLat());
                            intent.putExtra("userLng", list.get(position).getUserLng());
                            if (getActivity() != null) {
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    break;
                // Status "3" shows a dark label, the complaint area, and a payment row with either
                // a fixed text for payType "1" or the amount paid.
                case "3":
                    holder.stroke_item_statu.setText("已完成");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.theme_black));
                    holder.stroke_item_complaint_rl.setVisibility(View.VISIBLE);
                    holder.stroke_item_complaint.setVisibility(View.VISIBLE);
                    holder.linear_cancellation.setVisibility(View.GONE);
                    //payType 为 1 表示线下支付
                    if (TextUtils.equals(list.get(position).getPayType(), "1")) {
                        holder.taxi_paymentmethod.setVisibility(View.VISIBLE);
                        holder.paymentmethod.setText("线下支付");
                    } else {
                        // Relabels the payment row as an amount and shows money after a ¥ sign,
                        // exactly as received with no number formatting.
                        holder.paytype.setText("支付金额：");
                        holder.taxi_paymentmethod.setVisibility(View.VISIBLE);
                        holder.paymentmethod.setText("¥" + list.get(position).getMoney());
                    }
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 两次点击按钮之间的点击间隔不能少于500毫秒
                            if (System.currentTimeMillis() - lastClick <= 500) {
                                return;
                            }
                            // 记录最近俩回点击的时间
                            lastClick = System.currentTimeMillis();
                            Intent intent = new Intent(getContext(), CallTaxiOrderActivity.class);
                            intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                            intent.putExtra("carNo", list.get(position).getPlateNumber());
                            intent.putExtra("id", list.get(position).getOrderId());
                            intent.putExtra("driverContactMan", list.get(position).getDriverName());
                            intent.putExtra("driverContactphone", list.get(position).getDriverPhone());
                            intent.putExtra("acceptOrderTime", list.get(position).getAcceptOrderTime());
                            intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                            intent.putExtra("money", list.get(position).getMoney());
                            intent.putExtra("userLat", list.get(position).getUserLat());
                            intent.putExtra("userLng", list.get(position).getUserLng());
                            // Only this case adds payType and the isAppraisal value to the extras.
                            intent.putExtra("paytype", list.get(position).getPayType());
                            intent.putExtra("isappraisal", list.get(position).getIsAppraisal());
                            if (getActivity() != null) {
                                getActivity().startActivity(intent);
                            }

                        }
                    });
                    break;
                // Status "4" always shows the cancellation row and sets no row tap. Cancel types
                // "0" to "3" share one label, each with its own fixed reason text; type "4" has a
                // different label and shows the server's cancelOrderReason.
                case "4":
                    holder.linear_cancellation.setVisibility(View.VISIBLE);
                    // An empty cancel type returns early, which skips the status label and the
                    // complaint and action button listeners for this row.
                    if (TextUtils.isEmpty(list.get(position).getCancelOrderType())) {
                        return;
                    }
                    // A cancel type outside "0" to "4" leaves the status label unset for this row.
                    switch (list.get(position).getCancelOrderType()) {
                        case "0":
                            holder.stroke_item_statu.setText("司机取消");
                            holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                            holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                            holder.stroke_item_cancellation.setText("协商一致");
                            break;
                        case "1":
                            holder.stroke_item_statu.setText("司机取消");
                            holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                            holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                            holder.stroke_item_cancellation.setText("联系不上");
                            break;
                        case "2":
                            holder.stroke_item_statu.setText("司机取消");
                            holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                            holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                            holder.stroke_item_cancellation.setText("爽约");
                            break;
                        case "3":
                            holder.stroke_item_statu.setText("司机取消");
                            holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                            holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                            holder.stroke_item_cancellation.setText("电话取消");
                            break;
                        case "4":
                            holder.stroke_item_statu.setText("用户取消");
                            holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                            holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                            holder.stroke_item_cancellation.setText(list.get(position).getCancelOrderReason());
                            break;
                    }
                    break;
                // Status "5" shows a red label and the complaint area. The action button gets the
                // text that sends its click to PayActivity and is then hidden.
                case "5":
                    holder.stroke_item_statu.setText("待支付");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.VISIBLE);
                    holder.stroke_item_over.setVisibility(View.GONE);
                    holder.stroke_item_over.setText("支付");
                    holder.linear_cancellation.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 两次点击按钮之间的点击间隔不能少于500毫秒
                            if (System.currentTimeMillis() - lastClick <= 500) {
                                return;
                            }
                            // 记录最近俩回点击的时间
                            lastClick = System.currentTimeMillis();
                            Intent intent = new Intent(getContext(), CallTaxiOrderActivity.class);
                            intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                            intent.putExtra("carNo", list.get(position).getPlateNumber());
                            intent.putExtra("id", list.get(position).getOrderId());
                            intent.putExtra("driverContactMan", list.get(position).getDriverName());
                            intent.putExtra("driverContactphone", list.get(position).getDriverPhone());
                            intent.putExtra("acceptOrderTime", list.get(position).getAcceptOrderTime());
                            intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                            intent.putExtra("money", list.get(position).getMoney());
                            intent.putExtra("userLat", list.get(position).getUserLat());
                            intent.putExtra("userLng", list.get(position).getUserLng());

                            if (getActivity() != null) {
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    break;
                // Status "7" uses the same target and extras as status "1".
                case "7":
                    holder.stroke_item_statu.setText("到达乘客位置");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.linear_cancellation.setVisibility(View.GONE);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 两次点击按钮之间的点击间隔不能少于500毫秒
                            if (System.currentTimeMillis() - lastClick <= 500) {
                                return;
                            }
                            // 记录最近俩回点击的时间
                            lastClick = System.currentTimeMillis();
                            Intent intent = new Intent(getContext(), CallTaxiOrderActivity.class);
                            intent.putExtra("orderStatus", list.get(position).getOrderStatus());
                            intent.putExtra("carNo", list.get(position).getPlateNumber());
                            intent.putExtra("id", list.get(position).getOrderId());
                            intent.putExtra("driverContactMan", list.get(position).getDriverName());
                            intent.putExtra("driverContactphone", list.get(position).getDriverPhone());
                            intent.putExtra("acceptOrderTime", list.get(position).getAcceptOrderTime());
                            intent.putExtra("detailAddress", list.get(position).getDetailAddress());
                            intent.putExtra("money", list.get(position).getMoney());
                            intent.putExtra("userLat", list.get(position).getUserLat());
                            intent.putExtra("userLng", list.get(position).getUserLng());

                            if (getActivity() != null) {
                                getActivity().startActivity(intent);
                            }
                        }
                    });
                    break;
                // Status "8" sets a label only, with no row tap.
                case "8":
                    holder.stroke_item_statu.setText("订单超时");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.linear_cancellation.setVisibility(View.GONE);
                    break;
                // Any other non-empty status gets a fallback label and no row tap.
                default:
                    holder.stroke_item_statu.setText("异常完成");
                    holder.stroke_item_statu.setTextColor(context.getResources().getColor(R.color.home_item_rv_item_red));
                    holder.stroke_item_complaint_rl.setVisibility(View.GONE);
                    holder.stroke_item_complaint.setVisibility(View.VISIBLE);
                    holder.linear_cancellation.setVisibility(View.GONE);
                    break;
            }
            // First step of the complaint flow: store the order id on the fragment and ask the
            // server whether a complaint is allowed. On code 1, ComplaintActivity opens for
            // request 101, and onActivityResult later submits its text with this orderId. Any
            // other code shows the server's msg, and transport failures get only the base
            // callback's handling.
            holder.stroke_item_complaint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored on the fragment rather than in the intent, because onActivityResult
                    // needs it after ComplaintActivity returns.
                    orderId = list.get(position).getOrderId();
                    HashMap<String, String> ComplaintHashMap = new HashMap<>();
                    ComplaintHashMap.put("orderId", orderId);
                    ComplaintHashMap.put("userId", userId);
                    ComplaintHashMap.put("phone", phone);

                    NetworkUtils.sendPost("https://api.taxi-service.example/taxiApp/complaint/checkHaveComplaint", ComplaintHashMap, getActivity(), new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            try {
                                if (getActivity() != null) {
                                    int ComplaintCode = object.getInt("code");
                                    if (ComplaintCode == 1) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent1 = new Intent(getActivity(), ComplaintActivity.class);
                                                // Started through the fragment, so the result comes
                                                // back to this fragment's onActivityResult with
                                                // request code 101.
                                                startActivityForResult(intent1, 101);
                                            }
                                        });

                                    } else {
                                        String msg = object.getString("msg");
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showToast(getActivity(), msg);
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
            // The action button's current text picks the operation. One text posts a status update
            // that finishes the order and, on code 1, reloads page 1. Any other text, such as the
            // one status "5" sets, opens PayActivity for request 200.
            holder.stroke_item_over.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String textString = holder.stroke_item_over.getText().toString().trim();
                    if (TextUtils.equals(textString, "我已下车")) {
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("userId", userId);
                        hashMap.put("phone", phone);
                        hashMap.put("orderId", String.valueOf(list.get(position).getOrderId()));
                        // Fixed type and finishOrderType values select the update this button
                        // performs, and only a reply with code 1 leads to the reload.
                        hashMap.put("type", "2");
                        hashMap.put("finishOrderType", "0");

                        NetworkUtils.sendPost("https://api.taxi-service.example/taxiApp/TxOrderController/updateOrderStatus", hashMap, context, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject object) {
                                try {
                                    int code = object.getInt("code");
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Resetting index to 1 makes initData clear the list
                                            // before refilling it, so the row shows the new
                                            // status.
                                            if (code == 1) {
                                                index = 1;
                                                initData();
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        // orderId goes as a string, type as the int 0 and payReason as "finish".
                        // The result for request 200 reaches onActivityResult, which acts only on
                        // 101, so the list refreshes through onResume on return.
                        Intent intent = new Intent(context, PayActivity.class);
                        intent.putExtra("orderId", String.valueOf(list.get(position).getOrderId()));
                        intent.putExtra("userId", userId);
                        intent.putExtra("phone", phone);
                        intent.putExtra("type", 0);
                        intent.putExtra("payReason", "finish");
                        startActivityForResult(intent, 200);

                    }
                }
            });

        }

        /**
         * Builds, but does not show, a full-screen dialog from the dialog_two layout. The message
         * goes into customText, cancel just dismisses, and confirm dismisses and then opens the
         * dialer with the number from the object's "data" field.
         */
        public Dialog dialog_one(Context contex, String text, JSONObject object) {
            final Dialog dialog = new Dialog(contex);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            ColorDrawable colorDrawable = new ColorDrawable(ContextCompat.getColor(contex, R.color.line_font));
            // Alpha 200 out of 255 makes the line_font colour a mostly opaque backdrop behind the
            // dialog content.
            colorDrawable.setAlpha(200);
            dialog.setContentView(R.layout.dialog_two);
            // MATCH_PARENT in both directions stretches the window, so the coloured backdrop
            // covers the whole screen.
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(colorDrawable);
            dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    try {
                        String data = object.getString("data");
                        //用intent启动拨打电话

                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + data));

                        // ACTION_DIAL only opens the dialer with the number filled in, and the
                        // user still places the call. A missing "data" field throws and is logged
                        // after the dialog has already closed.
                        contex.startActivity(intent);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            TextView textView_text = dialog.findViewById(R.id.customText);
            textView_text.setText(text);
            return dialog;
        }

        /**
         * The row count is the size of the shared list, so it changes as soon as initData clears
         * or appends, even before notify runs.
         */
        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Caches every view a row uses, found once by id in the constructor, so onBindViewHolder
         * only sets text, colour, visibility and listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView stroke_item_orderId;
            private final TextView stroke_item_location;
            private final TextView stroke_item_plateNumber;
            private final TextView stroke_item_statu;
            private final TextView stroke_item_time;
            private final LinearLayout stroke_item_plateNumber_ll;
            private final LinearLayout stroke_item_location_ll;
            private final RelativeLayout stroke_item_complaint_rl;
            private final Button stroke_item_complaint;
            private final Button stroke_item_over;

            /**
             * Each lookup must match an id in the stroke_item layout. A missing id leaves that
             * field null, and the first bind that touches it fails.
             */
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                stroke_item_orderId = itemView.findViewById(R.id.stroke_item_orderId);
                stroke_item_location = itemView.findViewById(R.id.stroke_item_location);
                stroke_item_plateNumber = itemView.findViewById(R.id.stroke_item_plateNumber);
                stroke_item_statu = itemView.findViewById(R.id.stroke_item_statu);
                stroke_item_time = itemView.findViewById(R.id.stroke_item_time);
                stroke_item_plateNumber_ll = itemView.findViewById(R.id.stroke_item_plateNumber_ll);
                stroke_item_location_ll = itemView.findViewById(R.id.stroke_item_location_ll);
                stroke_item_complaint_rl = itemView.findViewById(R.id.stroke_item_complaint_rl);
                stroke_item_complaint = itemView.findViewById(R.id.stroke_item_complaint);
                stroke_item_over = itemView.findViewById(R.id.stroke_item_over);
                taxi_paymentmethod = itemView.findViewById(R.id.taxi_paymentmethod);
                paymentmethod = itemView.findViewById(R.id.paymentmethod);
                stroke_item_driver = itemView.findViewById(R.id.stroke_item_driver);
                linear_cancellation = itemView.findViewById(R.id.linear_cancellation);
                stroke_item_cancellation = itemView.findViewById(R.id.stroke_item_cancellation);
                paytype = itemView.findViewById(R.id.paytype);
            }

            /**
             * The payment, driver and cancellation views are declared after the constructor and
             * are not final, but the constructor assigns them like the rest.
             */
            private LinearLayout taxi_paymentmethod;
            private TextView paymentmethod;
            private LinearLayout stroke_item_driver;
            private LinearLayout linear_cancellation;
            private TextView stroke_item_cancellation;
            private TextView paytype;
        }
    }

}
