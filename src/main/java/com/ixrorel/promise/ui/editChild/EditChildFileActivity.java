/*
 * Shows an edit form for an existing child record passed in the "child" intent extra and saves
 * changes back to the server. The form fields and the fields gender, grade, birthday and
 * relationship start from that record, and each picker dialog updates both its label and the
 * matching field. Submitting optionally uploads a newly cropped avatar first, then sends an update
 * request built from those fields. On success, local user data is updated, a ChildHolder event is
 * posted and the screen finishes with RESULT_OK. Records with user type 1 also get a delete
 * button, which follows the same update, event and finish path.
 */
package com.ixrorel.promise.ui.editChild;

import app.dialog.ActionSheetDialog;
import app.dialog.StyledText;
import app.dialog.StyledAlertDialog;
import app.util.RelationLabels;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.manager.MessageManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.MimeType;

import app.request.ChildDeleteRequest;
import app.request.ChildUpdateRequest;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import files.NullableBox;

import app.dimen.DensityUtils;
import app.dimen.TimeUtils;

import app.event.ChildHolder;

import app.response.ResponseBean;

import app.datepicker.DatePickerDialog;
import app.datepicker.PickerDialog;

import app.binding.ChildBinder;

import app.share.MessageLoadingDialog;

import app.http2.DialogCallback;
import app.http2.DialogRequestExecutor;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http2.SchedulerTransformer;

import app.params.BaseRequest;
import app.params.OssUploadActuator;
import app.params.ResponseConsumer;
import app.params.UploadConfigRequest;

import api.chat.ClearNoReadRequest;

import org.greenrobot.eventbus.EventBus;


import toast.ToastUtil;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;

import com.zhihu.matisse.internal.entity.CaptureStrategy;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import user.UserManager;

