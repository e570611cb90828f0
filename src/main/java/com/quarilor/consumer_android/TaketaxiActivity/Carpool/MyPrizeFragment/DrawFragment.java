/*
 * Shows a paged list of the user's drawn lucky-draw records, fetched by a POST that sends isDraw
 * 1, a page number, a page size of 20 and the phone number read from the "transition" preferences.
 * The fragment and its DrawAdapter share one list: the request callback clears it for page 1,
 * appends parsed rows and calls notifyDataSetChanged so the RecyclerView redraws. index holds the
 * page being requested; pull-to-refresh resets it to 1, load-more raises it, and a failed later
 * page steps it back. A placeholder layout replaces the list when page 1 is empty or fails, and
 * the loading dialog shown at view creation is dismissed by the first response or by a swipe.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyPrizeFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Entity.TobedrawnBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawFragment extends Fragment {
    private SmartRefreshLayout RefreshLayout;
    private RecyclerView stroke_rv;
    private DrawAdapter adapter;
    private List<TobedrawnBean> list = new ArrayList<>();
    /**
     * 1-based page number of the newest request; each response compares the page it captured
     * against this value to drop replies that a newer request has replaced.
     */
    private int index = 1;
    /**
     * Stays 0 until initView sets it to 1, so setUserVisibleHint sends no request before the views
     * exist.
     */
    private int type;
    /**
     * Read once in initView; null when the key is absent or there was no activity, and sent in
     * every request as it is.
     */
    private String phone;
    /**
     * Non-null only while the first loading dialog is showing; every path that dismisses it also
     * sets it to null, so it is dismissed once.
     */
    private Dialog loadingDialog;
    /**
     * In the shown code, only onError sets its image, to the network placeholder, and only for
     * page 1.
     */
    private ImageView place_img;
    private RelativeLayout place_rl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.drawfragment_layout, container, false);
        initView(inflate);
        return inflate;
    }


    /**
     * Binds the views, wires the refresh and load-more listeners and shows the loading dialog; it
     * sends no request itself, so the first fetch comes from onResume or setUserVisibleHint.
     */
    private void initView(View inflate) {
        type = 1;
        if (getActivity() != null) {
            SharedPreferences transition = getActivity().getSharedPreferences("transition", Activity.MODE_PRIVATE);
            phone = transition.getString("phone", null);
        }
        place_rl = inflate.findViewById(R.id.place_rl);
        place_img = inflate.findViewById(R.id.place_img);
        RefreshLayout = inflate.findViewById(R.id.RefreshLayout);
        stroke_rv = inflate.findViewById(R.id.stroke_rv);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        stroke_rv.setLayoutManager(manager);
        // Tells RecyclerView that adding or removing rows does not change its own size, so it can
        // skip a relayout of itself.
        stroke_rv.setHasFixedSize(true);
        adapter = new DrawAdapter(getActivity(), list);
        stroke_rv.setAdapter(adapter);
        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Going back to page 1 makes the response clear the list before adding rows. The
                // header closes straight away, not when the reply arrives, because initdata only
                // starts the request.
                index = 1;
                initdata();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Asks for the next page. If that page fails, the callback steps index back so the
                // same page is requested again: for example 2 becomes 3, and an error returns it
                // to 2.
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
        // Because dismissing sets the field to null, recreating the view later shows a new dialog.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
    }

    private void initdata() {
        // Captures index now, so the callback can tell whether a newer request has replaced this
        // one by the time the reply arrives.
        final int page = index;
        HashMap<String, String> params = new HashMap<>();
        params.put("isDraw", "1");
        params.put("pageNum", String.valueOf(index));
        params.put("pageSize", "20");
        // HashMap accepts a null value, so a missing phone is still put into the parameters.
        params.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/luckyDraw/getLuckyDrawList", params, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(final JSONObject res) {
                try {
                    if (getActivity() != null) {
                        // Reading code outside the posted runnable means a missing code throws
                        // into the outer catch. That catch only logs, so the dialog and views stay
                        // as they are.
                        final int result = res.getInt("code");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A reply for an older page is dropped whole. For example, a
                                // refresh sets index to 1 while a page-3 request is still out; the
                                // page-3 reply returns here without touching the list or index.
                                if (page != index) {
                                    return;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // Same as page == 1: the first page replaces all rows, and later
                                // pages append to them.
                                if (TextUtils.equals(String.valueOf(page), "1")) {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                // Only code 1 counts as success. Any other code shows the empty
                                // placeholder on page 1; a later page keeps the rows shown.
                                if (result == 1) {
                                    // isNull is true for a missing key or a JSON null. In that
                                    // case only the clearing above takes effect, and the
                                    // visibility of the list and placeholder stays as it was.
                                    if (!res.isNull("data")) {
                                        try {
                                            // Throws if data is not an object or has no records
                                            // array, which lands in the catch below.
                                            JSONArray data = res.getJSONObject("data").getJSONArray("records");
                                            if (data.length() > 0) {
                                                place_rl.setVisibility(View.GONE);
                                                stroke_rv.setVisibility(View.VISIBLE);
                                                // Each getString or getInt throws on a missing key,
                                                // so one bad record stops the loop with this page's
                                                // earlier rows already added.
                                                for (int i = 0; i < data.length(); i++) {
                                                    JSONObject object = data.getJSONObject(i);
                                                    TobedrawnBean bean = new TobedrawnBean();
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
                                                // Here index equals page because of the check above,
                                                // so only an empty first page shows the placeholder;
                                                // an empty later page keeps the rows already shown.
                                                // Since this code already runs on the UI thread,
                                                // runOnUiThread runs the inner block at once.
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
                                            // Redraws the list with whatever rows were added
                                            // before the parse failed.
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // A failed later page steps index back and keeps the rows
                                    // shown. For example, a failed page 3 sets index to 2, so the
                                    // next load-more requests page 3 again.
                                    if (page > 1) {
                                        index = page - 1;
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
            public void onError(String error) {
                super.onError(error);
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            // Rolls back only if index still equals page. If a refresh has already
                            // set index to 1, nothing changes, so the newer request's page is not
                            // overwritten.
                            if (page > 1) {
                                if (index == page) {
                                    index = page - 1;
                                }
                                return;
                            }
                            place_rl.setVisibility(View.VISIBLE);
                            // Switches the placeholder to the network image. Nothing in the shown
                            // code switches it back when a later empty result shows the
                            // placeholder.
                            place_img.setImageResource(R.drawable.placeholder_network);
                            stroke_rv.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (type == 1 && getUserVisibleHint()) {
            index = 1;
            initdata();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume sends a request for page 1. This is on top of any request
        // made from setUserVisibleHint.
        index = 1;
        initdata();
    }

    /**
     * Keeps the fragment's own list instance, not a copy, so rows the fragment adds or clears
     * appear once it calls notifyDataSetChanged.
     */
    private static class DrawAdapter extends RecyclerView.Adapter<DrawAdapter.ViewHolder> {
        List<TobedrawnBean> list;
        Context context;

        public DrawAdapter(Context context, List<TobedrawnBean> list) {
            this.context = context;
            this.list = list;

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflates each row into the parent without attaching it, leaving RecyclerView to
            // attach it.
            View inflate = LayoutInflater.from(context).inflate(R.layout.draw_layout, parent, false);
            return new ViewHolder(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Binds by isAward: 1 shows the prize and its claim details, and 0 shows the draw
            // number and expected draw time with all claim sections hidden. Any other value
            // changes nothing on the row.
            if (list.get(position).getIsAward() == 1) {
                //已中奖   isAward 0  未中奖   1   中奖
                holder.relative_isReceive.setVisibility(View.VISIBLE);
                // isReceive 0 shows the pending state with the claim reminder, and 1 shows where
                // and when the prize was claimed. Any other value leaves these four views as they
                // were.
                if (list.get(position).getIsReceive() == 0) {
                    //待领取
                    holder.text_isReceive.setText("待领取");
                    holder.relative_prompt.setVisibility(View.VISIBLE);
                    holder.relative_receiveAddress.setVisibility(View.GONE);
                    holder.relarive_receiveTime.setVisibility(View.GONE);
                    holder.text_isReceive.setTextColor(Color.parseColor("#FE5827"));
                } else if (list.get(position).getIsReceive() == 1) {
                    //已领取
                    holder.text_isReceive.setText("已领取");
                    holder.relative_receiveAddress.setVisibility(View.VISIBLE);
                    holder.relarive_receiveTime.setVisibility(View.VISIBLE);
                    holder.relative_prompt.setVisibility(View.GONE);
                    holder.text_isReceive.setTextColor(Color.parseColor("#5ECC26"));
                }
                holder.text_luckyDrawResult.setText(list.get(position).getLuckyDrawResult());
                holder.text_luckyDrawResult.setTextColor(Color.parseColor("#FE5827"));
                holder.text_receiveAddress.setText(list.get(position).getReceiveAddress());
                holder.text_receiveTime.setText(list.get(position).getReceiveTime());
                // Builds the reminder from the claim end time and the claim address; by Java
                // string concatenation, a null from either getter appears as the text "null".
                holder.text_prompt.setText("提醒：请于" + list.get(position).getReceiveEndTime() + "前到" + list.get(position).getReceiveAddress() + "领取奖项");
            } else if (list.get(position).getIsAward() == 0) {
                holder.text_luckyDrawResult.setText("未中奖");
                holder.text_luckyDrawResult.setTextColor(Color.parseColor("#999999"));
                // Only this branch fills the draw number and expected draw time.
                holder.text_lotterynumber.setText(list.get(position).getLuckyDrawId());
                holder.text_expectLuckyDrawTime.setText(list.get(position).getExpectLuckyDrawTime());
                holder.relative_receiveAddress.setVisibility(View.GONE);
                holder.relarive_receiveTime.setVisibility(View.GONE);
                holder.relative_isReceive.setVisibility(View.GONE);
                holder.relative_prompt.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the shared list, so the count changes as soon as the fragment changes the
            // list.
            return list.size();
        }

        /**
         * Looks up each row's views once, when the row is inflated, so binding does no view
         * searches.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            private TextView text_lotterynumber;
            private TextView text_luckyDrawResult;
            private TextView text_expectLuckyDrawTime;
            private TextView text_receiveAddress;
            private TextView text_receiveTime;
            private TextView text_isReceive;
            private TextView text_prompt;
            private RelativeLayout relative_receiveAddress;
            private RelativeLayout relarive_receiveTime;
            private RelativeLayout relative_isReceive;
            private RelativeLayout relative_prompt;


            public ViewHolder(View itemView) {
                super(itemView);
                text_lotterynumber = itemView.findViewById(R.id.text_lotterynumber);
                text_luckyDrawResult = itemView.findViewById(R.id.text_luckyDrawResult);
                text_expectLuckyDrawTime = itemView.findViewById(R.id.text_expectLuckyDrawTime);
                text_receiveAddress = itemView.findViewById(R.id.text_receiveAddress);
                text_receiveTime = itemView.findViewById(R.id.text_receiveTime);
                text_isReceive = itemView.findViewById(R.id.text_isReceive);
                text_prompt = itemView.findViewById(R.id.text_prompt);
                relative_receiveAddress = itemView.findViewById(R.id.relative_receiveAddress);
                relarive_receiveTime = itemView.findViewById(R.id.relarive_receiveTime);
                relative_isReceive = itemView.findViewById(R.id.relative_isReceive);
                relative_prompt = itemView.findViewById(R.id.relative_prompt);
            }
        }
    }
}
