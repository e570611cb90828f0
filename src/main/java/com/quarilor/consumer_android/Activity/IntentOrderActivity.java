/*
 * Sets up a three-tab order screen: a TabLayout bound to a ViewPager whose FragmentAdapter pairs
 * each title with a fragment by index. It then selects the starting tab from the intent; back
 * closes the screen.
 */
package com.quarilor.consumer_android.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quarilor.consumer_android.Adapter.FragmentAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.OrderFragment.AllFragment;
import com.quarilor.consumer_android.OrderFragment.ExtractFragment;
import com.quarilor.consumer_android.OrderFragment.ForshoppingFragment;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单: shop orders in tabs, opened after checkout. Extra "index" picks the tab: "0" (paid)
 * 全部, "1" (not paid) 待付款.
 */
public class IntentOrderActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intent_order);
        TextView back = findViewById(R.id.back);
        TabLayout order_tab = findViewById(R.id.order_tab);
        ViewPager order_vp = findViewById(R.id.order_vp);
        back.setOnClickListener(this);

        // titles and fragments are matched by position, so a tab added to one list must be added
        // to the other at the same index.
        List<String> titles = new ArrayList<>();
        titles.add("全部");
        titles.add("待付款");
        titles.add("待提货");
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new AllFragment());
        fragments.add(new ForshoppingFragment());
        fragments.add(new ExtractFragment());
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), titles, fragments);
        order_vp.setAdapter(adapter);
        // The tabs take their texts from the adapter's page titles.
        order_tab.setupWithViewPager(order_vp);
        // Selected and unselected tab text share one color; only the indicator, in the theme
        // color, marks the chosen tab.
        order_tab.setTabTextColors(getResources().getColor(R.color.theme_black), getResources().getColor(R.color.theme_black));
        order_tab.setSelectedTabIndicatorColor(getResources().getColor(R.color.theme));
        String index = getIntent().getStringExtra("index");
        // Only "1" opens the unpaid tab; any other value, or none, opens the first tab, and the
        // third tab is never chosen from here. For example, index "1" selects 待付款 and index "2"
        // selects 全部.
        order_vp.setCurrentItem("1".equals(index) ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
