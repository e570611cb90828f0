package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.CustomMessage;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Entity.RecordsBean;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter.ImageAdapterlist;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Adapter.NameAdapterlist;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back, clear-search, main button and personal-details views
 * and as the TextWatcher of the search box, so those events land in onClick and afterTextChanged;
 * the inner joininglistAdapter reads and writes this instance's fields directly.
 */
public class JoininglistxActivity extends BaseActivity implements View.OnClickListener, TextWatcher {

    private EditText search_address_edit;
    /**
     * Time of the last accepted tap, shared by every debounced handler here, including rows and
     * dialogs; an accepted tap on any of them blocks taps on all the others for that handler's
     * window, which ranges from 200 to 1000 ms.
     */
    private long lastClick;
    /**
     * Start area code from the Intent, sent as startAdcode with the driver-count, list, join-check
     * and both confirm requests.
     */
    private String adcode;
    /**
     * Rows shown by the list; the adapter was built over this same List object, so initdata clears
     * and appends it in place and then calls notifyDataSetChanged instead of handing over a new
     * list.
     */
    private List<RecordsBean> list = new ArrayList<>();
    private RecyclerView stroke_rv;
    /**
     * Page number sent while the search box is empty; starts at 1, load-more adds one, and every
     * reload path sets it back to 1.
     */
    private int index = 1;
    /**
     * Page number sent while the search box has text; every assignment in this class sets it
     * together with index to the same value, so the two always hold equal numbers.
     */
    private int searchindex = 1;
    private SmartRefreshLayout RefreshLayout;
    /**
     * Start and end address texts from the Intent, shown in the header when both are present and
     * sent with both confirm requests and the detail-screen Intents.
     */
    private String startAddressDetails;
    /**
     * Last non-empty search text, stored by afterTextChanged and sent as addr by initdata; it is
     * only read while the box is non-empty.
     */
    private String entered;
    /**
     * End area code, sent as endAdcode with the driver-count, list and confirm requests and passed
     * on to the details screens.
     */
    private String endAdcode;
    private Button carpool_button_join;
    private String startAdcodeName;
    private String endAddressDetails;
    private String phone;
    private String endAdcodeName;
    private RelativeLayout place_rl;
    private ImageView place_img;
    private Dialog loadingDialog;
    /**
     * Mode flag from the Intent: "0" gives the main button its two no-order labels and each row
     * the join label; initView turns any other value, null included, into "1", and initDislay also
     * sets "1" once an order is known, which gives every row the replace label.
     */
    private String whetherOrder;
    private RelativeLayout relative_Carpooltype;
    private TextView text_price;
    /**
     * Sub-order id sent as mySubOrderId by the replace check; it comes from the Intent and
     * initDislay replaces it with the sub-order id of the order it just loaded.
     */
    private String oneselfid;
    private TextView time;
    private TextView carpooltype;
    /**
     * Proxy flag from the Intent: "0" and "1" are copied into excludeIsProxy in the list request
     * and into isProxy in both confirm requests, and "1" also adds riderPhone; any other value
     * leaves those keys out.
     */
    private String callcaller;
    /**
     * Current sub-order and main-order ids; with both non-null they enable initDetails, the two
     * details taps in onClick and push handling. onActivityResult and the reply in
     * dialog_nopayment replace them.
     */
    private String childid;
    private String parentid;
    private CircleImageView user_circle_avatar;
    private String starttime;
    private String endTime;
    private TextView username;
    private TextView drivers_number;
    private String oneselfmaxnum;
    private String oneselfneednum;
    /**
     * Amount from the money extra, read only when whetherOrder is "1" with a default of 0.0, and
     * printed in the price line by initView.
     */
    private Double oneselfmoney;
    /**
     * Party size from the Intent as a string, sent as peopleNum with the list, price and confirm
     * requests and parsed to an int before the ride-type sheet opens.
     */
    private String peopleNum1;
    private TextView text_needPeopleNum;
    private String exceptionCase1;
    /**
     * Most recent delayed task: either the 400 ms loading-dialog dismissal after a list reply or
     * the 1000 ms navigation after a status "16" push; each use replaces both fields with new
     * objects.
     */
    private Handler handler;
    private Runnable runnable;
    /**
     * Seat count of the ride type picked in showTypeofride (2, 3 or 4), sent as orderMaxPeopleNum
     * by initDetermineorder1; it holds 0 until an option row is tapped.
     */
    private int maxNum;
    /**
     * Coordinates from the Intent, kept as the strings received and sent as given in the list,
     * driver-count, join-check and confirm requests.
     */
    private String startLat;
    private String startLng;
    private String endLat;
    /**
     * Rider phone from the riderPhone extra, sent as riderPhone in proxy confirms and passed to
     * the details screens only when non-null.
     */
    private String rider_phone;
    private String endLng;

    /**
     * Values from a replace check whose reply allowed going on (canNext true); they feed both
     * replace dialogs and the direct pay screen. A reply with canNext false leaves what an earlier
     * reply stored, and every path that uses them to move on checks canNext first.
     */
    private String replacepreOrderId = null;
    private Boolean replaceisNoPayment = false;
    /**
     * Dialog built for the last replace check; a new one is built and shown only when none exists
     * or the previous one is no longer showing, so a reply arriving while one is visible is
     * dropped.
     */
    private Dialog dialog1;
    private String replacepayOrderId = null;
    private String replaceamount = null;
    private String replacepeopleNum = null;
    private String replacemileage = null;
    private int replacecarPeopleType = 0;
    /**
     * Amount from the last new-group confirm reply, handed to the pay screen by
     * initDetermineorder1.
     */
    private String amount = null;
    private joininglistAdapter adapter;
    /**
     * Name and head-image lists of the record being parsed; initdata assigns fresh ArrayLists for
     * every record, so each RecordsBean keeps its own lists and these fields end up pointing at
     * the last record's.
     */
    private ArrayList<String> list_name;
    private ArrayList<String> list_img;
    private String mileage;
    /**
     * Set to 0 by initView; the push handler acts only while it is 0.
     */
    private int others;
    /**
     * 1 while this screen may still leave for another one on its own; the first push or initDislay
     * path that navigates away sets it to 0 under the shared lock, so later pushes and results
     * open no second screen.
     */
    private int isCurrentPage = 1;
    /**
     * Main order id from the last push whose orderStatus was "0", "1" or "16"; the screens opened
     * from a push receive it as mainOrderId.
     */
    private String pushmainOrderId;
    /**
     * Region id from the Intent, sent under the adcode key of the price request, and only when
     * non-null.
     */
    private String regionId;


