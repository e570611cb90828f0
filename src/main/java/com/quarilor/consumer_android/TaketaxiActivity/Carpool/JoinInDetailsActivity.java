/*
 * Shows the companions of one carpool order on two tabs, one for the start range and one for the
 * end range. onCreate copies the launching intent's string extras into fields. initVeiw then wires
 * the back button and EventBus, and initData hands those fields to two fragments placed in a pager
 * with a tab strip. The "type" extra picks which tab opens first, and any of three EventBus string
 * messages closes the screen.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quarilor.consumer_android.Adapter.FragmentAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoinInDetails.JoinInDetailsEndFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.JoinInDetails.JoinInDetailsStartFragment;
import com.quarilor.consumer_android.Utils.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 查看拼车人详情
 */

public class JoinInDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tab strip that initData binds to the pager; its labels come from the title list given to
     * FragmentAdapter.
     */
    private SmartTabLayout my_coupon_Tab;
    private NoScrollViewPager my_coupon_ViewPager;
    /**
     * Every extra is kept as a raw string. A missing extra stays null and is passed on unchanged
     * to both fragments.
     */
    private String startLats,startLngs,mainOrderId,type,endLats,endLngs,whetherOrders,mileage,peopleNum,adcode,
            startAddressDetails,startAdcodeName,endAdcode,endAddressDetails,endAdcodeName,oneselfid,callcaller,exceptionCase,rider_phone,oneselfstarttime,oneselfendTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_in_details);
        Intent intent = getIntent();
        if (intent!=null) {
            startLats = intent.getStringExtra("startLats");//纬度
            startLngs = intent.getStringExtra("startLngs");//经度
            mainOrderId = intent.getStringExtra("mainOrderId");//订单id
            type = intent.getStringExtra("type");// 0 默认显示起点范围， 1 默认显示终点范围
            endLats = intent.getStringExtra("endLats");//终点纬度
            endLngs = intent.getStringExtra("endLngs");//终点经度
            whetherOrders = intent.getStringExtra("whetherOrders");

            callcaller = intent.getStringExtra("callcaller");
            // Several keys differ from their field names ("adcodes", "startAddressDetailss",
            // "startAdcodeNames", "mileages", "starttime"). A caller must use these exact keys, or
            // the field stays null.
            adcode = intent.getStringExtra("adcodes");//起点地理的地点的编号
            startAddressDetails = intent.getStringExtra("startAddressDetailss");//起点的详细地址
            startAdcodeName = intent.getStringExtra("startAdcodeNames");
            endAdcode = intent.getStringExtra("endAdcode");//终点的地理编号
            endAddressDetails = intent.getStringExtra("endAddressDetailss");//终点的详细地址
            endAdcodeName = intent.getStringExtra("endAdcodeNames");
            mileage = intent.getStringExtra("mileages");//预估里程
            oneselfid = intent.getStringExtra("oneselfid");// 本人id
            peopleNum = intent.getStringExtra("peopleNum");//预估人数
            exceptionCase = intent.getStringExtra("exceptionCase");//异常

            rider_phone = intent.getStringExtra("rider_phone");
            oneselfstarttime = intent.getStringExtra("starttime");
            oneselfendTime = intent.getStringExtra("endTime");
        }
        // This runs only after all extras are read, because initData builds both fragments from
        // these fields.
        initVeiw();
    }

    private void initVeiw() {
        ImageView back = (ImageView) findViewById(R.id.back);
        my_coupon_Tab = (SmartTabLayout) findViewById(R.id.my_coupon_Tab);
        my_coupon_ViewPager = (NoScrollViewPager) findViewById(R.id.my_coupon_ViewPager);
        back.setOnClickListener(this);
        // Registration is skipped when already registered, since EventBus throws on registering
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData();
    }

    private void initData() {
        List<String> list = new ArrayList<>();
        list.add("起点范围");
        list.add("终点范围");

        List<Fragment> lists = new ArrayList<>();
        // The start fragment receives the start coordinates as its first pair and the end
        // coordinates as its second pair.
        JoinInDetailsStartFragment joinInDetailsFragment = new JoinInDetailsStartFragment(startLats,startLngs,mainOrderId,endLats,endLngs,whetherOrders,adcode,
                startAddressDetails,startAdcodeName,endAdcode,endAddressDetails,endAdcodeName,mileage,oneselfid,callcaller,
                peopleNum,exceptionCase,rider_phone,oneselfstarttime,oneselfendTime);

        // The arguments are the same as for the start fragment, except that the start and end
        // coordinate pairs trade places in the first five slots. Each fragment therefore receives
        // its own range's point first. All later arguments are identical.
        JoinInDetailsEndFragment joinInDetailsEndFragment = new JoinInDetailsEndFragment(endLats,endLngs,mainOrderId,startLats,startLngs,whetherOrders,adcode,
                startAddressDetails,startAdcodeName,endAdcode,endAddressDetails,endAdcodeName,mileage,oneselfid,callcaller,
                peopleNum,exceptionCase,rider_phone,oneselfstarttime,oneselfendTime);
        lists.add(joinInDetailsFragment);
        lists.add(joinInDetailsEndFragment);
        // FragmentAdapter pairs titles and fragments by index, so list and lists must be kept in
        // the same order.
        FragmentAdapter fragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), list, lists);
        my_coupon_ViewPager.setAdapter(fragmentAdapter);
        my_coupon_Tab.setViewPager(my_coupon_ViewPager);
        // A type of "0" opens the start tab and "1" opens the end tab. Any other value, including
        // null, leaves the pager on its default first page.
        if (TextUtils.equals(type, "0")) {
            my_coupon_ViewPager.setCurrentItem(0);
        } else if (TextUtils.equals(type, "1")) {
            my_coupon_ViewPager.setCurrentItem(1);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }
    /**
     * This is delivered on the main thread. Any of "closeorderlist", "joininDetails" or
     * "closeorderlist1" closes the screen, and every other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        switch (message) {
            case "closeorderlist":
            case "joininDetails":
            case "closeorderlist1":
                finish();//关闭界面
                break;
        }
    }

}
