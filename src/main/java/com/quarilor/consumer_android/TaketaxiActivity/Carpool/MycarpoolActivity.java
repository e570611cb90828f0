/*
 * Shows the user's carpool orders on three tabs, using a pager with a tab strip. initView wires
 * the back button, registers with EventBus and then builds the pages in initData. onDestroy
 * unregisters from EventBus, and a "cancel" string posted on EventBus closes the screen.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.quarilor.consumer_android.Adapter.FragmentAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyCarpoolFragment.FailureFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyCarpoolFragment.InthefightFragment;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.MyCarpoolFragment.SpellFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的拼车详情
 */

public class MycarpoolActivity extends BaseActivity {
    private SmartTabLayout my_coupon_Tab;
    private ViewPager my_coupon_ViewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycarpool);
        initView();
    }

    @Override
    protected void onDestroy() {
        // Unregistering here, before super.onDestroy, stops EventBus from delivering messages to
        // the destroyed activity and releases its reference to it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void initView() {
        ImageView back = (ImageView) findViewById(R.id.back);
        my_coupon_Tab = (SmartTabLayout) findViewById(R.id.my_coupon_Tab);
        my_coupon_ViewPager = (ViewPager) findViewById(R.id.my_coupon_ViewPager);

        // Back only closes this screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MycarpoolActivity.this.finish();
            }
        });
        // The guard keeps a second call to initView from registering twice, which EventBus would
        // reject by throwing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initData();
    }


    /**
     * Three tab titles and three fragments are built here and handed to one adapter. Adding a tab
     * means adding to both lists at the same index.
     */
    private void initData() {
        List<String> list = new ArrayList<>();
        list.add("拼单中");
        list.add("已拼成");
        list.add("已失效");

        List<Fragment> list_fragment = new ArrayList<>();
        FailureFragment failureFragment = new FailureFragment();
        InthefightFragment inthefightFragment = new InthefightFragment();
        SpellFragment spellFragment = new SpellFragment();
        list_fragment.add(failureFragment);
        list_fragment.add(inthefightFragment);
        list_fragment.add(spellFragment);
        // FragmentAdapter pairs titles and fragments by index: the first title goes with the first
        // fragment added, and so on.
        FragmentAdapter mcf = new FragmentAdapter(getSupportFragmentManager(), list, list_fragment);
        my_coupon_ViewPager.setAdapter(mcf);
        my_coupon_Tab.setViewPager(my_coupon_ViewPager);
        // The pager opens on the first tab.
        my_coupon_ViewPager.setCurrentItem(0);
    }

    /**
     * This is delivered on the main thread. Only the exact string "cancel" finishes the activity,
     * and TextUtils.equals accepts a null message without throwing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        if (TextUtils.equals(message,"cancel")) {
            finish();
        }

    }
}
