/*
 * Hosts the carpool joining list as two tabbed pages, one for the start point and one for the end
 * point. onCreate copies fourteen string extras from the intent. initView binds the views,
 * registers the activity on the default EventBus and calls initData. initData passes the same
 * fourteen values to the constructors of both fragments. A "dropout" string event closes the
 * screen, and onDestroy removes the registration. The nested adapter shows each page when the
 * pager creates it and hides it, rather than removing it, when the pager destroys it.
 */
package com.quarilor.consumer_android.Carpool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.CarpoolFragment.EndingFragment;
import com.quarilor.consumer_android.CarpoolFragment.StartingFragment;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarpoolJoininglistActivity extends BaseActivity implements View.OnClickListener {


    private ImageView back;
    private SmartTabLayout my_coupon_Tab;//Tab
    private ViewPager my_coupon_ViewPager; // vp
    private String adcode; // 城市码
    private String startLat; // 起点纬度
    private String startLng; // 起点经度
    private String startAddressDetails; // 起点详细地址
    private String startAdcodeName; // 起点地名
    private String endLat; // 终点纬度
    private String endLng; // 终点经度
    private String endAdcode; // 终点城市码
    private String endAddressDetails; // 终点详细地址
    private String endAdcodeName; // 终点地名
    private String mileage; // 里程
    private String whetherOrder;
    private String oneselfid;
    private String callcaller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_joininglist);
        
        Intent intent = getIntent();
        if (intent!=null){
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
            // Missing extras stay null and reach both fragments unchanged.
            callcaller = intent.getStringExtra("callcaller");
        }

        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        my_coupon_Tab = (SmartTabLayout) findViewById(R.id.my_coupon_Tab);
        my_coupon_ViewPager = (ViewPager) findViewById(R.id.my_coupon_ViewPager);
        back.setOnClickListener(this);
        // The check avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        initData();
    }

    private void initData() {
        List<String> stringList = new ArrayList<>();
        // The titles must follow the same order as the fragments list: index 0 is the start-point
        // page and index 1 the end-point page.
        stringList.add("起点处");
        stringList.add("终点处");
        List<Fragment> fragments = new ArrayList<>();
        StartingFragment startingFragment = new StartingFragment(adcode,startLat,startLng,startAddressDetails,startAdcodeName,endLat,endLng,endAdcode,endAddressDetails,endAdcodeName,mileage,whetherOrder,oneselfid,callcaller);
        EndingFragment endingFragment = new EndingFragment(adcode,startLat,startLng,startAddressDetails,startAdcodeName,endLat,endLng,endAdcode,endAddressDetails,endAdcodeName,mileage,whetherOrder,oneselfid,callcaller);
        fragments.add(startingFragment);
        fragments.add(endingFragment);
        // The adapter keeps this same manager and uses it for its own show and hide transactions.
        CarpoolPagerAdapter orderPagerAdapter = new CarpoolPagerAdapter(getSupportFragmentManager(), stringList, fragments);
        my_coupon_ViewPager.setAdapter(orderPagerAdapter);
        my_coupon_Tab.setViewPager(my_coupon_ViewPager);
        my_coupon_ViewPager.setCurrentItem(0);//首先显示第几个

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so no further bus events reach a finishing activity.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Runs on the main thread so finish() is safe to call; every String posted on the default bus
     * arrives here, and anything other than "dropout" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        if (message.equals("dropout")) {
            finish();
        }
    }


    //Fragment适配器
    public class CarpoolPagerAdapter extends FragmentPagerAdapter {
        private List<String> title;
        private List<Fragment> list;
        private FragmentManager fm;

        /**
         * The list parameter holds the tab titles, and fragments holds the pages.
         */
        public CarpoolPagerAdapter(FragmentManager fm, List<String> list, List<Fragment> fragments) {
            super(fm);
            this.title = list;
            this.list = fragments;
            this.fm = fm;
        }

        @Override
        public Fragment getItem(int position) {
            // With a null list, getCount reports 0, so the pager never asks for an item.
            return list == null ? null : list.get(position);
        }

        @Override
        public int getCount() {
            return list == null ? 0 : list.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            // A position with no title falls back to PagerAdapter's default title, which is null.
            if (title != null && title.size() > position) {
                return title.get(position);
            } else
                return super.getPageTitle(position);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // super.instantiateItem reuses a fragment the manager already holds, for example one
            // hidden earlier by destroyItem, so the show here makes it visible again.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // super.destroyItem is never called, so the fragment stays attached and keeps its
            // state while hidden; list must be non-null and hold this position.
            Fragment fragment = list.get(position);
            fm.beginTransaction().hide(fragment).commit();
        }
    }


}
