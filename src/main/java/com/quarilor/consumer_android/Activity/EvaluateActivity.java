/*
 * Lets a user rate a shop order with one to five stars, write a comment and attach up to six
 * uploaded photos, then posts everything to the server. initView wires the star icons, the photo
 * button and the submit button to onClick. onClick updates giveMark and the star images, opens the
 * EasyPhotos picker with request code 101, or calls submit. onActivityResult uploads the picked
 * photos, appends the returned URLs to strings and rebuilds two horizontal rows: the top row shows
 * up to four photos and stringsBottom holds the rest. submit joins both lists into the imageUrl
 * field, so a photo is only sent once its upload has returned.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.quarilor.consumer_android.Adapter.EvaluateAdapter;
import com.quarilor.consumer_android.Adapter.EvaluateBottomAdapter;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Custom.RoundImgView;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.GlideEngine;
import com.quarilor.consumer_android.Utils.MyDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private ImageView evaluate_first;
    private ImageView evaluate_second;
    private ImageView evaluate_third;
    private ImageView evaluate_fourth;
    private ImageView evaluate_fifth;
    private EditText evaluate_et;
    private RoundImgView evaluate_place_img;
    private RecyclerView evaluate_rv;
    private RelativeLayout evaluate_submit;
    private LinearLayout evaluate_rv_bottom_ll;
    private RecyclerView evaluate_rv_bottom;
    /**
     * Star rating from 1 to 5, sent as giveMark; it starts at 5 in initView and only the star
     * clicks change it.
     */
    private int giveMark;
    /**
     * Shared scratch string: the upload callback stores the raw comma-separated URL list here, and
     * submit later overwrites it with the joined URLs of both rows.
     */
    private String urls;
    private ImageView evaluate_img;
    /**
     * URLs shown in the top row; the layout code in onActivityResult moves anything past index 3
     * into stringsBottom, so this normally holds up to four entries.
     */
    private ArrayList<String> strings;
    /**
     * Overflow URLs shown in the second row, holding the fifth and sixth photos.
     */
    private ArrayList<String> stringsBottom;
    private  ArrayList<Photo> selectedPhotoList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);
        // initView looks up views by id, so it has to run after setContentView.
        initView();
    }

    private void initView() {
        back=findViewById(R.id.back);
        back.setOnClickListener(this);
        evaluate_first=findViewById(R.id.evaluate_first);
        evaluate_second=findViewById(R.id.evaluate_second);
        evaluate_third=findViewById(R.id.evaluate_third);
        evaluate_fourth=findViewById(R.id.evaluate_fourth);
        evaluate_fifth=findViewById(R.id.evaluate_fifth);
        evaluate_et=findViewById(R.id.evaluate_et);
        evaluate_place_img=findViewById(R.id.evaluate_place_img);
        evaluate_submit=findViewById(R.id.evaluate_submit);
        evaluate_rv=findViewById(R.id.evaluate_rv);
        evaluate_rv_bottom=findViewById(R.id.evaluate_rv_bottom);
        evaluate_rv_bottom_ll=findViewById(R.id.evaluate_rv_bottom_ll);
        evaluate_submit.setOnClickListener(this);
        evaluate_place_img.setOnClickListener(this);
        evaluate_first.setOnClickListener(this);
        evaluate_second.setOnClickListener(this);
        evaluate_third.setOnClickListener(this);
        evaluate_fourth.setOnClickListener(this);
        evaluate_fifth.setOnClickListener(this);
        // Defaults to a full five-star rating, which matches all five icons being set to the
        // filled drawable below.
        giveMark=5;
        evaluate_first.setImageResource(R.drawable.grade_img);
        evaluate_second.setImageResource(R.drawable.grade_img);
        evaluate_third.setImageResource(R.drawable.grade_img);
        evaluate_fourth.setImageResource(R.drawable.grade_img);
        evaluate_fifth.setImageResource(R.drawable.grade_img);

        // A synthetic ACTION_CANCEL stamped with the current uptime is dispatched to each
        // RecyclerView, so any gesture the view treats as in progress is cancelled before photos
        // are shown.
        MotionEvent evaluatedata  = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
        evaluate_rv.dispatchTouchEvent(evaluatedata);
        MotionEvent evaluatedataBottom  = MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
        evaluate_rv_bottom.dispatchTouchEvent(evaluatedataBottom);
        // Both lists start empty here rather than at their declarations, so onClick,
        // onActivityResult and submit depend on initView having run first.
        strings=new ArrayList<>();
        stringsBottom=new ArrayList<>();
    }
    /**
     * Checks the comment, collects the order data and posts the evaluation; only the comment text
     * is checked, so an empty photo list or the default rating is accepted.
     */
    private void submit() {
        String et = evaluate_et.getText().toString().trim();
        // Whitespace-only input trims to empty and also stops the submit here with a prompt
        // dialog.
        if(TextUtils.isEmpty(et)){
            MyDialog.dialog_one(this,"请输入评价").show();
            return;
        }
        // shopId and the order id come from the Intent extras supplied by the launching screen; a
        // missing extra puts null into the map.
        Intent intent = getIntent();
        String shopId = intent.getStringExtra("shopId");
        String id =intent.getStringExtra("id");
        Map<String, String> maps=new HashMap<>();
        // The phone number is read from the "transition" preferences and sent only if it is
        // stored, so a missing value just leaves the field out.
        SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
        String phone = transition.getString("phone", null);
        if(phone!=null){
            maps.put("phone",phone);
        }
        maps.put("shopId",shopId);
        maps.put("orderId",id);
        maps.put("comment",et);
        maps.put("giveMark",String.valueOf(giveMark));
        // Top-row URLs come first, then the overflow row, e.g. [a,b,c,d] plus [e] becomes
        // "a,b,c,d,e"; an empty result leaves imageUrl out of the request.
        ArrayList<String> allUrls = new ArrayList<>(strings);
        allUrls.addAll(stringsBottom);
        urls = TextUtils.join(",", allUrls);
        if(urls!=null&&urls.length()>0){
            maps.put("imageUrl",urls);
        }
        NetworkUtils.sendPost("https://api.shop.example/taxiApp/store/evaluateShop", maps,this,new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res) {
                // A null response shows nothing to the user and leaves the screen as it is.
                if (res != null) {
                    try {
                        final int code = res.getInt("code");
                        final String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 1 means success: the keyboard is hidden and this class's
                                // dialog_one is used, whose confirm button closes the screen. Any
                                // other code shows the server message in MyDialog's dialog and
                                // keeps the screen open for another try.
                                if(code == 1){
                                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(evaluate_et.getWindowToken(), 0);
                                    dialog_one(EvaluateActivity.this,msg).show();
                                }else {
                                    MyDialog.dialog_one(EvaluateActivity.this,msg).show();
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // If code or msg is missing or has the wrong type, the user sees a generic
                        // failure dialog instead of the server message.
                        e.printStackTrace();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                MyDialog.dialog_one(EvaluateActivity.this,"评价提交失败，请重试").show();
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String msg) {
                // Errors only reach the base callback; this screen shows no dialog for them.
                super.onError(msg);
            }
        });
    }
    /**
     * Builds a full-screen message dialog with no title whose confirm button also finishes this
     * activity; in this class it is used only after a successful submit, unlike
     * MyDialog.dialog_one, which leaves the screen open.
     */
    public Dialog dialog_one(Context mContext, String content){
        Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The background is the line_font color at alpha 200 of 255, so it is a partly see-through
        // overlay over the screen.
        Drawable d = new ColorDrawable(ContextCompat.getColor(mContext, R.color.line_font));
        d.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        dialog.getWindow().setLayout(FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(d);
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the dialog and then ends the activity, so confirming the success message
                // leaves the evaluation screen.
                dialog.dismiss();
                dialog.cancel();
                finish();
            }
        });
        // Touching outside does not close the dialog; setCancelable is not called, so the back key
        // can still cancel it without finishing the activity.
        dialog.setCanceledOnTouchOutside(false);
        TextView customText = dialog.findViewById(R.id.customText);
        customText.setText(content);
        return dialog;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // The keyboard is hidden before finishing so it does not stay up over the previous
                // screen.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(evaluate_et.getWindowToken(), 0);
                finish();
                break;
            // Each star sets giveMark to its position and fills that many icons from the left,
            // leaving the rest as the hint drawable; e.g. tapping the third gives giveMark 3 and
            // two empty stars.
            case R.id.evaluate_first:
                giveMark=1;
                evaluate_first.setImageResource(R.drawable.grade_img);
                evaluate_second.setImageResource(R.drawable.hint_grade_img);
                evaluate_third.setImageResource(R.drawable.hint_grade_img);
                evaluate_fourth.setImageResource(R.drawable.hint_grade_img);
                evaluate_fifth.setImageResource(R.drawable.hint_grade_img);
                break;
            case R.id.evaluate_second:
                giveMark=2;
                evaluate_first.setImageResource(R.drawable.grade_img);
                evaluate_second.setImageResource(R.drawable.grade_img);
                evaluate_third.setImageResource(R.drawable.hint_grade_img);
                evaluate_fourth.setImageResource(R.drawable.hint_grade_img);
                evaluate_fifth.setImageResource(R.drawable.hint_grade_img);
                break;
            case R.id.evaluate_third:
                giveMark=3;
                evaluate_first.setImageResource(R.drawable.grade_img);
                evaluate_second.setImageResource(R.drawable.grade_img);
                evaluate_third.setImageResource(R.drawable.grade_img);
                evaluate_fourth.setImageResource(R.drawable.hint_grade_img);
                evaluate_fifth.setImageResource(R.drawable.hint_grade_img);
                break;
            case R.id.evaluate_fourth:
                giveMark=4;
                evaluate_first.setImageResource(R.drawable.grade_img);
                evaluate_second.setImageResource(R.drawable.grade_img);
                evaluate_third.setImageResource(R.drawable.grade_img);
                evaluate_fourth.setImageResource(R.drawable.grade_img);
                evaluate_fifth.setImageResource(R.drawable.hint_grade_img);
                break;
            case R.id.evaluate_fifth:
                giveMark=5;
                evaluate_first.setImageResource(R.drawable.grade_img);
                evaluate_second.setImageResource(R.drawable.grade_img);
                evaluate_third.setImageResource(R.drawable.grade_img);
                evaluate_fourth.setImageResource(R.drawable.grade_img);
                evaluate_fifth.setImageResource(R.drawable.grade_img);
                break;
            // Works out how many photos the picker may return so that the total across both rows
            // stays at six.
            case R.id.evaluate_place_img:
                if(strings!=null){
                    int size = strings.size();
                    // With fewer than four top-row photos the picker allows 6 minus the count,
                    // e.g. 1 existing photo allows 5.
                    if(size<4){
                        int i=6-size;
                        EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                                .setFileProviderAuthority("com.quarilor.consumer_android.provider")
                                .setCount(i)
                                .setMinHeight(200)
                                .setMinWidth(200)
                                .start(101);
                    }else {
                        // With a full top row the room left is 2 minus the overflow count: 0 in
                        // overflow allows 2, 1 allows 1, and 2 gives 0, which shows the six-photo
                        // limit dialog instead of the picker; with 3 or more in overflow nothing
                        // happens.
                        if(stringsBottom.size()<3) {
                            int i=6-stringsBottom.size()-4;
                            if(i==0){
                                MyDialog.dialog_one(this,"最多选取6张图片").show();
                            }else {
                                EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                                        .setFileProviderAuthority("com.quarilor.consumer_android.provider")
                                        .setCount(i)
                                        .setMinHeight(200)
                                        .setMinWidth(200)
                                        .start(101);
                            }
                        }
                    }
                }else {
                    // Reached only when strings is null, in which case all six photos are allowed.
                    EasyPhotos.createAlbum(this, true, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.quarilor.consumer_android.provider")
                            .setCount(6)
                            .setMinHeight(200)
                            .setMinWidth(200)
                            .start(101);
                }
                break;
            case R.id.evaluate_submit:
                submit();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, including a cancelled picker, is ignored.
        if (-1 != resultCode) {   //-1 == RESULT_OK
            return;
        }
        switch (requestCode) {
            // 101 is the request code used by every picker launch in onClick.
            case 101:
                // The picked photos are read from the EasyPhotos result extra and uploaded in one
                // request, with the stored phone number attached when there is one.
                ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
                Map<String, String> maps=new HashMap<>();
                SharedPreferences transition = getSharedPreferences("transition", MODE_PRIVATE);
                String phone = transition.getString("phone", null);
                if(phone!=null){
                    maps.put("phone",phone);
                }
                NetworkUtils.uploadImage("https://api.shop.example/taxiApp/image/imageUpload",resultPhotos,maps, this, new NetworkUtils.HttpCallback() {
                    @Override
                    public void onSuccess(JSONObject res) {
                        if (res != null) {
                            int code;
                            try {
                                code = res.getInt("code");
                                // A code other than 1 leaves the lists as they were and shows
                                // nothing.
                                if (code == 1) {
                                    // The server returns the uploaded URLs as one comma-separated
                                    // string; each piece is appended to strings in order before
                                    // any layout work.
                                    urls = res.getString("data");
                                    String[] split = urls.split(",");
                                    for (int i = 0; i < split.length; i++) {
                                        strings.add(split[i]);
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Rebuilds both rows from the updated lists: totals of
                                            // 5 and 6 move their extra photos into the overflow
                                            // row, and totals of 4 or fewer take the single-row
                                            // branch.
                                            if(strings.size()>4){
                                                // With five photos, index 4 moves to stringsBottom
                                                // and the bottom row is made visible with its own
                                                // horizontal adapter.
                                                if (strings.size()==5){
                                                    stringsBottom.add(strings.get(4));
                                                    strings.remove(4);
                                                    evaluate_rv_bottom_ll.setVisibility(View.VISIBLE);
                                                    evaluate_rv_bottom.setVisibility(View.VISIBLE);
                                                    LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(EvaluateActivity.this);
                                                    linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    evaluate_rv_bottom.setLayoutManager(linearLayoutManager2);
                                                    EvaluateBottomAdapter evaluateBottomAdapter = new EvaluateBottomAdapter(stringsBottom, EvaluateActivity.this);
                                                    evaluate_rv_bottom.setAdapter(evaluateBottomAdapter);
                                                    evaluateBottomAdapter.setOnClicks(new EvaluateBottomAdapter.OnClicks() {
                                                        @Override
                                                        public void setInfo(int n) {
                                                            // Deleting from the bottom row removes only that
                                                            // entry; the top row is not changed.
                                                            stringsBottom.remove(n);
                                                            evaluateBottomAdapter.notifyDataSetChanged();
                                                        }

                                                    });
                                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EvaluateActivity.this);
                                                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    evaluate_rv.setLayoutManager(linearLayoutManager);
                                                    EvaluateAdapter evaluateAdapter = new EvaluateAdapter(strings, EvaluateActivity.this);
                                                    evaluate_rv.setAdapter(evaluateAdapter);
                                                    evaluateAdapter.setOnClicks(new EvaluateAdapter.OnClicks() {
                                                        @Override
                                                        public void setInfo(int i) {
                                                            // Deleting from the top row pulls the first overflow
                                                            // photo up so the top row stays at four: e.g. top
                                                            // [a,b,c,d] with bottom [e], tapping b gives
                                                            // [a,c,d,e] and an empty bottom, and the bottom
                                                            // container is then hidden.
                                                            if(stringsBottom.size()==1){
                                                                strings.remove(i);
                                                                strings.add(stringsBottom.get(0));
                                                                stringsBottom.remove(0);
                                                                evaluateAdapter.notifyDataSetChanged();
                                                                evaluateBottomAdapter.notifyDataSetChanged();
                                                                evaluate_rv_bottom_ll.setVisibility(View.GONE);
                                                            }else if(stringsBottom.size()==2){
                                                                strings.remove(i);
                                                                strings.add(stringsBottom.get(0));
                                                                stringsBottom.remove(0);
                                                                evaluateAdapter.notifyDataSetChanged();
                                                                evaluateBottomAdapter.notifyDataSetChanged();
                                                            }else if(stringsBottom.size()==0){
                                                                strings.remove(i);
                                                                evaluateAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                                    // Sets the same adapter again and refreshes it so
                                                    // the bottom row draws the photo that was moved into
                                                    // it.
                                                    evaluate_rv_bottom.setAdapter(evaluateBottomAdapter);
                                                    evaluateBottomAdapter.notifyDataSetChanged();
                                                }else if(strings.size()==6){
                                                    stringsBottom.add(strings.get(4));
                                                    stringsBottom.add(strings.get(5));
                                                    strings.remove(5);
                                                    strings.remove(4);
                                                    evaluate_rv_bottom_ll.setVisibility(View.VISIBLE);
                                                    evaluate_rv_bottom.setVisibility(View.VISIBLE);
                                                    LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(EvaluateActivity.this);
                                                    linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    evaluate_rv_bottom.setLayoutManager(linearLayoutManager2);
                                                    EvaluateBottomAdapter evaluateBottomAdapter = new EvaluateBottomAdapter(stringsBottom, EvaluateActivity.this);
                                                    evaluate_rv_bottom.setAdapter(evaluateBottomAdapter);
                                                    evaluateBottomAdapter.setOnClicks(new EvaluateBottomAdapter.OnClicks() {
                                                        @Override
                                                        public void setInfo(int n) {
                                                            stringsBottom.remove(n);
                                                            evaluateBottomAdapter.notifyDataSetChanged();
                                                        }

                                                    });
                                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EvaluateActivity.this);
                                                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                    evaluate_rv.setLayoutManager(linearLayoutManager);
                                                    EvaluateAdapter evaluateAdapter = new EvaluateAdapter(strings, EvaluateActivity.this);
                                                    evaluate_rv.setAdapter(evaluateAdapter);
                                                    evaluateAdapter.setOnClicks(new EvaluateAdapter.OnClicks() {
                                                        @Override
                                                        public void setInfo(int i) {
                                                            // Same pull-up rule as in the five-photo branch: the
                                                            // first overflow photo replaces the deleted top-row
                                                            // one, and the bottom container is hidden once the
                                                            // overflow empties.
                                                            if(stringsBottom.size()==1){
                                                                strings.remove(i);
                                                                strings.add(stringsBottom.get(0));
                                                                stringsBottom.remove(0);
                                                                evaluateAdapter.notifyDataSetChanged();
                                                                evaluateBottomAdapter.notifyDataSetChanged();
                                                                evaluate_rv_bottom_ll.setVisibility(View.GONE);
                                                            }else if(stringsBottom.size()==2){
                                                                strings.remove(i);
                                                                strings.add(stringsBottom.get(0));
                                                                stringsBottom.remove(0);
                                                                evaluateAdapter.notifyDataSetChanged();
                                                                evaluateBottomAdapter.notifyDataSetChanged();
                                                            }else if(stringsBottom.size()==0){
                                                                strings.remove(i);
                                                                evaluateAdapter.notifyDataSetChanged();
                                                            }
                                                        }
                                                    });
                                                }
                                            }else {
                                                // With four or fewer photos only the top row is
                                                // used; the bottom RecyclerView is hidden, and the
                                                // visibility of its container is not changed here.
                                                evaluate_rv_bottom.setVisibility(View.GONE);
                                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(EvaluateActivity.this);
                                                linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                                evaluate_rv.setLayoutManager(linearLayoutManager);
                                                EvaluateAdapter resultSubAdapter = new EvaluateAdapter(strings, EvaluateActivity.this);
                                                evaluate_rv.setAdapter(resultSubAdapter);
                                                resultSubAdapter.setOnClicks(new EvaluateAdapter.OnClicks() {
                                                    @Override
                                                    public void setInfo(int i) {
                                                        // Deletes the tapped photo; nothing has to move
                                                        // because there is no overflow in this branch.
                                                        strings.remove(i);
                                                        resultSubAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                // URLs are appended only after code and data are read, so a parse
                                // failure leaves both lists unchanged and shows an upload failure
                                // dialog.
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MyDialog.dialog_one(EvaluateActivity.this,"图片上传失败，请重试").show();
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String msg) {
                        // Upload errors are logged and passed to the base callback; no dialog is
                        // shown and the lists are not changed.
                        super.onError(msg);
                        Log.e("TAG", "onError: "+msg );
                    }
                });
                break;
        }
    }
}
