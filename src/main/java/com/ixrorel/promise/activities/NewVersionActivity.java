/*
 * Shows an update prompt built from a CheckVersionBean passed as the "bean" extra and, on confirm,
 * hands the file at the bean's extra path to the system package installer. shouldInitData stops
 * setup when no bean is given. A forced update hides the cancel button, back presses are ignored,
 * and finish closes the page with a fade.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CheckVersionBean;
import com.ixrorel.promise.library.BaseActivity;

import java.io.File;
import java.util.Locale;

public class NewVersionActivity extends BaseActivity {


    public TextView tvTitle;
    public TextView tvMessage;
    public TextView btnCancel;
    public CheckVersionBean versionBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_version;
    }

    @Override
    public void initViews() {
        tvTitle = findViewById(R.id.tv_title);
        tvMessage = findViewById(R.id.tv_msg);
        btnCancel = findViewById(R.id.btn_cancel);
    }

    @Override
    public boolean shouldInitData() {
        versionBean = getIntent().getParcelableExtra("bean");

        return versionBean != null;
    }

    @Override
    public void initData() {

        tvTitle.setText(String.format(Locale.CHINA, "最新版本 %s", versionBean.getVersion()));
        tvMessage.setText(versionBean.getMessage());
        // An isForce of 1 leaves only the confirm button, so the prompt can only be closed by
        // installing.
        if (versionBean.getIsForce() == 1) {
            btnCancel.setVisibility(View.GONE);
        }

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_cancel) {
            finish();
        } else if (viewId == R.id.btn_ok) {
            installApk();
            finish();
        }
    }

    @Override
    public void onBackPressed() {
    }

    public final void installApk() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From Android N, a file Uri can't be shared with another app, so the APK is exposed
        // through the app's FileProvider with a temporary read grant. Older versions use a plain
        // file Uri.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            File file = new File(versionBean.getExtra());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri apkUri = FileProvider.getUriForFile(activity, getPackageName() + ".file.provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(versionBean.getExtra())), "application/vnd.android.package-archive");
        }
        activity.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

}
