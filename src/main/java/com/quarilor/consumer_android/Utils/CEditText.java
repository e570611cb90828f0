/*
 * A numeric password field capped at six characters that calls its listener whenever the text
 * reaches exactly six. The LengthFilter and the watcher share PWD_LENGTH, so the cap and the
 * trigger stay in step.
 */
package com.quarilor.consumer_android.Utils;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 支付密码输入框：输满6位数字时回调 OnFinishListener
 */
public class CEditText extends AppCompatEditText {

    private static final int PWD_LENGTH = 6;
    private OnFinishListener mOnFinishListener;

    public CEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The number-password input type masks the digits and asks for a numeric keyboard.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(PWD_LENGTH)});
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every change that leaves six characters: deleting one digit and typing
                // another calls onFinish again. With no listener set, the input is simply kept.
                if (s.length() == PWD_LENGTH && mOnFinishListener != null) {
                    mOnFinishListener.onFinish(s.toString());
                }
            }
        });
    }

    public void setOnFinishListener(OnFinishListener onFinishListener) {
        this.mOnFinishListener = onFinishListener;
    }

    public interface OnFinishListener {
        void onFinish(String text);
    }
}
