/*
 * Turns a push payload or an Intent into a full-screen promotional image dialog and reports what
 * the user did with it. The Intent path reads JUMP_TYPE_KEY, acts only for JUMP_CENTER_TYPE or
 * JUMP_DIALOG_TYPE and passes JUMP_TYPE_VALUE_KEY on; the push path passes its string directly.
 * Both paths reach dialogActivityHandle, which parses the JSON into ExtrasMessage and reads phone
 * and userId from the "transition" SharedPreferences that JVerification writes at login. When
 * there is an image URL, it shows the dialog from Promotions and reports the message as read.
 * Tapping the image opens PolicyActivity for type H5 or requests a coupon for type COUPON; a
 * successful coupon request also reports the message as consumed.
 */
package com.quarilor.consumer_android.Utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.quarilor.consumer_android.Activity.PolicyActivity;
import com.quarilor.consumer_android.Entity.ExtrasMessage;
import com.quarilor.consumer_android.R;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import static com.quarilor.consumer_android.Utils.JumpType.*;

public class MainMessageHandle {
    String TAG = "MainMessage";
    /**
     * Set for each message without dismissing the previous dialog, and cleared once it is shown.
     */
    Dialog dialog_three;

    /**
     * The JVM initialises this holder class lazily, on the first getInstance call.
     */
    private static class SingleClassHolder {
        private static final MainMessageHandle instance = new MainMessageHandle();
    }

    //单例模式
    public static MainMessageHandle getInstance() {
        return SingleClassHolder.instance;
    }

    /**
     * Both handleMessage overloads use the one shared instance, so both entry paths share
     * dialog_three.
     */
    public  void handleMessage(Intent intent, Context context) {
        getIntentData(intent, context);
    }

    public  void handleMessage(String pushMessage,Context context) {
        getJPushMessage(pushMessage,context);
    }

    private  void getIntentData(Intent intent, Context context) {
        if (intent != null) {
            String jumpKey = intent.getStringExtra(JUMP_TYPE_KEY);
            if (jumpKey != null) {
                // Each known screen name maps to an index, but only 0 and 1 lead anywhere; unknown
                // keys stay at -1 and are ignored, as are the other known screens.
                int index = -1;
                switch (jumpKey) {
                    case JUMP_CENTER_TYPE:
                        index = 0;
                        break;
                    case JUMP_DIALOG_TYPE:
                        index = 1;
                        break;
                    case JUMP_CHANGPHONE_TYPE:
                        index = 2;
                        break;
                    case JUMP_START_TYPE:
                        index = 3;
                        break;
                    case JUMP_INFORMATION_TYPE:
                        index = 4;
                        break;
                    case JUMP_LOGIN_TYPE:
                        index = 5;
                        break;
                    case JUMP_REGISTER_TYPE:
                        index = 6;
                        break;
                    case JUMP_CODE_LOGIN_TYPE:
                        index = 7;
                        break;
                    case JUMP_WXENTRY_TYPE:
                        index = 8;
                        break;
                    default:
                        break;
                }
                if (index == 0 || index == 1) {
                    // A missing extra gives null, which Gson turns into a null ExtrasMessage; the
                    // resulting exception is caught and printed in dialogActivityHandle.
                    String data = intent.getStringExtra(JUMP_TYPE_VALUE_KEY);
                    dialogActivityHandle(data,context);
                }
            }
        }
    }

    private  void getJPushMessage(String pushMessage,Context context) {
        dialogActivityHandle(pushMessage,context);
    }

