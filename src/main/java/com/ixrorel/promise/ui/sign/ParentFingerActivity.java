/*
 * Lets the user check their name, gender and avatar, tap a print image, and then saves those
 * values as their profile. initData fills the fields from the current user in UserManager. Tapping
 * the avatar runs a permission check, then the Matisse picker, then a square UCrop, and
 * onActivityResult stores the cropped file in avatarUri. Tapping the print image calls submit,
 * which validates the fields, uploads a local avatar through EditProfileViewMode when needed,
 * saves the profile, and stores the returned member as the current user. The callbacks share state
 * through avatarUri, gender and loadingDialog.
 */
package com.ixrorel.promise.ui.sign;

import app.collect.ApiResult;
import app.dialog.ActionSheetDialog;
import app.dialog.StyledText;
import app.anim.AnimationCallback;
import app.share.MessageLoadingDialog;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.ui.profile.EditProfileViewMode;
import com.facebook.drawee.view.SimpleDraweeView;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.MimeType;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;
import user.UserManager;
import upload.UploadResultBean;
import toast.ToastUtil;

public class ParentFingerActivity extends BaseActivity {

    public static final int REQUEST_TAKE_PHOTO = 3;
    /**
     * Request code for the Matisse picker; crop results come back under UCrop.REQUEST_CROP
     * instead.
     */
    public static final int REQUEST_PICK_IMAGE = 4;
    /**
     * Request code for the combined camera and storage permission request made in
     * checkPermissionAndPickImage.
     */
    public static final int REQUEST_PERMISSION = 5;

    public SimpleDraweeView avatarView;
    public EditText nameEdit;
    public TextView genderText;
    public ImageView realImage;
    public TextView parentNameText;

    /**
     * 0 means no gender has been chosen and makes submit stop; 1 and 2 match the first and second
     * labels in the gender dialog.
     */
    public int gender;

    /**
     * Holds either the remote URL of the stored avatar or the local file written by the crop;
     * submit uploads only when it does not start with "http".
     */
    public Uri avatarUri;

    public EditProfileViewMode viewModel;

