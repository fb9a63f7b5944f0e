/*
 * Edits an existing child's profile (name, gender, birthday, grade, relationship and avatar) and
 * submits the changes as one update request. The child arrives as the parcelable "childBean" extra
 * read in shouldInitData, and initData copies its values into the gender, grade, birthday and
 * relationship fields and their labels. Each picker callback rewrites one field and its label, and
 * choosing a birthday also derives a grade. A new avatar goes through a permission check, then the
 * Matisse picker, then a square UCrop crop into avatarUri. submit validates the fields, uploads
 * the avatar if one was chosen, builds a ChildUpdateRequest with the resulting URL, and on success
 * updates UserManager, posts events and closes with an animation.
 */
package com.ixrorel.promise.ui.sign;

import user.UserManager;
import app.dialog.ActionSheetDialog;
import app.dialog.StyledText;
import app.util.RelationLabels;
import app.share.MessageLoadingDialog;
import app.anim.AnimationCallback;
import app.datepicker.DatePickerDialog;
import app.datepicker.PickerDialog;
import app.dimen.TimeUtils;
import app.event.ChildHolder;
import app.http2.DialogCallback;
import app.http2.DialogRequestExecutor;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.SchedulerTransformer;
import app.binding.ChildBinder;
import app.params.OssUploadActuator;
import app.params.ResponseConsumer;
import app.params.UploadConfigRequest;
import io.reactivex.rxjava3.core.Observable;
import app.request.ChildUpdateRequest;
import app.response.ResponseBean;
import toast.ToastUtil;
import upload.UploadResultBean;

import android.Manifest;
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
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.MimeType;

