/*
 * Lets the user create a new custom task, or edit one passed in the launching intent, keeping
 * every edit in a single DefaultTaskBean held in the task field. shouldInitData reads the intent
 * extras and fills in defaults when no task arrives. onDelayedInit copies the bean into the
 * inputs, then loads icons on a background thread and categories over HTTP. The handlers
 * registered in initListeners write each widget change straight back into the bean. On save, an
 * edited task is returned to the caller directly, while a new one is validated and sent to the
 * server first; the result intent carries the received position and the bean.
 */
package com.ixrorel.promise.activities.task;

import app.util.TaskTextFormatter;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.beans.task.OptionBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.library.view.SubmitButton;
import com.ixrorel.promise.widgets.EditTaskCycleWidget;
import com.ixrorel.promise.widgets.EditTaskOptionWidget;
import com.ixrorel.promise.widgets.TimingWidget;
import com.google.gson.GsonBuilder;

import app.recycler.GridSpacingDecoration;
import app.recycler.StartSpacingDecoration;

import app.adapter.IconSelectAdapter;
import app.adapter.TaskDateAdapter;

import app.bean.FileItem;

import java.util.List;
import java.util.Locale;

import app.dimen.DensityUtils;

import api.request.TaskCategoryRequest;

import app.http2.SchedulerTransformer;
import app.http2.ResponseCallback;
import app.http2.HttpTool;

import app.bootstrap.IconPackLoader;

import app.recycler.GridOffsetDecoration;
import app.recycler.EdgeSpacingDecoration;

import app.bean.task.DefaultCategoryBean;

import app.params.BaseRequest;
import app.request.TaskCreateRequest;

import app.anim.AnimationCallback;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import toast.ToastUtil;

/**
 * 自定义任务创建编辑界面
 */
public class CreateCustomizeTaskActivity extends BaseActivity {

    /**
     * True only when a task extra arrived; it changes the title and makes the save button return
     * the bean locally instead of sending the create request.
     */
    public boolean isEditing;

    public SubmitButton saveButton;
    public EditText nameInput;
    public EditText descriptionInput;
    public RecyclerView iconList;
    public EditTaskOptionWidget rewardWidget;
    public EditTaskOptionWidget punishWidget;
    public EditTaskCycleWidget cycleWidget;
    public EditTaskOptionWidget frequencyWidget;
    public TimingWidget timingWidget;
    public RecyclerView tagList;
    public CheckBox checkBox;

    public IconSelectAdapter iconAdapter;
    public TaskDateAdapter tagAdapter;

