/*
 * Collects a child's name, gender, birthday, grade, relation and an optional cropped avatar, then
 * creates the child record on the server. Each picker callback stores a numeric index and calls
 * refreshSubmitState, which enables both submit buttons only once name, gender, grade and relation
 * are all set. Choosing a birthday derives a grade from a school-year age. Picking an avatar runs
 * through a permission check, the Matisse picker and a square UCrop crop, and the cropped file's
 * URI is kept until submit. submitCreate uploads that file if there is one, builds the request
 * from the stored indices, and on success updates UserManager, navigates according to childType,
 * skipFlag and the user's type or step, posts a ChildHolder event and finishes.
 */
package com.ixrorel.promise.activities;

import app.dialog.ActionSheetDialog;
import app.dialog.StyledText;
import app.datepicker.DatePickerDialog;
import app.datepicker.PickerDialog;
import app.event.ChildHolder;
import app.http2.DialogCallback;
import app.http2.DialogRequestExecutor;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.SchedulerTransformer;
import app.params.OssUploadActuator;
import app.params.ResponseConsumer;
import app.params.UploadConfigRequest;
import app.request.ChildCreateRequest;
import app.response.ResponseBean;
import app.share.MessageLoadingDialog;
import app.util.RelationLabels;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.evaluation.StartEvaluationActivity;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.ui.profile.EditProfileActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import files.NullableBox;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import toast.ToastUtil;

import user.UserManager;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

import upload.UploadResultBean;

/**
 * 创建或编辑孩子档案
 */
public class CreateChildFileActivity extends BaseActivity {

    /**
     * Request codes used to route onActivityResult and onRequestPermissionsResult back to the
     * matching step of the avatar flow.
     */
    public static final int REQUEST_PICK_IMAGE = 1;
    public static final int REQUEST_PERMISSIONS = 2;

