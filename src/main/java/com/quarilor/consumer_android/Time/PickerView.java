/*
 * Draws a wheel of text items on a canvas, with the selected item at the vertical center and three
 * neighbours on each side, all moved by the current drag offset. Touch moves add to mScrollOffset;
 * each half row passed moves mSelectedIndex by one, wrapping around or stopping at the ends
 * depending on mCanScrollLoop. On release the offset returns to zero and the listener gets the
 * selected text. setDataList resets the selection to the first item.
 */
package com.quarilor.consumer_android.Time;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：上下拖动换选中项，松手后回调 OnSelectListener
 */
public class PickerView extends View {

    /**
     * 同时显示的行数，选中项在中间
     */
    private static final int SHOW_COUNT = 5;

    /**
     * The view's own copy, filled by setDataList, so later changes to the caller's list don't show
     * here.
     */
    private final List<String> mDataList = new ArrayList<>();
    private int mSelectedIndex;
    /**
     * Pixels the wheel is dragged from rest. After a move it stays within half a row either side,
     * except at a non-looping end; it is reset to 0 on release and by both setters.
     */
    private float mScrollOffset;
    private float mLastY;
    private boolean mCanScroll = true;
    private boolean mCanScrollLoop = true;
    private OnSelectListener mOnSelectListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setDataList(List<String> dataList) {
        mDataList.clear();
        mDataList.addAll(dataList);
        mSelectedIndex = 0;
        mScrollOffset = 0;
        invalidate();
    }

    public void setSelected(int index) {
        if (mDataList.isEmpty()) {
            return;
        }
        // An out-of-range index is clamped: with 10 items, -2 selects 0 and 12 selects 9. An empty
        // list leaves the state untouched.
        mSelectedIndex = Math.max(0, Math.min(index, mDataList.size() - 1));
        mScrollOffset = 0;
        invalidate();
    }

    public void setCanScroll(boolean canScroll) {
        mCanScroll = canScroll;
    }

    public void setCanScrollLoop(boolean canScrollLoop) {
        mCanScrollLoop = canScrollLoop;
    }

    public void setOnSelectListener(OnSelectListener listener) {
        mOnSelectListener = listener;
    }

    //选中项变化时的缩放提示动画
    public void startAnim() {
        ObjectAnimator.ofPropertyValuesHolder(this,
                PropertyValuesHolder.ofFloat("alpha", 1f, 0.5f, 1f),
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f, 1f)).setDuration(200).start();
    }

    private float itemHeight() {
        // A fifth of the view height per row, at least 1 pixel so the row math and half-row
        // thresholds never work with zero before layout. For example, a 250 px view gives 50 px
        // rows.
        return Math.max(getHeight() / (float) SHOW_COUNT, 1f);
    }

    //index 超出范围时：循环则绕回，不循环则返回 -1
    private int indexAt(int index) {
        int size = mDataList.size();
        if (index >= 0 && index < size) {
            return index;
        }
        // The double modulo brings negative indexes into range: with 12 items, -1 becomes ((-1 %
        // 12) + 12) % 12 = 11 and 13 becomes 1. Callers reach this only with a non-empty list, so
        // size is never 0.
        return mCanScrollLoop ? ((index % size) + size) % size : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mDataList.isEmpty()) {
            return;
        }
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        // i runs from -3 to 3, one row beyond the five visible on each side, so a row sliding in
        // during a drag is already drawn.
        for (int i = -SHOW_COUNT / 2 - 1; i <= SHOW_COUNT / 2 + 1; i++) {
            int index = indexAt(mSelectedIndex + i);
            if (index < 0) {
                continue;
            }
            // Row i sits i rows from the center, shifted by the shared drag offset, so all rows
            // slide together.
            float y = centerY + i * itemHeight + mScrollOffset;
            boolean selected = i == 0;
            mPaint.setTextSize(itemHeight * (selected ? 0.55f : 0.45f));
            mPaint.setColor(selected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            // drawText takes a baseline, so subtracting half of ascent plus descent (ascent is
            // negative) centers the glyphs on y.
            canvas.drawText(mDataList.get(index), getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false hands events on when scrolling is off or there is at most one item.
        if (!mCanScroll || mDataList.size() <= 1) {
            return false;
        }
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                // Keeps a scrolling parent from taking over the vertical drag once it has started
                // here.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                mScrollOffset += event.getY() - mLastY;
                mLastY = event.getY();
                // 拖过半行就换选中项，向下拖选中上一项；不循环时停在两端
                while (mScrollOffset > itemHeight / 2 && indexAt(mSelectedIndex - 1) >= 0) {
                    mSelectedIndex = indexAt(mSelectedIndex - 1);
                    mScrollOffset -= itemHeight;
                }
                // Mirror of the loop above for upward drags. With 50 px rows, an offset of -70
                // selects the next item and leaves -20.
                while (mScrollOffset < -itemHeight / 2 && indexAt(mSelectedIndex + 1) >= 0) {
                    mSelectedIndex = indexAt(mSelectedIndex + 1);
                    mScrollOffset += itemHeight;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the offset snaps the selected item back to the center. The listener
                // fires on every release or cancel, even when the selection did not change.
                mScrollOffset = 0;
                invalidate();
                if (mOnSelectListener != null) {
                    mOnSelectListener.onSelect(this, mDataList.get(mSelectedIndex));
                }
                break;
            default:
                break;
        }
        // Consuming ACTION_DOWN is what keeps the later MOVE and UP events coming to this view.
        return true;
    }

    public interface OnSelectListener {
        void onSelect(View view, String selected);
    }
}
