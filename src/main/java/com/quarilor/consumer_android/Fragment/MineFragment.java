/*
 * Shows the signed-in user's profile page. It reads a cached name and avatar from
 * SharedPreferences, and on each resume or becoming visible it posts the stored phone number to
 * the server to refresh the profile fields, the points total and whether the referral-code row is
 * shown. Every row click passes through one shared 500 ms debounce and a login check before it
 * launches its screen, passing fields cached from the last profile response. A referral code can
 * be typed or arrive as an EventBus String after a camera scan, and is then submitted. A 200/200
 * activity result starts login and asks the host, through OnClicks, to call back so the page
 * reloads.
 */
package com.quarilor.consumer_android.Fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gyf.barlibrary.ImmersionBar;
import com.gyf.immersionbar.components.ImmersionFragment;
import com.quarilor.consumer_android.Activity.LntegralFlowActivity;
import com.quarilor.consumer_android.Activity.LoginActivity;
import com.quarilor.consumer_android.Activity.MainActivity;
import com.quarilor.consumer_android.Activity.MyCouponActivity;
import com.quarilor.consumer_android.Activity.MyPrizeActivity;
import com.quarilor.consumer_android.Activity.MyPromoteActivity;
import com.quarilor.consumer_android.Activity.MyselfActivity;
import com.quarilor.consumer_android.Activity.MystrokeActivity;
import com.quarilor.consumer_android.Activity.NewActivity;
import com.quarilor.consumer_android.Activity.PointsMallActivity;
import com.quarilor.consumer_android.Activity.SettingActivity;
import com.quarilor.consumer_android.Activity.TaskActivity;
import com.quarilor.consumer_android.Activity.WalletActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.TaketaxiActivity.Carpool.MycarpoolActivity;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MineFragment extends ImmersionFragment implements View.OnClickListener {
    /**
     * The "transition" preferences. Their "phone" key is the only login signal islogin() uses and
     * the phone sent to the server, so initView must set this field before initData or islogin
     * run.
     */
    private SharedPreferences pre;
    private RelativeLayout mine_setting_rl, mine_task_rl, mine_wallet_rl, mine_carpool_rl, mine_code_rl, mine_integral_rl,mine_mall_rl;
    private RelativeLayout mine_stroke_rl, mine_coupon_rl, mine_prize_rl, relat_information, mine_referral_code;
    private CircleImageView mine_circle_icon;
    private TextView mine_login_tv, mine_integral_tv;
    private View mine_code_view;
    /**
     * Filled only by a code-1 profile response. Before that they stay null, so intents started
     * earlier carry null extras.
     */
    private String username, birthday, imageUrl, openId, wxNiceName, phone, password, referralCode;
    /**
     * Both stay 0 until a profile response arrives, and that 0 is what SettingActivity and
     * MyselfActivity receive.
     */
    private int sex, id;
    /**
     * Snapshot taken at the start of initData. Click handlers read this field rather than calling
     * islogin(), so a logout done elsewhere is seen only after the next reload.
     */
    private boolean islogin;
    /**
     * Shared by every row and by the scan button. A click within 500 ms of the last accepted click
     * on any control is dropped: accepted at t=1000, a tap on another row at t=1400 is ignored
     * (400 <= 500), and one at t=1501 goes through.
     */
    private long lastClick;
    /**
     * Set in onAttach by casting the host activity, so the host must implement CallBackValue or
     * attaching throws ClassCastException.
     */
    private CallBackValue callBackValue;
    /**
     * Input field of the referral dialog. It is assigned only when that dialog is built, so it is
     * null until the row is first opened.
     */
    private EditText search_address_edit;
    /**
     * Built lazily on the first referral-row click and reused for later clicks.
     */
    private Dialog dialog_referral_code;
    /**
     * Used both as the request code and as the result code that marks a logout in
     * onActivityResult.
     */
    private final int REQUEST_CODE_200 = 200;
    private long point = 0;
    /**
     * Supplied by the host through setOnClicks. If it is unset when a logout result arrives, the
     * NullPointerException is caught and printed in onActivityResult, and no reload callback is
     * registered.
     */
    public OnClicks login;
    /**
     * 1 while the referral dialog is open from its row, and 0 after it closes or after any submit
     * response. onGetMessage only fills the field while this is 1.
     */
    private int existence = 0;

    public void setOnClicks(OnClicks login) {
        this.login = login;
    }

    /**
     * The fragment calls setInfo with 200 after a logout result and passes a callback that reruns
     * initData once the host reports success.
     */
    public interface OnClicks {
        void setInfo(int info,MainActivity.LoginCallback callback);
    }

    /**
     * 在fragmentActivity 和 fragment 之间建立调用接口
     */
    public interface CallBackValue {
        void SendTostoreMessage(String message);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView runs before the status bar setup so that listeners, preferences and EventBus
        // registration exist even if ImmersionBar throws.
        View inflate = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(inflate);
        try {
            if (getActivity() != null) {
                // Dark status-bar icons on a white bar. Any failure is only printed, so the view
                // is still returned.
                ImmersionBar.with(getActivity())
                        .statusBarDarkFont(true)
                        .statusBarColor(R.color.white)
                        .init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inflate;
    }

    /**
     * Left empty because the status bar is already configured in onCreateView.
     */
    @Override
    public void initImmersionBar() {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads whenever the fragment becomes the visible page. Together with onResume, one
        // appearance can trigger two loads and two sets of requests.
        if (getUserVisibleHint()) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the page each time the user returns from a launched screen, for example after
        // editing the profile.
        initData();
    }

    private void initView(View inflate) {
        // The guard matters because EventBus throws if the same subscriber registers twice, which
        // could happen when the view is created again.
        if (!EventBus.getDefault().isRegistered(this)) {
            //注册
            EventBus.getDefault().register(this);
        }
        pre = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
        mine_setting_rl = inflate.findViewById(R.id.mine_setting_rl);
        mine_setting_rl.setOnClickListener(this);
        mine_circle_icon = inflate.findViewById(R.id.mine_circle_icon);
        mine_login_tv = inflate.findViewById(R.id.mine_login_tv);
        mine_login_tv.setOnClickListener(this);
        mine_stroke_rl = inflate.findViewById(R.id.mine_stroke_rl);
        mine_stroke_rl.setOnClickListener(this);
        mine_code_rl = inflate.findViewById(R.id.mine_code_rl);
        mine_code_rl.setOnClickListener(this);
        relat_information = inflate.findViewById(R.id.relat_information);
        relat_information.setOnClickListener(this);
        mine_wallet_rl = inflate.findViewById(R.id.mine_wallet_rl);
        mine_wallet_rl.setOnClickListener(this);
        mine_carpool_rl = inflate.findViewById(R.id.mine_carpool_rl);
        mine_carpool_rl.setOnClickListener(this);
        mine_prize_rl = inflate.findViewById(R.id.mine_prize_rl);
        mine_prize_rl.setOnClickListener(this);
        mine_integral_rl = inflate.findViewById(R.id.mine_integral_rl);
        mine_integral_rl.setOnClickListener(this);
        mine_task_rl = inflate.findViewById(R.id.mine_task_rl);
        mine_mall_rl = inflate.findViewById(R.id.mine_mall_rl);
        mine_mall_rl.setOnClickListener(this);
        mine_task_rl.setOnClickListener(this);
        mine_integral_tv = inflate.findViewById(R.id.mine_integral_tv);
        mine_coupon_rl = inflate.findViewById(R.id.mine_coupon_rl);
        mine_coupon_rl.setOnClickListener(this);
        mine_referral_code = inflate.findViewById(R.id.mine_referral_code);
        mine_referral_code.setOnClickListener(this);
        mine_code_view = inflate.findViewById(R.id.mine_code_view);
        if (getActivity() != null) {
            // A local copy of the same preferences that shadows the field. It is read only for the
            // first paint.
            SharedPreferences pre = getActivity().getSharedPreferences("transition", Context.MODE_PRIVATE);
            String userId = pre.getString("userId", null);
            phone = pre.getString("phone", null);
            SharedPreferences share = getActivity().getSharedPreferences("information", Context.MODE_PRIVATE);
            String name = share.getString("username", null);
            String image = share.getString("imageUrl", null);
            // The cached name and avatar are shown only when both exist, giving the page content
            // before the network refresh.
            if (name != null && image != null) {
                mine_login_tv.setText(name);
                Glide.with(getActivity()).load(image).into(mine_circle_icon);
            }
            if (userId != null) {
                // Binds this device's push alias to the stored userId, with sequence 0. It is
                // skipped when no userId is stored.
                JPushInterface.setAlias(getActivity(), 0, userId);
            }
        }
    }

    private void initData() {
        // When nothing is logged in, no request is made and the labels keep whatever they last
        // showed.
        islogin = islogin();
        if (islogin()) {
            // Re-read on each load so a login or logout since the previous load is picked up.
            phone = pre.getString("phone", null);
            HashMap<String, String> map = new HashMap<>();
            if (phone != null) {
                map.put("phone", phone);
            }
            // The callback posts every view change through runOnUiThread, so views are touched
            // only on the main thread.
            NetworkUtils.sendPost1("https://api.service.example/taxiApp/user/getOneUserByPhone", map, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    // A null response is ignored, and the page keeps its current content.
                    if (res == null) {
                        return;
                    }
                    try {
                        // Skips the update if the fragment was detached while the request was in
                        // flight, since getActivity() would then be null.
                        if (getActivity() != null) {
                            int code = res.getInt("code");
                            // On code 1 every key is read with a strict getter. One missing key
                            // throws JSONException before the UI runnable is posted, so none of
                            // the fields shown on screen change.
                            if (code == 1) {
                                JSONObject data = res.getJSONObject("data");
                                imageUrl = data.getString("imageUrl");
                                username = data.getString("username");
                                birthday = data.getString("birthday");
                                sex = data.getInt("sex");
                                password = data.getString("password");
                                id = data.getInt("id");
                                openId = data.getString("openId");
                                wxNiceName = data.getString("wxNiceName");
                                referralCode = data.getString("referralCode");
                                point = data.getLong("point");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Checks the login state again on the UI thread, because
                                        // the phone key may have been removed while the request
                                        // was pending.
                                        if (islogin()) {
                                            if (username != null) {
                                                mine_login_tv.setText(username);
                                            } else {
                                                mine_login_tv.setText("立即登录");
                                            }
                                            // The logo is used as placeholder, fallback and error
                                            // image, so a slow, null or broken URL still shows it.
                                            RequestOptions options = new RequestOptions()
                                                    .placeholder(R.drawable.logo_image)
                                                    .fallback(R.drawable.logo_image)
                                                    .error(R.drawable.logo_image);//加载出错的图片;
                                            // An empty URL skips the load and leaves the previous
                                            // avatar in place.
                                            if (!TextUtils.isEmpty(imageUrl) && getContext() != null) {
                                                Glide.with(getContext()).load(imageUrl).apply(options).into(mine_circle_icon);
                                            }
                                            // Concatenating with an empty string turns the long
                                            // into text, e.g. 1250 shows "1250".
                                            mine_integral_tv.setText("" + point);
                                        } else {
                                            if (!TextUtils.isEmpty(imageUrl) && getContext() != null) {
                                                Glide.with(getContext()).load(imageUrl).into(mine_circle_icon);
                                            }
                                            mine_login_tv.setText("立即登录");
                                        }

                                    }
                                });
                            } else if (code == -5) {
                                // Code -5 resets the page to the logged-out look. After that,
                                // every row click hits the login check because the label holds the
                                // prompt text again.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mine_login_tv.setText("立即登录");
                                        Glide.with(getActivity()).load(R.drawable.logo_image).into(mine_circle_icon);
                                    }
                                });
                            } else if (code == -6) {
                                // Code -6 produces the same logged-out reset as -5.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mine_login_tv.setText("立即登录");
                                        Glide.with(getActivity()).load(R.drawable.logo_image).into(mine_circle_icon);
                                    }
                                });
                            } else {
                                // Any other code shows the server's "msg" text as a toast and
                                // leaves the page unchanged.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            ToastUtils.showToast(getActivity(), res.getString("msg"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    // A network error is only logged, and the page keeps its previous content.
                    Log.e("TAG", "onError: " + msg);
                }
            });
            HashMap<String, String> hashMap = new HashMap<>();
            // phone is non-null here because islogin() has just found the key.
            hashMap.put("phone", phone);
            NetworkUtils.sendPost1("https://api.service.example//userCarpool/user/isShowAddReferralCodeInMyPage", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        if (getActivity() != null) {
                            // Here "data" is read as a string. Only "true" or "false" change
                            // visibility, and any other value leaves the row and its divider as
                            // they are.
                            final String data = res.getString("data");
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (TextUtils.equals(data, "true")) {
                                        mine_referral_code.setVisibility(View.VISIBLE);
                                        mine_code_view.setVisibility(View.VISIBLE);
                                    } else if (TextUtils.equals(data, "false")) {
                                        mine_referral_code.setVisibility(View.GONE);
                                        mine_code_view.setVisibility(View.GONE);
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

    /**
     * True whenever the "phone" key exists, even if it holds an empty string.
     */
    public boolean islogin() {
        String phone = pre.getString("phone", null);
        if (phone != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds a full-screen, untitled dialog on a translucent background and wires the scan, close
     * and confirm buttons. The caller keeps and reuses the returned dialog.
     */
    public Dialog dialog_Referral_code(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // An alpha of 200 out of 255 gives about 78% opacity.
        d.setAlpha(200); // 0 - 255
        dialog.setContentView(R.layout.referral_code_layout);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        RelativeLayout relative_delete_img = dialog.findViewById(R.id.relative_delete_img);
        // Stored in the field so onGetMessage and the handlers below reach this dialog's input.
        search_address_edit = dialog.findViewById(R.id.search_address_edit);
        search_address_edit.setText("");
        RelativeLayout register_scan = dialog.findViewById(R.id.relative_scan);
        register_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan button shares the page's debounce timestamp, so a scan within 500 ms of
                // a row click is ignored.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                methodRequiresTwoPermission();
            }
        });
        // Close hides the keyboard and clears the text. It resets existence so later scan messages
        // no longer fill the field, then dismisses the dialog, which is kept for reuse.
        relative_delete_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getActivity() != null) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                    }
                }
                search_address_edit.setText("");
                existence = 0;
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed input that is empty shows a toast and sends nothing.
                if (TextUtils.isEmpty(search_address_edit.getText().toString().trim())) {
                    ToastUtils.showToast(getActivity(), "推荐码不能为空");
                    return;
                }
                HashMap<String, String> hashMap = new HashMap<>();
                // Uses the phone read by initView or the last initData.
                hashMap.put("phone", phone);
                hashMap.put("txReferralCode", search_address_edit.getText().toString().trim());
                NetworkUtils.sendPost("https://api.service.example//userCarpool/user/setTxReferralCode", hashMap, getActivity(), new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        // Reset on every response, success or failure, before parsing. After a
                        // failed submit with the dialog still open, scan results no longer fill
                        // the field.
                        existence = 0;
                        try {
                            if (getActivity() != null) {
                                // This endpoint reports its text under "message", while the
                                // profile call uses "msg".
                                String messgae = res.getString("message");
                                int code = res.getInt("code");
                                // On success the keyboard is hidden, the dialog is dismissed and
                                // the row is hidden. The divider view keeps its visibility until
                                // the next visibility request runs.
                                if (code == 1) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivity(), messgae);
                                            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                            if (imm != null) {
                                                imm.hideSoftInputFromWindow(search_address_edit.getWindowToken(), 0);
                                            }
                                            dialog.dismiss();
                                            mine_referral_code.setVisibility(View.GONE);
                                        }
                                    });
                                } else {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showToast(getActivity(), messgae);
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Each case follows the same steps: drop clicks inside the 500 ms window, stop with a
        // login dialog if not logged in, then start the target screen.
        switch (v.getId()) {
            //个人设置
            case R.id.mine_setting_rl: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Treated as logged out if the last snapshot said so or if the label still shows
                // the login prompt text. This covers a profile that has not loaded yet and a -5 or
                // -6 reply.
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent_setting = new Intent(getActivity(), SettingActivity.class);
                intent_setting.putExtra("id", id);
                intent_setting.putExtra("openId", openId);
                intent_setting.putExtra("wxNiceName", wxNiceName);
                //如果密码不为null一起传递过去
                if (password != null && !password.equals("")) {
                    intent_setting.putExtra("password", password);
                }
                // Started for a result so that a logout done in settings comes back to
                // onActivityResult.
                startActivityForResult(intent_setting, REQUEST_CODE_200);
                break;
            }
            //行程
            case R.id.mine_stroke_rl: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent_stroke = new Intent(getActivity(), MystrokeActivity.class);
                startActivity(intent_stroke);
                break;
            }
            //登录
            case R.id.mine_login_tv:
            // The name label and the info row open the same profile screen.
            case R.id.relat_information: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                //没有登录
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent_login = new Intent(getActivity(), MyselfActivity.class);
                intent_login.putExtra("imageUrl", imageUrl);
                intent_login.putExtra("username", username);
                intent_login.putExtra("birthday", birthday);
                intent_login.putExtra("sex", sex);
                intent_login.putExtra("id", id);
                // Started for a result, so a 200 result from the profile screen also triggers the
                // logout path.
                startActivityForResult(intent_login, REQUEST_CODE_200);
                break;
            }
            //钱包
            case R.id.mine_wallet_rl: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent_wallet = new Intent(getActivity(), WalletActivity.class);
                startActivity(intent_wallet);
                break;
            }
            //拼车
            case R.id.mine_carpool_rl: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent_carpool = new Intent(getActivity(), MycarpoolActivity.class);
                startActivity(intent_carpool);
                break;
            }
            //中奖记录
            case R.id.mine_prize_rl: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent_prize = new Intent(getActivity(), MyPrizeActivity.class);
                startActivity(intent_prize);
                break;
            }
            //任务
            case R.id.mine_task_rl: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent_task = new Intent(getActivity(), TaskActivity.class);
                requireActivity().startActivity(intent_task);
                break;
            }
            //礼品商城
            case R.id.mine_mall_rl: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent_task = new Intent(getActivity(), PointsMallActivity.class);
                requireActivity().startActivity(intent_task);
                break;
            }
            //积分
            case R.id.mine_integral_rl: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                //没有登录
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent = new Intent(getActivity(), LntegralFlowActivity.class);
                // Passes the phone last read from preferences, not a value from the profile
                // response.
                intent.putExtra("phone", phone);
                startActivity(intent);
                break;
            }
            case R.id.mine_code_rl: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent_code = new Intent(getActivity(), MyPromoteActivity.class);
                // Passes the code from the last profile response, which is null if none has
                // arrived.
                intent_code.putExtra("referralCode", referralCode);
                startActivity(intent_code);
                break;
            }
            //打车红包
            case R.id.mine_coupon_rl: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                Intent intent_coupon = new Intent(getActivity(), MyCouponActivity.class);
                requireActivity().startActivity(intent_coupon);
                break;
            }
            case R.id.mine_referral_code: {
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!islogin || mine_login_tv.getText().toString().trim().equals("立即登录")) {
                    MyDialog.dialog_log(getActivity(), "当前未登录，请立即登录");
                    return;
                }
                // Set before showing so that scan results arriving while the dialog is open are
                // written into its field.
                existence = 1;
                // The dialog is built only once. Later clicks just reshow it if it is hidden.
                if (dialog_referral_code == null) {
                    dialog_referral_code = dialog_Referral_code(getActivity());
                    dialog_referral_code.show();
                } else if (!dialog_referral_code.isShowing()) {
                    dialog_referral_code.show();
                }
                break;
            }
        }
    }

    /**
     * Receives every String posted to the default bus, on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Acts only while the referral dialog was opened from its row. The visibility check reads
        // the field, which is already set, because the dialog is built before existence can
        // matter.
        if (existence == 1 && search_address_edit.getVisibility() == View.VISIBLE) {
            // Keeps at most the last 6 characters. "ABC1234567" (length 10) gives substring(4, 10)
            // = "234567", while "AB12" gives max(0, -2) = 0 and stays whole.
            message = message.substring(Math.max(0, message.length() - 6), message.length());
            search_address_edit.setText("");
            search_address_edit.setText(message);
        }
    }

    /**
     * A 200 result for request 200 means the settings or profile screen logged out. It opens
     * LoginActivity and asks the host to call back so initData reloads. Exceptions are only
     * printed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Log.e("TAG", "onActivityResult: " + requestCode + "-------" + resultCode);
            //退出登录
            if (requestCode == REQUEST_CODE_200 && resultCode == REQUEST_CODE_200) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                login.setInfo(REQUEST_CODE_200,new MainActivity.LoginCallback() {
                    @Override
                    public void onSuccess(String res) {
                        initData();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement CallBackValue.
        callBackValue = (CallBackValue) getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped on detach so the fragment holds no reference to the old activity.
        callBackValue = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Releases the status-bar setup and unregisters from EventBus. removeAllStickyEvents
            // clears sticky events for the whole default bus, not just for this subscriber. Any
            // exception is printed.
            ImmersionBar.with(getActivity()).destroy();
            EventBus.getDefault().removeAllStickyEvents();
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EasyPermissions calls this again under request code 1 once camera permission is granted, so
     * the scan screen opens without another tap.
     */
    @AfterPermissionGranted(1)
    private void methodRequiresTwoPermission() {
        if (getActivity() != null) {
            String[] perms = {Manifest.permission.CAMERA};
            if (EasyPermissions.hasPermissions(getActivity(), perms)) {
                Intent intent2 = new Intent(getActivity(), NewActivity.class);
                // NEW_TASK is added to the intent before it is started from the activity.
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent2);
            } else {
                // Shows the rationale with confirm and cancel buttons, then requests CAMERA under
                // code 1, matching the annotation.
                EasyPermissions.requestPermissions(
                        new PermissionRequest.Builder(this, 1, perms).setRationale(R.string.camera_permissions)
                                .setPositiveButtonText(R.string.confirm)
                                .setNegativeButtonText(R.string.cancel)
                                .setTheme(R.style.Dialog)
                                .build());
            }
        }
    }
}