import upload.UploadResultBean;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EditChildFileActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the Matisse image picker; its result is cropped with UCrop before becoming
     * the avatar.
     */
    public static final int REQUEST_CHOOSE_IMAGE = 1;

    public SimpleDraweeView avatarView;                // 头像视图
    public EditText nameEdit;                          // 姓名输入框
    public TextView genderText;                        // 性别按钮
    public TextView birthdayText;                      // 修改生日按钮
    public TextView gradeText;                         // 年级按钮
    public TextView relationshipText;                  // 关系按钮
    public Button submitButton;                        // 提交按钮
    public TopNavigationWidgets topBar;
    public TextView createTipsText;

    /**
     * Used for the camera and storage request in pickAvatar; the result handler expects exactly
     * those two grants.
     */
    public static final int REQUEST_PERMISSIONS = 2;// 请求权限的请求码
    /**
     * Set only after a successful crop; while null, submit sends no avatar and skips the upload.
     */
    public Uri avatarUri;                              // 头像Uri
    /**
     * Sex code: 1 for "男", 2 for "女"; any other value leaves the label unset and offers every
     * relationship.
     */
    public int gender;
    /**
     * One more than the position in RelationLabels.getGradeLevels(), as set by applyGrade and
     * applyBirthday.
     */
    public int grade;
    /**
     * Birthday in epoch milliseconds; 0 means unset, which makes the date picker preselect January
     * 1, six years back.
     */
    public long birthday;
    /**
     * Index into RelationLabels.getAllRelations(), even when the picker showed a list filtered by
     * gender.
     */
    public int relationship;
    /**
     * The list last shown by showRelationshipPicker; applyRelationship needs it to turn a picked
     * position back into a label.
     */
    public List<String> relationshipOptions;
    public ChildDetailBean childDetail;


    @Override
    public int getLayoutId() {
        return R.layout.activity_create_child_file;
    }

    @Override
    public String getPageTitle() {
        return "创建编辑孩子页";
    }

    @Override
    public void initViews() {
        avatarView = findViewById(R.id.iv_avatar);
        nameEdit = findViewById(R.id.edit_name);
        genderText = findViewById(R.id.btn_gender);
        birthdayText = findViewById(R.id.btn_change_birthday);
        gradeText = findViewById(R.id.btn_grade);
        relationshipText = findViewById(R.id.btn_relationship);
        submitButton = findViewById(R.id.btn_submit);
        topBar = findViewById(R.id.widgets_top_bar);
        createTipsText = findViewById(R.id.create_child_tips);
    }

    @Override
    public void initListeners() {
    }

    @Override
    public boolean shouldInitData() {
        // initData reads childDetail without a null check, so it relies on this guard having
        // returned true.
        childDetail = getIntent().getParcelableExtra("child");
        if (childDetail == null) {
            ToastUtil.show(activity, "暂无儿童信息");
            finish();
            return false;
        }

        return true;
    }

    @Override
    public void initData() {
        // Only user type 1 gets the delete button, so the btn_right branch in onClick can only be
        // reached for those records.
        if (childDetail.getUserType() == 1) {
            addDeleteButton();
        }
        createTipsText.setVisibility(View.GONE);
        submitButton.setEnabled(true);
        gender = childDetail.getSex();
        grade = childDetail.getGrade();
        birthday = childDetail.getBirthday();
        relationship = childDetail.getRelationShip();
        nameEdit.setText(childDetail.getName());
        // The avatar view only becomes visible here when the record already has an avatar URL, or
        // later after a crop.
        if (!TextUtils.isEmpty(childDetail.getAvatars().getUrl())) {
            avatarView.setVisibility(View.VISIBLE);
            ChildBinder.bindAvatar(childDetail, avatarView);
        }
        // Same mapping that applyGender writes back: 1 shows "男", 2 shows "女".
        if (childDetail.getSex() == 1) {
            genderText.setText("男");
        } else if (childDetail.getSex()==2) {
            genderText.setText("女");
        }
        if (childDetail.getBirthday() > 0) {
            birthdayText.setText(TimeUtils.formatDate(childDetail.getBirthday()));
        }
        if (!TextUtils.isEmpty(RelationLabels.getGradeName(grade))) {
            gradeText.setText(RelationLabels.getGradeName(grade));
        }
        // The relationship label is written for any set value; 0 is "其他".
        if (relationship >= 0) {
            relationshipText.setText(RelationLabels.getRelationName(relationship));
        }

        topBar.setTitle("编辑儿童档案");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results are ignored for both the picker and the crop step.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CHOOSE_IMAGE:
                List<Uri> selected = Matisse.obtainResult(data);
                if (selected != null && selected.size() > 0) {
                    // The crop output goes to a new cache file named by the current time in
                    // milliseconds; uploadAvatar later reads it through this file Uri's path.
                    File outImageFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");
                    // 裁剪结果保存到缓存目录
                    Uri sourceUri = selected.get(0);
                    Uri destinationUri = Uri.fromFile(outImageFile);
                    // Forces a square crop; the cropped image returns to this method through
                    // UCrop's own request code.
                    new UCrop(sourceUri, destinationUri).withAspectRatio(1, 1).start(activity);
                }
                break;
            // Crop finished: show the cropped image and keep its Uri so submit uploads it.
            case 69:
                avatarView.setVisibility(View.VISIBLE);
                avatarUri = UCrop.getOutput(data);
                avatarView.setImageURI(avatarUri);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.iv_avatar || v.getId() == R.id.iv_avatar_bg) {
            pickAvatar();
        } else if (v.getId() == R.id.btn_gender) {
            showGenderPicker();
        } else if (v.getId() == R.id.btn_change_birthday) {
            showBirthdayPicker();
        } else if (v.getId() == R.id.btn_grade) {
            showGradePicker();
        } else if (v.getId() == R.id.btn_relationship) {
            showRelationshipPicker();
        } else if (v.getId() == R.id.btn_submit) {
            submit();
        } else if (v.getId()==R.id.btn_right) {
            StyledAlertDialog.AlertBuilder builder = new StyledAlertDialog.AlertBuilder(activity);
            builder.msgText = new StyledText("删除无法恢复");
            builder.titleText = new StyledText("确定删除资料吗？");
            builder.cancelText = new StyledText("取消",true);
            builder.okText = new StyledText("确定",true);
            // Deletion only starts from the confirm button; cancel just closes the dialog.
            builder.okListener = this::onDeleteConfirmed;
            builder.show();

            // Logged when the confirmation opens, before the user confirms or cancels.
            MobclickAgent.onEvent(getApplicationContext(),"delete-child");
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS) {
            // pickAvatar requests exactly two permissions, so any other count is treated as not
            // granted.
            if (grantResults.length != 2) {
                ToastUtil.show(activity, "请授权");
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Both granted: retry the picker, which now passes its permission check.
                pickAvatar();
            } else {
                ToastUtil.show(activity, "请授权");
            }
        }
    }

    public final void addDeleteButton() {
        Button button = new Button(activity);

        button.setText("\u5220\u9664");
        // Using btn_right routes taps on this button to the delete branch of onClick.
        button.setId(R.id.btn_right);
        button.setTextColor(Color.parseColor("#B3334054"));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.BOTTOM;
        // Margins are given in dp and converted to pixels so the offset matches across screen
        // densities.
        params.bottomMargin = DensityUtils.dpToPxInt(activity, 10);
        params.rightMargin = DensityUtils.dpToPxInt(activity, 18);
        button.setOnClickListener(this);
        topBar.addView(button, params);
    }

    // 拾取头像
    public final void pickAvatar() {
        // On Android 6.0 and later, both permissions must be granted at runtime; otherwise ask for
        // them and stop, and onRequestPermissionsResult calls this method again after a grant.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                    checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);

                return;
            }
        }
        // Only JPEG and PNG files can be chosen.
        SelectionCreator builder = Matisse.from(this)
                .choose(EnumSet.of(MimeType.JPEG, MimeType.PNG));
        SelectionSpec config = SelectionSpec.getInstance();
        config.countable = true;
        config.capture = false;
        // Only one image can be picked, since the first one is the only one cropped.
        SelectionCreator singleBuilder = builder.maxSelectable(1);
        SelectionSpec.getInstance().showPreview = true;
        // Sets up a capture strategy pointing at this app's file provider authority, even though
        // capture is turned off above.
        CaptureStrategy captureConfig = new CaptureStrategy(false, getPackageName() + ".file.provider", null);
        SelectionSpec singleConfig = SelectionSpec.getInstance();
        singleConfig.captureStrategy = captureConfig;
        singleConfig.spanCount = 1;
        SelectionCreator scaledBuilder = singleBuilder.thumbnailScale(0.85f);
        SelectionSpec.getInstance().themeId = R.style.Matisse_White;
        // The chosen image comes back in onActivityResult under REQUEST_CHOOSE_IMAGE.
        scaledBuilder.forResult(REQUEST_CHOOSE_IMAGE);
    }

    // 选择生日展示器
    public final void showBirthdayPicker() {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int currentYear = calendar.get(Calendar.YEAR);
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(activity);
        builder.title = "出生日期";
        // Birth years offered run from 18 years back to the current year.
        builder.startYear = currentYear - 18;
        builder.endYear = currentYear;
        if (birthday == 0) {
            currentYear = currentYear - 6;
            builder.setSelectedDate(currentYear, 1, 1);
        } else {
            // Calendar.MONTH is zero-based, so one is added to get the 1-12 month the picker
            // takes.
            calendar.setTime(new Date(birthday));
            builder.setSelectedDate(
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH));
        }
        builder.cyclic = true;
        builder.listener = this::applyBirthday;
        builder.create().show();
    }

    // 选择性别展示器
    public final void showGenderPicker() {
        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(activity);
        builder.cancelItem = new StyledText("取消");
        builder.items = new StyledText[]{new StyledText("男"), new StyledText("女")};
        // Tapping an item calls applyGender with its index; the cancel item is handled there.
        builder.itemListener = this::applyGender;
        builder.create().show();
    }

    // 选择年级展示器
    public final void showGradePicker() {
        PickerDialog.Builder builder = new PickerDialog.Builder(activity);
        builder.items = RelationLabels.getGradeLevels();
        builder.cyclic = true;
        // Preselects the current grade by matching its label text against the grade list; an empty
        // label leaves the builder's default.
        if (!TextUtils.isEmpty(gradeText.getText())) {
            builder.selectedPosition =
                    RelationLabels.gradeLevels.indexOf(gradeText.getText().toString());
        }
        builder.listener = this::applyGrade;
        builder.create().show();
    }

    // 选择关系展示器
    public final void showRelationshipPicker() {
        // The offered relationships depend on sex: 1 gets the son list, 2 the daughter list,
        // anything else the full list.
        if (gender == 1) {
            relationshipOptions = RelationLabels.getSonRelations();
        } else if (gender == 2) {
            relationshipOptions = RelationLabels.getDaughterRelations();
        } else {
            relationshipOptions = RelationLabels.getAllRelations();
        }
        PickerDialog.Builder builder = new PickerDialog.Builder(activity);
        builder.items = relationshipOptions;
        builder.cyclic = true;
        builder.title = "关系";
        // Preselects by the current label's text; if that label is not in this filtered list,
        // indexOf gives -1.
        builder.selectedPosition = relationshipOptions.indexOf(relationshipText.getText().toString());
        builder.listener = this::applyRelationship;
        builder.create().show();
    }

    // 应用性别
    private void applyGender(DialogInterface dialog, int which) {
        // A value of -1 means no item was chosen, so the current sex is kept.
        if (which == -1) {
            return;
        }
        genderText.setText(which == 0 ? "男" : "女");
        // Index 0 ("男") is stored as 1 and index 1 ("女") as 2.
        gender = which + 1;
    }

    // 提交
    public final void submit() {
        MessageLoadingDialog loadingDialog = new MessageLoadingDialog(activity);
        loadingDialog.show();
        Observable<NullableBox<String>> flowable;
        // Without a new avatar the chain starts from an empty box, so buildChildParams gets null
        // and sends no avatar field.
        if (avatarUri == null) {
            flowable = Observable.just(new NullableBox<>(null));
        } else {
            flowable = uploadAvatar(avatarUri)
                    .subscribeOn(Schedulers.io())
                    .map(new DialogRequestExecutor<HttpResult<ResponseBean<UploadResultBean>>, NullableBox<String>>(loadingDialog) {
                        @Override
                        public NullableBox<String> apply(HttpResult<ResponseBean<UploadResultBean>> result) {
                            // A result code of 1 counts as an upload success, and the returned URL
                            // is boxed for the update request.
                            if (result.getData() != null && result.getData().getResultCode() == 1) {
                                return new NullableBox<>(result.getData().getData().getUrl());
                            } else {
                                // On failure the dialog is closed and the server message, or a
                                // fallback text, is shown; the empty box is then dropped by the
                                // filter, so no update request is sent.
                                getDialog().dismiss();
                                ToastUtil.show(getUploadActivity(EditChildFileActivity.this),
                                        result.getData() != null ? result.getData().getMsg() : "头像上传失败");
                                return new NullableBox<>(null);
                            }
                        }
                    }).filter(EditChildFileActivity::isValidResponse);
        }
        disposables.add(
                ExecuteTransformer.executeRequest(
                        SchedulerTransformer.subscribeOnBackground(flowable)
                                .map(box -> buildChildRequest((NullableBox) box))
                )
                        .subscribeOn(Schedulers.io())
                        .subscribe(
                                new ResponseConsumer<>(new DialogCallback<ChildDetailBean>(loadingDialog) {
                                    @Override
                                    public void onSuccess(ChildDetailBean body) {
                                        // Keeps the locally cached child in line with the server's
                                        // copy; event code 1 is posted for an update here and 2
                                        // after a delete.
                                        UserManager.getInstance().updateChild(body);
                                        EventBus.getDefault().post(new ChildHolder(1, body));
                                        EditChildFileActivity.this.setResult(RESULT_OK);
                                        EditChildFileActivity.this.finish();
                                    }

                                    @Override
                                    public void onStart(int requestCode) {
                                        // Closes the loading dialog when this callback starts.
                                        getDialog().dismiss();
                                    }

                                    @Override
                                    public void onFailure(int requestCode, String error) {
                                        ToastUtil.show(getSubmitActivity(EditChildFileActivity.this), error);
                                    }
                                }),
                                error -> ((Throwable) error).printStackTrace()
                        )
        );
    }

    // 应用生日
    private void applyBirthday(DatePickerDialog dialog, int year, int month, int day) {
        dialog.dismiss();
        // Shows the date unpadded, e.g. year, month 3, day 7 gives "year-3-7".
        birthdayText.setText(String.format(Locale.CHINA, "%d-%d-%d", year, month, day));
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // Calendar months are zero-based, so month - 1; the time of day stays at the current time.
        calendar.set(year, month - 1, day);
        birthday = calendar.getTimeInMillis();
        // Guesses a grade from full school years since birth minus 4. Example: born in October of
        // year Y, the start is September 1 of Y; in March of Y+9 the month gap is 9*12 + (2 - 8) =
        // 102, and 102 / 12 = 8, so age = 4, the label at index 4 is shown and grade = 5.
        int age = calculateAge(birthday, System.currentTimeMillis()) - 4;
        if (age >= 0 && age < RelationLabels.getGradeLevels().size()) {
            gradeText.setText(RelationLabels.gradeLevels.get(age));
            grade = age + 1;
        } else if (age >= RelationLabels.getGradeLevels().size()) {
            List<String> gradeLevels = RelationLabels.gradeLevels;
            gradeText.setText(gradeLevels.get(gradeLevels.size() - 1));
            grade = gradeLevels.size();
        }
    }

    // 应用年级
    private void applyGrade(PickerDialog dialog, int position) {
        dialog.dismiss();
        gradeText.setText(RelationLabels.getGradeLevels().get(position));
        // Stored as position plus one, matching what applyBirthday writes.
        grade = position + 1;
    }

    // 应用关系
    private void applyRelationship(PickerDialog dialog, int position) {
        dialog.dismiss();
        relationshipText.setText(relationshipOptions.get(position));
        // The stored code is the label's index in the full list, not its position in the filtered
        // list: if the first option sits at index 3 of getAllRelations(), relationship becomes 3.
        relationship = RelationLabels.getAllRelations().indexOf(relationshipOptions.get(position));
    }

    // 计算月份差
    public static int monthsBetween(Date start, Date end) {
        Calendar se = Calendar.getInstance();
        se.setTime(start);

        Calendar ed = Calendar.getInstance();
        ed.setTime(end);
        // Counts month boundaries crossed and ignores the day of the month, so from late January
        // to early February gives 1, and from December to January of the next year gives 12*1 + (0
        // - 11) = 1.
        return (ed.get(Calendar.YEAR) - se.get(Calendar.YEAR)) * 12 +
                ed.get(Calendar.MONTH) - se.get(Calendar.MONTH);
    }

    public final Observable<HttpResult<ResponseBean<UploadResultBean>>> uploadAvatar(Uri uri) {
        // Only uri.getPath() is used to open the File, so the Uri must be a file Uri such as the
        // crop output; the upload result is mapped through OssUploadActuator.
        return ExecuteTransformer.executeRequest(
                SchedulerTransformer.subscribeOnBackground(Observable.just(
                        new UploadConfigRequest("10000",
                                new File(uri.getPath())))))
                .map(new OssUploadActuator(null));
    }

    // 以9月1日为学年起点，计算到当前已过的整学年数
    public static int calculateAge(long birthTime, long nowTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(birthTime));

        // Moves the start to September 1, midnight, of the birth year.
        calendar.set(Calendar.MONTH, Calendar.SEPTEMBER);
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Births before September 1 count from September 1 of the previous year, e.g. a March
        // birth in year Y starts the count at September of Y-1.
        if (birthTime < calendar.getTime().getTime()) {
            calendar.add(Calendar.YEAR, -1);
        }
        // monthsBetween(...) / 12 is integer division, so the value is already whole before
        // Math.floor.
        double age = Math.floor(monthsBetween(calendar.getTime(), new Date(nowTime)) / 12);
        return Double.valueOf(age).intValue();
    }

    /**
     * Filter step in submit: only boxes holding an uploaded avatar URL pass on to the update
     * request.
     */
    public static boolean isValidResponse(NullableBox box) throws Throwable {
        return !box.isNull();
    }

    private ChildUpdateRequest buildChildRequest(NullableBox box) throws Throwable {
        // The boxed value is either an avatar URL string or null; null leads buildChildParams to
        // leave out the avatar field.
        return buildChildParams((String) box.getValue());
    }


    public final void fetchUnreadCounts(ChildDetailBean childDetail) {
        // Sends a ClearNoReadRequest scoped by a business id header and the child's id as group.
        BaseRequest request = new ClearNoReadRequest(true);
        request.addHeader("businessId", "12");
        request.addHeader("groupId", childDetail.getChildId());
        HttpTool.requestWithCallback(request, new ResponseCallback<Map<String, Integer>>() {

            @Override
            public void onStart(int requestCode) {

            }
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Map<String, Integer> body) {
                Integer total;
                // A total of 0 clears both the order and notice counters; any other total is
                // written into both. A missing total leaves them untouched.
                if (body.get("total") != null) {
                    total = body.get("total");
                    if (total == null) {
                        return;
                    }
                    if (total == 0) {
                        MessageManager.getInstance().getOrderBus().clear();
                        MessageManager.getInstance().getNoticeBus().clear();
                    } else {
                        MessageManager.getInstance().getOrderBus().setCount(total);
                        MessageManager.getInstance().getNoticeBus().setCount(total);
                    }
                }
            }

            @Override
            public void onFailure(int requestCode, String error) {
            }
        });
    }

    public final ChildUpdateRequest buildChildParams(String avatarUrl) {
        ChildUpdateRequest request = new ChildUpdateRequest();
        // Each field goes in as a string header; the name is trimmed first, and sex, grade,
        // birthday and relationship are sent as their numeric codes.
        request.addHeader("name", nameEdit.getText().toString().trim());
        request.addHeader("relationShip", String.valueOf(relationship));
        request.addHeader("birthday", String.valueOf(birthday));
        request.addHeader("sex", String.valueOf(gender));
        request.addHeader("grade", String.valueOf(grade));
        // A null or empty URL adds no avatar header at all.
        if (!TextUtils.isEmpty(avatarUrl)) {
            request.addHeader("avatar", avatarUrl);
        }
        request.addHeader("childId", String.valueOf(childDetail.getChildId()));
        return request;
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Deletes the record this screen was opened with.
        deleteChildRequest(String.valueOf(childDetail.getChildId()));
    }

    public final void deleteChildRequest(String childId) {
        BaseRequest request = new ChildDeleteRequest(true);
        request.addHeader("childId", childId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Boolean>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(Boolean body) {
                // Drops the child from the local cache, refreshes unread counts using that child's
                // id, and posts event code 2 so other screens can react to the deletion.
                UserManager.getInstance().removeChild(getChildDetail(EditChildFileActivity.this).getChildId());
                fetchUnreadCounts(childDetail);
                EventBus.getDefault().post(new ChildHolder(2, childDetail));
                EditChildFileActivity.this.setResult(RESULT_OK);
                EditChildFileActivity.this.finish();
            }

            @Override
            public void onFailure(int requestCode, String error) {
                // On failure the screen stays open and shows the server's error text.
                ToastUtil.show(getSaveActivity(EditChildFileActivity.this), error);
            }
        }));
    }

    /**
     * Static accessors let the anonymous callbacks above reach this activity's context and record.
     */
    public static Activity getUploadActivity(EditChildFileActivity editChildFileActivity) {
        return editChildFileActivity.activity;
    }

    public static Activity getSubmitActivity(EditChildFileActivity editChildFileActivity) {
        return editChildFileActivity.activity;
    }

    public static ChildDetailBean getChildDetail(EditChildFileActivity editChildFileActivity) {
        return editChildFileActivity.childDetail;
    }

    /**
     * Delegates to fetchUnreadCounts for the given record.
     */
    public static void refreshUnreadCount(EditChildFileActivity editChildFileActivity, ChildDetailBean childDetailBean) {
        editChildFileActivity.fetchUnreadCounts(childDetailBean);
     }

    public static Activity getSaveActivity(EditChildFileActivity editChildFileActivity) {
        return editChildFileActivity.activity;
    }
}
