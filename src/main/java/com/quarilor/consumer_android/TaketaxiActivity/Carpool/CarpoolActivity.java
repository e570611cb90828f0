/*
 * Hosts a two-tab carpool booking screen, own trip and calling for someone else, paging between a
 * CallerFragment and a HelpCallFragment. onCreate copies route, mileage, region codes and flags
 * from the launching Intent into fields, then initView wires the buttons, has initData build both
 * fragments from those fields and registers with EventBus. The screen closes itself on one of
 * three EventBus strings or on a JPush CustomMessage with orderType 10 and orderStatus 16. Back
 * and avatar share one 500 ms click guard.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.CustomMessage;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quarilor.consumer_android.Adapter.FragmentAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Fragment.CallerFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.Fragment.HelpCallFragment;
import com.quarilor.consumer_android.Utils.NoScrollViewPager;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 拼车界面
 **/

public class CarpoolActivity extends BaseActivity implements View.OnClickListener {
    private SmartTabLayout my_coupon_Tab;

    private NoScrollViewPager my_coupon_ViewPager;
    private String startAddr;
    private String endAddr;
    private double startLat;
    private double startLng;
    private double endLat;
    private double endLng;
    private String startAdcodeName;
    private String endAdcodeName;
    private double mileage;
    private String districtStartAdcode;
    private String districtEndAdcode;
    /**
     * Time of the last accepted click on either button; starting at zero lets the first click
     * through.
     */
    private long lastClick;
    /**
     * Also picks the opening tab in initData: 0 shows the first page, 1 the second, any other
     * value leaves the pager's default.
     */
    private int isProxyOrder = 0; //0:自己,1:替人

    /**
     * When getIntent returns an Intent, onCreate overwrites this with the reschedule extra, whose
     * default there is 0.
     */
    private int reschedule = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool);
        //接收参数
        try {
            // If reading fails, the exception is printed and fields keep what they held so far, so
            // the fragments may get null addresses and 0 coordinates.
            Intent intent = getIntent();
            if (intent != null) {
                isProxyOrder = intent.getIntExtra("isProxyOrder", 0);
                startAddr = intent.getStringExtra("startAddr");
                endAddr = intent.getStringExtra("endAddr");
                startLat = intent.getDoubleExtra("startLat", 0);
                startLng = intent.getDoubleExtra("startLng", 0);
                endLat = intent.getDoubleExtra("endLat", 0);
                endLng = intent.getDoubleExtra("endLng", 0);
                mileage = intent.getDoubleExtra("mileage", 0);
                districtStartAdcode = intent.getStringExtra("districtStartAdcode");
                districtEndAdcode = intent.getStringExtra("districtEndAdcode");
                startAdcodeName = intent.getStringExtra("startAdcodeName");
                endAdcodeName = intent.getStringExtra("endAdcodeName");
                reschedule = intent.getIntExtra("reschedule", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after the extras are read, because initData passes these fields into the
        // fragment constructors.
        initView();
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        my_coupon_Tab = (SmartTabLayout) findViewById(R.id.my_coupon_Tab);
        my_coupon_ViewPager = (NoScrollViewPager) findViewById(R.id.my_coupon_ViewPager);
        ImageView carpool_avater = findViewById(R.id.carpool_avater);
        back.setOnClickListener(this);
        carpool_avater.setOnClickListener(this);
        initData();

        //注册eventbus 接收广播消息
        if (!EventBus.getDefault().isRegistered(this)) {
            // The isRegistered check above matters because EventBus rejects registering the same
            // subscriber twice.
            EventBus.getDefault().register(this);
        }
    }

    private void initData() {
        List<String> list = new ArrayList<>();
        list.add("自己出行");
        list.add("他人代叫");
        List<Fragment> lists = new ArrayList<>();
        // Both fragments get identical route data plus the same isProxyOrder and reschedule
        // values; titles and fragments are listed in matching order.
        CallerFragment callerFragment = new CallerFragment(startAddr, endAddr, startLat, startLng,
                endLat, endLng, mileage, districtStartAdcode, districtEndAdcode,
                startAdcodeName, endAdcodeName, isProxyOrder, reschedule);

        HelpCallFragment helpCallFragment = new HelpCallFragment(startAddr, endAddr, startLat, startLng,
                endLat, endLng, mileage, districtStartAdcode, districtEndAdcode,
                startAdcodeName, endAdcodeName, isProxyOrder, reschedule);

        lists.add(callerFragment);
        lists.add(helpCallFragment);
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), list, lists);
        my_coupon_ViewPager.setAdapter(adapter);
        my_coupon_Tab.setViewPager(my_coupon_ViewPager);
        if (isProxyOrder == 0) {
            my_coupon_ViewPager.setCurrentItem(0);
        } else if (isProxyOrder == 1) {
            my_coupon_ViewPager.setCurrentItem(1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Example: last accepted click at 10,000 ms; a click at 10,400 ms is 400 ms later
                // and ignored, one at 10,600 ms passes and becomes lastClick.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
                break;
            case R.id.carpool_avater:
                // Shares lastClick with back, so tapping the avatar within 500 ms of an accepted
                // back tap is ignored too.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                Intent intent = new Intent(CarpoolActivity.this, MycarpoolActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String event) {//关闭当前界面
        // Each of the three strings closes the screen; any other string is ignored.
        switch (event) {
            case "carpool":
                finish();
                break;
            case "cancel":
                finish();
                break;
            case "dropout":
                finish();
                break;
        }
    }

    //接收jpush
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage event) {
        try {
            // extra must be a JSON object with orderStatus, orderType and msg; a missing key or
            // bad text throws JSONException, which is printed and leaves the screen open.
            String json = event.extra;
            JSONObject mJSONObject = null;
            mJSONObject = new JSONObject(json);
            String orderStatus = mJSONObject.getString("orderStatus");
            String orderType = mJSONObject.getString("orderType");
            String msg = mJSONObject.getString("msg");
            // Only orderType 10 together with orderStatus 16 reacts; other pushes are ignored
            // here.
            if (TextUtils.equals(orderType, "10")) {
                if (TextUtils.equals(orderStatus, "16")) {
                    synchronized ("panduanxiangqingsuo".intern()) {
                        ToastUtils.showToast(CarpoolActivity.this, msg);
                        // The subscriber runs on the main thread, so this Handler posts there and
                        // finish runs 2000 ms after the toast appears.
                        Handler handler = new Handler();
                        Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        };
                        handler.postDelayed(runnable, 2000);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
