/*
 * Lets the user create a new hobby group, or edit the one passed in the "hobby" intent extra; a
 * null extra means create mode. The form collects a name, a description, a join-permission radio,
 * an optional child selection (create mode only), a square-cropped cover and a task list. Tasks
 * come from the task market, from custom task creation and from per-item edit screens, and each of
 * these returns through onActivityResult. Saving goes through submitEdit: create mode uploads the
 * cover and sends one CreateGroupRequest that carries the tasks as JSON, while edit mode uploads
 * any new cover, sends UpdateGroupRequest, then sends the whole task list in a separate
 * SaveAllTasksRequest. Both paths return the resulting group as the "hobby" result extra and close
 * through the animated finish.
 */
package com.ixrorel.promise.activities.hobby;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixrorel.basic.error.PointException;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.task.CreateCustomizeTaskActivity;
import com.ixrorel.promise.activities.task.CreateCustomizeTaskNameActivity;
import com.ixrorel.promise.activities.task.EditTaskActivity;
import com.ixrorel.promise.activities.task.TaskMarketActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.widgets.hobby.AssociationTaskListView;
import com.ixrorel.promise.widgets.hobby.CreateHobbyTaskItemWidget;
import com.ixrorel.promise.widgets.hobby.HobbyCreateChildrenWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.GsonBuilder;
import com.yalantis.ucrop.UCrop;
import com.zhihu.matisse.MimeType;

import app.anim.AnimationCallback;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.zhihu.matisse.internal.entity.CaptureStrategy;
import app.event.HobbyHolder;
import org.greenrobot.eventbus.EventBus;
import files.NullableBox;
import app.group.request.CreateGroupRequest;
import app.group.request.UpdateGroupRequest;
import app.http2.ExecuteTransformer;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.params.OssUploadActuator;
import app.params.ResponseConsumer;
import app.params.UploadConfigRequest;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;
import io.reactivex.rxjava3.core.Observable;
import app.request3.GroupTaskRequest;
import app.request3.SaveAllTasksRequest;
import app.response.ResponseBean;
import app.rx.SchedulerTransformer;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import toast.ToastUtil;
import upload.UploadResultBean;
import user.UserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * 创建兴趣组，也可编辑已有兴趣组。
 */
public class HobbyCreateActivity extends BaseActivity {
    /**
     * Request codes for startActivityForResult and requestPermissions; each is matched by a case
     * in onActivityResult or in onRequestPermissionsResult, so they must stay distinct from each
     * other and from the literal crop case there.
     */
    public final static int REQUEST_CODE_PICK_IMAGE = 0x04;
    public final static int REQUEST_CODE_PERMISSIONS = 0x05;
    public final static int REQUEST_CODE_TASK_MARKET = 0x06;
    public final static int REQUEST_CODE_EDIT_TASK = 0x07;
    public final static int REQUEST_CODE_CREATE_CUSTOMIZE_TASK = 0x13;
    /**
     * 兴趣组修改
     */
    public HobbyBean hobby;

    /**
     * Holds the editable task list; its getTasks() result is what gets serialized into the create
     * or save-all request, so every add, update and remove made here is what the server receives
     * on save.
     */
    public AssociationTaskListView taskListView;

    public EditText nameInput;
    public EditText descriptionInput;
    public RadioGroup permissionGroup;
    public RadioButton noPermissionButton;
    public HobbyCreateChildrenWidget childrenWidget;

    /**
     * Local filesystem path of the cropped cover, null until a crop succeeds; prepareCoverUpload
     * uploads it only while the file still exists, and submitEdit requires it in create mode.
     */
    public String coverPath;
    public SimpleDraweeView coverImage;

