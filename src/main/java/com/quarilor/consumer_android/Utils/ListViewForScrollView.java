/*
 * A ListView meant to sit inside a ScrollView. Its behaviour comes from ScrollListView; this class
 * only adds the constructor used by layout inflation.
 */
package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.util.AttributeSet;

import com.quarilor.consumer_android.Custom.ScrollListView;

/**
 * 嵌在 ScrollView 中时展开全部内容的 ListView
 */
public class ListViewForScrollView extends ScrollListView {

    public ListViewForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
