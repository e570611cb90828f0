/*
 * Holds the tag data for a TagFlowLayout and builds one view per item through getView. The layout
 * registers itself when the adapter is set; after that, notifyDataChanged rebuilds every tag.
 */
package com.quarilor.consumer_android.Custom;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * TagFlowLayout 的数据适配器
 */
public abstract class TagAdapter<T> {

    /**
     * The list constructor keeps the caller's list, so edits to it show on the next rebuild. The
     * array constructor copies into a new list.
     */
    private final List<T> mTagDatas;
    private TagFlowLayout mLayout;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas;
    }

    public TagAdapter(T[] datas) {
        mTagDatas = new ArrayList<>(Arrays.asList(datas));
    }

    void setLayout(TagFlowLayout layout) {
        mLayout = layout;
    }

    public int getCount() {
        // Null data counts as zero tags.
        return mTagDatas == null ? 0 : mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    //数据变化后重新生成标签
    public void notifyDataChanged() {
        // Before the adapter is set on a layout there is nothing to rebuild, so the call does
        // nothing.
        if (mLayout != null) {
            mLayout.changeAdapter();
        }
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
