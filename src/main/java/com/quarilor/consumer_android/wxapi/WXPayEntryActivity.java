/*
 * Receives WeChat payment results and republishes each one as a WeChatPayCode event on the default
 * EventBus, then closes. The code string is "0" on success, "-2" on user cancel, and the numeric
 * errCode as text for ERR_COMM and every other value. Requests from WeChat are ignored.
 */
package com.quarilor.consumer_android.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.WeChatPayCode;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	
    /**
     * A new object is created for each response, so subscribers never share an instance between
     * two results.
     */
    private WeChatPayCode code1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.mWXapi.handleIntent(getIntent(), this);

    }

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //支付成功
                code1 = new WeChatPayCode();
                code1.setCode("0");
                // The event is posted before finish, so subscribers receive it whether or not this
                // activity has closed yet.
                EventBus.getDefault().post(code1);
                finish();
                Log.e("TAG", "onResp: " );

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户点击取消
                code1 = new WeChatPayCode();
                code1.setCode("-2");
                EventBus.getDefault().post(code1);
                finish();
                break;
            // ERR_COMM has no statements of its own and falls through to default, so its code
            // string is String.valueOf(resp.errCode), like any unlisted value.
            case BaseResp.ErrCode.ERR_COMM:
                //支付失败
            default:
                code1 = new WeChatPayCode();
                code1.setCode(String.valueOf(resp.errCode));
                EventBus.getDefault().post(code1);
                finish();
                break;
        }
	}
}
