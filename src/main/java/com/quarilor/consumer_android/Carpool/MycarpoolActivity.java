/*
 * Shows three pages of carpool orders as swipeable tabs. initView finds the views, wires the back
 * button and registers this activity on the default EventBus, then calls initData. initData builds
 * matching lists of three tab titles and three fragments and gives them to MycarpoolAdapter, which
 * backs the ViewPager; the SmartTabLayout follows the pager. The activity stays registered from
 * creation until onDestroy, and it closes itself when the String "cancel" is posted on the bus.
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
import com.quarilor.consumer_android.MyCarpoolFragment.FailureFragment;
import com.quarilor.consumer_android.MyCarpoolFragment.InthefightFragment;
import com.quarilor.consumer_android.MyCarpoolFragment.SpellFragment;
import com.quarilor.consumer_android.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MycarpoolActivity extends BaseActivity {

  private SmartTabLayout my_coupon_Tab; // TabLayout控件
  private ViewPager my_coupon_ViewPager; // viewPager控件

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    setContentView( R.layout.activity_mycarpool );
    // initView registers on the bus and then calls initData, so all views are found before the
    // adapter is attached.
    initView();
  }

  @Override
  protected void onDestroy() {
    if ( EventBus.getDefault().isRegistered( this ) ) {
      // This pairs with the registration in initView, so the bus stops holding and calling this
      // finished activity.
      EventBus.getDefault().unregister( this );
    }
    super.onDestroy();
  }

  private void initView() {
    ImageView back = findViewById( R.id.back );
    my_coupon_Tab = findViewById( R.id.my_coupon_Tab );
    my_coupon_ViewPager = findViewById( R.id.my_coupon_ViewPager );

    back.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View view ) {
        finish();
      }
    } );

    if ( ! EventBus.getDefault().isRegistered( this ) ) {
      // The guard stops a second registration, which EventBus rejects by throwing an exception.
      EventBus.getDefault().register( this );
    }

    initData();
  }

  private void initData() {
    // 初始化标题栏
    List< String > list = new ArrayList<>();
    list.add( "拼单中" );
    list.add( "已拼成" );
    list.add( "已失效" );

    // The fragment at position i pairs with the title at position i. getCount uses the fragment
    // list and getPageTitle uses the title list, so both lists must keep the same order and
    // length.
    List< Fragment > list_fragment = new ArrayList<>();
    // 添加Fragment到List集合中
    list_fragment.add( new FailureFragment() ); // 拼单中
    list_fragment.add( new InthefightFragment() ); // 已拼成
    list_fragment.add( new SpellFragment() ); // 已失效

    // 设置ViewPager适配器
    MycarpoolAdapter adapter = new MycarpoolAdapter( getSupportFragmentManager(), list, list_fragment );
    my_coupon_ViewPager.setAdapter( adapter );
    // setViewPager reads the page titles from the pager's adapter, so it must run after
    // setAdapter.
    my_coupon_Tab.setViewPager( my_coupon_ViewPager );
    my_coupon_ViewPager.setCurrentItem( 0 );
  }

  /**
   * Receives every String posted to the default bus, delivered on the main thread. Only "cancel"
   * closes the screen, and any other string is ignored.
   */
  @Subscribe( threadMode = ThreadMode.MAIN )
  public void onGetMessage( String msgEvent ) {
    if ( msgEvent.equals( "cancel" ) ) {
      finish();
    }
  }


  /**
   * 标题栏适配器
   */
  public static class MycarpoolAdapter extends FragmentPagerAdapter {
    private List< String > list; // tab名的列表
    private List< Fragment > list_fragment; // 用于存放fragment
    private FragmentManager fm; // fragment管理者


    /**
     * @param fm            碎片管理者、
     * @param list          标题栏集合
     * @param list_fragment fragment集合
     */
    public MycarpoolAdapter( FragmentManager fm, List< String > list, List< Fragment > list_fragment ) {
      super( fm );
      // The manager is kept because instantiateItem and destroyItem each commit their own show or
      // hide transaction on it.
      this.fm = fm;
      this.list = list;
      this.list_fragment = list_fragment;
    }

    @Override
    public Fragment getItem( int position ) {
      // With a null list this returns null, but getCount is then 0, so the pager never asks for a
      // page.
      return list_fragment == null ? null : list_fragment.get( position );
    }


    @Override
    public int getCount() {
      return list_fragment == null ? 0 : list_fragment.size();
    }

    @Override
    public CharSequence getPageTitle( int position ) {
      // When there are fewer titles than pages, this falls back to the base PagerAdapter title,
      // which is null.
      return list != null && list.size() > position ? list.get( position ) : super.getPageTitle( position );
    }

    @Override
    public Object instantiateItem( View container, int position ) {
      Fragment fragment = ( Fragment ) super.instantiateItem( container, position );
      // Showing the fragment makes it visible again if destroyItem hid it earlier.
      fm.beginTransaction().show( fragment ).commit();
      return fragment;
    }

    @Override
    public void destroyItem( View container, int position, Object object ) {
      // The fragment is hidden instead of removed, so it stays in the manager with its state. It
      // is looked up by position in the fragment list rather than taken from the object argument.
      Fragment fragment = list_fragment.get( position );
      fm.beginTransaction().hide( fragment ).commit();
    }
  }
}
