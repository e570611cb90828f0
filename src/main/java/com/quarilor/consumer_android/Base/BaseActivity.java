package com.quarilor.consumer_android.Base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 所有页面的基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 指纹认证成功。FingerprintDialogFragment 回调它的宿主页面（PayActivity、CarpoolPayActivity
     * 在此确认支付）；FingerprintAuthenticationActivity 在自己身上调用，随后提交指纹状态，
     * 发起设置的页面在 onResume 里重新读取状态。
     */
    public void onAuthenticated() {
    }
}
