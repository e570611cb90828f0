/*
 * Draws a horizontal bar with fully rounded ends. A light grey track fills the view, and over it a
 * green fill whose width is the current count's share of the max count.
 */
package com.quarilor.consumer_android.Custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下载进度条
 */
public class SpringProgressView extends View {

    private int maxCount = 100;
    private int currentCount;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    public SpringProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        invalidate();
    }

    /**
     * Clamped against the max held at this moment. Lowering the max later leaves a larger current
     * count as it is.
     */
    public void setCurrentCount(int currentCount) {
        this.currentCount = Math.min(currentCount, maxCount);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Using half the height as the radius makes both ends semicircles.
        float radius = getHeight() / 2f;
        mPaint.setColor(Color.parseColor("#E5E5E5"));
        mRect.set(0, 0, getWidth(), getHeight());
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // Nothing is filled at zero progress. A max of zero or below draws the track alone and
        // skips the division.
        if (maxCount > 0 && currentCount > 0) {
            mPaint.setColor(Color.parseColor("#5ECC26"));
            // The product is taken in ints and then divided as a float: width 200, current 30 and
            // max 100 give 6000 / 100 = 60.
            mRect.right = getWidth() * currentCount / (float) maxCount;
            canvas.drawRoundRect(mRect, radius, radius, mPaint);
        }
    }
}
