/*
 * Detects the soft keyboard opening and closing by measuring the decor view's visible window
 * height on each global layout. The first pass records a baseline height. Later passes compare
 * against it and, when the height drops or rises by more than 200 pixels, call keyBoardShow or
 * keyBoardHide with the difference and move the baseline. Callers use the static setListener,
 * which builds an instance tied to the activity's window and attaches the callback.
 */
package com.quarilor.consumer_android.Utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 软键盘弹出/收起监听：根据窗口可见高度的变化判断
 */
public class SoftKeyBoardListener {

    private final View rootView;
    /**
     * This is the baseline visible height; 0 means no layout pass has been seen yet.
     */
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener onSoftKeyBoardChangeListener;

    private SoftKeyBoardListener(Activity activity) {
        rootView = activity.getWindow().getDecorView();
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                int visibleHeight = r.height();
                // The first pass only stores the baseline, so the initial layout fires no
                // callback.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                // Equal heights skip the check, and so does a missing listener. The baseline moves
                // only when a change is over 200 pixels.
                if (rootViewVisibleHeight == visibleHeight || onSoftKeyBoardChangeListener == null) {
                    return;
                }
                // 可见高度变化超过200像素视为键盘弹出或收起
                if (rootViewVisibleHeight - visibleHeight > 200) {
                    // For example, a baseline of 1920 and a visible height of 1100 gives
                    // keyBoardShow(820) and a new baseline of 1100. A change of 200 or less, such
                    // as 1920 to 1800, fires nothing and keeps the old baseline.
                    onSoftKeyBoardChangeListener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > 200) {
                    onSoftKeyBoardChangeListener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
        // The registered layout listener refers to the new instance, which keeps it reachable.
        // Each call adds another layout listener to the window.
        new SoftKeyBoardListener(activity).onSoftKeyBoardChangeListener = listener;
    }

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }
}
