package com.quarilor.consumer_android.Utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Keeps the focused field of a form above the soft keyboard.
 */
public class ControlKeyboardLayoutUtils {

    /** When the keyboard covers part of root, root scrolls until the focused view shows. */
    public static void controlKeyboardLayout(final ScrollView root, final Activity activity) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int rootHeight = root.getRootView().getHeight();
                // more than a quarter of the window hidden: the keyboard is up
                if (rootHeight - visible.bottom > rootHeight / 4) {
                    View focus = activity.getCurrentFocus();
                    if (focus != null) {
                        int[] location = new int[2];
                        focus.getLocationInWindow(location);
                        int hidden = location[1] + focus.getHeight() - visible.bottom;
                        if (hidden > 0) {
                            root.smoothScrollBy(0, hidden);
                        }
                    }
                }
            }
        });
    }
}
