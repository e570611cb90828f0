/*
 * Shows the coupons of the user stored in preferences as a pull-to-refresh list, and lets each
 * coupon be opened or sent for immediate use. Each onStart and each pull-down calls initData.
 * initData reads phone and userId from the "transition" preferences and posts them to the coupon
 * list endpoint. On the UI thread, the reply either fills the shared coupons list and notifies
 * CouponAdapter, or shows place_img in place of the list. A single loadingDialog field is shared
 * by all paths: it is created only when null, and most response paths dismiss it and set it back
 * to null. CouponAdapter renders the same ArrayList the fragment fills; a row's left area opens
 * CouponDetailsActivity and its right area posts an immediate-use request.
 */
package com.quarilor.consumer_android.MyCouponFragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.quarilor.consumer_android.Activity.UsePacketActivity;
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

public class MyCouponAll extends Fragment {

    /**
     * Page counter. It decides whether a reply clears the list before adding, and whether an empty
     * reply shows the placeholder. The shown code only ever sets it to 1.
     */
    private int pageNum = 1;
    //下拉刷新
    private SmartRefreshLayout home_RefreshLayout;
    /**
     * Hidden until a reply with rows arrives; every empty, malformed or failed reply hides it
     * again.
     */
    private RecyclerView all_ListView;
    private CouponAdapter couponAdapter;
    /**
     * Shown instead of the list for empty, malformed or failed replies. Those paths also change
     * its image, so its current picture depends on which reply came last.
     */
    private ImageView place_img;
    /**
     * Passed by reference to CouponAdapter when it is created, so clearing or adding here changes
     * what the adapter shows once it is notified.
     */
    private ArrayList<Coupon> coupons = new ArrayList<>();
    /**
     * Re-read from preferences on every initData. The immediate-use request in the adapter sends
     * whatever value the last load read.
     */
    private String phone;
    private String userId;
    /**
     * Null means no dialog is showing. Each dismissal resets it to null so that initData can
     * create the next one.
     */
    private Dialog loadingDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up and wired before any data exists; loading is left to onStart, which
        // runs after this view has been created.
        View inflate = inflater.inflate(R.layout.fragment_my_coupon_all, container, false);
        initView(inflate);
        return inflate;
    }
    @Override
    public void onStart() {
        // Reloads every time the fragment starts, so coming back to this screen fetches the list
        // again.
        super.onStart();
        initData();
    }
    public void initView(View inflate) {
        home_RefreshLayout = inflate.findViewById(R.id.home_RefreshLayout);
        all_ListView = inflate.findViewById(R.id.all_ListView);
        place_img = inflate.findViewById(R.id.place_img);
        home_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                MyLog.e("刷新");
                // Resets to the first page so that the reply replaces the list instead of adding
                // to it.
                pageNum = 1;
                initData();
                // initData has just opened a loading dialog if none was showing. Dismissing it
                // here, if it is still open, leaves the pull header as the progress indicator for
                // a pull-down.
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
                // Load-more sends no request: it closes the footer at once and drops any dialog,
                // so the list only ever holds what the last load returned.
                home_RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        home_RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        home_RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // Both views start hidden; the first reply decides which of them becomes visible.
        place_img.setVisibility(View.GONE);
        all_ListView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        all_ListView.setLayoutManager(linearLayoutManager);
        all_ListView.setHasFixedSize(true);
        couponAdapter = new CouponAdapter(coupons, getActivity());
        all_ListView.setAdapter(couponAdapter);
    }
    protected void initData() {
        // A dialog is created only when none is showing, so overlapping loads from onStart and
        // pull-down do not stack dialogs.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        }
        HashMap<String, String> map = new HashMap<>();
        // getActivity() must be non-null here. initData is called from onStart and from the
        // refresh listener, while the fragment is attached.
        SharedPreferences pre = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);
        // Without a stored phone, no request is sent. The dialog is closed, and the list and
        // placeholder keep their current visibility, which is hidden for both on the first start.
        if (phone != null) {
            map.put("phone", phone);
            // userId may be null. HashMap accepts a null value, and it is passed on as it is.
            map.put("userId", userId);
            map.put("status", "0");
            NetworkUtils.sendPost("https://api.coupon-service.example/taxiApp/CupIssuedCoupon/genCupListByUserId", map, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res != null) {
                        final Activity activity = getActivity();
                        // If the fragment was detached before the reply arrived, the reply is
                        // dropped and no view is touched.
                        if (activity == null) {
                            return;
                        }
                        try {
                            // Rows are parsed whatever this value is. It only decides, further
                            // down, whether they are shown and the adapter is told.
                            int code = res.getInt("code");
                            // A missing "code", "data" or "list" throws JSONException and lands in
                            // the catch below, which shows the empty placeholder.
                            JSONArray data = res.getJSONObject("data").getJSONArray("list");
                            Log.e("TAG", "onSuccess:" + data.length());
                            if (data == null) {
                                return;
                            }
                            // When rows are present, two tasks are posted to the UI thread in
                            // order. The first reveals the list; the second applies the rows. If
                            // code is not 1, the list is still revealed and shows the rows it held
                            // before.
                            if (data.length() > 0) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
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
                                }
                                // Rows are built in a separate list and copied into coupons only
                                // inside the UI-thread task, so the adapter's list changes on the
                                // thread that draws it.
                                final ArrayList<Coupon> loaded = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject = data.getJSONObject(i);
                                    Coupon coupon = new Coupon();
                                    // Every field uses a strict getter, so a missing key in any
                                    // row throws. The whole batch is then dropped and the
                                    // placeholder is shown, even if the other rows were complete.
                                    coupon.setCupId(jsonObject.getLong("cupId"));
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
                                    coupon.setId(jsonObject.getString("id"));
                                    loaded.add(coupon);
                                }
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The rows are applied and the adapter notified only when
                                        // code is 1. The header or footer is always closed.
                                        if (code == 1) {
                                            // True only when pageNum is 1. For example, pageNum 1
                                            // gives "1", so the old rows are cleared and the reply
                                            // replaces them; any other page would append.
                                            if (String.valueOf(pageNum).equals("1")) {
                                                coupons.clear();
                                            }
                                            coupons.addAll(loaded);
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            if (couponAdapter != null) {
                                                // Needed because coupons is the adapter's own list;
                                                // without it, the RecyclerView keeps drawing the old
                                                // rows.
                                                couponAdapter.notifyDataSetChanged();
                                            }
                                        }
                                        // Ends the pull-down or load-more animation whether or not
                                        // the rows were applied.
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
                                        // The placeholder replaces the list only for the first
                                        // page; a later page with no rows would leave the rows
                                        // already shown.
                                        if (pageNum <= 1) {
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
                            // A malformed reply gets the same empty placeholder as an empty list,
                            // but without the pageNum check.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    place_img.setImageDrawable(null);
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
                    // The base handling runs first; then the screen is reset on the UI thread.
                    super.onError(msg);
                    final Activity activity = getActivity();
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
                            // The image is not changed here. It stays as it last was: cleared
                            // after an empty or malformed reply, the network image after onErrorD,
                            // or otherwise the layout's own image.
                            place_img.setVisibility(View.VISIBLE);
                            all_ListView.setVisibility(View.GONE);
                            home_RefreshLayout.closeHeaderOrFooter();
                        }
                    });
                }

                @Override
                public void onErrorD() {
                    // Same reset as onError, except that the placeholder also gets the network
                    // image.
                    super.onErrorD();
                    final Activity activity = getActivity();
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
                            place_img.setVisibility(View.VISIBLE);
                            // The image is swapped for the network one. Empty and malformed
                            // responses clear it again.
                            place_img.setImageResource(R.drawable.placeholder_network);
                            all_ListView.setVisibility(View.GONE);
                            home_RefreshLayout.closeHeaderOrFooter();
                        }
                    });
                }
            });
        } else if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Binds each Coupon in the fragment's list to a coupon_item row and handles the row's two
     * click areas. As an inner class it can reach the fragment's phone and startActivity.
     */
    public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {
        private Context context;
        private ArrayList<Coupon> list;

        public CouponAdapter(ArrayList<Coupon> list, Context context) {
            this.context = context;
            // Keeps the passed list itself, not a copy, so it always reflects the fragment's
            // coupons.
            this.list = list;
        }

        @NonNull
        @Override
        public CouponAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            //创建每个条目的样式
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item, parent, false);
            //把加载好的样式带入ViewHolder
            ViewHolder vh = new ViewHolder(view);

            return vh;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // A row shows only the shop name, coupon name and useByWeek text; the other fields
            // reach the user through the details screen.
            holder.coupon_item_shopName.setText(list.get(position).getShopName());
            holder.coupon_item_cupName.setText(list.get(position).getCouponName());
            holder.coupon_item_useTime.setText(list.get(position).getUseByWeek());
            //详情
            holder.coupon_item_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click looks the coupon up by the position captured when the row was
                    // bound.
                    Intent intent = new Intent(context, CouponDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    // The cast needs Coupon to implement Parcelable; if it does not, the click
                    // throws ClassCastException. The coupon's id is also sent as its own extra.
                    bundle.putParcelable("coupon", (Parcelable) list.get(position));
                    intent.putExtra("bundle",bundle);
                    intent.putExtra("id",list.get (position).getId ());
                    intent.putExtra("parameter",0);
                    startActivity(intent);
                }
            });
            //立即使用
            holder.coupon_item_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    // Sends this coupon's id together with the phone read by the last initData.
                    map.put("id", list.get(position).getId());
                    map.put("phone", phone);
                    // Only onSuccess is overridden, so the failure callbacks keep the base class
                    // behaviour.
                    NetworkUtils.sendPost("https://api.coupon-service.example/taxiApp/CupIssuedCoupon/immediateUse", map, context, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res != null) {
                                try {
                                    // A reply without "code" is printed to the log and otherwise
                                    // ignored; the user sees nothing.
                                    int code = res.getInt("code");
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // On code 1, the returned code and id are passed on
                                                // with type "1"; a missing key there is caught
                                                // below, and nothing opens. Any other code shows the
                                                // server's msg as a toast.
                                                if (code == 1) {
                                                    JSONObject data = res.getJSONObject("data");
                                                    Intent intent = new Intent(context, UsePacketActivity.class);
                                                    intent.putExtra("code", data.getString("code"));
                                                    intent.putExtra("id", data.getString("id"));
                                                    intent.putExtra("type","1");
                                                    startActivity(intent);

                                                }  else {
                                                    String msg = res.getString("msg");
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            });

        }
        @Override
        public int getItemCount() {
            // Zero before the first successful load, so no rows are drawn until then.
            return list.size();
        }

        /**
         * Holds the two click areas and three text views of one coupon_item row. They are looked
         * up once when the row is created and reused on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private final RelativeLayout coupon_item_left;
            private final RelativeLayout coupon_item_right;
            private final TextView coupon_item_shopName;
            private final TextView coupon_item_cupName;
            private final TextView coupon_item_useTime;
            public ViewHolder(View view) {
                super(view);
                coupon_item_left = view.findViewById(R.id.coupon_item_left);
                coupon_item_right = view.findViewById(R.id.coupon_item_right);
                coupon_item_shopName = view.findViewById(R.id.coupon_item_shopName);
                coupon_item_cupName = view.findViewById(R.id.coupon_item_cupName);
                coupon_item_useTime = view.findViewById(R.id.coupon_item_useTime);
            }
        }
    }

}
