/*
 * Shows the user's prizes in two tabs: pending draws from TobedrawnFragment and finished draws
 * from DrawFragment. initView binds the back button, the tab strip and the pager. initData then
 * pairs the two titles with the two fragments through MyPrizeAdapter and opens on the first tab.
 */
package com.quarilor.consumer_android.Carpool;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.MyPrizeFragment.DrawFragment;
import com.quarilor.consumer_android.MyPrizeFragment.TobedrawnFragment;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

public class MyPrizeActivity extends BaseActivity {
    private ImageView back;
    private SmartTabLayout my_coupon_Tab;
    private ViewPager my_coupon_ViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_prize);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        my_coupon_Tab = (SmartTabLayout) findViewById(R.id.my_coupon_Tab);
        my_coupon_ViewPager = (ViewPager) findViewById(R.id.my_coupon_ViewPager);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        initData();
    }

    private void initData() {
        List<String> title = new ArrayList<>();
        title.add("待开奖");
        title.add("已开奖");

        List<Fragment> list_fragment = new ArrayList<>();
        list_fragment.add(new TobedrawnFragment());//待开奖
        list_fragment.add(new DrawFragment());//已开奖


        // The title list and the fragment list are matched by index, so both must keep the same
        // order.
        MyPrizeAdapter myPrizeAdapter = new MyPrizeAdapter(getSupportFragmentManager(), title, list_fragment);
        my_coupon_ViewPager.setAdapter(myPrizeAdapter);
        my_coupon_Tab.setViewPager(my_coupon_ViewPager);
        my_coupon_ViewPager.setCurrentItem(0);
    }

    public class MyPrizeAdapter extends FragmentPagerAdapter {
        /**
         * Kept so the adapter can run its own show and hide transactions on the pages.
         */
        FragmentManager fm;
        List<String> list;
        List<Fragment> list_fragment;

        public MyPrizeAdapter(FragmentManager fm, List<String> list, List<Fragment> list_fragment) {
            super(fm);
            this.fm = fm;
            this.list = list;
            this.list_fragment = list_fragment;

        }

        @Override
        public Fragment getItem(int position) {
            return list_fragment == null ? null : list_fragment.get(position);
        }

        @Override
        public int getCount() {
            return list_fragment == null ? 0 : list_fragment.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Falls back to the default title when the title list has no entry for the position.
            return list != null && list.size() > position ? list.get(position) : super.getPageTitle(position);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container,position);
            // The fragment is shown after the lookup so that a page hidden by destroyItem becomes
            // visible again.
            fm.beginTransaction().show(fragment).commit();
            return fragment;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // Hides the fragment instead of removing it, so it stays in the FragmentManager
            // between page changes.
            Fragment fragment=list_fragment.get(position);
            fm.beginTransaction().hide(fragment).commit();
        }
    }
}
