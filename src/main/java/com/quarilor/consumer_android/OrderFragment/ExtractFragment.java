/*
 * Shows the user's orders in statuses 1, 2 and 5 as a pull-to-refresh list that is fetched five at
 * a time from the order-list endpoint. initView wires up the refresh layout, the empty-state image
 * and the RecyclerView. initData posts the phone stored in the "transition" preferences with the
 * current pageNum, parses each JSON item into an Order, and then replaces or extends the rows on
 * the main thread. The fragment's orders list is the same object the nested adapter renders, so
 * changing it and calling notifyDataSetChanged updates the rows. The adapter maps each order
 * status to a label, a button and a countdown, and its button and timer callbacks call initData
 * again to reload.
 */
package com.quarilor.consumer_android.OrderFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Activity.EvaluateActivity;
import com.quarilor.consumer_android.Activity.OtherDetailsActivity;
import com.quarilor.consumer_android.Custom.LazyFragment;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Entity.Order;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyLog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExtractFragment extends LazyFragment {

    private SmartRefreshLayout home_RefreshLayout;
    private RecyclerView extract_List;
    private ImageView place_img;
    /**
     * Backing list shared by reference with myOrderAdapter; a first-page response replaces its
     * contents and later pages are appended to it.
     */
    private ArrayList<Order> orders = new ArrayList<>();
    private MyOrderAdapter myOrderAdapter;
    /**
     * Non-null only while a loading dialog is on screen; every response path dismisses it and sets
     * it back to null so the next initData can show a new one.
     */
    private Dialog loadingDialog;
    /**
     * 1-based page sent to the server; it is reset to 1 on refresh and incremented on load-more
     * before initData runs.
     */
    private int pageNum = 1;
    /**
     * Filled from preferences in initData; the adapter's click handlers reuse it, so it is null
     * until initData has run at least once.
     */
    private String phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_extract, container, false);
        initView(inflate);
        return inflate;
    }

    protected void initView(View inflate) {
        home_RefreshLayout = (SmartRefreshLayout) inflate.findViewById(R.id.home_RefreshLayout);
        extract_List = (RecyclerView) inflate.findViewById(R.id.extract_List);
        place_img = (ImageView) inflate.findViewById(R.id.place_img);

        home_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                MyLog.e("刷新");
                // Going back to 1 makes the success handler clear the old rows instead of
                // appending to them.
                pageNum = 1;
                initData();
            }
        });
        home_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                MyLog.e("加载");
                // The next request carries the new value, so the server is asked for the following
                // page of five.
                pageNum++;
                initData();
            }
        });
        home_RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        home_RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));


        // Both the empty-state image and the list start hidden; the first response decides which
        // one appears.
        place_img.setVisibility(View.GONE);
        extract_List.setVisibility(View.GONE);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        extract_List.setLayoutManager(linearLayoutManager);
        extract_List.setHasFixedSize(true);
        // Passing orders itself, not a copy, is what lets initData's callbacks update the rows
        // through notifyDataSetChanged.
        myOrderAdapter = new MyOrderAdapter(orders, getActivity());
        extract_List.setAdapter(myOrderAdapter);
    }

    @Override
    protected void initData() {
        // A reload while a dialog is already open reuses it instead of stacking a second one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
        HashMap<String, String> userinfo = new HashMap<>();
        SharedPreferences transition = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        // Without a stored phone no request is sent and none of the callbacks below run.
        phone = transition.getString("phone", null);
        if (phone != null) {
            userinfo.put("phone", phone);
            // The server is asked only for orders whose status is 1, 2 or 5, in pages of five.
            userinfo.put("orderStatusList", "1,2,5");

            userinfo.put("pageNum", String.valueOf(pageNum));
            userinfo.put("pageSize", "5");
            // Every UI change in these callbacks is posted through runOnUiThread.
            NetworkUtils.sendPost("https://api.shop.example/taxiApp/order/getOrderList", userinfo, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res != null) {
                        // A detached fragment has no activity, and every step below needs one, so
                        // the response is dropped.
                        final FragmentActivity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        try {
                            // A missing code or data key throws JSONException and ends in the
                            // catch block below.
                            int code = res.getInt("code");

                            JSONArray data = res.getJSONArray("data");
                            if (data.length() > 0) {
                                // Posted before parsing, so the dialog is closed and the list
                                // shown even if a later item fails to parse.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        place_img.setVisibility(View.GONE);
                                        extract_List.setVisibility(View.VISIBLE);
                                    }
                                });
                                // Items are parsed into a separate list, so a JSONException
                                // partway through leaves orders untouched.
                                final ArrayList<Order> newOrders = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    Order order = new Order();
                                    order.setId(jsonObject.getString("id"));
                                    order.setCommodityName(jsonObject.getString("commodityName"));
                                    order.setOrderStatus(jsonObject.getString("orderStatus"));
                                    order.setMoney(jsonObject.getDouble("money"));
                                    order.setShopName(jsonObject.getString("shopName"));
                                    // createTime is used as epoch milliseconds: onBindViewHolder
                                    // formats it as a date and adds 15 minutes to it for the
                                    // countdown.
                                    order.setCreateTime(jsonObject.getLong("createTime"));
                                    order.setZtPredictTime(jsonObject.getString("ztPredictTimeQ"));
                                    order.setShopId(jsonObject.getString("shopId"));
                                    order.setImage(jsonObject.getString("imageUrl"));
                                    newOrders.add(order);
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // pageNum is read when this runs, not when the request was
                                        // sent; if it is 1 the rows are replaced, otherwise the
                                        // new page is appended.
                                        if (String.valueOf(pageNum).equals("1")) {
                                            orders.clear();
                                        }
                                        orders.addAll(newOrders);

                                        if (code == 1) {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                        }
                                        if (myOrderAdapter != null) {
                                            myOrderAdapter.notifyDataSetChanged();
                                        }

                                        // Ends whichever refresh or load-more animation started
                                        // this request.
                                        home_RefreshLayout.closeHeaderOrFooter();
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        // An empty later page keeps the rows already shown; only
                                        // an empty first page switches to the empty-state image,
                                        // with its drawable cleared.
                                        if (pageNum <= 1) {
                                            place_img.setImageDrawable(null);
                                            place_img.setVisibility(View.VISIBLE);
                                            extract_List.setVisibility(View.GONE);
                                        }
                                        home_RefreshLayout.closeHeaderOrFooter();
                                    }
                                });

                            }
                        } catch (JSONException e) {
                            // On a parse failure the dialog is closed and the list stays visible
                            // with the rows it already had.
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    place_img.setVisibility(View.GONE);
                                    extract_List.setVisibility(View.VISIBLE);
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
                    // A failed request leaves the list visible rather than showing a placeholder.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            place_img.setVisibility(View.GONE);
                            extract_List.setVisibility(View.VISIBLE);
                            home_RefreshLayout.closeHeaderOrFooter();
                        }
                    });

                }

                @Override
                public void onErrorD() {
                    // Unlike onError, this path shows the network placeholder image and hides the
                    // list.
                    super.onErrorD();
                    final FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            place_img.setVisibility(View.VISIBLE);
                            place_img.setImageResource(R.drawable.placeholder_network);
                            extract_List.setVisibility(View.GONE);
                            home_RefreshLayout.closeHeaderOrFooter();

                        }
                    });

                }
            });
        }
    }

    /**
     * Renders rows from the list it shares with the fragment; each listed status sets the
     * visibility of both the button and the countdown row, because a recycled ViewHolder keeps
     * whatever the previous row set.
     */
    public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {

        private ArrayList<Order> list;
        private Context context;

        public MyOrderAdapter(ArrayList<Order> list, FragmentActivity activity) {
            this.context = activity;
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.myorder_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        /**
         * Formats a millisecond duration as mm:ss and drops whole days and hours: 125000 ms gives
         * 2 minutes and 5 seconds, so "02:05"; 3725000 ms (1 h 2 min 5 s) also gives "02:05".
         */
        public String formatTime(Long ms) {
            Integer ss = 1000;
            Integer mi = ss * 60;
            Integer hh = mi * 60;
            Integer dd = hh * 24;

            Long day = ms / dd;
            Long hour = (ms - day * dd) / hh;
            Long minute = (ms - day * dd - hour * hh) / mi;
            Long second = (ms - day * dd - hour * hh - minute * mi) / ss;

            StringBuffer sb = new StringBuffer();
            // Minutes and seconds below 10 are zero-padded to two digits.
            if (minute < 10) {
                sb.append("0" + minute + ":");
            } else {
                sb.append(minute + ":");
            }
            if (second < 10) {
                sb.append("0" + second);
            } else {
                sb.append(second);
            }

            return sb.toString();

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Every field is read through list.get(position), so the row shows the order at this
            // index of the shared list at bind time.
            Glide.with(context).load(list.get(position).getImage()).into(holder.myorder_item_img);
            holder.myorder_item_store_name.setText(list.get(position).getShopName());
            holder.myorder_item_good_name.setText(list.get(position).getCommodityName());
            holder.myorder_item_price.setText("¥" + list.get(position).getMoney());
            // createTime is taken as epoch milliseconds and printed in the device's default time
            // zone.
            Date date = new Date(list.get(position).getCreateTime());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            holder.myorder_item_time.setText(simpleDateFormat.format(date));
            String orderStatus = list.get(position).getOrderStatus();

            //商品状态
            if (orderStatus.equals("0")) {

                // The payment window is 15 minutes after createTime; for an order created 10
                // minutes ago, millisUntilFinished starts near 300000 and the first tick shows
                // "05:00".
                long now = System.currentTimeMillis();
                long createTime = list.get(position).getCreateTime();
                long fifteenMinutes = 1000 * 60 * 15;
                long futureTime = createTime + fifteenMinutes; //15分钟后的时间

                long millisUntilFinished = futureTime - now;  //剩余的毫秒数
                // A new timer with a 1 s interval starts on each bind of a status-0 row and writes
                // into this holder's countdown text.
                CountDownTimer countDownTimer = new CountDownTimer(millisUntilFinished, 1000) {

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // When fewer than 20 ms remain, the list is reloaded using the current
                        // pageNum.
                        if (millisUntilFinished < 20) {
                            initData();
                        }
                        String time = formatTime(millisUntilFinished);
                        holder.myorder_item_Details_countdown.setText(time);
                    }

                    @Override
                    public void onFinish() {
                    }
                }.start();
                holder.myorder_item_statebtn.setVisibility(View.VISIBLE);
                holder.myorder_item_state.setText("待付款");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.VISIBLE);
            } else if (orderStatus.equals("2")) {
                holder.myorder_item_statebtn.setVisibility(View.VISIBLE);
                holder.myorder_item_statebtn.setText("已提取");
                holder.myorder_item_state.setText("待提取");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);

                // Posts the order id, plus the phone when it is known, to the extract endpoint and
                // reloads the list when the reply's code is 1.
                holder.myorder_item_statebtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashMap<String, String> userinfo = new HashMap<>();
                        if (phone != null) {
                            userinfo.put("phone", phone);
                        }
                        userinfo.put("id", list.get(position).getId());

                        NetworkUtils.sendPost("https://api.shop.example/taxiApp/order/extractOrder", userinfo, getActivity(), new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                if (res != null) {
                                    try {
                                        int code = res.getInt("code");
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                if (code == 1) {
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
                        // Passes the order id and shop id to EvaluateActivity.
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
                // For status 9 the click target is the state label; it passes the order number and
                // money as payOrderId and refundAmount.
                holder.myorder_item_state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), OtherDetailsActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("payOrderId", list.get(position).getOrderNo());
                        intent.putExtra("refundAmount", list.get(position).getMoney());
                        startActivity(intent);
                    }
                });
            } else if (orderStatus.equals("10")) {
                holder.myorder_item_state.setText("已拒单");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);
            }
            //自提状态
            if (orderStatus.equals("1")) {
                holder.myorder_item_state.setText("待接单");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);
            } else if (orderStatus.equals("5")) {
                holder.myorder_item_state.setText("已自提");
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);
            }

            // Status 4 hides the button and the countdown row but sets no label.
            if (orderStatus.equals("4")) {
                holder.myorder_item_Details_countdown_rl.setVisibility(View.GONE);
                holder.myorder_item_statebtn.setVisibility(View.GONE);
            }

            // For every status, tapping the row opens OtherDetailsActivity with the phone, the
            // order id and the pay type.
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
            return list.size();
        }

        /**
         * Looks up the row's views once, so onBindViewHolder does no findViewById calls.
         */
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
            private final LinearLayout myorder_item_ll;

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
    }


}
