/*
 * Shows a static web page in a WebView, with the app-wide city code added as the adcode query
 * value, and closes when back is tapped.
 */
package com.quarilor.consumer_android.Activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quarilor.consumer_android.Base.BaseActivity;
import com.quarilor.consumer_android.Base.MyApplication;
import com.quarilor.consumer_android.R;

/**
 * 代驾计价规则界面: the designated-driver fare rules page of the located city, like the carpool
 * billing rules page.
 */
public class AccountingRulesActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accounting_rules);
        TextView back = findViewById(R.id.back);
        WebView rules_web = findViewById(R.id.rules_web);
        back.setOnClickListener(this);
        WebSettings settings = rules_web.getSettings();
        // JavaScript is on so any scripts on the rules page run.
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);//手机自适应
        settings.setLoadWithOverviewMode(true);
        // A plain WebViewClient keeps links followed from the page inside this WebView instead of
        // handing them to a browser.
        rules_web.setWebViewClient(new WebViewClient());
        // The city code is read only here at creation, so a change of located city shows only when
        // the screen is opened again.
        rules_web.loadUrl("https://www.rides.example/staticPage/agreement/%E4%BB%A3%E9%A9%BE%E8%AE%A1%E8%B4%B9%E8%A7%84%E5%88%99.html?adcode=" + MyApplication.cityCode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        }
    }
}
