/*
 * Screen that attaches a camera QR scanner fragment and routes the decoded text. handleDecode
 * passes the text on the main thread to handleScanResult, which accepts only http or https links
 * whose host is one fixed domain or a subdomain of it, and dispatches by path prefix. Family and
 * group links make network requests that open the matching screen and close this one, and a third
 * prefix swaps in QrLoginFragment built from the query parameters. Rejected input calls
 * stopScanner, and the camera permission is checked before the fragment is attached, with a retry
 * dialog on denial.
 */
package com.ixrorel.promise.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;
import app.family.api.FamilyInsertInfoRequest;
import app.group.request.GroupRequest;
import app.params.BaseRequest;
import toast.ToastUtil;
import user.UserManager;

import com.ixrorel.basic.zxing.CaptureFragment;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.family.FamilyRequestActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.beans.FamilyChildBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.BaseActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import java.util.HashMap;
import java.util.Map;

import com.google.zxing.Result;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.fragments.QRCodeScanFragment;
import app.fragments.QrLoginFragment;

public class QRCodeScanActivity extends BaseActivity implements CaptureFragment.CaptureCallback {

    /**
     * Replaced by a new fragment on each startCameraScan; null until the camera permission check
     * passes.
     */
    public QRCodeScanFragment scanFragment;// 扫描界面

    @Override
    public String getPageName() {
        return "扫一扫";
    }

    @Override
    public void initViews() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_qrcode_scan;
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initData() {
        startCameraScan();
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:// X
            case R.id.btn_close:// 关闭
            case R.id.btn_back:// 返回
                finish();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 0x11:// 权限申请返回
                // On a grant the scan starts after a 250 ms delay; on a denial a dialog lets the
                // user retry or cancel, and cancel finishes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    new Handler().postDelayed(this::startCameraScan, 250);
                } else {// 权限未授权
                    ToastUtil.show(activity, "相机权限未授权，无法扫描");
                    StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
                    builder.titleText = new StyledText("出错了", true);
                    builder.msgText = new StyledText("扫描二维码，需要您的相机权限");
                    builder.cancelText = new StyledText("取消");
                    builder.cancelListener = (dialog, v) -> finish();
                    builder.okText = new StyledText("确定", true);
                    builder.okListener = this::onPermissionDialogOk;
                    builder.create().show();
                }
                break;
        }
    }

    /**
     * Retrying runs startCameraScan, which checks the permission again before attaching the
     * fragment.
     */
    private void onPermissionDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        startCameraScan();
    }

    // 启动相机扫描
    public final void startCameraScan() {
        if (!checkPermissions(Manifest.permission.CAMERA)) {
            return;
        }
        scanFragment = new QRCodeScanFragment();
        // commitNow attaches the fragment synchronously, so scanFragment is already in place when
        // decode results or stopScanner use it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container, scanFragment)
                .commitNow();
    }

    @Override
    public void handleDecode(Result result, Bitmap source, float scaleFactor) {
        String imageUrl = result.getText();
        // No decoded text restarts the preview instead of routing.
        if (imageUrl == null) {
            scanFragment.restartPreviewAfterDelay();
            return;
        }
        // The text goes through an Observable so handling runs on the main thread; errors go to
        // onScanFailed, and the subscription is kept in disposables.
        disposables.add(Observable
                .just(imageUrl)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleScanResult, this::onScanFailed)
        );
    }

    public final void handleScanResult(String s) {
        Uri uri = Uri.parse(s);
        if (uri == null) {
            stopScanner();
            return;
        }
        final String scheme = uri.getScheme();
        final String host = uri.getHost();
        final String path = uri.getPath();
        // Non-web schemes, a missing host or path, and foreign hosts all leave the scanner showing
        // its tip.
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            // 不支持的二维码scheme
            stopScanner();
            return;
        }
        if (host == null || path == null) {
            // 不支持的主机和路径
            stopScanner();
            return;
        }
        // Accepts the exact host or any name ending in a dot plus the host; a name that only
        // contains the domain as a substring fails both tests.
        if (!host.equals("qrhost.example") && !host.endsWith(".qrhost.example")) {
            // 不支持的域名
            stopScanner();
            return;
        }
        if (path.startsWith("/p/f/")) {
            // 跳转到亲友团界面
            openFamilyRequest(path);
        } else if (path.startsWith("/p/g/")) {
            // 跳转到兴趣小组界面
            openGroupHobby(path);
        } else if (path.startsWith("/p/l/")) {
            // Collects every query parameter with a non-null value, keeping one value per name,
            // for the fragment.
            Map<String, String> parameters = new HashMap<>();
            for (String name : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(name);
                if (value != null) {
                    parameters.put(name, value);
                }
            }
            showParamFragment(parameters);
        } else {
            // 不支持的路径
            stopScanner();
        }
    }

    /**
     * Errors are printed and the scanner shows its tip instead of crashing the stream.
     */
    private void onScanFailed(Throwable throwable) throws Throwable {
        throwable.printStackTrace();
        stopScanner();
    }

    // 打开亲友团界面
    public final void openFamilyRequest(@NonNull String path) {
        // The token is the last path segment: "/p/f/abc" gives "abc", and a trailing slash gives
        // an empty token.
        String token = path.substring(
                path.lastIndexOf('/') + 1
        );
        BaseRequest request = new FamilyInsertInfoRequest(true);
        request.addHeader("token", token);
        disposables.add(HttpTool.requestWithCallback(
                request, new ResponseCallback<FamilyChildBean>() {
                    @Override
                    public void onStart(int sequence) {

                    }

                    @Override
                    public void onProgress(int sequence) {

                    }

                    @Override
                    public void onSuccess(FamilyChildBean data) {
                        // Null data leaves this screen open with nothing opened.
                        if (data != null) {
                            Intent intent = new Intent(
                                    activity,
                                    FamilyRequestActivity.class
                            );
                            intent.putExtra("bean", data);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int count, String err) {
                        ToastUtil.show(activity, err);
                        finish();
                    }
                }
        ));

    }

    public final void openGroupHobby(String path) {
        String groupId = path.substring(
                path.lastIndexOf('/') + 1
        );
        BaseRequest request = new GroupRequest(isVisible());
        request.addHeader("groupId", groupId);

        // The childId header is added only when a current child exists.
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        disposables.add(HttpTool.requestWithCallback(
                request, new ResponseCallback<HobbyBean>() {
                    @Override
                    public void onStart(int sequence) {

                    }

                    @Override
                    public void onProgress(int sequence) {

                    }

                    @Override
                    public void onSuccess(HobbyBean data) {
                        // On success the group detail screen opens and this one closes; a failure
                        // shows the error text and also closes.
                        if (data != null) {
                            Intent intent = new Intent(
                                    activity,
                                    HobbyDetailActivity.class
                            );
                            intent.putExtra("interest", data);
                            startActivity(intent);
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int count, String err) {
                        ToastUtil.show(activity, err);
                        finish();
                    }
                }
        ));
    }

    public final void showParamFragment(@NonNull Map<String, String> parameters) {
        QrLoginFragment fragment = QrLoginFragment.newInstance(parameters);
        // Slides the fragment in from the bottom and replaces the scan fragment in the same
        // container.
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.anim_bottom_in, 0)
                .replace(R.id.layout_container, fragment)
                .commitNow();
    }

    public final void stopScanner() {
        // Acts only while the scan fragment is visible; it shows a delayed tip and does not
        // restart scanning itself.
        if (scanFragment != null && scanFragment.isVisible()) {
            scanFragment.showTipDelayed();
        }
    }
}
