/*
 * Callback for a button in a list item: position and object.
 */
package com.quarilor.consumer_android.Interface;

/**
 * RV中Item的点击事件接口回调
 */
public interface BtnOnClickListener {
    void onItemClick(int position, Object obj);
}
