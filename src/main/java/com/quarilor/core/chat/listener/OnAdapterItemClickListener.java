/*
 * Callback for a tap on an adapter row: the view, its position and the item as T.
 */
package com.quarilor.core.chat.listener;

import android.view.View;

public interface OnAdapterItemClickListener<T> {
    void onItemClickCallback(View view, int position, T data);
}
