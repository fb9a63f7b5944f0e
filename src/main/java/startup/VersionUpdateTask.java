/*
 * Startup task that checks for a new app version, pre-downloads the APK, and opens
 * NewVersionActivity at show time. made does nothing unless the network type is 3, and it sets
 * apkDirectory before the request because onSuccess builds the file path from it. After a download
 * with result code 1, the local APK path is written into the bean's extra field. show and needShow
 * both require a non-empty extra, and needShow also requires a forced update.
 */
package startup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.NewVersionActivity;
import com.ixrorel.promise.beans.CheckVersionBean;

import app.dimen.NetworkUtils;
import app.http2.DownloadTask;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.launch.LaunchTask;
import app.request.CheckVersionRequest;
import app.response.ResponseBean;

import java.io.File;

/**
 * 版本更新
 */
public class VersionUpdateTask implements LaunchTask, ResponseCallback<CheckVersionBean> {

    public CheckVersionBean versionBean;   // 版本信息对象
    public File apkDirectory;          // apk 文件存放目录

    @Override
    public LaunchTask made(Context context) {
        // 仅在网络类型为 3 时自动下载升级包
        if (NetworkUtils.getNetworkType(context) != 3) {
            return this;
        }

        // 设置apk动保存目录
        apkDirectory = context.getExternalFilesDir("apk");

        // 检查版本更新
        CheckVersionRequest request = new CheckVersionRequest();

        HttpTool.requestWithScheduler(io.reactivex.rxjava3.schedulers.Schedulers.trampoline(), request, io.reactivex.rxjava3.schedulers.Schedulers.trampoline(), this);

        return this;
    }

    @Override
    public LaunchTask show(Activity activity) {

        if (versionBean == null || TextUtils.isEmpty(versionBean.getExtra())) {
            return this;
        }

        Intent intent = new Intent(activity, NewVersionActivity.class);
        intent.putExtra("bean", versionBean);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);

        return this;
    }

    @Override
    public boolean needShow() {
        // needShow is true only when isForce equals 1; show itself does not check isForce.
        return versionBean != null && !TextUtils.isEmpty(versionBean.getExtra()) &&
                versionBean.getIsForce() == 1;
    }

    @Override
    public void onStart(int identifies) {

    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(CheckVersionBean versionBean) {
        // The bean is stored even when it has no download URL, so show can still act on an extra
        // value sent by the server.
        this.versionBean = versionBean;
        // The saved file name is the text after the last slash. For example, a URL ending in
        // /files/app-release.apk is saved as app-release.apk inside apkDirectory. Errors during
        // the download are only printed.
        if (versionBean == null || TextUtils.isEmpty(versionBean.getDownloadUrl())) {
            return;
        }

        // 下载文件路径
        HttpTool.downloadFile(io.reactivex.rxjava3.schedulers.Schedulers.trampoline(),
                new DownloadTask(versionBean.getDownloadUrl(), new File(apkDirectory,
                        versionBean.getDownloadUrl()
                                .substring(versionBean.getDownloadUrl().lastIndexOf('/') + 1))),
                null)
                .subscribe(this::handleApkDownload, Throwable::printStackTrace);

    }

    @Override
    public void onProgress(int progress) {

    }

    private void handleApkDownload(HttpResult<ResponseBean<File>> apkDownloadResult) throws Throwable {
        // Only result code 1 records the path. After a failed download, extra keeps whatever value
        // the server sent.
        if (apkDownloadResult.getData().getResultCode() == 1) {
            versionBean.setExtra(apkDownloadResult.getData().getData().getPath());
        }
    }

    @Override
    public void onFailure(int identifies, String errorMessage) {

    }

}
