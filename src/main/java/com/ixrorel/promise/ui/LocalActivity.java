package com.ixrorel.promise.ui;

import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.web.EvaluationWebActivity;

import app.web.EvaluationWebViewClient;

public class LocalActivity extends EvaluationWebActivity implements View.OnClickListener {

    public int status;

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public boolean shouldInitData() {
        // An absent "status" extra reads as -100, which opens index.html. The page is given to
        // WebActivity as its "url" (it closes without one), which loads it.
        status = getIntent().getIntExtra("status", -100);
        // Only status 1 opens the result page; any other value, including the default, opens
        // index.html.
        getIntent().putExtra("url", status == 1 ? "file:///android_asset/create_answer/result.html"
                : "file:///android_asset/create_answer/index.html");
        return super.shouldInitData();
    }

    @Override
    public void initData() {
        super.initData();
        // 啟用js支持跨域
        try {
            // This setting can throw IllegalArgumentException; it is caught so the page still
            // loads.
            webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        webView.setWebViewClient(new EvaluationWebViewClient(webView));

    }

}
