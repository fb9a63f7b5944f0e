/*
 * Feedback form where the user enters a problem description, an optional contact and at most one
 * image, then submits. The picked image path is kept in imagePath. On submit the image, if there
 * is one, is uploaded first, and its returned URL goes into a FeedbackRequest along with the
 * content and contact read from the edit texts. A loading dialog covers the chain. A failed upload
 * ends the chain before the feedback is sent, while a sent request closes the screen whether it
 * succeeds or fails.
 */
package com.ixrorel.promise.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import app.request.FeedbackRequest;

import app.share.MessageLoadingDialog;

import io.reactivex.rxjava3.core.Observable;

import java.io.File;
import java.util.EnumSet;
import java.util.List;

import app.http2.DialogCallback;
import app.http2.DialogRequestExecutor;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.SchedulerTransformer;

import app.params.OssUploadActuator;
import app.params.ResponseConsumer;
import app.params.UploadConfigRequest;

import app.response.ResponseBean;

import files.NullableBox;

import toast.ToastUtil;

import upload.UploadResultBean;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {
    public EditText contentEdit;                           // 问题描述
    public EditText contactEdit;                           // 联系方式
    public ImageView selectImageView;                      // 选择图片
    public SimpleDraweeView resultImageView;               // 展示图片
    public ImageView deleteImageView;
    /**
     * Null or empty means no image is attached, and submitFeedback then skips the upload.
     */
    public String imagePath;                               // 选择的图片路径
    /**
     * 反馈请求
     */
    public String content;                                 // 内容
    public String contact;                                 // 联系方式

    /**
     * Request codes for the permission prompt and the picker; they must differ so the two
     * callbacks can tell them apart.
     */
    public static final int REQUEST_PERMISSION = 7;        // 选择图片的权限
    public static final int REQUEST_PICK_IMAGE = 8;        // 选择图片

    @Override
    public void initViews() {
        contentEdit = findViewById(R.id.et_content);
        selectImageView = findViewById(R.id.iv_select);
        resultImageView = findViewById(R.id.iv_result);
        deleteImageView = findViewById(R.id.iv_delete);
        contactEdit = findViewById(R.id.et_contact);
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        selectImageView.setOnClickListener(this);
        deleteImageView.setOnClickListener(this);
    }

    @Override
    public String getPageTitle() {
        return "意见反馈";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_feedback;
    }

    public final void pickImage() {
        // On API 23 and later both camera and storage permissions are needed; if either is
        // missing, both are requested and onRequestPermissionsResult reopens this method once they
        // are granted. Otherwise the picker opens for a single JPEG or PNG.
        if (Build.VERSION.SDK_INT >= 23 && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // 动态权限
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
        } else {
            Matisse.from(this)
                    .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                    .countable(true)
                    .showPreview(false)
                    .maxSelectable(1)
                    .autoHideToolbarOnSingleTap(true)
                    .captureStrategy(new CaptureStrategy(false, this.getPackageName() + ".file.provider", null))
                    .spanCount(1)
                    .thumbnailScale(0.85f)
                    .theme(R.style.Matisse_White)
                    .forResult(REQUEST_PICK_IMAGE);

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves data null and nothing changes; resultCode is not checked.
        if (data == null)
            return;
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                List<String> paths = Matisse.obtainPathResult(data);
                if (paths != null && paths.size() > 0)
                    showImage(paths.get(0));
                break;
        }
    }

    /**
     * 展示选择的图片
     *
     * @param path 路径
     */
    public final void showImage(String path) {
        this.imagePath = path;
        selectImageView.setVisibility(View.INVISIBLE);
        resultImageView.setImageURI("file://" + path);
        resultImageView.setVisibility(View.VISIBLE);
        deleteImageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select:
                pickImage();
                break;
            case R.id.iv_delete:
                // Clearing imagePath makes submitFeedback send the feedback without an upload; the
                // views swap back to the select button.
                imagePath = "";
                resultImageView.setImageURI("");
                resultImageView.setVisibility(View.INVISIBLE);
                deleteImageView.setVisibility(View.INVISIBLE);
                selectImageView.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_save:
                // 提交
                content = contentEdit.getText().toString();
                contact = contactEdit.getText().toString();
                // Content and contact are stored in fields because buildRequest reads them later,
                // inside the request chain; only the description is required, and the contact may
                // be empty.
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.show(activity, "请填写问题描述");
                    return;
                }
                submitFeedback();
                break;
            case R.id.btn_back:
                finish();
                break;

        }
    }

    /**
     * 上传图片后，提交请求
     */
    public final void submitFeedback() {
        // The dialog stays up during the upload; it is dismissed when the upload fails, or in the
        // callback's onStart.
        MessageLoadingDialog dialog = new MessageLoadingDialog(activity);
        dialog.show();
        Observable<NullableBox<String>> source;
        // 上传图片
        if (TextUtils.isEmpty(imagePath)) {
            source = Observable.just(new NullableBox<>(null));
        } else {
            source = uploadImage(imagePath)
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .map(new DialogRequestExecutor<HttpResult<ResponseBean<UploadResultBean>>, NullableBox<String>>(dialog) {
                        @Override
                        public NullableBox<String> apply(HttpResult<ResponseBean<UploadResultBean>> responseBeanHttpResult) throws Throwable {
                            // An upload counts as successful only when a response body exists and
                            // its result code is 1. Otherwise the body's message is shown, or a
                            // fallback text when there is no body, and an empty box is emitted.
                            if (responseBeanHttpResult.getData() == null || responseBeanHttpResult.getData().getResultCode() != 1) {
                                getDialog().dismiss();
                                ToastUtil.show(FeedBackActivity.this.activity,
                                        responseBeanHttpResult.getData() != null ? responseBeanHttpResult.getData().getMsg() : "上传失败");
                                return new NullableBox<>(null);
                            }
                            return new NullableBox<>(responseBeanHttpResult.getData().getData().getUrl());
                        }
                    })
                    .takeWhile(stringNullableBox -> isSuccess(stringNullableBox));
        }
        // 提交反馈
        disposables.add(ExecuteTransformer.executeRequest(SchedulerTransformer.subscribeOnBackground(source)
                .map(box -> buildRequest((NullableBox<String>) box)))
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new ResponseConsumer<>(new DialogCallback<Object>(dialog) {
                    @Override
                    public void onStart(int requestType) {
                        getDialog().dismiss();
                    }

                    @Override
                    public void onSuccess(Object body) {
                        ToastUtil.show(FeedBackActivity.this.activity, "反馈信息已发送");
                        FeedBackActivity.this.finish();
                    }

                    @Override
                    public void onFailure(int code, String errorMsg) {
                        // A failed submit closes the screen without a message of its own here.
                        FeedBackActivity.this.finish();
                    }
                })));

    }

    /**
     * True when the box holds a value, i.e. the upload returned a URL.
     */
    public static boolean isSuccess(NullableBox<String> stringNullableBox) throws Throwable {
        return !stringNullableBox.isNull();
    }

    private FeedbackRequest buildRequest(NullableBox<String> box) throws Throwable {
        // box.getValue() is null when no image was attached; the constant arguments are passed as
        // they stand.
        return new FeedbackRequest(90000, "0", "0", content, box.getValue(), contact);
    }

    /**
     * 上传图片
     */
    public final Observable<HttpResult<ResponseBean<UploadResultBean>>> uploadImage(String imagePath) {
        // Wraps the file in an UploadConfigRequest, executes it off the main thread and maps the
        // result through OssUploadActuator into the HttpResult that submitFeedback checks.
        return ExecuteTransformer.executeRequest(SchedulerTransformer.subscribeOnBackground(Observable.just(new UploadConfigRequest("10001", new File(imagePath))))
        ).map(new OssUploadActuator(null));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the picker's permission request is handled here; both requested permissions must be
        // granted before pickImage runs again.
        if (requestCode == REQUEST_PERMISSION) {
            if (grantResults.length != 2) {
                ToastUtil.show(activity, "请开启所需权限");
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                pickImage();
            else
                ToastUtil.show(activity, "请开启所需权限");
        }
    }
}
