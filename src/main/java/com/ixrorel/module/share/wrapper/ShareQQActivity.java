package com.ixrorel.module.share.wrapper;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import config.ShareKeys;

import qq.ActionRequest;
import qq.CommandCallback;
import qq.QqShareClient;

/**
 * 分享QQ
 */
public class ShareQQActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Finishes right after starting the share, whether or not extras were present, so this
        // activity shows no UI of its own.
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareToQq(this, bundle);
        }
        finish();
    }

    /**
     * QQ分享
     */
    public final void shareToQq(Activity activity, Bundle bundle) {
        // Error, completion and cancel are all ignored; the caller gets no result.
        QqShareClient.create(ShareKeys.qqAppId, activity.getApplicationContext()).share(activity, bundle, new CommandCallback() {

            @Override
            public void onError(ActionRequest actionRequest) {
            }

            @Override
            public void onComplete(Object object) {

            }

            @Override
            public void onCancel() {

            }
        });
    }
}
