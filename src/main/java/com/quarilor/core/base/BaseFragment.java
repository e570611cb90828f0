/*
 * Abstract support fragment that inflates its view once from a subclass layout id and turns
 * lifecycle callbacks into template hooks and visibility events. onCreateView runs before,
 * inflation and after, and onActivityCreated then calls init, initBundle and data in that order.
 * onResume, onPause, setUserVisibleHint and onHiddenChanged all update one visibility flag. Each
 * change to visible calls onVisible (and so lazyLoad), then onVisibleFirst the first time or
 * onVisibleExceptFirst later, and each change to invisible calls onInvisible.
 */
package com.quarilor.core.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment {
    public Activity mActivity;

    public View fragmentView;
    /**
     * True from an onVisible call until the matching onInvisible; checking it makes each callback
     * fire once per change rather than on every lifecycle event.
     */
    private boolean mIsFragmentVisible = false;
    /**
     * Cleared on the first visible change, so onVisibleFirst runs at most once per fragment
     * instance.
     */
    private boolean mIsFragmentVisibleFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        before();
        // Inflation happens only while fragmentView is null, so a recreated view reuses the first
        // inflated one; a layoutID of zero or less leaves it null, and after receives null.
        if (fragmentView == null && layoutID() > 0)
            fragmentView = inflater.inflate(layoutID(), container, false);
        after(fragmentView);
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 初始化控件
        init(fragmentView);
        //解析页面bundle参数
        initBundle(savedInstanceState);
        //数据处理
        data();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateVisibility();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        updateVisibility();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        updateVisibility();
    }

    private void updateVisibility() {
        // The fragment counts as visible only when it is resumed, not hidden, and its user-visible
        // hint is set. Otherwise a visible period in progress ends.
        if (!isResumed() || isHidden() || !getUserVisibleHint()) {
            if (mIsFragmentVisible) {
                mIsFragmentVisible = false;
                onInvisible();
            }
            return;
        }

        if (!mIsFragmentVisible) {
            mIsFragmentVisible = true;
            onVisible();

            if (mIsFragmentVisibleFirst) {
                mIsFragmentVisibleFirst = false;
                onVisibleFirst();
            } else {
                onVisibleExceptFirst();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mIsFragmentVisible) {
            mIsFragmentVisible = false;
            onInvisible();
        }
    }

    //渲染layout之前调用
    protected void before() {
    }

    //渲染view&data之后调用
    protected void after(View mView) {
        // mActivity stays null until onCreateView has run at least once.
        mActivity = getActivity();
    }

    // 设置 bundle 参数
    public void initBundle(Bundle savedInstanceState) {
    }

    /**
     * 其他数据处理
     */
    public void data() {
    }

    /**
     * 默认：fragment 可见，调用懒加载
     */
    protected void onVisible() {
        lazyLoad();
    }

    /**
     * 默认：fragment 首次可见
     */
    protected void onVisibleFirst() {
    }

    /**
     * 默认：fragment 首次之外的可见
     */
    protected void onVisibleExceptFirst() {
    }

    /**
     * fragment 可见，懒加载
     */
    protected void lazyLoad() {
    }

    /**
     * fragment 不可见
     */
    protected void onInvisible() {
    }

    /**
     * layout布局ID
     */
    public abstract int layoutID();

    /**
     * 初始化控件
     */
    public abstract void init(View mView);
}
