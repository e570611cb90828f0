/*
 * Shows the carpool fare rules as a web page in a WebView, with the order's area code and company
 * id from the launching intent appended as query parameters. The back button closes the screen and
 * accepts at most one tap per 500 ms.
 */
package com.quarilor.consumer_android.Carpool;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.R;

/**
 * @Description:拼车计费规则
 */
public class CarpoolBillingRulesActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private long lastClick;
    private String orderAdcode;
    private String companyId;
    private WebView rules_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_billing_rules);
        Intent intent = getIntent();
        orderAdcode = intent.getStringExtra("orderAdcode");
        companyId = intent.getStringExtra("companyId");
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        rules_web = findViewById(R.id.rules_web);
        back.setOnClickListener(this);
        WebSettings webSettings = rules_web.getSettings();
        //支持javascript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //其他细节操作
        webSettings.setBuiltInZoomControls(true); //设置支持缩放变焦
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持自动打开
        // The extras are concatenated without URL encoding, and a missing extra appears in the
        // query as the text null.
        rules_web.loadUrl("https://www.app-host.example/staticPage/agreement/%E6%8B%BC%E8%BD%A6%E8%AE%A1%E8%B4%B9%E8%A7%84%E5%88%99.html?adcode=" + orderAdcode + "&companyId=" + companyId);
        rules_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // A second back tap within 500 ms of the last accepted one is ignored.
                if (System.currentTimeMillis() - lastClick <= 500) {
                    return;
                }
                lastClick = System.currentTimeMillis();
                finish();
                break;
        }
    }
}
