/*
 * Shows nearby stores for the user's location and offers entry points to search, a city picker, a
 * designated-driver screen and a one-tap taxi order. onResume runs the location permission check.
 * Once location is granted it takes coordinates either from the MyApplication statics or from a
 * fresh AMapLocUtils fix, then calls initData. initData posts them to the store-list endpoint and
 * hands the parsed Store list to the inner HomeAdapter. The fields isrefresh, loadingDialog and
 * stores carry state between the request, its callbacks and the UI thread. A separate path checks
 * the app version, downloads an APK and opens the installer only after its package name and
 * signatures match the installed app.
 */
package com.quarilor.consumer_android.Fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Activity.CityPickerActivity;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.DesignatedDriverActivity;
import com.quarilor.consumer_android.Activity.LoginActivity;
import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.Activity.SearchgoodsActivity;
import com.quarilor.consumer_android.Activity.StoreDetailsActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Custom.SpringProgressView;
import com.quarilor.consumer_android.Entity.Store;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.AMapLocUtils;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.MyDouble;
import com.quarilor.consumer_android.Utils.MyLog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * A single onClick below serves every header view. It dispatches on the view id, so each clickable
 * view registered in initView must have a case there.
 */
public class HomeFragment extends ImmersionFragment implements View.OnClickListener {
    private RecyclerView home_List;
    private SmartRefreshLayout home_RefreshLayout;
    /**
     * Rebuilt as a new list at the start of each initData. The adapter keeps its own reference, so
     * the success branch must point the adapter at the new list before notifying it.
     */
    private ArrayList<Store> stores;
    /**
     * Page number for load-more, which asks requestGoods for currentIndex + 1. With the starting
     * value of 1 that request is page 2.
     */
    private int currentIndex = 1;
    /**
     * Reset to 0 by requestGoods whenever page 1 is requested, which includes every refresh()
     * call.
     */
    private int delCount = 0;
    private HomeAdapter homeAdapter;
    private ImageButton home_FloatBtn;
    private ImageView home_free_taxi;
    private String phone, userId;
    /**
     * Host callback used when the store endpoint answers -5 or -6. initData calls it without a
     * null check, so it has to be set through setOnClicks before such a response can arrive.
     */
    public OnClicks login;
    private boolean scrollFlag = false;// 标记是否滑动
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置
    /**
     * Sent as the lat and lng request parameters. They are filled by the two-argument constructor,
     * by the MyApplication cache, or by a location fix.
     */
    private String latitude, longtitude;
    /**
     * Becomes 1 the first time the login callback fires, so a later -5/-6 response does not prompt
     * again. Nothing in this class sets it back to 0.
     */
    private int isinit = 0;
    /**
     * Holds 1 while a store request is in flight; initData returns at once when it sees 1. Every
     * callback path except a non-JSON exception sets it back to 0.
     */
    private int isrefresh = 0;
    private RelativeLayout home_Item_Rl;
    private TextView home_Search_tv, home_City, home_DesignatedDriver;
    /**
     * loadingDialog is set to null after every dismiss, so the next show creates a fresh one.
     * dialog_location is built once and then reused.
     */
    private Dialog loadingDialog, dialog_location;
    private Button home_place_btn;
    private ImageView home_place;
    /**
     * A single timestamp shared by the taxi button and the dialog_two confirm button. A click on
     * either one within 500 ms of the other's accepted click is dropped.
     */
    private long lastClick;
    /**
     * Stays 0 until isinitRecycview has attached the adapter. After that, loads only swap the
     * adapter's list.
     */
    private int isinitRecycview = 0;
    /**
     * Points at the field in the most recently built taxi dialog; that dialog's confirm handler
     * reads it.
     */
    private EditText detailed_address;

    public HomeFragment() {
    }

    /**
     * Only this constructor seeds coordinates. An instance made with the no-arg constructor starts
     * with null coordinates until the MyApplication cache or a location fix fills them.
     */
    public HomeFragment(String latitude, String longtitude) {
        this.latitude = latitude;
        this.longtitude = longtitude;
    }

    /**
     * 定义接口
     */
    public interface OnClicks {
        /**
         * code is the server's -5 or -6. The callback's onSuccess receives a string, and only "成功"
         * makes initData run again.
         */
        void setInfo(int code, MainActivity.LoginCallback callback);
    }

