/*
 * Lets a passenger file a complaint by choosing one of eight reasons and sending it to the server.
 * onCreate sets the layout and status bar. initview then reads userId and phone from the
 * "transition" preferences, binds the views, routes every click to onClick, and calls initData to
 * fetch the service phone number shown in the hint text. Row and checkbox clicks go through
 * isChecked, which leaves at most one reason checked. The submit button is throttled and calls
 * initsubmit, which posts the chosen type letter; success opens FeedbacksuccessActivity, and a
 * rejection shows the server message in a dialog built by dialog_one1.
 */
package com.quarilor.consumer_android.Activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.gyf.barlibrary.ImmersionBar;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;
import com.quarilor.consumer_android.Utils.LoadingDialog;
import com.quarilor.consumer_android.Utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplaintfeedbackActivity extends BaseActivity implements View.OnClickListener {

    //后退
    private ImageView back;
    //点击实现取消功能
    private RelativeLayout relative_check_cancel_rl;
    //第一个checkbox
    private CheckBox calltaxi_check_cancel;

    //点击实现电召问题
    private RelativeLayout relative_check_telephone_rl;
    //第二个checkbox
    private CheckBox calltaxi_check_telephone;

    //点击实现爽约乘客
    private RelativeLayout relative_check_breakAppointment_rl;
    //第三个checkbox
    private CheckBox calltaxi_check_breakAppointment;

    //点击实现接驾其它车辆
    private RelativeLayout relative_check_othervehicles_rl;
    //第四个checkbox
    private CheckBox calltaxi_check_othervehicles;

    //点击实现其它原因
    private RelativeLayout relative_check_otherreasons_rl;
    //第五个checkbox
    private CheckBox calltaxi_check_otherreasons;

    //点击实现软件问题
    private RelativeLayout relative_check_softwareproblem;
    //第六个checkbox
    private CheckBox calltaxi_check_softwareproblem;

    //点击实现建议
    private RelativeLayout relative_check_suggest;
    //第七个checkbox
    private CheckBox calltaxi_check_suggest;


    //点击实现其它问题
    private RelativeLayout relative_check_otherproblems;
    //第八个checkbox
    private CheckBox calltaxi_check_otherproblems;
    //消费者热线
    private TextView consumer_hotline;
    //按钮
    private Button button_submit;

    /**
     * Loading indicator for a submit request; it is created only when null, and each response path
     * shown dismisses it and sets it back to null so the next submit builds a fresh one.
     */
    private Dialog loadingDialog;
    /**
     * Error dialog from dialog_one1, kept so that a new server message is not stacked over one
     * that is still showing.
     */
    private Dialog dialog;

    //上次点击提交的时间，用于防止重复提交
    private long lastClick;

    /**
     * userId and phone stay null when their preference keys are absent; servicePhone holds the
     * "data" field of the last service-phone reply, or null until one arrives.
     */
    private String userId,phone,servicePhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaintfeedback);
        //状态栏适配
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
        // initview looks up views in the layout, so it must run after setContentView.
        initview();
    }
    private void initview() {
        // Both reads default to null, and the request maps later leave out any key whose value is
        // null.
        SharedPreferences preferences = getSharedPreferences("transition",MODE_PRIVATE);
        userId=preferences.getString("userId",null);
        phone=preferences.getString("phone",null);
        back=findViewById(R.id.back);
        //RelativeLayout
        relative_check_cancel_rl=findViewById(R.id.relative_check_cancel_rl);
        relative_check_telephone_rl=findViewById(R.id.relative_check_telephone_rl);
        relative_check_breakAppointment_rl=findViewById(R.id.relative_check_breakAppointment_rl);
        relative_check_othervehicles_rl=findViewById(R.id.relative_check_othervehicles_rl);
        relative_check_otherreasons_rl=findViewById(R.id.relative_check_otherreasons_rl);

        relative_check_softwareproblem=findViewById(R.id.relative_check_softwareproblem);
        relative_check_suggest=findViewById(R.id.relative_check_suggest);
        relative_check_otherproblems=findViewById(R.id.relative_check_otherproblems);

        //checkbox
        calltaxi_check_cancel=findViewById(R.id.calltaxi_check_cancel);
        calltaxi_check_telephone=findViewById(R.id.calltaxi_check_telephone);
        calltaxi_check_breakAppointment=findViewById(R.id.calltaxi_check_breakAppointment);
        calltaxi_check_othervehicles=findViewById(R.id.calltaxi_check_othervehicles);
        calltaxi_check_otherreasons=findViewById(R.id.calltaxi_check_otherreasons);

        calltaxi_check_softwareproblem=findViewById(R.id.calltaxi_check_softwareproblem);
        calltaxi_check_suggest=findViewById(R.id.calltaxi_check_suggest);
        calltaxi_check_otherproblems=findViewById(R.id.calltaxi_check_otherproblems);
        //button
        button_submit=findViewById(R.id.button_submit);
        //消费者热线
        consumer_hotline=findViewById(R.id.consumer_hotline);
        //点击
        back.setOnClickListener(this);

        button_submit.setOnClickListener(this);
        //RelativeLayout
        relative_check_cancel_rl.setOnClickListener(this);
        relative_check_telephone_rl.setOnClickListener(this);
        relative_check_breakAppointment_rl.setOnClickListener(this);
        relative_check_othervehicles_rl.setOnClickListener(this);
        relative_check_otherreasons_rl.setOnClickListener(this);

        relative_check_softwareproblem.setOnClickListener(this);
        relative_check_suggest.setOnClickListener(this);
        relative_check_otherproblems.setOnClickListener(this);
        //checkbox

        calltaxi_check_cancel.setOnClickListener(this);
        calltaxi_check_telephone.setOnClickListener(this);
        calltaxi_check_breakAppointment.setOnClickListener(this);
        calltaxi_check_othervehicles.setOnClickListener(this);
        calltaxi_check_otherreasons.setOnClickListener(this);

        calltaxi_check_softwareproblem.setOnClickListener(this);
        calltaxi_check_suggest.setOnClickListener(this);
        calltaxi_check_otherproblems.setOnClickListener(this);

        // The fetch runs last so that consumer_hotline is already bound when the callback writes
        // to it.
        initData();
    }

    private void initData() {
        // Sends only the phone number, if known, and puts the returned service phone into the hint
        // text.
        Map<String,String> map=new HashMap<>();
        if(phone!=null){
            map.put("phone",phone);
        }
        NetworkUtils.sendPost("https://api.taxiservice.example/taxiApp/user/findOneServicePhone",map,this,new NetworkUtils.HttpCallback(){
            @Override
            public void onSuccess(JSONObject res) {
                if (res!=null){

                    try {
                        int code=res.getInt("code");
                        // servicePhone is stored before code is checked, so it is set even when
                        // code is not 1; a missing key throws JSONException, which is only
                        // printed.
                        servicePhone=res.getString("data");
                        if(code==1){
                           // The text change is posted with runOnUiThread so the TextView is
                           // updated on the main thread, whatever thread delivers the callback.
                           runOnUiThread(new Runnable() {
                               @Override
                               public void run() {
                                   consumer_hotline.setText("请选择您的投诉内容，选择完成后即可提交，平台客服人员收到您的投诉后将会在1个工作日内联系您，请注意接听客服电话。（平台电话："+servicePhone+"）");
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
                // After a network error the hint keeps its layout text and servicePhone keeps its
                // earlier value, null on first load.
                Log.e("TAG", "onError: "+msg );
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every listener registered in initview is this activity, so the view id decides the
        // action.
        switch (view.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.button_submit:
                // Ignores taps within one second of the last accepted one: with lastClick at 5000
                // ms, a tap at 5800 gives 800 and is dropped, and a tap at 6001 gives 1001 and
                // submits; the first tap always passes because lastClick starts at 0.
                if (System.currentTimeMillis() - lastClick <= 1000) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                initsubmit();
                break;
                //点击switch
                //第一个
                case R.id.relative_check_cancel_rl:
                    isChecked(1);
                    break;
                case R.id.calltaxi_check_cancel:
                    isChecked(1);
                    break;
                //第二个
                case R.id.relative_check_telephone_rl:
                    isChecked(2);
                    break;
                case R.id.calltaxi_check_telephone:
                    isChecked(2);
                    break;
                //第三个
                case R.id.relative_check_breakAppointment_rl:
                    isChecked(3);
                    break;
                case R.id.calltaxi_check_breakAppointment:
                    isChecked(3);
                    break;
                //第四个
                case R.id.relative_check_othervehicles_rl:
                    isChecked(4);
                    break;
                case R.id.calltaxi_check_othervehicles:
                    isChecked(4);
                    break;
                //第五个
                case R.id.relative_check_otherreasons_rl:
                    isChecked(5);
                    break;
                case R.id.calltaxi_check_otherreasons:
                    isChecked(5);
                    break;
                //第六个
                case R.id.relative_check_softwareproblem:
                    isChecked(6);
                    break;
                case R.id.calltaxi_check_softwareproblem:
                    isChecked(6);
                    break;
                //第七个
                case R.id.relative_check_suggest:
                    isChecked(7);
                    break;
                case R.id.calltaxi_check_suggest:
                    isChecked(7);
                    break;
                //第八个
                case R.id.relative_check_otherproblems:
                    isChecked(8);
                    break;
                case R.id.calltaxi_check_otherproblems:
                    isChecked(8);
                    break;

        }

    }

    private void initsubmit() {
        // The loading dialog is shown only if none exists; the request itself is sent either way.
        if(loadingDialog==null){
            loadingDialog=LoadingDialog.createLoadingDialog(this,"正在加载中...");
            loadingDialog.show();
        }
        Map<String,String> map=new HashMap<>();
        if(null!=phone){
            map.put("phone",phone);
        }
        if(null!=userId){
            map.put("userId",userId);
        }
        // Checks run in order and the first checked box wins, giving letters A to G for boxes one
        // to seven. Since isChecked leaves at most one box checked, the order only matters if the
        // layout starts with several checked.
        if (calltaxi_check_cancel.isChecked()){
            map.put("type","A");
        }else if(calltaxi_check_telephone.isChecked()){
            map.put("type","B");
        }else if (calltaxi_check_breakAppointment.isChecked()){
            map.put("type","C");
        }else if(calltaxi_check_othervehicles.isChecked()){
            map.put("type","D");
        }else if (calltaxi_check_otherreasons.isChecked()){
            map.put("type","E");
        }else if(calltaxi_check_softwareproblem.isChecked()){
            map.put("type","F");
        }else if (calltaxi_check_suggest.isChecked()){
            map.put("type","G");
        }else {
            // "Z" is sent both when the eighth box is checked and when no box is checked, so
            // submitting without a selection still posts a complaint.
            map.put("type","Z");
        }

        // The map carries phone and userId when present, plus exactly one type.
        NetworkUtils.sendPost("https://api.taxiservice.example/taxiApp/txComplaint/addComplaint",map,this,new NetworkUtils.HttpCallback() {
            @Override
            public void onSuccess(JSONObject res)  {
                try {
                    // A code of 1 means success; any other code shows the reply's msg to the user.
                    int code = res.getInt("code");
                    if (code == 1) {

                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(loadingDialog!=null){
                                    loadingDialog.dismiss();
                                    loadingDialog=null;
                                }
                                // servicePhone is forwarded as read at this moment, so it is null
                                // if the initData reply has not arrived or failed.
                                Intent intent =new Intent(ComplaintfeedbackActivity.this,FeedbacksuccessActivity.class);
                                intent.putExtra("servicephone",servicePhone);
                                startActivity(intent);
                                // finish removes this form from the back stack, so going back from
                                // the success screen skips it.
                                finish();
                            }
                        });
                    } else {
                        String msg = res.getString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (loadingDialog != null) {
                                    loadingDialog.dismiss();
                                    loadingDialog = null;
                                }
                                // A dialog is built and shown when none exists. If one exists but
                                // is hidden, it is replaced with a new one carrying the new
                                // message. If one is already showing, the new message is dropped.
                                if (dialog == null) {
                                    dialog = dialog_one1(ComplaintfeedbackActivity.this, msg);
                                    if (ComplaintfeedbackActivity.this != null
                                            && !ComplaintfeedbackActivity.this.isFinishing()) {
                                        dialog.show();
                                    }
                                } else {
                                    if (!dialog.isShowing()) {
                                        dialog = dialog_one1(ComplaintfeedbackActivity.this, msg);
                                        if (dialog != null
                                                && !ComplaintfeedbackActivity.this.isFinishing()) {
                                            dialog.show();
                                        }
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply without the expected keys only closes the loading dialog, and the
                    // user gets no message.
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


            @Override
            public void onError(String msg) {
                super.onError(msg);
                // Transport errors also only clear the loading dialog; the form stays open so the
                // user can submit again.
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


        });
    }

    /**
     * 选择
     */
    private void isChecked(int i) {

        // Sets box i checked and every other box unchecked, so the eight boxes act as one radio
        // group. Example: isChecked(3) leaves only calltaxi_check_breakAppointment checked. An
        // index outside 1 to 8 unchecks all of them.
        if (i==1){
            calltaxi_check_cancel.setChecked(true);
        }else {
            calltaxi_check_cancel.setChecked(false);
        }
        if (i==2){
            calltaxi_check_telephone.setChecked(true);
        }else {
            calltaxi_check_telephone.setChecked(false);
        }
        if (i==3){
            calltaxi_check_breakAppointment.setChecked(true);
        }else {
            calltaxi_check_breakAppointment.setChecked(false);
        }
        if (i==4){
            calltaxi_check_othervehicles.setChecked(true);
        }else {
            calltaxi_check_othervehicles.setChecked(false);
        }
        if (i==5){
            calltaxi_check_otherreasons.setChecked(true);
        }else {
            calltaxi_check_otherreasons.setChecked(false);
        }
        if (i==6){
            calltaxi_check_softwareproblem.setChecked(true);
        }else {
            calltaxi_check_softwareproblem.setChecked(false);
        }
        if (i==7){
            calltaxi_check_suggest.setChecked(true);
        }else {
            calltaxi_check_suggest.setChecked(false);
        }
        if (i==8){
            calltaxi_check_otherproblems.setChecked(true);
        }else {
            calltaxi_check_otherproblems.setChecked(false);
        }
    }
    /*
     * 单人对话框1
     */
    public Dialog dialog_one1(Context context, String customText) {
        // Builds, but does not show, a full-screen dialog from R.layout.dialog whose customText
        // view shows the given message; the caller decides when to show it.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(ContextCompat.getColor(context, R.color.line_font));
        // An alpha of 200 out of 255 makes the line_font background about 78% opaque, so the
        // activity shows faintly behind it.
        drawable.setAlpha(200);
        dialog.setContentView(R.layout.dialog);
        // setLayout has to follow setContentView so the window exists with its content before it
        // is stretched to fill the screen.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(drawable);
        // The confirm button is the only way to close the dialog from inside it, since touches
        // outside are ignored below. Dismissing it leaves the field dialog non-null but not
        // showing, which lets the next error replace it.
        dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                dialog.cancel();
            }
        });
        // Only outside taps are disabled; the back key can still cancel the dialog.
        dialog.setCanceledOnTouchOutside(false);
        // The cast relies on R.layout.dialog having a TextView with id customText; otherwise
        // setText fails when the dialog is built.
        TextView ctext = (TextView) dialog.findViewById(R.id.customText);
        ctext.setText(customText);
        return dialog;
    }
}
