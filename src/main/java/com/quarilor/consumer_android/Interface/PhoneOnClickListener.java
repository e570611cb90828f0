/*
 * Callback for a phone action on a list item: position, object.
 */
package com.quarilor.consumer_android.Interface;

/**
 * RV中Item的点击事件接口回调
 */
public interface PhoneOnClickListener {
    void onItemPhoneClick(int position, Object obj);
}
