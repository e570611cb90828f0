/*
 * Displays profile values read from intent extras. The avatar is loaded with Glide into a circular
 * image view, and each text field is set only when its value is present; back closes the screen.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 个人信息: the profile the Mine tab already loaded, passed in the extras "imageUrl", "username",
 * "birthday", "sex" (1 男, 2 女) and "id".
 */
public class MyselfActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myself);
        Intent intent = getIntent();
        String imageUrl = intent.getStringExtra("imageUrl");
        String username = intent.getStringExtra("username");
        String birthday = intent.getStringExtra("birthday");
        // A missing sex extra reads as 0, which matches neither value checked below, so the sex
        // field keeps its layout text.
        int sex = intent.getIntExtra("sex", 0);
        TextView back = findViewById(R.id.back);
        CircleImageView myself_icon = findViewById(R.id.myself_icon);
        TextView myself_name = findViewById(R.id.myself_name);
        TextView myself_sex = findViewById(R.id.myself_sex);
        TextView myself_birthday = findViewById(R.id.myself_birthday);
        back.setOnClickListener(this);
        // An empty or missing URL skips Glide entirely and leaves the layout's own avatar image.
        if (!TextUtils.isEmpty(imageUrl)) {
            // The logo drawable shows while the image loads, and again if loading fails.
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.logo_image)
                    .error(R.drawable.logo_image);//加载出错的图片
            Glide.with(this).load(imageUrl).apply(options).into(myself_icon);
        }
        if (username != null) {
            myself_name.setText(username);
        }
        if (sex == 1) {
            myself_sex.setText("男");
        } else if (sex == 2) {
            myself_sex.setText("女");
        }
        if (birthday != null) {
            myself_birthday.setText(birthday);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
