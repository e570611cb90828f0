/*
 * Shows a paged list of messages fetched for the phone number saved in preferences, and lets the
 * user open items that are not yet consumed. onResume, pull-to-refresh and an EventBus "refresh"
 * string each reset index to 1 and call initData(true), while load-more increments index and calls
 * initData(false). initData posts phone, pageNum and a page size of 20, and its callback passes
 * the JSON to handleData. handleData clears the adapter on refresh, appends each parsed
 * CenterBean, and steps index back when a load-more page errors, returns a non-1 code or comes
 * back empty. A single loadingDialog field is shared by initLoading, which creates it only when
 * none exists, and disDialog, which dismisses it and sets it to null.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Adapter.CenterAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.CenterBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MainMessageHandle;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CenterActivity extends BaseActivity implements View.OnClickListener, BtnOnClickListener {
    private CenterAdapter adapter;
    private Dialog loadingDialog;
    /**
     * Time in milliseconds of the last accepted item click, used to drop repeat clicks within 500
     * ms.
     */
    private long lastClick;
    private String phone;
    private SmartRefreshLayout refreshLayout;
    /**
     * One-based page number shared by the refresh, load-more, resume and event paths; each request
     * reads it when it is built.
     */
    public int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_center);
        initUi();
    }
    private void initUi() {
        // EventBus throws if an already registered subscriber registers again, so registration is
        // guarded here and paired with unregistering in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // 读取保存的手机号
        SharedPreferences sharedPreferences = this.getSharedPreferences("transition",
                Context.MODE_PRIVATE);
        // Null when no phone was ever saved; the value goes into the request map unchanged.
        phone = sharedPreferences.getString("phone", null);
        ImageView back=findViewById(R.id.back);

        RecyclerView rv_center=findViewById(R.id.rv_center);
        refreshLayout=findViewById(R.id.RefreshLayout);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
        rv_center.setLayoutManager(linearLayoutManager);
        rv_center.setHasFixedSize(true);
        rv_center.setAdapter(adapter=new CenterAdapter(this));

        back.setOnClickListener(this);
        setRefresh();
    }
    void setRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                index = 1;
                initData(true);
                // The header or footer is closed right after the request is started, not when its
                // response arrives.
                refreshLayout.closeHeaderOrFooter();
                disDialog();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Example: on page 3, load-more requests page 4; if that page errors or is empty,
                // index returns to 3, so the next load-more asks for page 4 again.
                index++;
                initData(false);
                refreshLayout.closeHeaderOrFooter();
                disDialog();
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    private void initData(Boolean isRefresh) {
        initLoading();
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put("phone",  phone);
        hashMap.put("pageNum", String.valueOf(index));
        hashMap.put("pageSize", "20");
        String u = "https://api.shop.example//userCarpool/message/getListByUserId";
        NetworkUtils.sendPost(u, hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                handleData(res, isRefresh);
            }
            @Override
            public void onError(String msg) {
                super.onError(msg);
                // Only load-more undoes its increment, because refresh has already set index to 1.
                if (!isRefresh) {
                    index--;
                }
                disDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page with isRefresh set to true.
        index = 1;
        initData(true);
    }
    void handleData(JSONObject resultData, Boolean isRefresh) {
        try {
            disDialog();
            // A code of 1 counts as success; a missing key throws JSONException, which is caught
            // below without changing index.
            int code = resultData.getInt("code");
            if (code == 1) {
                JSONObject dataResult = resultData.getJSONObject("data");
                JSONArray data = dataResult.getJSONArray("list");
                if (isRefresh) {
                    // The old items are cleared before the emptiness check, so a refresh drops
                    // them even when the new page has no entries.
                    adapter.clear();
                }

                if (data == null || data.length() == 0) {
                    if (!isRefresh) {
                        index--;
                    }
                    return;
                }
                for (int i = 0; i < data.length(); i++) {
                    // Each array element is turned back into a JSON string and parsed by Gson into
                    // a CenterBean.
                    String string = data.getString(i);
                    CenterBean centerBean = new Gson().fromJson(string, CenterBean.class);
                    adapter.addObj(centerBean);
                }
                notifyUi();
            } else if (!isRefresh) {
                index--;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void notifyUi() {
        try {
            // notifyDataSetChanged must run on the UI thread; runOnUiThread posts the call there,
            // or runs it at once when already on that thread.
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
    void initLoading() {
        // The null check keeps at most one dialog open, so overlapping requests share it, and
        // isFinishing stops a dialog from appearing over an activity that is closing.
        if (loadingDialog == null && !isFinishing()) {
            loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
            loadingDialog.show();
        }
    }
    void disDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Setting the field back to null lets initLoading create a new dialog next time
                // and makes repeated calls harmless.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int position, Object dat) {
        long now = System.currentTimeMillis();
        // Example: clicks at 1000 ms and 1300 ms make the second one return early; a click at 1600
        // ms is accepted and becomes the new lastClick.
        if (now - lastClick > 500) {
            lastClick = now;
        } else {
            return;
        }
        try {
            CenterBean centerBean = (CenterBean) dat;
            if (centerBean == null) {
                return;
            }

            // Only items whose isConsumed is "0" are forwarded; clicks on any other item do
            // nothing.
            if (TextUtils.equals(centerBean.getIsConsumed(), "0")) {
                String mMessageString = new Gson().toJson(centerBean);
                if (TextUtils.isEmpty(mMessageString)) {
                    finish();
                    return;
                }
                Intent gotoIntent = new Intent();
                // The bean travels as JSON under jump_type_value_key, tagged with its source
                // activity, and MainMessageHandle decides where it leads.
                gotoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                gotoIntent.putExtra("jump_type_key", "CenterActivity");
                gotoIntent.putExtra("jump_type_value_key", mMessageString);
                MainMessageHandle.getInstance().handleMessage(gotoIntent, CenterActivity.this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        if (TextUtils.equals(message, "refresh")) {
            index = 1;
            initData(true);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
