/*
 * Confirmation screen shown after a complaint is submitted: it sets a white status bar with dark
 * icons, shows a message that includes the service phone passed in the "servicephone" extra, and
 * closes when the back arrow is tapped.
 */
package com.quarilor.consumer_android.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;

public class FeedbacksuccessActivity extends BaseActivity {

    private ImageView back;
    private TextView success_content;
    private String servicephone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedbacksuccess);
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor(R.color.white)
                .init();
        servicephone = getIntent().getStringExtra("servicephone");
        initview();
    }

    private void initview() {
        back=findViewById(R.id.back);
        success_content=findViewById(R.id.success_content);
        // Without the extra, the text from the layout is left in place.
        if(servicephone!=null){
            success_content.setText("您的投诉反馈已提交，平台客服人员收到您的投诉后将会在1个工作日内联系您，请注意接听客服电话。（平台电话："+servicephone+"）");
        }
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedbacksuccessActivity.this.finish();
            }
        });
    }
}
