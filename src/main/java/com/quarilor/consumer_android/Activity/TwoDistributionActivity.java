/*
 * Shows a paged list of PromoteBean.Promote records for the referral code and phone number passed
 * in through the intent, inside a RecyclerView wrapped in a SmartRefreshLayout. Page 1 loads on
 * every onResume and on pull-to-refresh, and load-more asks for the next page and appends it. Each
 * request posts the shared page counter. The response is parsed with Gson and pushed into the
 * adapter, which is then redrawn on the UI thread. The load-more footer switches to its
 * no-more-data state once a page comes back empty.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Adapter.DistributionAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.PromoteBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TwoDistributionActivity extends BaseActivity implements View.OnClickListener, BtnOnClickListener {

    private SmartRefreshLayout refreshLayout;
    private DistributionAdapter adapter;
    private Intent intent;
    /**
     * 1-based page number shared by refresh, load-more and onResume; each request sends its
     * current value.
     */
    private int index = 1;
    /**
     * Set from the intent extra, and its referral code selects which records are listed; both this
     * and phone must be non-null or no request is made.
     */
    private PromoteBean.Promote promote;

    public static final String PROMOTION_CODE = "PromotionCode";
    public static final String PHONE = "phone";
    private String phone;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_distribution);
        intent = getIntent();
        initUi();
    }

    private void initUi() {
        if (intent!=null){
           // getSerializableExtra returns null when the extra is absent, which leaves promote null
           // so initData does nothing.
           promote=(PromoteBean.Promote)intent.getSerializableExtra(PROMOTION_CODE);
           phone=intent.getStringExtra(PHONE);
        }
        refreshLayout = findViewById(R.id.RefreshLayout);
        RecyclerView stroke_rv = findViewById(R.id.stroke_rv);
        ImageView img_finish = findViewById(R.id.back);
        img_finish.setOnClickListener(this);
        setRefresh();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        stroke_rv.setLayoutManager(linearLayoutManager);
        stroke_rv.setHasFixedSize(true);
        adapter = new DistributionAdapter(this,this);
        stroke_rv.setAdapter(adapter);

    }

    private void setRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Resets to page 1 before fetching so the refreshed list starts over; isRefresh
                // true makes handleData clear the adapter first.
                index = 1;
                initData(true);
                // Closes the header right away rather than waiting for the response.
                refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Advances the page before the request; e.g. with page 1 shown, load-more asks for
                // page 2 and its items are appended below.
                index = index + 1;
                initData(false);
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    /**
     * Ends the load-more spinner on the UI thread; a null or empty page puts the footer into its
     * no-more-data state.
     */
    void setRefreshLayout(List<PromoteBean.Promote> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list == null || list.size() == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads page 1 each time the screen comes to the foreground, including the first start
        // after onCreate.
        index = 1;
        initData(true);
    }

    private void initData(boolean isRefresh) {
        // Without both extras there is nothing to query, so every load (resume, refresh or
        // load-more) returns silently.
        if (promote==null||phone==null){
            return;
        }
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("referralCode", promote.getReferralCode());
        hashMap.put("isOnlyYesterday", String.valueOf(false));
        hashMap.put("pageNum", String.valueOf(index));
        // Fixed page size of 30; pageNum is the current index.
        hashMap.put("pageSize", "30");
        NetworkUtils.sendPost("https://api.app-service.example//userCarpool/distribution/getList", hashMap,
                this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // The JSON object is turned back into text so Gson can map it onto
                        // PromoteBean.
                        handleData(res.toString(), isRefresh);
                    }
                });
    }

    private void handleData(String json, boolean isRefresh) {
        try {
            PromoteBean promoteBean = new Gson().fromJson(json, PromoteBean.class);
            // Only code 1 counts as success; any other code leaves the list and the footer as they
            // were.
            if (promoteBean.getCode() == 1) {
                PromoteBean.PromoteA promoteA = promoteBean.data;
                List<PromoteBean.Promote> list = promoteA.list;
                // Called before the adapter changes, so the footer reflects this page even when it
                // is empty.
                setRefreshLayout(list);
                if (isRefresh) {
                    // A refresh replaces the list, while load-more keeps earlier pages and
                    // appends.
                    adapter.clear();
                }
                if (list != null) {
                    for (PromoteBean.Promote promote : list) {
                        adapter.addObj(promote);
                    }
                }
                notifyUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void notifyUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The redraw is posted to the main thread because handleData runs inside the
                // network callback.
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    @Override
    public void onItemClick(int position, Object dat) {

    }
}
