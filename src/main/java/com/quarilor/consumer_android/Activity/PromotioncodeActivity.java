/*
 * Shows the signed-in user's referral code as a QR image and text, fetches how many people they
 * have invited, and lets them save the QR image or share a link through WeChat. The referral code
 * and phone number come from the launching Intent in onCreate, and initview then builds the QR
 * bitmap, fills in the text, starts the invite-count request and wires the click handlers. The QR
 * bitmap is read back from the ImageView once, during initview, and reused for every save. The
 * save and both share actions share a one-second click guard so that repeated taps are ignored.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Utils.ImgUtils;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广码
 */

public class PromotioncodeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private ImageView image_code;
    private TextView textCode;
    private TextView number;
    private RelativeLayout relative_local;
    private RelativeLayout linear_code;
    private RelativeLayout relative_wx;
    private RelativeLayout relative_circle_of_friends;
    /**
     * Both this and phone are read once from Intent extras in onCreate, before initview runs, and
     * either may be null if the launcher did not supply it.
     */
    private String referralCode;
    private String phone;
    /**
     * A snapshot of the QR image taken at the end of initview; saving to the gallery uses this
     * bitmap, not whatever the ImageView holds later.
     */
    private Bitmap bitmap;
    /**
     * Time in milliseconds of the last accepted save or share tap; the three actions share it, so
     * a save followed by a share within one second drops the share.
     */
    private long lastClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_promotioncode);

        Intent intent = getIntent();
        referralCode = intent.getStringExtra("referralCode");
        phone = intent.getStringExtra("phone");
        initview();
    }

    private void initview() {
        back = (ImageView) findViewById(R.id.back);
        image_code = (ImageView) findViewById(R.id.image_code);
        textCode = (TextView) findViewById(R.id.textCode);
        number = (TextView) findViewById(R.id.number);
        relative_local = (RelativeLayout) findViewById(R.id.relative_local);
        linear_code = (RelativeLayout) findViewById(R.id.linear_code);
        relative_wx = (RelativeLayout) findViewById(R.id.relative_wx);
        relative_circle_of_friends = (RelativeLayout) findViewById(R.id.relative_circle_of_friends);

        // 生成 二维码
        if (referralCode != null) {
            // The code_image drawable is passed to CodeUtils as the logo drawn inside the 500×500
            // QR image, which encodes the same referral URL that the share actions send.
            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.code_image);
            Bitmap mBitmap = CodeUtils.createImage("http://www.promo.example/SPICUR?code=" + referralCode, 500, 500, icon);
            image_code.setImageBitmap(mBitmap);
        }


        // textview赋值
        if (referralCode != null) {
            // The code row is shown only when a referral code arrived; with no code it is hidden
            // rather than left showing empty text.
            linear_code.setVisibility(View.VISIBLE);
            textCode.setText(referralCode);
        } else {
            linear_code.setVisibility(View.GONE);
        }


        // 请求网络获取 邀请人数
        initdata();

        // 取二维码图片，用于保存到本地
        BitmapDrawable drawable = (BitmapDrawable) image_code.getDrawable();
        // This must run after the QR image is set above, because it takes the bitmap from the
        // ImageView's current drawable.
        bitmap = drawable.getBitmap();

        relative_local.setOnClickListener(this);
        relative_wx.setOnClickListener(this);
        relative_circle_of_friends.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    /**
     * Posts phone and referralCode and, on code 1, shows the integer in "data" as the invite count
     * with the 人 suffix; any other code shows the server's msg in a toast.
     */
    private void initdata() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("phone", phone);
        hashMap.put("referralCode", referralCode);
        NetworkUtils.sendPost("https://api.promo.example/taxiApp/user/findReferralCount", hashMap, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                try {
                    int code = res.getInt("code");
                    final int data = res.getInt("data");
                    if (code == 1) {
                        // The callback may arrive off the main thread, so both the count update
                        // and the toast are posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                number.setText(data + "人");
                            }
                        });
                    } else {
                        final String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PromotioncodeActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.relative_local:  //  保存到本地
                // A tap within 1000 ms of the last accepted save or share is ignored; for example,
                // taps at t=0 and t=800 ms give one save, and a tap at t=1200 ms is accepted.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                //图片保存本地
                ImgUtils.saveImageToGallery(this, bitmap);
                break;
            case R.id.relative_wx: //  分享到微信好友
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Before building a share request, check that the WeChat client is installed;
                // without it the user gets a toast and nothing is sent.
                if (!MyApplication.mWXapi.isWXAppInstalled()) {
                    Toast.makeText(PromotioncodeActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = "http://www.promo.example/SPICUR?code=" + referralCode;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = "在新乐还没下载这款软件的人不多了！";
                msg.description = getResources().getString(R.string.app_share_weixin_txt);
                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.yuhe_logo);
                msg.setThumbImage(thumb);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as this request's transaction id, so
                // each share gets its own id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;
                // WXSceneSession sends the link to a single chat; the otherwise identical branch
                // below uses WXSceneTimeline to post it to the moments feed.
                req.scene = SendMessageToWX.Req.WXSceneSession;   //   0为分享到微信好友  1为朋友圈
                MyApplication.mWXapi.sendReq(req);
                break;
            case R.id.relative_circle_of_friends: //   分享到微信朋友圈
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!MyApplication.mWXapi.isWXAppInstalled()) {
                    Toast.makeText(PromotioncodeActivity.this, "您还未安装微信客户端", Toast.LENGTH_SHORT).show();
                    return;
                }
                WXWebpageObject webpage1 = new WXWebpageObject();
                webpage1.webpageUrl = "http://www.promo.example/SPICUR?code=" + referralCode;
                WXMediaMessage msg1 = new WXMediaMessage(webpage1);
                msg1.title = "在新乐还没下载这款软件的人不多了！";
                msg1.description = getResources().getString(R.string.app_share_weixin_txt);
                Bitmap thumb1 = BitmapFactory.decodeResource(getResources(), R.drawable.yuhe_logo);
                msg1.setThumbImage(thumb1);
                SendMessageToWX.Req req1 = new SendMessageToWX.Req();
                req1.transaction = String.valueOf(System.currentTimeMillis());
                req1.message = msg1;
                req1.scene = SendMessageToWX.Req.WXSceneTimeline;   //   0为分享到微信好友  1为朋友圈
                MyApplication.mWXapi.sendReq(req1);
                break;
        }
    }

}
