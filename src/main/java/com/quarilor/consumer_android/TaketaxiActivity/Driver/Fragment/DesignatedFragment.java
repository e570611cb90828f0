/*
 * Loads the signed-in user's designated-driver orders page by page into a list shown through
 * DesignatedAdapter. The user id and phone come from the "transition" SharedPreferences before the
 * adapter is built, and the user id is also set as the push alias. index holds the page number.
 * Resume and pull-to-refresh reset it to 1, and load-more increments it. Each response is parsed
 * on the UI thread into the list that the adapter shares. Page 1 replaces the list, later pages
 * append to it, and a placeholder view replaces the list when the first page is empty or a request
 * fails. A loading dialog is shown once per view creation and dismissed by CloseLoading.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Driver.Fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.quarilor.consumer_android.Entity.Designated;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.Adapter.DesignatedAdapter;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignatedFragment extends Fragment {
    /**
     * The same instance is handed to the adapter, so it is mutated in place and never reassigned.
     */
    private final List<Designated> list = new ArrayList<>();
    private RecyclerView stroke_rv;
    private RelativeLayout place_rl;
    private ImageView place_img;
    private DesignatedAdapter designatedAdapter;
    private SmartRefreshLayout RefreshLayout;
    private String userId;
    private String phone;
    /**
     * The 1-based page number sent with each request. The response handler also reads it to decide
     * whether to clear the list.
     */
    private int index = 1;
    private Dialog loadingDialog;
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_designated, container, false);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume, the first display included, reloads from page 1. Rows loaded by earlier
        // load-mores are then replaced.
        index = 1;
        initData();
    }

    private void initView(View inflate) {
        stroke_rv = inflate.findViewById(R.id.stroke_rv);
        place_rl = inflate.findViewById(R.id.place_rl);
        place_img = inflate.findViewById(R.id.place_img);
        // userId and phone are read before the adapter is created because the adapter keeps the
        // phone it is given. Without an Activity both stay null.
        if (getActivity() != null) {
            SharedPreferences transition = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
            userId = transition.getString("userId", null);
            phone = transition.getString("phone", null);
            if (userId != null) {
                JPushInterface.setAlias(getActivity(), 0, userId);
            }
        }
        RefreshLayout = inflate.findViewById(R.id.RefreshLayout);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        stroke_rv.setLayoutManager(linearLayoutManager);
        stroke_rv.setHasFixedSize(true);
        designatedAdapter = new DesignatedAdapter(list, getActivity(), phone);
        stroke_rv.setAdapter(designatedAdapter);
        // The header closes at once, without waiting for the request, and page 1 then replaces the
        // list when the response arrives.
        RefreshLayout.setOnRefreshListener(refreshlayout -> {
            index = 1;
            initData();
            RefreshLayout.closeHeaderOrFooter();
            CloseLoading();
        });
        RefreshLayout.setOnLoadMoreListener(refreshlayout -> {
            // Asks for the next page. For example, after pages 1 and 2 have loaded, this sets
            // index to 3 and appends up to 20 more rows.
            index += 1;
            initData();
            RefreshLayout.closeHeaderOrFooter();
            CloseLoading();
        });
        RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // The dialog is created only when none is pending. CloseLoading nulls it, so a later
        // onCreateView shows a new one.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
    }

    private void initData() {
        HashMap<String, String> map = new HashMap<>();
        map.put("userId", userId);
        map.put("phone", phone);
        // Pages are requested 20 rows at a time, numbered from index.
        map.put("size", "20");
        map.put("page", String.valueOf(index));
        // No request is sent while the host Activity is finishing.
        if (getActivity().isFinishing()) {
            return;
        }

        NetworkUtils.sendPost("https://api.taxi-app.example/taxiApp/TxOrderDd/findDdOrderListByUserId", map, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // Dismisses the loading dialog for any response, before the code is checked.
                CloseLoading();

                try {
                    if (getActivity() != null) {
                        // code is read on the callback thread. If it is missing, the catch below
                        // prints the error and the list is left unchanged.
                        int code = res.getInt("code");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    return;
                                }
                                // Only page 1 clears the list. This makes refresh and resume
                                // replace the rows instead of appending duplicates.
                                if (TextUtils.equals(String.valueOf(index), "1")) {
                                    list.clear();
                                    designatedAdapter.notifyDataSetChanged();
                                }
                                if (code == 1) {
                                    try {
                                        JSONArray data = res.getJSONArray("data");
                                        if (data.length() > 0) {
                                            // This is already on the UI thread, so runOnUiThread
                                            // runs the block straight away.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    place_rl.setVisibility(View.GONE);
                                                    stroke_rv.setVisibility(View.VISIBLE);
                                                }
                                            });

                                            // Each required field is read with a throwing getter.
                                            // One item missing a key ends the loop, keeping the
                                            // rows added before it, and the catch then refreshes
                                            // the adapter.
                                            for (int i = 0; i < data.length(); i++) {
                                                Designated designated = new Designated();

                                                designated.setTime(data.getJSONObject(i).getLong("createTime"));
                                                designated.setdDOrderId(data.getJSONObject(i).getLong("dDOrderId"));

                                                designated.setOrderStatus(data.getJSONObject(i).getString("orderStatus"));
                                                designated.setOrderStartAddressName(data.getJSONObject(i).getString("orderStartAddressName"));
                                                designated.setOrderEndAddressName(data.getJSONObject(i).getString("orderEndAddressName"));

                                                designated.setMoeny(data.getJSONObject(i).getString("money"));
                                                designated.setCancelOrderType(data.getJSONObject(i).getString("cancelOrderType"));
                                                data.getJSONObject(i).getString("orderNo");
                                                designated.setCarNo(data.getJSONObject(i).getString("orderNo"));
                                                designated.setIsAppraisal(data.getJSONObject(i).getInt("isAppraisal"));
                                                list.add(designated);

                                            }
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    designatedAdapter.notifyDataSetChanged();
                                                }
                                            });


                                        } else {
                                            // An empty later page leaves the loaded rows and
                                            // visibility as they are. Only an empty first page
                                            // shows the placeholder.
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
                                        designatedAdapter.notifyDataSetChanged();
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
            public void onErrorD() {
                super.onErrorD();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CloseLoading();
                            place_rl.setVisibility(View.VISIBLE);
                            place_img.setImageResource(R.drawable.placeholder_network);
                            stroke_rv.setVisibility(View.GONE);
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CloseLoading();
                            place_rl.setVisibility(View.VISIBLE);
                            stroke_rv.setVisibility(View.GONE);
                        }
                    });
                }
            }


        });

    }

    /**
     * Posts the dismissal to the UI thread and clears the field, so repeated calls after the first
     * do nothing.
     */
    void CloseLoading() {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                }
            });
        }
    }
}
