/*
 * Shows a store's introduction and its reviews as two tabs over a ViewPager. initView wires the
 * views and calls initData, which posts the shop id, page 1 with size 5, and the stored phone when
 * there is one, to the store evaluation endpoint. On a response with code 1 it builds an
 * IntroductionFragment from the store object and a CommentFragment from the comment list, rating,
 * name and count, then attaches the adapter, tabs and starting page on the UI thread. The page
 * listener and the "index" extra keep the header title in step with the visible tab. setIndicator
 * reaches into TabLayout by reflection to set equal widths and margins on each tab view.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.quarilor.consumer_android.Adapter.IntroductionMyAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.IntroductionFragment.CommentFragment;
import com.quarilor.consumer_android.IntroductionFragment.IntroductionFragment;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreIntroductionActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The order of these titles matches the fragment order in the adapter; the second entry is
     * overwritten once data arrives, for example a count of 12 gives "评价(12)".
     */
    private String[] titles = {"简介","评价"};
    private ArrayList<Fragment> list;
    private IntroductionMyAdapter adapter;
    private ImageView back;
    private TabLayout introduction_activity_tab;
    private ViewPager introduction_activity_vp;
    private TextView introduction_activity_title;

    @Override
    protected void onCreate( Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_introduction);
        initView();

    }

    private void initView( ) {

        back = findViewById(R.id.back);
        introduction_activity_title = findViewById(R.id.introduction_activity_title);
        introduction_activity_tab = findViewById(R.id.introduction_activity_tab);
        introduction_activity_vp = findViewById(R.id.introduction_activity_vp);
        back.setOnClickListener(this);
        // The page listener is registered before any adapter exists; the pager gets its pages only
        // after the network response arrives.
        initData();
        introduction_activity_vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled( int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected( int position) {

                // Page 0 gets the introduction title and any other page gets the review title.
                int currentItem = introduction_activity_vp.getCurrentItem();
                if (currentItem==0){
                    introduction_activity_title.setText("店铺简介");
                }else {
                    introduction_activity_title.setText("店铺评价");
                }
                Log.e("TAG", "onPageSelected: "+currentItem );

            }

            @Override
            public void onPageScrollStateChanged( int state) {

            }

        });
    }

    private void initData() {

        Intent intent = getIntent();
        if (intent!=null){
            // Picks the starting tab and defaults to 0; only the value 1 also sets the review
            // title directly when the pages are built.
            int index = intent.getIntExtra("index", 0);
            Log.e("TAG", "initData: "+index);
            String shopId = intent.getStringExtra("shopId");
            String store_Distance= intent.getStringExtra("store_Distance");
            HashMap<String, String> params = new HashMap<>();
            SharedPreferences sharedPreferences = getSharedPreferences("transition", Context.MODE_PRIVATE);
            // Phone comes from the "transition" preferences and is sent only when stored; it is
            // passed to CommentFragment even when null.
            String phone = sharedPreferences.getString("phone", null);
            if (phone!=null){
                params.put("phone",phone);
            }
            params.put("id",shopId);
            params.put("pageNum","1");
            params.put("pageSize","5");
            NetworkUtils.sendPost("https://api.store.example/taxiApp/store/getEvaluateShop", params, this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess( JSONObject jsonObject) {

                    if (jsonObject != null) {
                        try {
                            // Every field is read here, before switching threads, so a missing key
                            // throws JSONException into the catch below and no tabs are built.
                            // This happens even when code is not 1, because data and store are
                            // read before code is checked.
                            int code = jsonObject.getInt("code");
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONObject store = data.getJSONObject("store");
                            JSONArray orderCommentList = data.getJSONArray("orderCommentList");
                            double giveMark = store.getDouble("giveMark");
                            String shopName = store.getString("shopName");
                            long commentCount = data.getLong("commentCount");

                            // runOnUiThread makes sure the fragment and view setup happens on the
                            // main thread, whichever thread delivers the callback.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (code == 1) {
                                        // Each successful response builds a fresh fragment list
                                        // and adapter rather than updating existing ones.
                                        list = new ArrayList<>();
                                        list.add(new IntroductionFragment(store, store_Distance));
                                        list.add(new CommentFragment(orderCommentList,giveMark,shopName,shopId,phone,commentCount));
                                        titles[1] = "评价(" + commentCount + ")";
                                        adapter = new IntroductionMyAdapter(titles, list, getSupportFragmentManager(), StoreIntroductionActivity.this);
                                        introduction_activity_tab.setTabMode(TabLayout.MODE_FIXED);
                                        introduction_activity_vp.setAdapter(adapter);
                                        introduction_activity_tab.setupWithViewPager(introduction_activity_vp);
                                        // Normal and selected text colors are the same, so only
                                        // the indicator color marks the selected tab.
                                        introduction_activity_tab.setTabTextColors(getResources().getColor(R.color.theme_black), getResources().getColor(R.color.theme_black));
                                        introduction_activity_tab.setSelectedTabIndicatorColor(getResources().getColor(R.color.theme));
                                        // Posting defers setIndicator until the tab views created
                                        // by setupWithViewPager exist in the layout.
                                        introduction_activity_tab.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                setIndicator(introduction_activity_tab, 70, 70);
                                            }
                                        });
                                        introduction_activity_vp.setCurrentItem(index);
                                        if (index==1){
                                            introduction_activity_title.setText("店铺评价");
                                        }

                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String error) {
                    // After an error the screen keeps its header and back button but shows no
                    // tabs.
                    super.onError(error);
                    Log.e("TAG", "onError: "+error );
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId()==R.id.back){
            finish();
        }

    }

    /**
     * Reads TabLayout's private slidingTabIndicator field, the LinearLayout holding the tab views,
     * and gives each child zero width with weight 1 so the tabs share space equally, with the
     * given margins. Dip values become pixels through the system display metrics, so 70 dip at a
     * density of 3.0 becomes 210 px.
     */
    public void setIndicator( TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayout = tabs.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayout.getDeclaredField("slidingTabIndicator");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Padding is cleared so that the margins alone set the inset of each tab.
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