    /**
     * Mutable model shared by every listener and both network callbacks; a successful create
     * replaces it with the bean the server returns.
     */
    public DefaultTaskBean task;
    /**
     * Position from the intent extra, or 0 when absent, sent back unchanged in the result intent.
     */
    public int taskPosition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_customize_task;
    }

    @Override
    public String getPageName() {
        return "自定义任务创建编辑";
    }

    @Override
    public void initViews() {
        saveButton = findViewById(R.id.btn_save);
        nameInput = findViewById(R.id.input_name);
        descriptionInput = findViewById(R.id.input_description);
        iconList = findViewById(R.id.list_icons);
        rewardWidget = findViewById(R.id.widget_option_reward);
        punishWidget = findViewById(R.id.widget_option_punish);
        cycleWidget = findViewById(R.id.widget_edit_task_cycle);
        frequencyWidget = findViewById(R.id.widget_option_frequency);
        timingWidget = findViewById(R.id.widget_timing);
        tagList = findViewById(R.id.list_tags);
        checkBox = findViewById(R.id.checkbox);

    }

    @Override
    public boolean shouldInitData() {
        // 接收
        taskPosition = getIntent().getIntExtra("position", 0);
        // A missing extra yields null, which marks this screen as creating rather than editing.
        task = getIntent().getParcelableExtra("task");
        isEditing = task != null;

        iconAdapter = new IconSelectAdapter();
        tagAdapter = new TaskDateAdapter(activity);

        // Defaults for a new task: reward value 1, punish 0, all seven weekList entries set to 1,
        // frequency 1 and remindTime -1; the name may still be null if no "name" extra was sent.
        if (task == null) {
            task = new DefaultTaskBean();
            task.setTaskType(1);
            task.setName(getIntent().getStringExtra("name"));
            task.setReward(new OptionBean(1.0F, 0.0F, 100.0F));
            task.setPunish(new OptionBean(0.0F, 0.0F, 100.0F));
            task.setWeekList(new int[]{1, 1, 1, 1, 1, 1, 1});
            task.setFrequency(new OptionBean(1.0F, 1.0F, 100.0F));
            task.setRemindTime(-1);
        }

        return true;
    }

    @Override
    public void initData() {
        Animation animBottomIn = AnimationUtils.loadAnimation(
                activity, R.anim.anim_bottom_in
        );
        findViewById(R.id.layout_content).startAnimation(animBottomIn);

        if (isEditing) {
            ((TextView) findViewById(R.id.tv_title)).setText("编辑任务");
        }

        // Focus goes to the description input whenever the bean has no content yet.
        if (TextUtils.isEmpty(task.getContent())) {
            descriptionInput.requestFocus();
        }

        // 20 dp converted to pixels, used as the spacing for both the icon and the category list.
        int spacing = DensityUtils.dpToPxInt(activity, 20);

        rewardWidget.setEditable(true);
        punishWidget.setEditable(true);
        frequencyWidget.setEditable(true);

        iconList.setLayoutManager(new GridLayoutManager(activity, 3, 0, false));
        iconList.addItemDecoration(new GridSpacingDecoration(0, 3, spacing, spacing));
        iconList.addItemDecoration(new GridOffsetDecoration(0, 3, DensityUtils.dpToPxInt(activity, 12)));
        iconList.setAdapter(iconAdapter);

        // getItemAnimator can return null, hence the check; a zero change duration makes selection
        // changes redraw at once, without a crossfade.
        if (iconList.getItemAnimator() != null) {
            iconList.getItemAnimator().setChangeDuration(0L);
        }

        tagList.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        tagList.addItemDecoration(new EdgeSpacingDecoration(0, spacing, spacing));
        tagList.addItemDecoration(new StartSpacingDecoration(0, DensityUtils.dpToPxInt(activity, 12)));
        tagList.setAdapter(tagAdapter);
    }

    @Override
    public void onDelayedInit() {
        // Name and content are copied only when non-empty, so an unset value leaves the input
        // empty.
        if (!TextUtils.isEmpty(task.getName())) {
            nameInput.setText(task.getName());
        }

        if (!TextUtils.isEmpty(task.getContent())) {
            descriptionInput.setText(task.getContent());
        }

        // Each widget receives its three float range arguments in the same order; frequency passes
        // 1 as its first bound where reward and punish pass 0.
        rewardWidget.setRange(0.0F, 100.0F, 1.0F);
        rewardWidget.setValue(task.getReward().getValue());
        punishWidget.setRange(0.0F, 100.0F, 1.0F);
        punishWidget.setValue(task.getPunish().getValue());
        cycleWidget.setWeek(task.getWeekList());
        timingWidget.setTime(task.getRemindTime());
        frequencyWidget.setRange(1.0F, 100.0F, 1.0F);
        frequencyWidget.setValue(task.getFrequency().getValue());
        // Checked only when uploadResource equals 1; onCheckBoxChanged writes back 1 or 0.
        checkBox.setChecked(task.getUploadResource() == 1);

        loadIcons();
        loadTags();
    }

    /**
     * Emits a single dummy value on a background scheduler, maps it through queryIcons to read the
     * icon pack, then switches to the main thread for showIcons. The subscription is kept in
     * disposables, and errors are only printed.
     */
    public final void loadIcons() {
        disposables.add(
                ((Observable<Integer>) SchedulerTransformer.subscribeOnBackground(Observable.just(1)))
                        .map(this::queryIcons)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::showIcons, Throwable::printStackTrace));
    }

    private void showIcons(List<FileItem> items) throws Throwable {
        iconAdapter.addAllItems(items);
        iconAdapter.notifyDataSetChanged();
    }

    /**
     * The Integer argument is ignored. Finds the first icon whose name without extension equals
     * the task's coverImgName and marks it selected in the adapter before the items are shown. An
     * empty list or a null cover name returns the items with no selection made.
     */
    private List<FileItem> queryIcons(Integer num) throws Throwable {
        List<FileItem> items = new IconPackLoader(0).loadIcons(this);
        if (items.size() <= 0 || task.getCoverImgName() == null) {
            return items;
        }
        for (int i = 0; i < items.size(); i++) {
            if (task.getCoverImgName().equals(items.get(i).getNameWithoutExtension())) {
                iconAdapter.setSelectedPosition(i);
                break;
            }
        }
        return items;
    }

    /**
     * The anonymous request selects the first category whose id matches the task's categoryId,
     * while the callback fills the adapter; a failure shows the error message as a toast.
     */
    public final void loadTags() {
        TaskCategoryRequest request = new TaskCategoryRequest(isVisible()) {
            @Override
            public void onCategoriesLoaded(List<DefaultCategoryBean> list) {
                // A categoryId of 0 is skipped, the same value submitTask rejects as no category
                // chosen.
                if (list != null && list.size() > 0 && task.getCategoryId() != 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (list.get(i).getCategoryId() == task.getCategoryId()) {
                            tagAdapter.setSelectedPosition(i);
                            return;
                        }
                    }
                }
            }
        };
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<DefaultCategoryBean>>() {
            @Override
            public void onSuccess(List<DefaultCategoryBean> list) {
                // A null or empty response leaves the list unchanged.
                if (list == null || list.size() <= 0) {
                    return;
                }
                tagAdapter.addAllItems(list);
                tagAdapter.notifyDataSetChanged();
            }

            @Override
            public void onStart(int requestId) {

            }

            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                ToastUtil.show(activity, errorMessage);
            }
        }));
    }

    @Override
    public void initListeners() {
        // Name and description are stored trimmed on each edit, so whitespace-only input becomes
        // empty and fails the checks in submitTask.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                task.setName(editable.toString().trim());
            }
        });
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                task.setContent(editable.toString().trim());
            }
        });
        // Clicks and widget events go to the private handlers at the end of the class, each
        // writing directly into task.
        iconAdapter.setOnItemClickListener(iconList, this::onIconClick);
        tagAdapter.setOnItemClickListener(tagList, this::onTagClick);
        rewardWidget.setOnEventChangedListener(this::formatRewardValue);
        punishWidget.setOnEventChangedListener(this::formatPunishValue);
        cycleWidget.setOnChangedListener(this::onCycleChanged);
        timingWidget.setOnTimeChangedListener(this::onTimeChanged);
        frequencyWidget.setOnEventChangedListener(this::formatFrequencyValue);
        checkBox.setOnCheckedChangeListener(this::onCheckBoxChanged);
    }

    /**
     * 关闭界面
     */
    @Override
    public void finish() {
        // 关闭效果
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        // The real finish is deferred until the slide-out animation ends; it calls super.finish
        // because calling this override again would start another animation. The window transition
        // is then replaced with a fade.
        animation.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                CreateCustomizeTaskActivity.super.finish();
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
    public void onClick(View view) {
        int id = view.getId();
        // Closing only animates out and sets no result.
        if (id == R.id.btn_close) {
            finish();
        } else if (id == R.id.btn_save) {
            // An edited task is returned as modified locally, without the checks below and without
            // a request.
            if (isEditing) {
                returnResult();
            } else {
                submitTask();
            }
        }
    }

    /**
     * 提交任务
     */
    public final void submitTask() {
        // Checks run in order: name, content, a non-zero category id, then the cover image name.
        // The first failure shows its toast and returns before the button enters its loading
        // state.
        if (TextUtils.isEmpty(task.getName())) {
            ToastUtil.show(activity, "任务名称不能为空");
            return;
        }
        if (TextUtils.isEmpty(task.getContent())) {
            ToastUtil.show(activity, "请输入任务描述");
            return;
        }
        if (task.getCategoryId() == 0) {
            ToastUtil.show(activity, "请选择\"所属类别\"");
            return;
        }
        if (TextUtils.isEmpty(task.getCoverImgName())) {
            ToastUtil.show(activity, "请选择一个图标");
            return;
        }
        saveButton.startLoading();
        // 设置Json参数
        GsonBuilder gsonBuilder = new GsonBuilder();
        // Only fields carrying the Gson @Expose annotation are serialized; the JSON is passed
        // through addHeader under the key "json".
        gsonBuilder.excludeFieldsWithoutExposeAnnotation();

        BaseRequest request = new TaskCreateRequest(true);
        request.addHeader("json", gsonBuilder.create().toJson(task));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<DefaultTaskBean>() {
            @Override
            public void onStart(int requestId) {
            }

            @Override
            public void onSuccess(DefaultTaskBean value) {
                // The local remindTime overrides whatever the response holds before the response
                // becomes task; the button is left loading because returnResult closes the screen.
                value.setRemindTime(task.getRemindTime());
                task = value;
                returnResult();
            }

            @Override
            public void onProgress(int percent) {
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                // Leaving the loading state lets the user press save again after the error toast.
                saveButton.stopLoading();
                ToastUtil.show(activity, errorMessage);
            }
        }));
    }


    /**
     * Sets RESULT_OK with the position and the current bean, then runs the animated finish above.
     */
    public final void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("position", taskPosition);
        intent.putExtra("task", task);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void onIconClick(int type, View view, int position) {
        iconAdapter.setSelectedPosition(position);
        task.setCoverImgName(iconAdapter.getItem(position).getNameWithoutExtension());
        task.setCovers(new CoverBean("file://" + iconAdapter.getItem(position).getFile().getPath()));
    }

    /**
     * The chosen category's id becomes the task's categoryId, which submitTask requires to be
     * non-zero.
     */
    private void onTagClick(int type, View view, int position) {
        tagAdapter.setSelectedPosition(position);
        task.setCategoryId(tagAdapter.getItem(position).getCategoryId());
    }

    /**
     * The stored value is truncated by the int cast, while %.0f rounds the label, so 2.6 is stored
     * as 2 but shown as "3 分".
     */
    private String formatRewardValue(float value) {
        task.getReward().setValue((int) value);
        return String.format(Locale.CHINA, "%.0f 分", value);
    }

    private String formatPunishValue(float value) {
        task.getPunish().setValue((int) value);
        return String.format(Locale.CHINA, "%.0f 分", value);
    }

    /**
     * Unlike reward and punish, frequency keeps the float value, and its label comes from
     * formatting the whole OptionBean.
     */
    private String formatFrequencyValue(float value) {
        task.getFrequency().setValue(value);
        return TaskTextFormatter.format(task.getFrequency());
    }

    /**
     * Writes in place into the array held by the bean; for a new task that array has seven
     * entries, so index must stay below 7.
     */
    private void onCycleChanged(int index, int value) {
        task.getWeekList()[index] = value;
    }

    /**
     * The time is stored as received; new tasks start at -1.
     */
    private void onTimeChanged(int time) {
        task.setRemindTime(time);
    }

    private void onCheckBoxChanged(CompoundButton buttonView, boolean isChecked) {
        task.setUploadResource(isChecked ? 1 : 0);
    }
}
