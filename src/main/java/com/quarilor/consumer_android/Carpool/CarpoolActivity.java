/*
 * Hosts the carpool booking screen with two tabs, travelling oneself and booking for someone else,
 * each a fragment built from the same trip data read from the launching intent. onCreate reads the
 * extras, then initView wires the buttons, calls initData to build the pager and tabs, and
 * registers with EventBus. After that the screen closes itself when certain EventBus strings
 * arrive, or when a push message matches one order type and status. CarpoolAdapter keeps both
 * fragments in the fragment manager and shows or hides them as the pager creates and destroys
 * pages.
 */
package com.quarilor.consumer_android.Carpool;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import cn.jpush.android.api.CustomMessage;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Carpool.Fragment.CallerFragment;
import com.quarilor.consumer_android.Carpool.Fragment.HelpCallFragment;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 拼车页（自己出行 / 他人代叫）
 */
public class CarpoolActivity extends BaseActivity implements View.OnClickListener {
    private SmartTabLayout my_coupon_Tab;
    private NoScrollViewPager my_coupon_ViewPager;
    /**
     * Time of the last accepted back or avatar tap; both buttons share it for debouncing.
     */
    private long lastClick;
    private String startAddr, endAddr;
    private double startLat, startLng, endLat, endLng, mileage;
    private String districtStartAdcode;
    private String districtEndAdcode;
    private String startAdcodeName;
    private String endAdcodeName;
    /**
     * Selects the starting tab: 0 opens the first tab and 1 the second.
     */
    private int isProxyOrder = 0;
    /**
     * The default of 1 lasts only when there is no intent or the try block throws before the
     * reschedule extra is read; an intent that lacks the extra sets it to 0.
     */
    private int reschedule=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool);
        try {
            Intent intent = getIntent();
            if (intent != null) {
                isProxyOrder = intent.getIntExtra("isProxyOrder", 0);
                startAddr = intent.getStringExtra("startAddr");
                endAddr = intent.getStringExtra("endAddr");
                // Missing coordinates and mileage default to 0.0 and missing strings stay null;
                // the values go to both fragments without checks.
                startLat = intent.getDoubleExtra("startLat", 0.0);
                startLng = intent.getDoubleExtra("startLng", 0.0);
                endLat = intent.getDoubleExtra("endLat", 0.0);
                endLng = intent.getDoubleExtra("endLng", 0.0);
                mileage = intent.getDoubleExtra("mileage", 0.0);
                districtStartAdcode = intent.getStringExtra("districtStartAdcode");
                districtEndAdcode = intent.getStringExtra("districtEndAdcode");
                startAdcodeName = intent.getStringExtra("startAdcodeName");
                endAdcodeName = intent.getStringExtra("endAdcodeName");
                reschedule = intent.getIntExtra("reschedule", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initView();
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        my_coupon_Tab = findViewById(R.id.my_coupon_Tab);
        my_coupon_ViewPager = findViewById(R.id.my_coupon_ViewPager);
        ImageView carpool_avater = findViewById(R.id.carpool_avater);
        back.setOnClickListener(this);
        carpool_avater.setOnClickListener(this);
        LinearLayout linearLayout = findViewById(R.id.linar_button);
        initData();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);//注册
        }
    }

    private void initData() {
        List<String> list = new ArrayList<>();
        list.add("自己出行");
        list.add("他人代叫");
        List<Fragment> fragmentList = new ArrayList<>();
        // Both fragments receive identical trip arguments through their constructors, and the tab
        // titles in list match fragmentList by index.
        CallerFragment callerFragment = new CallerFragment(startAddr, endAddr, startLat, startLng, endLat, endLng, mileage, districtStartAdcode, districtEndAdcode, startAdcodeName, endAdcodeName, isProxyOrder,reschedule);
        HelpCallFragment helpCallFragment = new HelpCallFragment(startAddr, endAddr, startLat, startLng, endLat, endLng, mileage, districtStartAdcode, districtEndAdcode, startAdcodeName, endAdcodeName, isProxyOrder,reschedule);
        fragmentList.add(callerFragment);
        fragmentList.add(helpCallFragment);
        CarpoolAdapter carpoolAdapter = new CarpoolAdapter(getSupportFragmentManager(), list, fragmentList);
        my_coupon_ViewPager.setAdapter(carpoolAdapter);
        my_coupon_Tab.setViewPager(my_coupon_ViewPager);
        // An isProxyOrder other than 0 or 1 leaves the pager on the page it starts on.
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
                // A tap within 500 ms of the last accepted tap on either button is dropped, so a
                // second back tap 300 ms after the first does nothing.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
                break;
            case R.id.carpool_avater:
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
    public void onGetMessage(String msg) {
        // Any of the three strings closes the screen; other strings posted on the bus are ignored.
        if (msg.equals("carpool")) {
            finish();
        } else if (msg.equals("cancel")) {
            finish();
        } else if (msg.equals("dropout")) {
            finish();
        }
    }

    //极光推送
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(CustomMessage message) {
        try {
            // The push extra must be a JSON object whose orderStatus, orderType and msg getString
            // can read. A missing key or invalid JSON throws JSONException, which is caught, so
            // that message is ignored.
            String extra = message.extra;
            JSONObject object = new JSONObject(extra);
            String orderStatus = object.getString("orderStatus"); //订单状态
            String type = object.getString("orderType"); //订单类型
            final String msg = object.getString("msg"); //提示信息
            // Only orderType 10 with orderStatus 16 gets a response: the message text is shown,
            // and the screen finishes 2000 ms later.
            if (type.equals("10") && orderStatus.equals("16")) {
                synchronized ("panduanxiangqingsuo".intern()) {
                    Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    // This subscriber runs on the main thread, so the new Handler posts the
                    // delayed finish to the main looper.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 2000);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Pager adapter over fixed title and fragment lists; it keeps the caller's lists by reference
     * rather than copying them.
     */
    public static class CarpoolAdapter extends FragmentPagerAdapter {
        private List<String> title;
        private List<Fragment> list;
        private FragmentManager fm;

        public CarpoolAdapter(FragmentManager targetFragment, List<String> list, List<Fragment> fragmentList) {
            super(targetFragment);
            this.title = list;
            this.list = fragmentList;
            this.fm = targetFragment;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            // A null fragment list gives no pages and a null item.
            if (list == null) {
                return null;
            }
            return list.get(position);
        }

        @Override
        public int getCount() {
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {

            // A missing title falls back to the superclass title for that position.
            if (title != null && title.size() > position) {
                return title.get(position);
            }
            return super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Each time the pager creates a page, the fragment is explicitly shown, which undoes
            // the hide done in destroyItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The superclass destroyItem is not called, so the fragment is hidden but stays added
            // to the fragment manager and keeps its state until the pager shows it again.
            Fragment fragment = list.get(position);
            fm.beginTransaction().hide(fragment).commit();
        }
    }
}
