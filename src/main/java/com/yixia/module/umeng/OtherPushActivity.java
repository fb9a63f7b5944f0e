/*
 * Handles a tap on a push notification: it reads a path from the JSON "extra" object in the
 * message body, turns it into a deep link and opens it, then closes itself.
 */
package com.yixia.module.umeng;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.umeng.message.UmengNotifyClickActivity;

import deeplink.UrlConstants;

import org.json.JSONObject;

/**
 * 接收推送消息
 */
public class OtherPushActivity extends UmengNotifyClickActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMessage(Intent intent) {
        super.onMessage(intent);
        String body = intent.getStringExtra("body");
        // A missing body, "extra" object or "path" key throws here; the exception is only logged
        // and no link opens.
        try {
            JSONObject jsonObject = new JSONObject(body);
            JSONObject extra = jsonObject.getJSONObject("extra");
            String result = extra.getString("path");
            // The prefix is added only when it is missing, so a path such as "x" becomes PREFIX +
            // "x".
            if (!result.startsWith(UrlConstants.PREFIX)) {
                result = UrlConstants.PREFIX + result;
            }
            Intent uriIntent = new Intent("android.intent.action.VIEW", Uri.parse(result));
            uriIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(uriIntent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on success and on failure alike, so this screen never stays open.
            finish();
        }

    }


}