    /**
     * Created only when an avatar upload starts; cancelled on upload failure or when the save
     * result arrives.
     */
    public MessageLoadingDialog loadingDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_parent_finger;
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_avatar);
        nameEdit = findViewById(R.id.edit_name);
        realImage = findViewById(R.id.iv_real);
        genderText = findViewById(R.id.btn_gender);
        parentNameText = findViewById(R.id.parent_name);
    }

    @Override
    public void initData() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_content).startAnimation(animation);

        viewModel = new ViewModelProvider(this).get(EditProfileViewMode.class);

        if (!TextUtils.isEmpty(UserManager.getInstance().getUser().getName())) {
            nameEdit.setText(UserManager.getInstance().getUser().getName());
        }
        // With a stored avatar, avatarUri becomes its URL so submit can skip the upload; otherwise
        // it stays null and submit asks for a picture.
        if (UserManager.getInstance().getUser().getAvatar() != null) {
            avatarUri = Uri.parse(UserManager.getInstance().getUser().getAvatar().getUrl());
            avatarView.setImageURI(UserManager.getInstance().getUser().getAvatar().getUrl());
        } else {
            avatarView.setImageResource(R.drawable.iv_edit_profile_holder);
        }
        gender = UserManager.getInstance().getUser().getSex();
        // The prompt text embeds the name, and the text watcher keeps it in step as the name is
        // edited.
        parentNameText.setText(String.format(Locale.CHINA, "请约定人 %s 按下手印", UserManager.getInstance().getUser().getName()));
        // Only sex values 1 and 2 set a label; any other value leaves the layout's default text
        // and keeps gender unusable for submit.
        if (gender == 1) {
            genderText.setText("男");
        } else if (gender == 2) {
            genderText.setText("女");
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the prompt after every edit, so an empty field gives the prompt with an
                // empty name.
                parentNameText.setText(String.format(Locale.CHINA, "请约定人 %s 按下手印", nameEdit.getText()));
            }
        });
    }

    @Override
    public void finish() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ParentFingerActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        findViewById(R.id.layout_content).startAnimation(animation);
    }

    /**
     * 设置选中的头像
     *
     * @param uri 头像地址
     */
    public final void setAvatar(Uri uri) {
        avatarUri = uri;
        avatarView.setImageURI(uri);
    }

    /**
     * 显示修改性别选择框
     */
    public final void showGenderDialog() {
        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(activity);
        builder.cancelItem = new StyledText("取消");
        builder.items = new StyledText[]{
                new StyledText("男"),
                new StyledText("女")
        };
        builder.itemListener = this::onGenderSelected;
        builder.create().show();
    }

    private void onGenderSelected(DialogInterface dialog, int which) {
        if (which != -1) {
            // A which of -1 is ignored, so the label and gender stay unchanged; item 0 gives
            // gender 1 and item 1 gives gender 2.
            genderText.setText(which == 0 ? "男" : "女");
            gender = which + 1;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or data-less result leaves the current avatar untouched.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_PICK_IMAGE:
                List<Uri> result = Matisse.obtainResult(data);
                if (result != null && result.size() > 0) {
                    // The crop output goes to a new cache file named by the current time in
                    // milliseconds, so repeated crops do not overwrite each other.
                    File cacheFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                    Uri uri = result.get(0);
                    Uri cacheUri = Uri.fromFile(cacheFile);
                    UCrop uCrop = new UCrop(uri, cacheUri);
                    // A 1:1 ratio forces a square avatar; the crop returns through
                    // onActivityResult with UCrop.REQUEST_CROP.
                    uCrop.withAspectRatio(1f, 1f);
                    uCrop.start(activity);
                }
                break;
            case UCrop.REQUEST_CROP:
                setAvatar(UCrop.getOutput(data));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.iv_avatar:
                checkPermissionAndPickImage();
                break;
            case R.id.btn_gender:
                showGenderDialog();
                break;
            case R.id.iv_real:
                // The print image switches to its confirmed drawable before validation, so it
                // stays switched even when submit stops on a missing field.
                realImage.setImageResource(R.drawable.iv_finger_big_ok);
                submit();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION) {
            // Both permissions must be granted; calling checkPermissionAndPickImage again
            // re-checks them and then opens the picker.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                checkPermissionAndPickImage();
            } else {
                ToastUtil.show(activity, "请授权");
            }
        }
    }

    /**
     * 选择照片
     */
    public final void checkPermissionAndPickImage() {
        // Runtime checks apply only from API 23; if either permission is missing, both are
        // requested and the picker opens from onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSION);
            return;
        }
        SelectionCreator builder = Matisse.from(this)
                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG));
        // Some options are set through the builder and others directly on the shared SelectionSpec
        // instance returned by getInstance.
        SelectionSpec config = SelectionSpec.getInstance();
        config.countable = true;
        config.originalable = false;
        SelectionCreator singleBuilder = builder.maxSelectable(1);
        SelectionSpec.getInstance().capture = true;
        // The capture authority is built from the package name plus ".file.provider".
        CaptureStrategy captureConfig = new CaptureStrategy(false, getPackageName() + ".file.provider", null);
        SelectionSpec captureSelection = SelectionSpec.getInstance();
        captureSelection.captureStrategy = captureConfig;
        captureSelection.orientation = 1;
        SelectionCreator scaledBuilder = singleBuilder.thumbnailScale(0.85f);
        SelectionSpec.getInstance().themeId = R.style.Matisse_White;
        scaledBuilder.forResult(REQUEST_PICK_IMAGE);
    }

    /**
     * 提交信息
     */
    public final void submit() {
        // Checks run in a fixed order (avatar, then name, then gender), and only the first failure
        // is shown.
        if (avatarUri == null) {
            ToastUtil.show(activity, "请选择头像");
            return;
        }

        String name = nameEdit.getText().toString();
        if (TextUtils.isEmpty(name)) {
            ToastUtil.show(activity, "请填写姓名");
            return;
        }

        if (gender == 0) {
            ToastUtil.show(activity, "请填选择性别");
            return;
        }

        // A URL starting with "http" is already hosted, so it is sent straight to the save; a
        // local crop is uploaded first while the loading dialog shows.
        if (avatarUri.toString().startsWith("http")) {
            submitSign(avatarUri.toString(), name, gender);
        } else {
            loadingDialog = new MessageLoadingDialog(activity);
            loadingDialog.show();
            viewModel.uploadAvatar(avatarUri).observe(this, apiResult -> onAvatarUploaded(name, apiResult));
        }
    }

    /**
     * A null result is ignored and the dialog stays open; on code 1 the dialog stays up through
     * the save and is closed in onSignResult.
     */
    private void onAvatarUploaded(String name, ApiResult<UploadResultBean> apiResult) {
        if (apiResult == null) {
            return;
        }
        if (apiResult.getCode() == 1) {
            // Reads the gender field when the upload finishes, not the value it had when submit
            // ran.
            submitSign(apiResult.getData().getUrl(), name, gender);
        } else {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
            ToastUtil.show(activity, apiResult.getMessage());
        }
    }

    public final void submitSign(String avatar, String name, int gender) {
        // The save result is observed with this activity as lifecycle owner and handled in
        // onSignResult.
        viewModel.saveProfile(avatar, name, gender).observe(this, this::onSignResult);
    }

    private void onSignResult(ApiResult<MemberBean> apiResult) {
        // The null check covers the direct "http" path, where no dialog may have been created.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }
        if (apiResult == null) {
            return;
        }
        if (apiResult.getCode() == 1) {
            // On code 1 the returned member replaces the stored user, so later screens read the
            // new name, gender and avatar.
            UserManager.getInstance().setUser(apiResult.getData());
            ToastUtil.show(activity, "保存成功");
            setResult(Activity.RESULT_OK, new Intent());
            finish();
            overridePendingTransition(0, R.anim.anim_alpha_out);
        } else {
            ToastUtil.show(activity, apiResult.getMessage());
        }
    }
}
