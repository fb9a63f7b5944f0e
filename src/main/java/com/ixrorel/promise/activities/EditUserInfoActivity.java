/*
 * Profile editor for the signed-in member. The member is taken from UserManager, and the name,
 * gender, birthday and avatar are shown. Edits are kept in fields and are not written to the
 * member straight away. For a new avatar, the picker checks camera and storage permissions, then
 * launches the Matisse chooser, and the chosen image is cropped square with UCrop into the cache
 * directory. On save, a changed avatar is uploaded first, and its URL is then sent together with
 * the other changed fields. With no new avatar, only the changed fields are submitted. Both paths
 * end in createUpdateCallback, which stores the returned member and closes the screen with
 * RESULT_OK.
 */
package com.ixrorel.promise.activities;

import app.dialog.ActionSheetDialog;
import app.dialog.StyledText;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.account.ProfileParams;
import app.datepicker.DatePickerDialog;
import app.dimen.TimeUtils;
import app.params.ResponseConsumer;
import app.params.UploadConfigRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.MemberBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.MimeType;

import app.share.MessageLoadingDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import toast.ToastUtil;

import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ResponseCallback;

import user.UserManager;

import upload.UploadResultBean;

public class EditUserInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes told apart in onActivityResult and onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA = 0x0003;
    public static final int REQUEST_ALBUM = 0x0004;
    public static final int REQUEST_PERMISSION = 0x0005;

    public RelativeLayout avatarItem;
    public SimpleDraweeView avatarView;
    public EditText nameEdit;
    public TextView genderText;
    public TextView birthdayText;
    /**
     * Set only when a crop result arrives, and it sends the save through the upload path.
     */
    public boolean avatarChanged;

    public MemberBean member;
    /**
     * Holds a local file path after a REQUEST_CAMERA result, and the uploaded URL after the upload
     * finishes. collectChangedFields sends it as "avatar" when it differs from the member's
     * current avatar URL.
     */
    public String avatarPath;
    public Uri avatarUri;

    /**
     * Uses the same codes as member.getSex(): 0 shows as unknown, 1 as male and 2 as female.
     */
    public int gender;
    /**
     * Epoch milliseconds. A value of 0 makes the picker start on a default date.
     */
    public long birthday;

    public MessageLoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_user_info;
    }

    @Override
    public boolean shouldInitData() {
        member = UserManager.getInstance().getUser();
        return true;
    }

    @Override
    public void initViews() {
        avatarItem = findViewById(R.id.avatar_item);
        avatarView = findViewById(R.id.iv_avatar);
        nameEdit = findViewById(R.id.edit_name);
        genderText = findViewById(R.id.btn_gender);
        birthdayText = findViewById(R.id.btn_change_birthday);
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        avatarItem.setOnClickListener(this);
    }

    @Override
    public void initData() {
        avatarView.setImageURI(member.getAvatar().getUrl());
        nameEdit.setText(member.getDisplayName());

        // Codes other than 0 to 2 leave the gender label as the layout's text.
        switch (member.getSex()) {
            case 0:
                genderText.setText("未知");
                break;
            case 1:
                genderText.setText("男");
                break;
            case 2:
                genderText.setText("女");
                break;
        }

        birthday = member.getBirthday();
        gender = member.getSex();
        birthdayText.setText(TimeUtils.formatDate(birthday));
    }

    public final void setAvatarUri(Uri uri) {
        if (uri != null) {
            avatarView.setImageURI(uri);
            avatarChanged = true;
            avatarUri = uri;
        }
    }

    /**
     * The month arrives 1-based, which is why one is subtracted for Calendar. Only the date fields
     * are set, so the hour, minute and second keep the values of the current moment.
     */
    private void onBirthdaySet(DatePickerDialog dialog, int year, int month, int day) {
        dialog.dismiss();
        birthdayText.setText(String.format(Locale.CHINA, "%d-%d-%d", year, month, day));
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(year, month - 1, day);
        birthday = calendar.getTimeInMillis();

    }

    /**
     * Item 0 maps to code 1 and item 1 maps to code 2, matching the codes used in initData. A
     * which of -1 is skipped.
     */
    private void onGenderSelected(DialogInterface dialog, int which) {
        if (which != -1) {
            genderText.setText(which == 0 ? "男" : "女");
            gender = which + 1;
        }
    }

    public final void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder<>(activity);
        builder.title = "出生日期";
        // The picker covers 100 years either side of the current year. With no saved birthday, it
        // starts on January 1 of 28 years ago.
        builder.startYear = year - 100;
        builder.endYear = year + 100;
        if (birthday == 0) {
            builder.setSelectedDate(year - 28, 1, 1);
        } else {
            calendar.setTime(new Date(birthday));
            // Calendar.MONTH is 0-based, and one is added so the picker gets the 1-based month
            // that onBirthdaySet expects back.
            builder.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
        builder.cyclic = true;
        builder.listener = this::onBirthdaySet;
        builder.create().show();
    }

    public final void showGenderPicker() {
        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(activity);
        builder.cancelItem = new StyledText("取消");
        builder.items = new StyledText[]{
                new StyledText("男"),
                new StyledText("女"),
        };
        builder.itemListener = this::onGenderSelected;
        builder.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are dropped before any request code is checked.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case UCrop.REQUEST_CROP:
                // UCrop writes to the cache file chosen below. Its output URI therefore points to
                // a file, which uploadAvatarFile later reads through uri.getPath().
                setAvatarUri(UCrop.getOutput(data));
                break;
            case REQUEST_ALBUM:
                List<Uri> uriList = com.zhihu.matisse.Matisse.obtainResult(data);
                // Only the first chosen image is used. A timestamped name keeps each crop in a
                // separate cache file.
                if (uriList != null && uriList.size() > 0) {
                    File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                    UCrop uCrop = UCrop.of(uriList.get(0), Uri.fromFile(file));
                    uCrop.withAspectRatio(1.0f, 1.0f)
                            .start(activity);
                }
                break;
            case REQUEST_CAMERA:
                // This path sets avatarPath and the preview only. It does not set avatarChanged,
                // so the path is sent by collectChangedFields without an upload.
                avatarPath = data.getStringExtra("data");
                if (!TextUtils.isEmpty(avatarPath)) {
                    avatarView.setImageURI(Uri.fromFile(new File(avatarPath)));
                }
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                // A new avatar has to be uploaded before its URL exists, so in that case the
                // changed fields are collected after the upload, in uploadAvatar.
                if (avatarChanged) {
                    uploadAvatarFile(avatarUri);
                } else {
                    Map<String, String> changedFields = collectChangedFields();
                    if (changedFields.size() == 0) {
                        ToastUtil.show(activity, "没有修改任何信息");
                        return;
                    }
                    submitChanges(changedFields);
                }
                break;
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_change_birthday:
                showBirthdayPicker();
                break;
            case R.id.btn_gender:
                showGenderPicker();
                break;
            case R.id.avatar_item:
                openImagePicker();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // Both permissions are requested together. A result of 0 is PERMISSION_GRANTED, and
            // the picker reopens only when both are granted.
            if (grantResults.length != 2) {
                ToastUtil.show(activity, "请授权");
                return;
            }
            if (grantResults[0] == 0 && grantResults[1] == 0) {
                openImagePicker();
            } else {
                ToastUtil.show(activity, "请授权");
            }
        }
    }

    /**
     * Builds the update request body by comparing the edited values with the member loaded at
     * start. An empty name is never sent. An empty map means nothing changed, and onClick stops on
     * it with a toast.
     */
    public final Map<String, String> collectChangedFields() {
        Map<String, String> params = new HashMap<>();
        if (nameEdit.getText() != null && !TextUtils.isEmpty(nameEdit.getText()) && !nameEdit.getText().toString().equals(member.getDisplayName())) {
            params.put("displayName", nameEdit.getText().toString());
        }
        if (birthday != member.getBirthday()) {
            params.put("birthday", String.valueOf(birthday));
        }
        if (gender != member.getSex()) {
            params.put("sex", String.valueOf(gender));
        }
        if (!TextUtils.isEmpty(avatarPath) && !avatarPath.equals(member.getAvatar().getUrl())) {
            params.put("avatar", avatarPath);
        }
        return params;
    }

    public final void openImagePicker() {
        // Before Android M, permissions are granted at install time, so there is no runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
                return;
            }
        }

        // Accepts a single JPEG or PNG with camera capture enabled. The capture uses a
        // FileProvider whose authority is the package name plus ".file.provider". Several options
        // are written straight to the SelectionSpec singleton between choose() and forResult().
        com.zhihu.matisse.SelectionCreator selectionCreator = com.zhihu.matisse.Matisse.from(this).choose(EnumSet.of(MimeType.JPEG, MimeType.PNG));
        com.zhihu.matisse.internal.entity.SelectionSpec spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        spec.showSingleMediaType = true;
        spec.countable = false;
        selectionCreator = selectionCreator.maxSelectable(1);
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().capture = true;
        com.zhihu.matisse.internal.entity.CaptureStrategy captureConfig = new com.zhihu.matisse.internal.entity.CaptureStrategy(false, getPackageName() + ".file.provider", null);
        spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        spec.captureStrategy = captureConfig;
        spec.orientation = 1;
        selectionCreator = selectionCreator.thumbnailScale(0.85f);
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().themeId = R.style.Matisse_White;
        selectionCreator.forResult(REQUEST_ALBUM);
    }

    /**
     * Runs on the upload result inside the Rx chain. It stores the uploaded URL so
     * collectChangedFields includes it as "avatar", then returns the profile request that the
     * chain sends next.
     */
    private ProfileParams uploadAvatar(HttpResult responseBeanHttpResult) throws Exception {
        avatarPath = ((ResponseBean<UploadResultBean>) responseBeanHttpResult.getData()).getData().getUrl();
        ProfileParams queryUserParams = new ProfileParams(true);
        queryUserParams.addParams(collectChangedFields());
        return queryUserParams;
    }


    public final void submitChanges(Map<String, String> changedFields) {
        ProfileParams queryUserParams = new ProfileParams(true);
        queryUserParams.addParams(changedFields);
        disposables.add(HttpTool.requestWithCallback(queryUserParams, createUpdateCallback()));
    }

    /**
     * The loading dialog is created on first use and is not shown twice. Both the error handler
     * and createUpdateCallback's onStart dismiss it and set it to null, so the next save builds a
     * fresh one.
     */
    public final void uploadAvatarFile(Uri uri) {

        if (loadingDialog == null) {
            loadingDialog = new MessageLoadingDialog(activity, R.style.LoadingDialog);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }

        UploadConfigRequest uploadConfigRequest = new UploadConfigRequest("10000", new File(uri.getPath()));
        // The upload result is mapped by uploadAvatar into a profile request. That request's
        // response goes to the same callback as a plain save, and the chain is observed on the
        // main thread before UI work.
        disposables.add(
                ExecuteTransformer.executeRequest(HttpTool.requestWithListener(null, uploadConfigRequest, null)
                        .map(this::uploadAvatar))
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new ResponseConsumer<>(createUpdateCallback()), error -> {
                            ((Throwable) error).printStackTrace();
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                                loadingDialog = null;
                            }
                            ToastUtil.show(activity.getApplicationContext(), "修改失败");
                        })
        );

    }

    @Override
    public String getTitleText() {
        return "编辑资料";
    }

    /**
     * Shared by both save paths. On success, the returned member replaces the cached user, and the
     * result tells the caller that the profile changed.
     */
    public final ResponseCallback<MemberBean> createUpdateCallback() {
        return new ResponseCallback<MemberBean>() {
            @Override
            public void onStart(int code) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            }

            @Override
            public void onSuccess(MemberBean memberBean) {
                UserManager.getInstance().setUser(memberBean);
                ToastUtil.show(activity.getApplicationContext(), "修改成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity.getApplicationContext(), TextUtils.isEmpty(msg) ? "修改失败" : msg);
            }
        };
    }
}
