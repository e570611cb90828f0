/*
 * Lists the user's coupons in a RecyclerView with pull-to-refresh and load-more paging. The phone
 * number comes from the "transition" preferences. initData posts it with a page size of 20 and the
 * page number held in index, and handleData parses the "data.list" array into CouponBean items for
 * CouponAdapter. A refresh, and every onResume, resets index to 1 and replaces the list, while
 * load-more increments index and appends. notDataVisible switches between the list and the
 * place_rl placeholder.
 */
package com.quarilor.consumer_android.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.quarilor.consumer_android.Adapter.CouponAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.CouponBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class MyCouponActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView stroke_rv;
    /**
     * This is the page number sent as pageNum, and 1 is the first page. Refresh and onResume reset
     * it to 1, load-more raises it before the request, and a failed load-more lowers it again.
     */
    private int index = 1;              //分页加载用到
    private RelativeLayout place_rl;
    private CouponAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);

        initUI();
    }

    private void initUI() {


        SharedPreferences sharedPreferences = getSharedPreferences("transition", MODE_PRIVATE);

        // This is null when nothing was saved under "phone"; the value is then posted as-is.
        phone = sharedPreferences.getString("phone", null);



        ImageView back = findViewById(R.id.back);


        back.setOnClickListener(this);


        place_rl = findViewById(R.id.place_rl);
        // 初始化SmartRefreshLayout
        refreshLayout = findViewById(R.id.RefreshLayout);
        //规定RecycleView控件
        stroke_rv = findViewById(R.id.stroke_rv);
        //规定行列
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        stroke_rv.setLayoutManager(linearLayoutManager);
        stroke_rv.setHasFixedSize(true);


        adapter = new CouponAdapter(this);

        stroke_rv.setAdapter(adapter);


        // The placeholder shows and the list stays hidden until a response says otherwise.
        notDataVisible(false);


        /**
         * 刷新和上拉加载
         */
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                index = 1;
                initData(true);
                // The header closes right after the request starts, not when the response arrives.
                refreshLayout.closeHeaderOrFooter();
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Example: with pages 1 and 2 loaded, index is 2. A load-more raises it to 3, and
                // if that request fails onError lowers it back to 2, so the next load-more asks
                // for page 3 again instead of skipping it.
                index++;
                initData(false);
                refreshLayout.closeHeaderOrFooter();
            }
        });
        // 下拉刷新样式的显示
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    /**
     * 获取优惠券
     *
     * @param isRefresh true 刷新数据  false加载数据
     */
    private void initData(final boolean isRefresh) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("pageSize", "20");
        hashMap.put("pageNum", String.valueOf(index));
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/coupon/getCouponUserList", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {

                // handleData changes the adapter and views, so the whole parse runs on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleData(res, isRefresh);
                    }
                });
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);

                // A failed refresh shows the placeholder but keeps the adapter's earlier items; a
                // failed load-more only undoes the index increment.
                if (isRefresh) {
                    notDataVisible(false);
                } else {
                    index--;
                }
            }
        });
    }

    /**
     * 数据解析
     *
     * @param res       响应数据
     * @param isRefresh true 刷新数据  false加载数据
     */
    void handleData(JSONObject res, Boolean isRefresh) {
        // Nothing changes unless "code" is 1. On a refresh the adapter is cleared first, and the
        // placeholder shows only when the list is empty; on a load-more, new items are appended
        // after the existing ones. A missing "data" or "list" key throws JSONException, which
        // shows the placeholder.
        try {
            if (res.getInt("code") == 1) {

                JSONObject jsonObject = res.getJSONObject("data");

                JSONArray jsonArray = jsonObject.getJSONArray("list");

                notDataVisible(true);

                if (isRefresh) {
                    if (jsonArray == null || jsonArray.length() == 0) {
                        notDataVisible(false);
                    } else {
                        notDataVisible(true);
                    }
                    adapter.clear();
                } else {
                    notDataVisible(true);
                }
                if (jsonArray == null || jsonArray.length() == 0) {
                    return;
                }
                // Each array element is read back as a JSON string and mapped by Gson onto
                // CouponBean's fields, giving one new adapter item per element.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String string = jsonArray.getString(i);

                    CouponBean couponBean = new Gson().fromJson(string, CouponBean.class);

                    adapter.addObj(couponBean);
                }


                // This is reached only when the page held at least one item.
                notifyUi();

            }
        } catch (JSONException e) {
            notDataVisible(false);
            e.printStackTrace();
        }
    }

    void notifyUi() {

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

            case R.id.back:// 返回
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This runs each time the activity comes to the foreground, including right after
        // onCreate. It is where the first page is fetched, and returning to the screen reloads
        // from page 1.
        index = 1;
        initData(true);
    }

    /**
     * Passing true shows the list and hides place_rl, and false does the reverse. The change is
     * posted with runOnUiThread so that network callbacks can call it directly.
     */
    void notDataVisible(final Boolean isVisible) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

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
}
