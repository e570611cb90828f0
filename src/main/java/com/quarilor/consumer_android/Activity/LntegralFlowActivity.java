/*
 * Shows the user's point balance and a three-page pager of point records (all, income,
 * expenditure) driven by three tab buttons. initUI reads the phone number from the launching
 * intent and posts it to the showPoint endpoint. handleIntegral then writes the returned number
 * into tv_point through setPoint. A tab click moves the pager to page 0, 1 or 2, and
 * onPageSelected recolours the buttons so the current page's button is white and the others brown.
 * The fragment list order must match those positions, because clicks, colours and the adapter all
 * index by it.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Fragment.IntegeralexpenditureFragment;
import com.quarilor.consumer_android.Fragment.IntegralAllFragment;
import com.quarilor.consumer_android.Fragment.IntegralincomeFragment;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LntegralFlowActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    // 积分流水的tab按钮
    private Button btn_left, btn_center, btn_right;

    // 放置fragment的ViewPager
    private ViewPager my_coupon_ViewPager;

    // 三个fragment页
    private final List<Fragment> list_fragment = new ArrayList<>();

    /**
     * Taken from the "phone" intent extra; it stays null when the intent lacks it and is then
     * posted as-is with the point request.
     */
    private String phone;

    //我的积分
    private TextView tv_point;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lntegral_flow);

        Intent intent = getIntent();

        initUI(intent);
    }

    /**
     * 初始化UI
     */
    private void initUI(Intent intent) {

        if (intent != null) {
            phone = intent.getStringExtra("phone");
        }


        // 返回按钮
        ImageView back = findViewById(R.id.back);

        // tab按钮
        btn_left = findViewById(R.id.btn_left);
        btn_center = findViewById(R.id.btn_center);
        btn_right = findViewById(R.id.btn_right);

        tv_point = findViewById(R.id.tv_point);

        // fragment页
        my_coupon_ViewPager = findViewById(R.id.my_coupon_ViewPager);

        // 事件
        back.setOnClickListener(this);
        btn_left.setOnClickListener(this);
        btn_center.setOnClickListener(this);
        btn_right.setOnClickListener(this);
        my_coupon_ViewPager.setOnPageChangeListener(this);


        //获取积分
        initPoint();


        // 初始化按钮字体颜色
        initColor();
        // 初始化要滑动到的页
        initData();
        // initData has already filled list_fragment, so the adapter has three pages when
        // setAdapter reads its count. The adapter keeps this same list object rather than a copy.
        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), list_fragment);
        my_coupon_ViewPager.setAdapter(adapter);
        // 设置默认显示在第一页
        my_coupon_ViewPager.setCurrentItem(0);
    }


    //获取积分
    private void initPoint(){
        final HashMap<String,String> hashMap = new HashMap<>();
        hashMap.put("phone",phone);

        NetworkUtils.sendPost("https://api.carpool.example//userCarpool/point/showPoint", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {

                handleIntegral(res);
            }
        });
    }

    /**
     * Accepts only a response whose "code" is 1 and reads "data" as a long; for example, data 1200
     * shows "1200". Any other code leaves the text unchanged, and a missing or non-numeric field
     * throws JSONException, which is only printed.
     */
    void handleIntegral(JSONObject res) {

        try {
            if (res.getInt("code") == 1) {

               long  string = res.getLong("data");

                setPoint(String.valueOf(string));



            }
        } catch (JSONException e) {
            e.printStackTrace();

        }


    }

    /**
     * Posts the text change with runOnUiThread, so the network callback can call it whatever
     * thread it runs on; when already on the UI thread the task runs at once.
     */
    void setPoint(final String point) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_point.setText(point);
            }
        });

    }


    /**
     * 初始化tab按钮字体颜色
     */
    private void initColor() {
        // This is the page-0 state, with "all" white and the other two brown; it is also the state
        // set before the pager is attached.
        btn_left.setTextColor(Color.parseColor("#FFFFFF"));
        btn_center.setTextColor(Color.parseColor("#745315"));
        btn_right.setTextColor(Color.parseColor("#745315"));
    }

    /**
     * 初始化数据
     */
    private void initData() {
        list_fragment.add(new IntegralAllFragment());
        list_fragment.add(new IntegralincomeFragment());
        list_fragment.add(new IntegeralexpenditureFragment());
    }

    @Override
    public void onClick(View view) {
        // The three button cases map to pager positions 0, 1 and 2. When the page changes,
        // setCurrentItem triggers onPageSelected, which does the recolouring, so clicks set no
        // colours themselves.
        switch (view.getId()) {
            // 返回
            case R.id.back:
                finish();
                break;
            // 全部
            case R.id.btn_left:
                my_coupon_ViewPager.setCurrentItem(0);
                break;
            // 收入
            case R.id.btn_center:
                my_coupon_ViewPager.setCurrentItem(1);
                break;
            // 支出
            case R.id.btn_right:
                my_coupon_ViewPager.setCurrentItem(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each case sets all three colours, so the result does not depend on the page shown
        // before; a position outside 0–2 matches no case and leaves the colours as they were.
        switch (position) {
            case 0:
                initColor();
                btn_left.setTextColor(Color.parseColor("#FFFFFF"));
                break;
            case 1:
                btn_left.setTextColor(Color.parseColor("#745315"));
                btn_center.setTextColor(Color.parseColor("#FFFFFF"));
                btn_right.setTextColor(Color.parseColor("#745315"));
                break;
            case 2:
                btn_left.setTextColor(Color.parseColor("#745315"));
                btn_center.setTextColor(Color.parseColor("#745315"));
                btn_right.setTextColor(Color.parseColor("#FFFFFF"));
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 静态内部类
     */
    public static class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Holds the activity's fragment list by reference, so position i in getItem is the i-th
         * fragment added in initData.
         */
        private final List<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list=list;
        }

        @Override
        public Fragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public int getCount() {
            return list.size();
        }
    }
}
