/*
 * Common base for bottom wheel dialogs configured by an arguments Bundle. newInstance creates a
 * subclass and attaches the bundle. onCreate sets the no-title style and cancelability.
 * onCreateView inflates the shared layout, wires the two text buttons to onClickLeft and
 * onClickRight, then lets the subclass fill wheel_container in initWheels. onStart sizes and
 * anchors the window. Subclasses add wheels with addWheel and load them with setValues.
 */
package com.quarilor.consumer_android.Custom.WheelDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quarilor.consumer_android.R;

/**
 * 底部滚轮弹框的公共部分。参数：dialog_title、dialog_left、dialog_right（文字），
 * dialog_back（返回键可关闭）、dialog_cancelable、dialog_cancelable_touch_out_side。
 */
public abstract class BaseWheelDialogFragment extends DialogFragment {

    /**
     * Assigned in onCreateView just before initWheels, so addWheel works only from initWheels
     * onward.
     */
    protected LinearLayout wheel_container;

    public static <T extends BaseWheelDialogFragment> T newInstance(Class<T> cls, Bundle bundle) {
        try {
            // Needs a public no-argument constructor. Any reflection failure is rethrown as an
            // unchecked exception.
            T fragment = cls.newInstance();
            fragment.setArguments(bundle);
            return fragment;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        // requireArguments throws if the fragment has no bundle, so it must be created through
        // newInstance or given setArguments first.
        setCancelable(requireArguments().getBoolean("dialog_cancelable", true));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        View view = inflater.inflate(R.layout.view_wheel_dialog, container, false);
        ((TextView) view.findViewById(R.id.wheel_title)).setText(args.getString("dialog_title"));
        TextView wheel_left = view.findViewById(R.id.wheel_left);
        wheel_left.setText(args.getString("dialog_left"));
        wheel_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLeft();
            }
        });
        TextView wheel_right = view.findViewById(R.id.wheel_right);
        wheel_right.setText(args.getString("dialog_right"));
        wheel_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRight();
            }
        });
        wheel_container = view.findViewById(R.id.wheel_container);
        initWheels(args);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Bundle args = requireArguments();
        Dialog dialog = getDialog();
        // Configured in onStart because the dialog exists by then. Outside taps dismiss the dialog
        // unless the argument is false.
        dialog.setCanceledOnTouchOutside(args.getBoolean("dialog_cancelable_touch_out_side", true));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so back closes the dialog only when
                // dialog_back is absent or true. Other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK && !args.getBoolean("dialog_back", true);
            }
        });
        // The window is full width and content height, anchored to the bottom edge.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
    }

    //添加一个滚轮，多个滚轮平分宽度
    protected NumberPicker addWheel() {
        NumberPicker wheel = new NumberPicker(requireContext());
        // Blocking descendant focus keeps the picker's text field from taking focus and raising
        // the keyboard.
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        // Zero width with weight 1 splits the row evenly, so three wheels get a third each.
        wheel_container.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    //换滚轮的内容并选中第一项
    protected static void setValues(NumberPicker wheel, String[] values) {
        // Clearing the old displayed values first means widening the range never indexes past a
        // shorter old array.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        // An empty array still leaves a range of 0 to 0 with no displayed values, so the wheel
        // shows the plain number 0.
        wheel.setMaxValue(Math.max(values.length - 1, 0));
        wheel.setDisplayedValues(values.length == 0 ? null : values);
        wheel.setValue(0);
        // Each call restarts the wheel at index 0 and turns off wrapping.
        wheel.setWrapSelectorWheel(false);
    }

    protected abstract void initWheels(Bundle args);

    protected abstract void onClickLeft();

    protected abstract void onClickRight();
}
