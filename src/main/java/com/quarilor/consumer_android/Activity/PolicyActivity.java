/*
 * Loads the URL from the intent into a WebView and titles the screen from the content type; back
 * closes it.
 */
package com.quarilor.consumer_android.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;

/**
 * Web page of an agreement, the privacy policy or a pushed message. Extras: "pageContentType"
 * ("1" user agreement, "2" privacy policy, "3" push) and "data", the page URL.
 */
public class PolicyActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        Intent intent = getIntent();
        String pageContentType = intent.getStringExtra("pageContentType");
        String data = intent.getStringExtra("data");
        TextView back = findViewById(R.id.back);
        TextView policy_title = findViewById(R.id.policy_title);
        WebView policy_web = findViewById(R.id.policy_web);
        back.setOnClickListener(this);
        // Only types 1 and 2 set a title; a push page ("3") or any other value keeps the layout's
        // title text.
        if ("1".equals(pageContentType)) {
            policy_title.setText("用户协议");
        } else if ("2".equals(pageContentType)) {
            policy_title.setText("隐私政策");
        }
        WebSettings settings = policy_web.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);//手机自适应
        settings.setLoadWithOverviewMode(true);
        //在当前界面打开页面内的链接
        policy_web.setWebViewClient(new WebViewClient());
        // A missing or empty data extra leaves the WebView without a page.
        if (!TextUtils.isEmpty(data)) {
            policy_web.loadUrl(data);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
