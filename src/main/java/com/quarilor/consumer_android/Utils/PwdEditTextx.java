/*
 * Draws six outlined boxes separated by fixed gaps over a white background and writes each typed
 * character as text in its box, reporting the text to a listener once it is six characters long.
 * onTextChanged caches the text and its length and schedules a redraw. onDraw reads the view's
 * current size on each pass and lays out the boxes from it. The constructor reads two attributes
 * by index, sets up the paints and turns off focus and the cursor, so the view itself does not
 * take keyboard focus.
 */
package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.quarilor.consumer_android.R;

public class PwdEditTextx extends AppCompatEditText {

    private Context mContext;
    private int mWidth;
    private int mHeight;

    private final int PWD_SIZE = 10;

    private Paint mRectPaint;

    private final int PWD_LENGTH = 6;

    private int mInputLength;

    /**
     * Horizontal gap in pixels between neighbouring boxes; onDraw subtracts it from the width
     * before sharing the rest among the boxes.
     */
    private static final int PWD_SPACING = 10; //盒子之间的间隙

    private Rect mRect;

    private Paint mPwdPaint;

    private final int pwdLegth;
    private boolean isPassword;
    private String text;
    private OnInputFinishListener mOnInputFinishListener;
    private Paint mPwdPaintText;

    public PwdEditTextx(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by position in the styleable array: index 1 gives isPassword
        // (default true) and index 0 gives pwdLegth (default 0). Reordering the attribute
        // declarations changes which value each call gets.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PwdEditTextz);
        isPassword = typedArray.getBoolean(1, true);
        pwdLegth = typedArray.getInteger(0, 0);
        typedArray.recycle();

        mPwdPaint = new Paint();
        mPwdPaint.setStyle(Paint.Style.FILL);
        mPwdPaint.setAntiAlias(true);

        mPwdPaintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPwdPaintText.setColor(Color.parseColor("#000000"));
        mPwdPaintText.setTextSize(60f);

        mRectPaint = new Paint();
        mRectPaint.setStyle(Paint.Style.STROKE);
        mRectPaint.setColor(Color.parseColor("#7A7979"));
        mRectPaint.setAntiAlias(true);
        setFocusable(false);
        setCursorVisible(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mWidth = getWidth();
        mHeight = getHeight();
        // 白色背景
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, mWidth, mHeight, paint);

        // Five gaps separate six boxes. With width 650: (650 - 10*5) / 6 = 100, so box i spans x
        // from 110*i to 110*i + 100.
        int rectWidth = (mWidth - PWD_SPACING * (PWD_LENGTH - 1)) / PWD_LENGTH;

        for (int i = 0; i < PWD_LENGTH; i++) {
            int left = (rectWidth + PWD_SPACING) * i;
            // Boxes are inset 2px from the top and bottom edges.
            int top = 2;
            int right = left + rectWidth;
            int bottom = mHeight - top;

            mRect = new Rect(left, top, right, bottom);

            canvas.drawRect(mRect, mRectPaint);
        }



        char[] pwdStr = text.toCharArray();

        for (int i = 0; i < mInputLength; i++) {
            int adjust = 15;
            // The x value is the box center shifted left by a fixed 15px, and the y value is the
            // vertical middle shifted down 15px, to roughly center a 60px glyph. With a box width
            // of 100, the character at i = 1 starts at x = 50 + 110 - 15 = 145.
            int pwd_x = rectWidth / 2 + (rectWidth + PWD_SPACING) * i - adjust;
            int pwd_y = mHeight / 2 + adjust;
              canvas.drawText(String.valueOf(pwdStr[i]),pwd_x,pwd_y,mPwdPaintText);

        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        mInputLength = text.toString().length();
        this.text = text.toString();
        invalidate();
        // The fixed PWD_LENGTH decides when the callback fires; the pwdLegth attribute read in the
        // constructor plays no part in this.
        if (mInputLength == PWD_LENGTH) {
            if (mOnInputFinishListener != null) {
                mOnInputFinishListener.onInputFinish(text.toString());
            }
        }
    }

    /**
     * 监听回掉--输入完毕后自动调用
     */
    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }

    /**
     * 设置输入完毕的监听
     */
    public void setOnInputFinishListener(OnInputFinishListener onInputFinishListener) {
        // Replaces any earlier listener; passing null stops the callback.
        this.mOnInputFinishListener = onInputFinishListener;
    }


}
