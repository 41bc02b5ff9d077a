package com.valtarel.fenshen.ui.help;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.valtarel.fenshen.R;
import com.valtarel.fenshen.ui.BaseActivity;

import app.core.FeedbackOpener;
import app.core.StatusBarUtil;

/**
 * The help screen: the help page that the app ships, whose feedback link opens the feedback screen
 * through the page's script bridge (FeedbackOpener).
 */
public class HelpActivity extends BaseActivity {
    public static final String HELP_URL = "file:///android_asset/help.html";
    /** The name under which the page's script reaches the bridge. */
    public static final String BRIDGE = "fenshen";

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtil.initWindow(this);
        StatusBarUtil.setStatusBarMode(this, true);
        setContentView(R.layout.activity_help);
        WebView webView = findViewById(R.id.help_web);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new FeedbackOpener(this), BRIDGE);
        webView.loadUrl(HELP_URL);
    }
}
