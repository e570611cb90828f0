/*
 * Shows a two-page intro pager with a row of dots and moves on to MainActivity when the user drags
 * past the last page. If the "data" preferences hold "isin" as "yes", LoginActivity is started
 * instead. onCreate runs initView first, which finds the views and may redirect, then initDots,
 * which builds the fragment list and one dot per fragment, and only then creates the adapter from
 * that list. isScrolled records whether the pager actually moved, so the launch fires only on a
 * drag that goes nowhere.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.quarilor.consumer_android.Adapter.VpAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TransitionFragment.TransitionFragmentFirst;
import com.quarilor.consumer_android.TransitionFragment.TransitionFragmentSecond;

import java.util.ArrayList;

public class TransitionActivity extends BaseActivity implements View.OnClickListener{


    private LinearLayout llt_dots;
    private ViewPager transition_ViewPager;
    private ArrayList<ImageView> ivList;
    private ArrayList<Fragment> fragmentArrayList;
    /**
     * False only while a drag is in progress; settling and idle set it true, so idle with false
     * means a drag ended without the pager changing page.
     */
    private boolean isScrolled;
    private RelativeLayout transition_rl;

    @Override
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transition);
        initView();
        // Must run before VpAdapter is created, because fragmentArrayList is built inside initDots
        // and is null until then.
        initDots();
        VpAdapter vpAdapter = new VpAdapter(getSupportFragmentManager(), fragmentArrayList);
        transition_ViewPager.setAdapter(vpAdapter);
        transition_ViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected( int position) {

                for (int i = 0; i < ivList.size(); i++) {
                    // The position is taken modulo the dot count, so with two dots page 1 lights
                    // dot 1, and the index stays in range even if the position is past the count.
                    if (i == position % ivList.size()) {
                        ivList.get(i).setImageResource(R.drawable.dots_focus);
                    } else {
                        ivList.get(i).setImageResource(R.drawable.dots_normal);
                    }
                }

            }

            @Override
            public void onPageScrollStateChanged( int state) {

                // Trace: on the last page a drag gives state 1 (false), then idle gives state 0
                // while still false, so MainActivity starts. A swipe that changes page passes
                // through state 2 first, which sets true and blocks the launch.
                switch (state) {
                    case 0://滚动静止时调用
                        //滚动到达最后一页后执行拖拽事件
                        if (transition_ViewPager.getCurrentItem() == (transition_ViewPager.getAdapter().getCount() - 1) && !isScrolled) {
                            //跳转到MainActivity
                            Intent login_intent = new Intent(TransitionActivity.this, MainActivity.class);

                            //开始跳转
                            startActivity(login_intent);
                            // Finishing removes the intro from the back stack, so Back from
                            // MainActivity does not return here.
                            finish();
                        }
                        //将发生滚动的标志设置成true, 只有在前一个状态是滚动的情况下，才会执行跳转...
                        isScrolled = true;
                        break;
                    case 1://正在拖拽时调用
                        isScrolled = false;
                        break;
                    case 2://松手后滑向目标页时调用
                        isScrolled = true;
                        break;
                }


            }

        });


    }

    @ Override
    protected void onPause() {

        super.onPause();
    }

    private void initDots() {
        ivList = new ArrayList<>();
        // Existing dots are removed first, so calling this again does not leave duplicate
        // indicators.
        llt_dots.removeAllViews();
        fragmentArrayList = new ArrayList<>();
        TransitionFragmentFirst transitionFragmentFirst = new TransitionFragmentFirst();
        TransitionFragmentSecond transitionFragmentSecond = new TransitionFragmentSecond();
        fragmentArrayList.add(transitionFragmentFirst);
        fragmentArrayList.add(transitionFragmentSecond);

        for (int i = 0; i < fragmentArrayList.size(); i++) {
            ImageView iv = new ImageView(this);
            if (i == 0) {
                iv.setImageResource(R.drawable.dots_focus);
            } else {
                iv.setImageResource(R.drawable.dots_normal);
            }
            // Sizes and margins are raw pixels, not dip, so the dots look smaller on denser
            // screens.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(25, 25);
            params.setMargins(5, 0, 5, 0);
            ivList.add(iv);
            llt_dots.addView(iv, params);
        }
    }

    private void initView() {

        transition_rl = findViewById(R.id.transition_rl);
        SharedPreferences sharedPreferences = getSharedPreferences("data", Context.MODE_PRIVATE);
        String isin = sharedPreferences.getString("isin", null);
        // When "isin" is "yes" in the "data" preferences, the layout is hidden and LoginActivity
        // starts. This activity is finished, though the rest of setup still runs.
        if ("yes".equals(isin)){
            transition_rl.setVisibility(View.GONE);
            Intent intent = new Intent(TransitionActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        // The pager and dot views are found even on the redirect path, so initDots and the adapter
        // setup in onCreate still have views to work with.
        transition_ViewPager = findViewById(R.id.transition_ViewPager);
        llt_dots = findViewById(R.id.llt_dots);

    }

    @Override
    public void onClick(View v) {

    }
}
