/*
 * Shows a PIN-style field as a row of equal cells inside a rounded border, drawing one filled dot
 * for each typed character and calling a listener once the text length equals the cell count. The
 * constructor reads the cell count, border and dot settings from styled attributes and builds two
 * paints. onSizeChanged stores the view size that onDraw then uses to place the dividers and dots.
 * onTextChanged stores the current length, schedules a redraw and fires the callback. mPaint is
 * shared by the border, white fill and divider steps, so its color, and for dividers its stroke
 * width, is set again before each step.
 */
package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

import com.quarilor.consumer_android.R;

public class PasswordInputView extends EditText {

    private String TAG = "PasswordInputView";
    private Context mContext; // 上下文
    private OnInputFinishListener mOnInputFinishListener;
    private int allPasswordWidth;// 控件宽
    private int allPasswordHight; // 控件高

    /**
     * Number of cells; it must be positive, because onDraw divides the width by it to get the cell
     * width.
     */
    private int passwordSize = 6; // 一共多少位密码
    private int borderWidth = 6;
    private int borderRadius = 6;
    private int borderColor = 0xff333333;
    /**
     * Used as the radius of each dot in onDraw, and also as pwPaint's stroke width.
     */
    private int passwordWidth = 12;
    private int passwordColor = 0xFF000000;

    /**
     * Length of the current text, written by onTextChanged; onDraw draws this many dots.
     */
    private int passwordTextSize;  //当前输入了多少位

    private Paint mPaint; // 边框画笔
    private Paint pwPaint;//密码实心圆画笔
    /**
     * Serves both as the divider stroke width and as the inset of the white fill, so the border
     * shows as a ring this many pixels thick.
     */
    private int defaultSplitLineWidth = 3; //分割线宽为3px


    public PasswordInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        // Each value falls back to the field's initial value when the attribute is absent;
        // dimension values come back already converted to pixels.
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.PasswordInputView);
        passwordSize = ta.getInt(R.styleable.PasswordInputView_passwordSize, passwordSize);
        borderWidth = ta.getDimensionPixelSize(R.styleable.PasswordInputView_borderWidth, borderWidth);
        borderRadius = ta.getDimensionPixelSize(R.styleable.PasswordInputView_borderRadius, borderRadius);
        borderColor = ta.getColor(R.styleable.PasswordInputView_borderColor, borderColor);
        passwordWidth = ta.getDimensionPixelSize(R.styleable.PasswordInputView_passwordWidth, passwordWidth);
        passwordColor = ta.getColor(R.styleable.PasswordInputView_passwordColor, passwordColor);

        Log.d(TAG,"borderRadius:"+borderRadius);
        Log.d(TAG,"passwordSize:"+passwordSize);

        // Every read above must come before recycle, since the TypedArray cannot be used after it
        // is returned.
        ta.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);// 设置锯齿不显示
        mPaint.setStyle(Paint.Style.FILL); // 将画笔的格式设置为实心
        // This stroke width matters only until the first onDraw, which sets mPaint to
        // defaultSplitLineWidth and leaves it there.
        mPaint.setStrokeWidth(borderWidth);

        pwPaint = new Paint();
        pwPaint.setAntiAlias(true);// 设置锯齿不显示
        pwPaint.setStyle(Paint.Style.FILL);	// 将画笔的格式设置为实心
        pwPaint.setColor(passwordColor);	//设置画笔颜色
        pwPaint.setStrokeWidth(passwordWidth);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);  //这个w,h就是我们的布局文件设置的宽高

        Log.d(TAG,"onSizeChanged");

        // These stay 0 until the first layout, and onDraw has nothing visible to draw until then.
        allPasswordWidth = w;
        allPasswordHight = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Log.d(TAG,"onDraw");

        Log.d(TAG,"allPasswordWidth:"+allPasswordWidth);

        Log.d(TAG,"borderRadius:"+borderRadius);

        mPaint.setColor(borderColor);
        // The whole area is filled in the border color first; the white rectangle drawn next
        // covers all of it except an outer ring.
        canvas.drawRoundRect(0, 0, allPasswordWidth, allPasswordHight, borderRadius, borderRadius, mPaint);  //画整体边框

        mPaint.setColor(Color.WHITE);
        // Inset by defaultSplitLineWidth on every side: with a 600x100 view the white area runs
        // from (3,3) to (597,97), leaving a 3px border ring.
        canvas.drawRoundRect(defaultSplitLineWidth, defaultSplitLineWidth, allPasswordWidth - defaultSplitLineWidth, allPasswordHight - defaultSplitLineWidth, borderRadius, borderRadius, mPaint);  //画白色中间，也就是使分割线看起来像分割线

        //画分割线
        int lineStartAndEndx = allPasswordWidth / passwordSize;//第一条线的起始位置//开始x轴和结束x轴
        int lineStarty = 0;//开始y轴
        int lineendy = allPasswordHight;//结束y轴
        mPaint.setColor(borderColor);
        mPaint.setStrokeWidth(defaultSplitLineWidth);
        // Draws passwordSize - 1 vertical dividers at multiples of the integer cell width. With
        // width 600 and six cells, the cell is 100 and lines fall at x = 100, 200, 300, 400, 500.
        // With width 605 the cell is still 100, so the last cell is 105 wide.
        for(int i=1;i<passwordSize;i++)
        {
            canvas.drawLine(lineStartAndEndx, lineStarty, lineStartAndEndx, lineendy, mPaint);
            lineStartAndEndx = lineStartAndEndx + (allPasswordWidth/passwordSize);  //直接加上每一个均分值，这样省的下面循环中每次都来计算
        }

        //画实心圆
        int startCx = (allPasswordWidth/passwordSize)/2;
        // Dots sit on the vertical middle and start at half a cell from the left. With a cell of
        // 100, the centers are x = 50, 150, 250, and so on.
        int startCy = allPasswordHight/2;
        if(passwordTextSize>0)  //有密码
        {
            // Each typed character adds one dot, one cell width to the right of the previous one.
            for(int i=0;i<passwordTextSize;i++)
            {
                canvas.drawCircle(startCx, startCy, passwordWidth,pwPaint);
                startCx = startCx + (allPasswordWidth/passwordSize);
            }
        }

    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore,
                                 int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // invalidate only schedules a redraw, so passwordTextSize, set on the next line, is
        // already updated when onDraw runs.
        invalidate(); //更新视图，也就是会调用onDraw方法

        passwordTextSize = text.toString().length();

        // Fires only on an exact match, and fires again every time the length comes back to
        // passwordSize, for example after deleting one character and typing it again.
        if(passwordTextSize ==passwordSize){
            if (mOnInputFinishListener != null) {
                mOnInputFinishListener.onInputFinish(text.toString());
            }
        }
    }

    /**
     * 监听回掉--输入完毕后自动调用
     */
    public interface OnInputFinishListener {
        /**
         * Receives the full current text as a String.
         */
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
