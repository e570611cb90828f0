/*
 * Shows a paged list of distribution records for the phone and referral code passed in the
 * launching intent, fetched by POST and parsed with Gson into PromoteBean. Each time the screen
 * resumes and on pull-to-refresh, paging restarts at page 1 and the list is replaced; load-more
 * advances the page and appends. Footer state, adapter changes and the redraw are all posted to
 * the UI thread in that order. Tapping a level-1 item opens TwoDistributionActivity with that item
 * and the same phone.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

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

/**
 * 一级
 */
public class OneDistributionActivity extends BaseActivity implements View.OnClickListener, BtnOnClickListener {

    /**
     * Extra keys read in initUi and reused when launching the next level, so the sender and this
     * screen must use the same strings.
     */
    public static final String PHONE = "phone";
    public static final String PROMOTION_CODE = "PromotionCode";
    private Intent intent;
    private String phone;
    /**
     * 1-based page number sent as pageNum: reset to 1 by refresh and resume, raised by load-more,
     * and lowered again when a load-more response fails to parse.
     */
    private int index = 1;
    private String referralCode;
    private DistributionAdapter adapter;
    /**
     * Time in ms of the last accepted item tap, used to drop repeat taps.
     */
    private long lastClick;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_distribution);
        intent = getIntent();
        initUi();
    }

    private void initUi() {
        // If either extra is missing its field stays null, and initData then returns without
        // sending anything.
        if (intent != null) {
            phone = intent.getStringExtra(PHONE);
            referralCode = intent.getStringExtra(PROMOTION_CODE);
        }
        RecyclerView stroke_rv = findViewById(R.id.stroke_rv);
        ImageView img_finish = findViewById(R.id.back);
        refreshLayout = findViewById(R.id.RefreshLayout);
        // Must run after refreshLayout is assigned above, since setRefresh calls methods on it.
        setRefresh();
        img_finish.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        stroke_rv.setLayoutManager(linearLayoutManager);
        stroke_rv.setHasFixedSize(true);
        adapter = new DistributionAdapter(this, this);
        stroke_rv.setAdapter(adapter);
    }

    private void setRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                index = 1;
                initData(true);
                // The header is closed right after the request is issued, without waiting for the
                // response.
                refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                ++index;
                initData(false);
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads from the first page, for example after coming back
        // from the next level.
        index = 1;
        initData(true);
    }

    private void initData(final boolean isRefresh) {
        // Without both values no request is made and the list keeps whatever it already shows.
        if (referralCode == null || phone == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("referralCode", referralCode);
        map.put("isOnlyYesterday", String.valueOf(false));
        map.put("pageNum", String.valueOf(index));
        // The end of the list is detected by an empty page, not by a page shorter than 30.
        map.put("pageSize", "30");
        NetworkUtils.sendPost("https://api.mall.example//userCarpool/distribution/getList", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // Parsing runs on the thread that delivers the callback; every view change below
                // goes through runOnUiThread.
                handleData(res.toString(), isRefresh);
            }
        });
    }

    private void handleData(String json, final boolean isRefresh) {
        try {
            Gson gson = new Gson();
            PromoteBean promoteBean = gson.fromJson(json, PromoteBean.class);
            // Only code 1 changes the list; any other code leaves the adapter as it was.
            if (promoteBean.getCode() == 1) {
                PromoteBean.PromoteA promoteA = promoteBean.data;
                final List<PromoteBean.Promote> list = promoteA.list;
                // A null or empty page switches the footer to no-more-data; otherwise load-more is
                // simply finished.
                setRefreshLayout(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isRefresh) {
                            // Clearing before adding makes a refresh replace the list instead of
                            // appending page 1 again.
                            adapter.clear();
                        }
                        if (list != null) {
                            for (PromoteBean.Promote promote : list) {
                                adapter.addObj(promote);
                            }
                        }
                    }
                });
                // Posted after the runnable that adds items, so the redraw sees the new rows.
                notifyUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Rolls back a failed load-more so the next pull asks for the same page again, e.g.
            // index 3 returns to 2, and the footer shows failure.
            if (!isRefresh) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        --index;
                        refreshLayout.finishLoadMore(false);
                    }
                });
            }
        }
    }

    void setRefreshLayout(final List<PromoteBean.Promote> list) {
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

    private void notifyUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int position, Object dat) {
        //防点击
        if ((System.currentTimeMillis() - lastClick) <= 500) {
            return;
        }
        lastClick = System.currentTimeMillis();
        PromoteBean.Promote promote = (PromoteBean.Promote) dat;
        // Only level-1 records open a next level; other taps do nothing beyond updating lastClick.
        if (promote.getLevelNumber() == 1) {
            Intent intent = new Intent(this, TwoDistributionActivity.class);
            intent.putExtra(PROMOTION_CODE, promote);
            intent.putExtra(PHONE, phone);
            startActivity(intent);
        }
    }
}