    public SubmitButton saveButton;
    /**
     * Set to true by text edits, permission changes, task edits, deletions, market additions and a
     * newly cropped cover.
     */
    public boolean modified = false;

    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_create;
    }

    @Override
    public void initViews() {
        saveButton = findViewById(R.id.btn_save);
        coverImage = findViewById(R.id.iv_cover);
        nameInput = findViewById(R.id.input_name);
        descriptionInput = findViewById(R.id.input_description);
        permissionGroup = findViewById(R.id.rg_permission);
        noPermissionButton = findViewById(R.id.btn_permission_no);
        taskListView = findViewById(R.id.association_list_view);
        childrenWidget = findViewById(R.id.widget_child_choice);
    }

    @Override
    public boolean shouldInitData() {
        // A missing extra leaves hobby null, which puts the screen into create mode; returning
        // true lets initialization proceed in both modes.
        hobby = getIntent().getParcelableExtra("hobby");
        return true;
    }

    @Override
    public void initData() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_content).startAnimation(animation);
        // Edit mode fills the form from the existing group; the if/else below also hides the
        // children widget in this case, so the child picker is shown only when creating and the
        // user manager returns a non-null children list.
        if (hobby != null) {
            fillHobbyInfo();

            // 编辑的时候，孩子选择不显示
            childrenWidget.setVisibility(View.GONE);
        }
        // 创建的时候，显示孩子选择
        if (hobby == null && UserManager.getInstance().getChildren() != null) {
            childrenWidget.setVisibility(View.VISIBLE);
            childrenWidget.setChildren(UserManager.getInstance().getChildren());
        } else {
            childrenWidget.setVisibility(View.GONE);
        }
    }

    /**
     * 编辑时填充已有兴趣组的资料
     */
    public final void fillHobbyInfo() {
        ((TextView) findViewById(R.id.tv_title)).setText("编辑资料");
        if (hobby.getCovers() != null) {
            coverImage.setImageURI(hobby.getCovers().getUrl());
        }
        nameInput.setText(hobby.getGroupName());
        descriptionInput.setText(hobby.getIntroduce());
        // Permission 1 checks the "need" button; any other value leaves the radio group as it was,
        // and buildEditRequest maps the no-permission button back to "0" and anything else to "1".
        if (hobby.getPermission() == 1) {
            ((RadioButton) findViewById(R.id.btn_permission_need)).setChecked(true);
        }
    }

    @Override
    public void onDelayedInit() {
        // Existing tasks are fetched only in edit mode; create mode loads nothing here.
        if (hobby != null) {
            loadDefaultTasks();
        }
    }

    public final void loadDefaultTasks() {

        // Asks the server for the group's current tasks by groupId and appends them to the list
        // view on success; the start, progress and failure callbacks do nothing, and the
        // subscription is kept in disposables.
        BaseRequest request = new GroupTaskRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        disposables.add(
                HttpTool.requestWithCallback(request, new ResponseCallback<List<DefaultTaskBean>>() {

                    @Override
                    public void onStart(int requestCode) {

                    }

                    @Override
                    public void onSuccess(List<DefaultTaskBean> data) {
                        taskListView.addTasks(data);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                })
        );
    }

    @Override
    public void initListeners() {
        // 编辑任务
        taskListView.setEventListener(new CreateHobbyTaskItemWidget.ItemActionListener() {

            @Override
            public void onEdit(int position) {
                Intent intent;
                // Task type 0 opens the standard edit screen and any other type opens the custom
                // task screen; both receive the position and the task and answer with
                // REQUEST_CODE_EDIT_TASK, which replaces the item at that position.
                if (taskListView.getTasks().get(position).getTaskType() == 0) {
                    intent = new Intent(activity, EditTaskActivity.class);
                } else {
                    intent = new Intent(activity, CreateCustomizeTaskActivity.class);
                }
                intent.putExtra("position", position);
                intent.putExtra("task", taskListView.getTasks().get(position));
                startActivityForResult(intent, REQUEST_CODE_EDIT_TASK);
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }

            @Override
            public void onDelete(int position) {
                // 删除任务
                taskListView.removeTask(position);
                // Deleting only changes the local list; the server sees it when the whole list is
                // sent on save.
                modified = true;
            }
        });


        // 输入框改变监听
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                modified = true;
            }
        };
        nameInput.addTextChangedListener(textWatcher);
        descriptionInput.addTextChangedListener(textWatcher);
        permissionGroup.setOnCheckedChangeListener((group, checkedId) -> onPermissionChanged(group, checkedId));
    }

    private void onPermissionChanged(RadioGroup group, int checkId) {
        modified = true;
    }

    @Override
    public void finish() {
        // Closing is deferred: the bottom-out animation plays on the content layout and
        // super.finish runs only in onAnimationEnd, so every finish() call, including the one
        // after a successful save, closes the screen only once the animation ends.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                HobbyCreateActivity.super.finish();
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
        // Results other than RESULT_OK are ignored for all request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_IMAGE:
                    if (data == null) {
                        return;
                    }
                    // Only the first chosen image is used; it is cropped to a 1:1 ratio into a
                    // cache file named after the current time in milliseconds, so repeated picks
                    // write separate files.
                    List<Uri> uriList = Matisse.obtainResult(data);
                    if (uriList != null && uriList.size() > 0) {
                        File targetFile = new File(getCacheDir(), System.currentTimeMillis() + ".jpg");
                        UCrop ucrop = new UCrop(uriList.get(0), Uri.fromFile(targetFile));
                        ucrop.withAspectRatio(1, 1)
                                .start(activity);
                    }
                    break;
                case 69:
                    // 裁剪结果
                    if (data == null) {
                        return;
                    }
                    // The cropped file's path becomes coverPath and is previewed at once; nothing
                    // is uploaded until save.
                    Uri uri = UCrop.getOutput(data);
                    if (uri != null) {
                        coverPath = uri.getPath();
                        coverImage.setImageURI(uri);
                        modified = true;
                    }
                    break;
                case REQUEST_CODE_TASK_MARKET:
                    if (data == null) {
                        return;
                    }
                    // Tasks chosen in the market are appended as a batch; a missing extra leaves
                    // the current list untouched.
                    ArrayList<DefaultTaskBean> tasks = data.getParcelableArrayListExtra("tasks");
                    if (tasks == null) {
                        return;
                    }
                    taskListView.addTasks(tasks);
                    modified = true;
                    break;
                case REQUEST_CODE_EDIT_TASK:
                    if (data != null) {
                        // A missing "position" extra falls back to 0, which would replace the
                        // first task.
                        int position = data.getIntExtra("position", 0);
                        DefaultTaskBean taskBean = data.getParcelableExtra("task");
                        taskListView.updateTask(position, taskBean);
                        modified = true;
                    }
                    break;
                case REQUEST_CODE_CREATE_CUSTOMIZE_TASK:
                    if (data != null) {
                        DefaultTaskBean task = data.getParcelableExtra("task");
                        if (task == null) {
                            return;
                        }
                        // New custom tasks are tagged through setExtra before being appended to
                        // the list.
                        task.setExtra("新增任务");
                        taskListView.addTask(task);
                    }
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_save:
                submitEdit();
                break;
            case R.id.btn_close:
                finish();
                break;
            case R.id.iv_cover:
                pickCoverImage();
                break;
            case R.id.btn_add_new_task:
                // 打开任务市场选择任务
                openTaskMarket();
                break;
            case R.id.btn_create_customize_task:
                // 创建一个自定义任务
                openCreateCustomizeTask();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // Both grant results, CAMERA and storage, must be granted before the picker reopens.
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                // Calling pickCoverImage again re-checks both permissions and then opens the
                // picker; on a denial nothing happens, and the user has to tap the cover again.
                pickCoverImage();
            }
        }
    }

    /**
     * 校验输入后提交，新建或编辑
     */
    public final void submitEdit() {
        // Checks run in the order name, description, cover, and the first failure shows a toast
        // and stops; the cover is required only when creating, while an edit without a new cover
        // sends no cover header.
        if (nameInput.length() == 0) {
            ToastUtil.show(activity, "请输入名字");
            return;
        }
        if (descriptionInput.length() == 0) {
            ToastUtil.show(activity, "请输入描述");
            return;
        }
        if (hobby == null && (coverPath == null || !new File(coverPath).exists())) {
            ToastUtil.show(activity, "请输入封面");
            return;
        }
        if (hobby == null) {
            submitCreate();
            return;
        }
        // Edit pipeline: prepareCoverUpload emits the uploaded URL or an empty box,
        // uploadCoverAndEdit turns that into an UpdateGroupRequest and unwraps its response,
        // handleEditResult checks it and builds the SaveAllTasksRequest, and the outer
        // executeRequest sends that last request, whose result reaches the callback below on the
        // main thread.
        saveButton.startLoading();
        disposables.add(
                ExecuteTransformer.executeRequest(
                        SchedulerTransformer.applyScheduler(
                                uploadCoverAndEdit(prepareCoverUpload())
                                        .map(this::handleEditResult))
                ).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseConsumer<>(new ResponseCallback<Void>() {
                            @Override
                            public void onStart(int requestCode) {
                                saveButton.stopLoading();
                            }

                            @Override
                            public void onSuccess(Void data) {
                                finish();
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtil.show(activity, message);
                            }
                        }), error -> onEditError((Throwable) error))
        );
    }


    private SaveAllTasksRequest handleEditResult(ResponseBean<HobbyBean> responseBean) throws Throwable {
        if (responseBean.getResultCode() != 1) {
            throw new PointException(responseBean.getMsg());
        }
        hobby = responseBean.getData();
        Intent intent = new Intent();
        intent.putExtra("hobby", hobby);
        setResult(Activity.RESULT_OK, intent);
        GsonBuilder gson = new GsonBuilder();
        gson.excludeFieldsWithoutExposeAnnotation();
        SaveAllTasksRequest request = new SaveAllTasksRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("json", gson.create().toJson(taskListView.getTasks()));
        return request;
    }

    /**
     * Receives stream errors from submitEdit, including the PointException thrown by
     * extractCoverUrl or handleEditResult.
     */
    private void onEditError(Throwable e) throws Throwable {
        // Every error stops the loading state, on the UI thread, and is printed. Errors other than
        // a PointException also show a toast.
        runOnUiThread(() -> {
            resetSubmitAfterEditError();
            if (!(e instanceof PointException)) {
                ToastUtil.show(activity, "保存失败");
            }
        });
        e.printStackTrace();
    }

    /**
     * With no usable local cover it emits an empty box at once, with no network call. Otherwise it
     * builds an upload config request for the file, runs it, passes the result through
     * OssUploadActuator, and switches to the main thread before extractCoverUrl, which may show a
     * toast.
     */
    public final Observable<NullableBox<String>> prepareCoverUpload() {
        if (coverPath == null || !new File(coverPath).exists()) {
            return Observable.just(new NullableBox<>(null));
        }
        return ExecuteTransformer.executeRequest(
                SchedulerTransformer.applyScheduler(
                        Observable.just(new UploadConfigRequest("10001", new File(coverPath)))
                )
        ).map(new OssUploadActuator(null))
                .observeOn(AndroidSchedulers.mainThread())
                .map(result -> extractCoverUrl((HttpResult<ResponseBean<UploadResultBean>>) result));
    }

    /**
     * Maps the cover box to an UpdateGroupRequest, executes it, and strips the HttpResult wrapper
     * so the caller works with the ResponseBean directly.
     */
    public final Observable<ResponseBean<HobbyBean>> uploadCoverAndEdit(Observable<NullableBox<String>> coverUpload) {
        return ExecuteTransformer.executeRequest(
                SchedulerTransformer.applyScheduler(
                        coverUpload.map(value -> buildEditRequest(value))
                )
        ).map(result -> ((HttpResult<ResponseBean<HobbyBean>>) result).getData());
    }

    /**
     * A non-1 upload result shows the server message here and then throws PointException, so the
     * error handlers skip their generic toast and the user sees one message; on success the box
     * holds the uploaded URL.
     */
    private NullableBox<String> extractCoverUrl(HttpResult<ResponseBean<UploadResultBean>> result) throws Throwable {
        if (result.getData().getResultCode() != 1) {
            ToastUtil.show(activity, result.getData().getMsg());
            throw new PointException("上传图片失败");
        }
        return new NullableBox<>(result.getData().getData().getUrl());
    }

    /**
     * The cover header is added only when a new cover was uploaded; permission is "0" when the
     * no-permission button is checked and "1" otherwise, so a group loaded with permission 1 and
     * left unchanged sends "1".
     */
    private UpdateGroupRequest buildEditRequest(NullableBox<String> cover) throws Throwable {
        UpdateGroupRequest request = new UpdateGroupRequest(isVisible());
        if (!cover.isNull()) {
            request.addHeader("cover", cover.getValue());
        }
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("groupName", nameInput.getText().toString());
        request.addHeader("introduce", descriptionInput.getText().toString());
        request.addHeader("permission", noPermissionButton.isChecked() ? "0" : "1");
        return request;
    }

    private void resetSubmitAfterEditError() {
        saveButton.stopLoading();
    }

    /**
     * 提交创建
     */
    public final void submitCreate() {
        // The create pipeline is shorter: the cover upload result is mapped straight into one
        // CreateGroupRequest that carries the form fields, the selected child ids and the tasks,
        // so the group and its tasks go out in a single request after the upload.
        saveButton.startLoading();
        disposables.add(
                ExecuteTransformer.executeRequest(
                        SchedulerTransformer.applyScheduler(
                                prepareCoverUpload().map(this::buildCreateRequest)
                        )
                ).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new ResponseConsumer<>(new ResponseCallback<HobbyBean>() {
                            @Override
                            public void onStart(int requestCode) {
                                saveButton.stopLoading();
                            }

                            @Override
                            public void onSuccess(HobbyBean data) {
                                // 通知兴趣组已创建
                                EventBus.getDefault().post(new HobbyHolder(1, data));
                                // The created group is also returned to the caller as the "hobby"
                                // extra, the same key the edit path uses.
                                Intent intent = new Intent();
                                intent.putExtra("hobby", data);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFailure(int code, String message) {
                                ToastUtil.show(activity, message);
                            }
                        }), error -> onCreateError((Throwable) error))
        );
    }

    private CreateGroupRequest buildCreateRequest(NullableBox<String> cover) throws Throwable {
        GsonBuilder gson = new GsonBuilder();
        gson.excludeFieldsWithoutExposeAnnotation();
        CreateGroupRequest request = new CreateGroupRequest(isVisible());
        if (!cover.isNull()) {
            request.addHeader("cover", cover.getValue());
        }
        request.addHeader("groupName", nameInput.getText().toString());
        request.addHeader("introduce", descriptionInput.getText().toString());
        request.addHeader("permission", noPermissionButton.isChecked() ? "0" : "1");
        request.addHeader("childIds", childrenWidget.getSelectedChildIds());
        request.addHeader("json", gson.create().toJson(taskListView.getTasks()));
        return request;
    }

    /**
     * Works like onEditError: the loading state is reset on the UI thread, errors other than
     * PointException get a generic creation-failure toast, and the stack trace is printed.
     */
    private void onCreateError(Throwable e) throws Throwable {
        runOnUiThread(() -> {
            resetSubmitAfterCreateError();
            if (!(e instanceof PointException)) {
                ToastUtil.show(activity, "创建失败");
            }
        });
        e.printStackTrace();
    }

    private void resetSubmitAfterCreateError() {
        saveButton.stopLoading();
    }

    /**
     * 创建一个自定义任务
     */
    public final void openCreateCustomizeTask() {
        // Sends the current tasks as "task_array"; the new task comes back under
        // REQUEST_CODE_CREATE_CUSTOMIZE_TASK and is appended there.
        Intent intent = new Intent(activity, CreateCustomizeTaskNameActivity.class);
        intent.putExtra("task_array", taskListView.getTasks());
        startActivityForResult(intent, REQUEST_CODE_CREATE_CUSTOMIZE_TASK);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    /**
     * 打开任务市场
     */
    public final void openTaskMarket() {
        // Same "task_array" hand-off as the custom task screen, but the reply is a list of tasks
        // appended in the REQUEST_CODE_TASK_MARKET case; this launch plays no alpha transition.
        Intent intent = new Intent(activity, TaskMarketActivity.class);
        intent.putExtra("task_array", taskListView.getTasks());
        startActivityForResult(intent, REQUEST_CODE_TASK_MARKET);

    }

    /**
     * 挑选封面
     */
    public final void pickCoverImage() {
        // From API 23 on, runtime permissions are checked; if either camera or storage read is
        // missing, both are requested, and the picker opens only from onRequestPermissionsResult
        // once both are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{
                        Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                }, REQUEST_CODE_PERMISSIONS);
                return;
            }
        }
        // The picker allows one JPEG or PNG with camera capture enabled; captured photos use a
        // FileProvider authority made of the package name plus ".file.provider", which has to
        // match a provider declared for the app.
        SelectionCreator builder = Matisse.from(this).choose(EnumSet.of(MimeType.JPEG, MimeType.PNG));
        // Several options are written straight onto the shared SelectionSpec singleton instead of
        // through the builder; they are set after choose() created the builder and before
        // forResult launches the picker.
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().countable = true;
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().showPreview = false;
        builder = builder.maxSelectable(1);
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().capture = true;
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().captureStrategy = new CaptureStrategy(false, getPackageName() + ".file.provider", null);
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().orientation = 1;
        builder = builder.thumbnailScale(0.85f);
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().themeId = R.style.Matisse_White;
        builder.forResult(REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public String getPageTitle() {
        return "兴趣组创建或编辑";
    }
}