    public void setOnClicks(OnClicks callback) {
        this.login = callback;
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before the view is returned so that listeners and the loading dialog
        // exist before onResume starts the location lookup.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }


    @Override
    public void onResume() {
        // Runs on every resume, including the return from the location settings screen. A repeat
        // while a request is pending is absorbed by the isrefresh guard in initData.
        methodRequiresTwoPermission();
        super.onResume();
    }

    private void initView(View view) {
        // Dark status-bar icons on a white bar. initImmersionBar applies the same settings again
        // when the library asks.
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).init();
        home_List = view.findViewById(R.id.home_List);
        home_RefreshLayout = view.findViewById(R.id.home_RefreshLayout);
        home_free_taxi = view.findViewById(R.id.home_free_Taxi);
        home_free_taxi.setOnClickListener(this);
        home_FloatBtn = view.findViewById(R.id.home_FloatBtn);
        home_Item_Rl = view.findViewById(R.id.home_Item_Rl);
        home_Search_tv = view.findViewById(R.id.home_Search_tv);
        home_place_btn = view.findViewById(R.id.home_place_btn);
        home_place = view.findViewById(R.id.home_place);
        home_City = view.findViewById(R.id.home_City);
        home_DesignatedDriver = view.findViewById(R.id.home_DesignatedDriver);
        home_DesignatedDriver.setOnClickListener(this);
        home_City.setOnClickListener(this);
        home_Search_tv.setOnClickListener(this);
        home_place_btn.setOnClickListener(this);
        home_Item_Rl.setOnClickListener(this);
        home_FloatBtn.setOnClickListener(this);
        // Pull-to-refresh reloads nothing directly. With both location providers off it shows the
        // settings prompt; otherwise it repeats the permission and location path, which ends in
        // initData.
        home_RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                MyLog.e("刷新");
                if (!isOPen(getActivity())) {
                    if (dialog_location == null) {
                        dialog_location = dialog_location(getActivity(), "打开“位置信息”来允许“四邻便利”确定您的位置");
                        dialog_location.show();
                    } else {
                        if (!dialog_location.isShowing()) {
                            dialog_location.show();
                        }
                    }
                } else {
                    methodRequiresTwoPermission();
                }
                // The header closes straight away, without waiting for the request started above.
                home_RefreshLayout.closeHeaderOrFooter();
            }
        });
        home_RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                MyLog.e("加载");
                // The footer closes straight away too; any list update comes from the request
                // path, not from this listener.
                requestGoods(currentIndex + 1);
                home_RefreshLayout.closeHeaderOrFooter();
            }
        });
        home_RefreshLayout.setRefreshHeader(new ClassicsHeader(getActivity()));
        home_RefreshLayout.setRefreshFooter(new ClassicsFooter(getActivity()));
        // The list stays hidden until a load returns at least one store. Until then the loading
        // dialog, and later the placeholder, fill the screen.
        home_List.setVisibility(View.GONE);
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
            loadingDialog.show();
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
        // A stored phone is what marks the user as logged in throughout this class; userId is
        // needed for taxi orders.
        SharedPreferences pre = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);
        // canScrollVertically(-1) is true when there is content above the top edge. The
        // back-to-top button is therefore shown only after scrolling down, and only re-checked
        // when the scroll state changes.
        home_List.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                boolean b = recyclerView.canScrollVertically(-1);
                if (b) {
                    home_FloatBtn.setVisibility(View.VISIBLE);
                } else {
                    home_FloatBtn.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Loads the store list for the current coordinates. Every outcome dismisses the loading
     * dialog. A non-empty result shows the list; an empty list, a non-1 code, a JSON error or a
     * network error shows the placeholder and its retry button instead.
     */
    private void initData() {
        // Drops the call while a request is still pending, so overlapping triggers (resume,
        // refresh, retry, login success) produce at most one request.
        if (isrefresh == 1)
            return;
        SharedPreferences pre = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);
        // The new list is created before the request. Until the success branch swaps it in, the
        // adapter keeps showing the previous list.
        stores = new ArrayList<>();
        isrefresh = 1;
        HashMap<String, String> params = new HashMap<>();
        // Guests are sent without a phone parameter. lat and lng are always put, even when they
        // are still null.
        if (phone != null)
            params.put("phone", phone);
        params.put("lat", latitude);
        params.put("lng", longtitude);
        NetworkUtils.sendPost("https://api.store-app.example/taxiApp/store/findStoreList", params, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                isrefresh = 0;
                if (res != null) {
                    try {
                        // Code 1 is success. Any other code falls through to the placeholder
                        // branch, and -5/-6 there can also ask the host to log in.
                        int code = res.getInt("code");
                        // The value is discarded, but getString throws when msg is missing, which
                        // sends the whole response to the catch branch.
                        res.getString("msg");
                        if (code == 1) {
                            stores.clear();
                            // data arrives as a string holding a JSON array and is parsed a second
                            // time here.
                            JSONArray jsonArray = new JSONArray(res.getString("data"));
                            if (jsonArray.length() > 0) {
                                // The list is made visible before parsing finishes. Any parse
                                // failure below is still sent to the catch branch, which hides it
                                // again.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        home_List.setVisibility(View.VISIBLE);
                                        home_place.setVisibility(View.GONE);
                                        home_place_btn.setVisibility(View.GONE);
                                    }
                                });

                                // Each field is read with a strict getter, so a single store
                                // missing any key throws and the whole response ends up on the
                                // placeholder.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String id = jsonObject.getString("id");
                                    String phone = jsonObject.getString("phone");
                                    String shopImage = jsonObject.getString("shopImage");
                                    String shopName = jsonObject.getString("shopName");
                                    int shopStatus = jsonObject.getInt("shopStatus");
                                    int automaticOrder = jsonObject.getInt("automaticOrder");
                                    int dispatching = jsonObject.getInt("dispatching");
                                    int selfMention = jsonObject.getInt("selfMention");
                                    String shopAddress = jsonObject.getString("shopAddress");
                                    String shopIntro = jsonObject.getString("shopIntro");
                                    String wechatAccount = jsonObject.getString("wechatAccount");
                                    String businessStartTime = jsonObject.getString("businessStartTime");
                                    String businessEndTime = jsonObject.getString("businessEndTime");
                                    String alipayAccount = jsonObject.getString("alipayAccount");
                                    double giveMark = jsonObject.getDouble("giveMark");
                                    double distance = jsonObject.getDouble("distance");
                                    Store store = null;
                                    // shopImage can be a comma-separated list; only the first
                                    // entry is kept as the card image. For example, "a.jpg,b.jpg"
                                    // keeps "a.jpg".
                                    if (shopImage.contains(",")) {
                                        String[] split = shopImage.split(",");
                                        store = new Store(id, phone, split[0], shopName, shopStatus, automaticOrder, dispatching, selfMention,
                                                shopAddress, shopIntro, wechatAccount, businessStartTime, businessEndTime, alipayAccount, giveMark, distance);
                                    } else {
                                        store = new Store(id, phone, shopImage, shopName, shopStatus, automaticOrder, dispatching, selfMention,
                                                shopAddress, shopIntro, wechatAccount, businessStartTime, businessEndTime, alipayAccount, giveMark, distance);
                                    }
                                    stores.add(store);
                                }
                                // The first successful load builds the RecyclerView. Later loads
                                // point the existing adapter at the fresh list and redraw it.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isinitRecycview == 1) {
                                            // 列表已在新加载时替换，让适配器使用新列表
                                            homeAdapter.list = stores;
                                            homeAdapter.notifyDataSetChanged();
                                        } else {
                                            isinitRecycview();
                                        }
                                    }
                                });
                            } else {
                                // The server said success but returned no stores, so the
                                // placeholder and retry button replace the list.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        home_List.setVisibility(View.GONE);
                                        home_place.setVisibility(View.VISIBLE);
                                        home_place_btn.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        } else {
                            // Any code other than 1 shows the placeholder. Codes -5 and -6 also
                            // trigger the host login flow, but only the first time.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    home_List.setVisibility(View.GONE);
                                    home_place.setVisibility(View.VISIBLE);
                                    home_place_btn.setVisibility(View.VISIBLE);
                                    if ((code == -5 || code == -6) && isinit == 0) {
                                        isinit = 1;
                                        login.setInfo(code, new MainActivity.LoginCallback() {
                                            @Override
                                            public void onSuccess(String s) {
                                                //登录回调
                                                if (s.equals("成功")) {
                                                    // Reloads after a successful login so that the phone
                                                    // just saved to preferences goes into the request.
                                                    initData();
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // Malformed or incomplete JSON is treated like an empty result: the dialog
                        // is dismissed and the retry button appears.
                        e.printStackTrace();
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                home_List.setVisibility(View.GONE);
                                home_place.setVisibility(View.VISIBLE);
                                home_place_btn.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String res) {
                super.onError(res);
                isrefresh = 0;
                Log.e("TAG", "onError: " + res);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        home_List.setVisibility(View.GONE);
                        home_place.setVisibility(View.VISIBLE);
                        home_place_btn.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onErrorD() {
                super.onErrorD();
                isrefresh = 0;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                        home_List.setVisibility(View.GONE);
                        home_place.setVisibility(View.VISIBLE);
                        home_place_btn.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        // Runs straight after the request is queued, without waiting for its result, so delCount
        // is reset at the start of every load.
        refresh();
    }

    /**
     * Creates the layout manager and adapter once over the current stores. The flag set here makes
     * later loads swap lists instead of building again.
     */
    private void isinitRecycview() {
        isinitRecycview = 1;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        home_List.setLayoutManager(linearLayoutManager);
        home_List.setHasFixedSize(true);
        homeAdapter = new HomeAdapter(stores, getActivity());
        home_List.setAdapter(homeAdapter);
    }

    /**
     * Re-reads the stored phone and userId into the fields on every call. A stored phone alone
     * counts as logged in.
     */
    public boolean islogin() {
        SharedPreferences pre = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        phone = pre.getString("phone", null);
        userId = pre.getString("userId", null);
        return phone != null;
    }


    /**
     * Binds Store entries to home_item cards. It keeps its own list reference, which initData
     * replaces before calling notifyDataSetChanged.
     */
    public class HomeAdapter extends RecyclerView.Adapter<HomeAdapter.ViewHolder> {
        private ArrayList<Store> list;
        private Context context;

        public HomeAdapter(ArrayList<Store> list, Context context) {
            this.context = context;
            this.list = list;
        }

        @Override
        public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_item, parent, false);
            HomeAdapter.ViewHolder vh = new HomeAdapter.ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final HomeAdapter.ViewHolder holder, final int position) {
            // shopStatus 0 hides the closed overlay; any other value shows it.
            if (list.size() > 0) {
                if (list.get(position).getShopStatus() == 0) {
                    holder.home_Item_img_closed.setVisibility(View.GONE);
                } else {
                    holder.home_Item_img_closed.setVisibility(View.VISIBLE);
                }
            }
            holder.home_Item_name.setText(list.get(position).getShopName());
            // Shows start and end joined by a dash, for example "营业时间 08:00-22:00" for those two
            // strings.
            holder.home_Item_time.setText("营业时间 " + list.get(position).getBusinessStartTime() + "-" + list.get(position).getBusinessEndTime());
            // The rating is printed through string concatenation, so 4.5 shows as "4.5" and 4 as
            // "4.0".
            holder.home_Item_Grade.setText(list.get(position).getGiveMark() + "");
            // One placeholder image covers loading, a null URL (fallback) and a failed load.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.icon_placeholder)
                    .fallback(R.drawable.icon_placeholder)
                    .error(R.drawable.icon_placeholder);
            Glide.with(context)
                    .load(list.get(position).getShopImage())
                    .apply(options)
                    .into(holder.home_Item_img);
            // When a store has no distance, the distance label is not set in this bind.
            if (list.get(position).getDistance() != null) {
                // A printed distance starting with "0" (below 1, such as "0.4321") is shown in
                // metres; anything else is shown in kilometres.
                if (list.get(position).getDistance().toString().substring(0, 1).equals("0")) {
                    // BigDecimal.valueOf takes the printed decimal form, so the rounding below
                    // acts on that form rather than on the exact binary value.
                    BigDecimal bg = BigDecimal.valueOf(list.get(position).getDistance().doubleValue());
                    // UP rounds away from zero, so 0.4321 becomes 0.433. The product from
                    // MyDouble.mul with 1000 is printed and cut at its decimal point, so only the
                    // integer digits reach the label.
                    BigDecimal setScale = bg.setScale(3, RoundingMode.UP);
                    double mul = MyDouble.mul(setScale.doubleValue(), 1000);
                    String valueOf = String.valueOf(mul);
                    String substring = valueOf.substring(0, valueOf.indexOf("."));
                    holder.home_Item_Distance.setText(substring + "m");
                } else {
                    // Kilometres keep one decimal and round up, so 2.31 shows as "2.4km" and 2.30
                    // as "2.3km".
                    BigDecimal bg = BigDecimal.valueOf(list.get(position).getDistance().doubleValue());
                    BigDecimal setScale = bg.setScale(1, RoundingMode.UP);
                    holder.home_Item_Distance.setText(setScale.doubleValue() + "km");
                }
            }
            // Login state is read again at click time, so logging in after the list was bound
            // still changes which extras are sent.
            holder.home_Item_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPreferences pre = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
                    phone = pre.getString("phone", null);
                    userId = pre.getString("userId", null);
                    Log.e("TAG", "onItemClick: " + phone);
                    // A logged-in user's intent also carries the phone and the fragment's
                    // coordinates. A guest's intent carries only the store, its id and its
                    // distance.
                    if (phone != null) {
                        Intent intent = new Intent(getActivity(), StoreDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        // Clicks read the adapter's list at the position captured at bind time,
                        // not the fragment's stores.
                        if (list.size() > 0) {
                            Store store = list.get(position);
                            bundle.putParcelable("store", store);
                            intent.putExtra("phone", phone);
                            intent.putExtra("addCollect", store.getId());
                            intent.putExtra("distance", store.getDistance());
                            intent.putExtra("lat", latitude);
                            intent.putExtra("lng", longtitude);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), StoreDetailsActivity.class);
                        Bundle bundle = new Bundle();
                        if (list.size() > 0) {
                            Store store = list.get(position);
                            intent.putExtra("addCollect", store.getId());
                            intent.putExtra("distance", store.getDistance());
                            bundle.putParcelable("store", store);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public int getItemCount() {
            // The count follows the adapter's own list, not the fragment's stores field.
            return list.size();
        }

        /**
         * Caches the card's views once per holder so binding does no view lookups.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private final TextView home_Item_name;
            private final TextView home_Item_time;
            private final TextView home_Item_Grade;
            private final TextView home_Item_Distance;
            private final RoundImgView home_Item_img;
            private final RoundImgView home_Item_img_closed;
            private final LinearLayout home_Item_ll;

            public ViewHolder(View view) {
                super(view);
                // 定义item的控件
                home_Item_name = view.findViewById(R.id.home_Item_name);
                home_Item_time = view.findViewById(R.id.home_Item_time);
                home_Item_Grade = view.findViewById(R.id.home_Item_Grade);
                home_Item_Distance = view.findViewById(R.id.home_Item_Distance);
                home_Item_img = view.findViewById(R.id.home_Item_img);
                home_Item_img_closed = view.findViewById(R.id.home_Item_img_closed);
                home_Item_ll = view.findViewById(R.id.home_Item_ll);
            }
        }
    }

    /**
     * Asks for page 1.
     */
    public void refresh() {
        requestGoods(1);
    }

    /**
     * The only work done here is resetting delCount when page 1 is requested; any other index does
     * nothing in this method.
     */
    private void requestGoods(int index) {
        if (index == 1) delCount = 0;
    }

    /**
     * Builds a full-screen taxi order dialog over a translucent background (alpha 200 of 255). The
     * address fields are prefilled from the location saved in MyApplication. Confirm posts the
     * order, and the server's msg is then shown in dialog_two.
     */
    public Dialog dialog_Taxi(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_taxi);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        detailed_address = dialog.findViewById(R.id.detailed_Address);
        TextView address = dialog.findViewById(R.id.address);
        Log.e("TAG", "dialog_Taxi: " + MyApplication.detailAddress);
        detailed_address.setText(MyApplication.detailAddress);
        address.setText(MyApplication.address);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank or whitespace-only detail address stops here with a toast, and the
                // dialog stays open.
                if (detailed_address.getText().toString().trim().equals("")) {
                    Toast.makeText(context, "请输入详细地址", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog closes before the order request is sent, so the request's result is
                // reported only through dialog_two.
                dialog.dismiss();
                dialog.cancel();
                HashMap<String, String> map = new HashMap<>();
                // userId and phone come from the fields last filled from preferences; islogin,
                // called just before this dialog opens, refreshes them.
                map.put("userId", userId);
                map.put("adcode", MyApplication.cityCode); //城市编码
                map.put("userLat", String.valueOf(MyApplication.mLatitude));//纬度
                map.put("userLng", String.valueOf(MyApplication.mLongitude));//经度
                map.put("provinceName", MyApplication.province); // 省名称
                map.put("cityName", MyApplication.city); //市名称
                map.put("districtName", MyApplication.district); //区名称
                map.put("detailAddress", detailed_address.getText().toString().trim());
                map.put("phone", phone);
                NetworkUtils.sendPost("https://api.store-app.example/taxiApp/TxOrderController/addTxOrder", map, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        try {
                            // If msg is missing the exception is only logged and no dialog
                            // appears.
                            String msg = res.getString("msg");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog_two(getActivity(), msg).show();
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(msg);
        return dialog;
    }

    /**
     * Simple message dialog whose confirm button opens the login screen. It cannot be dismissed by
     * touching outside.
     */
    public Dialog dialog_one(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(msg);
        return dialog;
    }

    /**
     * Result dialog whose confirm button posts the "go" event to the default EventBus before
     * closing.
     */
    public Dialog dialog_two(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same lastClick stamp as the taxi button. For example, with an accepted
                // click at t=1000, a click at t=1400 is ignored and one at t=1600 passes.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                EventBus.getDefault().post("go");
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(msg);
        return dialog;
    }

    /**
     * Login prompt with two buttons: confirm opens LoginActivity, cancel just closes.
     */
    public Dialog dialog_log(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_two);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                dialog.dismiss();
                dialog.cancel();
            }
        });
        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(msg);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // The switch covers the back-to-top button, taxi, search (two views), retry, city picker
        // and designated driver.
        switch (v.getId()) {
            case R.id.home_FloatBtn:
                home_List.smoothScrollToPosition(0);//点击按钮 回到顶部
                break;
            case R.id.home_free_Taxi:
                // Debounce: with an accepted click at t=1000 ms, a click at t=1500 is dropped
                // (difference 500) and one at t=1501 goes through.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Guests get the login prompt. A logged-in user gets the location prompt if both
                // providers are off, or else the permission and fresh-fix path that opens the taxi
                // dialog.
                boolean islogin = islogin();
                if (islogin) {
                    //打开免费打车界面
                    if (!isOPen(getActivity())) {
                        if (dialog_location == null) {
                            dialog_location = dialog_location(getActivity(), "打开“位置信息”来允许“四邻便利”确定您的位置");
                            dialog_location.show();
                        } else {
                            if (!dialog_location.isShowing()) {
                                dialog_location.show();
                            }
                        }
                    } else {
                        methodRequiresTwoPermissions();
                    }
                } else {
                    dialog_log(getActivity(), "当前未登录，请立即登录").show();
                }
                break;
            case R.id.home_Item_Rl:
                submit();
                break;
            case R.id.home_Search_tv:
                submit();
                break;
            // Retry hides the list, placeholder and button, shows the loading dialog, and reloads
            // with whatever coordinates are already held.
            case R.id.home_place_btn:
                home_List.setVisibility(View.GONE);
                home_place.setVisibility(View.GONE);
                home_place_btn.setVisibility(View.GONE);
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog.createLoadingDialog(getActivity(), "正在加载中...");
                    loadingDialog.show();
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                }
                initData();
                break;
            case R.id.home_City:
                Intent intent = new Intent(getActivity(), CityPickerActivity.class);
                startActivity(intent);
                break;
            case R.id.home_DesignatedDriver:
                Intent intent2 = new Intent(getActivity(), DesignatedDriverActivity.class);
                startActivity(intent2);
                break;
        }
    }

    private void submit() {
        Intent intent = new Intent(getActivity(), SearchgoodsActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the immersion bar state tied to this fragment.
        ImmersionBar.with(this).destroy();
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).statusBarColor(R.color.white).init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarding lets EasyPermissions rerun the @AfterPermissionGranted method whose code
        // matches, so the interrupted flow continues after a grant.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // 是否开启位置获取
    public boolean isOPen(final Context context) {
        LocationManager locationManager
                = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // GPS定位
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        // 网络定位
        boolean network = locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER);

        if (gps || network) {
            return true;
        }

        return false;
    }

    //定位服务未开启，引导用户打开定位设置
    public Dialog dialog_location(Context context, String msg) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_location);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
                Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(myIntent);
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(msg);
        return dialog;
    }

    //权限请求码
    private static final int RC_READ_PERMISSION = 1;
    private static final int RC_LOCATION_PERMISSION = 2;
    private static final int RC_TAXI_LOCATION_PERMISSION = 3;
    /**
     * 读取外存权限申请方法
     */
    @AfterPermissionGranted(RC_READ_PERMISSION)
    private void readRequiresTwoPermission() {
        String[] params = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(getActivity(), params)) {
            download();
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, RC_READ_PERMISSION, params)
                    .setRationale(R.string.memory_permissions)// 提示文案
                    .setPositiveButtonText(R.string.confirm)// 确认按钮文本
                    .setNegativeButtonText(R.string.cancel)// 取消按钮文本
                    .setTheme(R.style.Dialog)// 对话框主题
                    .build());
        }
    }

    /**
     * 定位权限申请方法
     */
    @AfterPermissionGranted(RC_LOCATION_PERMISSION)
    private void methodRequiresTwoPermission() {
        // After a grant, EasyPermissions reruns every method annotated with the granted request
        // code. Each permission method here uses its own request code.
        String[] params = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        // Without the permission it asks and returns. A grant calls this method again, which then
        // reaches the location branch.
        if (EasyPermissions.hasPermissions(getActivity(), params)) {
            // A cached coordinate of exactly 0 counts as "no fix yet". A saved latitude of 0.0,
            // for example, forces a fresh lookup even when the longitude is set.
            if (MyApplication.mLatitude == 0 || MyApplication.mLongitude == 0) {
                AMapLocUtils appamlu = new AMapLocUtils();
                appamlu.getLonLat(getActivity(), new AMapLocUtils.LonLatListener() {
                    @Override
                    public void getLonLat(AMapLocation aMapLocation) {
                        // 解析定位结果
                        longtitude = String.valueOf(aMapLocation.getLongitude());
                        latitude = String.valueOf(aMapLocation.getLatitude());
                        //保存获取到的位置
                        MyApplication.mLongitude = Double.valueOf(longtitude);
                        MyApplication.mLatitude = Double.valueOf(latitude);
                        MyApplication.cityCode = aMapLocation.getAdCode();  //城市编码
                        MyApplication.province = aMapLocation.getProvince();  //省
                        MyApplication.city = aMapLocation.getCity();  //市
                        MyApplication.district = aMapLocation.getDistrict();  //区
                        MyApplication.address = MyApplication.province + MyApplication.city + MyApplication.district;
                        // The detail part is whatever follows province, city and district (city
                        // and district where the city is its own province); an address without
                        // that prefix is kept whole.
                        MyApplication.detailAddress = MyApplication.detailAddressOf(aMapLocation);
                        // Starts the store load only after the fix arrives, so the request uses
                        // the new coordinates.
                        initData();
                    }
                });
            } else {
                // With a cached fix, no location call is made; the cached doubles are turned into
                // strings and the load starts at once.
                longtitude = String.valueOf(MyApplication.mLongitude);
                latitude = String.valueOf(MyApplication.mLatitude);
                initData();
            }
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, RC_LOCATION_PERMISSION, params)
                    .setRationale(R.string.location_permission)// 提示文案
                    .setPositiveButtonText(R.string.confirm)// 确认按钮文本
                    .setNegativeButtonText(R.string.cancel)// 取消按钮文本
                    .setTheme(R.style.Dialog)// 对话框主题
                    .build());
        }
    }

    /**
     * 定位权限申请方法
     */
    @AfterPermissionGranted(RC_TAXI_LOCATION_PERMISSION)
    private void methodRequiresTwoPermissions() {
        String[] params = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        if (EasyPermissions.hasPermissions(getActivity(), params)) {
            AMapLocUtils appamlu = new AMapLocUtils();
            appamlu.getLonLat(getActivity(), new AMapLocUtils.LonLatListener() {
                @Override
                public void getLonLat(AMapLocation aMapLocation) {
                    // 解析定位结果
                    longtitude = String.valueOf(aMapLocation.getLongitude());
                    latitude = String.valueOf(aMapLocation.getLatitude());
                    //保存获取到的位置
                    MyApplication.mLongitude = aMapLocation.getLongitude();
                    MyApplication.mLatitude = aMapLocation.getLatitude();
                    MyApplication.cityCode = aMapLocation.getAdCode();  //城市编码
                    MyApplication.province = aMapLocation.getProvince();  //省
                    MyApplication.city = aMapLocation.getCity();  //市
                    MyApplication.district = aMapLocation.getDistrict();  //区
                    MyApplication.address = MyApplication.province + MyApplication.city + MyApplication.district;
                    MyApplication.detailAddress = MyApplication.detailAddressOf(aMapLocation);
                    dialog_Taxi(getActivity(), "您当前位置").show();
                }
            });
        } else {
            EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, RC_TAXI_LOCATION_PERMISSION, params)
                    .setRationale(R.string.location_permission)// 提示文案
                    .setPositiveButtonText(R.string.confirm)// 确认按钮文本
                    .setNegativeButtonText(R.string.cancel)// 取消按钮文本
                    .setTheme(R.style.Dialog)// 对话框主题
                    .build());
        }
    }

    //检查版本
    private void download() {
        String version = null;
        try {
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, String> map = new HashMap<>();
        // systemType is fixed at "0" for this client.
        map.put("systemType", "0");
        map.put("packageName", getActivity().getPackageName());
        map.put("version", version);
        NetworkUtils.sendPost("https://api.store-app.example/appVerControl/app/versionCheck", map, getActivity(), new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int code = res.getInt("code");
                    // This endpoint signals success with 200, unlike the store endpoint's 1. Other
                    // codes and bad JSON end silently.
                    if (code == 200) {
                        JSONObject data = res.getJSONObject("data");
                        String message = data.getString("message");
                        String newestVersion = data.getString("newestVersion");
                        String downloadLocation = data.getString("downloadLocation");
                        int isNewest = data.getInt("isNewest");
                        int isForce = data.getInt("isForce");
                        // The APK goes to the Download folder of external storage. getApkFile
                        // rebuilds the same path, so the two must stay in step.
                        String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download";
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Nothing is shown when isNewest is not 0. isForce 1 chooses the
                                // dialog with no way to close it.
                                if (isNewest == 0) {
                                    if (isForce == 1) {
                                        dialog_update(getActivity(), message, downloadLocation, absolutePath, newestVersion).show();
                                    } else {
                                        dialog_update_two(getActivity(), message, downloadLocation, absolutePath, newestVersion).show();
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //更新弹窗强制更新
    public Dialog dialog_update(Context context, String msg, String downloadLocation, String absolutePath, String newestVersion) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_update);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        TextView dialog_version = dialog.findViewById(R.id.dialog_version); //版本
        TextView progress_tv = dialog.findViewById(R.id.progress_tv); //百分比
        SpringProgressView progresss = dialog.findViewById(R.id.progress); //进度条
        progresss.setCurrentCount(0);
        progresss.setMaxCount(100);//设置进度条的范围

        TextView wait = dialog.findViewById(R.id.wait);

        TextView customText = dialog.findViewById(R.id.customText);
        dialog_version.setText("V" + newestVersion);
        Button confirm = dialog.findViewById(R.id.confirm);
        LinearLayout progress_ll = dialog.findViewById(R.id.progress_ll);

        dialog.setCanceledOnTouchOutside(false);
        customText.setText(msg);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progress_ll.setVisibility(View.VISIBLE);
                wait.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
                customText.setVisibility(View.GONE);
                //下载APK文件
                NetworkUtils.download(downloadLocation, absolutePath, "四邻便利.apk", new NetworkUtils.downloadCallback() {
                    @Override
                    public void onSuccess(String res) {
                        getApkFile("四邻便利.apk");
                    }

                    @Override
                    public void onSuccess(int res) {
                        super.onSuccess(res);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Progress arrives off the UI thread path and is posted to it,
                                // moving the bar and the percent text together.
                                progresss.setCurrentCount(res);
                                progress_tv.setText(res + "%");
                            }
                        });
                    }
                });
            }
        });

        return dialog;
    }

    //更新弹窗非强制更新
    public Dialog dialog_update_two(Context context, String msg, String downloadLocation, String absolutePath, String newestVersion) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog_update_two);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        TextView dialog_version = dialog.findViewById(R.id.dialog_version); //版本
        TextView progress_tv = dialog.findViewById(R.id.progress_tv); //百分比
        SpringProgressView progresss = dialog.findViewById(R.id.progress); //进度
        progresss.setCurrentCount(0);
        progresss.setMaxCount(100);//设置进度条的范围
        TextView wait = dialog.findViewById(R.id.wait);
        dialog_version.setText("V" + newestVersion);
        Button confirm = dialog.findViewById(R.id.confirm);

        LinearLayout progress_ll = dialog.findViewById(R.id.progress_ll);
        Button cancel = dialog.findViewById(R.id.cancel);
        dialog.setCanceledOnTouchOutside(false);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(msg);
        confirm.setOnClickListener(new View.OnClickListener() {//更新
            @Override
            public void onClick(View v) {
                progress_ll.setVisibility(View.VISIBLE);
                wait.setVisibility(View.VISIBLE);
                confirm.setVisibility(View.GONE);
                cancel.setVisibility(View.GONE);
                customText.setVisibility(View.GONE);
                //下载APK文件
                NetworkUtils.download(downloadLocation, absolutePath, "四邻便利.apk", new NetworkUtils.downloadCallback() {
                    @Override
                    public void onSuccess(String res) {
                        // Installs the same file name written by the download call above.
                        getApkFile("四邻便利.apk");
                    }

                    @Override
                    public void onSuccess(int res) {
                        super.onSuccess(res);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progresss.setCurrentCount(res);
                                progress_tv.setText(res + "%");
                            }
                        });
                    }
                });
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {//关闭
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });


        return dialog;
    }

    /**
     * 安装下载的APK
     */
    public void getApkFile(String name) {
        File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download/" + name);
        // A mismatched or unreadable APK is dropped without any message to the user.
        if (!matchesInstalledPackage(apkFile)) {
            return;
        }
        Intent intent = new Intent(
                Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri =
                    FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", apkFile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            Uri uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        }
        startActivity(intent);
    }

    /**
     * 校验APK的包名与签名是否与当前应用一致
     */
    private boolean matchesInstalledPackage(File apkFile) {
        PackageManager pm = getActivity().getPackageManager();
        String packageName = getActivity().getPackageName();
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || !packageName.equals(archive.packageName) || archive.signatures == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Set equality ignores order, so an APK is accepted only when it has exactly the same
            // signatures as the installed app.
            return installed.signatures != null && archive.signatures.length > 0
                    && new HashSet<>(Arrays.asList(archive.signatures)).equals(new HashSet<>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
