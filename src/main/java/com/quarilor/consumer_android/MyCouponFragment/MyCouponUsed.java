/*
 * Shows a refreshable list of coupons for the user whose phone and user id sit in the "transition"
 * preferences, each row drawn in a grey used style. onCreateView inflates the layout and initView
 * wires the refresh layout and binds the adapter to the fragment's own coupons list; onStart then
 * calls initData, which posts the request with a status of "1". Response handling may run off the
 * main thread, so every view change and every change to the shared list is posted through
 * runOnUiThread. The fragment and adapter share three pieces of state: loadingDialog, pageNum and
 * the coupons list.
 */
package com.quarilor.consumer_android.MyCouponFragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Activity.CouponDetailsActivity;
import com.quarilor.consumer_android.Entity.Coupon;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyLog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponUsed extends Fragment {
    private SmartRefreshLayout home_RefreshLayout;
    private RecyclerView all_ListView;
    private ImageView place_img;
    private CouponAdapter couponAdapter;
    /**
     * Page marker used by the success handler: at 1 a non-empty response replaces the list, and at
     * 1 or below an empty response shows the placeholder.
     */
    private int pageNum = 1;
    /**
     * Null whenever no dialog is showing; every dismiss sets it back to null so the next initData
     * call creates a fresh one instead of stacking a second dialog.
     */
    private Dialog loadingDialog;
    /**
     * The adapter holds this same instance, so it is only ever changed in place (clear, addAll)
     * and then followed by notifyDataSetChanged; assigning a new list here would leave the adapter
     * drawing the old one.
     */
    private ArrayList<Coupon> coupons = new ArrayList<>();
    private String phone;
    private String userId;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_my_coupon_all, container, false);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so coming back to this fragment from the details screen or another
        // app reloads the list.
        initData();
    }

    public void initView(View inflate) {
        home_RefreshLayout = inflate.findViewById(R.id.home_RefreshLayout);
        all_ListView = inflate.findViewById(R.id.all_ListView);
        place_img = inflate.findViewById(R.id.place_img);

        // Resets to the first page and reloads; initData creates and shows a dialog when none
        // exists, and the lines after it dismiss that dialog at once, leaving the pull-to-refresh
        // header as the only progress indicator.
        home_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                MyLog.e("刷新");
                pageNum = 1;
                initData();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        // Load-more sends no request: it just closes the footer and drops any dialog, so the list
        // never grows past the first response.
        home_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                MyLog.e("加载");
                home_RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        home_RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        home_RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));

        // Both views stay hidden until a response decides whether the list or the placeholder is
        // shown.
        place_img.setVisibility(View.GONE);
        all_ListView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        all_ListView.setLayoutManager(linearLayoutManager);
        all_ListView.setHasFixedSize(true);
        // The adapter gets a reference to coupons, not a copy, which is how later addAll calls
        // reach the screen.
        couponAdapter = new CouponAdapter(coupons, getActivity());
        all_ListView.setAdapter(couponAdapter);

    }

    protected void initData() {
        if (null == loadingDialog) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }

        //获取网络数据
        HashMap<String, String> map = new HashMap<String, String>();
        // Without a stored phone, no request is sent and the else branch only clears the dialog
        // and the refresh state.
        SharedPreferences pre = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);

        if (phone != null) {
            map.put("phone", phone);
            // The user id is added even when it is null, since HashMap accepts null values.
            map.put("userId", userId);
            map.put("status", "1");

            NetworkUtils.sendPost("https://api.example/taxiApp/CupIssuedCoupon/genCupListByUserId", map, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    final android.app.Activity activity = getActivity();
                    // If the fragment has been detached, getActivity returns null and the response
                    // is dropped without touching any view.
                    if (res == null || activity == null) return;
                    try {
                        // The code value only gates a second dismiss below; the first runnable
                        // already dismisses the dialog whenever the list is non-empty.
                        int code = res.getInt("code");
                        // A missing "data" object or "list" array throws JSONException and falls
                        // into the catch, which shows the empty placeholder.
                        JSONObject data = res.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        if (array.length() > 0) {
                            // Visibility is switched before parsing, so if a later item then
                            // throws, this runnable and the catch's runnable are both queued in
                            // that order. The catch's runnable runs last, so the placeholder wins.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    place_img.setVisibility(View.GONE);
                                    all_ListView.setVisibility(View.VISIBLE);
                                }
                            });
                            // Items are parsed into a local list off the UI thread and handed over
                            // in one runnable, so the adapter's list is only changed on the main
                            // thread.
                            final ArrayList<Coupon> parsed = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                Coupon coupon = new Coupon();
                                // Each field uses a throwing getter, so a single item missing any
                                // of these keys aborts the whole page and no item from it is
                                // added.
                                coupon.setCupId(jsonObject.getLong("cupId"));
                                coupon.setId(jsonObject.getString("id"));
                                coupon.setCouponName(jsonObject.getString("couponName"));
                                coupon.setShopId(jsonObject.getString("shopId"));
                                coupon.setShopName(jsonObject.getString("shopName"));
                                coupon.setPhone(jsonObject.getString("phone"));
                                coupon.setDetailAddress(jsonObject.getString("detailAddress"));
                                coupon.setUseByWeek(jsonObject.getString("useByWeek"));
                                coupon.setUseStartDatetime(jsonObject.getLong("useStartDatetime"));
                                coupon.setUseEndDatetime(jsonObject.getLong("useEndDatetime"));
                                coupon.setUseStartTime(jsonObject.getString("useStartTime"));
                                coupon.setUseEndTime(jsonObject.getString("useEndTime"));
                                coupon.setUseRange(jsonObject.getString("useRange"));
                                coupon.setIsParkingSpace(jsonObject.getString("isParkingSpace"));
                                coupon.setRemark(jsonObject.getString("remark"));
                                coupon.setImageURL(jsonObject.getString("imageUrl"));
                                coupon.setParkingSpaceMoney(jsonObject.getString("parkingSpaceMoney"));
                                parsed.add(coupon);
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Comparing the string form to "1" is the same as pageNum ==
                                    // 1. For example, with pageNum 1, ten parsed coupons replace
                                    // the list; with any other value they would be appended after
                                    // the existing rows.
                                    if (String.valueOf(pageNum).equals("1")) {
                                        coupons.clear();
                                    }
                                    coupons.addAll(parsed);
                                    if (code == 1) {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                    }
                                    if (couponAdapter != null) {
                                        couponAdapter.notifyDataSetChanged();
                                    }
                                    // Ends whichever header or footer animation started this
                                    // request; the same call closes every other path below.
                                    home_RefreshLayout.closeHeaderOrFooter();
                                }
                            });
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    // An empty result only swaps to the placeholder on the first
                                    // page; a later empty page keeps the rows already shown.
                                    if (pageNum <= 1) {
                                        // Clearing the drawable removes the network-error image
                                        // that onErrorD may have set earlier.
                                        place_img.setImageDrawable(null);
                                        place_img.setVisibility(View.VISIBLE);
                                        all_ListView.setVisibility(View.GONE);
                                    }
                                    home_RefreshLayout.closeHeaderOrFooter();
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // Parse failures are shown like an empty first page, whatever the
                                // page number.
                                place_img.setImageDrawable(null);
                                place_img.setVisibility(View.VISIBLE);
                                all_ListView.setVisibility(View.GONE);
                                home_RefreshLayout.closeHeaderOrFooter();
                            }
                        });
                    }
                }

                @Override
                public void onError(String msg) {
                    // Unlike the empty-result paths, this leaves the placeholder's current
                    // drawable in place, so it may still show the image from an earlier failure.
                    super.onError(msg);
                    final android.app.Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            place_img.setVisibility(View.VISIBLE);
                            all_ListView.setVisibility(View.GONE);
                            home_RefreshLayout.closeHeaderOrFooter();
                        }
                    });
                }


                @Override
                public void onErrorD() {
                    super.onErrorD();
                    final android.app.Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            place_img.setVisibility(View.VISIBLE);
                            // This callback is the only place that puts the network placeholder
                            // image into the shared ImageView.
                            place_img.setImageResource(R.drawable.placeholder_network);
                            all_ListView.setVisibility(View.GONE);
                            home_RefreshLayout.closeHeaderOrFooter();
                        }
                    });
                }



            });
        } else {
            // Views keep whatever visibility they already had, so on a first start both the list
            // and the placeholder stay hidden.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            home_RefreshLayout.closeHeaderOrFooter();
        }
    }

    /**
     * Declared as an inner class so it can call the fragment's getResources and startActivity. It
     * renders every item with the same used styling.
     */
    public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
        private ArrayList<Coupon> list;
        private Context context;

        /**
         * Stores the caller's list by reference; item count and binding read it live.
         */
        public CouponAdapter(ArrayList<Coupon> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.coupon_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // All styling is set again on each bind because recycled rows are reused for other
            // positions.
            holder.coupon_item_status.setVisibility(View.VISIBLE);
            holder.coupon_item_status.setImageResource(R.drawable.used_gray);

            holder.coupon_item_shopName.setText(list.get(position).getShopName());
            holder.coupon_item_cupName.setText(list.get(position).getCouponName());
            holder.coupon_item_useTime.setText(list.get(position).getUseByWeek());
            holder.coupon_item_left.setBackgroundResource(R.drawable.coupon_gray_bgleft);
            holder.coupon_item_right.setBackgroundResource(R.drawable.coupon_gray_bgright);
            holder.coupon_item_shopName.setTextColor(getResources().getColor(R.color.expired_text));
            holder.coupon_item_cupName.setTextColor(getResources().getColor(R.color.expired_text));
            holder.coupon_item_useTime.setTextColor(getResources().getColor(R.color.expired_text));
            // A new listener replaces the previous one on each bind; only taps on the left layout
            // open details, and the coupon is looked up at click time using the index captured at
            // bind.
            holder.coupon_item_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CouponDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The coupon travels as a Parcelable inside a nested Bundle under "bundle",
                    // with an int extra "parameter" of 1; these are the keys the details screen
                    // has to read.
                    bundle.putParcelable("coupon", list.get(position));
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("parameter", 1);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so after clear and addAll plus
            // notifyDataSetChanged the row count matches the fragment's data.
            return list.size();
        }

        /**
         * Looks up each row's views once when the row is inflated, so binding does no findViewById
         * calls.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final RelativeLayout coupon_item_left;
            private final RelativeLayout coupon_item_right;
            private final TextView coupon_item_shopName;
            private final TextView coupon_item_cupName;
            private final TextView coupon_item_useTime;
            private final ImageView coupon_item_status;

            public ViewHolder(View view) {
                super(view);
                coupon_item_left = view.findViewById(R.id.coupon_item_left);//整体布局
                coupon_item_right = view.findViewById(R.id.coupon_item_right);//右边布局
                coupon_item_shopName = view.findViewById(R.id.coupon_item_shopName);//名称
                coupon_item_cupName = view.findViewById(R.id.coupon_item_cupName);//名称
                coupon_item_useTime = view.findViewById(R.id.coupon_item_useTime);//使用时间
                coupon_item_status = view.findViewById(R.id.coupon_item_status);//使用状态
            }
        }
    }
}