    void dialogActivityHandle(String data, Context context) {
        try {
            // phone and userId are null until a login has stored them, and they are sent as they
            // are.
            SharedPreferences pre = context.getSharedPreferences("transition", Context.MODE_PRIVATE);
            String phone = pre.getString("phone", null);
            String userId = pre.getString("userId", null);
            // Malformed JSON throws here and the exception is only printed, so no dialog appears.
            ExtrasMessage mExtrasMessage = new Gson().fromJson(data, ExtrasMessage.class);
            String imgUrl = mExtrasMessage.getImgUrl();
            // Messages without an image URL are dropped silently and are not reported as read.
            if (!TextUtils.isEmpty(imgUrl)) {
                if (dialog_three == null) {
                    dialog_three = Promotions(context, mExtrasMessage, phone, userId);
                    dialog_three.show();
                } else {
                    dialog_three = Promotions(context, mExtrasMessage, phone, userId);
                    dialog_three.show();
                }
                // Not kept after showing, so the singleton does not hold the activity context.
                dialog_three = null;
                // The read report is sent as soon as the dialog is shown, before any tap, and its
                // response is ignored.
                setRead(mExtrasMessage, phone, context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void setRead(ExtrasMessage mExtrasMessage, String phone, Context context) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("taskId", String.valueOf(mExtrasMessage.getTaskId()));
        String url = "https://api.shop.example//userCarpool/message/read";
        NetworkUtils.sendPost(url, hashMap, context, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {

            }
        });
    }

    /**
     * Builds the dialog and wires its listeners but does not show it; showing is left to the
     * caller.
     */
    public Dialog Promotions(Context context, ExtrasMessage extrasMessage, String phone, String userId) {
        Dialog dialogPromotions = new Dialog(context);
        // 设置背景透明
        dialogPromotions.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.transparent));
        d.setAlpha(200);//0-255
        // setContentView comes after requestWindowFeature because Android rejects window features
        // requested once content is set.
        dialogPromotions.setContentView(R.layout.dialog_promotions);
        dialogPromotions.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogPromotions.getWindow().setBackgroundDrawable(d);
        ImageView promotions_img = dialogPromotions.findViewById(R.id.promotions_img);
        if (!TextUtils.isEmpty(extrasMessage.getImgUrl())) {
            Glide.with(context).load(extrasMessage.getImgUrl()).into(promotions_img);
        }
        promotions_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // A null or empty pushType, or any value other than H5 and COUPON, makes the
                    // tap do nothing and leaves the dialog open.
                    if (!TextUtils.isEmpty(extrasMessage.getPushType())) {
                        switch (extrasMessage.getPushType()) {
                            case "H5":
                                Intent intent = new Intent(context, PolicyActivity.class);
                                // PolicyActivity receives pageContentType "3" and the page address
                                // in data.
                                intent.putExtra("pageContentType", "3");
                                intent.putExtra("data", extrasMessage.getPushUrl());
                                context.startActivity(intent);
                                dialogPromotions.dismiss();
                                break;
                            // The dialog stays open while the coupon request runs and closes only
                            // when the server answers with code 1.
                            case "COUPON":
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("phone", phone);
                                hashMap.put("couponId", String.valueOf(extrasMessage.getTypeSpecificId()));
                                String url = "https://api.shop.example//userCarpool/coupon/issue";
                                NetworkUtils.sendPost(url, hashMap, context, new NetworkUtils.HttpCallback() {
                                    @Override
                                    public void onSuccess(JSONObject res) {
                                        try {
                                            // This response is read with the key message; a
                                            // missing key throws JSONException, which is printed
                                            // and nothing is shown.
                                            int code = res.getInt("code");
                                            String message = res.getString("message");
                                            if (code == 1) {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        dialogPromotions.dismiss();
                                                        ToastUtils.showToast(context, message);
                                                        // Only a successful issue marks the message
                                                        // consumed, while both outcomes post "refresh" to
                                                        // subscribers.
                                                        initConsume(phone, userId, extrasMessage.getTaskId(), context);
                                                        EventBus.getDefault().post("refresh");
                                                    }
                                                });
                                            } else {
                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ToastUtils.showToast(context, message);
                                                        EventBus.getDefault().post("refresh");
                                                    }
                                                });
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        ImageView img_close = dialogPromotions.findViewById(R.id.img_close);
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogPromotions.dismiss();
            }
        });
        // Touching outside does not close the dialog; the close button, a successful action or the
        // back key does.
        dialogPromotions.setCanceledOnTouchOutside(false);
        return dialogPromotions;
    }

    /**
     * Reports the message as consumed with phone, taskId and userId; the response is ignored.
     */
    void initConsume(String phone, String userId, long taskId, Context context) {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("taskId", String.valueOf(taskId));
        hashMap.put("userId", userId);
        String url = "https://api.shop.example//userCarpool/message/consume";
        NetworkUtils.sendPost(url, hashMap, context, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {

            }
        });
    }

}
