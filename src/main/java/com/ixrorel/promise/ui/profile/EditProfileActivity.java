/*
 * Collects a new user's avatar, name and sex and saves them to the server through the view model.
 * Submitting shows a loading dialog. If an avatar was chosen it is uploaded first and the returned
 * URL is saved with the profile; otherwise an empty avatar string is sent. Choosing an avatar
 * checks camera and storage permissions, opens a single-image picker and crops the pick to a
 * square before previewing it. After a successful save the stored user is replaced, and the type
 * extra decides whether the evaluation start screen or the index screen opens next.
 */
package com.ixrorel.promise.ui.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import app.collect.ApiResult;
import app.dimen.KeyboardUtils;
import app.share.MessageLoadingDialog;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.activities.evaluation.StartEvaluationActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.ui.login.LoginActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.MimeType;

import java.io.File;
import java.util.EnumSet;
import java.util.List;

import toast.ToastUtil;

import user.UserManager;

import upload.UploadResultBean;

public class EditProfileActivity extends BaseActivity {

    /**
     * onActivityResult and onRequestPermissionsResult route on these codes. The crop result comes
     * back under UCrop's own request code instead.
     */
    public static final int REQUEST_CODE_CAMERA = 3;
    public static final int REQUEST_CODE_PICK_IMAGE = 4;
    public static final int REQUEST_CODE_PERMISSIONS = 5;

    public SimpleDraweeView avatarView;
    public EditText nameInput;
    public Button manButton;
    public Button womanButton;
    public Button nextButton;
    public Button nextViewButton;

    public String displayName;
    /**
     * Stays 0 until a sex is chosen. selectSex stores 1 for the man button and 2 for the woman
     * button. submitProfile sends whatever value is current, including 0.
     */
    public int sex = 0;
    /**
     * Set only when a crop result is shown. While it is null, submitting skips the upload
     * entirely.
     */
    public Uri imageUri;
    /**
     * Read from the type extra, default 0. A value of 1 sends a successful save to the evaluation
     * screen; any other value sends it to the index screen.
     */
    public int activityType;
    public ChildDetailBean childBean;

    public MessageLoadingDialog loadingDialog;
    public EditProfileViewMode viewModel;

