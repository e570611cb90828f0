/*
 * A TextView whose marquee scrolling is switched on and off by setEnableFocus instead of by real
 * focus. isFocused reports the enableFocus flag, and a posted CustomRunnable sets the repeat limit
 * and replays a window-focus change so that TextView starts or stops the marquee.
 */
package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public class MarqueeText extends TextView {
    private static final String TAG = "MarqueeText";
    private CustomRunnable mCustomRunnable;
    private boolean enableFocus = false;
    public MarqueeText(Context context) {
        super(context);
        init();
    }

    public MarqueeText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MarqueeText(Context context, AttributeSet attrs, int defStyleAttr   ) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        mCustomRunnable = new CustomRunnable(this );
    }

    /**
     * Enabling waits 200 ms before starting. Disabling cancels any pending start and posts an
     * immediate run that sets the repeat limit to 0.
     */
    public void setEnableFocus(boolean b) {    //设置可滚动
        this.setFocusable(b);
        this.enableFocus = b;
        if (b) {
            this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            this.postDelayed(mCustomRunnable, 200L);
        } else {
            this.setEllipsize(TextUtils.TruncateAt.END);
            this.removeCallbacks(mCustomRunnable);
            this.post(mCustomRunnable);
        }
    }

    /**
     * TextView consults isFocused for its marquee, so scrolling follows the flag and not input
     * focus.
     */
    @Override
    public boolean isFocused() {                 //按滚动开关报告焦点状态
        return enableFocus;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(mCustomRunnable);
    }

    static class CustomRunnable implements Runnable{
        /**
         * The weak reference keeps a runnable still queued on the view from holding a detached
         * view; the constructor replaces the null initial value.
         */
        private WeakReference <MarqueeText> mWeakReference = new WeakReference <MarqueeText>(null);
        public CustomRunnable(MarqueeText marqueeText){
            mWeakReference = new WeakReference<>(marqueeText);
        }

        @Override
        public void run() {
            if (mWeakReference.get() == null){
                return;
            }
            MarqueeText marqueeText = mWeakReference.get();
            // Integer.MAX_VALUE keeps the marquee repeating, and onWindowFocusChanged makes
            // TextView re-evaluate whether to run it.
            marqueeText.setMarqueeRepeatLimit(marqueeText.enableFocus ? Integer.MAX_VALUE : 0);
            marqueeText.onWindowFocusChanged(marqueeText.enableFocus);
        }
    }
}
