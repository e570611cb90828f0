/*
 * A LinearLayoutManager whose smooth scroll stops with the target item centred in the list. A flag
 * can turn its vertical scrolling off.
 */
package com.quarilor.consumer_android.Custom;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * smoothScrollToPosition 把目标项滚到列表中间；可关闭竖向滚动
 */
public class CenterLayoutManager extends LinearLayoutManager {

    /**
     * When false, canScrollVertically reports false whatever the orientation allows, so the list
     * will not scroll vertically.
     */
    private boolean mCanVerticalScroll = true;

    public CenterLayoutManager(Context context) {
        super(context);
    }

    public void setmCanVerticalScroll(boolean canVerticalScroll) {
        this.mCanVerticalScroll = canVerticalScroll;
    }

    @Override
    public boolean canScrollVertically() {
        return mCanVerticalScroll && super.canScrollVertically();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            public int calculateDtToFit(int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
                // This offset moves the view's centre onto the box's centre, ignoring
                // snapPreference. A box of 0–1000 and a view at 1200–1300 give 500 − 1250 = −750.
                return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
