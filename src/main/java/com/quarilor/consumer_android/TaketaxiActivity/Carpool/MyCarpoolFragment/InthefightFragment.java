/*
 * Shows the user's carpool orders, requested with status "1", as a paged card list that supports
 * pull-to-refresh and load-more. onCreateView builds the views through initView, which also reads
 * the phone and userId saved under "transition" and shows a loading dialog. onResume, and
 * setUserVisibleHint once the views exist, reset to page 1 and call initdata. initdata posts the
 * page request and, on the UI thread, parses the records into FailureBean objects appended to
 * list, which the inner adapter reads by reference. The fields index, list and loadingDialog are
 * shared by the listeners, the network callbacks and the adapter.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolFailureDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.CarpoolSuccess1Activity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.FailureJoininDetailsActivity;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼团列表
 */
public class InthefightFragment extends Fragment {
    /**
     * The adapter holds this same list object, so every clear or append here must be followed by a
     * notify call before the RecyclerView redraws.
     */
    private List<FailureBean> list = new ArrayList<>();
    private InthefigAdapter adapter;
    private RecyclerView stroke_rv;
    private SmartRefreshLayout RefreshLayout;
    /**
     * The 1-based page number of the latest request: refresh sets it to 1, load-more adds 1, and a
     * failed later page takes it back. Example: at page 3, load-more sets 4; if page 4 fails, the
     * callbacks set it back to 3.
     */
    private int index = 1;
    /**
     * Read from preferences in initView and sent as the phone parameter of every list request; it
     * stays null when the key was never stored.
     */
    private String phone;
    /**
     * Set back to null after every dismissal, so a null value means no loading dialog is up and
     * the next show must create a new one.
     */
    private Dialog loadingDialog;
    private RelativeLayout place_rl;
    private ImageView place_img;
    /**
     * Becomes 1 in initView; setUserVisibleHint checks it so that no request runs before the views
     * and adapter exist.
     */
    private int type = 0;//1：代表视图已初始化
    /**
     * Time of the last accepted tap on any row's examine button, shared by all rows for the
     * one-second guard.
     */
    private long lastClick;

