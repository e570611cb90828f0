package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;

import org.greenrobot.eventbus.EventBus;

/**
 * 扫一扫: takes the text of a referral QR code and hands it back. This host has no camera, so the
 * code's text is typed in. The text goes back both as the result extras "result_type" (1 read, 2
 * failed) and "result_string", and as an EventBus String for the screens that start this one
 * without waiting for a result.
 */
public class NewActivity extends BaseActivity implements View.OnClickListener {

    private EditText new_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new);
        TextView back = findViewById(R.id.back);
        new_code = findViewById(R.id.new_code);
        Button new_confirm = findViewById(R.id.new_confirm);
        back.setOnClickListener(this);
        new_confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.new_confirm:
                String result = new_code.getText().toString().trim();
                Bundle bundle = new Bundle();
                if (TextUtils.isEmpty(result)) {
                    bundle.putInt("result_type", 2);
                    bundle.putString("result_string", "");
                } else {
                    bundle.putInt("result_type", 1);
                    bundle.putString("result_string", result);
                    EventBus.getDefault().post(result);
                }
                Intent intent = new Intent();
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }
}
