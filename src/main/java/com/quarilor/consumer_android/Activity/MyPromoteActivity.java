/*
 * Shows the user's promotion page: the referral code, a QR code for a share link, a paged list of
 * referred entries with yesterday's count, and the total referral count. The phone and userId come
 * from the "transition" SharedPreferences and the referral code from the launching intent, and
 * each request checks them before sending. Network callbacks hand their results to helpers that
 * post view changes with runOnUiThread. The page number in index is shared by pull-to-refresh,
 * load-more and onResume, and a single lastClick timestamp throttles all buttons and list items
 * together.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.quarilor.consumer_android.Adapter.PromoteAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.Entity.PromoteBean;
import com.quarilor.consumer_android.Interface.BtnOnClickListener;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.ImgUtils;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;
import com.quarilor.consumer_android.Utils.ToastUtils;
import com.quarilor.consumer_android.Utils.WxShare;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPromoteActivity extends BaseActivity implements View.OnClickListener, BtnOnClickListener {

    private ImageView back;
    private Button btn_copy;
    private RelativeLayout relative_wx;
    private RelativeLayout relative_circle_of_friends;
    private RelativeLayout relative_local;
    private ImageView image_code;
    private Intent intent;
    private String phone;
    private Dialog loadingDialog;
    private SmartRefreshLayout refreshLayout;
    private TextView tv_number;
    private TextView tv_more;
    private TextView tv_yesterday_number;
    private String referralCode;
    private String link;
    private String title;
    private String copyWriting;
    private String imgUrl;
    /**
     * Time of the last accepted tap, shared by every button and list item, so a tap on one control
     * inside the throttle window (500 or 1000 ms depending on the control) also blocks a tap on
     * another.
     */
    private long lastClick;
    private PromoteAdapter adapter;
    private String userId;
    /**
     * Page number sent as pageNum; 1 is the first page, load-more raises it, and refresh and
     * onResume set it back to 1.
     */
    private int index = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promotioncode);
        intent = getIntent();
        initView();
    }

    private void initView() {
        if (intent != null) {
            referralCode = intent.getStringExtra("referralCode");
        }
        // Either value may be null when it was never stored, so every request method checks it
        // first.
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        userId = transition.getString("userId", null);
        phone = transition.getString("phone", null);
        back = findViewById(R.id.back);
        image_code = findViewById(R.id.image_code);
        TextView textCode = findViewById(R.id.textCode);
        refreshLayout = findViewById(R.id.RefreshLayout);
        tv_number = findViewById(R.id.tv_number);
        relative_local = findViewById(R.id.relative_local);
        RelativeLayout linear_code = findViewById(R.id.linear_code);
        relative_wx = findViewById(R.id.relative_wx);
        relative_circle_of_friends = findViewById(R.id.relative_circle_of_friends);
        btn_copy = findViewById(R.id.btn_copy);
        tv_yesterday_number = findViewById(R.id.tv_Yesterday_number);
        RecyclerView rv_promote = findViewById(R.id.rv_promote);
        tv_more = findViewById(R.id.tv_More);
        // The code box is shown only when the intent carried a non-empty referral code.
        if (!TextUtils.isEmpty(referralCode)) {
            linear_code.setVisibility(View.VISIBLE);
            textCode.setText(referralCode);
        } else {
            linear_code.setVisibility(View.GONE);
        }
         LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rv_promote.setLayoutManager(linearLayoutManager);
        // The second argument is this activity as BtnOnClickListener, so row taps arrive in
        // onItemClick.
        adapter = new PromoteAdapter(this,this);
        rv_promote.setAdapter(adapter);
        setRefresh();
        initOnClick();
        initData();
    }

    private void setRefresh() {
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // A refresh restarts paging at page 1, and the header is closed right away without
                // waiting for the response.
                index = 1;
                getDistribution(true);
                refreshLayout.closeHeaderOrFooter();
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // The page is advanced before the request; loadFailed steps it back on failure, so
                // the same page is asked for again on the next load-more.
                index++;
                getDistribution(false);
            }
        });
        refreshLayout.setRefreshHeader(new ClassicsHeader(this));
        refreshLayout.setRefreshFooter(new ClassicsFooter(this));
    }

    /**
     * Runs on every return to the screen, so the list is reloaded from page 1 and the share info
     * is fetched again; the referral total in initData is fetched only once, from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        index = 1;
        getDistribution(true);
        getShareInfo();
    }

    private void getShareInfo() {
        // Sent when either phone or userId is present, while the other requests need both phone
        // and referral code.
        if (!TextUtils.isEmpty(phone) || !TextUtils.isEmpty(userId)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", phone);
            hashMap.put("userId", userId);
            NetworkUtils.sendPost("https://api.host.example//userCarpool/distribution/getShareInfo", hashMap, MyPromoteActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    setShareInfo(res);
                }
            });
        }
    }

    /**
     * Stores the four share fields only on code 1 and then draws the QR code from link; a missing
     * key throws JSONException, which is logged, and fields read before that key keep their new
     * values.
     */
    private void setShareInfo(JSONObject res) {
        try {
            if (res.getInt("code") == 1) {
                title = res.getJSONObject("data").getString("title");
                copyWriting = res.getJSONObject("data").getString("copywriting");
                imgUrl = res.getJSONObject("data").getString("imgUrl");
                link = res.getJSONObject("data").getString("link");
                GenerateCode(link);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws on the main thread; an empty link leaves the current image as it is.
     */
    void GenerateCode(String link) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(link)) {
                    return;
                }
                // Encodes link into a 500 by 500 pixel bitmap, passing the code_image drawable as
                // the logo argument.
                Bitmap mBitmap = CodeUtils.createImage(link, 500, 500,
                        BitmapFactory.decodeResource(MyPromoteActivity.this.getResources(), R.drawable.code_image));
                image_code.setImageBitmap(mBitmap);
            }
        });
    }

    /**
     * Requests one page of 30 entries for page index with isOnlyYesterday set to true; isRefresh
     * tells the handlers whether to replace or append rows. Without phone or referral code no
     * request is sent and loadFailed runs at once.
     */
    private void getDistribution(boolean isRefresh) {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(referralCode)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", phone);
            hashMap.put("referralCode", referralCode);
            hashMap.put("isOnlyYesterday", String.valueOf(true));
            hashMap.put("pageNum", String.valueOf(index));
            hashMap.put("pageSize", "30");
            NetworkUtils.sendPost("https://api.host.example//userCarpool/distribution/getList", hashMap, MyPromoteActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    handleData(res.toString(), isRefresh);
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    loadFailed(isRefresh);
                }

                @Override
                public void onErrorD() {
                    super.onErrorD();
                    loadFailed(isRefresh);
                }
            });
        } else {
            loadFailed(isRefresh);
        }
    }

    private void loadFailed(boolean isRefresh) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only load-more failures step index back, e.g. a failed load of page 3 returns
                // index to 2; refresh failures leave it at 1.
                if (!isRefresh) {
                    index--;
                }
                // Stops the footer spinner for both refresh and load-more failures.
                refreshLayout.finishLoadMore();
            }
        });
    }

    /**
     * Parses the whole response with Gson; on code 1 the footer state, the adapter rows and the
     * yesterday count are each posted to the main thread in that order. Any exception, such as a
     * null data object, is logged.
     */
    private void handleData(String json, boolean isRefresh) {
        try {
            PromoteBean promoteBean = new Gson().fromJson(json, PromoteBean.class);
            if (promoteBean.getCode() == 1) {
                PromoteBean.PromoteA promoteA = promoteBean.data;
                List<PromoteBean.Promote> list = promoteA.list;
                setRefreshLayout(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A refresh clears the old rows first so page 1 replaces the list;
                        // load-more appends to it.
                        if (isRefresh) {
                            adapter.clear();
                        }
                        if (list != null) {
                            for (PromoteBean.Promote promote : list) {
                                adapter.addObj(promote);
                            }
                        }
                    }
                });
                notifyUi(promoteA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An empty or null page switches the footer to its no-more-data state; any other page just
     * finishes the load.
     */
    void setRefreshLayout(List<PromoteBean.Promote> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (list == null || list.size() == 0) {
                    refreshLayout.finishLoadMoreWithNoMoreData();
                } else {
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Sets yesterday's count and notifies the adapter once, after all rows of the page were added.
     */
    private void notifyUi(PromoteBean.PromoteA promoteA) {
        try {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_yesterday_number.setText(promoteA.getCount() + "");
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initOnClick() {
        btn_copy.setOnClickListener(this);
        relative_local.setOnClickListener(this);
        relative_wx.setOnClickListener(this);
        relative_circle_of_friends.setOnClickListener(this);
        back.setOnClickListener(this);
        tv_more.setOnClickListener(this);
    }

    /**
     * Fetches the total referral count once; on code 1 the label shows it, otherwise the server's
     * msg is shown as a toast.
     */
    private void initData() {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(referralCode)) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", phone);
            hashMap.put("referralCode", referralCode);
            NetworkUtils.sendPost("https://api.host.example/taxiApp/user/findReferralCount", hashMap, MyPromoteActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    try {
                        int code = res.getInt("code");
                        int data = res.getInt("data");
                        if (code == 1) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    tv_number.setText("推广累计" + data + "人");
                                }
                            });
                        } else {
                            String msg = res.getString("msg");
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showToast(MyPromoteActivity.this, msg);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_copy:
                // Taps within 500 ms of the last accepted tap on any control are ignored.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                if (!TextUtils.isEmpty(referralCode)) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cm.setText(referralCode);
                    ToastUtils.showToast(this, "复制成功");
                }
                break;
            case R.id.relative_wx:
                // testisWXAppInstalled throttles and checks WeChat and the share fields; the first
                // argument is 0 here and 1 for the other share button.
                if (testisWXAppInstalled()) {
                    WxShare.setLinkShare(0, link, title, copyWriting, getApplicationContext(), imgUrl);
                }
                break;
            case R.id.relative_circle_of_friends:
                if (testisWXAppInstalled()) {
                    WxShare.setLinkShare(1, link, title, copyWriting, getApplicationContext(), imgUrl);
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.relative_local:
                // Saving the poster uses a longer 1000 ms window.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                saveTheQRCodePoster();
                break;
            case R.id.tv_More:
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                // Passes the referral code under the key PromotionCode, plus the phone, to the
                // next screen.
                Intent intent = new Intent(this, OneDistributionActivity.class);
                intent.putExtra("PromotionCode", referralCode);
                intent.putExtra("phone", phone);
                startActivity(intent);
                break;
        }
    }

    /**
     * Shows the loading dialog and asks the server for the poster; on errors the dialog is
     * dismissed, on success savePoster takes over. Nothing happens when phone or referral code is
     * empty.
     */
    void saveTheQRCodePoster() {
        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(referralCode)) {
            initLoading();
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("phone", phone);
            hashMap.put("referralCode", referralCode);
            NetworkUtils.sendPost("https://api.host.example//userCarpool/distribution/saveTheQRCodePoster", hashMap, MyPromoteActivity.this, new NetworkUtils.HttpCallback() {
                @Override
                public void onSuccess(JSONObject res) {
                    savePoster(res);
                }

                @Override
                public void onError(String msg) {
                    super.onError(msg);
                    disDialog();
                }

                @Override
                public void onErrorD() {
                    super.onErrorD();
                    disDialog();
                }
            });
        }
    }

    /**
     * 解析Poster
     *
     * @param res Poster
     */
    private void savePoster(JSONObject res) {
        // The dialog is closed before parsing, so it also goes away when code is not 1.
        disDialog();
        try {
            if (res.getInt("code") == 1) {
                String string = res.getString("data");
                // data is the image source handed to Glide; the application context ties the load
                // to the app rather than this activity, and the loaded bitmap is written to the
                // gallery with a toast for the outcome.
                Glide.with(getApplicationContext()).asBitmap().load(string).into(new CustomTarget<Bitmap>() {

                    @Override
                    public void onLoadCleared(Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        boolean isSuccess = ImgUtils.saveImageToGallery(getApplicationContext(), resource);
                        if (isSuccess) {
                            ToastUtils.showToast(MyPromoteActivity.this, "保存成功");
                        } else {
                            ToastUtils.showToast(MyPromoteActivity.this, "保存失败，请稍后重试");
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides checking, this records the tap time, so a second share tap within 1000 ms returns
     * false with no toast. Returns true only when WeChat is installed and all four share fields
     * from setShareInfo are non-empty.
     */
    boolean testisWXAppInstalled() {
        if (System.currentTimeMillis() - lastClick <= 1000) {
            return false;
        }
        lastClick = System.currentTimeMillis();
        if (!MyApplication.mWXapi.isWXAppInstalled()) {
            ToastUtils.showToast(this, "您还未安装微信客户端");
            return false;
        } else {
            if (TextUtils.isEmpty(link) || TextUtils.isEmpty(title) || TextUtils.isEmpty(copyWriting) || TextUtils.isEmpty(imgUrl)) {
                ToastUtils.showToast(this, "暂无分享内容");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onItemClick(int position, Object dat) {
        if (System.currentTimeMillis() - lastClick <= 500) {
            return;
        }
        lastClick = System.currentTimeMillis();
        // The cast relies on the adapter passing a PromoteBean.Promote as the row object.
        PromoteBean.Promote promote = (PromoteBean.Promote) dat;
        Intent intent = new Intent(this, TwoDistributionActivity.class);
        intent.putExtra("PromotionCode", promote);
        intent.putExtra("phone", phone);
        startActivity(intent);
    }

    /**
     * Creates a dialog only when none is showing and the activity is not finishing, so repeated
     * calls do not stack dialogs.
     */
    private void initLoading() {
        if (loadingDialog == null && !isFinishing()) {
            loadingDialog = LoadingDialog.createLoadingDialog(this, "正在加载中...");
            loadingDialog.show();
        }
    }

    /**
     * Posted to the main thread because network callbacks call it; clearing the field lets
     * initLoading show a new dialog next time.
     */
    void disDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }
        });
    }
}
