/*
 * Shows a pull-to-refresh list of coupons that the user can open or claim. initView wires the
 * views and starts initData. initData reads the saved phone, userId and districtId, posts one of
 * two list requests, parses each JSON coupon into a Coupon and fills the coupons list that
 * CouponAdapter reads by reference. Each row opens a detail screen or posts a claim; a failed
 * claim falls back to islogin, which checks only the phone read by initData, and dialog_log offers
 * a jump to the login screen. loadingDialog is shared state: initData creates it when null, and
 * every finishing path dismisses it and sets it back to null.
 */
package com.quarilor.consumer_android.Activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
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
 * Acts as its own click listener, handling only the back button in onClick.
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private RecyclerView coupon_rv;
    private SmartRefreshLayout home_RefreshLayout;
    private RelativeLayout place_img;

    /**
     * Not sent in any request; it is only ever set to 1, so every successful load replaces the
     * list rather than appending to it.
     */
    private int pageNum = 1;
    /**
     * Both phone and userId come from the "transition" preferences in initData and are sent with
     * each claim request, and phone alone decides islogin; they stay null until initData has run.
     */
    private String phone;
    private String userId;
    private CouponAdapter couponAdapter;
    /**
     * Null means no loading dialog is on screen; every path that dismisses it also resets it to
     * null, so the next initData shows a fresh one instead of skipping it.
     */
    private Dialog loadingDialog;

    /**
     * The same list object is handed to CouponAdapter, so filling it and then calling
     * notifyDataSetChanged is how rows reach the screen.
     */
    private ArrayList<Coupon> coupons = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);
        coupon_rv = findViewById(R.id.coupon_rv);
        place_img = findViewById(R.id.place_img);
        home_RefreshLayout = findViewById(R.id.home_RefreshLayout);
        // A pull-down resets to the first page and reloads. initData creates and shows a loading
        // dialog when none exists, and the lines below dismiss it and close the header right after
        // the request is sent, so a pull does not leave the dialog up; the success path closes the
        // header again.
        home_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                MyLog.e("刷新");
                pageNum = 1;
                initData();
                refreshlayout.closeHeaderOrFooter();
                //当刷新隐藏之后，关闭loding动画
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
        // Only a refresh listener is set, so the classic footer gets no load-more handler here.
        home_RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        home_RefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        // initData starts before couponAdapter is assigned below, which is why the success path
        // checks the adapter for null; rows added to coupons before then still appear once the
        // adapter is attached, since it wraps the same list.
        initData();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        coupon_rv.setLayoutManager(linearLayoutManager);
        coupon_rv.setHasFixedSize(true);
        couponAdapter = new CouponAdapter(coupons, this);
        coupon_rv.setAdapter(couponAdapter);
    }

    /**
     * Loads the coupon list for the current area. The saved districtId picks the endpoint: a
     * non-empty one goes to findCupListByParentId, otherwise MyApplication.cityCode is sent to
     * findCupIssuedCouponList. Both branches parse the same fields, switch between the list and
     * the place_img placeholder, and dismiss loadingDialog on success, on a parse failure or on an
     * error.
     */
    protected void initData() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
            loadingDialog.show();
        }
        // Re-read on every load, so values written to these preferences take effect on the next
        // refresh.
        SharedPreferences pre  = getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);
        String districtId = pre.getString("districtId", null);
        // Both null and the empty string fall through to the city-code branch.
        if (districtId != null && !districtId.equals("")){
            HashMap<String, String> map = new HashMap<>();
            map.put("districtId", districtId);
            NetworkUtils.sendPost("https://api.shop.example/taxiApp/CupIssuedCoupon/findCupListByParentId", map, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    // A null response runs no branch at all, so the loading dialog stays up until
                    // a pull-to-refresh dismisses it.
                    if (res!=null){
                        try {
                            // A missing code or data key throws here and jumps to the catch block
                            // before any view changes.
                            int code = res.getInt("code");
                            JSONArray jsonArray = res.getJSONArray("data");
                            // Visibility is decided from the raw array length before parsing, so
                            // an array whose entries later fail to parse first switches to the
                            // list, after which the catch block also makes the placeholder
                            // visible.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (jsonArray.length() > 0){//有优惠券
                                        coupon_rv.setVisibility(View.VISIBLE);
                                        place_img.setVisibility(View.GONE);
                                    }else{
                                        place_img.setVisibility(View.VISIBLE);
                                        coupon_rv.setVisibility(View.GONE);
                                    }
                                    //当刷新隐藏之后，关闭loding动画
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });
                            // Parsed into a local list, so coupons is only touched on the UI
                            // thread and a JSONException part way through leaves the shown coupons
                            // unchanged. Every key is read with getLong or getString, so one entry
                            // missing any field aborts the whole page.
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
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Compares pageNum as text: pageNum 1 gives "1", so the list
                                    // is cleared and the new page replaces the old one.
                                    if (String.valueOf(pageNum).equals("1")){
                                        coupons.clear();
                                    }
                                    coupons.addAll(parsed);
                                    // Only code 1 refreshes the adapter and closes the refresh
                                    // header; any other code still leaves coupons changed, but the
                                    // rows on screen are not updated until a later load with code
                                    // 1.
                                    if (code ==1 ){
                                        //当刷新隐藏之后，关闭loding动画
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        if (couponAdapter != null){
                                            couponAdapter.notifyDataSetChanged();
                                        }
                                        home_RefreshLayout.closeHeaderOrFooter();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A parse failure shows the placeholder and drops the dialog, but
                            // leaves coupon_rv with the visibility the first runnable gave it.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    place_img.setVisibility(View.VISIBLE);
                                    //当刷新隐藏之后，关闭loding动画
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });

                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    // After the base callback runs, a failed request shows the placeholder and
                    // drops the loading dialog; the list and its contents are left as they were.
                    super.onError(msg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            place_img.setVisibility(View.VISIBLE);
                            //当刷新隐藏之后，关闭loding动画
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    });
                }

                @Override
                public void onErrorD() {
                    // Same handling as onError, for the callback's other failure path, which
                    // carries no message.
                    super.onErrorD();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            place_img.setVisibility(View.VISIBLE);
                            //当刷新隐藏之后，关闭loding动画
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    });
                }
            });
        }else{
            // With no saved district, the city code held by MyApplication is sent under the same
            // districtId key.
            HashMap<String, String> map = new HashMap<>();
            map.put("districtId", MyApplication.cityCode);

            NetworkUtils.sendPost("https://api.shop.example/taxiApp/CupIssuedCoupon/findCupIssuedCouponList", map, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res!=null){
                        try {
                            int code = res.getInt("code");
                            JSONArray jsonArray = res.getJSONArray("data");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the view matching the result is made visible; the other
                                    // keeps whatever visibility it already had.
                                    if (jsonArray.length() > 0){//有优惠券
                                        coupon_rv.setVisibility(View.VISIBLE);
                                    }else{
                                        place_img.setVisibility(View.VISIBLE);
                                    }
                                    //当刷新隐藏之后，关闭loding动画
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });
                            // Here coupons is cleared and filled directly inside the callback
                            // rather than through a local list, so a JSONException part way
                            // through leaves it cleared and partly filled until the next load.
                            if (String.valueOf(pageNum).equals("1")){
                                coupons.clear();
                            }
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
                                coupons.add(coupon);
                            }
                            // As in the district branch, code 1 gates the adapter refresh and the
                            // header close; the list itself was already changed above whatever the
                            // code was.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (code ==1 ){
                                        //当刷新隐藏之后，关闭loding动画
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        if (couponAdapter != null){
                                            couponAdapter.notifyDataSetChanged();
                                        }
                                        home_RefreshLayout.closeHeaderOrFooter();
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            // A parse failure shows the placeholder and drops the dialog, as in
                            // the district branch.
                            e.printStackTrace();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    place_img.setVisibility(View.VISIBLE);
                                    //当刷新隐藏之后，关闭loding动画
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });

                        }
                    }
                }

                @Override
                public void onError(String msg) {
                    // Same failure handling as the district branch: placeholder shown, dialog
                    // dismissed.
                    super.onError(msg);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            place_img.setVisibility(View.VISIBLE);
                            //当刷新隐藏之后，关闭loding动画
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    });
                }

                @Override
                public void onErrorD() {
                    super.onErrorD();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            place_img.setVisibility(View.VISIBLE);
                            //当刷新隐藏之后，关闭loding动画
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Only the back button is registered with this listener, so any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    /**
     * Binds each Coupon to a coupon_item row. Its list is the activity's coupons object rather
     * than a copy; the activity changes that list and then calls notifyDataSetChanged. As an inner
     * class it uses the activity's phone, userId, islogin and dialog_log directly.
     */
    public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder>{

        private  Context context;
        private ArrayList<Coupon> list;

        /**
         * context is always the activity, used for the toasts, the detail intent and the login
         * dialog.
         */
        public CouponAdapter(ArrayList<Coupon> list, CouponActivity couponActivity) {
            this.context = couponActivity;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Inflated with attachToRoot false, since RecyclerView attaches the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupon_item, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        /**
         * Fills the shop name, the coupon name and the weekday text, and wires both halves of the
         * row. position is captured when the row is bound, so each click reads the coupon at that
         * index in the list at the time of the tap.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            holder.coupon_item_tv.setText("立即领取");
            holder.coupon_item_shopName.setText(list.get(position).getShopName());
            holder.coupon_item_cupName.setText(list.get(position).getCouponName());
            holder.coupon_item_useTime.setText(list.get(position).getUseByWeek());
            holder.coupon_item_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The coupon travels as a Parcelable inside a nested bundle under "bundle",
                    // and its cupId is also put on the intent separately.
                    Intent intent = new Intent(context, CouponDetailsActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("coupon",list.get(position));
                    Log.e("TAG", "onClick:----"+list.get(position));
                    intent.putExtra("bundle", bundle);
                    intent.putExtra("parameter", 3);
                    intent.putExtra("cupId", list.get(position).getCupId());
                    startActivity(intent);
                }
            });
            // Claims the coupon by posting its cupId with the saved userId and phone; either of
            // these may be null when nothing was saved, and HashMap stores the null as is.
            holder.coupon_item_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, String> map = new HashMap<>();
                    map.put("cupId", String.valueOf(list.get(position).getCupId()));
                    map.put("userId", userId);
                    map.put("phone", phone);
                    NetworkUtils.sendPost("https://api.shop.example/taxiApp/CupIssuedCoupon/addCupIssuedCoupon", map, CouponActivity.this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res!=null){
                                try {
                                    // Both code and msg must be present; if either is missing, the
                                    // JSONException is only printed and the user sees nothing.
                                    int code = res.getInt("code");
                                    String msg = res.getString("msg");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Code 1 shows the server message. Any other code goes
                                            // through the login check: with a saved phone the
                                            // server message is shown, and without one the login
                                            // dialog appears instead.
                                            if (code == 1){
                                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                            }else{
                                                boolean login = islogin();
                                                if (login){
                                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                }else{
                                                    Dialog dialog = dialog_log(context, "当前未登录，请立即登录");
                                                    dialog.show();
                                                }
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            // A failed request gets the same login check, showing the error
                            // message only when a phone is saved.
                            super.onError(msg);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //判断是否登录
                                    boolean login = islogin();
                                    if (login){
                                        Toast.makeText(context,msg, Toast.LENGTH_SHORT).show();
                                    }else{
                                        Dialog dialog = dialog_log(context, "当前未登录，请立即登录");
                                        dialog.show();
                                    }
                                }
                            });
                        }
                    });
                }
            });
        }

        /**
         * Counts the shared list directly, so the count changes with the activity's list and the
         * view picks it up once the adapter is notified.
         */
        @Override
        public int getItemCount() {
            return list.size();
        }
        /**
         * Looks up the row's views once, so binding does not search the view tree on each scroll.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            private final RelativeLayout coupon_item_left;
            private final RelativeLayout coupon_item_right;
            private final TextView coupon_item_shopName;
            private final TextView coupon_item_cupName;
            private final TextView coupon_item_useTime;
            private final TextView coupon_item_tv;

            public ViewHolder(View view) {
                super(view);
                coupon_item_left = view.findViewById(R.id.coupon_item_left);
                coupon_item_right = view.findViewById(R.id.coupon_item_right);
                coupon_item_shopName = view.findViewById(R.id.coupon_item_shopName);
                coupon_item_cupName = view.findViewById(R.id.coupon_item_cupName);
                coupon_item_useTime = view.findViewById(R.id.coupon_item_useTime);
                coupon_item_tv = view.findViewById(R.id.coupon_item_tv);
            }
        }
    }
    //未登录时提示登录的对话框
    public Dialog dialog_log(Context context, String content) {
        // Builds but does not show a full-screen prompt without a title from the dialog_two
        // layout, with content placed in customText; the caller shows it. Confirm opens
        // LoginActivity and finishes this activity, while cancel only closes the prompt.
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Alpha 200 out of 255 makes the line_font backdrop about 78% opaque (200 / 255 ≈ 0.78),
        // so the screen behind stays faintly visible.
        ColorDrawable dra = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        int i = 200;
        dra.setAlpha(i);
        dialog.setContentView(R.layout.dialog_two);
        // Called after setContentView; MATCH_PARENT on both axes lets the translucent background
        // cover the whole screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(dra);
        dialog.findViewById(R.id.confirm).setOnClickListener(view -> {
            //立即登录
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
            // Finishing this activity removes the coupon list from the back stack, so leaving the
            // login screen does not come back to this list.
            CouponActivity.this.finish();
            dialog.dismiss();
            // dismiss and cancel both close the dialog; cancel also fires a cancel listener, and
            // none is set here.
            dialog.cancel();
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(view -> {
            dialog.dismiss();
            dialog.cancel();
        });
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(content);

        return dialog;
    }
    //判断是否登录
    public boolean islogin(){
        // Logged in means only that a phone was saved in the "transition" preferences when
        // initData last ran; an empty string counts as logged in, and before initData has run
        // phone is null.
        return phone != null;
    }
}
