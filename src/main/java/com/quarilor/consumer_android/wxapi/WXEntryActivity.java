/*
 * Receives WeChat login results sent back to the app. On a granted authorization it exchanges the
 * returned code for an access token and openid, fetches the WeChat profile, and then does one of
 * two things. If a phone is already stored, it binds the profile to that phone and userId.
 * Otherwise it asks the app server whether the openid is linked. A linked openid leads to login
 * (storing phone and userId, setting the push alias, opening MainActivity and dismissing the
 * one-click login screen), and an unlinked one opens ChangePhoneActivity with the profile. Each
 * request starts only inside the previous request's success callback, and the profile values pass
 * between callbacks through instance fields.
 */
package com.quarilor.consumer_android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.RequestCallback;
import cn.jpush.android.api.JPushInterface;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.quarilor.consumer_android.Activity.ChangePhoneActivity;
import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Filled from the token response and read when the profile request is built.
     */
    private String accessToken;
    private String openid;
    private String nickname;
    /**
     * Filled from the profile response as an int; the unlinked-account branch sends it to
     * ChangePhoneActivity as a string.
     */
    private int sex;
    private String headimgurl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the intent delivered by WeChat and calls back onReq or onResp on
        // this activity.
        MyApplication.mWXapi.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
        if (req.getType() == ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX) {
            Log.e("TAG", "onReq: COMMAND_GETMESSAGE_FROM_WX");
        } else {
            Log.e("TAG", "onReq: default");
        }
        // Requests coming from WeChat are only logged, and the activity then closes.
        finish();
    }

    @Override    //用来处理回调信息
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent before it is handed to the SDK again.
        setIntent(intent);
        MyApplication.mWXapi.handleIntent(intent, this);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only success, cancel and denial have cases; every other errCode reaches the finish call
        // after the switch with no other effect.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                Log.e("TAG", "initview2:aaa");
                // finish only asks for the activity to close; the callbacks started below still
                // run and use this activity as their context.
                finish();
                // The cast assumes an ERR_OK response comes from a SendAuth login request; any
                // other response type with ERR_OK would throw ClassCastException here.
                SendAuth.Resp code = (SendAuth.Resp) resp;
                String code1 = code.code;
                Log.e("TAG", "ERR_OKonResp");
                String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + code1 + "&grant_type=authorization_code";
                // The one-time auth code from WeChat is exchanged for an access token and openid
                // through the OAuth token endpoint.
                NetworkUtils.sendGet(path, null, this, new NetworkUtils.HttpCallback() {
                            @Override
                            public void onSuccess(JSONObject res) {
                                // 响应中含有 access_token，不写入日志
                                Log.e("TAG", "onSuccess");
                                // A response without openid or access_token, such as an error
                                // reply, throws JSONException here, and the chain stops after
                                // printing the stack trace.
                                try {
                                    openid = res.getString("openid");
                                    accessToken = res.getString("access_token");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return;
                                }

                                // The token and openid just stored are sent to the userinfo
                                // endpoint to fetch the profile.
                                String path = "https://api.weixin.qq.com/sns/userinfo?access_token=" + accessToken + "&openid=" + openid;
                                NetworkUtils.sendGet(path, null, WXEntryActivity.this, new NetworkUtils.HttpCallback() {

                                    @Override
                                    public void onSuccess(JSONObject res) {
                                        Log.e("TAG", "onSuccess微信: " + res.toString());
                                        try {
                                            // nickname, sex and headimgurl go into fields so the
                                            // nested callbacks below can use them, in particular
                                            // the ChangePhoneActivity extras.
                                            nickname = res.getString("nickname");
                                            sex = res.getInt("sex");
                                            headimgurl = res.getString("headimgurl");
                                            // The "transition" file is the one SpUtils uses; the
                                            // phone and userId stored there come from an earlier
                                            // login.
                                            SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
                                            String phone1 = transition.getString("phone", null);
                                            String userId = transition.getString("userId", null);
                                            Log.e("TAG", "runssssssssssss: " + phone1);
                                            // A stored phone selects the binding path; without
                                            // one, the openid is looked up to log in or to
                                            // register.
                                            if (phone1 != null) {
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("phone", phone1);
                                                hashMap.put("userId", userId);
                                                hashMap.put("nikeName", nickname);
                                                hashMap.put("openId", openid);
                                                NetworkUtils.sendPost("https://api.ride-service.example/taxiApp/user/bindAccountInformation", hashMap, WXEntryActivity.this, new NetworkUtils.HttpCallback() {
                                                    @Override
                                                    public void onSuccess(JSONObject res) {
                                                        // A null response ends the chain without any
                                                        // feedback.
                                                        if (res == null) {
                                                            return;
                                                        }
                                                        try {
                                                            int code = res.getInt("code");
                                                            // Code 1 means the bind succeeded. The nickname is
                                                            // posted on EventBus as a String event, the same
                                                            // event type as "successfully" and "quxiao", so
                                                            // String subscribers must tell these events apart by
                                                            // value.
                                                            if (code == 1) {
                                                                EventBus.getDefault().post(nickname);
                                                                WXEntryActivity.this.finish();
                                                            } else {
                                                                String msg = res.getString("msg");
                                                                // runOnUiThread makes sure the toast is shown from
                                                                // the main thread, whatever thread the callback runs
                                                                // on.
                                                                WXEntryActivity.this.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        ToastUtils.showToast(WXEntryActivity.this, msg);
                                                                    }
                                                                });
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                });
                                            } else {
                                                // This local openid, read from the profile response,
                                                // shadows the field; the lookup request and the
                                                // ChangePhoneActivity extra both use this local
                                                // value.
                                                String openid = res.getString("openid");
                                                HashMap<String, String> map = new HashMap<>();
                                                map.put("openId", openid);
                                                // Asks the app server whether this openid is already
                                                // linked to a user; code 1 means linked, -1 means
                                                // not linked, and other codes are ignored.
                                                NetworkUtils.sendPost("https://api.ride-service.example/taxiApp/user/checkWeChat", map, WXEntryActivity.this, new NetworkUtils.HttpCallback() {
                                                    @Override
                                                    public void onSuccess(JSONObject res) {
                                                        if (res == null) {
                                                            return;
                                                        }
                                                        try {
                                                            int code = res.getInt("code");
                                                            // All result handling, including starting the next
                                                            // request, runs on the main thread; code is captured
                                                            // as a final local for the Runnable.
                                                            WXEntryActivity.this.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Code 1 means the openid belongs to a user; data
                                                                    // supplies the userId and userPhone used below.
                                                                    if (code == 1) {
                                                                        try {
                                                                            JSONObject data = res.getJSONObject("data");
                                                                            String id = data.getString("userId");
                                                                            String phone = res.getJSONObject("data").getString("userPhone");
                                                                            HashMap<String, String> map = new HashMap<>();
                                                                            map.put("phone", phone);
                                                                            map.put("userId", id);
                                                                            // Third request: code 1 stores the account and logs
                                                                            // in, -1 logs in without storing anything, and any
                                                                            // other code shows the server's msg.
                                                                            NetworkUtils.sendPost("https://api.ride-service.example/taxiApp/user/ifPersonageMessage", map, WXEntryActivity.this, new NetworkUtils.HttpCallback() {
                                                                                @Override
                                                                                public void onSuccess(JSONObject res) {
                                                                                    if (res == null) {
                                                                                        return;
                                                                                    }
                                                                                    try {
                                                                                        int code = res.getInt("code");
                                                                                        if (code == 1) {
                                                                                            // The returned object is unused, but the call throws
                                                                                            // JSONException when data is missing or not an
                                                                                            // object, which sends this branch to the catch below
                                                                                            // and skips the login.
                                                                                            res.getJSONObject("data");
                                                                                            // Sets the push alias to the user id, with sequence
                                                                                            // 0.
                                                                                            JPushInterface.setAlias(WXEntryActivity.this,0,id);

                                                                                            SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
                                                                                            SharedPreferences.Editor edit = transition.edit();
                                                                                            // The removes and the puts are in the same edit, and
                                                                                            // the new values are what end up stored. commit
                                                                                            // writes synchronously, so both values are saved
                                                                                            // before MainActivity is launched.
                                                                                            edit.remove("phone");
                                                                                            edit.remove("userId");
                                                                                            edit.putString("phone", phone);
                                                                                            edit.putString("userId", id);
                                                                                            edit.commit();
                                                                                            MainActivity.newIntent(WXEntryActivity.this, "", "WXEntryActivity");

                                                                                            WXEntryActivity.this.finish();
                                                                                            // Posts the String "successfully" on the default
                                                                                            // EventBus, after MainActivity has been launched and
                                                                                            // this activity has been asked to finish.
                                                                                            EventBus.getDefault().post("successfully");
                                                                                            // Closes the one-click login screen; the callback
                                                                                            // only logs the result code and text.
                                                                                            JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                                                                                                @Override
                                                                                                public void onResult(int code, String content) {

                                                                                                    Log.i("TAG","[dismissLoginAuthActivity] code = "+ code +" desc = "+ content);
                                                                                                }
                                                                                            });
                                                                                        } else if (code == -1) {
                                                                                            // Code -1 also enters MainActivity but skips storing
                                                                                            // phone and userId and setting the push alias.
                                                                                            // Unlike the code 1 path, this one is wrapped in
                                                                                            // runOnUiThread.
                                                                                            WXEntryActivity.this.runOnUiThread(new Runnable() {
                                                                                                @Override
                                                                                                public void run() {
                                                                                                    MainActivity.newIntent(WXEntryActivity.this, "", "WXEntryActivity");

                                                                                                    WXEntryActivity.this.finish();
                                                                                                    EventBus.getDefault().post("successfully");
                                                                                                    JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                                                                                                        @Override
                                                                                                        public void onResult(int code, String content) {

                                                                                                            Log.i("TAG","[dismissLoginAuthActivity] code = "+ code +" desc = "+ content);
                                                                                                        }
                                                                                                    });
                                                                                                    Log.e("TAG", "runasda: " + phone);
                                                                                                }
                                                                                            });
                                                                                        } else {
                                                                                            // Any other code only shows the server's msg as a
                                                                                            // toast.
                                                                                            String msg = res.getString("msg");
                                                                                            WXEntryActivity.this.runOnUiThread(new Runnable() {
                                                                                                @Override
                                                                                                public void run() {
                                                                                                    ToastUtils.showToast(WXEntryActivity.this, msg);

                                                                                                }
                                                                                            });
                                                                                        }
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                    }


                                                                                }

                                                                                @Override
                                                                                public void onError(String msg) {
                                                                                    // Network errors on this request are only logged.
                                                                                    super.onError(msg);
                                                                                    Log.e("TAG", "onError: " + msg);
                                                                                }
                                                                            });
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    } else if (code == -1) {
                                                                        // Code -1 means the openid is not linked. The
                                                                        // profile goes to ChangePhoneActivity as string
                                                                        // extras, and sex is converted with String.valueOf.
                                                                        Intent intent1 = new Intent(WXEntryActivity.this, ChangePhoneActivity.class);
                                                                        intent1.putExtra("openId", openid);
                                                                        intent1.putExtra("username", nickname);
                                                                        intent1.putExtra("sex", String.valueOf(sex));
                                                                        intent1.putExtra("imageUrl", headimgurl);
                                                                        WXEntryActivity.this.startActivity(intent1);
                                                                        WXEntryActivity.this.finish();
                                                                        JVerificationInterface.dismissLoginAuthActivity(true, new RequestCallback<String>() {
                                                                            @Override
                                                                            public void onResult(int code, String content) {

                                                                                Log.i("TAG", "[dismissLoginAuthActivity] code = " + code + " desc = " + content);
                                                                            }
                                                                        });
                                                                    }
                                                                }
                                                            });

                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                );
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // Cancel and denial both post the same "quxiao" String event and differ only in
                // the toast text.
                EventBus.getDefault().post("quxiao");
                ToastUtils.showToast(this, "取消授权登录");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //拒绝
                EventBus.getDefault().post("quxiao");
                ToastUtils.showToast(this, "拒绝授权登录");
                finish();
                break;
        }
        // This runs after every branch, including errCodes without a case; calling finish again on
        // a finishing activity has no further effect.
        finish();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
