/*
 * Shows the user's drawn lucky-draw records in a paged list with pull-to-refresh and load-more.
 * initView reads the phone number from the "transition" preferences, wires the RecyclerView to
 * DrawAdapter over the fragment's list, and shows a loading dialog. After that, onResume, a
 * visible hint, a refresh or a load-more set the page counter index and call initdata. initdata
 * posts the page request and, on the UI thread, drops overtaken replies, clears the list for page
 * 1, appends parsed records, or shows the empty or network placeholder. index is shared state:
 * callbacks compare it with the page they asked for and roll it back when a later page fails.
 */
package com.quarilor.consumer_android.MyPrizeFragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Entity.TobedrawnBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawFragment extends Fragment {

    private RelativeLayout place_rl;//暂无数据
    private ImageView place_img;//网络错误提示

    /**
     * Built in initView over the same list object as the fragment, so it shows whatever the
     * fragment clears or adds once notifyDataSetChanged runs.
     */
    private DrawAdapter adapter;
    /**
     * Holds every record loaded so far: page 1 replies clear it first and later pages append to
     * it.
     */
    private List<TobedrawnBean> list = new ArrayList<>();


    private RecyclerView stroke_rv;//列表
    private SmartRefreshLayout RefreshLayout;//上拉加载和下拉刷新

    /**
     * Created and shown only in initView, and set to null on each dismissal, so only the first
     * load after the view is built shows it. The null checks let every path dismiss it without
     * caring whether another path already did.
     */
    private Dialog loadingDialog;

    /**
     * Sent as pageNum and counted from 1. A refresh resets it to 1, a load-more adds 1, and a
     * failed later page subtracts 1 again.
     */
    private int index = 1;//页数
    /**
     * Stays 0 until initView sets it to 1, so setUserVisibleHint starts no request before the
     * views that the callbacks write to exist.
     */
    private int type = 0;
    /**
     * Null when the preferences hold no "phone" key; it is sent as the phone parameter either way.
     */
    private String phone;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.drawfragment_layout, container, false);
        // initView must finish before any initdata reply arrives, since the callbacks write to
        // place_rl, stroke_rv and adapter.
        initView(view);
        return view;
    }


    private void initView(View view) {
        type = 1;
        SharedPreferences preferences = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = preferences.getString("phone", null);
        place_rl = view.findViewById(R.id.place_rl);
        place_img = view.findViewById(R.id.place_img);
        RefreshLayout = view.findViewById(R.id.RefreshLayout);

        stroke_rv = view.findViewById(R.id.stroke_rv);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        stroke_rv.setLayoutManager(llm);
        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes do not relayout the RecyclerView itself.
        stroke_rv.setHasFixedSize(true);

        adapter = new DrawAdapter(getActivity(), list);
        stroke_rv.setAdapter(adapter);


        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A refresh always restarts at page 1, whose reply clears the list before adding
                // records.
                index = 1;
                initdata();
                // Closes the header as soon as initdata returns, not when the reply arrives.
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });

        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Moves to the next page before the request; if that page fails, the callbacks
                // step index back so the next load-more asks for the same page again.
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
        // The dialog is dismissed by whichever reply or listener comes first.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }

    }

    private void initdata() {
        // Captures the requested page so the callbacks can tell whether a later refresh or
        // load-more has changed index since this request was sent.
        final int page = index;
        Map<String, String> data = new HashMap<>();
        data.put("isDraw", "1");
        data.put("pageNum", String.valueOf(index));
        data.put("pageSize", "20");
        data.put("phone", phone);
        // Posts isDraw "1", the page number, a page size of 20 and the phone number; the callbacks
        // below do all view updates.
        NetworkUtils.sendPost("https://api.prize-app.example/userCarpool/luckyDraw/getLuckyDrawList", data, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    // Read before the activity check, so a reply without a result key throws here
                    // and goes to the outer catch.
                    String result = res.getString("result");
                    final FragmentActivity activity = getActivity();
                    // Once the fragment is detached from its activity, the reply is ignored.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A response that a later refresh or load-more has overtaken is
                            // dropped. The clear happens for any result value.
                            if (page != index) {
                                return;
                            }
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // Same test as index == 1: for page 1, "1" matches and the list is
                            // cleared; for page 2, the new records are appended after the existing
                            // ones.
                            if (String.valueOf(index).equals("1")) {
                                list.clear();
                                adapter.notifyDataSetChanged();
                            }


                            if (result.equals("true")) {
                                // A null data field leaves the views unchanged.
                                if (!res.isNull("data")) {
                                    try {
                                        JSONArray records = res.getJSONObject("data").getJSONArray("records");

                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        // A page with records always shows the list and hides the
                                        // placeholder. With 20 as the page size, a full page adds
                                        // 20 rows and notifies once after the loop.
                                        if (records.length() > 0) {
                                            place_rl.setVisibility(View.GONE);
                                            stroke_rv.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < records.length(); i++) {
                                                JSONObject object = records.getJSONObject(i);
                                                TobedrawnBean bean = new TobedrawnBean();
                                                // Every key is read with getString or getInt, so a
                                                // record missing any key throws JSONException and
                                                // ends the loop. Beans added before that record stay
                                                // in the list.
                                                bean.setLuckyDrawId(object.getString("luckyDrawId"));
                                                bean.setIsParticipate(object.getInt("isParticipate"));
                                                bean.setOrderType(object.getString("orderType"));
                                                bean.setOrderId(object.getString("orderId"));
                                                bean.setOrderTime(object.getString("orderTime"));
                                                bean.setExpectLuckyDrawTime(object.getString("expectLuckyDrawTime"));
                                                bean.setIsDraw(object.getInt("isDraw"));
                                                bean.setLuckyDrawResult(object.getString("luckyDrawResult"));
                                                bean.setLuckyDrawTime(object.getString("luckyDrawTime"));
                                                bean.setIsAward(object.getInt("isAward"));
                                                bean.setReceiveAddress(object.getString("receiveAddress"));
                                                bean.setReceiveEndTime(object.getString("receiveEndTime"));
                                                bean.setIsReceive(object.getInt("isReceive"));
                                                bean.setReceiveTime(object.getString("receiveTime"));
                                                list.add(bean);
                                            }
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            // An empty page 1 shows the placeholder. An empty
                                            // later page changes no view and leaves index at that
                                            // page, so the next load-more asks for the page after
                                            // it.
                                            if (index <= 1) {
                                                // runOnUiThread runs this at once, because this code
                                                // is already on the UI thread.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        place_rl.setVisibility(View.VISIBLE);
                                                        stroke_rv.setVisibility(View.GONE);
                                                    }
                                                });

                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // Notifies so that beans added before the failing record
                                        // are still shown. If data held no records array, nothing
                                        // was added and the visibility stays as it was.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                // Any result other than "true" hides the list and shows the
                                // placeholder, unless it answers a later page.
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // Here index equals page. A failed page 2 sets index back to 1 and
                                // keeps the rows already shown, so the placeholder is shown only
                                // when page 1 fails.
                                if (index > 1) {
                                    index = index - 1;
                                    return;
                                }
                                place_rl.setVisibility(View.VISIBLE);
                                stroke_rv.setVisibility(View.GONE);
                            }
                        }
                    });
                } catch (JSONException e) {
                    // Only the result lookup can land here. In that case no view changes and the
                    // loading dialog stays up.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                super.onError(e);
                final FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        // A later page that fails only rolls index back when no newer request has
                        // moved it. For example, page 3 failing while index is 3 gives index 2,
                        // but if a refresh has already set index to 1, index stays 1.
                        if (page > 1) {
                            if (index == page) {
                                index = index - 1;
                            }
                            return;
                        }
                        // An error for page 1 is not checked against index, so it shows the
                        // network placeholder even when a newer request is still running.
                        place_rl.setVisibility(View.VISIBLE);
                        // place_img is set only here, so the placeholder keeps this image for any
                        // later empty or failed result while this view exists.
                        place_img.setImageResource(R.drawable.placeholder_network);
                        stroke_rv.setVisibility(View.GONE);
                    }
                });
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // type gates this because the hint can arrive before onCreateView.
        if (type == 1) {
            if (getUserVisibleHint()) {
                // If both this and onResume fire, two page-1 requests run. Both replies pass the
                // page check and each clears the list first, so the last one to arrive decides the
                // rows shown.
                index = 1;
                initdata();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume reloads from page 1, dropping any pages that load-more added.
        index = 1;
        initdata();

    }


    /**
     * Binds each TobedrawnBean to a draw_layout row. It reads the list it was given and does not
     * change it.
     */
    private class DrawAdapter extends RecyclerView.Adapter<DrawAdapter.ViewHolder> {
        Context context;
        List<TobedrawnBean> list;

        public DrawAdapter(Context context, List<TobedrawnBean> list) {
            this.context = context;
            this.list = list;
        }

        //创建新View，被LayoutManager所调用
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflates with the parent for layout params, without attaching, because RecyclerView
            // attaches rows itself.
            View view = LayoutInflater.from(context).inflate(R.layout.draw_layout, viewGroup, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }


        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

            // Rows are recycled, so each branch sets visibility for the views it uses. An isAward
            // value other than 0 or 1 leaves the row as it was last bound.
            if (list.get(position).getIsAward() == 1) {
                viewHolder.relative_isReceive.setVisibility(View.VISIBLE);
                // isReceive 0 shows the pickup reminder in orange, and 1 shows the address and
                // pickup time in green. Any other value leaves those views and the status text as
                // last bound.
                if (list.get(position).getIsReceive() == 0) {
                    viewHolder.text_isReceive.setText("待领取");
                    viewHolder.relative_prompt.setVisibility(View.VISIBLE);
                    viewHolder.relative_receiveAddress.setVisibility(View.GONE);
                    viewHolder.relarive_receiveTime.setVisibility(View.GONE);
                    viewHolder.text_isReceive.setTextColor(Color.parseColor("#FE5827"));
                } else if (list.get(position).getIsReceive() == 1) {
                    viewHolder.text_isReceive.setText("已领取");
                    viewHolder.relative_receiveAddress.setVisibility(View.VISIBLE);
                    viewHolder.relarive_receiveTime.setVisibility(View.VISIBLE);
                    viewHolder.relative_prompt.setVisibility(View.GONE);
                    viewHolder.text_isReceive.setTextColor(Color.parseColor("#5ECC26"));
                }
                // For a won row, text_lotterynumber and text_expectLuckyDrawTime are not set here
                // and keep whatever the recycled row last held.
                viewHolder.text_luckyDrawResult.setText(list.get(position).getLuckyDrawResult());
                viewHolder.text_luckyDrawResult.setTextColor(Color.parseColor("#FE5827"));
                viewHolder.text_receiveAddress.setText(list.get(position).getReceiveAddress());
                viewHolder.text_receiveTime.setText(list.get(position).getReceiveTime());
                // Builds the reminder from the receive end time and the receive address, so it
                // reads "please collect at that address before that time".
                viewHolder.text_prompt.setText("提醒：请于" + list.get(position).getReceiveEndTime() + "前到"+ list.get(position).getReceiveAddress()+"领取奖项");
            } else if (list.get(position).getIsAward() == 0) {
                // A row that did not win hides every pickup view and shows the draw id and
                // expected draw time instead.
                viewHolder.text_luckyDrawResult.setText("未中奖");
                viewHolder.text_luckyDrawResult.setTextColor(Color.parseColor("#999999"));
                viewHolder.text_lotterynumber.setText(list.get(position).getLuckyDrawId());
                viewHolder.text_expectLuckyDrawTime.setText(list.get(position).getExpectLuckyDrawTime());
                viewHolder.relative_receiveAddress.setVisibility(View.GONE);
                viewHolder.relarive_receiveTime.setVisibility(View.GONE);
                viewHolder.relative_isReceive.setVisibility(View.GONE);
                viewHolder.relative_prompt.setVisibility(View.GONE);
            }
        }


        @Override
        public int getItemCount() {
            // Counts the list shared with the fragment, so every change to it there must be
            // followed by a notify call before the next layout.
            return list.size();
        }

        //自定义的ViewHolder，持有每个Item的的所有界面元素
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView text_luckyDrawResult, text_lotterynumber, text_expectLuckyDrawTime, text_receiveAddress, text_receiveTime, text_isReceive,text_prompt;
            private RelativeLayout relative_receiveAddress, relarive_receiveTime, relative_isReceive,relative_prompt;

            /**
             * Looks up each row view once here, so binding does not search the layout again.
             */
            public ViewHolder(View view) {
                super(view);
                text_lotterynumber = view.findViewById(R.id.text_lotterynumber);
                text_luckyDrawResult = view.findViewById(R.id.text_luckyDrawResult);
                text_expectLuckyDrawTime = view.findViewById(R.id.text_expectLuckyDrawTime);
                text_receiveAddress = view.findViewById(R.id.text_receiveAddress);
                text_receiveTime = view.findViewById(R.id.text_receiveTime);
                text_isReceive = view.findViewById(R.id.text_isReceive);
                text_prompt = view.findViewById(R.id.text_prompt);
                relative_receiveAddress = view.findViewById(R.id.relative_receiveAddress);
                relarive_receiveTime = view.findViewById(R.id.relarive_receiveTime);
                relative_isReceive = view.findViewById(R.id.relative_isReceive);
                relative_prompt = view.findViewById(R.id.relative_prompt);
            }
        }
    }


}
