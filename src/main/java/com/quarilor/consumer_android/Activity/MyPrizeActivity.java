/*
 * Shows two prize tabs, pending draws and drawn prizes, as fragments in a ViewPager with a
 * SmartTabLayout tab strip. The back button closes the activity. FragmentAdapter pairs titles and
 * fragments by list position.
 */
package com.quarilor.consumer_android.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quarilor.consumer_android.Adapter.FragmentAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyPrizeFragment.DrawFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyPrizeFragment.TobedrawnFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的大奖
 */
public class MyPrizeActivity extends BaseActivity {

    // 放置fragment的ViewPager
    private ViewPager my_coupon_ViewPager;

    private SmartTabLayout my_coupon_Tab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_prize);

        initView();
    }


    private void initView() {
        ImageView image = findViewById(R.id.back);

        my_coupon_Tab = findViewById(R.id.my_coupon_Tab);

        my_coupon_ViewPager = findViewById(R.id.my_coupon_ViewPager);


        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        initData();
    }

    /**
     * mTitle and list_fragment must keep the same order and length, because entry i of one labels
     * entry i of the other.
     */
    private void initData() {
        //tabbar内容
        List<String> mTitle = new ArrayList<>();
        mTitle.add("待开奖");
        mTitle.add("已开奖");
        //界面列内容
        final List<Fragment> list_fragment = new ArrayList<>();
        list_fragment.add(new TobedrawnFragment());
        list_fragment.add(new DrawFragment());

        //创建适配器
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), mTitle, list_fragment);

        my_coupon_ViewPager.setAdapter(adapter);
        // This runs after setAdapter so the tab strip can build its tabs from the pager's adapter.
        // From then on the strip and the pager follow each other's swipes and taps.
        my_coupon_Tab.setViewPager(my_coupon_ViewPager);
        // Opens on the pending-draws tab.
        my_coupon_ViewPager.setCurrentItem(0);

    }
}