    /**
     * Reads the trip, and for whetherOrder "1" the existing order, from the Intent and builds the
     * screen; the list is not loaded here but by onResume, which runs after onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joininglistx);

        // Every extra is read as a String except money; an absent extra leaves its field null, and
        // of those only regionId and exceptionCase1 are checked for null before being sent.
        Intent intent = getIntent();
        if (intent != null) {
            adcode = intent.getStringExtra("adcode");
            startLat = intent.getStringExtra("startLat");
            startLng = intent.getStringExtra("startLng");
            startAddressDetails = intent.getStringExtra("startAddressDetails");
            startAdcodeName = intent.getStringExtra("startAdcodeName");

            endLat = intent.getStringExtra("endLat");
            endLng = intent.getStringExtra("endLng");
            endAdcode = intent.getStringExtra("endAdcode");
            endAddressDetails = intent.getStringExtra("endAddressDetails");
            endAdcodeName = intent.getStringExtra("endAdcodeName");
            mileage = intent.getStringExtra("mileage");
            whetherOrder = intent.getStringExtra("whetherOrder");

            oneselfid = intent.getStringExtra("oneselfid");
            callcaller = intent.getStringExtra("callcaller");
            starttime = intent.getStringExtra("starttime");
            endTime = intent.getStringExtra("endTime");
            peopleNum1 = intent.getStringExtra("peopleNum");
            exceptionCase1 = intent.getStringExtra("exceptionCase");
            rider_phone = intent.getStringExtra("riderPhone");
            regionId = intent.getStringExtra("regionId");

            // The existing order's ids, seat numbers and amount arrive only with whetherOrder "1";
            // otherwise parentid and childid stay null, which turns off initDetails, the details
            // taps and push handling until an order is created.
            if (TextUtils.equals(whetherOrder, "1")) {
                parentid = intent.getStringExtra("parentid");
                childid = intent.getStringExtra("childid");
                oneselfmaxnum = intent.getStringExtra("maxnum");
                oneselfneednum = intent.getStringExtra("neednum");
                oneselfmoney = intent.getDoubleExtra("money", 0.0);
            }
        }
        // initView runs after every field above is filled, since it reads them to build the header
        // and the adapter.
        initView();
    }

    /**
     * Builds the header, binds listeners, fires the driver-count request and sets up the list,
     * pull-to-refresh, load-more and EventBus; the first list load is left to onResume.
     */
    private void initView() {
        // The push handler only acts while others is 0.
        others = 0;
        // Logged-in phone from the "transition" preferences, null when never stored; it is sent as
        // phone with the requests below.
        phone = getSharedPreferences("transition", MODE_PRIVATE).getString("phone", null);

        ImageView back = (ImageView) findViewById(R.id.back);
        search_address_edit = (EditText) findViewById(R.id.search_address_edit);
        ImageView image_delete = (ImageView) findViewById(R.id.image_delete);
        TextView driver_Address = (TextView) findViewById(R.id.driver_Address);
        TextView driver_Destination = (TextView) findViewById(R.id.driver_Destination);
        TextView text_mileage = (TextView) findViewById(R.id.text_mileage);

        carpool_button_join = (Button) findViewById(R.id.carpool_button_join);
        place_rl = (RelativeLayout) findViewById(R.id.place_rl);
        place_img = (ImageView) findViewById(R.id.place_img);
        RefreshLayout = (SmartRefreshLayout) findViewById(R.id.RefreshLayout);
        stroke_rv = (RecyclerView) findViewById(R.id.stroke_rv);
        TextView textisProxyOrder = (TextView) findViewById(R.id.textisProxyOrder);
        user_circle_avatar = (CircleImageView) findViewById(R.id.user_circle_avatar);
        username = (TextView) findViewById(R.id.username);
        drivers_number = (TextView) findViewById(R.id.drivers_number);
        text_price = (TextView) findViewById(R.id.text_price);
        time = (TextView) findViewById(R.id.time);
        carpooltype = (TextView) findViewById(R.id.carpooltype);
        text_needPeopleNum = (TextView) findViewById(R.id.text_needPeopleNum);
        relative_Carpooltype = (RelativeLayout) findViewById(R.id.relative_Carpooltype);
        LinearLayout linear_personal = (LinearLayout) findViewById(R.id.linear_personal);

        // Every text change in the search box reaches afterTextChanged, which reloads page 1.
        search_address_edit.addTextChangedListener(this);
        back.setOnClickListener(this);
        carpool_button_join.setOnClickListener(this);
        image_delete.setOnClickListener(this);
        linear_personal.setOnClickListener(this);

        // The driver-count request goes out before the header texts are filled; its reply only
        // touches the avatar, name and count views.
        initNetwork();
        // Any exception in this block, such as a null or short starttime, a null endTime or a
        // mileage that is not a number, is caught below and skips the header lines after the
        // failing one; the list setup after the catch still runs.
        try {
            if (startAddressDetails != null && endAddressDetails != null) {
                driver_Address.setText(startAddressDetails);
                driver_Destination.setText(endAddressDetails);
            }

            // With whetherOrder "0" the label depends on callcaller ("0" gives the first no-order
            // label, anything else the second plus the proxy hint); any other value shows the
            // order's price, ride type and missing seats. onClick compares the button text to
            // decide what a tap does, so these strings must match the ones checked there.
            if (TextUtils.equals(whetherOrder, "0")) {
                if (TextUtils.equals(callcaller, "0")) {
                    carpool_button_join.setText("发起拼团");
                } else {
                    carpool_button_join.setText("发起代叫");
                    textisProxyOrder.setVisibility(View.VISIBLE);
                }

            } else {
                carpool_button_join.setText("订单查看");
                if (TextUtils.equals(callcaller, "1")) {
                    textisProxyOrder.setVisibility(View.VISIBLE);
                }
                // Normalises any value other than "0", null included, to "1", which the adapter
                // reads to give every row the replace label.
                whetherOrder = "1";
                carpool_button_join.setText("查看拼团");
                text_price.setVisibility(View.VISIBLE);
                relative_Carpooltype.setVisibility(View.VISIBLE);
                // oneselfmoney is a Double, so the amount prints in Double.toString form, e.g. a
                // money extra of 25 shows as 25.0.
                text_price.setText("金额" + oneselfmoney + "元");

                // The seat maximum picks the ride-type label: "4" and "3" have their own labels
                // and every other value, null included, gets the third, each followed by the count
                // itself.
                if (TextUtils.equals(oneselfmaxnum, "4")) {
                    carpooltype.setText("经济拼车•" + oneselfmaxnum + "人拼•");
                } else if (TextUtils.equals(oneselfmaxnum, "3")) {
                    carpooltype.setText("小资拼车•" + oneselfmaxnum + "人拼•");
                } else {
                    carpooltype.setText("豪华拼车•" + oneselfmaxnum + "人拼•");
                }
                text_needPeopleNum.setText("还差" + oneselfneednum + "人");
            }

            // The text after the last space is the time part, and characters 5 to 9 of starttime
            // are its month and day when the string is laid out as yyyy-MM-dd HH:mm, giving MM-dd
            // HH:mm-HH:mm before the suffix.
            String starthour = starttime.substring(starttime.lastIndexOf(" ") + 1);
            String satrtmonth = starttime.substring(5, 10);

            String endhour = endTime.substring(endTime.lastIndexOf(" ") + 1);
            time.setText(satrtmonth + " " + starthour + "-" + endhour + "出发");

            // mileage is in metres: dividing by 1000 and formatting with #####0.00 always gives
            // two decimals and at least one integer digit, e.g. "8000" shows as 8.00 km and "500"
            // as 0.50 km.
            double progress = Double.parseDouble(mileage) / 1000;
            DecimalFormat df = new DecimalFormat("#####0.00");
            String s = df.format(progress);
            text_mileage.setText("全程" + s + "km");

        } catch (Exception e) {
            e.printStackTrace();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        stroke_rv.setLayoutManager(linearLayoutManager);//创建默认的线性LayoutManager
        // setHasFixedSize tells RecyclerView that row changes do not change the list view's own
        // size.
        stroke_rv.setHasFixedSize(true);

        // The adapter gets this activity's list object and the phone and coordinates once;
        // whetherOrder, lastClick and the other trip fields it reads from the activity at bind and
        // click time.
        adapter = new joininglistAdapter(this, list, phone, startLat, startLng, endLat, endLng);
        stroke_rv.setAdapter(adapter);
        // Pull-to-refresh restarts both counters at page 1 and also refreshes the missing-seat
        // count.
        RefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                index = 1;
                searchindex = 1;
                initdata();
                initDetails();
                // The header closes and the loading dialog is dismissed as soon as initdata and
                // initDetails return, so during a pull-to-refresh the dialog opened by initdata
                // does not stay up while the reply is pending.
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });

