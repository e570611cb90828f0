/*
 * Shows a paged task list for the stored phone in a RecyclerView, with pull-to-refresh, load-more,
 * and a detail screen for a tapped item. The index field is the page number shared by all loads:
 * refresh and onResume reset it to 1 and load with clearing, while load-more increments it and
 * appends. Each page request returns to handleData, which parses the JSON with Gson, fills the
 * adapter, and then notifies it on the UI thread.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
import com.quarilor.consumer_android.Adapter.TaskAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.TaskBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TaskActivity extends BaseActivity implements View.OnClickListener, BtnOnClickListener {

    private TaskAdapter adapter;
    private String phone;
    private long lastClick;

    private SmartRefreshLayout refreshLayout;
    /**
     * Page number sent as pageNum, starting at 1.
     */
    private int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task);
        initUi();
    }

    private void initUi() {
        SharedPreferences pre = getSharedPreferences("transition", MODE_PRIVATE);
        phone = pre.getString("phone", null);
        ImageView back = (ImageView) findViewById(R.id.back);
        refreshLayout = findViewById(R.id.RefreshLayout);
        RecyclerView stroke_rv = findViewById(R.id.stroke_rv);
        back.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        stroke_rv.setLayoutManager(linearLayoutManager);
        // Tells RecyclerView that content changes do not alter its own size, so it can skip
        // relayout.
        stroke_rv.setHasFixedSize(true);
        adapter = new TaskAdapter(this);
        stroke_rv.setAdapter(adapter);
        setRefresh();
    }

    private void setRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                index = 1;
                TaskActivity.this.initData(true);
                // The header closes as soon as the request is sent, not when the response arrives.
                refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // The page advances before the request. For example, with page 1 loaded, load-more
                // asks for page 2, which holds items 31 to 60 at 30 per page.
                index = index + 1;
                TaskActivity.this.initData(false);
                refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, such as coming back from DescribeActivity, so the
        // list restarts from page 1 and is cleared.
        index = 1;
        this.initData(true);
    }

    private void initData(Boolean isRefresh) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("pageNum", String.valueOf(index));
        hashMap.put("pageSize", String.valueOf(30));
        NetworkUtils.sendPost("https://api.backend.example//userCarpool/task/taskList", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // The response is turned back into a string so Gson can map it onto TaskBean.
                handleData(res.toString(), isRefresh);
            }
        });

    }

    /**
     * Only code 1 changes the list. With isRefresh, the adapter is cleared before the null-list
     * check, so a refresh returning no list clears the items and returns before notifyUi. Any
     * parse or null-field exception is caught and logged.
     */
    void handleData(String json, boolean isRefresh) {
        try {
            Gson gson = new Gson();
            TaskBean taskBean = gson.fromJson(json, TaskBean.class);
            if (taskBean.getCode() == 1) {
                TaskBean.TaskData data = taskBean.data;
                List<TaskBean.Tasklist> list = data.list;
                if (isRefresh == true) {
                    adapter.clear();
                }
                if (list == null) {
                    return;
                }
                for (TaskBean.Tasklist tasklist : list) {
                    adapter.addObj(tasklist);
                }
                notifyUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 通知主线程
     */
    private void notifyUi() {
        try {
            // The adapter must be notified on the UI thread because handleData runs inside the
            // network callback.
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
    public void onItemClick(int position, Object dat) {
        if (System.currentTimeMillis() - lastClick <= 500) {
            return;
        }
        lastClick = System.currentTimeMillis();

        try {
            TaskBean.Tasklist tasklist = (TaskBean.Tasklist) dat;
            Intent intent = new Intent(this, DescribeActivity.class);
            intent.putExtra("describe", tasklist);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
