/*
 * Calls initData at most once per fragment instance. The call happens the first time the fragment
 * is resumed, marked visible to the user and not hidden.
 */
package com.quarilor.consumer_android.Custom;

import androidx.fragment.app.Fragment;

/**
 * 懒加载：页面第一次可见时调用 initData()
 */
public abstract class LazyFragment extends Fragment {

    private boolean isLoaded;

    @Override
    public void onResume() {
        super.onResume();
        lazyLoad();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A hint change that arrives before resume is left to onResume, which runs the same check.
        if (isResumed()) {
            lazyLoad();
        }
    }

    private void lazyLoad() {
        if (!isLoaded && getUserVisibleHint() && !isHidden()) {
            // Never reset here, so the data does not load again for as long as this instance
            // lives.
            isLoaded = true;
            initData();
        }
    }

    protected abstract void initData();
}
