/*
 * Lets the user report a shop: they enter a contact phone number and a description, choose a
 * report type from a list the server supplies, and attach one uploaded photo. Tapping the type row
 * calls showdialog, which fetches the types, fills strings and opens a wheel picker. Picking a
 * photo goes through onActivityResult, which uploads it and keeps the returned URL in urls. submit
 * then validates the form and posts everything together with the reportShop extra from the Intent.
 * On success it shows the local dialog_one, whose confirm button closes the screen; failures use
 * MyDialog, which leaves the screen open.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.Custom.WheelDialog.WheelDialogFragment;
import com.quarilor.consumer_android.Entity.ReportType;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.GlideEngine;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private RelativeLayout report_type;
    private EditText report_phone_et;
    private EditText report_remark_et;
    private RoundImgView report_place_img;
    private RoundImgView report_img;
    private TextView report_type_tv;
    private ImageView report_clearn;
    private RelativeLayout report_submit;
    private long lastClick;
    /**
     * Report type labels indexed by typeKey minus one; this is filled only when showdialog's
     * request succeeds and is null until then.
     */
    private String[] strings;
    private String sele;
    private String date;
    /**
     * URL of the uploaded report image as returned by the upload endpoint; the clear button sets
     * it to null, and submit sends it as imageFile.
     */
    private String urls;
    private List<String> objects;
    /**
     * Identifier of the shop being reported, read from the launching Intent and sent unchanged as
     * reportShop.
     */
    private String reportShop;
    private ArrayList<ReportType> reportTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        report_type = (RelativeLayout) findViewById(R.id.report_type);
        report_phone_et = (EditText) findViewById(R.id.report_phone_et);
        report_remark_et = (EditText) findViewById(R.id.report_remark_et);
        report_place_img = (RoundImgView) findViewById(R.id.report_place_img);
        report_img = (RoundImgView) findViewById(R.id.report_img);
        report_type_tv = (TextView) findViewById(R.id.report_type_tv);
        report_clearn = (ImageView) findViewById(R.id.report_clearn);
        report_submit = (RelativeLayout) findViewById(R.id.report_submit);
        report_submit.setOnClickListener(this);
        report_place_img.setOnClickListener(this);
        report_clearn.setOnClickListener(this);
        report_type.setOnClickListener(this);
        back.setOnClickListener(this);

        reportShop = getIntent().getStringExtra("reportShop");
    }

    /**
     * Checks the fields in order and stops at the first failure, showing one message: phone not
     * empty, remark not empty and at most 200 characters, a type chosen, and an image attached.
     * Only when all pass does it build the request.
     */
    private void submit() {
        String et = report_phone_et.getText().toString().trim();
        if (TextUtils.isEmpty(et)) {
            MyDialog.dialog_one(this,"请输入联系电话").show();
            return;
        }
        String etc = report_remark_et.getText().toString().trim();
        if (TextUtils.isEmpty(etc)) {
            MyDialog.dialog_one(this,"请输入联系电话").show();
            return;
        }
        // The length is counted after trim, so leading and trailing spaces do not count toward the
        // 200-character limit.
        if (etc.length() > 200) {
            MyDialog.dialog_one(this,"内容最多输入200字").show();
            return;
        }
        String tv = report_type_tv.getText().toString().trim();
        // While the label still reads 请选择, no type has been chosen from the picker, and the picker
        // is the only place that fills strings, which the loop below reads.
        if (tv.equals("请选择")) {
            MyDialog.dialog_one(this,"请选择举报类型").show();
            return;
        }
        // The visibility of the preview image marks whether an upload succeeded: it is made
        // visible only after a successful upload and hidden again by the clear button.
        if (report_img.getVisibility() != View.VISIBLE) {
            MyDialog.dialog_one(this,"请选择举报图片").show();
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // The logged-in phone number comes from the "transition" preferences and is sent only if
        // stored; it is separate from the contact phone typed into the form.
        SharedPreferences tran = getSharedPreferences("transition", MODE_PRIVATE);
        final String phone = tran.getString("phone", null);
        if (phone != null) {
            map.put("phone", phone);
        }

        // This turns the chosen label back into its 1-based type number. For example, if the
        // server listed typeKey "3" as 虚假宣传, that label sits in strings[2], so a match at i = 2
        // sends reportType "3".
        for (int i = 0; i < strings.length; i++) {
            String string = strings[i];
            if (report_type_tv.getText().toString().trim().equals(string)) {
                map.put("reportType", String.valueOf(i + 1));
            }
        }
        map.put("reportUserPhone", et);
        map.put("reportShop", reportShop);
        map.put("reportContent", etc);
        map.put("imageFile", urls);
        NetworkUtils.sendPost("https://api.promo.example/taxiApp/store/reportShop", map, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res != null) {
                    try {
                        final int code = res.getInt("code");
                        final String msg = res.getString("msg");
                        // The result is shown on the main thread: code 1 uses this class's
                        // dialog_one, which finishes the activity on confirm, and any other code
                        // uses MyDialog with the server's msg so the user can correct the form and
                        // retry.
                        runOnUiThread(() -> {
                            if (code == 1) {
                                // 成功后点确定关闭页面
                                ReportActivity.this.dialog_one(ReportActivity.this, msg).show();
                            } else {
                                MyDialog.dialog_one(ReportActivity.this, msg).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                Log.e("TAG", "onError: " + msg);
            }
        });
    }

    /**
     * Builds a full-screen dialog with no title that shows the given text; its confirm button
     * closes the dialog and then finishes this activity, which is why it is used only for a
     * successful submit.
     */
    public Dialog dialog_one(Context context, String text) {

        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable d = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // An alpha of 200 out of 255 makes the line_font colour cover the screen as a mostly
        // opaque overlay behind the dialog content.
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);

        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                dialog.cancel();
                finish();
            }
        });

        // Tapping outside does not close the dialog, so the user has to press confirm, which also
        // leaves the screen.
        dialog.setCanceledOnTouchOutside(false);

        TextView customText = (TextView) dialog.findViewById(R.id.customText);
        customText.setText(text);

        return dialog;
    }

    @Override
    public void onClick(View view) {
        // A single 500 ms guard covers every button, including back; a second tap within half a
        // second of the last accepted tap is dropped.
        if (System.currentTimeMillis() - lastClick <= 500) {
            return;
        }
        lastClick = System.currentTimeMillis();
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.report_submit:
                //举报  提交事件
                submit();
                break;
            case R.id.report_type:
                //举报类型  弹窗
                showdialog();
                break;
            case R.id.report_place_img:
                //选择举报图片
                EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                        .setFileProviderAuthority("com.quarilor.consumer_android.provider")

                        .start(101);
                break;
            case R.id.report_clearn:
                //选择举报图片   X号  清空
                urls = null;
                // Hiding the preview together with nulling urls makes submit's image check fail
                // again until a new photo is uploaded.
                report_img.setVisibility(View.GONE);
                report_clearn.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK; a cancelled picker returns another code and is ignored.
        // Request code 101 matches the one passed to EasyPhotos start.
        if (-1 == resultCode) {
            //选择举报图片  返回
            if (requestCode == 101) {
                // The picker results come back under EasyPhotos' result key; only the first
                // photo's path is uploaded.
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                HashMap<String, String> maps = new HashMap<>();
                SharedPreferences tran = getSharedPreferences("transition", MODE_PRIVATE);
                final String phone = tran.getString("phone", null);
                if (phone != null) {
                    maps.put("phone", phone);
                }
                NetworkUtils.uploadImage("https://api.promo.example/taxiApp/image/imageUpload", resultPhotos.get(0).path, maps, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res != null) {
                            try {
                                int code = res.getInt("code");
                                if (code == 1) {
                                    // urls is set on the callback thread before the UI update is
                                    // posted, so the Glide load below reads the new URL.
                                    urls = res.getString("data");
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            report_img.setVisibility(View.VISIBLE);
                                            report_clearn.setVisibility(View.VISIBLE);
                                            Glide.with(ReportActivity.this).load(urls).into(report_img);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        super.onError(msg);
                        Log.e("TAG", "onError: " + msg);
                    }
                });
            }
        }
    }

    /**
     * Fetches the report types from the server every time it is called, rebuilds strings from
     * them, and only then opens the wheel picker. The dialog options are set in the Bundle first
     * and the label array is added inside the callback.
     */
    private void showdialog() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("dialog_back", false);
        bundle.putBoolean("dialog_cancelable", false);
        bundle.putBoolean("dialog_cancelable_touch_out_side", false);
        bundle.putString("dialog_left", "取消");
        bundle.putString("dialog_right", "确定");
        bundle.putString("dialog_title", "请选择举报类型");

        HashMap<String, String> maps = new HashMap<>();
        SharedPreferences tran = getSharedPreferences("transition", MODE_PRIVATE);
        final String phone = tran.getString("phone", null);
        if (phone != null) {
            maps.put("phone", phone);
        }
        NetworkUtils.sendPost("https://api.promo.example/taxiApp/store/reportType", maps, this, new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                if (res != null) {
                    try {
                        int code = res.getInt("code");
                        if (code == 1) {
                            JSONArray data = res.getJSONArray("data");
                            // The array is sized by the number of entries and each label is placed
                            // at its typeKey minus one, so the keys must run from 1 to the entry
                            // count with no gaps or repeats, whatever order the server sends them
                            // in.
                            strings = new String[data.length()];

                            // typeKey 从 1 开始
                            for (int i = 0; i < data.length(); i++) {
                                strings[Integer.parseInt(data.getJSONObject(i).getString("typeKey")) - 1] = data.getJSONObject(i).getString("typeValue");
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    bundle.putStringArray("dialog_wheel", strings);
                                    WheelDialogFragment dialogFragment = WheelDialogFragment.newInstance(WheelDialogFragment.class, bundle);
                                    dialogFragment.setWheelDialogListener(new WheelDialogFragment.OnWheelDialogListener() {
                                        @Override
                                        public void onClickLeft(WheelDialogFragment dialog, String currentTime) {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onClickRight(WheelDialogFragment dialog, int selectedIndex) {
                                            // selectedIndex is a position in strings, so the label
                                            // shown here is the one that submit later maps back to
                                            // selectedIndex + 1.
                                            String s = strings[selectedIndex];
                                            report_type_tv.setText(s);
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onValueChanged(WheelDialogFragment dialog, String currentTime) {

                                        }
                                    });
                                    dialogFragment.show(getSupportFragmentManager(), "");
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(String msg) {
                super.onError(msg);
                Log.e("TAG", "onError: " + msg);
            }
        });
    }

}
