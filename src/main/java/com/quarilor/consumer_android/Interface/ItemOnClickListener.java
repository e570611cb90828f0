/*
 * Callback for a list item click: position, object and view.
 */
package com.quarilor.consumer_android.Interface;

import android.view.View;

/**
 * RV中Item的点击事件接口回调
 */
public interface ItemOnClickListener {
    void onItemClick(int position,Object obj, View view);
}
