/*
 * Shows the user's carpool orders, requested from the server with status "0", in a paged
 * pull-to-refresh list, or a placeholder when there is nothing to show or the request fails.
 * initView reads the stored phone, wires the list and refresh widgets, and opens a loading dialog.
 * onResume, setUserVisibleHint, pull-to-refresh and load-more all set index and call initdata,
 * which posts the page request and, on the UI thread, turns the returned records into FailureBean
 * rows. Those rows are appended to a list shared with FailureAdapter, which binds each row and
 * opens one of three activities from its buttons. The fields index, list, loadingDialog and
 * lastClick are shared by all these paths.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyCarpoolFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.FailureJoininDetailsActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoininglistxActivity;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps paging and dialog state in fields so that the callbacks of several overlapping requests
 * can check and update the same values.
 */
public class FailureFragment extends Fragment {
    /**
     * Placeholder container, made visible instead of the list when the first page is empty or
     * fails.
     */
    private RelativeLayout place_rl;
    private ImageView place_img;
    private SmartRefreshLayout RefreshLayout;
    private RecyclerView stroke_rv;
    /**
     * The adapter is given this same list object, so rows added or cleared here reach the screen
     * once notifyDataSetChanged is called.
     */
    private List<FailureBean> list = new ArrayList<FailureBean>();
    private FailureAdapter adapter;
    private Dialog loadingDialog;
    /**
     * Time of the last accepted tap, shared by every row and button in the adapter, so any tap
     * within one second of it is ignored.
     */
    private long lastClick;
    /**
     * One-based number of the page last requested; load-more raises it and failed loads roll it
     * back.
     */
    private int index = 1;
    /**
     * Phone number read from preferences and sent with every page request.
     */
    private String phone;
    //视图已初始化时为1
    private int type = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_failure, container, false);
        // initView must run before any fetch, because the response handler writes to the views it
        // looks up.
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        // Marks the views as ready so that setUserVisibleHint, which can be called before
        // onCreateView, only loads data once the views exist.
        type=1;

        if (getActivity() != null) {

            SharedPreferences transition = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
            phone = transition.getString("phone", null);
            String userId = transition.getString("userId", null);
            if (userId != null) {
                // Registers the stored user id as this device's JPush alias with sequence number
                // 0; skipped when no user id has been saved.
                JPushInterface.setAlias(getActivity(), 0, userId);
            }
        }


        place_rl = inflate.findViewById(R.id.place_rl);
        place_img = inflate.findViewById(R.id.place_img);
        RefreshLayout = inflate.findViewById(R.id.RefreshLayout);
        stroke_rv = inflate.findViewById(R.id.stroke_rv);


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        stroke_rv.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that item changes do not alter its own size, so it can skip some
        // relayout work.
        stroke_rv.setHasFixedSize(true);

        adapter = new FailureAdapter(getActivity(), list);
        stroke_rv.setAdapter(adapter);


        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, and the page-1 response then clears the old
                // rows before adding new ones.
                index = 1;
                initdata();
                // The header is closed as soon as the request is sent, not when the response
                // arrives; the dialog is dismissed here too.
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
                // Moves on to the next page; if that page fails, the response handlers lower index
                // again so the same page is asked for next time.
                index++;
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

        // Shows a loading dialog only while the hosting activity is alive; an existing dialog that
        // is not showing is replaced with a new one. The response handlers dismiss it and reset
        // the field to null.
        if (loadingDialog == null) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                loadingDialog.show();
            }
        } else {
            if (!loadingDialog.isShowing()) {
                if (loadingDialog != null && !getActivity().isFinishing()) {
                    loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                    loadingDialog.show();
                }
            }
        }
    }



    /**
     * Requests page index with 20 rows per page. The page number is copied into page at call time
     * so the callbacks can tell whether a newer request has replaced this one.
     */
    private void initdata() {
        final int page = index;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pageNum", String.valueOf(index));
        params.put("pageSize", "20");
        params.put("phone", phone);
        params.put("status", "0");

        String end_url = "https://api.carpool.example/userCarpool/order/getMyCarpoolOrderList";
        NetworkUtils.sendPost(end_url, params, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (getActivity() != null) {
                        // The response code is read on the network callback; if it is missing, the
                        // JSONException is only printed and the UI is left unchanged.
                        int result = res.getInt("code");

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops a response whose page no longer matches index. For
                                // example, if page 2 was requested and a refresh then reset index
                                // to 1, the late page-2 result is ignored.
                                if (page != index) {
                                    return;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // True only when index is 1, so the first page replaces the rows
                                // while later pages are appended.
                                if (TextUtils.equals(String.valueOf(index), "1")) {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                //1—— 成功，
                                if (result == 1) {
                                    // When data is null nothing more happens, so a first page with
                                    // no data leaves the list cleared without showing the
                                    // placeholder.
                                    if (!res.isNull("data")) {
                                        JSONArray jsonArray = null;
                                        try {
                                            jsonArray = res.getJSONObject("data").getJSONArray("records");

                                            // A non-empty records array hides the placeholder and
                                            // appends one row per record.
                                            if (jsonArray.length() > 0) {
                                                place_rl.setVisibility(View.GONE);
                                                stroke_rv.setVisibility(View.VISIBLE);

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    // Every field is read with a strict getter, so a
                                                    // missing or mistyped key throws. The rows built
                                                    // before that record stay in the list and the catch
                                                    // below still refreshes the adapter.
                                                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                                                    FailureBean item = new FailureBean();
                                                    item.setOrderId(jsonObject.getString("mainOrderId"));
                                                    item.setStartAddr(jsonObject.getString("startAddr"));
                                                    item.setEndAddr(jsonObject.getString("endAddr"));
                                                    item.setMaxpeopleNum(jsonObject.getString("maxPeopleNum"));
                                                    item.setNeedpeoplenum(jsonObject.getString("needPeopleNum"));
                                                    item.setOrderStatus(jsonObject.getInt("subOrderStatus"));
                                                    item.setIsProxyOrder(jsonObject.getInt("isProxyOrder"));
                                                    item.setStartTime(jsonObject.getString("startTime"));
                                                    item.setEndTime(jsonObject.getString("endTime"));
                                                    item.setStartDay(jsonObject.getString("startDay"));
                                                    item.setStartAdcode(jsonObject.getString("startAdcode"));
                                                    item.setStartLng(jsonObject.getDouble("startLng"));
                                                    item.setStartLat(jsonObject.getDouble("startLat"));
                                                    item.setEndLat(jsonObject.getDouble("endLat"));
                                                    item.setEndLng(jsonObject.getDouble("endLng"));
                                                    item.setEndAdcode(jsonObject.getString("endAdcode"));
                                                    item.setSubOrderId(jsonObject.getString("subOrderId"));
                                                    item.setMileage(jsonObject.getString("mileage"));
                                                    item.setSubStartAddressDetails(jsonObject.getString("subStartAddressDetails"));
                                                    item.setSubEndAddressDetails(jsonObject.getString("subEndAddressDetails"));
                                                    item.setDepartureTimeStart(jsonObject.getString("startDateTime"));
                                                    item.setDepartureTimeEnd(jsonObject.getString("endDateTime"));
                                                    item.setDeparturepeopleNum(jsonObject.getInt("peopleNum"));
                                                    item.setOrderMoney(jsonObject.getDouble("orderMoney"));
                                                    list.add(item);
                                                }

                                                adapter.notifyDataSetChanged();

                                            } else {
                                                // An empty first page shows the placeholder; an
                                                // empty later page changes nothing, and index keeps
                                                // its raised value.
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
                                    // A non-success code on a later page lowers index, so the next
                                    // load-more asks for that page again and the rows already
                                    // shown stay. For example, index 3 fails and becomes 2, and
                                    // the next load-more asks for 3 again.
                                    if (index > 1) {
                                        index--;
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
                            // For a later page, index is only lowered if it still equals this
                            // request's page, so a refresh that reset index to 1 in the meantime
                            // is not pushed to 0.
                            if (page > 1) {
                                if (index == page) {
                                    index--;
                                }
                                return;
                            }
                            place_rl.setVisibility(View.VISIBLE);
                            // A failed first page shows the network placeholder image in place of
                            // the list.
                            place_img.setImageResource(R.drawable.placeholder_network);
                            stroke_rv.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });

    }


    /**
     * Binds the shared row list into cards. Its click handlers read the outer fragment's lastClick
     * so that taps on every row are throttled together.
     */
    public class FailureAdapter extends RecyclerView.Adapter<FailureAdapter.ViewHolder> {
        Context context;
        List<FailureBean> list;

        public FailureAdapter(Context context, List<FailureBean> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public FailureAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(context).inflate(R.layout.failureadapter_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(inflate);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

            // Holders are marked as not recyclable, so each bind works on a view that no other
            // position is using.
            holder.setIsRecyclable(false);

            String departureTimeStart = list.get(position).getDepartureTimeStart();
            // Drops the last three characters of each departure time before it is sent to the
            // replace screen; for example "08:30:00" becomes "08:30". A null value or one shorter
            // than three characters throws here.
            String timestart = departureTimeStart.substring(0, departureTimeStart.length() - 3);
            String departureTimeEnd = list.get(position).getDepartureTimeEnd();
            String timeend = departureTimeEnd.substring(0, departureTimeEnd.length() - 3);


            //出发时间
            holder.time.setText(list.get(position).getStartDay() + " " + list.get(position).getStartTime() + "-" + list.get(position).getEndTime() + "出发•");
            holder.number.setText(list.get(position).getMaxpeopleNum() + "人拼•");
            holder.needPeopleNum.setText("还差" + list.get(position).getNeedpeoplenum() + "人");
            holder.text_mileage.setText("全程" + list.get(position).getMileage() + "km");
            holder.startaddress.setText(list.get(position).getStartAddr());
            holder.endaddress.setText(list.get(position).getEndAddr());

            // The hint is chosen by comparing the text exactly: "4" suggests switching to 3 people
            // and "3" suggests switching to 2. Any other value, such as "4.0", hides the hint.
            if (TextUtils.equals(list.get(position).getMaxpeopleNum(), "4")) {
                holder.prompt.setText("提示：可以更换为3人拼立即拼成");
                holder.prompt.setVisibility(View.VISIBLE);
            } else if (TextUtils.equals(list.get(position).getMaxpeopleNum(), "3")) {
                holder.prompt.setText("提示：可以更换为2人拼立即拼成");
                holder.prompt.setVisibility(View.VISIBLE);
            } else {
                holder.prompt.setVisibility(View.GONE);
            }

            // Any nonzero proxy flag shows the proxy label.
            if (list.get(position).getIsProxyOrder() == 0) {
                holder.textisProxyOrder.setVisibility(View.GONE);
            } else {
                holder.textisProxyOrder.setVisibility(View.VISIBLE);
            }


            //拼单中 可更换拼单
            if (list.get(position).getOrderStatus() == 0) {
                holder.title.setText("拼单中，等待成团");
                holder.button_replace.setVisibility(View.VISIBLE);
            } else {
                holder.button_replace.setVisibility(View.GONE);

            }


            //item详情
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap within 1000 ms of the last accepted tap, on any row or button, is
                    // ignored, which keeps a double tap from opening two activities.
                    if (System.currentTimeMillis() - lastClick <= 1000) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    Intent intent = new Intent(context, CarpoolFailureDetailsActivity.class);
                    // position was captured when the row was bound, and it stays correct because
                    // holders are not recycled. The details screen gets both order ids and the
                    // fixed type "4".
                    intent.putExtra("subOrderId", list.get(position).getSubOrderId());
                    intent.putExtra("mainOrderId", list.get(position).getOrderId());
                    intent.putExtra("type", "4");
                    context.startActivity(intent);
                }
            });

            holder.button_examine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick <= 1000) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();

                    Intent intent = new Intent(context, FailureJoininDetailsActivity.class);
                    intent.putExtra("mainOrderId", list.get(position).getOrderId());
                    // Note that this screen reads the sub-order id under the key "suborderId",
                    // which differs from the key used by the details screen.
                    intent.putExtra("suborderId", list.get(position).getSubOrderId());
                    context.startActivity(intent);

                }
            });


            holder.button_replace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (System.currentTimeMillis() - lastClick <= 1000) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();


                    String mileage = list.get(position).getMileage();
                    // Mileage is parsed as a number and multiplied by 1000, so "12.5" becomes
                    // 12500.0 and is sent as "12500.0". A value that is not numeric throws
                    // NumberFormatException.
                    double aDouble = Double.parseDouble(mileage);

                    BigDecimal mileagedecimal = new BigDecimal(aDouble);
                    BigDecimal multiply = new BigDecimal("1000.0");
                    Double doubleValue = mileagedecimal.multiply(multiply).doubleValue();
                    Log.e("TAG", "onClick: -----" + doubleValue);


                    Intent intent = new Intent(context, JoininglistxActivity.class);
                    intent.putExtra("adcode", list.get(position).getStartAdcode());
                    intent.putExtra("startLat", String.valueOf(list.get(position).getStartLat()));
                    intent.putExtra("startLng", String.valueOf(list.get(position).getStartLng()));
                    intent.putExtra("endLat", String.valueOf(list.get(position).getEndLat()));
                    intent.putExtra("endLng", String.valueOf(list.get(position).getEndLng()));
                    intent.putExtra("endAdcode", list.get(position).getEndAdcode());

                    // The replace screen gets the route coordinates and area codes, the fixed flag
                    // whetherOrder "1", the trimmed departure times, and the people counts.
                    intent.putExtra("whetherOrder", "1");
                    intent.putExtra("oneselfid", list.get(position).getSubOrderId());
                    intent.putExtra("startAddressDetails", list.get(position).getSubStartAddressDetails());
                    intent.putExtra("endAddressDetails", list.get(position).getSubEndAddressDetails());
                    intent.putExtra("mileage", String.valueOf(doubleValue));
                    //列表出发时间
                    intent.putExtra("starttime", timestart);
                    intent.putExtra("endTime", timeend);

                    intent.putExtra("peopleNum", String.valueOf(list.get(position).getDeparturepeopleNum()));

                    // The proxy flag becomes "0" only when getIsProxyOrder is 0; any other value
                    // gives "1".
                    if (list.get(position).getIsProxyOrder() == 0) {
                        intent.putExtra("callcaller", "0");
                    } else {
                        intent.putExtra("callcaller", "1");
                    }

                    intent.putExtra("maxnum", list.get(position).getMaxpeopleNum());
                    intent.putExtra("neednum", list.get(position).getNeedpeoplenum());
                    // Money is sent as a double extra, unlike the other values, which are sent as
                    // strings.
                    intent.putExtra("money", list.get(position).getOrderMoney());

                    //ParentId 父订单id
                    //ChildId 子订单id
                    intent.putExtra("parentid", list.get(position).getOrderId());
                    intent.putExtra("childid", list.get(position).getSubOrderId());
                    context.startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        /**
         * Looks up the card views once per holder. Each card needs all of these ids in its layout,
         * because binding uses every one of them without a null check.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView prompt;
            private TextView time;
            private TextView number;
            private TextView needPeopleNum;
            private TextView startaddress;
            private TextView endaddress;
            private Button button_examine;
            private Button button_replace;
            private TextView text_mileage;
            private TextView textisProxyOrder;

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


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads from page 1 each time the fragment becomes visible, but only after initView has
        // set type to 1.
        if (type==1){
            if (getUserVisibleHint()){
                index = 1;
                initdata();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also reloads page 1 on every resume. When this and the visibility hint both fire, two
        // page-1 requests overlap, but each response clears the list first, so rows are not
        // duplicated.
        index = 1;
        initdata();
    }

    @Override
    public void onDestroy() {
        // Does nothing beyond the superclass; the loading dialog is not touched here.
        super.onDestroy();

    }





}
