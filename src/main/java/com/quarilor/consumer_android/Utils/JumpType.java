/*
 * Constants naming intent extras and target screens, which MainMessageHandle matches when it
 * routes an Intent.
 */
package com.quarilor.consumer_android.Utils;

public class JumpType {

    /**
     * Extra key whose value is one of the screen-name constants below.
     */
    public static final String JUMP_TYPE_KEY = "jump_type_key";
    /**
     * Extra key carrying the payload string, which is read as JSON only for the center and dialog
     * types.
     */
    public static final String JUMP_TYPE_VALUE_KEY = "jump_type_value_key";
    //启动页
    public static final String JUMP_START_TYPE = "StartActivity";
    //app主页
    public static final String JUMP_CENTER_TYPE = "CenterActivity";
    //更换手机号页
    public static final String JUMP_CHANGPHONE_TYPE = "ChangePhoneActivity";
    /**
     * Together with JUMP_CENTER_TYPE, this value leads to the promotional dialog.
     */
    public static final String JUMP_DIALOG_TYPE = "dialogActivity";
    //信息编辑页
    public static final String JUMP_INFORMATION_TYPE = "InformationActivity";
    //登录页
    public static final String JUMP_LOGIN_TYPE = "LoginActivity";
    //注册页
    public static final String JUMP_REGISTER_TYPE = "RegisterActivity";
    //验证码登录页
    public static final String JUMP_CODE_LOGIN_TYPE = "CodeLoginActivity";
    //微信回调页
    public static final String JUMP_WXENTRY_TYPE = "WXEntryActivity";
}
