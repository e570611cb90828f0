/*
 * Shows the signed-in user's expired coupons in a pull-to-refresh list. onCreateView builds the
 * views through initView, and every onStart and pull-to-refresh calls initData. initData posts the
 * stored phone and userId with status "2", parses the returned rows into Coupon objects, and hands
 * all view changes to runOnUi. loadingDialog and pageNum are shared by those callbacks. The
 * coupons list is the same instance the adapter reads, so it is changed in place. Tapping a row's
 * left part opens CouponDetailsActivity with that coupon.
 */
package com.quarilor.consumer_android.MyCouponFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

/**
 * 我的卡券已过期界面
 */
public class MyCouponExpired extends Fragment {

    /**
     * Every response path and the no-phone path close its header or footer, so its spinner stops
     * whatever the outcome.
     */
    private SmartRefreshLayout home_RefreshLayout;//刷新加载控件
    private RecyclerView all_ListView;
    /**
     * Shared by initData and all callbacks: it is created only when null, and each path that
     * dismisses it also sets it back to null so the next load can create a new one.
     */
    private Dialog loadingDialog;//加载框
    private ImageView place_img;//占位图
    /**
     * Captured from the layout in initView so that empty and malformed responses can put it back
     * after onErrorD has replaced it with the network image.
     */
    private Drawable place_drawable;//layout placeholder image
    /**
     * Starts at 1 and is set back to 1 by refresh. While it is 1, a successful response replaces
     * the list instead of appending to it.
     */
    private int pageNum = 1;//页数
    /**
     * Both are read again from preferences on every initData call rather than kept between loads.
     */
    private String phone;
    private String userId;
    /**
     * Holds a reference to coupons, so clear, addAll and notifyDataSetChanged on that list are
     * enough to redraw.
     */
    private CouponAdapter couponAdapter;
    /**
     * Must be changed in place and never reassigned, or the adapter would keep drawing the old
     * list.
     */
    private ArrayList<Coupon> coupons = new ArrayList<>();//优惠卷数据list

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the fragment_my_coupon_all layout, so its ids must match those looked up in
        // initView.
        View inflate = inflater.inflate(R.layout.fragment_my_coupon_all, container, false);
        initView(inflate);
        return inflate;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the fragment starts, for example on return from CouponDetailsActivity, so
        // the list reloads then. pageNum is not reset here.
        initData();
    }

    public void initView(View inflate) {

        home_RefreshLayout = inflate.findViewById(R.id.home_RefreshLayout);
        all_ListView = inflate.findViewById(R.id.all_ListView);
        place_img = inflate.findViewById(R.id.place_img);
        place_drawable = place_img.getDrawable();

        home_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                MyLog.e("刷新");
                // Resetting to 1 makes the next successful response clear the list before adding
                // rows.
                pageNum = 1;
                initData();
                // initData creates and shows a dialog if none exists. Dismissing it once initData
                // returns leaves the pull header as the only loading sign.
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });

        home_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                MyLog.e("加载");
                // Closes the footer at once without requesting another page.
                home_RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });

        //设置经典样式的 Header
        home_RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        //设置经典样式的 Footer
        home_RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Both views stay hidden until the first response decides whether the list or the
        // placeholder is shown.
        place_img.setVisibility(View.GONE);
        all_ListView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        all_ListView.setLayoutManager(linearLayoutManager);
        // Tells the RecyclerView that its own size does not depend on the adapter's contents.
        all_ListView.setHasFixedSize(true);
        couponAdapter = new CouponAdapter(coupons, getActivity());
        all_ListView.setAdapter(couponAdapter);

    }

    /**
     * Calls getActivity().getSharedPreferences, so it must run while the fragment is attached, as
     * it does from onStart and refresh.
     */
    protected void initData() {

        // The null check stops a second dialog from stacking on one that is still showing.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }

        HashMap<String, String> map = new HashMap<>();
        SharedPreferences pre = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        // Both values are null when nothing is stored. userId can be null even when phone is set,
        // and it is still put into the map.
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);
        if (phone != null) {
            map.put("phone", phone);
            map.put("userId", userId);
            // The fixed status value "2" is sent with every request from this screen.
            map.put("status", "2");
            NetworkUtils.sendPost("https://api.example/taxiApp/CupIssuedCoupon/genCupListByUserId", map, getActivity(), new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res != null) {
                                try {
                                    // A missing code, data, list or any per-item field throws
                                    // JSONException and goes to the catch branch. Rows parsed
                                    // before the bad item are dropped.
                                    int code = res.getInt("code");
                                    JSONObject dateJson = res.getJSONObject("data");
                                    JSONArray jsonArray = dateJson.getJSONArray("list");
                                    // For a non-empty list, the list view is shown before parsing
                                    // starts. A later parse failure hides it again in the catch
                                    // branch.
                                    if (jsonArray.length() > 0) {
                                        runOnUi(new Runnable() {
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

                                        // Rows are parsed into a local list so that coupons, which
                                        // the adapter reads, is only changed inside the UI
                                        // runnable.
                                        final ArrayList<Coupon> parsed = new ArrayList<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                                            Coupon coupon = new Coupon();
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

                                        runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The parsed rows are put into coupons and the
                                                // adapter notified only when code is 1. The header
                                                // or footer is closed for any code.
                                                if (code == 1) {
                                                    // For example, with pageNum 1 and five parsed rows:
                                                    // the list is cleared, the five rows are added and
                                                    // the adapter redraws five items.
                                                    if (String.valueOf(pageNum).equals("1")) {
                                                        coupons.clear();
                                                    }
                                                    coupons.addAll(parsed);
                                                    if (couponAdapter != null) {
                                                        couponAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                home_RefreshLayout.closeHeaderOrFooter();
                                            }
                                        });

                                    } else {
                                        runOnUi(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                // The placeholder only replaces the list on the
                                                // first page. For a higher page, the rows already
                                                // shown stay visible.
                                                if (pageNum <= 1) {
                                                    // Restores the layout's image in case onErrorD
                                                    // earlier swapped in the network image.
                                                    place_img.setImageDrawable(place_drawable);
                                                    place_img.setVisibility(View.VISIBLE);

                                                    all_ListView.setVisibility(View.GONE);
                                                }
                                                home_RefreshLayout.closeHeaderOrFooter();
                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    runOnUi(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            // Unlike the empty-list branch, this shows the
                                            // placeholder on any page, hiding rows already loaded.
                                            place_img.setImageDrawable(place_drawable);
                                            place_img.setVisibility(View.VISIBLE);

                                            all_ListView.setVisibility(View.GONE);
                                            home_RefreshLayout.closeHeaderOrFooter();
                                        }
                                    });
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // Shows the placeholder with whichever image it last had, either the
                            // layout's or the network image.
                            super.onError(msg);
                            runOnUi(new Runnable() {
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
                            // Besides the placeholder, this path also changes the image itself,
                            // which later empty or malformed responses undo.
                            super.onErrorD();
                            runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    place_img.setVisibility(View.VISIBLE);
                                    // This path swaps in the network placeholder image. Empty
                                    // and malformed responses put the layout's image back.
                                    place_img.setImageResource(R.drawable.placeholder_network);
                                    all_ListView.setVisibility(View.GONE);
                                    home_RefreshLayout.closeHeaderOrFooter();
                                }
                            });
                        }
                    }

            );
        } else {
            // With no stored phone no request is sent, so the dialog and spinner are stopped here
            // directly on the calling thread.
            if (loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
            home_RefreshLayout.closeHeaderOrFooter();
        }

    }

    /**
     * View work from callbacks goes through here so that it runs on the UI thread whatever thread
     * the callback used.
     */
    private void runOnUi(Runnable runnable) {
        Activity activity = getActivity();
        // When the fragment is detached, the runnable is dropped. Nothing in it runs, including
        // dismissing the dialog.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }


    /**
     * Draws every row in the gray expired style, reading from the list the fragment passes in.
     */
    public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

        /**
         * Same instance as the fragment's coupons, so getItemCount and binding always see its
         * current contents.
         */
        private ArrayList<Coupon> list;
        private Context context;

        public CouponAdapter(ArrayList<Coupon> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The status icon is forced visible and set to the expired image on every bind, so
            // recycled rows never keep another state.
            holder.coupon_item_status.setVisibility(View.VISIBLE);
            holder.coupon_item_status.setImageResource(R.drawable.expired);
            holder.coupon_item_shopName.setText(list.get(position).getShopName());
            holder.coupon_item_cupName.setText(list.get(position).getCouponName());
            holder.coupon_item_useTime.setText(list.get(position).getUseByWeek());

            holder.coupon_item_left.setBackgroundResource(R.drawable.coupon_gray_bgleft);
            holder.coupon_item_right.setBackgroundResource(R.drawable.coupon_gray_bgright);

            // Uses the enclosing fragment's getResources, which needs the fragment to be attached
            // while rows are bound.
            holder.coupon_item_shopName.setTextColor(getResources().getColor(R.color.expired_text));
            holder.coupon_item_cupName.setTextColor(getResources().getColor(R.color.expired_text));
            holder.coupon_item_useTime.setTextColor(getResources().getColor(R.color.expired_text));

            // Only the left part of a row is clickable. The listener uses the position captured at
            // bind time and reads the row when tapped.
            holder.coupon_item_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, CouponDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast throws ClassCastException unless Coupon implements Parcelable.
                    bundle.putParcelable("coupon", (Parcelable) list.get(position));
                    intent.putExtra("bundle", bundle);
                    // The fixed value 2 is passed to CouponDetailsActivity under "parameter"
                    // together with the bundle.
                    intent.putExtra("parameter", 2);
                    // Uses the fragment's startActivity, so the tap must happen while the fragment
                    // is attached.
                    startActivity(intent);
                }
            });
        }


        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up each row's views once when the row is inflated, so binding does not search the
         * view tree again.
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
                coupon_item_left = view.findViewById(R.id.coupon_item_left);
                coupon_item_right = view.findViewById(R.id.coupon_item_right);

                coupon_item_shopName = view.findViewById(R.id.coupon_item_shopName);
                coupon_item_cupName = view.findViewById(R.id.coupon_item_cupName);
                coupon_item_useTime = view.findViewById(R.id.coupon_item_useTime);
                coupon_item_status = view.findViewById(R.id.coupon_item_status);

            }
        }
    }

}
