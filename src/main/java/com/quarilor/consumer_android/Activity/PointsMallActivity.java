/*
 * Shows a paged list of exchangeable coupons for the phone saved under "transition" in shared
 * preferences, fetched by POST and parsed with Gson into PointsMallBean. Refresh and resume
 * restart at page 1 and replace the list, while load-more raises the page and appends; each
 * returned item contributes only its coupon to the adapter. notDataVisible switches between the
 * list and a placeholder view depending on the response or an error. The back icon closes the
 * screen, the integral icon opens LntegralFlowActivity, and tapping a coupon with status "1" opens
 * ExchangeActivity.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Adapter.PointsMallAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.CouponBean;
import com.quarilor.consumer_android.Entity.PointsMallBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 积分商城
 */
public class PointsMallActivity extends BaseActivity implements View.OnClickListener, BtnOnClickListener {
    private static final String TAG = "PointsMallActivity";


    private RecyclerView stroke_rv;
    private PointsMallAdapter adapter;
    /**
     * Placeholder shown in place of the list when a refresh returns no items or a request fails.
     */
    private RelativeLayout place_rl;
    private String phone;
    private SmartRefreshLayout refreshLayout;
    /**
     * 1-based page number sent as pageNum; reset on refresh and resume, raised by load-more, and
     * lowered again if that load-more request errors.
     */
    private int index = 1;
    /**
     * Time in ms of the last accepted tap; shared by the integral icon and item taps, so a tap on
     * either within 500 ms of the other is dropped.
     */
    private long lastClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_mall);
        initUI();
    }

    private void initUI() {
        SharedPreferences sharedPreferences = getSharedPreferences("transition", MODE_PRIVATE);
        // Null when the key was never saved; the value is put into the request as read.
        phone = sharedPreferences.getString("phone", null);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(this);
        ImageView img_integral = findViewById(R.id.img_integral);
        img_integral.setOnClickListener(this);
        place_rl = findViewById(R.id.place_rl);
        refreshLayout = findViewById(R.id.RefreshLayout);
        stroke_rv = findViewById(R.id.stroke_rv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        stroke_rv.setLayoutManager(linearLayoutManager);
        stroke_rv.setHasFixedSize(true);
        adapter = new PointsMallAdapter(this, this);
        stroke_rv.setAdapter(adapter);
        // The placeholder shows until the first successful response switches the list on.
        notDataVisible(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                index = 1;
                initData(true);
                refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                ++index;
                initData(false);
                // The footer closes right after the request is issued rather than when the
                // response arrives.
                refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    private void initData(final boolean isRefresh) {
        HashMap<String, String> map = new HashMap<>();
        map.put("phone", phone);
        map.put("pageNum", String.valueOf(index));
        map.put("pageSize", "30");
        NetworkUtils.sendPost("https://api.mall.example/userCarpool/point/pointExchangePage", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                handleData(res.toString(), isRefresh);
            }

            @Override
            public void onError(String msg) {
                // A failed load-more gives its page number back so the next pull retries it; any
                // error shows the placeholder, hiding items already loaded.
                super.onError(msg);
                if (!isRefresh) {
                    --index;
                }
                notDataVisible(false);
            }
        });
    }

    private void handleData(String json, boolean isRefresh) {
        try {
            Gson gson = new Gson();
            PointsMallBean response = gson.fromJson(json, PointsMallBean.class);
            if (response.getCode() == 1) {
                PointsMallBean.PointsMall pointsMallBean = response.data;
                List<PointsMallBean.Bean> list = pointsMallBean.list;
                // The list is shown by default; only a refresh whose page is null or empty
                // switches to the placeholder, while an empty load-more keeps the list visible.
                notDataVisible(true);
                if (isRefresh) {
                    if (list == null || list.size() == 0) {
                        notDataVisible(false);
                    } else {
                        notDataVisible(true);
                    }
                    // Clearing before adding makes a refresh replace the list rather than append
                    // page 1 again.
                    adapter.clear();
                } else {
                    notDataVisible(true);
                }
                // A null page adds nothing and skips the redraw.
                if (list == null) {
                    return;
                }
                for (PointsMallBean.Bean bean : list) {
                    // The adapter holds each item's coupon, not the wrapper bean, which is why
                    // onItemClick casts to CouponBean.
                    adapter.addObj(bean.coupon);
                }
                // The redraw is posted to the UI thread after all items of the page are added.
                notifyUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyUi() {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.img_integral: {
                //防点击
                if ((System.currentTimeMillis() - lastClick) <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent = new Intent(this, LntegralFlowActivity.class);
                intent.putExtra("phone", phone);
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to this screen reloads page 1, for example after an exchange or after
        // viewing the flow screen.
        index = 1;
        initData(true);
    }

    void notDataVisible(final Boolean isVisible) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Exactly one of the list and the placeholder is visible after each call.
                    if (isVisible) {
                        stroke_rv.setVisibility(View.VISIBLE);
                        place_rl.setVisibility(View.GONE);
                    } else {
                        stroke_rv.setVisibility(View.GONE);
                        place_rl.setVisibility(View.VISIBLE);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int position, Object dat) {
        //防点击
        if ((System.currentTimeMillis() - lastClick) <= 500) {
            return;
        }
        lastClick = System.currentTimeMillis();
        try {
            // A tapped object that is not a CouponBean throws here and the tap is ignored via the
            // catch below.
            CouponBean couponBean = (CouponBean) dat;
            // Only status "1" opens the exchange screen; TextUtils.equals returns false for a null
            // status, so such coupons are not opened.
            if (TextUtils.equals(couponBean.getStatus(), "1")) {
                Intent intent = new Intent(this, ExchangeActivity.class);
                intent.putExtra("couponBean", couponBean);
                intent.putExtra("phone", phone);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
