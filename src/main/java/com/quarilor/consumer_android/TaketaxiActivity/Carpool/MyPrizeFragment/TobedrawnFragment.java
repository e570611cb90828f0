/*
 * Shows a paged list of the user's lottery entries that are still waiting to be drawn, and lets
 * the user join a draw by rating the order's driver. initView builds the list, the pull-to-refresh
 * and load-more handlers, and the loading spinner. initdata posts a page request with isDraw=0
 * and, on the UI thread, fills the shared list that the inner adapter renders. A row's button
 * posts a participate request; when the reply allows rating, dialog_evaluate opens, and its submit
 * posts the chosen appraisal and then reloads page 1. The fields index, lastClick, appraisal and
 * loadingDialog are shared by all of these callbacks.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyPrizeFragment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TobedrawnFragment extends Fragment {
    private SmartRefreshLayout RefreshLayout;
    /**
     * Page number sent as pageNum, starting at 1. It is reset to 1 on refresh, on resume, when the
     * fragment becomes visible and after a successful rating. Load-more increments it, and it is
     * stepped back when a later page fails, so the next load-more asks for the same page again.
     */
    private int index = 1;
    private RecyclerView stroke_rv;
    private RelativeLayout place_rl;
    private ImageView place_img;
    private TobedrawnAdapter adapter;
    /**
     * Shown once in initView and set to null after every dismiss, so the null checks elsewhere
     * keep it from being dismissed twice.
     */
    private Dialog loadingDialog;
    /**
     * Time of the last accepted click. The row buttons and every dialog button share it, so a tap
     * on one of them also blocks the others for the rest of its window.
     */
    private long lastClick;
    /**
     * Stays 0 until initView sets it to 1. setUserVisibleHint only loads data when it is 1, which
     * keeps a load from starting before the views exist.
     */
    private int type = 0;
    /**
     * Read from shared preferences in initView. It stays null if there is no activity or no stored
     * value, and it is then put into every request map as it is.
     */
    private String phone;

    private List<TobedrawnBean> list = new ArrayList<>();//待开奖
    /**
     * Kept on the fragment rather than on the dialog. initView sets it to 1, the three rating rows
     * change it, and the submit button sends it.
     */
    private int appraisal;//0差1一般2优秀

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tobedrawnfragment_layout, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        // Marks the views as ready, which setUserVisibleHint checks before it calls initdata.
        type = 1;
        appraisal = 1;
        if (getActivity() != null)
            phone = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE).getString("phone", null);
        place_rl = v.findViewById(R.id.place_rl);
        place_img = v.findViewById(R.id.place_img);
        RefreshLayout = v.findViewById(R.id.RefreshLayout);
        stroke_rv = v.findViewById(R.id.stroke_rv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        stroke_rv.setLayoutManager(layoutManager);
        stroke_rv.setHasFixedSize(true);
        adapter = new TobedrawnAdapter(getActivity(), list);
        stroke_rv.setAdapter(adapter);

        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Restarts at page 1. The old rows are cleared only when the page-1 reply arrives,
                // so they stay visible until then.
                index = 1;
                initdata();
                // Called right after the request starts, not in its callback, so the header closes
                // without waiting for the reply.
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Moves to the next page. The reply appends to the list, because only a page-1
                // reply clears it.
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
        // The spinner shown while the view is built is dismissed by the first accepted reply, by a
        // failed request, or by a refresh or load-more gesture.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
    }

    private void initdata() {
        // Keeps the page this request was made for, so a reply can be recognised as stale. For
        // example, load-more moves index to 3 and then a refresh sets it to 1; when the page-3
        // reply arrives, page 3 is not index 1, so the reply is dropped.
        final int page = index;
        HashMap<String, String> map = new HashMap<>();
        map.put("isDraw", "0");
        map.put("pageNum", String.valueOf(index));
        // Each page holds 20 records.
        map.put("pageSize", "20");
        map.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/luckyDraw/getLuckyDrawList", map, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    if (getActivity() != null) {
                        // Parsed off the UI thread. A missing code field throws here, which skips
                        // the whole UI update, including the spinner dismiss.
                        int result = res.getInt("code");
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops any reply whose page no longer matches the current index.
                                if (page != index) {
                                    return;
                                }
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // Only a page-1 reply clears the list, so the rows of later pages
                                // are appended after it.
                                if (TextUtils.equals(String.valueOf(index), "1")) {
                                    list.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                // A code of 1 means success. A success without data leaves the
                                // list exactly as cleared or appended above.
                                if (result == 1) {
                                    if (!res.isNull("data")) {
                                        try {
                                            JSONObject jsonObject = res.getJSONObject("data");
                                            JSONArray jsonArray = jsonObject.getJSONArray("records");

                                            // An empty later page leaves the list as it is and
                                            // does not step index back, so the next load-more asks
                                            // for the page after it. An empty first page shows the
                                            // placeholder.
                                            if (jsonArray.length() > 0) {
                                                place_rl.setVisibility(View.GONE);
                                                stroke_rv.setVisibility(View.VISIBLE);
                                                // Each record needs all five fields. A missing field
                                                // throws to the catch below, and the records read
                                                // before it stay in the list.
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                                    TobedrawnBean bean = new TobedrawnBean();
                                                    bean.setLuckyDrawId(jsonObject1.getString("luckyDrawId"));
                                                    bean.setIsParticipate(jsonObject1.getInt("isParticipate"));
                                                    bean.setOrderTime(jsonObject1.getString("orderTime"));
                                                    bean.setExpectLuckyDrawTime(jsonObject1.getString("expectLuckyDrawTime"));
                                                    bean.setOrderId(jsonObject1.getString("orderId"));
                                                    list.add(bean);
                                                }
                                                adapter.notifyDataSetChanged();
                                            } else if (index <= 1) {
                                                // Shows the placeholder and hides the list when the
                                                // first page has no records.
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        place_rl.setVisibility(View.VISIBLE);
                                                        stroke_rv.setVisibility(View.GONE);
                                                    }
                                                });

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // Refreshes the view so the rows added before the
                                            // parse failure still appear.
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                } else {
                                    // A non-success code on a later page undoes the increment, so
                                    // the next load-more retries that page, and the list stays
                                    // visible. On page 1 the empty placeholder is shown instead.
                                    if (index > 1) {
                                        index--;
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
                            // On a failed later page, index is stepped back only if it still
                            // equals that page, so a newer refresh is not disturbed. For example,
                            // page 2 fails while index is 2, so index becomes 1; if a refresh had
                            // already set index to 1, nothing changes.
                            if (page > 1) {
                                if (index == page) {
                                    index--;
                                }
                                return;
                            }
                            place_rl.setVisibility(View.VISIBLE);
                            // A failed first page swaps in the network placeholder image and hides
                            // the list.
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
        if (type == 1) {
            if (getUserVisibleHint()) {
                index = 1;
                initdata();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1. If the visibility hint also fires, page 1 can be requested
        // twice; both replies pass the page check, and each one clears the list before it adds
        // rows.
        index = 1;
        initdata();
    }

    /**
     * Holds the same list object as the fragment, so it only needs notifyDataSetChanged after
     * initdata changes that list.
     */
    public class TobedrawnAdapter extends RecyclerView.Adapter<TobedrawnAdapter.ViewHolder> {
        Context context;
        List<TobedrawnBean> list;

        public TobedrawnAdapter(Context context, List<TobedrawnBean> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.tobedrawn_layout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // An isParticipate of 0 shows the join button, and 1 shows the draw row instead. For
            // any other value, the recycled holder keeps the visibility it had from its previous
            // row.
            if (list.get(position).getIsParticipate() == 0) {
                holder.text_lotterystatus.setText("未参与");
                holder.button_lottery.setVisibility(View.VISIBLE);
                holder.relat_draw.setVisibility(View.GONE);
            } else if (list.get(position).getIsParticipate() == 1) {
                holder.text_lotterystatus.setText("待开奖");
                holder.button_lottery.setVisibility(View.GONE);
                holder.relat_draw.setVisibility(View.VISIBLE);
                holder.drawtime.setText(list.get(position).getLuckyDrawTime());
            }
            holder.text_lotterynumber.setText(list.get(position).getLuckyDrawId());
            holder.traveltime.setText(list.get(position).getOrderTime());
            // Runs for every row after the branch above, so the draw-time view ends up showing
            // expectLuckyDrawTime in both states.
            holder.drawtime.setText(list.get(position).getExpectLuckyDrawTime());
            holder.button_lottery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores taps within 500 ms of the last accepted click anywhere in this
                    // fragment.
                    if (System.currentTimeMillis() - lastClick <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    HashMap<String, String> map = new HashMap<>();
                    map.put("phone", phone);
                    // Sends the order id of the row at the position captured when the row was
                    // bound, read from the list at click time.
                    map.put("subOrderId", list.get(position).getOrderId());
                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/participateLottery", map, getActivity(), new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            try {
                                if (getActivity() != null) {
                                    int result = res.getInt("code");
                                    // A missing message field throws here, so no toast is shown
                                    // for that reply.
                                    final String message = res.getString("message");
                                    if (result == 1) {
                                        if (!res.isNull("data")) {
                                            JSONObject jsonObject = res.getJSONObject("data");

                                            final String driverHeadImg = jsonObject.getString("driverHeadImg");
                                            final String drivingAge = jsonObject.getString("drivingAge");
                                            final String carAge = jsonObject.getString("carAge");
                                            final String driverContactMan = jsonObject.getString("driverContactMan");
                                            final String businessAreaName = jsonObject.getString("businessAreaName");
                                            final String subOrderId = jsonObject.getString("subOrderId");
                                            final String carNo = jsonObject.getString("carNo");
                                            // An isAppraisal of 0 means the order can be rated, so
                                            // the rating dialog opens; any other value just shows
                                            // the server message.
                                            final int isAppraisal = jsonObject.getInt("isAppraisal");//0可以评论
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (isAppraisal == 0) {
                                                        // Passes the row's lucky draw id along with the
                                                        // driver details from the reply.
                                                        dialog_evaluate(driverHeadImg, driverContactMan, carNo, drivingAge, carAge, businessAreaName, subOrderId, list.get(position).getLuckyDrawId());
                                                    } else {
                                                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
                                            });
                                        } else {
                                            // A success without data only shows the server
                                            // message.
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    } else {
                                        // A non-success code shows the server message and opens no
                                        // dialog.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        @Override
        public int getItemCount() {
            // Counts the rows of the shared list, so the count follows every change initdata
            // makes.
            return list.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            private TextView text_lotterynumber, text_lotterystatus, traveltime, drawtime;
            private RelativeLayout relat_draw;
            private Button button_lottery;

            public ViewHolder(View itemView) {
                super(itemView);
                text_lotterynumber = itemView.findViewById(R.id.text_lotterynumber);
                text_lotterystatus = itemView.findViewById(R.id.text_lotterystatus);
                traveltime = itemView.findViewById(R.id.traveltime);
                drawtime = itemView.findViewById(R.id.drawtime);
                relat_draw = itemView.findViewById(R.id.relat_draw);
                button_lottery = itemView.findViewById(R.id.button_lottery);

            }
        }
    }

    /**
     * Builds a bottom-sheet rating dialog from the driver details. Three rows pick the appraisal,
     * a checkbox sets isLottery, and the submit button posts the rating.
     */
    private void dialog_evaluate(String driverHeadImg, String driverContactMan, String carNo, String drivingAge, String carAge, String businessAreaName, String subOrderId, String luckyDrawId) {
        //创建评价对话框
        final Dialog dialog_lottery = new Dialog(getActivity());
        //去除当前Dialog的标题
        dialog_lottery.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog_lottery.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        dialog_lottery.setContentView(R.layout.evaluate_the_driver);
        // Makes the dialog full width and only as tall as its content.
        dialog_lottery.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //将对话框的位置放于屏幕的底部
        dialog_lottery.getWindow().setGravity(Gravity.BOTTOM);
        dialog_lottery.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);

        CircleImageView evaluate_circle_icon = dialog_lottery.findViewById(R.id.evaluate_circle_icon);
        TextView evaluate_driverContactname = dialog_lottery.findViewById(R.id.evaluate_driverContactname);
        TextView evaluate_carno = dialog_lottery.findViewById(R.id.evaluate_carno);
        RelativeLayout relative_difference = dialog_lottery.findViewById(R.id.relative_difference);
        final ImageView difference = dialog_lottery.findViewById(R.id.difference);
        final TextView text_difference = dialog_lottery.findViewById(R.id.text_difference);
        RelativeLayout relative_general = dialog_lottery.findViewById(R.id.relative_general);
        final ImageView general = dialog_lottery.findViewById(R.id.general);
        final TextView text_general = dialog_lottery.findViewById(R.id.text_general);
        RelativeLayout relative_excellent = dialog_lottery.findViewById(R.id.relative_excellent);
        final ImageView excellent = dialog_lottery.findViewById(R.id.excellent);
        final TextView text_excellent = dialog_lottery.findViewById(R.id.text_excellent);
        TextView text_suborder = dialog_lottery.findViewById(R.id.text_suborder);
        final CheckBox cehck_suborder = dialog_lottery.findViewById(R.id.cehck_suborder);
        final Button button_feedback = dialog_lottery.findViewById(R.id.button_feedback);
        TextView driver_operating_area = dialog_lottery.findViewById(R.id.driver_operating_area);
        TextView text_drivingAge = dialog_lottery.findViewById(R.id.text_drivingAge);
        TextView text_carAge = dialog_lottery.findViewById(R.id.text_carAge);
        text_drivingAge.setText(drivingAge);
        text_carAge.setText(carAge);
        // Each field is set only when its value is present, so the layout's default text stays for
        // null values.
        if (businessAreaName != null)
            driver_operating_area.setText("说明：恭喜您，该订单可参与【" + businessAreaName + "】的抽奖活动！");
        if (luckyDrawId != null)
            text_suborder.setText(luckyDrawId);
        if (driverHeadImg != null) {
            // Shows the same drawable while the image loads, when the URL is null and when loading
            // fails.
            RequestOptions options = new RequestOptions().placeholder(R.drawable.logo_image).fallback(R.drawable.logo_image).error(R.drawable.logo_image);
            Glide.with(getActivity()).load(driverHeadImg).apply(options).into(evaluate_circle_icon);
        }
        if (!TextUtils.isEmpty(driverContactMan)) {
            // Takes only the first character of the driver's name and adds a suffix. The isEmpty
            // check keeps substring from failing on an empty name.
            String substring = driverContactMan.substring(0, 1);
            evaluate_driverContactname.setText(substring + "师傅");
        }
        if (carNo != null) {
            evaluate_carno.setText(carNo);
        }
        relative_difference.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses a 100 ms debounce on the shared lastClick. Picking a row therefore also
                // blocks the submit button's 500 ms check, so a submit within 500 ms of a pick is
                // ignored.
                if (System.currentTimeMillis() - lastClick <= 100) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Selects the first rating row. The selected row's text is set to size 15 with the
                // stronger colour, and the other two to size 13.
                appraisal = 0;
                text_difference.setTextColor(Color.parseColor("#ff333333"));
                text_general.setTextColor(Color.parseColor("#ff999999"));
                text_excellent.setTextColor(Color.parseColor("#ff999999"));
                text_difference.setTextSize(15);
                text_general.setTextSize(13);
                text_excellent.setTextSize(13);
                difference.setImageResource(R.drawable.differencex);
                general.setImageResource(R.drawable.generalx);
                excellent.setImageResource(R.drawable.excellent);
            }
        });
        relative_general.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick <= 100) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Selects the middle rating row, using the same size-15 and size-13 highlighting
                // as the other rows.
                appraisal = 1;
                text_difference.setTextColor(Color.parseColor("#ff999999"));
                text_general.setTextColor(Color.parseColor("#ff333333"));
                text_excellent.setTextColor(Color.parseColor("#ff999999"));
                text_difference.setTextSize(13);
                text_general.setTextSize(15);
                text_excellent.setTextSize(13);
                difference.setImageResource(R.drawable.difference);
                general.setImageResource(R.drawable.general);
                excellent.setImageResource(R.drawable.excellent);

            }
        });
        relative_excellent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (System.currentTimeMillis() - lastClick <= 100) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Selects the last rating row, highlighting it in the same way.
                appraisal = 2;
                text_difference.setTextColor(Color.parseColor("#ff999999"));
                text_general.setTextColor(Color.parseColor("#ff999999"));
                text_excellent.setTextColor(Color.parseColor("#ff333333"));
                text_difference.setTextSize(13);
                text_general.setTextSize(13);
                text_excellent.setTextSize(15);
                difference.setImageResource(R.drawable.difference);
                general.setImageResource(R.drawable.generalx);
                excellent.setImageResource(R.drawable.excellentx);
            }
        });
        button_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 两次点击按钮之间的点击间隔不能少于500毫秒
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                HashMap<String, String> map = new HashMap<>();
                // Sends 0, 1 or 2, taken from whichever row was picked last, or 1 if no row has
                // been picked since initView.
                map.put("appraisal", String.valueOf(appraisal));
                // The checkbox decides whether the order joins the lottery: 1 for checked, 0 for
                // unchecked.
                if (cehck_suborder.isChecked()) {
                    map.put("isLottery", "1");
                } else {
                    map.put("isLottery", "0");
                }
                // The key is left out of the request when the reply gave no sub-order id.
                if (subOrderId != null) {
                    map.put("subOrderId", subOrderId);
                }
                map.put("phone", phone);
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/appraisal", map, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            if (getActivity() != null) {
                                final int result = res.getInt("code");
                                final String message = res.getString("message");
                                if (result == 1) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                            dialog_lottery.dismiss();
                                            dialog_lottery.cancel();
                                            // After a successful rating the list reloads from page
                                            // 1, so the entry shows its new participate state.
                                            index = 1;
                                            initdata();
                                            adapter.notifyDataSetChanged();
                                        }
                                    });
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                                            // A failed rating also closes the dialog, but it does
                                            // not reload the list.
                                            dialog_lottery.dismiss();
                                            dialog_lottery.cancel();
                                        }
                                    });
                                }

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // The back key and outside taps cannot close the dialog; only the submit reply handlers
        // above dismiss it.
        dialog_lottery.setCancelable(false);
        dialog_lottery.show();
    }
}
