/*
 * Forwards the extras it was started with to the Tencent SDK as a share to QQ, then closes at once
 * and leaves no screen behind. The listener passed to the SDK ignores every outcome.
 */
package com.ixrorel.module.share.wrapper;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import app.config.ShareKeys;

import com.tencent.tauth.UiError;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

/**
 * 分享QQ
 */
public class ShareQQActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            shareToQq(this, bundle);
        }
        // This line runs with or without extras, so when there are none nothing is shared and the
        // activity simply closes.
        finish();
    }

    /**
     * QQ分享
     */
    public final void shareToQq(Activity activity, Bundle bundle) {
        Tencent.createInstance(ShareKeys.qqAppId, activity.getApplicationContext()).shareToQQ(activity, bundle, new IUiListener() {

            @Override
            public void onError(UiError actionRequest) {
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
