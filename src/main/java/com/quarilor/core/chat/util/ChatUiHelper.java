/*
 * Coordinates the chat input bar: the soft keyboard, a bottom panel holding the "more" and
 * quick-phrase layouts, and the hold-to-talk button. It is built with with(activity) and wired by
 * chained bind calls that store views and attach click, touch and text listeners. togglePanel
 * shows one panel at a time and hides the keyboard, and tapping the edit text closes the panel and
 * reopens the keyboard. The voice icon swaps the edit text for the record button. Several handlers
 * use views from other bind calls, so all of them must be bound before the user taps.
 */
package com.quarilor.core.chat.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarilor.core.chat.weight.MessageListView;
import com.quarilor.core.chat.weight.RecordButton;

/**
 * 聊天输入区：键盘、“更多”面板、常用语面板和按住说话之间的切换
 */
public class ChatUiHelper {

    /**
     * Taken from the activity once and used for every show and hide of the keyboard.
     */
    private final InputMethodManager mInputManager;
    private TextView mSendBtn;
    private EditText mEditText;
    //底部面板，装着“更多”和常用语
    private RelativeLayout mBottomLayout;
    private LinearLayout mAddLayout;
    private MessageListView mMessageLayout;
    private ImageView mAddButton;
    private RecordButton mAudioButton;
    private View.OnClickListener mOnClickListener;

    private ChatUiHelper(Activity activity) {
        mInputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public static ChatUiHelper with(Activity activity) {
        return new ChatUiHelper(activity);
    }

    /**
     * 聊天内容区域：面板切换不改动它，不必保存
     */
    public ChatUiHelper bindContentLayout(LinearLayout contentLayout) {
        // The argument is ignored and only this is returned.
        return this;
    }

    public ChatUiHelper bindttToSendButton(TextView sendBtn) {
        mSendBtn = sendBtn;
        return this;
    }

    /**
     * 有文字时显示发送按钮，否则显示“更多”按钮；点输入框时收起底部面板
     */
    public ChatUiHelper bindEditText(EditText editText) {
        mEditText = editText;
        // The panel closes on ACTION_UP only, and returning false lets the EditText still handle
        // the touch and place the cursor.
        mEditText.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                hideBottomLayout(true);
            }
            return false;
        });
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs after each edit. For example, typing the first character shows send
                // and hides the add button, and deleting the last one reverses that.
                updateSendButton();
            }
        });
        return this;
    }

    public ChatUiHelper bindBottomLayout(RelativeLayout bottomLayout) {
        mBottomLayout = bottomLayout;
        return this;
    }

    public ChatUiHelper bindAddLayout(LinearLayout addLayout) {
        mAddLayout = addLayout;
        return this;
    }

    public ChatUiHelper bindMessageLayout(MessageListView messageLayout) {
        mMessageLayout = messageLayout;
        return this;
    }

    public ChatUiHelper bindMessageButton(ImageView messageButton) {
        // mMessageLayout is read on click, so it may be bound after this call but before any tap.
        messageButton.setOnClickListener(v -> togglePanel(mMessageLayout));
        return this;
    }

    public ChatUiHelper bindToAddButton(ImageView addButton) {
        mAddButton = addButton;
        addButton.setOnClickListener(v -> togglePanel(mAddLayout));
        // This sets the first button state. It acts only if the send button is already bound, and
        // it then reads mEditText, so bindttToSendButton and bindEditText must come earlier in the
        // chain.
        updateSendButton();
        return this;
    }

    public ChatUiHelper bindAudioBtn(RecordButton audioButton) {
        mAudioButton = audioButton;
        return this;
    }

    /**
     * 语音图标在“按住说话”和文字输入之间切换，再回调 setOnClickListener 设置的监听（申请录音权限）
     */
    public ChatUiHelper bindAudioIv(ImageView audioIv) {
        audioIv.setOnClickListener(v -> {
            // A visible record button means voice mode, and a click switches back to text with the
            // keyboard open. Otherwise the click enters voice mode, closes the bottom panel
            // without opening the keyboard, and hides the keyboard.
            if (mAudioButton.getVisibility() == View.VISIBLE) {
                mAudioButton.setVisibility(View.GONE);
                mEditText.setVisibility(View.VISIBLE);
                showSoftInput();
            } else {
                mAudioButton.setVisibility(View.VISIBLE);
                mEditText.setVisibility(View.GONE);
                hideBottomLayout(false);
                hideSoftInput();
            }
            // The outside listener runs after the switch, on every click in either direction.
            if (mOnClickListener != null) {
                mOnClickListener.onClick(v);
            }
        });
        return this;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * 收起底部面板
     *
     * @param showSoftInput 是否接着弹出键盘
     */
    public void hideBottomLayout(boolean showSoftInput) {
        // Only the outer panel is hidden; the inner add and quick-phrase layouts keep their
        // visibility.
        if (mBottomLayout != null) {
            mBottomLayout.setVisibility(View.GONE);
        }
        if (showSoftInput) {
            showSoftInput();
        }
    }

    public void hideSoftInput() {
        if (mEditText != null) {
            // The window token from the edit text identifies the window, and flag 0 requests no
            // special hide options.
            mInputManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        }
    }

    private void showSoftInput() {
        // Focus is requested first so the keyboard attaches to the edit text.
        mEditText.requestFocus();
        mInputManager.showSoftInput(mEditText, 0);
    }

    /**
     * 打开底部面板并只显示 panel；panel 已打开时收起并回到键盘
     */
    private void togglePanel(View panel) {
        // A panel counts as open only when both the bottom layout and that panel are visible.
        // Tapping its button again closes it and returns to the keyboard, while the other button
        // switches panels.
        if (mBottomLayout.getVisibility() == View.VISIBLE && panel.getVisibility() == View.VISIBLE) {
            hideBottomLayout(true);
            return;
        }
        hideSoftInput();
        // Exactly one of the two inner layouts is left visible.
        mAddLayout.setVisibility(panel == mAddLayout ? View.VISIBLE : View.GONE);
        mMessageLayout.setVisibility(panel == mMessageLayout ? View.VISIBLE : View.GONE);
        mBottomLayout.setVisibility(View.VISIBLE);
        //语音模式下切回文字输入
        mAudioButton.setVisibility(View.GONE);
        mEditText.setVisibility(View.VISIBLE);
    }

    private void updateSendButton() {
        // Both buttons must be bound; until then the call does nothing.
        if (mSendBtn == null || mAddButton == null) {
            return;
        }
        boolean hasText = !TextUtils.isEmpty(mEditText.getText());
        mSendBtn.setVisibility(hasText ? View.VISIBLE : View.GONE);
        mAddButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
    }
}
