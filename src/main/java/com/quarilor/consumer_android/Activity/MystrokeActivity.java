/*
 * Shows a back button and a two-tab pager with a TaxiFragment and a DesignatedFragment, with tab
 * titles given in the same order as the fragments. When a userId is stored in the "transition"
 * preferences, it is first set as the JPush alias.
 */
package com.quarilor.consumer_android.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jpush.android.api.JPushInterface;

import com.google.android.material.tabs.TabLayout;
import com.quarilor.consumer_android.Adapter.FragmentAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Driver.Fragment.DesignatedFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Taxi.Fragment.TaxiFragment;

import java.util.ArrayList;
import java.util.List;

public class MystrokeActivity extends BaseActivity implements View.OnClickListener {

    private TabLayout my_coupon_Tab;
    private ViewPager my_coupon_ViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystroke);
        initView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        my_coupon_Tab = findViewById(R.id.my_coupon_Tab);

        my_coupon_ViewPager = (ViewPager) findViewById(R.id.my_coupon_ViewPager);
        back.setOnClickListener(this);
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        String userId = transition.getString("userId", null);
        if (userId != null) {
            // Sequence 0 is passed with the alias, and no alias is set without a stored userId.
            JPushInterface.setAlias(this, 0, userId);
        }
        initData();
    }

    private void initData() {
        List<String> list = new ArrayList<>();
        list.add("出租车订单");
        list.add("代驾订单");
        List<Fragment> lists = new ArrayList<>();
        TaxiFragment taxiFragment = new TaxiFragment();
        DesignatedFragment designatedFragment = new DesignatedFragment();
        lists.add(taxiFragment);
        lists.add(designatedFragment);
        // Titles and fragments are matched by index, so both lists must keep the same length and
        // order.
        FragmentAdapter orderPagerAdapter = new FragmentAdapter(getSupportFragmentManager(), list, lists);
        my_coupon_ViewPager.setAdapter(orderPagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's page titles, so it must run after
        // setAdapter.
        my_coupon_Tab.setupWithViewPager(my_coupon_ViewPager);
        // Selected and unselected text share one color, so only the indicator color marks the
        // chosen tab.
        my_coupon_Tab.setTabTextColors(getResources().getColor(R.color.theme_black), getResources().getColor(R.color.theme_black));
        my_coupon_Tab.setSelectedTabIndicatorColor(getResources().getColor(R.color.theme));
        my_coupon_ViewPager.setCurrentItem(0);
    }
}