    /**
     * Only builds the views; the first request comes from onResume, which runs after this.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inthefight, container, false);
        initView(view);
        return view;
    }


    /**
     * Sets type first so that visibility changes arriving later may fetch, then reads the stored
     * account, wires the list and refresh controls, and puts up the loading dialog for the first
     * load.
     */
    private void initView(View view) {
            type = 1;
            if (getActivity() != null) {
                SharedPreferences transition = getActivity().getSharedPreferences("transition",
                        Context.MODE_PRIVATE);
                phone = transition.getString("phone", null);
                String userId = transition.getString("userId", null);
                // The push alias is registered only when a userId is stored, using sequence 0.
                if (userId != null) {
                    JPushInterface.setAlias(getActivity(), 0, userId);
                }
            }
            place_rl = (RelativeLayout) view.findViewById(R.id.place_rl);
            place_img = (ImageView) view.findViewById(R.id.place_img);
            RefreshLayout = (SmartRefreshLayout) view.findViewById(R.id.RefreshLayout);
            stroke_rv = (RecyclerView) view.findViewById(R.id.stroke_rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());//添加线性布局
            stroke_rv.setLayoutManager(layoutManager);
            stroke_rv.setHasFixedSize(true);//RecyclerView大小不随item变化
            adapter = new InthefigAdapter(getActivity(), list);//初始化Adapter
            stroke_rv.setAdapter(adapter);
            // Refresh starts the page-1 request and closes the header at once, without waiting for
            // the response; the list changes later in the callback.
            RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
                @Override
                public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                    index = 1;
                    initdata();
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
                    // Asks for the next page; if that page fails or returns a non-1 code, the
                    // callbacks in initdata step index back.
                    index = index + 1;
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
            // The dialog is dismissed by the first response, or the first error, that initdata
            // handles, and also by the refresh and load-more listeners.
            if (loadingDialog == null) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");//显示加载进度圈
                loadingDialog.show();
            } else {
                if (!loadingDialog.isShowing()) {
                    if (loadingDialog != null && !getActivity().isFinishing()) {
                        loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");//显示加载进度圈
                        loadingDialog.show();
                    }
                }
            }
    }


    private void initdata() {
        // Keeps the page number as it was at send time, so the callbacks can tell whether a
        // response is stale. Example: refresh sends page 1, then load-more sets index to 2; the
        // page-1 reply finds page 1 ≠ index 2 and is dropped.
        final int page = index;
        HashMap<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(index));
        // Each request asks for 20 records, filtered by the user's phone and status "1".
        map.put("pageSize", "20");
        map.put("phone", phone);
        map.put("status", "1");
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/getMyCarpoolOrderList", map, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject jb) {
                try {
                    if (getActivity() != null) {
                        // code is read before the UI work is posted; if it is missing, the
                        // JSONException is caught below and nothing on screen changes, so the
                        // dialog stays up.
                        int code = jb.getInt("code");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A stale response returns before anything else, so it neither
                                // dismisses the dialog nor touches the list.
                                if (page != index) {
                                    return;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // On page 1 the list is cleared before appending, so a refresh
                                // replaces the rows instead of adding them twice.
                                if (TextUtils.equals(String.valueOf(index), "1")) {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                if (code == 1) {
                                    // With code 1 but a null data field, nothing further happens,
                                    // so a page-1 reply leaves an empty list without showing the
                                    // placeholder.
                                    if (!jb.isNull("data")) {
                                        JSONObject data = null;
                                        try {
                                            data = jb.getJSONObject("data");
                                            JSONArray records = data.getJSONArray("records");
                                            // A non-empty page hides the placeholder and maps each
                                            // record into a bean. If a record lacks a key,
                                            // getString or getInt throws, and the catch below
                                            // still notifies the adapter, so beans added before
                                            // that record are shown.
                                            if (records.length() > 0) {
                                                place_rl.setVisibility(View.GONE);
                                                stroke_rv.setVisibility(View.VISIBLE);
                                                for (int i = 0; i < records.length(); i++) {
                                                    JSONObject jsonObject = records.getJSONObject(i);
                                                    FailureBean failureBean = new FailureBean();
                                                    failureBean.setOrderId(jsonObject.getString("mainOrderId"));
                                                    failureBean.setStartAddr(jsonObject.getString("startAddr"));
                                                    failureBean.setEndAddr(jsonObject.getString("endAddr"));
                                                    failureBean.setMaxpeopleNum(jsonObject.getString("maxPeopleNum"));
                                                    failureBean.setNeedpeoplenum(jsonObject.getString("needPeopleNum"));
                                                    failureBean.setOrderStatus(jsonObject.getInt("subOrderStatus"));
                                                    failureBean.setIsProxyOrder(jsonObject.getInt("isProxyOrder"));
                                                    failureBean.setStartTime(jsonObject.getString("startTime"));
                                                    failureBean.setEndTime(jsonObject.getString("endTime"));
                                                    failureBean.setStartDay(jsonObject.getString("startDay"));
                                                    failureBean.setSubOrderId(jsonObject.getString("subOrderId"));
                                                    failureBean.setMileage(jsonObject.getString("mileage"));//全程里程
                                                    list.add(failureBean);
                                                }
                                                adapter.notifyDataSetChanged();
                                            } else {
                                                // An empty later page changes nothing and keeps
                                                // index at the empty page, so the next load-more
                                                // asks for the page after it.
                                                if (index <= 1) {
                                                    // This code already runs on the UI thread, so the
                                                    // toggle is only queued to run after the current run
                                                    // finishes.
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
                                    // Any code other than 1 shows the placeholder on page 1; on a
                                    // later page it steps index back, so the next load-more asks
                                    // for the same page again.
                                    if (index <= 1) {
                                        place_rl.setVisibility(View.VISIBLE);
                                        stroke_rv.setVisibility(View.GONE);
                                    } else {
                                        index = index - 1;
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                super.onError(error);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // A failed later page keeps the rows already loaded. It steps back
                            // only while index still equals that page, so a refresh that already
                            // reset index to 1 is not undone.
                            if (page > 1) {
                                if (index == page) {
                                    index = index - 1;
                                }
                                return;
                            }
                            // A failed first page replaces the list with the placeholder, using
                            // the network image.
                            place_rl.setVisibility(View.VISIBLE);
                            place_img.setImageResource(R.drawable.placeholder_network);
                            stroke_rv.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    //setUserVisibleHint（）方法会在Fragment创建之前就调用了。所以在该方法中最好加入一个标志判断当前Fragment是否已经创建完成了。即setUserVisibleHint在Fragment被切过来的时候就已经执行了，但是，我们想要在切过来了之后再刷新就只能使用标志位
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the fragment becomes visible after initView has run, page 1 is loaded again.
        // Together with onResume this can send two page-1 requests; both pass the stale check, and
        // since each clears before appending, the later reply decides the rows.
        super.setUserVisibleHint(isVisibleToUser);
        if (type == 1) {
            if (getUserVisibleHint()) {
                index = 1;
                initdata();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads page 1 on every resume, so the cards show current statuses after the user
        // returns from a detail screen.
        index = 1;
        initdata();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds each FailureBean in the fragment's list to a card, maps the numeric order status to
     * its text and examine button, and opens the detail screens on click.
     */
    public class InthefigAdapter extends RecyclerView.Adapter<InthefigAdapter.ViewHolder> {
        Context context;
        List<FailureBean> list;

        public InthefigAdapter(Context context, List<FailureBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.failureadapter_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The holder is marked not recyclable, and prompt and button_replace are hidden in
            // every row.
            holder.setIsRecyclable(false);
            holder.button_replace.setVisibility(View.GONE);
            holder.prompt.setVisibility(View.GONE);
            // Builds the departure line from the start day and time window. Example: day "D",
            // start "08:00", end "09:00" gives "D 08:00-09:00出发•".
            holder.time.setText(list.get(position).getStartDay() + " " + list.get(position).getStartTime() + "-" + list.get(position).getEndTime() + "出发•");
            holder.number.setText(list.get(position).getMaxpeopleNum() + "人拼•");
            holder.text_mileage.setText("全程" + list.get(position).getMileage() + "km");
            holder.startaddress.setText(list.get(position).getStartAddr());
            holder.endaddress.setText(list.get(position).getEndAddr());
            // The proxy label is shown for any isProxyOrder value other than 0.
            if (list.get(position).getIsProxyOrder() == 0) {
                holder.textisProxyOrder.setVisibility(View.GONE);
            } else {
                holder.textisProxyOrder.setVisibility(View.VISIBLE);
            }
            // Statuses 1 to 5 show the examine button and 6 to 12 hide it; 11 and 12 show the same
            // text. For any other value no branch sets the title, the status label or the button.
            if (list.get(position).getOrderStatus() == 1) {
                holder.title.setText("已拼成，等待司机接单");
                holder.needPeopleNum.setText("待接单");
                holder.button_examine.setVisibility(View.VISIBLE);
            } else if (list.get(position).getOrderStatus() == 2) {
                holder.title.setText("已接单，待出发");
                holder.needPeopleNum.setText("已接单");
                holder.button_examine.setVisibility(View.VISIBLE);
            } else if (list.get(position).getOrderStatus() == 3) {
                holder.title.setText("司机已出发,正在接同行乘客");
                holder.needPeopleNum.setText("接同行乘客");
                holder.button_examine.setVisibility(View.VISIBLE);
            } else if (list.get(position).getOrderStatus() == 4) {
                holder.title.setText("司机正在前往您的位置");
                holder.needPeopleNum.setText("已出发");
                holder.button_examine.setVisibility(View.VISIBLE);
            } else if (list.get(position).getOrderStatus() == 5) {
                holder.title.setText("司机到达乘客位置");
                holder.needPeopleNum.setText("已到达位置");
                holder.button_examine.setVisibility(View.VISIBLE);
            } else if (list.get(position).getOrderStatus() == 6) {
                holder.title.setText("您已上车");
                holder.needPeopleNum.setText("您已上车");
                holder.button_examine.setVisibility(View.GONE);
            } else if (list.get(position).getOrderStatus() == 7) {
                holder.title.setText("您已上车，正在接同行乘客");
                holder.needPeopleNum.setText("接同行乘客");
                holder.button_examine.setVisibility(View.GONE);
            } else if (list.get(position).getOrderStatus() == 8) {
                holder.title.setText("前往目的地");
                holder.needPeopleNum.setText("前往目的地");
                holder.button_examine.setVisibility(View.GONE);
            } else if (list.get(position).getOrderStatus() == 9) {
                holder.title.setText("正在送同行乘客");
                holder.needPeopleNum.setText("正在送同行乘客");
                holder.button_examine.setVisibility(View.GONE);
            } else if (list.get(position).getOrderStatus() == 10) {
                holder.title.setText("前往您的目的地");
                holder.needPeopleNum.setText("前往您的目的地");
                holder.button_examine.setVisibility(View.GONE);
            } else if (list.get(position).getOrderStatus() == 11) {
                holder.title.setText("订单已完成");
                holder.needPeopleNum.setText("已完成");
                holder.button_examine.setVisibility(View.GONE);
            } else if (list.get(position).getOrderStatus() == 12) {
                holder.title.setText("订单已完成");
                holder.needPeopleNum.setText("已完成");
                holder.button_examine.setVisibility(View.GONE);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 1 opens CarpoolFailureDetailsActivity with type "4"; any other status
                    // opens CarpoolSuccess1Activity. The order ids are added only when the main
                    // order id is non-null, but the screen opens either way.
                    if (list.get(position).getOrderStatus() == 1) {
                        //等待接单
                        Intent intent = new Intent(context, CarpoolFailureDetailsActivity.class);
                        if (list.get(position).getOrderId() != null) {
                            intent.putExtra("mainOrderId", list.get(position).getOrderId());
                            intent.putExtra("subOrderId", list.get(position).getSubOrderId());
                            intent.putExtra("type", "4");
                        }
                        context.startActivity(intent);
                    } else {
                        //已经接单
                        Intent intent = new Intent(context, CarpoolSuccess1Activity.class);
                        if (list.get(position).getOrderId() != null) {
                            intent.putExtra("mainOrderId", list.get(position).getOrderId());
                            intent.putExtra("subOrderId", list.get(position).getSubOrderId());
                        }
                        context.startActivity(intent);
                    }
                }
            });
            holder.button_examine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // One guard covers all rows: a tap within 1000 ms of the last accepted one is
                    // ignored. Example: taps at 5000, 5800 and 6100 ms open the screen at 5000 and
                    // 6100 only.
                    if (System.currentTimeMillis() - lastClick <= 1000) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    Intent intent = new Intent(context, FailureJoininDetailsActivity.class);
                    // This screen gets the sub-order id under the key "suborderId", unlike the row
                    // click, which uses "subOrderId".
                    intent.putExtra("mainOrderId", list.get(position).getOrderId());
                    intent.putExtra("suborderId", list.get(position).getSubOrderId());
                    context.startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // The count comes from the shared list, so it changes as soon as the fragment clears
            // or appends, before any notify call.
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView prompt;
            private TextView time;
            private TextView number, needPeopleNum, startaddress, endaddress, textisProxyOrder, text_mileage;
            private Button button_examine, button_replace;

            /**
             * Looks up every row view once per holder, so onBindViewHolder can set the texts and
             * buttons without searching the view tree again.
             */
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                prompt = itemView.findViewById(R.id.prompt);
                time = itemView.findViewById(R.id.time);
                number = itemView.findViewById(R.id.number);
                needPeopleNum = itemView.findViewById(R.id.needPeopleNum);
                startaddress = itemView.findViewById(R.id.startaddress);
                endaddress = itemView.findViewById(R.id.endaddress);
                button_examine = itemView.findViewById(R.id.button_examine);
                button_replace = itemView.findViewById(R.id.button_replace);
                textisProxyOrder = itemView.findViewById(R.id.textisProxyOrder);
                text_mileage = itemView.findViewById(R.id.text_mileage);
            }
        }
    }
}
