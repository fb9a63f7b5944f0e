/*
 * Startup task that keeps a local icon file for one icon code, task or product, in step with the
 * server. made resolves the local file and requests the resource record for that code, with this
 * object as the callback. onSuccess stores the record in iconStore and downloads the file unless
 * the local copy's MD5 already matches. A download that fails, or that finishes with a result code
 * other than 1, removes the stored record again.
 */
package startup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;

import com.ixrorel.basic.utils.MD5;

import app.bean.PackageBean;
import app.bootstrap.RemoteAssetCache;
import app.http2.DownloadTask;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.launch.LaunchTask;
import app.params.BaseRequest;
import app.request.FileResourceByCodeRequest;
import app.response.ResponseBean;

import java.io.File;

/**
 * 任务图标和商品图标索取
 */
public class IconDownloadTask implements LaunchTask, ResponseCallback<PackageBean> {

    public RemoteAssetCache iconStore;   // 任务图标下载工具
    public String iconType;            // 图标类型

    public final static String TASK_ICON_TYPE = "promise_task_icon";        // 任务图标
    public final static String PRODUCT_ICON_TYPE = "promise_product_icon";  // 商品图标

    public File iconFile;

    /**
     * 0 selects the task icon code; any other value selects the product icon code.
     */
    public IconDownloadTask(int iconType) {
        iconStore = new RemoteAssetCache();
        if (iconType == 0) {
            this.iconType = TASK_ICON_TYPE;
        } else {
            this.iconType = PRODUCT_ICON_TYPE;
        }
    }

    @Override
    public LaunchTask made(Context context) throws Exception {
        // The path is resolved with a new RemoteAssetCache rather than iconStore. onSuccess reads
        // iconFile, so it has to be set before the request is sent.
        iconFile = new RemoteAssetCache().getAssetFile(context, iconType);
        // 访问任务图标
        BaseRequest request = new FileResourceByCodeRequest();
        request.addHeader("code", iconType);
        HttpTool.requestWithScheduler(io.reactivex.rxjava3.schedulers.Schedulers.trampoline(), request, io.reactivex.rxjava3.schedulers.Schedulers.trampoline(), this);
        return this;
    }

    @Override
    public LaunchTask show(Activity activity) {
        return this;
    }

    @Override
    public boolean needShow() {
        return false;
    }

    @Override
    public void onStart(int identifies) {

    }

    @SuppressLint("CheckResult")
    @Override
    public void onSuccess(PackageBean iconBean) {
        // The record is stored before the MD5 check, so it is kept even when no download is
        // needed.
        iconStore.putAsset(iconType, iconBean);
        if (iconFile != null && iconFile.exists()) {
            String md5 = MD5.file(iconFile.getPath());
            if (md5 != null && md5.equals(iconBean.getMd5())) {    // 图标文件存在没有变化
                return;
            }
        }
        // The download overwrites iconFile. Any error thrown during it is printed, and the stored
        // record is removed.
        HttpTool.downloadFile(io.reactivex.rxjava3.schedulers.Schedulers.trampoline(), new DownloadTask(iconBean.getDownloadUrl(), iconFile), null)
                .subscribe(this::handleDownloadResult, throwable -> {
                    throwable.printStackTrace();
                    iconStore.removeAsset(iconType);
                });
    }

    @Override
    public void onProgress(int progress) {

    }

    private void handleDownloadResult(HttpResult<ResponseBean<File>> currentTask) throws Throwable {
        // Any result code other than 1 counts as a failure and removes the stored record.
        if (currentTask.getData().getResultCode() != 1) {
            iconStore.removeAsset(iconType);
        }
    }

    @Override
    public void onFailure(int identifies, String errorMessage) {

    }

}
