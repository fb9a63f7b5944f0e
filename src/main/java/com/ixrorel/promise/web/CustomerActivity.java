/*
 * Opens a customer-service chat page whose address is fetched at startup: the "message" intent
 * extra goes as a header on the request. A non-empty URL from the server is used, while an empty
 * reply or a failure falls back to DEFAULT_SERVICE_URL. In every case initData and onDelayedInit
 * are called from the callback, so the page loads only after the request ends.
 */
package com.ixrorel.promise.web;

import android.text.TextUtils;

import app.request.ImUrlRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;

/**
 * 客服
 */
public class CustomerActivity extends WebActivity {

    public static final String DEFAULT_SERVICE_URL = "https://cschat-ccs.aliyun.com/index.htm?tntInstId=YOUR_TENANT_ID&scene=YOUR_SCENE_ID";

    public String message;

    @Override
    public boolean shouldInitData() {
        message = getIntent().getStringExtra("message");
        loadChatUrl();
        // Returns true right after starting the request; the page content itself is set up later
        // by the callback.
        return true;
    }

    public final void loadChatUrl() {
        BaseRequest request = new ImUrlRequest();
        request.addHeader("message", message);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<String>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(String data) {
                if (!TextUtils.isEmpty(data)) {
                    url = data;
                } else {
                    url = DEFAULT_SERVICE_URL;
                }
                initData();
                onDelayedInit();
            }

            @Override
            public void onFailure(int code, String error) {
                url = DEFAULT_SERVICE_URL;
                initData();
                onDelayedInit();
            }
        }));
    }
}
