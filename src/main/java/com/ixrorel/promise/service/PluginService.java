/*
 * Started service that fetches version information and downloads the apk it points to, but only on
 * Wi-Fi. Each start command runs checkVersion. Without an active Wi-Fi network the service stops;
 * otherwise a CheckVersionRequest is sent, and on success downloadApk saves the file into the
 * app's external "apk" directory, named by the last path segment of the download url. When the
 * download reports result code 1, the saved path goes into the bean's extra and NewVersionActivity
 * is opened with the bean in a new task; request failures, failed downloads and an empty url stop
 * the service.
 */
package com.ixrorel.promise.service;

import androidx.annotation.Nullable;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.text.TextUtils;

import com.ixrorel.promise.activities.NewVersionActivity;
import com.ixrorel.promise.beans.CheckVersionBean;

import app.http2.DownloadTask;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.logging.Logger;
import app.request.CheckVersionRequest;

import java.io.File;

/**
 * 插件服务
 */
public class PluginService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        checkVersion();
        // Service's default return value is used; stopping is left to checkVersion and its
        // callbacks calling stopSelf.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 检查版本更新
     */
    private void checkVersion() {

        // 如果不是 Wi-Fi 连接状态，则忽略
        if (!isWifiConnected(this)) {
            // The check happens before any network request, so nothing is fetched off Wi-Fi.
            stopSelf();
            return;
        }

        CheckVersionRequest request = new CheckVersionRequest();
        HttpTool.requestWithCallback(request, new ResponseCallback<CheckVersionBean>() {
            @Override
            public void onStart(int state) {

            }

            @Override
            public void onProgress(int currentPosition) {

            }

            @Override
            public void onSuccess(CheckVersionBean checkVersionBean) {

                // A null bean or an empty download url is handled inside downloadApk by stopping
                // the service.
                downloadApk(checkVersionBean);
            }

            @Override
            public void onFailure(int code, String message) {

                stopSelf();
            }
        });
    }

    /**
     * 打开新版本窗口
     * @param bean 版本信息
     */
    private void openNewVersionActivity(CheckVersionBean bean) {

        stopSelf();
        Intent intent = new Intent(this, NewVersionActivity.class);
        intent.putExtra("bean", bean);
        // The activity is started from the service context, which requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * 下载 apk
     *
     * @param bean 版本信息
     */
    private void downloadApk(CheckVersionBean bean) {

        if (bean == null || TextUtils.isEmpty(bean.getDownloadUrl())) {
            stopSelf();
            return;
        }

        // getExternalFilesDir returns null when shared storage is unavailable.
        File cacheDir = getExternalFilesDir("apk");
        if (cacheDir == null) {
            return;
        }
        // A plain file that holds the directory's name is deleted so the directory can be created
        // in its place.
        if (cacheDir.exists() && !cacheDir.isDirectory()) {
            if (!cacheDir.delete()) {
                Logger.error(PluginService.class.getName(), "插件文件夹存在，并且是个文件");
                return;
            }
        }
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            Logger.error(PluginService.class.getName(), "创建插件文件夹失败");
            return;
        }
        // Keeps the text after the last '/': "a/b/app.apk" gives "app.apk", a url with no '/' is
        // used whole, and one ending in '/' gives an empty name.
        String fileName = bean.getDownloadUrl().substring(bean.getDownloadUrl().lastIndexOf('/') + 1);
        File apkFile = new File(cacheDir, fileName);

        DownloadTask downloadTask = new DownloadTask(bean.getDownloadUrl(), apkFile);
        // The first consumer handles the download result; the error consumer logs through HttpTool
        // and stops the service.
        HttpTool.downloadFile(null, downloadTask, null).subscribe(result -> {

            // resultCode 1: the apk is written to apkFile
            if (result.getData().getResultCode() != 1) {
                stopSelf();
                return;
            }

            // NewVersionActivity installs the file named by extra
            bean.setExtra(result.getData().getData().getAbsolutePath());
            openNewVersionActivity(bean);
        }, throwable -> {
            HttpTool.logDownloadError(throwable);
            stopSelf();
        });
    }

    // 判断 Wi-Fi 状态
    private boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null with no active network, and only TYPE_WIFI counts, so
        // mobile or other network types return false.
        NetworkInfo wifiNetworkInfo = cm.getActiveNetworkInfo();
        return wifiNetworkInfo != null && wifiNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
