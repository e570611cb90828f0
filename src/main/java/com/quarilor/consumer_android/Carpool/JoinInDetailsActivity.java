/*
 * Hosts two tabs for joining a carpool order, a start-range page and an end-range page, both built
 * from the same set of Intent extras. onCreate copies the extras into fields, and initVeiw binds
 * the views, registers with EventBus and calls initData. initData creates the two fragments,
 * attaches them through JoinlDetailsAdapter and picks the opening tab from the type extra. The
 * activity closes itself when EventBus delivers any of three closing messages.
 */
package com.quarilor.consumer_android.Carpool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Carpool.JoinInDetails.JoinInDetailsEndFragment;
import com.quarilor.consumer_android.Carpool.JoinInDetails.JoinInDetailsStartFragment;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class JoinInDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private SmartTabLayout my_coupon_Tab;
    private NoScrollViewPager my_coupon_ViewPager;

    /**
     * Values copied from the Intent extras and passed unchanged to both fragments; each is null
     * when its extra is missing.
     */
    private String startLats;
    private String startLngs;
    private String mainOrderId;
    private String type;
    private String endLats;
    private String endLngs;
    private String whetherOrders;
    private String callcaller;
    private String adcode;//起点编号
    private String startAddressDetails;//详细地址文字
    private String startAdcodeName;//起点地址
    private String endAdcode;//终点编号
    private String endAddressDetails;//终点详细地址
    private String endAdcodeName;//终点地址
    private String mileage;//里程
    private String oneselfid;//详情ID
    private String peopleNum;//人数
    private String exceptionCase;
    private String rider_phone;
    private String oneselfstarttime;//开始时间
    private String oneselfendTime;//结束时间


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_in_details);
        Intent intent = getIntent();
        if (intent != null) {
            startLats = intent.getStringExtra("startLats");
            startLngs = intent.getStringExtra("startLngs");
            mainOrderId = intent.getStringExtra("mainOrderId");
            type = intent.getStringExtra("type");
            endLats = intent.getStringExtra("endLats");
            endLngs = intent.getStringExtra("endLngs");
            whetherOrders = intent.getStringExtra("whetherOrders");
            callcaller = intent.getStringExtra("callcaller");

            // Several extra keys differ from the field names (adcodes, startAddressDetailss,
            // startAdcodeNames, endAddressDetailss, endAdcodeNames, mileages, starttime), so
            // senders must use exactly these keys.
            adcode = intent.getStringExtra("adcodes");//起点编号
            startAddressDetails = intent.getStringExtra("startAddressDetailss");//详细地址文字
            startAdcodeName = intent.getStringExtra("startAdcodeNames");//起点地址

            endAdcode = intent.getStringExtra("endAdcode");//终点编号
            endAddressDetails = intent.getStringExtra("endAddressDetailss");//详细地址文字
            endAdcodeName = intent.getStringExtra("endAdcodeNames");//终点地址
            mileage = intent.getStringExtra("mileages");//里程
            oneselfid = intent.getStringExtra("oneselfid");//详情Id
            peopleNum = intent.getStringExtra("peopleNum");//人数
            exceptionCase = intent.getStringExtra("exceptionCase");
            rider_phone = intent.getStringExtra("rider_phone");
            oneselfstarttime = intent.getStringExtra("starttime");
            oneselfendTime = intent.getStringExtra("endTime");
        }
        initVeiw();
    }

    private void initVeiw() {
        back = (ImageView) findViewById(R.id.back);
        my_coupon_Tab = (SmartTabLayout) findViewById(R.id.my_coupon_Tab);
        my_coupon_ViewPager = (NoScrollViewPager) findViewById(R.id.my_coupon_ViewPager);
        back.setOnClickListener(this);
        // The isRegistered check stops a second register call, which EventBus rejects with an
        // exception for a subscriber that is already registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
    }

    private void initData() {
        List<String> title = new ArrayList<>();
        title.add("起点范围");
        title.add("终点范围");

        List<Fragment> list = new ArrayList<>();
        // The start fragment takes the start coordinates first and the end coordinates after the
        // order id; the end fragment takes them the other way round, and every later argument is
        // the same for both.
        JoinInDetailsStartFragment joinInDetailsStartFragment = new JoinInDetailsStartFragment(startLats, startLngs, mainOrderId,
                endLats, endLngs, whetherOrders, adcode, startAddressDetails, startAdcodeName, endAdcode, endAddressDetails, endAdcodeName, mileage, oneselfid, callcaller, peopleNum, exceptionCase,
                rider_phone, oneselfstarttime, oneselfendTime);
        JoinInDetailsEndFragment joinInDetailsEndFragment = new JoinInDetailsEndFragment(endLats, endLngs, mainOrderId,
                startLats, startLngs, whetherOrders, adcode, startAddressDetails, startAdcodeName, endAdcode, endAddressDetails, endAdcodeName, mileage, oneselfid, callcaller, peopleNum,exceptionCase,
                rider_phone, oneselfstarttime, oneselfendTime);
        list.add(joinInDetailsStartFragment);
        list.add(joinInDetailsEndFragment);
        // Titles and fragments are matched by index, so tab 0 is the start range and tab 1 is the
        // end range.
        JoinlDetailsAdapter joinlDetailsAdapter = new JoinlDetailsAdapter(getSupportFragmentManager(), title, list);
        my_coupon_ViewPager.setAdapter(joinlDetailsAdapter);
        my_coupon_Tab.setViewPager(my_coupon_ViewPager);
        // A type of "0" opens the start tab and "1" opens the end tab; any other value keeps the
        // pager on its default first page.
        if (type.equals("0")) {
            my_coupon_ViewPager.setCurrentItem(0);
        } else if (type.equals("1")) {
            my_coupon_ViewPager.setCurrentItem(1);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        if (message.equals("closeorderlist")) {
            finish();
        } else if (message.equals("joininDetails")) {
            finish();
        } else if (message.equals("closeorderlist1")) {
            finish();
        }
    }


    public class JoinlDetailsAdapter extends FragmentPagerAdapter {
        private List<String> title;
        private List<Fragment> list;
        /**
         * Kept so the adapter can run its own show and hide transactions on the pages.
         */
        private FragmentManager fm;

        public JoinlDetailsAdapter(FragmentManager fm, List<String> title, List<Fragment> list) {
            super(fm);
            this.title = title;
            this.list = list;
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            return list == null ? null : list.get(position);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to the default title when the title list has no entry for the position.
            return title != null && title.size() > position ? title.get(position) : super.getPageTitle(position);
        }

        // 页面切换时只显示/隐藏 Fragment，不销毁
        @Override
        public Object instantiateItem(ViewGroup parent, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(parent, position);
            // Shows the fragment again, because destroyItem may have hidden it earlier.
            fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // super.destroyItem is not called, so the fragment stays added to the FragmentManager
            // with its state and is only hidden until its page returns.
            Fragment currentFragment = list.get(position);
            fm.beginTransaction().hide(currentFragment).commit();
        }

    }
}
