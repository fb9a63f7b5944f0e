/*
 * Receives a broadcast carrying a device token and sends it to the server with token type 6. The
 * token is stored in AppStore, with the current time and its type, only after the server reports
 * success. A failed request stores nothing and is not retried here.
 */
package com.ixrorel.promise.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.request.UpdateTokenRequest;

import app.store.AppStore;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;

public class TokenUploadReceiver extends BroadcastReceiver {

    public final static String ACTION_TOKEN_UPLOAD = "PROMISE_ACTION_TOKEN_UPLOAD";
    public final static String DEVICE_TOKEN_KEY = "deviceToken";
    public final static String DEVICE_TOKEN_TIME_KEY = "deviceTokenTime";
    public final static String DEVICE_TOKEN_TYPE_KEY = "deviceTokenType";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast with another action, or with a null or empty token extra, is ignored.
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (ACTION_TOKEN_UPLOAD.equals(action)) {
            String token = intent.getStringExtra("token");
            if (!TextUtils.isEmpty(token)) {
                // 上传token
                uploadToken(token, 6);
            }
        }
    }

    public final void uploadToken(final String token, final int tokenType) {
        BaseRequest request = new UpdateTokenRequest();
        // Both values travel as request headers. The type is sent as decimal text, so 6 becomes
        // "6".
        request.addHeader(DEVICE_TOKEN_KEY, token);
        request.addHeader("tokenType", String.valueOf(tokenType));
        HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {

            @Override
            public void onStart(int httpId) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(Boolean result) {
                // 缓存token
                AppStore.getInstance().putString(DEVICE_TOKEN_KEY, token);
                // The stored time is the moment of the success callback, in milliseconds since the
                // epoch.
                AppStore.getInstance().putLong(DEVICE_TOKEN_TIME_KEY, System.currentTimeMillis());
                AppStore.getInstance().putInt(DEVICE_TOKEN_TYPE_KEY, tokenType);
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

}
