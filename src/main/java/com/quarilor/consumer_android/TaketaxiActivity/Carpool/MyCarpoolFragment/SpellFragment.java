/*
 * Shows a paged list of the user's carpool orders (requested with status "2", 20 per page) in a
 * RecyclerView, with pull-to-refresh, load-more and a placeholder for empty or failed results. The
 * fragment and its inner adapter share one list instance: `initdata` clears it for page 1, appends
 * parsed rows, then notifies the adapter. The `index` field is both the page to request and the
 * key for dropping stale responses, so every response first checks that its page still matches
 * `index`. `initView` must run before visibility changes trigger loads, and `onResume` reloads
 * page 1. Tapping a row opens one of two detail screens chosen by the order's status.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyCarpoolFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Entity.FailureBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolBreakActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolCancellationDetailsActivity;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Inner `SpellAdapter` is non-static so its click handler can read and write this fragment's
 * `lastClick`.
 */
public class SpellFragment extends Fragment {

    /**
     * Placeholder container, shown instead of the list when page 1 is empty or fails.
     */
    private RelativeLayout place_rl;
    /**
     * Switched to the network-error image when a page-1 request fails.
     */
    private ImageView place_img;
    private SmartRefreshLayout RefreshLayout;
    private RecyclerView stroke_rv;
    private SpellAdapter adapter;
    /**
     * Passed by reference to the adapter, so `clear`/`add` here followed by `notifyDataSetChanged`
     * is what updates the screen; assigning a new list here would detach it from the adapter.
     */
    private List<FailureBean> list = new ArrayList<>();
    /**
     * One-based page number of the latest request; callbacks compare their captured page against
     * it to ignore outdated responses.
     */
    private int index = 1;
    /**
     * Read from preferences and sent as the `phone` parameter; stays null if the preference is
     * missing.
     */
    private String phone;
    private Dialog loadingDialog;
    /**
     * Stays 0 until `initView` runs, which keeps `setUserVisibleHint` from loading before the
     * views exist.
     */
    private int type = 0;
    /**
     * Timestamp in milliseconds of the last accepted row tap, shared by all rows for the
     * one-second debounce.
     */
    private long lastClick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_spell, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Set first so later visibility callbacks are allowed to load data.
        type = 1;
        if (getActivity() != null) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
            phone = sharedPreferences.getString("phone", null);
            String userId = sharedPreferences.getString("userId", null);
            // The push alias is registered only when a user id was stored; the 0 passed with it is
            // the call's sequence number.
            if (userId != null) {
                JPushInterface.setAlias(getActivity(), 0, userId);
            }
        }
        place_rl = (RelativeLayout) view.findViewById(R.id.place_rl);
        place_img = (ImageView) view.findViewById(R.id.place_img);
        RefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.RefreshLayout);
        stroke_rv = (RecyclerView) view.findViewById(R.id.stroke_rv);//我的行程列表
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        stroke_rv.setLayoutManager(linearLayoutManager);
        stroke_rv.setHasFixedSize(true);
        // The adapter receives the same `list` instance that `initdata` fills.
        adapter = new SpellAdapter(getActivity(), list);
        stroke_rv.setAdapter(adapter);
        //下拉刷新
        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts at page 1, and page 1's response clears the list before
                // adding rows.
                index = 1;
                initdata();
                // The header is closed right after `initdata` returns, not from the response
                // callbacks, and the loading dialog is dropped at the same time.
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        //上拉加载
        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                //请求数据
                index += 1;
                initdata();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        //设置经典样式 Header
        RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        //设置经典样式 Footer
        RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // The initial loading dialog is created only while the activity is not finishing; the
        // first response or any refresh/load-more gesture dismisses it.
        if (loadingDialog == null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                loadingDialog.show();
            }
        } else {
            if (!loadingDialog.isShowing() && loadingDialog != null && !getActivity().isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                loadingDialog.show();
            }
        }
    }

    //请求数据
    private void initdata() {
        // Captured so the callbacks can spot a superseded request, e.g. page 2 is requested, the
        // user refreshes (`index` becomes 1), and the late page-2 reply is then ignored because 2
        // ≠ 1.
        final int page = index;
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("pageNum", String.valueOf(index));
        hashMap.put("pageSize", "20");
        hashMap.put("phone", phone);
        hashMap.put("status", "2");
        NetworkUtils.sendPost("https://api.example/userCarpool/order/getMyCarpoolOrderList", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                try {
                    if (getActivity() != null) {
                        // Read before posting to the UI thread; if `code` is missing, the outer
                        // catch swallows it and the loading dialog is left showing.
                        int result = res.getInt("code");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (page != index) {
                                    return;
                                }
                                // Same as `index == 1`: the first page replaces the list instead
                                // of appending to it.
                                if (TextUtils.equals(String.valueOf(index), "1")) {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // Only code 1 is treated as success; when `data` is null after
                                // that, nothing else runs, so placeholder and list keep their
                                // previous visibility.
                                if (result == 1) {
                                    if (!res.isNull("data")) {
                                        try {
                                            // Each record becomes one `FailureBean`. A missing
                                            // field throws inside the loop, so rows already added
                                            // from this page stay and the catch below still
                                            // notifies the adapter.
                                            JSONArray jsonArray = res.getJSONObject("data").getJSONArray("records");
                                            if (jsonArray.length() > 0) {
                                                place_rl.setVisibility(View.GONE);
                                                stroke_rv.setVisibility(View.VISIBLE);
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                    FailureBean bean = new FailureBean();
                                                    bean.setOrderId(jsonObject.getString("mainOrderId"));
                                                    bean.setSubOrderId(jsonObject.getString("subOrderId"));
                                                    bean.setStartAddr(jsonObject.getString("startAddr"));
                                                    bean.setEndAddr(jsonObject.getString("endAddr"));
                                                    bean.setMaxpeopleNum(jsonObject.getString("maxPeopleNum"));
                                                    bean.setNeedpeoplenum(jsonObject.getString("needPeopleNum"));
                                                    bean.setOrderStatus(jsonObject.getInt("subOrderStatus"));
                                                    bean.setIsProxyOrder(jsonObject.getInt("isProxyOrder"));
                                                    bean.setStartTime(jsonObject.getString("startTime"));
                                                    bean.setEndTime(jsonObject.getString("endTime"));
                                                    bean.setStartDay(jsonObject.getString("startDay"));
                                                    bean.setMileage(jsonObject.getString("mileage"));
                                                    list.add(bean);
                                                }
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                // An empty later page leaves the existing rows and
                                                // does not roll back `index`, so a further load-more
                                                // asks for the page after the empty one.
                                                if (index <= 1) {
                                                    getActivity().runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            place_rl.setVisibility(View.VISIBLE);
                                                            stroke_rv.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // A non-1 code on a later page rolls back the page counter and
                                    // keeps the rows already shown; on page 1 the list was just
                                    // cleared, so the placeholder replaces it.
                                    if (index > 1) {
                                        index -= 1;
                                        return;
                                    }
                                    place_rl.setVisibility(View.VISIBLE);
                                    stroke_rv.setVisibility(View.GONE);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // The rollback happens only while `index` still equals the failed
                            // page, so a refresh that reset `index` to 1 in the meantime is not
                            // undone, e.g. page 3 fails with `index` 3, giving 2, but with `index`
                            // 1 it stays 1.
                            if (page > 1) {
                                if (index == page) {
                                    index -= 1;
                                }
                                return;
                            }
                            // A page-1 network error shows the placeholder with the network image
                            // instead of an empty list.
                            place_rl.setVisibility(View.VISIBLE);
                            place_img.setImageResource(R.drawable.placeholder_network);
                            stroke_rv.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only after `initView` has set `type`, and reloads page 1 each time the fragment
        // becomes visible.
        if (type == 1) {
            if (getUserVisibleHint()) {
                index = 1;
                initdata();
            }
        }
    }

    @Override
    public void onResume() {
        // If a visibility change also fires, two page-1 requests run; each reply passes the page
        // check and clears before adding, so the later reply replaces the earlier one instead of
        // duplicating rows.
        super.onResume();
        // Reloads from page 1, which replaces the list.
        index = 1;
        initdata();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    //订单适配器
    public class SpellAdapter extends RecyclerView.Adapter<SpellAdapter.ViewHolder> {

        Context context;
        List<FailureBean> list;

        public SpellAdapter(Context context, List<FailureBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public SpellAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            // Each row inflates its own item layout against the RecyclerView parent without
            // attaching it.
            View inflate = LayoutInflater.from(context).inflate(R.layout.failureadapter_layout, viewGroup, false);
            ViewHolder viewHolder = new ViewHolder(inflate);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(SpellAdapter.ViewHolder viewHolder, final int position) {
            // Holders are not recycled, so each bind starts from a freshly inflated row; that
            // matters because the status labels below are set only for three statuses and would
            // otherwise carry over from another order.
            viewHolder.setIsRecyclable(false);
            viewHolder.relative.setVisibility(View.GONE);
            viewHolder.prompt.setVisibility(View.GONE);
            // Built as start day, a space, start time, a dash, end time, then a departure suffix.
            viewHolder.time.setText(list.get(position).getStartDay() + " " + list.get(position).getStartTime() + "-" + list.get(position).getEndTime() + "出发•");
            viewHolder.number.setText(list.get(position).getMaxpeopleNum() + "人拼•");
            viewHolder.text_mileage.setText("全程" + list.get(position).getMileage() + "km");
            viewHolder.startaddress.setText(list.get(position).getStartAddr());
            viewHolder.endaddress.setText(list.get(position).getEndAddr());
            // Statuses 15, 16 and 14 each get their own label pair in `needPeopleNum` and `title`;
            // any other status leaves both as inflated.
            if (list.get(position).getOrderStatus() == 15) {
                viewHolder.needPeopleNum.setText("已取消");
                viewHolder.title.setText("订单已取消");
            } else if (list.get(position).getOrderStatus() == 16) {
                viewHolder.needPeopleNum.setText("已超时");
                viewHolder.title.setText("订单已超时");
            } else if (list.get(position).getOrderStatus() == 14) {
                viewHolder.needPeopleNum.setText("已爽约");
                viewHolder.title.setText("订单已爽约");
            }
            //代叫标签
            if (list.get(position).getIsProxyOrder() == 0) {
                viewHolder.textisProxyOrder.setVisibility(View.GONE);
            } else {
                viewHolder.textisProxyOrder.setVisibility(View.VISIBLE);
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps within 1000 ms of the last accepted one are dropped across all rows,
                    // e.g. taps at 5000 and 5800 ms open only one screen (800 ≤ 1000).
                    if ((System.currentTimeMillis() - lastClick) <= 1000) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    // Status 14 opens the break screen and every other status opens the
                    // cancellation details. Both get the sub-order id and the main order id, which
                    // was parsed from `mainOrderId` into `orderId`.
                    if (list.get(position).getOrderStatus() == 14) {
                        Intent intent = new Intent(context, CarpoolBreakActivity.class);
                        intent.putExtra("subOrderId", list.get(position).getSubOrderId());
                        intent.putExtra("mainOrderId", list.get(position).getOrderId());
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, CarpoolCancellationDetailsActivity.class);
                        intent.putExtra("subOrderId", list.get(position).getSubOrderId());
                        intent.putExtra("mainOrderId", list.get(position).getOrderId());
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the fragment's shared list, so it reflects rows added by `initdata` once the
            // adapter is notified.
            return list.size();
        }

        /**
         * Holds the row's views; `relative` and `prompt` are looked up here but always hidden in
         * `onBindViewHolder`.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private LinearLayout relative;
            private TextView title;
            private TextView prompt;
            private TextView time;
            private TextView number;
            private TextView needPeopleNum;
            private TextView startaddress;
            private TextView endaddress;
            private TextView textisProxyOrder;
            private TextView text_mileage;

            public ViewHolder(View view) {
                super(view);
                relative = (LinearLayout) view.findViewById(R.id.relative);
                title = (TextView) view.findViewById(R.id.title);
                prompt = (TextView) view.findViewById(R.id.prompt);
                time = (TextView) view.findViewById(R.id.time);
                number = (TextView) view.findViewById(R.id.number);
                needPeopleNum = (TextView) view.findViewById(R.id.needPeopleNum);
                startaddress = (TextView) view.findViewById(R.id.startaddress);
                endaddress = (TextView) view.findViewById(R.id.endaddress);
                textisProxyOrder = (TextView) view.findViewById(R.id.textisProxyOrder);
                text_mileage = (TextView) view.findViewById(R.id.text_mileage);
            }

        }
    }
}