        // Load-more advances both counters by one so initdata asks for the next page whichever
        // counter it sends; neither is 1 any more, so the reply is appended. Example: after page 1
        // both become 2 and up to 20 more rows follow the first 20.
        RefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                index = index + 1;
                searchindex = searchindex + 1;
                initdata();
                RefreshLayout.closeHeaderOrFooter();
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });

        RefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        RefreshLayout.setRefreshFooter(new ClassicsFooter(this));

        // Registered once, guarded against double registration, and unregistered in onDestroy; the
        // two onGetMessage methods receive String events and push CustomMessage objects on the
        // main thread.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    //查询某个位置附近的司机数量
    private void initNetwork() {
        // Sends both area codes, the start point and the phone; on code 1 with a data object it
        // reads headImg, nikeName and driverNum for the header, and any other reply leaves the
        // header as laid out.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("startAdcode", adcode);
        hashMap.put("endAdcode", endAdcode);
        hashMap.put("startLat", startLat);
        hashMap.put("startLng", startLng);
        hashMap.put("phone", phone);
        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/NearyByDriverNum", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A null reply is ignored.
                if (res == null) {
                    return;
                }
                try {
                    int code = res.getInt("code");
                    // A missing headImg, nikeName or driverNum key throws JSONException, which is
                    // caught below and leaves the header unchanged.
                    if (code == 1 && !res.isNull("data")) {//成功
                        JSONObject data = res.getJSONObject("data");
                        String headImg = data.getString("headImg");
                        String nikeName = data.getString("nikeName");
                        int driverNum = data.getInt("driverNum");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The same logo drawable serves as placeholder, for a null URL and
                                // after a failed load, so each of those cases shows the logo.
                                RequestOptions requestOptions = new RequestOptions()
                                        .placeholder(R.drawable.logo_image)//等待时的图片
                                        .fallback(R.drawable.logo_image)//url为空的图片
                                        .error(R.drawable.logo_image);//图片加载失败时
                                Glide.with(JoininglistxActivity.this).load(headImg).apply(requestOptions).into(user_circle_avatar);

                                username.setText(nikeName);
                                // The driver count is printed as a plain int after the label.
                                drivers_number.setText("附近司机：" + driverNum + "个");
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handles the four views registered in initView; each case first applies the shared 500 ms
     * debounce on lastClick.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                // A tap within 500 ms of the last accepted tap anywhere on the screen is dropped;
                // otherwise the current time becomes the new reference.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (systemService != null) {
                    systemService.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                }
                // The soft keyboard is hidden from the search box's window token before finish.
                finish();
                break;

            case R.id.image_delete:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Clears the search and goes back to page 1 of the unfiltered list.
                search_address_edit.setText("");
                index = 1;
                searchindex = 1;
                initdata();
                break;

            case R.id.carpool_button_join:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                // The meaning of the tap comes from the button's current text: the two no-order
                // labels from initView start the price and ride-type flow, and any other label,
                // set by initView or initDislay for an existing order, opens the group details
                // when both ids are known.
                if (TextUtils.equals(carpool_button_join.getText().toString(), "发起拼团") || TextUtils.equals(carpool_button_join.getText().toString(), "发起代叫")) {

                    HashMap<String, String> hashmap = new HashMap<>();
                    // regionId is sent under the adcode key and only when present; mileage and
                    // peopleNum1 go through String.valueOf, so a null field is sent as the text
                    // "null".
                    if (regionId != null) {
                        hashmap.put("adcode", regionId);
                    }
                    hashmap.put("mileage", String.valueOf(mileage));
                    hashmap.put("num", String.valueOf(peopleNum1));
                    hashmap.put("phone", phone);

                    // Opens the shared loading dialog; each reply branch below, onError included,
                    // closes it on the UI thread.
                    initloading();
                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/computeOrderMoneyByFixed", hashmap, this, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                int code = res.getInt("code");
                                String message = res.getString("message");
                                // On code 1 with data, the prices for two-, three- and four-seat
                                // rides arrive as strings and open the ride-type sheet; code 1
                                // without data and any other code show the server message.
                                if (code == 1) {
                                    if (!res.isNull("data")) {
                                        String two = res.getJSONObject("data").getString("two");
                                        String three = res.getJSONObject("data").getString("three");
                                        String four = res.getJSONObject("data").getString("four");
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                // peopleNum1 is parsed to an int here so
                                                // showTypeofride can grey out the ride types whose
                                                // seat count is not above the party size.
                                                showTypeofride(two, three, four, Integer.parseInt(peopleNum1));
                                            }
                                        });
                                    } else {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (loadingDialog != null) {
                                                    loadingDialog.dismiss();
                                                    loadingDialog = null;
                                                }
                                                ToastUtils.showToast(JoininglistxActivity.this, message);
                                            }
                                        });
                                    }

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            ToastUtils.showToast(JoininglistxActivity.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // Besides super.onError, a failed request only closes the loading dialog
                        // here.
                        public void onError(String error) {
                            super.onError(error);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });
                        }
                    });
                } else {
                    // Opens the group details for the order named by parentid and childid; with
                    // either id null the tap does nothing.
                    if (parentid != null && childid != null) {
                        Intent intent = new Intent(this, FailureJoininDetailsActivity.class);
                        intent.putExtra("suborderId", childid);
                        intent.putExtra("mainOrderId", parentid);
                        startActivity(intent);
                    }
                }
                break;

            case R.id.linear_personal:
                //个人详情
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();

                // Opens the order's own details screen with type "4", again only when both ids are
                // known.
                if (parentid != null && childid != null) {
                    Intent intent = new Intent(this, CarpoolFailureDetailsActivity.class);
                    intent.putExtra("subOrderId", childid);
                    intent.putExtra("mainOrderId", parentid);
                    intent.putExtra("type", "4");
                    startActivity(intent);
                }
                break;
        }
    }

    //初始化数据
    private void initdata() {
        // Builds the list request: the page key and addr depend on the search box, and the rest is
        // the trip itself (area codes, both coordinate pairs, time window, party size) with a
        // fixed page size of 20.
        HashMap<String, String> hashMap = new HashMap<>();
        // The box is read, not entered, to choose between index and searchindex; since both
        // counters always hold the same value, the choice only decides whether addr is sent.
        if (TextUtils.isEmpty(search_address_edit.getText().toString())) {
            hashMap.put("pageNum", String.valueOf(index));
        } else {
            hashMap.put("addr", entered);
            hashMap.put("pageNum", String.valueOf(searchindex));
        }

        hashMap.put("startAdcode", adcode);
        // caseEnd is always sent as the text "false".
        hashMap.put("caseEnd", String.valueOf(false));
        // excludeIsProxy mirrors callcaller and is left out for any value other than "0" or "1".
        if (TextUtils.equals(callcaller, "0")) {
            hashMap.put("excludeIsProxy", "0");
        } else if (TextUtils.equals(callcaller, "1")) {
            hashMap.put("excludeIsProxy", "1");
        }
        hashMap.put("startLat", startLat);
        hashMap.put("startLng", startLng);
        hashMap.put("endAdcode", endAdcode);
        hashMap.put("pageSize", "20");
        hashMap.put("phone", phone);
        hashMap.put("endLat", endLat);
        hashMap.put("endLng", endLng);
        // The trip's own time window is sent as startDate and endDate in the strings received from
        // the Intent.
        hashMap.put("endDate", endTime);
        hashMap.put("peopleNum", peopleNum1);
        hashMap.put("startDate", starttime);

        // Opens the loading dialog if none is up; each reply branch below closes it through a task
        // posted 400 ms later.
        initloading();
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/getSameJourneyListV3", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    int code = res.getInt("code");
                    // The reply is handled on the UI thread because it edits the list the adapter
                    // reads and changes view visibility.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Page 1 replaces the list and later pages append; clearing happens
                            // before the code check, so a failed page-1 reply also empties the
                            // list.
                            if (TextUtils.equals(String.valueOf(index), "1") || TextUtils.equals(String.valueOf(searchindex), "1")) {
                                list.clear();
                            }
                            if (code == 1) {//成功
                                try {
                                    if (!res.isNull("data")) {
                                        JSONArray jsonArray = res.getJSONObject("data").getJSONArray("records");
                                        // A non-empty page hides the placeholder, shows the list
                                        // and turns each record into a RecordsBean; a missing key
                                        // in any record throws JSONException, caught below, which
                                        // ends the loop at that record.
                                        if (jsonArray.length() > 0) {
                                            handler = new Handler();
                                            runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (loadingDialog != null) {
                                                        loadingDialog.dismiss();
                                                        loadingDialog = null;
                                                    }
                                                    handler.removeCallbacks(runnable);
                                                }
                                            };
                                            // The loading dialog closes 400 ms after the reply
                                            // rather than at once.
                                            handler.postDelayed(runnable, 400);

                                            place_rl.setVisibility(View.GONE);
                                            stroke_rv.setVisibility(View.VISIBLE);
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                RecordsBean recordsBean = new RecordsBean();
                                                recordsBean.setMainOrderId(jsonObject.getString("mainOrderId"));
                                                recordsBean.setStartAddr(jsonObject.getString("startAddr"));
                                                recordsBean.setEndAddr(jsonObject.getString("endAddr"));
                                                recordsBean.setStartTime(jsonObject.getString("startTime"));
                                                recordsBean.setStartDay(jsonObject.getString("startDay"));
                                                recordsBean.setEndTime(jsonObject.getString("endTime"));
                                                recordsBean.setMaxPeopleNum(jsonObject.getInt("maxPeopleNum"));
                                                recordsBean.setNeedPeopleNum(jsonObject.getInt("needPeopleNum"));
                                                recordsBean.setOrderStatus(jsonObject.getInt("mainOrderStatus"));
                                                // distance and endDistance are stored as doubles and
                                                // printed by the adapter with a km suffix.
                                                recordsBean.setDistance(jsonObject.getDouble("distance"));//距离起点
                                                recordsBean.setStartDateTime(jsonObject.getString("startDateTime"));
                                                recordsBean.setEndDateTime(jsonObject.getString("endDateTime"));
                                                recordsBean.setEnddistance(jsonObject.getDouble("endDistance"));//距离终点

                                                JSONArray userNames = jsonObject.getJSONArray("userNames");
                                                JSONArray userHeadImgs = jsonObject.getJSONArray("userHeadImgs");

                                                // A new list per record, so each RecordsBean keeps
                                                // its own names instead of sharing one list.
                                                list_name = new ArrayList<>();
                                                list_name.clear();
                                                for (int j = 0; j < userNames.length(); j++) {
                                                    String name_string = userNames.getString(j);
                                                    list_name.add(name_string);
                                                }
                                                recordsBean.setUserNames(list_name);


                                                list_img = new ArrayList<>();
                                                list_img.clear();
                                                for (int k = 0; k < userHeadImgs.length(); k++) {
                                                    String string_img = userHeadImgs.getString(k);
                                                    list_img.add(string_img);
                                                }
                                                recordsBean.setUserHeadImgs(list_img);

                                                list.add(recordsBean);
                                            }
                                            // One full redraw after all rows of the page are
                                            // added.
                                            adapter.notifyDataSetChanged();

                                        } else {
                                            // An empty page: on page 1 the list was just cleared,
                                            // so the placeholder takes the list's place; on later
                                            // pages the rows loaded so far stay visible and only
                                            // the dialog is closed.
                                            if (index <= 1) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        handler = new Handler();
                                                        runnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (loadingDialog != null) {
                                                                    loadingDialog.dismiss();
                                                                    loadingDialog = null;
                                                                }
                                                                handler.removeCallbacks(runnable);
                                                            }
                                                        };
                                                        handler.postDelayed(runnable, 400);

                                                        adapter.notifyDataSetChanged();
                                                        place_rl.setVisibility(View.VISIBLE);
                                                        stroke_rv.setVisibility(View.GONE);
                                                    }
                                                });
                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        handler = new Handler();
                                                        runnable = new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (loadingDialog != null) {
                                                                    loadingDialog.dismiss();
                                                                    loadingDialog = null;
                                                                }
                                                                handler.removeCallbacks(runnable);
                                                            }
                                                        };
                                                        handler.postDelayed(runnable, 400);

                                                        adapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }
                                    } else {
                                        // Code 1 without data keeps the current rows and views and
                                        // only redraws and closes the dialog.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                handler = new Handler();
                                                runnable = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (loadingDialog != null) {
                                                            loadingDialog.dismiss();
                                                            loadingDialog = null;
                                                        }
                                                        handler.removeCallbacks(runnable);
                                                    }
                                                };
                                                handler.postDelayed(runnable, 400);

                                                adapter.notifyDataSetChanged();
                                            }
                                        });
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else {
                                // Any code other than 1 shows the placeholder instead of the list;
                                // on page 1 the list was cleared above, while on later pages the
                                // loaded rows stay in the list but are hidden.
                                handler = new Handler();
                                runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        handler.removeCallbacks(runnable);
                                    }
                                };
                                handler.postDelayed(runnable, 400);

                                adapter.notifyDataSetChanged();
                                place_rl.setVisibility(View.VISIBLE);
                                stroke_rv.setVisibility(View.GONE);
                            }
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request shows the placeholder with the network image and hides the list;
            // the rows themselves stay in the list.
            public void onError(String error) {
                super.onError(error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handler = new Handler();
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                handler.removeCallbacks(runnable);
                            }
                        };
                        handler.postDelayed(runnable, 400);

                        place_rl.setVisibility(View.VISIBLE);
                        place_img.setImageResource(R.drawable.placeholder_network);
                        stroke_rv.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Runs after onCreate and after returning from any screen opened here, so every return reloads
     * page 1 and the missing-seat count; a loading dialog left from before is closed first so
     * initdata opens a fresh one.
     */
    @Override
    public void onResume() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        index = 1;
        searchindex = 1;
        initdata();
        initDetails();
        // super.onResume is called last, after the reloads are started.
        super.onResume();
    }

    //订单详情
    private void initDetails() {
        // Refreshes only the missing-seat text, and only when both ids are known; the phone is
        // added only when non-null.
        if (parentid != null && childid != null) {
            HashMap<String, String> hashmap = new HashMap<>();
            if (parentid != null) {
                hashmap.put("mainOrderId", parentid);
            }
            if (childid != null) {
                hashmap.put("subOrderId", childid);
            }
            if (phone != null) {
                hashmap.put("phone", phone);
            }

            NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashmap, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    if (res == null) {
                        return;
                    }
                    try {
                        int code = res.getInt("code");
                        if (code == 1) {
                            if (!res.isNull("data")) {
                                int needPeopleNum = res.getJSONObject("data").getInt("needPeopleNum");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The count is written only while the view's own
                                        // visibility is VISIBLE; otherwise the reply is dropped.
                                        if (text_needPeopleNum.getVisibility() == View.VISIBLE) {
                                            text_needPeopleNum.setText("还差" + needPeopleNum + "人");
                                        }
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
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Every edit resets both pages to 1 and reloads: an empty box hides the keyboard and loads the
     * unfiltered list, any other text is stored in entered and sent as addr. Example: typing three
     * characters sends three list requests, the last with the full text.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(search_address_edit.getText().toString())) {
            index = 1;
            searchindex = 1;
            InputMethodManager systemService = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (systemService != null) {
                systemService.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
            }
            initdata();

        } else {
            index = 1;
            searchindex = 1;
            entered = s.toString();
            initdata();
        }
    }

    /**
     * Row adapter for the group list; as an inner class it reads and writes the activity's
     * whetherOrder, lastClick, page counters and trip fields and starts screens through the
     * activity.
     */
    public class joininglistAdapter extends RecyclerView.Adapter<joininglistAdapter.ViewHolder> {

        Context context;
        List<RecordsBean> list;
        String phone, startLat, startLng, endLat, endlng;

        /**
         * list is the activity's own list object; phone and coordinates are copied once, so these
         * copies hold the values the activity had when initView ran.
         */
        public joininglistAdapter(Context context, List<RecordsBean> list, String phone, String startLat, String startLng, String endLat, String endLng) {
            this.context = context;
            this.list = list;
            this.phone = phone;
            this.startLat = startLat;
            this.startLng = startLng;
            this.endLat = endLat;
            this.endlng = endLng;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is inflated from startfragment_layout with attachToRoot false, as
            // RecyclerView requires.
            View inflate = LayoutInflater.from(context).inflate(R.layout.startfragment_layout, parent, false);
            return new ViewHolder(inflate);
        }

        /**
         * Fills one row from list.get(position) and wires its avatar and name strips, the row tap
         * (status check, then a details screen) and the button (join or replace check, then a
         * confirm, dialog or pay flow).
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
            // Marks the holder as not recyclable, so RecyclerView does not place it in the recycle
            // pool for reuse at another position.
            holder.setIsRecyclable(false);

            // After initView whetherOrder is always "0" or "1", so one of these two labels is
            // always set; the button handler compares the label against the same two strings.
            if (TextUtils.equals(whetherOrder, "0")) {
                holder.button_examine.setText("加入拼团");
            } else if (TextUtils.equals(whetherOrder, "1")) {
                holder.button_examine.setText("更换拼团");
            }
            holder.startaddress.setText(list.get(position).getStartAddr());
            holder.endaddress.setText(list.get(position).getEndAddr());
            // Distances print in Double form with a km suffix, e.g. 1.5 shows as 1.5km.
            holder.distance.setText("距起点" + list.get(position).getDistance() + "km");
            holder.text_enddistance.setText("距终点" + list.get(position).getEnddistance() + "km");

            // Start day, start time and end time come straight from the record, joined as day
            // time-time.
            holder.time.setText(list.get(position).getStartDay() + " " + list.get(position).getStartTime() + "-" + list.get(position).getEndTime() + " 出发");
            holder.number.setText("还差" + list.get(position).getNeedPeopleNum() + "人");

            // A seat maximum of 2, 3 or 4 selects the ride-type label; any other value leaves the
            // layout's text.
            if (list.get(position).getMaxPeopleNum() == 2) {
                holder.carpooltype.setText("豪华拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            } else if (list.get(position).getMaxPeopleNum() == 3) {
                holder.carpooltype.setText("小资拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            } else if (list.get(position).getMaxPeopleNum() == 4) {
                holder.carpooltype.setText("经济拼车•" + list.get(position).getMaxPeopleNum() + "人拼•");
            }

            //图片
            if (holder.recyclerview_img.getLayoutManager() == null) {
                // Manager and adapter are created only when the holder has none yet, so a holder
                // bound again keeps the image list it was first given.
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                    //禁止嵌套RecyclerView滑动
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                };
                holder.recyclerview_img.setLayoutManager(layoutManager);
            }
            if (holder.recyclerview_img.getAdapter() == null) {
                ImageAdapterlist imageadapter = new ImageAdapterlist(context, list.get(position).getUserHeadImgs());
                holder.recyclerview_img.setAdapter(imageadapter);
            }
            // Every avatar after the first gets a left offset of -30 px, so each overlaps the one
            // before it; the item at child position 0 keeps its normal place.
            holder.recyclerview_img.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    if (parent.getChildPosition(view) != 0) {
                        outRect.left = -30;
                    }
                }
            });

            //姓名
            if (holder.recyclerview_name.getLayoutManager() == null) {
                LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false) {
                    //禁止嵌套RecyclerView滑动
                    @Override
                    public boolean canScrollHorizontally() {
                        return false;
                    }
                };
                holder.recyclerview_name.setLayoutManager(layoutManager);
            }
            // Same first-bind rule for the name strip: its NameAdapterlist gets the record's name
            // list once.
            if (holder.recyclerview_name.getAdapter() == null) {
                NameAdapterlist nameadapter = new NameAdapterlist(context, list.get(position).getUserNames());
                holder.recyclerview_name.setAdapter(nameadapter);
            }

            //点击嵌套列表时触发条目点击
            holder.recyclerview_img.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        holder.itemView.performClick();
                    }
                    return false;
                }
            });
            //点击嵌套列表时触发条目点击
            holder.recyclerview_name.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        holder.itemView.performClick();
                    }
                    return false;
                }
            });

            // Row tap: after the shared 500 ms debounce, asks the server for the main order's
            // status and acts on the data string.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick <= 500) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();

                    HashMap<String, String> hashmap = new HashMap<>();
                    // Only the main order id and the phone are sent.
                    hashmap.put("mainOrderId", list.get(position).getMainOrderId());
                    hashmap.put("phone", phone);
                    NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findMainOrderStatus", hashmap, context, new NetworkUtils.HttpCallback() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            if (res == null) {
                                return;
                            }
                            try {
                                int code = res.getInt("code");
                                String message = res.getString("message");
                                if (code == 1) {
                                    // An empty data string ends handling silently; values outside
                                    // "0" to "6" fall through the switch with no effect.
                                    String data = res.getString("data");
                                    if (TextUtils.isEmpty(data)) {
                                        return;
                                    }
                                    switch (data) {
                                        case "0":
                                            // Status "0": the number of head images picks the
                                            // screen, one opening StartOneDetailsActivity for
                                            // result 200 and more than one JoinInDetailsActivity
                                            // for result 202 with type "0"; an empty list opens
                                            // nothing. Both results return to onActivityResult.
                                            ArrayList<String> subUserImgs = list.get(position).getUserHeadImgs();
                                            if (subUserImgs.size() != 0) {
                                                if (subUserImgs.size() == 1) {
                                                    Intent intent = new Intent(context, StartOneDetailsActivity.class);
                                                    // startLat, startLng and endLat here resolve to the
                                                    // adapter's copies and endLng to the activity's
                                                    // field; all were filled from the same values. Most
                                                    // extra keys carry a trailing s, unlike those of the
                                                    // join flow.
                                                    intent.putExtra("startLats", startLat);
                                                    intent.putExtra("startLngs", startLng);
                                                    intent.putExtra("endLats", endLat);
                                                    intent.putExtra("endLngs", endLng);
                                                    intent.putExtra("mainOrderId", list.get(position).getMainOrderId());
                                                    intent.putExtra("whetherOrders", whetherOrder);
                                                    intent.putExtra("callcaller", callcaller);
                                                    intent.putExtra("endAdcode", endAdcode);
                                                    intent.putExtra("endAddressDetailss", endAddressDetails);
                                                    intent.putExtra("endAdcodeNames", endAdcodeName);
                                                    intent.putExtra("adcodes", adcode);
                                                    intent.putExtra("startAdcodeNames", startAdcodeName);
                                                    intent.putExtra("startAddressDetailss", startAddressDetails);
                                                    intent.putExtra("oneselfid", oneselfid);
                                                    intent.putExtra("mileages", mileage);
                                                    intent.putExtra("list", "startimg");
                                                    intent.putExtra("peopleNum", peopleNum1);
                                                    intent.putExtra("starttime", starttime);
                                                    intent.putExtra("endTime", endTime);
                                                    if (exceptionCase1 != null) {
                                                        intent.putExtra("exceptionCase", exceptionCase1);
                                                    }
                                                    if (rider_phone != null) {
                                                        intent.putExtra("rider_phone", rider_phone);
                                                    }
                                                    startActivityForResult(intent, 200);

                                                } else {
                                                    Intent intent = new Intent(context, JoinInDetailsActivity.class);
                                                    intent.putExtra("startLats", startLat);
                                                    intent.putExtra("startLngs", startLng);
                                                    intent.putExtra("endLats", endLat);
                                                    intent.putExtra("endLngs", endLng);
                                                    intent.putExtra("mainOrderId", list.get(position).getMainOrderId());
                                                    intent.putExtra("whetherOrders", whetherOrder);
                                                    intent.putExtra("type", "0");
                                                    intent.putExtra("callcaller", callcaller);
                                                    intent.putExtra("endAdcode", endAdcode);
                                                    intent.putExtra("endAddressDetailss", endAddressDetails);
                                                    intent.putExtra("endAdcodeNames", endAdcodeName);
                                                    intent.putExtra("adcodes", adcode);
                                                    intent.putExtra("startAdcodeNames", startAdcodeName);
                                                    intent.putExtra("startAddressDetailss", startAddressDetails);
                                                    intent.putExtra("oneselfid", oneselfid);

                                                    intent.putExtra("mileages", mileage);
                                                    intent.putExtra("peopleNum", peopleNum1);

                                                    if (exceptionCase1 != null) {
                                                        intent.putExtra("exceptionCase", exceptionCase1);
                                                    }
                                                    if (rider_phone != null) {
                                                        intent.putExtra("rider_phone", rider_phone);
                                                    }
                                                    intent.putExtra("starttime", starttime);
                                                    intent.putExtra("endTime", endTime);
                                                    startActivityForResult(intent, 202);
                                                }
                                            }
                                            break;

                                        // Statuses "1" to "4" and "5" to "6" show a toast and
                                        // redraw the current rows; unlike the same statuses from
                                        // the button's check, they do not reload the list.
                                        case "1":
                                        case "2":
                                        case "3":
                                        case "4":
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(JoininglistxActivity.this, "订单已拼成");
                                                    notifyDataSetChanged();
                                                }
                                            });
                                            break;

                                        case "5":
                                        case "6":
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(JoininglistxActivity.this, "订单已失效");
                                                    notifyDataSetChanged();
                                                }
                                            });
                                            break;
                                    }
                                } else {
                                    // A code other than 1 shows the server's message.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(JoininglistxActivity.this, message);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            // Join or replace button with a longer 1000 ms debounce, still sharing lastClick with
            // every other tap.
            holder.button_examine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick <= 1000) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();

                    // A need count of 0 stops here with a toast and sends no request.
                    if (list.get(position).getNeedPeopleNum() == 0) {
                        ToastUtils.showToast(JoininglistxActivity.this, "座位不足");
                    } else {
                        // The trimmed label set in onBindViewHolder picks the request; any other
                        // text does nothing.
                        if (TextUtils.equals(holder.button_examine.getText().toString().trim(), "加入拼团")) {
                            // Join check: joinOrReplace "0" plus the rider's own start and end
                            // points and times and the start area code.
                            HashMap<String, String> hashadd = new HashMap<>();
                            hashadd.put("joinMainOrderId", list.get(position).getMainOrderId());
                            hashadd.put("phone", phone);
                            hashadd.put("joinOrReplace", String.valueOf(0));
                            hashadd.put("myEndLat", endLat);
                            hashadd.put("myEndLng", endlng);
                            hashadd.put("myEndTime", endTime);
                            hashadd.put("myStartLat", startLat);
                            hashadd.put("myStartLng", startLng);
                            hashadd.put("myStartTime", starttime);
                            hashadd.put("startAdcode", adcode);
                            NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck", hashadd, context, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    if (res == null) {
                                        return;
                                    }
                                    try {
                                        int code = res.getInt("code");
                                        String message = res.getString("message");
                                        if (code == 1) {
                                            if (!res.isNull("data")) {
                                                String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                                // A missing isWarnFrame, canNext, warnFrameTitle or
                                                // warnFrameContent key throws JSONException and
                                                // drops the whole reply.
                                                boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                                boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                                String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                                String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // An empty mainStatus ends here; other unknown
                                                        // values fall through the switch.
                                                        if (TextUtils.isEmpty(mainStatus)) {
                                                            return;
                                                        }
                                                        switch (mainStatus) {
                                                            case "0":
                                                                // Status "0": with a warning frame the rider sees
                                                                // initwhethercancel, whose confirm goes on only when
                                                                // canNext; without one the order is confirmed at
                                                                // once through initDetermineorder with the group's
                                                                // start and end date-times and seat maximum.
                                                                if (isWarnFrame) {
                                                                    initwhethercancel(warnFrameTitle, list, position, warnFrameContent, canNext);
                                                                } else {
                                                                    initDetermineorder(list.get(position).getStartDateTime(), list.get(position).getEndDateTime(), list.get(position).getMainOrderId(), list.get(position).getMaxPeopleNum(), rider_phone);
                                                                }
                                                                break;

                                                            // Statuses "1" to "4" and "5" to "6" show a toast
                                                            // and reload the list from page 1.
                                                            case "1":
                                                            case "2":
                                                            case "3":
                                                            case "4":
                                                                ToastUtils.showToast(JoininglistxActivity.this, "订单已拼成");
                                                                index = 1;
                                                                searchindex = 1;
                                                                initdata();
                                                                break;

                                                            case "5":
                                                            case "6":
                                                                ToastUtils.showToast(JoininglistxActivity.this, "订单已失效");
                                                                index = 1;
                                                                searchindex = 1;
                                                                initdata();
                                                                break;
                                                        }
                                                    }
                                                });

                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showToast(JoininglistxActivity.this, message);
                                                    }
                                                });
                                            }

                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(JoininglistxActivity.this, message);
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                        } else if (TextUtils.equals(holder.button_examine.getText().toString().trim(), "更换拼团")) {
                            // Replace check: joinOrReplace "1" with the rider's current sub-order
                            // (oneselfid) instead of trip points and times.
                            HashMap<String, String> hashreplace = new HashMap<>();
                            hashreplace.put("joinMainOrderId", list.get(position).getMainOrderId());
                            hashreplace.put("phone", phone);
                            hashreplace.put("joinOrReplace", String.valueOf(1));
                            hashreplace.put("mySubOrderId", oneselfid);
                            NetworkUtils.sendPost("https://api.carpool.example//userCarpool/order/joinCheck", hashreplace, context, new NetworkUtils.HttpCallback() {
                                @Override
                                public void onSuccess(JSONObject res) {
                                    if (res == null) {
                                        return;
                                    }
                                    try {
                                        int code = res.getInt("code");
                                        String message = res.getString("message");
                                        if (code == 1) {
                                            if (!res.isNull("data")) {
                                                String mainStatus = res.getJSONObject("data").getString("mainStatus");
                                                boolean isWarnFrame = res.getJSONObject("data").getBoolean("isWarnFrame");
                                                boolean canNext = res.getJSONObject("data").getBoolean("canNext");
                                                String warnFrameTitle = res.getJSONObject("data").getString("warnFrameTitle");
                                                String warnFrameContent = res.getJSONObject("data").getString("warnFrameContent");

                                                // The pay values are copied into the replace fields
                                                // on the callback's thread, before the UI runnable
                                                // below reads them.
                                                if (canNext) {
                                                    replacepreOrderId = res.getJSONObject("data").getString("preOrderId");
                                                    replaceisNoPayment = res.getJSONObject("data").getBoolean("isNoPayment");
                                                    replacepayOrderId = res.getJSONObject("data").getString("payOrderId");
                                                    replaceamount = res.getJSONObject("data").getString("amount");
                                                    replacepeopleNum = res.getJSONObject("data").getString("peopleNum");
                                                    replacemileage = res.getJSONObject("data").getString("mileage");
                                                    replacecarPeopleType = res.getJSONObject("data").getInt("carPeopleType");
                                                }

                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (TextUtils.isEmpty(mainStatus)) {
                                                            return;
                                                        }
                                                        switch (mainStatus) {
                                                            case "0":
                                                                if (isWarnFrame) {
                                                                    // With a warning frame, a reply that allows going on
                                                                    // and is flagged isNoPayment gets dialog_nopayment,
                                                                    // which confirms through a request without the pay
                                                                    // screen; any other warning gets dialog_nopayment1,
                                                                    // which opens the pay screen only if canNext.
                                                                    if (replaceisNoPayment && canNext) {
                                                                        if (dialog1 == null) {
                                                                            dialog1 = dialog_nopayment(JoininglistxActivity.this, replacepreOrderId, replacepayOrderId, warnFrameContent, replaceisNoPayment, warnFrameTitle);
                                                                            if (!isFinishing()) {
                                                                                dialog1.show();
                                                                            }
                                                                        } else {
                                                                            // A new dialog replaces the earlier one only when
                                                                            // that one is no longer showing; a visible one stays
                                                                            // and this reply is dropped.
                                                                            if (!dialog1.isShowing()) {
                                                                                dialog1 = dialog_nopayment(JoininglistxActivity.this, replacepreOrderId, replacepayOrderId, warnFrameContent, replaceisNoPayment, warnFrameTitle);
                                                                                if (dialog1 != null && !isFinishing()) {
                                                                                    dialog1.show();
                                                                                }
                                                                            }
                                                                        }

                                                                    } else {
                                                                        if (dialog1 == null) {
                                                                            dialog1 = dialog_nopayment1(JoininglistxActivity.this, canNext, warnFrameTitle, warnFrameContent, replaceamount, replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replacepreOrderId);
                                                                            if (!isFinishing()) {
                                                                                dialog1.show();
                                                                            }
                                                                        } else {
                                                                            if (!dialog1.isShowing()) {
                                                                                dialog1 = dialog_nopayment1(JoininglistxActivity.this, canNext, warnFrameTitle, warnFrameContent, replaceamount, replacepeopleNum, String.valueOf(replacecarPeopleType), replacemileage, replacepreOrderId);
                                                                                if (dialog1 != null && !isFinishing()) {
                                                                                    dialog1.show();
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                } else {
                                                                    // Without a warning frame the pay screen opens
                                                                    // directly with request code 100 when canNext,
                                                                    // otherwise nothing happens.
                                                                    if (canNext) {
                                                                        Intent intent_pay = new Intent(JoininglistxActivity.this, CarpoolPayActivity.class);
                                                                        intent_pay.putExtra("preOrderId", replacepreOrderId);
                                                                        intent_pay.putExtra("amount", replaceamount);
                                                                        intent_pay.putExtra("peopleNum", replacepeopleNum);
                                                                        intent_pay.putExtra("carPeopleType", String.valueOf(replacecarPeopleType));
                                                                        intent_pay.putExtra("mileage", replacemileage);
                                                                        intent_pay.putExtra("code", 100);
                                                                        startActivityForResult(intent_pay, 100);
                                                                    }
                                                                }
                                                                break;

                                                            case "1":
                                                            case "2":
                                                            case "3":
                                                            case "4":
                                                                ToastUtils.showToast(JoininglistxActivity.this, "订单已拼成");
                                                                index = 1;
                                                                searchindex = 1;
                                                                initdata();
                                                                break;

                                                            case "5":
                                                            case "6":
                                                                ToastUtils.showToast(JoininglistxActivity.this, "订单已失效");
                                                                index = 1;
                                                                searchindex = 1;
                                                                initdata();
                                                                break;
                                                        }
                                                    }
                                                });

                                            } else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showToast(JoininglistxActivity.this, message);
                                                    }
                                                });
                                            }

                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showToast(JoininglistxActivity.this, message);
                                                }
                                            });
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }

        /**
         * Backed by the activity's list, so it reflects every clear and append once
         * notifyDataSetChanged runs.
         */
        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Looks up the row's views once per inflated row so binding does not search the layout
         * again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            private TextView startaddress;
            private TextView endaddress;
            private TextView distance;
            private TextView time;
            private TextView number;
            private Button button_examine;
            private TextView carpooltype;
            private RecyclerView recyclerview_img;
            private RecyclerView recyclerview_name;
            private TextView text_enddistance;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                startaddress = (TextView) itemView.findViewById(R.id.startaddress);
                endaddress = (TextView) itemView.findViewById(R.id.endaddress);
                distance = (TextView) itemView.findViewById(R.id.distance);
                time = (TextView) itemView.findViewById(R.id.time);
                number = (TextView) itemView.findViewById(R.id.number);
                button_examine = (Button) itemView.findViewById(R.id.button_examine);
                carpooltype = (TextView) itemView.findViewById(R.id.carpooltype);
                recyclerview_img = (RecyclerView) itemView.findViewById(R.id.recyclerview_img);
                recyclerview_name = (RecyclerView) itemView.findViewById(R.id.recyclerview_name);
                text_enddistance = (TextView) itemView.findViewById(R.id.text_enddistance);
            }
        }
    }

    //取消弹窗
    private void initwhethercancel(String warnFrameTitle, List<RecordsBean> list, int position, String warnFrameContent, Boolean canNext) {
        // Warning dialog before joining: full screen, no title, non-cancelable so only its two
        // buttons close it; confirm continues to initDetermineorder only when canNext, and any
        // exception while building it is only printed.
        try {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            Drawable d = new ColorDrawable(ContextCompat.getColor(this, R.color.line_font));
            // Alpha 200 of 255 makes the line_font background about 78% opaque, so the list shows
            // faintly behind the dialog.
            d.setAlpha(200);
            dialog.setContentView(R.layout.replace_layout);
            Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(d);

            Button button_determine = (Button) dialog.findViewById(R.id.confirm);
            Button button_manymore = (Button) dialog.findViewById(R.id.cancel);
            TextView cancel_text = (TextView) dialog.findViewById(R.id.text_premsg);
            TextView cancel_title = (TextView) dialog.findViewById(R.id.customText);
            cancel_title.setText(warnFrameTitle);
            cancel_text.setText(warnFrameContent);

            button_determine.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The group is looked up by position in list when confirm is tapped, not when
                    // the dialog opens.
                    if (canNext) {
                        dialog.dismiss();
                        initDetermineorder(list.get(position).getStartDateTime(), list.get(position).getEndDateTime(), list.get(position).getMainOrderId(), list.get(position).getMaxPeopleNum(), rider_phone);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            button_manymore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //多人拼展示弹窗
    private void showTypeofride(String two, String three, String four, int peopleNum) {
        // Bottom sheet for choosing the ride type of a new group: shows the three prices, disables
        // the types whose seat count is not above peopleNum, stores the pick in maxNum and calls
        // initDetermineorder1 on confirm.
        try {
            final Dialog dialog_typeofride = new Dialog(this);
            dialog_typeofride.requestWindowFeature(Window.FEATURE_NO_TITLE);//不显示标题
            Objects.requireNonNull(dialog_typeofride.getWindow()).setWindowAnimations(R.style.BottomDialog_Animation);//添加动画
            dialog_typeofride.setContentView(R.layout.carpool_typeofride);//完善布局
            dialog_typeofride.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);//布局满屏显示
            dialog_typeofride.getWindow().setGravity(Gravity.BOTTOM);//底部显示
            dialog_typeofride.getWindow().setBackgroundDrawableResource(R.drawable.bg_dilog_up);//设置背景

            ImageView iv_typeofride = (ImageView) dialog_typeofride.findViewById(R.id.iv_typeofride);
            LinearLayout linearcheck_carpooltype_one = (LinearLayout) dialog_typeofride.findViewById(R.id.linearcheck_carpooltype_one);
            LinearLayout linearcheck_carpooltype_two = (LinearLayout) dialog_typeofride.findViewById(R.id.linearcheck_carpooltype_two);
            LinearLayout lienarcheck_carpooltype_three = (LinearLayout) dialog_typeofride.findViewById(R.id.lienarcheck_carpooltype_three);
            Button carpool_bt_typeofride = (Button) dialog_typeofride.findViewById(R.id.carpool_bt_typeofride);

            CheckBox check_carpooltype_one = (CheckBox) dialog_typeofride.findViewById(R.id.check_carpooltype_one);
            CheckBox check_carpooltype_two = (CheckBox) dialog_typeofride.findViewById(R.id.check_carpooltype_two);
            CheckBox check_carpooltype_three = (CheckBox) dialog_typeofride.findViewById(R.id.check_carpooltype_three);

            TextView twopeople = (TextView) dialog_typeofride.findViewById(R.id.twopeople);
            TextView threepeople = (TextView) dialog_typeofride.findViewById(R.id.threepeople);
            TextView fourpeople = (TextView) dialog_typeofride.findViewById(R.id.fourpeople);

            TextView text_two = (TextView) dialog_typeofride.findViewById(R.id.text_two);
            TextView text_three = (TextView) dialog_typeofride.findViewById(R.id.text_three);
            TextView text_four = (TextView) dialog_typeofride.findViewById(R.id.text_four);

            // The three prices are shown as received, wrapped in full-width parentheses with a
            // currency sign.
            twopeople.setText("（¥" + two + "）");
            threepeople.setText("（¥" + three + "）");
            fourpeople.setText("（¥" + four + "）");
            // Party 1 enables all three rows; 2 disables the two-seat row and greys its texts; 3
            // disables the two- and three-seat rows; any other value resets the two- and
            // three-seat texts to the normal colour without touching enabled state. Example: a
            // party of 3 can only pick the four-seat row.
            if (peopleNum == 1) {
                linearcheck_carpooltype_one.setEnabled(true);
                linearcheck_carpooltype_two.setEnabled(true);
                lienarcheck_carpooltype_three.setEnabled(true);
                text_two.setTextColor(Color.parseColor("#333333"));
                text_three.setTextColor(Color.parseColor("#333333"));
                text_four.setTextColor(Color.parseColor("#333333"));

            } else if (peopleNum == 2) {
                text_two.setTextColor(Color.parseColor("#FFCCCCCC"));
                twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                linearcheck_carpooltype_one.setEnabled(false);

            } else if (peopleNum == 3) {
                text_two.setTextColor(Color.parseColor("#FFCCCCCC"));
                twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                linearcheck_carpooltype_one.setEnabled(false);

                text_three.setTextColor(Color.parseColor("#FFCCCCCC"));
                threepeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                linearcheck_carpooltype_two.setEnabled(false);

            } else {
                text_two.setTextColor(Color.parseColor("#333333"));
                twopeople.setTextColor(Color.parseColor("#333333"));

                text_three.setTextColor(Color.parseColor("#333333"));
                threepeople.setTextColor(Color.parseColor("#333333"));

            }

            iv_typeofride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each option uses a shorter 300 ms debounce on the shared lastClick.
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    dialog_typeofride.dismiss();
                }
            });

            linearcheck_carpooltype_one.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();

                    // Picking a row stores its seat count in maxNum, checks only its box and gives
                    // its price the highlight colour while resetting the others.
                    maxNum = 2;
                    check_carpooltype_one.setChecked(true);
                    check_carpooltype_two.setChecked(false);
                    check_carpooltype_three.setChecked(false);

                    twopeople.setTextColor(Color.parseColor("#FF4B38"));
                    threepeople.setTextColor(Color.parseColor("#333333"));
                    fourpeople.setTextColor(Color.parseColor("#333333"));
                }
            });

            linearcheck_carpooltype_two.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    maxNum = 3;
                    check_carpooltype_one.setChecked(false);
                    check_carpooltype_two.setChecked(true);
                    check_carpooltype_three.setChecked(false);

                    // With a party of 2 the two-seat price keeps its grey when three seats are
                    // picked.
                    if (peopleNum == 2) {
                        threepeople.setTextColor(Color.parseColor("#FF4B38"));
                        twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                        fourpeople.setTextColor(Color.parseColor("#333333"));
                    } else {
                        threepeople.setTextColor(Color.parseColor("#FF4B38"));
                        twopeople.setTextColor(Color.parseColor("#333333"));
                        fourpeople.setTextColor(Color.parseColor("#333333"));
                    }
                }
            });

            lienarcheck_carpooltype_three.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick <= 300) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();
                    maxNum = 4;
                    check_carpooltype_one.setChecked(false);
                    check_carpooltype_two.setChecked(false);
                    check_carpooltype_three.setChecked(true);

                    // Four seats: a party of 3 keeps both smaller prices grey, a party of 2 keeps
                    // only the two-seat price grey, and any other party resets both to the normal
                    // colour.
                    if (peopleNum == 3) {
                        fourpeople.setTextColor(Color.parseColor("#FF4B38"));
                        twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                        threepeople.setTextColor(Color.parseColor("#FFCCCCCC"));

                    } else if (peopleNum == 2) {
                        fourpeople.setTextColor(Color.parseColor("#FF4B38"));
                        twopeople.setTextColor(Color.parseColor("#FFCCCCCC"));
                        threepeople.setTextColor(Color.parseColor("#333333"));

                    } else {
                        fourpeople.setTextColor(Color.parseColor("#FF4B38"));
                        twopeople.setTextColor(Color.parseColor("#333333"));
                        threepeople.setTextColor(Color.parseColor("#333333"));
                    }
                }
            });

            carpool_bt_typeofride.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastClick <= 200) {
                        return;
                    }
                    lastClick = System.currentTimeMillis();

                    // Confirm needs one of the three boxes checked; it then closes the sheet and
                    // creates the order with the stored maxNum, and with none checked shows a
                    // toast.
                    if (check_carpooltype_one.isChecked() || check_carpooltype_two.isChecked() || check_carpooltype_three.isChecked()) {
                        dialog_typeofride.dismiss();
                        initDetermineorder1();
                    } else {
                        ToastUtils.showToast(JoininglistxActivity.this, "请选择拼车类型");
                    }
                }
            });
            // Not cancelable, so only the close icon or a confirmed pick closes the sheet.
            dialog_typeofride.setCancelable(false);
            dialog_typeofride.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //加入拼团确定订单
    private void initDetermineorder(String startTime, String endTime, String mainorderId, int mun, String edit_phone) {
        // Confirm for joining a listed group (prepareOrderType "1", joinOrderId set): the rider's
        // trip plus the group's start and end date-times and seat maximum. A reply with data opens
        // the pay screen for result 100; other replies show the server message. No loading dialog
        // is shown for this request.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("endAdcode", endAdcode);
        hashMap.put("endAddressDetails", endAddressDetails);
        hashMap.put("endLat", String.valueOf(endLat));
        hashMap.put("endAdcodeName", endAdcodeName);
        hashMap.put("endLng", String.valueOf(endLng));
        hashMap.put("startAdcode", adcode);
        hashMap.put("startAdcodeName", startAdcodeName);
        hashMap.put("startLng", String.valueOf(startLng));
        hashMap.put("startAddressDetails", startAddressDetails);
        hashMap.put("startLat", String.valueOf(startLat));
        // The group's times are sent only when non-null.
        if (endTime != null) {
            hashMap.put("endLeaveTime", endTime);
        }
        if (startTime != null) {
            hashMap.put("startLeaveTime", startTime);
        }

        hashMap.put("orderMaxPeopleNum", String.valueOf(mun));
        // isProxy follows callcaller; for "1" the rider phone passed in as edit_phone is added as
        // riderPhone.
        if (TextUtils.equals(callcaller, "0")) {
            hashMap.put("isProxy", "0");
        } else if (TextUtils.equals(callcaller, "1")) {
            hashMap.put("isProxy", "1");
            hashMap.put("riderPhone", edit_phone);
        }
        hashMap.put("mileage", mileage);
        hashMap.put("orderSource", "0");
        hashMap.put("peopleNum", String.valueOf(peopleNum1));
        hashMap.put("phone", phone);
        // prepareOrderType "1" marks this confirm as a join, against "0" in initDetermineorder1.
        hashMap.put("prepareOrderType", "1");
        hashMap.put("joinOrderId", mainorderId);
        if (exceptionCase1 != null) {
            hashMap.put("exceptionCase", exceptionCase1);
        }
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/confirm", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    int code = res.getInt("code");
                    String message = res.getString("message");
                    if (code == 1) {
                        if (!res.isNull("data")) {
                            JSONObject data = res.getJSONObject("data");
                            String amount = data.getString("amount");
                            String peopleNum = data.getString("peopleNum");
                            String carPeopleType = data.getString("carPeopleType");
                            String mileage = data.getString("mileage");
                            String preOrderId = data.getString("preOrderId");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The pay screen's result 100 returns to onActivityResult,
                                    // which reloads the order through initDislay.
                                    Intent intent_pay = new Intent(JoininglistxActivity.this, CarpoolPayActivity.class);
                                    intent_pay.putExtra("preOrderId", preOrderId);
                                    intent_pay.putExtra("amount", amount);
                                    intent_pay.putExtra("peopleNum", peopleNum);
                                    intent_pay.putExtra("carPeopleType", carPeopleType);
                                    intent_pay.putExtra("mileage", mileage);
                                    intent_pay.putExtra("code", 100);
                                    startActivityForResult(intent_pay, 100);
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(JoininglistxActivity.this, message);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showToast(JoininglistxActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Any of the three listed events finishes this screen; other strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String event) {
        if (TextUtils.equals(event, "dropout")) {
            finish();

        } else if (TextUtils.equals(event, "cancel")) {
            finish();

        } else if (TextUtils.equals(event, "closeorderlist")) {
            finish();
        }
    }

    /**
     * Unregisters from EventBus and closes a loading dialog still up before super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        super.onDestroy();
    }

    //发起拼团---code=100
    private void initDetermineorder1() {
        // Confirm for a new group (prepareOrderType "0", no joinOrderId): the trip, the party size
        // and the seat maximum picked in showTypeofride. Unlike initDetermineorder it opens and
        // closes the loading dialog and stores the amount in the field.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("orderMaxPeopleNum", String.valueOf(maxNum));
        hashMap.put("endAdcode", endAdcode);
        hashMap.put("endAddressDetails", endAddressDetails);
        hashMap.put("endLat", String.valueOf(endLat));
        hashMap.put("endAdcodeName", endAdcodeName);
        hashMap.put("endLng", String.valueOf(endLng));
        if (endTime != null) {
            hashMap.put("endLeaveTime", endTime);
        }
        if (starttime != null) {
            hashMap.put("startLeaveTime", starttime);
        }
        hashMap.put("startLat", String.valueOf(startLat));
        hashMap.put("mileage", String.valueOf(mileage));
        hashMap.put("orderSource", "0");
        hashMap.put("peopleNum", String.valueOf(peopleNum1));
        hashMap.put("phone", phone);
        hashMap.put("prepareOrderType", "0");
        hashMap.put("startAdcode", String.valueOf(adcode));
        hashMap.put("startAdcodeName", startAdcodeName);
        hashMap.put("startLng", String.valueOf(startLng));
        hashMap.put("startAddressDetails", startAddressDetails);
        // For callcaller "1" the rider_phone field is sent as riderPhone.
        if (TextUtils.equals(callcaller, "0")) {
            hashMap.put("isProxy", "0");
        } else if (TextUtils.equals(callcaller, "1")) {
            hashMap.put("isProxy", "1");
            hashMap.put("riderPhone", rider_phone);
        }
        if (exceptionCase1 != null) {
            hashMap.put("exceptionCase", exceptionCase1);
        }
        // The loading dialog is closed in each reply branch and in onError.
        initloading();
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/confirm", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    int code = res.getInt("code");
                    String message = res.getString("message");
                    if (code == 1) {
                        if (!res.isNull("data")) {
                            JSONObject data = res.getJSONObject("data");
                            // Only amount goes to the field; the other reply values are locals
                            // captured by the UI runnable.
                            amount = data.getString("amount");
                            String peopleNum = data.getString("peopleNum");
                            String carPeopleType = data.getString("carPeopleType");
                            String mileage = data.getString("mileage");
                            String preOrderId = data.getString("preOrderId");

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    Intent intent_pay = new Intent(JoininglistxActivity.this, CarpoolPayActivity.class);
                                    intent_pay.putExtra("preOrderId", preOrderId);
                                    intent_pay.putExtra("amount", amount);
                                    intent_pay.putExtra("peopleNum", peopleNum);
                                    intent_pay.putExtra("carPeopleType", carPeopleType);
                                    intent_pay.putExtra("mileage", mileage);
                                    intent_pay.putExtra("code", 100);
                                    startActivityForResult(intent_pay, 100);
                                }
                            });

                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                    ToastUtils.showToast(JoininglistxActivity.this, message);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                ToastUtils.showToast(JoininglistxActivity.this, message);
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed request only closes the loading dialog besides super.onError.
            public void onError(String error) {
                super.onError(error);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                });
            }
        });
    }

    /**
     * Push handler: acts only while isCurrentPage is 1 and others is 0, and only on messages whose
     * subOrderId equals childid and whose orderType is "10"; orderStatus "0" reloads in place, "1"
     * opens CarpoolFailureDetailsActivity and finishes, "16" opens
     * CarpoolCancellationDetailsActivity a second later and finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage customMessage) {

        Log.e("TAG", "拼团列表------------" + customMessage.toString());

        try {
            // isCurrentPage is checked here and again under the lock before each navigation.
            if (isCurrentPage == 1) {
                if (others == 0) {
                    String notificationExtras = customMessage.extra;
                    // The extra is parsed as JSON; a missing orderStatus, orderType, subOrderId or
                    // msg key throws JSONException, caught below, which drops the whole message.
                    JSONObject jsonObject = new JSONObject(notificationExtras);

                    String orderStatus = jsonObject.getString("orderStatus");
                    String type = jsonObject.getString("orderType");
                    String PushsubOrderIdX = jsonObject.getString("subOrderId");
                    // pushmainOrderId changes only for the three statuses handled below.
                    if (TextUtils.equals(orderStatus, "0") || TextUtils.equals(orderStatus, "1") || TextUtils.equals(orderStatus, "16")) {
                        pushmainOrderId = jsonObject.getString("mainOrderId");
                    }
                    String msg1 = jsonObject.getString("msg");

                    // With childid null no push matches, since getString never returns null.
                    if (TextUtils.equals(PushsubOrderIdX, childid)) {
                        if (TextUtils.equals(type, "10")) {
                            switch (orderStatus) {
                                case "0":
                                    // The lock object is the interned literal, so it is the same
                                    // object as the one used by the other blocks in this method
                                    // and in initDislay. Status "0" reloads page 1 and the
                                    // missing-seat count but stays on this screen; both page
                                    // counters are reset here.
                                    synchronized ("panduanxiangqingsuo".intern()) {
                                        index = 1;
                                        searchindex = 1;
                                        ToastUtils.showToast(this, msg1);
                                        initDetails();
                                        initdata();
                                    }
                                    break;

                                case "1":
                                    // Statuses "1" and "16" close the loading dialog first, then
                                    // under the lock check and clear isCurrentPage so only the
                                    // first navigation goes ahead.
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }

                                    synchronized ("panduanxiangqingsuo".intern()) {
                                        if (isCurrentPage == 1) {
                                            isCurrentPage = 0;
                                            ToastUtils.showToast(this, msg1);

                                            Intent intent1 = new Intent(this, CarpoolFailureDetailsActivity.class);
                                            intent1.putExtra("subOrderId", PushsubOrderIdX);
                                            intent1.putExtra("mainOrderId", pushmainOrderId);
                                            intent1.putExtra("type", "4");
                                            startActivity(intent1);
                                            finish();
                                        }
                                    }
                                    break;

                                case "16":
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }

                                    synchronized ("panduanxiangqingsuo".intern()) {
                                        if (isCurrentPage == 1) {
                                            isCurrentPage = 0;
                                            ToastUtils.showToast(this, msg1);

                                            // Status "16" waits 1000 ms before opening
                                            // CarpoolCancellationDetailsActivity, finishing and
                                            // posting "carpool" on EventBus; isCurrentPage is
                                            // already 0, so other pushes in that second are
                                            // ignored.
                                            handler = new Handler();
                                            runnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    Intent intent_timeout = new Intent(JoininglistxActivity.this, CarpoolCancellationDetailsActivity.class);
                                                    intent_timeout.putExtra("subOrderId", PushsubOrderIdX);
                                                    intent_timeout.putExtra("mainOrderId", pushmainOrderId);
                                                    startActivity(intent_timeout);

                                                    finish();
                                                    EventBus.getDefault().post("carpool");
                                                    handler.removeCallbacks(runnable);
                                                }
                                            };
                                            handler.postDelayed(runnable, 1000);
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds, without showing, the warning dialog for a replace reply flagged isNoPayment; confirm
     * sends the pre-order id and pay order id, each only when non-null, the flag as "true" or
     * "false", and the phone. A reply with data replaces parentid and childid and reloads page 1;
     * the caller shows the dialog.
     */
    public Dialog dialog_nopayment(@NonNull final Context context, String preOrderIdx, String replacepayOrderId, String preMeg, Boolean isNoPayment, String warnFrameTitle) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        // Same full-screen, title-less, translucent layout as initwhethercancel.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);

        TextView text_premsg = (TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(preMeg);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(warnFrameTitle);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                HashMap<String, String> hashMap = new HashMap<>();
                if (preOrderIdx != null) {
                    hashMap.put("orderId", preOrderIdx);
                }
                if (replacepayOrderId != null) {
                    hashMap.put("payOrderId", replacepayOrderId);
                }
                hashMap.put("isNoPayment", String.valueOf(isNoPayment));
                hashMap.put("phone", phone);

                // The loading dialog stays up until one of the reply branches below closes it.
                initloading();
                NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/callBack", hashMap, JoininglistxActivity.this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res == null) {
                            return;
                        }
                        try {
                            int code = res.getInt("code");
                            String message = res.getString("message");
                            if (code == 1) {
                                if (!res.isNull("data")) {
                                    // The new ids are stored from the callback before the UI work,
                                    // so later initDetails calls, pushes and details taps use the
                                    // swapped order.
                                    parentid = res.getJSONObject("data").getString("mainOrderId");
                                    childid = res.getJSONObject("data").getString("subOrderId");

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }

                                            ToastUtils.showToast(JoininglistxActivity.this, message);
                                            // initloading runs right after the dismissal so a
                                            // dialog covers the reload; initdata's own initloading
                                            // call then finds it already up.
                                            initloading();
                                            index = 1;
                                            searchindex = 1;
                                            initdata();
                                        }
                                    });

                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (loadingDialog != null) {
                                                loadingDialog.dismiss();
                                                loadingDialog = null;
                                            }
                                            ToastUtils.showToast(JoininglistxActivity.this, message);
                                        }
                                    });
                                }
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (loadingDialog != null) {
                                            loadingDialog.dismiss();
                                            loadingDialog = null;
                                        }
                                        ToastUtils.showToast(JoininglistxActivity.this, message);
                                    }
                                });
                            }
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
            }
        });
        return dialog;
    }

    /**
     * Builds the same layout for the other replace replies; confirm opens the pay screen for
     * result 100 with the passed-in values only when canNext, otherwise it only closes. Its
     * parameters shadow the activity's amount and mileage fields.
     */
    public Dialog dialog_nopayment1(@NonNull final Context context, boolean canNext, String warnFrameTitle, String warnFrameContent, String amount, String peopleNum, String carPeopleType, String mileage, String preOrderId) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.replace_layout);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);

        TextView text_premsg = (TextView) dialog.findViewById(R.id.text_premsg);
        text_premsg.setText(warnFrameContent);
        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(warnFrameTitle);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canNext) {
                    dialog.dismiss();

                    Intent intent_pay = new Intent(JoininglistxActivity.this, CarpoolPayActivity.class);
                    intent_pay.putExtra("preOrderId", preOrderId);
                    intent_pay.putExtra("amount", amount);
                    intent_pay.putExtra("peopleNum", peopleNum);
                    intent_pay.putExtra("carPeopleType", carPeopleType);
                    intent_pay.putExtra("mileage", mileage);
                    intent_pay.putExtra("code", 100);
                    startActivityForResult(intent_pay, 100);

                } else {
                    dialog.dismiss();
                }
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * Request codes 200, 202 and 100 each carry back mainOrderId and subOrderId, which replace the
     * current ids before initDislay reloads the order; resultCode is not checked, a null Intent is
     * ignored, and onResume runs afterwards and reloads the list as well.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == 200) {
                parentid = data.getStringExtra("mainOrderId");
                childid = data.getStringExtra("subOrderId");
                initDislay();
            } else if (requestCode == 202) {
                parentid = data.getStringExtra("mainOrderId");
                childid = data.getStringExtra("subOrderId");
                initDislay();
            } else if (requestCode == 100) {
                parentid = data.getStringExtra("mainOrderId");
                childid = data.getStringExtra("subOrderId");
                initDislay();
            }
        }
    }

    /**
     * Loads the order named by parentid and childid: a sub-order status of 1 or more leaves for
     * CarpoolFailureDetailsActivity once, guarded by isCurrentPage under the shared lock, while
     * status 0 puts the header into the existing-order state. Example: status 0 with maxPeopleNum
     * 3 and needPeopleNum 1 shows the second ride-type label, the amount and a missing count of 1.
     */
    private void initDislay() {
        // Opens the loading dialog; each reply branch closes it on the UI thread.
        initloading();
        HashMap<String, String> hashmap = new HashMap<>();
        if (parentid != null) {
            hashmap.put("mainOrderId", parentid);
        }
        if (childid != null) {
            hashmap.put("subOrderId", childid);
        }
        if (phone != null) {
            hashmap.put("phone", phone);
        }

        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/order/findOrderDetail", hashmap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res == null) {
                    return;
                }
                try {
                    int code = res.getInt("code");
                    if (code == 1) {
                        if (!res.isNull("data")) {
                            JSONObject data = res.getJSONObject("data");
                            // orderMoney is read as a string and printed as received, unlike the
                            // Double shown by initView.
                            String orderMoney = data.getString("orderMoney");
                            int maxPeopleNum = data.getInt("maxPeopleNum");
                            int needPeopleNum = data.getInt("needPeopleNum");
                            String subOrderId = data.getString("subOrderId");
                            String startTime = data.getString("startTime");
                            String endTime = data.getString("endTime");
                            String startDay = data.getString("startDay");

                            int subOrderStatus = data.getInt("subOrderStatus");
                            String mainOrderId = data.getString("mainOrderId");
                            //处理数据
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }

                                    if (subOrderStatus >= 1) {
                                        synchronized ("panduanxiangqingsuo".intern()) {
                                            if (isCurrentPage == 1) {
                                                isCurrentPage = 0;
                                                Intent intent = new Intent(JoininglistxActivity.this, CarpoolFailureDetailsActivity.class);
                                                intent.putExtra("subOrderId", subOrderId);
                                                intent.putExtra("mainOrderId", mainOrderId);
                                                intent.putExtra("type", "4");
                                                startActivity(intent);

                                                finish();
                                            }
                                        }
                                    } else {
                                        // whetherOrder "1" gives every row the replace label on
                                        // the redraw that follows; the main button switches to a
                                        // label that onClick treats as the details action, and
                                        // oneselfid becomes the new sub-order.
                                        whetherOrder = "1";
                                        adapter.notifyDataSetChanged();

                                        carpool_button_join.setText("查看拼团");
                                        oneselfid = subOrderId;
                                        time.setText(startDay + " " + startTime + "-" + endTime + "出发");

                                        text_price.setVisibility(View.VISIBLE);
                                        relative_Carpooltype.setVisibility(View.VISIBLE);
                                        text_price.setText("金额" + orderMoney + "元");

                                        // Same mapping as initView but on the int: 4 and 3 get
                                        // their own labels and any other value the third.
                                        if (maxPeopleNum == 4) {
                                            carpooltype.setText("经济拼车•" + maxPeopleNum + "人拼•");
                                        } else if (maxPeopleNum == 3) {
                                            carpooltype.setText("小资拼车•" + maxPeopleNum + "人拼•");

                                        } else {
                                            carpooltype.setText("豪华拼车•" + maxPeopleNum + "人拼•");
                                        }
                                        text_needPeopleNum.setText("还差" + needPeopleNum + "人");
                                    }
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        loadingDialog.dismiss();
                                        loadingDialog = null;
                                    }
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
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

    /**
     * Creates and shows the shared loading dialog only when none is up and the activity is not
     * finishing, so nested calls reuse one dialog; every close path sets the field back to null so
     * the next call can open a new one.
     */
    private void initloading() {
        if (loadingDialog == null) {
            if (!isFinishing()) {
                loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
                loadingDialog.show();
            }
        }
    }
}
