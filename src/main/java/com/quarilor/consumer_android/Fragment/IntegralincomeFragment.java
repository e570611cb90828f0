/*
 * Shows one user's points bill log in a paged list with pull-to-refresh and load-more, sending
 * isPlus "1" with each request. Setup happens once per view: phone and userId come from the
 * "transition" preferences, and a new IntegralAdapter is attached to the RecyclerView. Resume and
 * pull reset the page to 1 and replace the list, while load-more requests the following page and
 * appends it. Each successful response goes to the UI thread, where handleData parses it, fills
 * the adapter and calls notifyUi to redraw.
 */
package com.quarilor.consumer_android.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Adapter.IntegralAdapter;
import com.quarilor.consumer_android.Entity.IntegeraBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/*收入fragment*/
public class IntegralincomeFragment extends Fragment {
    /**
     * Loaded in initView from the preferences; null when a key is absent, and posted that way.
     */
    private String phone,userId;

    /**
     * Page to request, counted from 1. Load-more increments it and a failed load-more decrements
     * it, so page 5 failing leaves index at 4.
     */
    private int index = 1;

    private SmartRefreshLayout refreshLayout;
    private IntegralAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.fragment_intergalall, container, false);

        initView(inflate);

        return inflate;
    }

    private void initView(View inflate) {
        // Runs during onCreateView, while the fragment is attached, so getActivity returns the
        // host.
        phone = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE).getString("phone",null);
        userId = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE).getString("userId",null);
        RecyclerView rv_intergalall=inflate.findViewById(R.id.rv_intergalall);
        refreshLayout = inflate.findViewById(R.id.refreshLayout);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        rv_intergalall.setLayoutManager(linearLayoutManager);
        // Lets the RecyclerView skip relayout of itself when the adapter's contents change.
        rv_intergalall.setHasFixedSize(true);

        adapter = new IntegralAdapter();
        rv_intergalall.setAdapter(adapter);
        setRefresh();
    }

    private void setRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                index = 1;
                initData(true);
                // Closes the header straight after starting the request; the callbacks never close
                // it.
                refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Moves to the next page before initData reads index.
                index++;
                initData(false);
                refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
    }

    /**
     * Reloads page 1 on each resume, so rows from later pages are dropped whenever the screen is
     * shown again.
     */
    @Override
    public void onResume() {
        super.onResume();
        index = 1;
        initData(true);
    }

    /**
     * Sends 30 rows per page; pageNum is read from index at call time, so index must be set before
     * this call.
     */
    private void initData(Boolean isRefresh) {
        HashMap<String,String> paramsFriend = new HashMap<>();
        paramsFriend.put("phone",phone);
        paramsFriend.put("userId",userId);
        paramsFriend.put("pageNum",String.valueOf(index));
        paramsFriend.put("pageSize","30");
        paramsFriend.put("isPlus","1");
        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/point/billLog", paramsFriend, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // Ignores the response when the fragment no longer has an activity.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            handleData(res.toString(),isRefresh);
                        }
                    });
                }
            }

            @Override
            public void onError(String msg) {
                // A failed load-more undoes its increment; a refresh has nothing to undo.
                if (!isRefresh) {
                    index--;
                }
                super.onError(msg);
            }

            @Override
            public void onErrorD() {
                if (!isRefresh) {
                    index--;
                }
                super.onErrorD();
            }
        });
    }

    /**
     * Applies rows only when code equals 1; other codes keep what is shown. Exceptions from Gson,
     * or from a null data object, are caught and printed, and the adapter is not changed.
     */
    private void handleData(String json, boolean isRefresh) {
        try {
            Gson gson = new Gson();
            IntegeraBean integeraBean = gson.fromJson(json, IntegeraBean.class);

            if (integeraBean.getCode() == 1) {
                IntegeraBean.Integra integra = integeraBean.data;
                List<IntegeraBean.IntegeraSonBean> list = integra.list;
                // Replacing on refresh and appending otherwise keeps pages in order. A refresh
                // giving 30 rows and then two load-mores giving 30 and 5 leave 65 rows.
                if (isRefresh) {
                    adapter.clear();
                }
                // Redraws even with no list, so a refresh that cleared the rows is reflected on
                // screen.
                if (list == null) {
                    notifyUi();
                    return;
                }
                for (IntegeraBean.IntegeraSonBean IntegeraSonBean : list) {
                    adapter.addObj(IntegeraSonBean);
                }
                notifyUi();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * handleData already runs on the UI thread, so runOnUiThread runs the redraw at once. The
     * activity check stops it after detachment.
     */
    private void notifyUi() {
        try {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
