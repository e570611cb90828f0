/*
 * Opens one community module's web page in a WebView and takes the title from a fixed key-to-name
 * table. The page history stays inside the WebView. The back button walks that history before it
 * closes the screen, which is why the WebView is kept in a field rather than a local.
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

import java.util.HashMap;
import java.util.Map;

/**
 * Community module (mall, recruitment, second-hand, news ...) as a web page. Extras: "url", the
 * signed-in page address, and "type", the module key, whose name (as the home tiles name it) is the title.
 */
public class ForumActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Two keys, news and zixun, map to the same name. A key missing from the table is shown as the
     * title unchanged.
     */
    private static final Map<String, String> NAMES = new HashMap<>();

    static {
        NAMES.put("mall", "商城");
        NAMES.put("recruitment", "招聘");
        NAMES.put("secondhand", "二手");
        NAMES.put("news", "资讯");
        NAMES.put("zixun", "资讯");
    }

    private WebView forum_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String type = intent.getStringExtra("type");
        TextView back = findViewById(R.id.back);
        TextView forum_title = findViewById(R.id.forum_title);
        forum_web = findViewById(R.id.forum_web);
        back.setOnClickListener(this);
        // Without a type extra, the title keeps whatever text the layout sets.
        if (type != null) {
            forum_title.setText(NAMES.containsKey(type) ? NAMES.get(type) : type);
        }
        WebSettings settings = forum_web.getSettings();
        settings.setJavaScriptEnabled(true);
        // DOM storage lets the module pages use localStorage and sessionStorage, which WebView
        // leaves off by default.
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);//手机自适应
        settings.setLoadWithOverviewMode(true);
        //设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
        forum_web.setWebViewClient(new WebViewClient());
        // An empty or missing url leaves the WebView without a page.
        if (!TextUtils.isEmpty(url)) {
            forum_web.loadUrl(url);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Back steps through the module's own pages first.
            if (forum_web.canGoBack()) {
                forum_web.goBack();
            } else {
                finish();
            }
        }
    }
}