import files.NullableBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public class ChildFingerActivity extends BaseActivity {

    /**
     * Request code for the Matisse image picker; onActivityResult matches on it to start cropping.
     */
    public final static int REQUEST_CODE_CHOOSE_IMAGE = 1;
    /**
     * Request code for the camera and storage request made in pickAvatar;
     * onRequestPermissionsResult checks it.
     */
    public final static int REQUEST_CODE_PERMISSIONS = 2;

    public SimpleDraweeView avatarView;
    public EditText nameInput;
    public TextView genderView;
    public TextView birthdayView;
    public TextView gradeView;
    public TextView relationView;

    public TextView parentNameView;


    /**
     * Holds the cropped avatar file and stays null until a crop succeeds; while it is null, submit
     * skips the upload and sends no avatar field.
     */
    public Uri avatarUri;

    /**
     * Set from the intent in shouldInitData; initData and buildParams dereference it, so both rely
     * on that method having found the extra.
     */
    public ChildDetailBean childBean;

    /**
     * -1 means not chosen; 1 is male and 2 is female, the mapping used by initData and
     * onGenderPicked.
     */
    public int gender = -1;
    /**
     * A 1-based position in RelationLabels' grade levels, or -1 when unset; submit rejects values
     * below 1.
     */
    public int grade = -1;
    /**
     * An index into RelationLabels.getAllRelations(), or -1 when unset.
     */
    public int relationship = -1;

    // 出生日期的时间戳
    public long birthday;

    /**
     * The list shown by the most recent showRelationPicker call; onRelationPicked indexes into it,
     * so it has to be the same list the dialog displayed.
     */
    public List<String> relationOptions;


    /**
     * Counts whole school years: the birthday is moved to midnight on September 1 of its year, or
     * of the previous year if born before that day, then the calendar-month gap to currentTime is
     * divided by 12. Born in March of year Y anchors to September 1 of Y−1, and October of Y+7
     * gives 8*12 + (9−8) = 97 months, which is 8. Born in October of Y anchors to Y and gives 85
     * months, which is 7.
     */
    public static int getAgeInYears(long birthday, long currentTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(birthday));
        // 以出生当年的九月一日为起点，出生在此之前则退回到上一年
        calendar.set(Calendar.MONTH, 8);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // Both sides are epoch milliseconds, so a birth at exactly midnight on September 1 keeps
        // that year's anchor.
        if (birthday < calendar.getTime().getTime()) {
            calendar.add(Calendar.YEAR, -1);
        }

        // monthsBetween returns an int, so dividing by 12 already drops the remainder before floor
        // runs.
        return Double.valueOf(Math.floor(monthsBetween(calendar.getTime(), new Date(currentTime)) / 12)).intValue();
    }

    /**
     * 计算两个时间差，返回的是的月数
     */
    public static int monthsBetween(Date current, Date target) {

        Calendar currentTime = Calendar.getInstance();
        currentTime.setTime(current);

        Calendar targetTime = Calendar.getInstance();
        targetTime.setTime(target);

        // Only year and month fields count, so any day in January to any day in February of the
        // same year is 1; an earlier target gives a negative result.
        return (targetTime.get(Calendar.YEAR) - currentTime.get(Calendar.YEAR)) * 12
                + targetTime.get(Calendar.MONTH) - currentTime.get(Calendar.MONTH);
    }

    /**
     * 提交修改
     */
    public final void submit() {

        // The three checks stop at the first failure and show one toast each; nothing is sent and
        // no dialog opens.
        if (TextUtils.isEmpty(nameInput.getText().toString().trim())) {
            ToastUtil.show(activity, "请填写姓名");
            return;
        }
        // Rejects both the unset -1 and any non-positive sex value copied from childBean.
        if (gender <= 0) {
            ToastUtil.show(activity, "请选择性别");
            return;
        }
        // Also catches the -1 that onBirthdaySet stores for a child too young to have a grade.
        if (grade < 1) {
            ToastUtil.show(activity, "请选择年级");
            return;
        }

        // The same dialog goes to the upload mapper and to the DialogCallback, and each may
        // dismiss it.
        MessageLoadingDialog dialog = new MessageLoadingDialog(activity);

        dialog.show();

        Observable<NullableBox<String>> flowable;
        // With no new avatar, the stream emits one empty box, so the update is built without an
        // avatar field.
        if (avatarUri == null) {
            flowable = Observable.just(new NullableBox<>(null));
        } else {
            flowable = uploadAvatar(avatarUri)
                    .subscribeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .map(new DialogRequestExecutor<HttpResult<ResponseBean<UploadResultBean>>, NullableBox<String>>(dialog) {
                        @Override
                        public NullableBox<String> apply(HttpResult<ResponseBean<UploadResultBean>> responseBeanHttpResult) throws Throwable {
                            // A missing body or a result code other than 1 counts as failure: the
                            // dialog closes, the server message or a fallback is shown, and an
                            // empty box is returned, which the filter drops so no update request
                            // follows.
                            if (responseBeanHttpResult.getData() == null || responseBeanHttpResult.getData().getResultCode() != 1) {
                                getDialog().dismiss();
                                ToastUtil.show(activity,
                                        responseBeanHttpResult.getData() != null ? responseBeanHttpResult.getData().getMsg() : "头像上传失败");
                                return new NullableBox<>(null);
                            } else {
                                // On success the uploaded file's URL becomes the avatar value for
                                // buildParams.
                                return new NullableBox<>(responseBeanHttpResult.getData().getData().getUrl());
                            }
                        }
                    }).filter(ChildFingerActivity::isPresent);
        }
        // The box stream, avatar or not, is mapped to a ChildUpdateRequest, run through
        // ExecuteTransformer.executeRequest and observed on the main thread; the subscription
        // joins disposables, and stream errors are only printed.
        disposables.add(
                ExecuteTransformer.executeRequest(
                        SchedulerTransformer
                                .subscribeOnBackground(flowable)
                                .map(box -> toParams((NullableBox) box)))
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(
                                new ResponseConsumer<ChildDetailBean>(new DialogCallback<ChildDetailBean>(dialog) {
                                    @Override
                                    public void onSuccess(ChildDetailBean responseBean) {
                                        // The cached child is replaced before the two ChildHolder
                                        // events (code 1 with the new bean, then code 4) are
                                        // posted.
                                        UserManager.getInstance().updateChild(responseBean);
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new ChildHolder(1, responseBean));

                                        org.greenrobot.eventbus.EventBus.getDefault().post(new ChildHolder(4));
                                        // RESULT_OK tells the caller the child changed; finish
                                        // then plays the exit animation first.
                                        setResult(RESULT_OK);
                                        finish();
                                    }

                                    @Override
                                    public void onStart(int startCount) {
                                        getDialog().dismiss();
                                    }

                                    @Override
                                    public void onFailure(int code, String message) {
                                        // A server-side failure shows the returned message and
                                        // leaves the screen open for another try.
                                        ToastUtil.show(activity, message);
                                    }
                                }),
                                error -> ((Throwable) error).printStackTrace()
                        )
        );

    }

    /**
     * Builds an upload request from the cropped file and maps its result through
     * OssUploadActuator. uri.getPath() gives the file path only because the crop destination in
     * onActivityResult is a file Uri made by Uri.fromFile.
     */
    public final Observable<HttpResult<ResponseBean<UploadResultBean>>> uploadAvatar(Uri uri) {
        return ExecuteTransformer
                .executeRequest(
                        SchedulerTransformer
                                .subscribeOnBackground(
                                        Observable.just(
                                                new UploadConfigRequest(
                                                        "10000",
                                                        // 文件
                                                        new File(uri.getPath())
                                                )
                                        ))
                ).map(
                        new OssUploadActuator(
                                null
                        )
                );
    }


    @Override
    public void initViews() {
        // These fields stay null until this runs, and initData, the listeners and submit all read
        // them.
        avatarView = findViewById(R.id.iv_avatar);
        nameInput = findViewById(R.id.edit_name);
        genderView = findViewById(R.id.btn_gender);
        birthdayView = findViewById(R.id.btn_change_birthday);
        gradeView = findViewById(R.id.btn_grade);
        relationView = findViewById(R.id.btn_relationship);
        parentNameView = findViewById(R.id.parent_name);
    }

    @Override
    public void initData() {
        // Slides the content in from the bottom; finish plays the matching slide-out.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_content).startAnimation(animation);
        // The placeholder is set first, and ChildBinder.bindAvatar then applies the child's own
        // avatar.
        avatarView.setImageResource(R.drawable.iv_edit_profile_holder);

        // Copying the server values here means an untouched form submits them back unchanged.
        gender = childBean.getSex();
        grade = childBean.getGrade();
        birthday = childBean.getBirthday();
        this.relationship = childBean.getRelationShip();

        nameInput.setText(childBean.getName());
        // Same text as the name watcher in initListeners, so change both together.
        parentNameView.setText(String.format(Locale.CHINA, "请约定人 %s 按下手印", childBean.getName()));

        ChildBinder.bindAvatar(childBean, avatarView);
        // A sex value other than 1 or 2 leaves the label empty, and submit then blocks on the
        // gender check if the value is not positive.
        if (childBean.getSex() == 1) {
            genderView.setText("男");
        } else if (childBean.getSex() == 2) {
            genderView.setText("女");
        }
        // A zero birthday counts as unset and keeps the layout's text; showBirthdayPicker then
        // proposes a default date.
        if (childBean.getBirthday() > 0) {
            birthdayView.setText(TimeUtils.formatDate(childBean.getBirthday()));
        }

        // The grade label is only filled when RelationLabels returns a name for the stored grade.
        if (!TextUtils.isEmpty(RelationLabels.getGradeName(grade))) {
            gradeView.setText(RelationLabels.getGradeName(grade));
        }

        // An unset relationship (-1) leaves the label empty here.
        if (this.relationship >= 0) {
            relationView.setText(RelationLabels.getRelationName(this.relationship));
        }
    }

    @Override
    public void finish() {
        // The real finish is deferred until the slide-out ends, so the activity stays visible
        // while the animation runs and closes with a fade transition.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The outer class's super is called directly, because calling finish() here would
                // re-enter this override and start the animation again.
                ChildFingerActivity.super.finish();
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

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or crop returns no OK result, so avatarUri and the preview stay as
        // they were.
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_CHOOSE_IMAGE:
                    List<Uri> list = com.zhihu.matisse.Matisse.obtainResult(data);
                    if (list != null && list.size() > 0) {
                        // The crop target is a timestamp-named JPEG in the external cache, and
                        // uploadAvatar later reads it by path.
                        File croppedFile = new File(getExternalCacheDir(), System.currentTimeMillis() + ".jpg");

                        Uri sourceUri = list.get(0);
                        Uri destinationUri = Uri.fromFile(croppedFile);
                        // Only the first selected image is used; it is cropped square and the
                        // result returns under UCrop.REQUEST_CROP.
                        UCrop.of(
                                sourceUri,
                                destinationUri
                        )
                                .withAspectRatio(1, 1)
                                .start(activity);
                    }
                    break;
                case UCrop.REQUEST_CROP:
                    // 成功裁剪
                    avatarUri = UCrop.getOutput(data);
                    // The preview updates at once, but the upload waits until submit.
                    avatarView.setImageURI(avatarUri);
                    validateName();
                    break;
            }
        }
    }

    @Override
    public void initListeners() {
        // Keeps the fingerprint prompt in step with each edit of the name; the text has to match
        // the format used in initData.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                parentNameView.setText(
                        String.format(
                                Locale.CHINA,
                                "请约定人 %s 按下手印",
                                nameInput.getText()
                        )
                );
                validateName();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Logs a cancel-by-back-key analytics event; the back button logs a different label under
        // the same event id.
        MobclickAgent.onEvent(getApplicationContext(), "create_child_save", "取消-返回键");
        // 结束
        super.onBackPressed();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_avatar:
                // 拍头像
                pickAvatar();
                break;
            case R.id.btn_gender:
                // 设置性别
                showGenderPicker();
                break;
            case R.id.btn_change_birthday:
                // 设置生日
                showBirthdayPicker();
                break;
            case R.id.btn_relationship:
                showRelationPicker();
                break;
            case R.id.btn_grade:
                // 设置年级
                showGradePicker();
                break;
            case R.id.btn_back:
                // Logs a cancel analytics event before the animated finish.
                MobclickAgent.onEvent(getApplicationContext(), "create_child_save", "取消-按钮");
                // 回退
                finish();
                break;
            case R.id.iv_real:
                // 提交
                submit();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求权限
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Exactly two results are expected, one per permission requested in pickAvatar; an
            // empty array from an interrupted request also ends here.
            if (grantResults.length != 2) {
                ToastUtil.show(activity, "请授权");
                return;
            }
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Re-entering pickAvatar now passes its permission check and opens the picker.
                pickAvatar();
            } else {
                ToastUtil.show(activity, "请授权");
            }
        }
    }

    /**
     * 选择头像
     */
    public final void pickAvatar() {
        // Runtime permission checks only apply from Android M; older versions go straight to the
        // picker. Both camera and storage are needed because the picker allows capture as well as
        // gallery choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (
                checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ||
                        checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_PERMISSIONS);
        } else {
            // 配置并打开图片选择器
            com.zhihu.matisse.SelectionCreator creator = com.zhihu.matisse.Matisse.from(this).choose(EnumSet.of(MimeType.JPEG, MimeType.PNG));
            com.zhihu.matisse.internal.entity.SelectionSpec spec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
            spec.showSingleMediaType = true;
            spec.countable = false;
            // One image at most, with no count badges and one media type shown.
            com.zhihu.matisse.SelectionCreator limitedCreator = creator.maxSelectable(1);
            com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().capture = true;
            // The authority built from the package name must match a FileProvider the app
            // declares, or capturing a photo cannot hand the camera a file.
            com.zhihu.matisse.internal.entity.CaptureStrategy captureStrategy = new com.zhihu.matisse.internal.entity.CaptureStrategy(false, getPackageName() + ".file.provider", null);
            com.zhihu.matisse.internal.entity.SelectionSpec limitedSpec = com.zhihu.matisse.internal.entity.SelectionSpec.getInstance();
            limitedSpec.captureStrategy = captureStrategy;
            limitedSpec.orientation = 1;
            com.zhihu.matisse.SelectionCreator scaledCreator = limitedCreator.thumbnailScale(0.85f);
            com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().themeId = R.style.Matisse_White;
            // The chosen image comes back in onActivityResult under REQUEST_CODE_CHOOSE_IMAGE.
            scaledCreator.forResult(REQUEST_CODE_CHOOSE_IMAGE);
        }
    }

    /**
     * month arrives 1-based, so the label shows it as given and the Calendar call subtracts one;
     * the stored millis keep the current time of day, since only year, month and day are set.
     */
    private void onBirthdaySet(DatePickerDialog dialog, int year, int month, int day) {
        dialog.dismiss();
        birthdayView.setText(String.format(Locale.CHINA, "%d-%d-%d", year, month, day));
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        calendar.set(year, month - 1, day);
        birthday = calendar.getTimeInMillis();

        // Grade index = school-year age − 4: age 6 gives index 2, saved as grade 3. Ages past the
        // last level clamp to the last label with grade = list size, and ages under 4 clear the
        // label and set -1, which submit rejects.
        int myGrade = getAgeInYears(birthday, System.currentTimeMillis()) - 4;
        if (myGrade < 0 || myGrade >= RelationLabels.getGradeLevels().size()) {
            if (myGrade >= RelationLabels.getGradeLevels().size()) {
                gradeView.setText(RelationLabels.gradeLevels.get(RelationLabels.gradeLevels.size() - 1));
                grade = RelationLabels.gradeLevels.size();
            } else {
                gradeView.setText("");
                grade = -1;
            }
        } else {
            gradeView.setText(RelationLabels.gradeLevels.get(myGrade));
            grade = myGrade + 1;
        }
        validateName();
    }

    /**
     * 性别选择事件
     */
    private void onGenderPicked(DialogInterface dialog, int which) {
        // which of -1 leaves gender as it was; index 0 maps to 1 (男) and index 1 maps to 2 (女).
        if (which != -1) {
            genderView.setText(which == 0 ? "男" : "女");
            gender = which + 1;
        }
        validateName();
    }

    /**
     * 年级选择事件
     */
    private void onGradePicked(PickerDialog dialog, int position) {
        dialog.dismiss();
        gradeView.setText(RelationLabels.getGradeLevels().get(position));
        // position + 1 keeps the 1-based convention that onBirthdaySet also uses.
        grade = position + 1;
        validateName();
    }


    private void onRelationPicked(PickerDialog dialog, int position) {
        dialog.dismiss();
        // The label is looked up in the full relation list, so positions from the son or daughter
        // lists map to one shared index; a label missing from the full list gives -1.
        relationView.setText(relationOptions.get(position));
        relationship = RelationLabels.getAllRelations().indexOf(relationOptions.get(position));
    }

    /**
     * 显示生日选择条
     */
    public final void showBirthdayPicker() {
        // 显示选择生日选择器
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        // The picker spans the last 18 years. With no birthday it starts on January 1 six years
        // ago; otherwise it starts at the stored date, with the month made 1-based.
        int year = calendar.get(Calendar.YEAR);
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder<>(activity);
        builder.title = "出生日期";
        builder.startYear = year - 18;
        builder.endYear = year;
        if (birthday == 0) {
            year -= 6;
            builder.setSelectedDate(year, 1, 1);
        } else {
            calendar.setTime(new Date(birthday));
            builder.setSelectedDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        }
        builder.cyclic = true;
        builder.listener = this::onBirthdaySet;
        builder.create().show();
    }


    public final void showRelationPicker() {
        // The options depend on the chosen gender, and the list is kept in relationOptions so
        // onRelationPicked reads the same one.
        if (gender == 1) {
            relationOptions = RelationLabels.getSonRelations();
        } else if (gender == 2) {
            relationOptions = RelationLabels.getDaughterRelations();
        } else {
            relationOptions = RelationLabels.getAllRelations();
        }
        PickerDialog.Builder builder = new PickerDialog.Builder<>(activity);
        builder.items = relationOptions;
        builder.cyclic = true;
        // This is -1 when the current label is not in this list, for example after the gender
        // changes.
        builder.selectedPosition = relationOptions.indexOf(relationView.getText().toString());
        builder.title = "身份";
        builder.listener = this::onRelationPicked;
        builder.create().show();
    }

    /**
     * 显示性别选择条
     */
    public final void showGenderPicker() {
        // Item order 男 then 女 matches the index mapping in onGenderPicked.
        ActionSheetDialog.ActionSheetBuilder builder = new ActionSheetDialog.ActionSheetBuilder(activity);
        builder.cancelItem = new StyledText("取消");
        builder.items = new StyledText[]{new StyledText("男"), new StyledText("女")};
        builder.itemListener = (dialog, index) -> this.onGenderPicked(dialog, index);
        builder.create().show();
    }

    /**
     * 显示年级选择条
     */
    public final void showGradePicker() {
        PickerDialog.Builder builder = new PickerDialog.Builder<>(activity);
        builder.items = RelationLabels.getGradeLevels();
        builder.cyclic = true;
        // The current grade is found by its label text, and only when a label is showing.
        if (!TextUtils.isEmpty(gradeView.getText())) {
            builder.selectedPosition = RelationLabels.gradeLevels.indexOf(gradeView.getText().toString());
        }
        builder.listener = (dialog, position) -> this.onGradePicked(dialog, position);
        builder.create().show();
    }

    /**
     * 检查姓名是否为空（结果未使用）
     */
    public final void validateName() {
        // 验证姓名
        TextUtils.isEmpty(nameInput.getText().toString().trim());
    }

    /**
     * Every value is sent as a string. birthday is epoch millis, and unset fields are sent as -1.
     * avatar is added only for a non-empty URL, so a null from the no-avatar path leaves it out.
     * childId names the child being updated.
     */
    public final ChildUpdateRequest buildParams(String avatarUrl) {
        ChildUpdateRequest config = new ChildUpdateRequest();
        config.addHeader("name", nameInput.getText().toString().trim());
        config.addHeader("birthday", String.valueOf(birthday));
        config.addHeader("sex", String.valueOf(this.gender));
        config.addHeader("grade", String.valueOf(this.grade));
        config.addHeader("relationShip", String.valueOf(this.relationship));

        if (!TextUtils.isEmpty(avatarUrl)) {
            config.addHeader("avatar", avatarUrl);
        }
        config.addHeader("childId", String.valueOf(childBean.getChildId()));

        return config;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_child_finger;
    }

    @Override
    public boolean shouldInitData() {
        // initData and buildParams dereference childBean, so they depend on this returning true.
        childBean = getIntent().getParcelableExtra("childBean");
        return childBean != null;
    }

    /**
     * Used as the filter that drops the empty box from a failed upload.
     */
    public static boolean isPresent(NullableBox<String> box) throws Throwable {
        return !box.isNull();
    }

    /**
     * Unwraps the box for buildParams; a null value means no avatar field.
     */
    private ChildUpdateRequest toParams(NullableBox<String> url) throws Throwable {
        return buildParams(url.getValue());
    }

}