    @Override
    public int getLayoutId() {
        return R.layout.activity_edit_profile;
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_avatar);
        nameInput = findViewById(R.id.edit_name);
        manButton = findViewById(R.id.iv_man);
        womanButton = findViewById(R.id.iv_woman);
        nextButton = findViewById(R.id.btn_next);
        nextViewButton=findViewById(R.id.btn_next_view);
    }

    @Override
    public boolean shouldInitData() {
        activityType = getIntent().getIntExtra("type", 0);
        childBean = getIntent().getParcelableExtra("childBean");
        return true;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initData() {
        viewModel = new ViewModelProvider(this).get(EditProfileViewMode.class);
    }

    @Override
    public void initListeners() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // displayName stays null until the user types, so submitting without touching the
                // field passes null as the name.
                displayName = s.toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    public final void saveProfile(String avatar, String displayName, int sex) {
        // The view model returns a new LiveData on each call, so each submission observes only its
        // own result. The observer is bound to this activity's lifecycle.
        viewModel.saveProfile(avatar, displayName, sex).observe(this, this::handleSaveResult);
    }

    private void handleSaveResult(ApiResult<MemberBean> result) {
        // The dialog opened by submitProfile is dismissed before the result is checked, so it
        // closes on both success and failure.
        if (loadingDialog != null) {
            loadingDialog.cancel();
        }

        if (result == null) return;

        // Code 1 marks success in the ApiResult built by the view model. Any other code shows the
        // server's message and keeps the screen open for another try.
        if (result.getCode() == 1) {
            UserManager.getInstance().setUser(result.getData());
            ToastUtil.show(activity, "保存成功");
            // With type 1 but no child bean, no next screen starts, yet the activity still
            // finishes.
            if (activityType == 1) {
                if (childBean != null) {
                    Intent intent = new Intent(activity, StartEvaluationActivity.class);
                    intent.putExtra("childBean", childBean);
                    startActivity(intent);
                }
            } else {
                startActivity(new Intent(activity, IndexActivity.class));
            }
            finish();
        } else {
            ToastUtil.show(activity, result.getMessage());
        }
    }

    public final void showAvatar(Uri imageUri) {
        this.imageUri = imageUri;
        avatarView.setVisibility(View.VISIBLE);
        avatarView.setImageURI(imageUri);
    }

    public final void selectSex(int sex) {
        this.sex = sex;
        // Both buttons are redrawn on every call. The chosen one gets its selected top drawable
        // and bold text, and the other gets its plain drawable and normal text. Any value other
        // than 1, including 0, takes the woman branch.
        if (sex == 1) {
            manButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getResources().getDrawable(R.drawable.iv_register_man_sel),
                    null,
                    null
            );
            womanButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getResources().getDrawable(R.drawable.iv_register_woman),
                    null,
                    null
            );
            manButton.getPaint().setFakeBoldText(true);
            womanButton.getPaint().setFakeBoldText(false);
        } else {
            manButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getResources().getDrawable(R.drawable.iv_register_man),
                    null,
                    null
            );
            womanButton.setCompoundDrawablesWithIntrinsicBounds(
                    null,
                    getResources().getDrawable(R.drawable.iv_register_woman_sel),
                    null,
                    null
            );
            manButton.getPaint().setFakeBoldText(false);
            womanButton.getPaint().setFakeBoldText(true);
        }
    }

    /**
     * On API 23 and above, if either camera or storage permission is missing, both are requested.
     * The picker then reopens from onRequestPermissionsResult once both are granted.
     */
    public final void openImagePicker() {
        // 检查权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS);
            return;
        }
        // Configure the image picker for JPEG and PNG images and open it
        com.zhihu.matisse.SelectionCreator creator = com.zhihu.matisse.Matisse.from(EditProfileActivity.this).choose(EnumSet.of(MimeType.JPEG, MimeType.PNG));
        com.zhihu.matisse.internal.entity.SelectionSpec spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        spec.showSingleMediaType = true;
        spec.countable = false;
        com.zhihu.matisse.SelectionCreator singleCreator = creator.maxSelectable(1);
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().capture = true;
        // The capture authority is the package name plus .file.provider, so it has to match a file
        // provider declared for the app.
        com.zhihu.matisse.internal.entity.CaptureStrategy captureConfig = new com.zhihu.matisse.internal.entity.CaptureStrategy(false, getPackageName() + ".file.provider", null);
        com.zhihu.matisse.internal.entity.SelectionSpec captureSpec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
        captureSpec.captureStrategy = captureConfig;
        captureSpec.orientation = 1;
        com.zhihu.matisse.SelectionCreator scaledCreator = singleCreator.thumbnailScale(0.85f);
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().themeId = R.style.Matisse_White;
        scaledCreator.forResult(REQUEST_CODE_PICK_IMAGE);
    }

    public final void submitProfile() {
        loadingDialog = new MessageLoadingDialog(activity);
        loadingDialog.show();
        // Without a chosen avatar the profile is saved directly with an empty avatar string, and
        // no upload runs.
        if (imageUri == null) {
            saveProfile("", displayName, sex);
            return;
        }
        // 上传头像
        viewModel.uploadAvatar(imageUri).observe(this, this::handleUploadResult);
    }

    private void handleUploadResult(ApiResult<UploadResultBean> result) {
        if (result == null) return;

        // On success, the uploaded file's URL becomes the avatar passed to saveProfile, and the
        // dialog stays open until the save result arrives. On failure the dialog is closed here,
        // because no save follows.
        if (result.getCode() == 1) {
            // 保存到服务端
            saveProfile(result.getData().getUrl(), displayName, sex);
        } else {
            if (loadingDialog != null) {
                loadingDialog.cancel();
            }
            ToastUtil.show(activity, result.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                List<Uri> uris = com.zhihu.matisse.Matisse.obtainResult(data);
                if (uris != null && uris.size() > 0) {
                    // The crop output goes to a new cache file named after the current time in
                    // milliseconds, so each crop writes its own file. The 1:1 aspect ratio makes
                    // the avatar square.
                    File file = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                    UCrop.of(uris.get(0), Uri.fromFile(file))
                            .withAspectRatio(1.0f, 1.0f)
                            .start(activity);
                }
                break;
            case UCrop.REQUEST_CROP:
                // The cropped file's URI is shown at once and kept as the image to upload on
                // submit.
                Uri resultUri = UCrop.getOutput(data);
                showAvatar(resultUri);
                break;
        }
    }

    /**
     * Back is disabled here and also in onKeyDown, which consumes the back key. The screen can
     * only be left through the back icon, which opens login, or through a successful save.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_avatar || id == R.id.iv_avatar_bg) {
            openImagePicker();
            MobclickAgent.onEvent(activity,"UploadAvatar");
        } else if (id == R.id.btn_next || id == R.id.btn_next_view) {
            submitProfile();
        } else if (id == R.id.iv_back) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (id == R.id.iv_man) {
            selectSex(1);
            MobclickAgent.onEvent(activity,"ChoiceSex","男");
        } else if (id == R.id.iv_woman) {
            selectSex(2);
            MobclickAgent.onEvent(activity,"ChoiceSex","女");
        } else if(id==R.id.edit_name){
            MobclickAgent.onEvent(activity,"EditName");
        }
        else {
            // A tap on any other view that uses this handler hides the keyboard via the root
            // layout.
            KeyboardUtils keyboardUtils = new KeyboardUtils();
            keyboardUtils.hideKeyboard(findViewById(R.id.root));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // The picker reopens only when both permissions are granted, in the order they were
            // requested. Any other outcome shows the authorisation prompt, including an empty
            // result array.
            if (grantResults.length == 2) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    openImagePicker();
                    return;
                }
            }
            ToastUtil.show(activity, "请授权");
        }
    }

    @Override
    public String getPageName() {
        return "新用户编辑信息";
    }
}
