/*
 * Single-wheel picker whose options come from the dialog_wheel string array argument. initWheels
 * adds one wheel, fills it, and reports each change as the option text. The left button passes the
 * current text and the right button passes the selected index.
 */
package com.quarilor.consumer_android.Custom.WheelDialog;

import android.os.Bundle;
import android.widget.NumberPicker;

/**
 * 单个滚轮的选择弹框，选项由参数 dialog_wheel（String[]）给出
 */
public class WheelDialogFragment extends BaseWheelDialogFragment {

    private String[] items;
    private NumberPicker wheel;
    private OnWheelDialogListener onWheelDialogListener;

    public void setWheelDialogListener(OnWheelDialogListener onWheelDialogListener) {
        this.onWheelDialogListener = onWheelDialogListener;
    }

    @Override
    protected void initWheels(Bundle args) {
        items = args.getStringArray("dialog_wheel");
        // A missing array becomes empty. The wheel then shows a lone 0, currentValue returns null
        // and the right button does nothing.
        if (items == null) {
            items = new String[0];
        }
        wheel = addWheel();
        setValues(wheel, items);
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (onWheelDialogListener != null) {
                    onWheelDialogListener.onValueChanged(WheelDialogFragment.this, currentValue());
                }
            }
        });
    }

    private String currentValue() {
        // Wheel values run from 0 to length − 1, so each value is the array index of the option
        // shown.
        return items.length == 0 ? null : items[wheel.getValue()];
    }

    @Override
    protected void onClickLeft() {
        if (onWheelDialogListener != null) {
            onWheelDialogListener.onClickLeft(this, currentValue());
        }
    }

    @Override
    protected void onClickRight() {
        // The index is passed rather than the text, so the caller maps it back to its own array;
        // index 2 is the third option.
        if (onWheelDialogListener != null && items.length > 0) {
            onWheelDialogListener.onClickRight(this, wheel.getValue());
        }
    }

    public interface OnWheelDialogListener {
        void onClickLeft(WheelDialogFragment dialog, String value);

        void onClickRight(WheelDialogFragment dialog, int index);

        void onValueChanged(WheelDialogFragment dialog, String value);
    }
}
