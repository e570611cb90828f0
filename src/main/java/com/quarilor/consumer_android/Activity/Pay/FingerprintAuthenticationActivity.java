/*
 * Turns fingerprint payment on or off after a successful fingerprint scan. onCreate reads status
 * and phone from the intent. If supportFingerprint passes every device check, onCreate then
 * creates an AES key in the Android Keystore and an encrypting Cipher bound to it. onResume starts
 * an authentication session with that cipher and onPause cancels it, so scanning runs only while
 * the screen is in front. isSelfCancelled marks cancellations caused by onPause so their error
 * callback is ignored. A successful scan calls submit, which posts phone and status and closes the
 * screen when the reply code is 1.
 */
package com.quarilor.consumer_android.Activity.Pay;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.security.KeyStore;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 指纹开通与关闭
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationActivity extends BaseActivity {

    private TextView title;
    /**
     * Both come from the launching intent's extras and are sent unchanged by submit.
     */
    private String status,phone;
    private Intent intent;
    //指纹管理器
    private FingerprintManager fingerprintManager;

    //加密算法
    private Cipher cipher;
    /**
     * Assigned in initKey and read by initCipher, so initKey must run first.
     */
    KeyStore keyStore;
    /**
     * The alias under which initKey stores the key and from which initCipher loads it.
     */
    private static final String DEFAULT_KEY_NAME = "default_key";
    /**
     * A fresh signal is created by each startListening call; it is non-null only while a session
     * is running.
     */
    private CancellationSignal mCancellationSignal;
    /**
     * Set by stopListening and reset by startListening. onAuthenticationError uses it to ignore
     * the cancellation error caused by onPause.
     */
    private boolean isSelfCancelled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_authentication);
        intent = getIntent();
        initview();
        // Stored for startListening; supportFingerprint looks up its own local instance.
        fingerprintManager = getSystemService(FingerprintManager.class);
        // If any check fails, cipher stays null and onResume never starts a session; the user sees
        // only the toast.
        if (supportFingerprint()) {
            initKey();
            initCipher();
        }
    }

    private void initview() {
        if (intent!=null){
            status = intent.getStringExtra("status");//获取指纹要修改的指纹状态
            phone = intent.getStringExtra("phone");//获取当前手机号
            Log.e("TAG", "initview: ---------"+status+"------"+phone );

        }
        title = findViewById(R.id.title);
    }


    public boolean supportFingerprint() {
        // FingerprintManager exists only from API 23 (M), so the version is checked before any
        // manager is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            ToastUtils.showToast(FingerprintAuthenticationActivity.this,"您的系统版本过低，不支持指纹功能");
            return false;
        } else {
            KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
            FingerprintManager fingerprintManager = getSystemService(FingerprintManager.class);
            // The checks run in order: sensor present, secure lock screen, enrolled fingerprint.
            // The first failure shows its toast and returns false, so only one message ever
            // appears.
            if (!fingerprintManager.isHardwareDetected()) {
                ToastUtils.showToast(FingerprintAuthenticationActivity.this,"您的手机不支持指纹功能");
                return false;
            } else if (!keyguardManager.isKeyguardSecure()) {
                ToastUtils.showToast(FingerprintAuthenticationActivity.this,"您还未设置锁屏，请先设置锁屏并添加一个指纹");
                return false;
            } else if (!fingerprintManager.hasEnrolledFingerprints()) {
                ToastUtils.showToast(FingerprintAuthenticationActivity.this,"您至少需要在系统设置中添加一个指纹");
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 初始化密钥
     */
    private void initKey() {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // Loading with null parameters is how the AndroidKeyStore provider is opened.
            keyStore.load(null);
            KeyGenerator keyGenerator = KeyGenerator.getInstance(android.security.keystore.KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
            // The key allows CBC with PKCS7 padding only, so the transformation string in
            // initCipher must name exactly these or cipher init fails.
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(DEFAULT_KEY_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7);
            keyGenerator.init(builder.build());
            keyGenerator.generateKey();
        } catch (Exception e) {
            // Any keystore failure is rethrown unchecked and ends onCreate with a crash.
            throw new RuntimeException(e);
        }
    }

    //初始化密码加密算法
    private void initCipher() {
        try {
            // Loads the key just generated under the same alias; keystore entries take no
            // password, hence null.
            SecretKey key = (SecretKey) keyStore.getKey(DEFAULT_KEY_NAME, null);
            cipher = javax.crypto.Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
            cipher.init(Cipher.ENCRYPT_MODE, key);

        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null when supportFingerprint failed, and then no scanning session starts.
        if (cipher != null) {
            startListening(cipher);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels the running session each time the screen leaves the foreground; onResume opens a
        // new one.
        stopListening();

    }


    private void startListening(Cipher cipher) {
        isSelfCancelled = false;
        mCancellationSignal = new CancellationSignal();
        // With flags 0 and a null handler, callbacks arrive on the main looper, so they update
        // title directly.
        fingerprintManager.authenticate(new FingerprintManager.CryptoObject(cipher), mCancellationSignal, 0,
                new FingerprintManager.AuthenticationCallback() {
                    /**
                     * 错误码
                     * @param errorCode
                     * @param errString
                     */
                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Skips the error that follows this activity's own cancellation in
                        // onPause.
                        if (!isSelfCancelled) {
                            // The error text is matched against one fixed localized message. When
                            // it matches, a hint to delete and re-add the fingerprint is appended.
                            if (TextUtils.equals(String.valueOf(errString), "尝试次数过多。指纹传感器已停用。")){
                                title.setText(errString.toString()+"请删除指纹，重新设置");
                            }else {
                                title.setText(errString.toString());
                            }
                            // On lockout the message is also shown as a toast, in addition to the
                            // title.
                            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
                                ToastUtils.showToast(FingerprintAuthenticationActivity.this,errString.toString());
                            }
                        }
                    }

                    /**
                     * 显示帮助
                     * @param helpCode
                     * @param helpString
                     */
                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        // Help hints are shown in the title while the session continues.
                        Log.e("TAG", "onAuthenticationHelp: -----" + helpString.toString());
                        title.setText(helpString.toString());

                    }

                    /**
                     * 指纹认证成功
                     * @param authenticationResult
                     */
                    @Override
                    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
                        ToastUtils.showToast(FingerprintAuthenticationActivity.this,"指纹认证成功");
                        FingerprintAuthenticationActivity.this.onAuthenticated();
                        // The authenticated cipher itself is not read; success alone triggers the
                        // status-change request.
                        submit();
                    }

                    /**
                     * 指纹认证失败
                     */
                    @Override
                    public void onAuthenticationFailed() {
                        // An unrecognized finger only updates the title; the session stays active
                        // so the user can retry.
                        title.setText("指纹认证失败，请再试一次");
                    }
                }, null);
    }

    private void stopListening() {
        // The guard makes repeated calls harmless; null marks that no session is running.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
            isSelfCancelled = true;
        }
    }

    /**
     * 开启或关闭指纹支付
     */
    private void submit() {
        // status is sent exactly as received; this screen does not choose between enabling and
        // disabling.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone",phone);
        hashMap.put("status",status);
        NetworkUtils.sendPost("https://api.carpool.example/userCarpool/user/changeFingerprintStatus", hashMap, this,
                new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response == null) {
                            return;
                        }
                        try {
                            final int code = response.getInt("code");
                            final String message = response.getString("message");
                            // Only code 1 closes the screen; any other code just shows the server
                            // message.
                            if (code == 1) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(FingerprintAuthenticationActivity.this,message);
                                        FingerprintAuthenticationActivity.this.finish();
                                    }
                                });
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showToast(FingerprintAuthenticationActivity.this,message);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged and the user gets no feedback.
                            e.printStackTrace();
                        }
                    }
                });
    }
}
