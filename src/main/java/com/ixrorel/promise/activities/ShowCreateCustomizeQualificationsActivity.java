package com.ixrorel.promise.activities;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import app.params.BaseRequest;

import app.request.ShareAppRequest;
import app.request.ShareReportRequest;

import app.share.ShareDialog2;

import user.UserManager;

/**
 * Dialog-style screen that shows the "msg" extra. The "action" extra picks what the OK button
 * does: 0 closes the screen and 1 shares.
 */
public class ShowCreateCustomizeQualificationsActivity extends BaseActivity {

    /**
     * 消息
     */
    public String message;
    /**
     * 操作
     */
    public int action;

    public TextView messageText;
    public TextView okButton;

    @Override
    public int getLayoutId2() {
        return R.layout.activity_show_create_customize_qualifications;
    }

    @Override
    public void initViews() {
        messageText = findViewById(R.id.tv_msg);
        okButton = findViewById(R.id.btn_ok);
    }

    @Override
    public void registerEventBus() {

    }

    @Override
    public boolean shouldInitData() {
        message = getIntent().getStringExtra("msg");
        action = getIntent().getIntExtra("action", 0);
        return true;
    }

    @Override
    public void initData() {
        messageText.setText(message);
        // For any action other than 1, the button keeps its text from the layout.
        if (action == 1){
            okButton.setText("分享");
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void unregisterEventBus() {

    }

    @Override
    public String getPageName() {
        return "";
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_close:
                finish();
                break;
            case R.id.btn_ok:
                onOkClicked();
                break;
        }
    }

    /**
     * For actions other than 0 and 1, the OK button does nothing.
     */
    public final void onOkClicked() {
        switch (action){
            case 0:
                finish();
                break;
            case 1:
                shareQualifications();
                break;
        }
    }

    /**
     * 分享资质
     */
    public final void shareQualifications() {
        BaseRequest request = new ShareAppRequest(true);
        ChildBean childBean = UserManager.getInstance().getCurrentChild();
        // The childId header is sent only when a current child is selected.
        if (childBean != null){
            request.addHeader("childId",childBean.getChildId());
        }
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ShareDefaultBean>() {
            @Override
            public void onSuccess(ShareDefaultBean data) {
                // A null payload shows no dialog and leaves the screen open.
                if (data!=null){
                    ShareDialog2 shareDialog = new ShareDialog2(
                            activity,
                            R.style.DialogBottom,
                            data,
                            "1"
                    );
                    shareDialog.listener = this::onShareChosen;
                    shareDialog.show();
                }
            }

            // The share is reported the same way whichever share type is chosen.
            private void onShareChosen(String type) {
                submitQualifications();
            }

            @Override
            public void onFailure(int code, String msg) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int requestCode) {

            }
        }));
    }

    public final void submitQualifications() {
        ShareReportRequest request = new ShareReportRequest(true);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback() {
            // The screen closes with RESULT_OK as soon as the report request starts, without
            // waiting for its response.
            @Override
            public void onStart(int requestCode) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onProgress(int requestCode) {

            }

            @Override
            public void onSuccess(Object data) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        }));
    }
}
