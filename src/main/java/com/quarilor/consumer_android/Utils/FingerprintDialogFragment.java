/*
 * Shows a fingerprint prompt that listens only while the dialog is resumed and stops when it
 * pauses. The cipher given to setCipher is wrapped in the CryptoObject for each authentication, so
 * setCipher must be called before the dialog is shown. Help, failure and error messages replace
 * the prompt text. A match calls the host BaseActivity's onAuthenticated(). The password button
 * instead dismisses the dialog and posts the logo string on EventBus.
 */
package com.quarilor.consumer_android.Utils;

import android.annotation.TargetApi;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;

import org.greenrobot.eventbus.EventBus;

import javax.crypto.Cipher;

/**
 * 指纹支付弹框：认证成功回调宿主页面的 onAuthenticated()；
 * 点“使用密码支付”时发出 EventBus 消息 logo，宿主页面据此改用支付密码。
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintDialogFragment extends DialogFragment {

    /**
     * Read on every resume by startListening, so it must be set before the dialog first resumes.
     */
    private Cipher mCipher;
    /**
     * Posted as the EventBus event when the user chooses the password, so subscribers recognise
     * the event by this string's value.
     */
    private String logo;
    private TextView fingerprint_text;
    private CancellationSignal mCancellationSignal;
    /**
     * Set just before this dialog cancels its own authentication, so the error callback that the
     * cancellation produces leaves the prompt text unchanged.
     */
    private boolean isSelfCancelled;

    public void setCipher(Cipher cipher, String logo) {
        this.mCipher = cipher;
        this.logo = logo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_fingerprint, container, false);
        fingerprint_text = view.findViewById(R.id.fingerprint_text);
        view.findViewById(R.id.fingerprint_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The dialog is dismissed first, so its onPause stops listening before the host
                // reacts to the event.
                EventBus.getDefault().post(logo);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts a new authentication with a fresh CancellationSignal, so coming back
        // from the background listens again.
        startListening();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels on every pause, so the sensor is not held while the dialog is hidden.
        stopListening();
    }

    private void startListening() {
        FingerprintManager fingerprintManager = requireContext().getSystemService(FingerprintManager.class);
        // Without a manager or sensor, only the message is shown and mCancellationSignal stays
        // null, so the next stopListening does nothing.
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected()) {
            fingerprint_text.setText("您的手机不支持指纹功能，请使用密码支付");
            return;
        }
        isSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        // With flags 0 and a null handler, the callbacks arrive on the main thread, where touching
        // fingerprint_text is allowed.
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(mCipher), mCancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // A cancellation made by stopListening also arrives here; the flag keeps
                        // its error text off the screen.
                        if (!isSelfCancelled) {
                            fingerprint_text.setText(errString);
                        }
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        fingerprint_text.setText(helpString);
                    }

                    // The host activity must be a BaseActivity or the cast throws. The dialog is
                    // not dismissed here, so closing it is left to the host.
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                        ((BaseActivity) requireActivity()).onAuthenticated();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        // A finger that did not match ends no authentication; the sensor keeps
                        // listening for another try.
                        fingerprint_text.setText("指纹认证失败，请再试一次");
                    }
                }, null);
    }

    private void stopListening() {
        // Null before the first start, after a stop, or when there is no sensor, so repeated
        // pauses are harmless.
        if (mCancellationSignal != null) {
            isSelfCancelled = true;
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }
}