    public SimpleDraweeView avatarView;
    public EditText nameEdit;
    public TextView genderView, birthdayView, gradeView, relationView;
    public Button submitButton, submitViewButton;
    public TopNavigationWidgets topBar;
    public List<String> relationOptions;
    /**
     * Zero means no birthday has been chosen; both showBirthdayPicker and buildRequestParams test
     * for zero.
     */
    public long birthdayMillis; // 出生日期
    /**
     * Set 1-based from the gender sheet (1 for the first item, 2 for the second) and -1 until
     * chosen; showRelationPicker filters its options by this value.
     */
    public int genderIndex = -1;
    /**
     * Read from the "type" extra with default 0; 0 allows back navigation, and 1 selects a
     * different navigation branch after a successful create.
     */
    public int childType;
    public boolean skipFlag;
    /**
     * 1-based position in RelationLabels grade levels; -1 keeps submit disabled.
     */
    public int gradeIndex = -1;
    /**
     * Index into the full relation list rather than the filtered list shown in the picker, so the
     * value sent to the server does not depend on gender.
     */
    public int relationIndex = -1;
    /**
     * URI of the cropped avatar file; null means no avatar, in which case submitCreate skips the
     * upload.
     */
    public Uri avatarUri;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_child_file;
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_avatar);
        nameEdit = findViewById(R.id.edit_name);
        genderView = findViewById(R.id.btn_gender);
        birthdayView = findViewById(R.id.btn_change_birthday);
        gradeView = findViewById(R.id.btn_grade);
        relationView = findViewById(R.id.btn_relationship);
        submitButton = findViewById(R.id.btn_submit);
        submitViewButton = findViewById(R.id.btn_submit_view);
        topBar = findViewById(R.id.widgets_top_bar);
    }

    @Override
    public boolean shouldInitData() {

        // The launch extras are read here, before returning true, so childType and skipFlag are
        // already set when initData reads them.
        childType = getIntent().getIntExtra("type", 0);
        skipFlag = getIntent().getBooleanExtra("isSkip",false);
        return true;
    }

    @Override
    public void initData() {
        // Both buttons start disabled because no field is filled yet; refreshSubmitState enables
        // them later.
        submitButton.setEnabled(false);
        submitViewButton.setEnabled(false);
        // The back control is hidden for any type other than 0, which matches onBackPressed and
        // onKeyDown ignoring back in that case.
        topBar.setBackHidden(!(childType == 0));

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
                    // Re-checking after every edit means that clearing the name disables submit
                    // again.
                    refreshSubmitState();
                }
            });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or crop, or a missing intent, is ignored and leaves the current avatar
        // unchanged.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_PICK_IMAGE:

                        // 挑选图片
                        List<Uri> media = Matisse.obtainResult(data);
                        if (media != null && media.size() > 0) {

                                // The crop output goes to a new file in the external cache named
                                // by the current millisecond, so each crop writes a separate file.
                                File file = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                                Uri imageUri = media.get(0);
                                Uri destinationUri = Uri.fromFile(file);
                                // The crop is locked to a 1:1 ratio, and its result comes back
                                // under UCrop.REQUEST_CROP.
                                UCrop.of(imageUri, destinationUri)
                                        .withAspectRatio(1.0f, 1.0f)
                                        .start(activity);
                                // Returning here skips the break; no state changes until the crop
                                // result arrives.
                                return;
                            }

                    break;
                case UCrop.REQUEST_CROP:

                        avatarView.setVisibility(View.VISIBLE);
                        // 裁剪后显示头像
                        avatarView.setImageURI(avatarUri = UCrop.getOutput(data));
                        refreshSubmitState();

                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only childType 0 can leave with the back key; for other types the press is swallowed
        // without calling super.
        if (childType == 0) {
            MobclickAgent.onEvent(getApplicationContext(), "create_child_save", "取消-返回键");
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            // 取消创建
            MobclickAgent.onEvent(getApplicationContext(), "create_child_save", "取消-按钮");
            finish();
        } else if (id == R.id.iv_avatar || id == R.id.iv_avatar_bg) {
            // 选择头像图片
            pickAvatar();
        } else if (id == R.id.btn_gender) {
            // 选择性别
            showGenderPicker();
        } else if (id == R.id.btn_change_birthday) {
            // 选择生日
            showBirthdayPicker();
        } else if (id == R.id.btn_grade) {
            // 选择年级
            showGradePicker();
        } else if (id == R.id.btn_relationship) {
            // 选择关系
            showRelationPicker();
        } else if (id == R.id.btn_submit || id == R.id.btn_submit_view) {
            // 提交创建
            submitCreate();
        }
    }

    /**
     * 更新按钮状态
     */
    public final void refreshSubmitState() {
        // Both buttons are disabled first, so every early return leaves them off; they are enabled
        // only when all four checks pass. Birthday and avatar are optional.
        submitButton.setEnabled(false);
        submitViewButton.setEnabled(false);
        if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
            return;
        }
        if (genderIndex < 0) {
            return;
        }
        // gradeIndex is 1-based, so any value below 1, including the unset -1, counts as no grade.
        if (gradeIndex < 1) {
            return;
        }
        if (relationIndex < 0) {
            return;
        }

        submitButton.setEnabled(true);
        submitViewButton.setEnabled(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(childType!=0){
            // When childType is not 0, returning true consumes the back key, while other keys
            // return false without reaching super.
            return keyCode == KeyEvent.KEYCODE_BACK;
        }else{
            return super.onKeyDown(keyCode,event);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // Expects results for exactly the two permissions that pickAvatar requests, camera
            // first and storage second; anything else shows the prompt and stops.
            if (grantResults.length != 2) {
                // 权限不够，无法继续
                ToastUtil.show(context, "请授权");
                return;
            }
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                ToastUtil.show(context, "请授权");
                return;
            }
            // Both permissions were granted, so the picker flow is retried from the start.
            pickAvatar();
        }
    }

    /**
     * 选取图片
     */
    public final void pickAvatar() {
        // Runtime permission checks apply only on API 23 and above; below that the picker opens
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 需要权限
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, REQUEST_PERMISSIONS);
                return;
            }
        }
        // Opens a single-choice JPEG/PNG picker with camera capture through the package's
        // ".file.provider" authority; the choice returns under REQUEST_PICK_IMAGE.
        Matisse.from(this)
                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG))
                .showSingleMediaType(true)
                .countable(false)
                .maxSelectable(1)
                .capture(true)
                .captureStrategy(new CaptureStrategy(false, getPackageName() + ".file.provider", null))
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_White)
                .forResult(REQUEST_PICK_IMAGE);
    }

    /**
     * 选择孩子生日
     */
    public final void showBirthdayPicker() {

        // The selectable years span the 18 years up to the current year.
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int currentYear = calendar.get(Calendar.YEAR);
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(context);
        builder.title = "出生日期";
        builder.startYear = currentYear - 18;
        builder.endYear = currentYear;
        if (birthdayMillis == 0) {
            // With no birthday chosen yet, the picker starts on January 1 six years ago; the
            // picker's months are 1-based.
            builder.setSelectedDate(currentYear - 6, 1, 1);
        } else {
            calendar.setTime(new Date(birthdayMillis));
            builder.setSelectedDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
        }
        builder.cyclic = true;
        // The chosen date goes to onBirthdaySelected, which also derives the grade.
        builder.listener = this::onBirthdaySelected;
        builder.create().show();
    }

    /**
     * 计算周岁
     *
     * @param birthday 生日
     * @param now      今天
     * @return 周岁
     */
    public static int getAgeInYears(long birthday, long now) {
        // Measures age from the start of a school year rather than from the birthday itself, so
        // children born in the same school year get the same age.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(birthday));
        // Month 8 in zero-based Calendar is September; together with day 1 and the cleared time,
        // the anchor becomes midnight on September 1 of the birth year.
        calendar.set(Calendar.MONTH, 8);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Example: a birthday in March of year Y is before September 1 of Y, so the anchor moves
        // to September 1 of Y-1; in October of Y+6, monthsBetween gives 7*12+1 = 85, and the age
        // is 7.
        if (birthday < calendar.getTime().getTime()) { // 未超过上学时间
            calendar.add(Calendar.YEAR, -1);
        }
        // Whole years are taken as the floor of months divided by 12, so 85 months gives 7.
        return (int) Math.floor(monthsBetween(calendar.getTime(), new Date(now)) / 12.);
    }

    /**
     * Compares year*12+month of each date and ignores day and time, so a date in September of Y
     * and one in January of Y+1 give 4; the result is negative when b is earlier than a.
     */
    public static int monthsBetween(Date a, Date b) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(a);
        int typeA = cal.get(Calendar.YEAR) * 12;
        typeA += cal.get(Calendar.MONTH);

        cal = Calendar.getInstance();
        cal.setTime(b);
        int typeB = cal.get(Calendar.YEAR) * 12;
        typeB += cal.get(Calendar.MONTH);
        return typeB - typeA;
    }


    private void onBirthdaySelected(DatePickerDialog dialog, int year, int month, int day) {
        dialog.dismiss();
        // The label shows the date without zero padding, with the month as the picker gives it
        // (1-based).
        birthdayView.setText(String.format(Locale.CHINA, "%d-%d-%d", year, month, day));

        Calendar calendar = Calendar.getInstance(Locale.CHINA);

        // The picker month is 1-based and Calendar's is zero-based; fields not set here keep the
        // current time of day.
        calendar.set(year, month - 1, day);
        birthdayMillis = calendar.getTimeInMillis();
        int age = getAgeInYears(birthdayMillis, System.currentTimeMillis());

        // An age of 4 maps to the first grade level. Example: age 7 gives index 3, which is shown
        // as the fourth label and stored as gradeIndex 4.
        int gradeLevelIndex = age - 4;
        if (gradeLevelIndex >= 0 && gradeLevelIndex < RelationLabels.getGradeLevels().size()) {
            gradeView.setText(RelationLabels.gradeLevels.get(gradeLevelIndex));
            gradeIndex = (gradeLevelIndex + 1);
        } else if (gradeLevelIndex >= RelationLabels.getGradeLevels().size()) {
            // 超出范围时选最后一个年级
            List<String> gradeLevels = RelationLabels.gradeLevels;
            gradeView.setText(gradeLevels.get(gradeLevels.size() - 1));
            // The list size is the 1-based index of the last grade.
            gradeIndex = (gradeLevels.size());
        } else {
            // Under age 4 the grade is cleared, and -1 disables submit until a grade is picked by
            // hand.
            gradeView.setText("");
            gradeIndex = (-1);
        }
        refreshSubmitState();
    }

    /**
     * 选择性别
     */
    public final void showGenderPicker() {
        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(context);
        builder.cancelItem = new StyledText("取消");
        builder.items = new StyledText[]{
                new StyledText("男"),
                new StyledText("女")
        };
        builder.itemListener = this::onGenderSelected;
        builder.create().show();
    }

    private void onGenderSelected(DialogInterface dialog, int pos) {
        // A position of -1 leaves the gender unchanged; position 0 maps to 男 and any other
        // position to 女, stored 1-based.
        if (pos != -1) {
            genderView.setText(pos == 0 ? "男" : "女");
            genderIndex = (pos + 1);
        }
        // The submit state is refreshed even when the gender did not change.
        refreshSubmitState();
    }

    /**
     * 选择年级
     */
    public final void showGradePicker() {
        PickerDialog.Builder builder = new PickerDialog.Builder(context);
        builder.items = RelationLabels.getGradeLevels();
        builder.cyclic = true;
        // The picker is preselected by looking up the current label; indexOf gives -1 if the label
        // is not in the list.
        if (!TextUtils.isEmpty(gradeView.getText())) {
            builder.selectedPosition = RelationLabels.gradeLevels.indexOf(gradeView.getText().toString());
        }
        builder.listener = this::onGradeSelected;
        builder.create().show();
    }

    private void onGradeSelected(PickerDialog dialog, int position) {
        dialog.dismiss();
        gradeView.setText(RelationLabels.getGradeLevels().get(position));
        // The stored value is 1-based, so the first grade is sent as 1.
        gradeIndex = (position + 1);
        refreshSubmitState();
    }

    /**
     * 选择关系
     */
    public final void showRelationPicker() {
        // Gender 1 shows the son relations, gender 2 the daughter relations, and an unset gender
        // shows every relation.
        if (genderIndex == 1) {
            relationOptions = RelationLabels.getSonRelations();
        } else if (genderIndex == 2) {
            relationOptions = RelationLabels.getDaughterRelations();
        } else {
            relationOptions = RelationLabels.getAllRelations();
        }

        PickerDialog.Builder builder = new PickerDialog.Builder(context);
        builder.items = relationOptions;
        builder.cyclic = true;
        builder.title = "关系";
        // Empty or unmatched text gives -1 as the preselected position.
        builder.selectedPosition = relationOptions.indexOf(relationView.getText().toString());
        builder.listener = this::onRelationSelected;
        builder.create().show();
    }

    private void onRelationSelected(PickerDialog dialog, int pos) {
        dialog.dismiss();
        relationView.setText(relationOptions.get(pos));
        // The chosen label is mapped back to its position in the full relation list, which is what
        // buildRequestParams sends and uses for analytics.
        relationIndex = (RelationLabels.getAllRelations().indexOf(relationOptions.get(pos)));
        refreshSubmitState();
    }

    /**
     * 提交档案创建
     */
    public final void submitCreate() {
        // The loading dialog is dismissed on a failed upload or when the request callback's
        // onStart fires.
        MessageLoadingDialog dialog = new MessageLoadingDialog(context);
        dialog.show();

        // 上传图片
        Observable<NullableBox<String>> s;
        if (avatarUri == null) {
            // With no avatar an empty box is emitted, and because no filter follows, creation
            // proceeds without an avatar field.
            s = Observable.just(new NullableBox<>(null));
        } else {
            s = uploadAvatar(avatarUri)
                    .subscribeOn(Schedulers.io())
                    .map(new DialogRequestExecutor<HttpResult<ResponseBean<UploadResultBean>>, NullableBox<String>>(dialog) {
                        @Override
                        public NullableBox<String> apply(HttpResult<ResponseBean<UploadResultBean>> result) {
                            // A resultCode of 1 counts as a successful upload, and the returned
                            // URL is passed on.
                            if (result.getData() != null && result.getData().getResultCode() == 1) {
                                return new NullableBox<>(result.getData().getData().getUrl());
                            }
                            this.getDialog().dismiss();
                            ToastUtil.show(CreateChildFileActivity.this.context,
                                    result.getData() != null ? result.getData().getMsg() : "头像上传失败");
                            // This empty box is removed by the filter below, so after a failed
                            // upload the create request is not sent.
                            return new NullableBox<>(null);
                        }
                    })
                    .filter(CreateChildFileActivity::isResultPresent);
        }

        // Pipeline: the avatar URL (or an empty box) feeds buildChildParams, then executeRequest,
        // and the response goes to a ResponseConsumer wrapping a DialogCallback; the subscription
        // is added to disposables, and errors are only printed.
        disposables.add(
                ExecuteTransformer.executeRequest(
                        SchedulerTransformer
                                .subscribeOnBackground(s)
                                .map(box -> buildChildParams((NullableBox) box))
                ).subscribeOn(Schedulers.io())
                        .subscribe(
                                new ResponseConsumer<>(
                                        new DialogCallback<ChildDetailBean>(dialog) {

                                            @Override
                                            public void onStart(int flag) {
                                                this.getDialog().dismiss();
                                            }


                                            @Override
                                            public void onSuccess(ChildDetailBean childBean) {
                                                UserManager.getInstance().updateChild(childBean);
                                                // For type 1, a user of type "3" goes straight to
                                                // evaluation; other users go to evaluation when
                                                // skipFlag is set, and to profile editing otherwise.
                                                if (CreateChildFileActivity.this.childType == 1) {
                                                    if(UserManager.getInstance().getCurrentUser().getUserInfo().getUserType().equals("3")){
                                                        Intent intent = new Intent(CreateChildFileActivity.this.context,StartEvaluationActivity.class);
                                                        intent.putExtra("childBean", childBean);
                                                        CreateChildFileActivity.this.startActivity(intent);
                                                    }else{
                                                        Intent intent;
                                                        if (CreateChildFileActivity.this.skipFlag) {
                                                            intent = new Intent(CreateChildFileActivity.this.context,StartEvaluationActivity.class);
                                                        } else {
                                                            intent = new Intent(CreateChildFileActivity.this.context, EditProfileActivity.class);
                                                            intent.putExtra("type", CreateChildFileActivity.this.childType);
                                                        }
                                                        intent.putExtra("childBean", childBean);
                                                        CreateChildFileActivity.this.startActivity(intent);
                                                    }
                                                } else if (UserManager.getInstance().getCurrentUser().getStatus().getStepInfo() != null) {
                                                    // A step present and not equal to 1 continues the
                                                    // step flow, and otherwise evaluation starts; with
                                                    // no step info at all, no new screen is opened.
                                                    if (UserManager.getInstance().getCurrentUser().getStatus().getStepInfo().getStep() != null
                                                            && UserManager.getInstance().getCurrentUser().getStatus().getStepInfo().getStep().intValue() != 1) {
                                                        CreateChildStepActivity.startStep(CreateChildFileActivity.this.context, childBean);
                                                    } else {
                                                        Intent intent = new Intent(CreateChildFileActivity.this.context, StartEvaluationActivity.class);
                                                        intent.putExtra("childBean", childBean);
                                                        CreateChildFileActivity.this.startActivity(intent);
                                                    }
                                                }
                                                // The user type is set on the bean before it is
                                                // posted, so event receivers see it.
                                                childBean.setUserType(1);

                                                // Listeners receive the new child with code 0 before
                                                // this screen closes.
                                                EventBus.getDefault().post(new ChildHolder(0, childBean));
                                                CreateChildFileActivity.this.finish();
                                            }

                                            @Override
                                            public void onFailure(int flag, String msg) {
                                                // The server's failure message is shown as a toast,
                                                // and the screen stays open for another attempt.
                                                ToastUtil.show(CreateChildFileActivity.this.context,msg);

                                            }
                                        }
                                ),
                                error -> ((Throwable) error).printStackTrace()
                        )
        );
    }


    /**
     * Wraps the cropped file in an UploadConfigRequest, executes it on a background scheduler and
     * maps the response through OssUploadActuator; getPath works because the avatar URI is a file
     * URI.
     */
    public final Observable<HttpResult<ResponseBean<UploadResultBean>>> uploadAvatar(Uri uri) {
        return ExecuteTransformer.executeRequest(
                SchedulerTransformer.subscribeOnBackground(
                        Observable.just(
                                new UploadConfigRequest(
                                        "10000", new File(uri.getPath())
                                )
                        )
                )
        )
                .map(new OssUploadActuator(null));
    }

    /**
     * Filter predicate that drops empty boxes.
     */
    public static boolean isResultPresent(NullableBox box) throws Throwable {
        return !box.isNull();
    }

    /**
     * The box value is cast to String and may be null when no avatar was chosen.
     */
    private ChildCreateRequest buildChildParams(NullableBox box) throws Throwable {

        return CreateChildFileActivity.this.buildRequestParams((String) box.getValue());
    }

    /**
     * Sends every field through addHeader, with the indices exactly as stored: relation 0-based in
     * the full list, sex and grade 1-based.
     */
    public final ChildCreateRequest buildRequestParams(String avatarUrl) {
        ChildCreateRequest request = new ChildCreateRequest(true);
        request.addHeader("name", nameEdit.getText().toString().trim());
        request.addHeader("relationShip", String.valueOf(relationIndex));
        request.addHeader("sex", String.valueOf(genderIndex));
        request.addHeader("grade", String.valueOf(gradeIndex));
        // The avatar is added only for a non-empty URL, and analytics records whether one was
        // present.
        if (!TextUtils.isEmpty(avatarUrl)) {
            request.addHeader("avatar", avatarUrl);
            MobclickAgent.onEvent(getApplicationContext(), "create_child_avatar", "有");
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "create_child_avatar", "没有");
        }
        // The birthday is sent as epoch milliseconds only when one was chosen.
        if (birthdayMillis != 0) {
            request.addHeader("birthday", String.valueOf(birthdayMillis));
            MobclickAgent.onEvent(getApplicationContext(), "create_child_birthday", "有");
        } else {
            MobclickAgent.onEvent(getApplicationContext(), "create_child_birthday", "没有");
        }
        // These lookups rely on refreshSubmitState having required gradeIndex >= 1 and
        // relationIndex >= 0 before submit could be pressed.
        MobclickAgent.onEvent(getApplicationContext(), "create_child_grade",RelationLabels.getGradeLevels().get(gradeIndex-1));
        MobclickAgent.onEvent(getApplicationContext(), "create_child_relationship",RelationLabels.allRelations.get(relationIndex));
        MobclickAgent.onEvent(getApplicationContext(), "create_child_save", "创建");

        return request;
    }

    @Override
    public String getPageTitle() {
        return "创建编辑孩子页";
    }
}
