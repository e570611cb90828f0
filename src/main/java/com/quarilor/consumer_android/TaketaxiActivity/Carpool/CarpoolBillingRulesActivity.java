/*
 * Shows the carpool billing rules page in a WebView, addressed by the orderAdcode and companyId
 * passed in the launching Intent, with a back button guarded against repeat taps.
 */
package com.quarilor.consumer_android.TaketaxiActivity.Carpool;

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
 * 计费规则界面
 **/

public class CarpoolBillingRulesActivity extends BaseActivity implements View.OnClickListener {
    private long lastClick;
    private String orderAdcode;
    private String companyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carpool_billing_rules);
        Intent intent = getIntent();
        // A missing extra stays null, and string concatenation later writes it into the query as
        // the text null.
        orderAdcode = intent.getStringExtra("orderAdcode");
        companyId = intent.getStringExtra("companyId");
        initView();
    }

    private void initView() {
        ImageView back = findViewById(R.id.back);
        WebView rules_web = findViewById(R.id.rules_web);
        back.setOnClickListener(this);

        WebSettings settings = rules_web.getSettings();
        settings.setJavaScriptEnabled(true);

        settings.setUseWideViewPort(true);//手机自适应
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The region code and company id become the adcode and companyId query parameters of the
        // rules page.
        rules_web.loadUrl("https://www.rides.example/staticPage/agreement/%E6%8B%BC%E8%BD%A6%E8%AE%A1%E8%B4%B9%E8%A7%84%E5%88%99.html?adcode=" + orderAdcode + "&companyId=" + companyId);
        rules_web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
                view.loadUrl(url);
                // Returning true marks the navigation handled, since the same view was just told
                // to load the URL, so links open inside this WebView.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Taps within 500 ms of the last accepted one are dropped, so a quick double tap calls
            // finish only once.
            if (System.currentTimeMillis() - lastClick <= 500) {
                return;
            }
            lastClick = System.currentTimeMillis();
            finish();
        }
    }
}
