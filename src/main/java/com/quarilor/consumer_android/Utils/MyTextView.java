/*
 * A TextView whose isFocused always reports true, so its marquee keeps scrolling without the view
 * really having focus.
 */
package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 跑马灯文字：始终报告获得焦点，使 marquee 一直滚动
 */
public class MyTextView extends AppCompatTextView {

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
