/*
 * Lets a user create or edit one custom task on a screen that slides in from the bottom. initData
 * reads the intent extras and, if no task was passed, builds a default DefaultTaskBean. initViews,
 * loadData and setListeners then bind that single task object to the inputs, option widgets and
 * the icon and tag lists, so they depend on initData and findViews having set the fields first.
 * Every listener writes edits straight back into the task. Saving posts a create or update
 * request, or skips the network for an edit during initial creation, and successful paths return
 * the task with its list position through sendResult.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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

import core.lib.common.anim.AnimationEndListener;
import core.lib.common.list.GridEdgeDecoration;
import core.lib.common.list.GridItemDecoration;
import core.lib.common.list.LinearEdgeDecoration;
import core.lib.common.list.LinearSpacingDecoration;
import core.lib.common.loader.DataLoader;
import core.lib.common.loader.HttpCallback;
import core.lib.common.network.RequestManager;
import core.lib.common.network.request.ApiRequest;
import core.lib.common.toast.ToastUtil;
import core.lib.common.util.DensityUtil;
import core.lib.common.util.ThreadSchedulers;
import core.lib.feature.adapter.IconAdapter;
import core.lib.feature.adapter.TagAdapter;
import core.lib.feature.api.CreateTaskRequest;
import core.lib.feature.api.TagListLoader;
import core.lib.feature.api.UpdateTaskRequest;
import core.lib.feature.bean.IconItem;
import core.lib.feature.bean.tag.TagBean;
import core.lib.feature.format.OptionFormatter;
import core.lib.feature.resource.IconLoader;
import d.g.b.f_2;

import e.a.c1.b_2;
import e.a.q0.d.a_2;
import e.a.z;

import java.util.List;
import java.util.Locale;

public class CreateCustomizeTaskActivity extends BaseActivity {

    public SubmitButton submitButton;
    public EditText nameInput;
    public EditText descriptionInput;
    public RecyclerView iconList;
    public EditTaskOptionWidget rewardWidget;
    public EditTaskOptionWidget punishWidget;
    public EditTaskCycleWidget cycleWidget;
    public EditTaskOptionWidget frequencyWidget;
    public TimingWidget timingWidget;
    public RecyclerView tagList;

    /**
     * Read from the "position" extra (default 0) and handed back unchanged in the result intent.
     */
    public int position;
    // 初始化创建新任务
    public boolean initCreate;
    // 孩子ID
    public String childId;

    /**
     * The one task object that every listener mutates and that is serialized on save; a successful
     * create replaces it with the server's copy.
     */
    public DefaultTaskBean task;
    // 是否为编辑模式
    public boolean editMode;

    public IconAdapter iconAdapter;
    public TagAdapter tagAdapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_customize_task;
    }

    @Override
    public boolean initData() {
        position = getIntent().getIntExtra("position", 0);
        task = getIntent().getParcelableExtra("task");
        initCreate = getIntent().getBooleanExtra("is_init_create", false);
        childId = getIntent().getStringExtra("child_id");
        // Decided before the null fallback below, so a task built from defaults still counts as
        // create mode.
        editMode = task != null;
        iconAdapter = new IconAdapter();
        tagAdapter = new TagAdapter(activity);

        // Create mode: the name comes from the "name" extra, all seven week flags are set to 1 and
        // time is set to -1; reward, punish and frequency get their starting OptionBeans.
        if (task == null) {
            task = new DefaultTaskBean();
            task.setType(1);
            task.setName(getIntent().getStringExtra("name"));
            task.setReward(new OptionBean(1F, 0F, 100F));
            task.setPunish(new OptionBean(0F, 0F, 100F));
            task.setWeek(new int[]{1, 1, 1, 1, 1, 1, 1});
            task.setFrequency(new OptionBean(1F, 1F, 100F));
            task.setTime(-1);
        }
        return true;
    }

    @Override
    public void findViews() {
        submitButton = findViewById(R.id.btn_save);
        nameInput = findViewById(R.id.input_name);
        descriptionInput = findViewById(R.id.input_description);
        iconList = findViewById(R.id.list_icons);
        rewardWidget = findViewById(R.id.widget_option_reward);
        punishWidget = findViewById(R.id.widget_option_punish);
        cycleWidget = findViewById(R.id.widget_edit_task_cycle);
        frequencyWidget = findViewById(R.id.widget_option_frequency);
        timingWidget = findViewById(R.id.widget_timing);
        tagList = findViewById(R.id.list_tags);
    }

    @Override
    public void initViews() {
        // The content layout slides in here, and the overridden finish plays the matching
        // slide-out.
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_content).startAnimation(animation);
        if (editMode) {
            TextView textView = findViewById(R.id.tv_title);
            textView.setText("编辑任务");
        }
        // Focus goes to the description input only when the task has no description yet.
        if (TextUtils.isEmpty(task.getDescription())) {
            descriptionInput.requestFocus();
        }
        // 20 dp converted to pixels; both lists use it for item spacing, with a separate 12 dp
        // edge inset.
        int withItemDecoration = (int) (DensityUtil.dp2px(activity, 20));
        rewardWidget.setEditable(true);
        punishWidget.setEditable(true);
        frequencyWidget.setEditable(true);
        iconList.setLayoutManager(new GridLayoutManager(activity, 3, RecyclerView.HORIZONTAL, false));
        iconList.addItemDecoration(new GridItemDecoration(
                RecyclerView.HORIZONTAL, 3, withItemDecoration, withItemDecoration)
        );
        iconList.addItemDecoration(new GridEdgeDecoration(RecyclerView.HORIZONTAL, 3, (int) DensityUtil.dp2px(activity, 12)));
        iconList.setAdapter(iconAdapter);
        // The item animator is null-checked because a RecyclerView may have none.
        if (iconList.getItemAnimator() != null) {
            iconList.getItemAnimator().b(0);
        }
        tagList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        tagList.addItemDecoration(new LinearSpacingDecoration(RecyclerView.HORIZONTAL, withItemDecoration, withItemDecoration));
        tagList.addItemDecoration(new LinearEdgeDecoration(RecyclerView.HORIZONTAL, (int) DensityUtil.dp2px(activity, 12)));
        tagList.setAdapter(tagAdapter);
    }

    @Override
    public void loadData() {
        if (!TextUtils.isEmpty(task.getName())) {
            nameInput.setText(task.getName());
        }
        if (!TextUtils.isEmpty(task.getDescription())) {
            descriptionInput.setText(task.getDescription());
        }
        // Reward and punish allow 0 to 100 in steps of 1, while frequency starts at 1, so it
        // cannot be set to zero here.
        rewardWidget.setRange(0,100F,1F);
        rewardWidget.setValue(task.getReward().getValue());
        punishWidget.setRange(0,100F,1F);
        punishWidget.setValue(task.getPunish().getValue());
        cycleWidget.setWeek(task.getWeek());
        timingWidget.setTime(task.getTime());
        frequencyWidget.setRange(1F, 100F, 1F);
        frequencyWidget.setValue(task.getFrequency().getValue());
        loadIcons();
        loadTags();
    }

    @Override
    public void setListeners() {
        // Every change stores the trimmed text, so a name made only of spaces becomes empty and is
        // rejected on save.
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                task.setName(s.toString().trim());
            }
        });
        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                task.setDescription(s.toString().trim());
            }
        });
        iconAdapter.setOnItemClickListener(iconList, (group, view, index) -> {
            iconAdapter.setSelected(index);
            task.setIcon(iconAdapter.getItem(index).getName());
            task.setCover(new CoverBean("file://" + iconAdapter.getItem(index).getFile().getPath()));
        });
        // The tag id becomes the task category; the save checks treat category 0 as "nothing
        // chosen".
        tagAdapter.setOnItemClickListener(tagList, (group, view, index) -> {
            tagAdapter.setSelected(index);
            task.setCategory(tagAdapter.getItem(index).getId());
        });
        // The reward value is stored as an int and shown with no decimals, so 3.0 is stored as 3
        // and labelled "3 分".
        rewardWidget.setOnEventChangedListener(value -> {
            task.getReward().setValue((int) value);
            return String.format(Locale.CHINA, "%.0f 分", value);
        });
        punishWidget.setOnEventChangedListener(value -> {
            task.getPunish().setValue((int) value);
            return String.format(Locale.CHINA, "%.0f 分", value);
        });
        // Writes the changed day flag into the task's week array in place at the given index.
        cycleWidget.setOnChangedListener((index, value) -> task.getWeek()[index] = value);
        timingWidget.setOnTimeChangedListener(time -> task.setTime(time));
        // Frequency keeps the widget's float value, and its label is built by OptionFormatter from
        // the whole option bean.
        frequencyWidget.setOnEventChangedListener(value -> {
            task.getFrequency().setValue(value);
            return OptionFormatter.format(task.getFrequency());
        });
    }

    @Override
    public void onClick(View v) {
        // The close button finishes without setting a result. Save branches three ways: editing
        // during initial creation returns the local task with no request, other edits call
        // updateTask, and create mode calls saveNewTask.
        switch (v.getId()) {
            case R.id.btn_close:
                finish();
                break;
            case R.id.btn_save:
                if (editMode) {
                    if (initCreate) {
                        sendResult();
                    } else {
                        updateTask();
                    }
                } else {
                    saveNewTask();
                }
                break;
        }
    }

    /**
     * 保存新创建的任务
     */
    private void saveNewTask() {
        // The name is checked before the category; the first failure shows a toast and returns
        // before the button enters its busy state.
        if (TextUtils.isEmpty(task.getName())) {
            ToastUtil.show(activity, "任务名称不能为空");
            return;
        }
        if (task.getCategory() == 0) {
            ToastUtil.show(activity, "请选择\"所属类别\"");
            return;
        }
        // The busy state started here is cleared in onFinish.
        submitButton.start();
        f_2 holder = new f_2();
        holder.e();
        ApiRequest request = new CreateTaskRequest();
        // The task is serialized through holder, and the result is sent as the "json" parameter.
        request.addParam("json", holder.a().a(task));

        // Outside initial creation, the new task is flagged with addPersonTask and tied to
        // childId.
        if (!initCreate) {
            request.addParam("addPersonTask", "1");
            request.addParam("childId", childId);
        }
        request.setCallback(new ApiRequest.ResponseCallback<DefaultTaskBean>() {
            @Override
            public void onFinish(boolean success) {
                submitButton.stop();
            }

            @Override
            public void onSuccess(DefaultTaskBean data) {
                // The locally chosen time is copied onto the server's task before it replaces the
                // local one, so the returned task keeps that time.
                data.setTime(task.getTime());
                task = data;
                sendResult();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.show(activity, message);
            }
        });
        // The request's disposable is added to disposables alongside the activity's other loads.
        disposables.add(RequestManager.getInstance().request(request));
    }

    /**
     * 更新任务
     */
    private void updateTask() {
        // Uses the same name-then-category checks as saveNewTask.
        if (TextUtils.isEmpty(task.getName())) {
            ToastUtil.show(activity, "任务名称不能为空");
            return;
        }
        if (task.getCategory() == 0) {
            ToastUtil.show(activity, "请选择\"所属类别\"");
            return;
        }
        submitButton.start();
        f_2 holder = new f_2();
        holder.e();
        submitButton.start();
        ApiRequest request = new UpdateTaskRequest();
        // childId is always sent on update, even when it is null because the extra was absent.
        request.addParam("childId", childId);
        request.addParam("json", holder.a().a(task));
        request.setCallback(new ApiRequest.ResponseCallback<DefaultTaskBean>() {
            @Override
            public void onFinish(boolean success) {
                submitButton.stop();
            }

            @Override
            public void onSuccess(DefaultTaskBean data) {
                // The server's response is not used; the local task, with the user's edits, is
                // what gets returned.
                sendResult();
            }

            @Override
            public void onError(int code, String message) {
                ToastUtil.show(activity, message);
            }
        });
        disposables.add(RequestManager.getInstance().request(request));
    }

    private void loadIcons() {
        disposables.add(z
                .n(1)
                .a(b_2
                        .a(ThreadSchedulers.io()))
                .v(it -> {
                    // When the loaded list is non-empty and the task already has an icon, the
                    // first entry with an equal name is selected, and with no match nothing is
                    // selected. When the task has no icon, entry 0 is selected and its name and
                    // cover are written into the task, just as a click would.
                    List<IconItem> iconDataList = new IconLoader().load(CreateCustomizeTaskActivity.this);
                    if (iconDataList.size() > 0) {
                        if (task.getIcon() != null) {
                            for (int i = 0; i < iconDataList.size(); i++) {
                                if (task.getIcon().equals(iconDataList.get(i).getName())) {
                                    iconAdapter.setSelected(i);
                                    break;
                                }
                            }
                        } else {
                            iconAdapter.setSelected(0);
                            task.setIcon(iconDataList.get(0).getName());
                            task.setCover(new CoverBean("file://" + iconDataList.get(0).getFile().getPath()));
                        }
                    }
                    return iconDataList;
                })
                .a(a_2.a())
                .b(
                        it -> {
                            // Loaded icons are appended and the whole list is redrawn.
                            iconAdapter.addAll(it);
                            iconAdapter.notifyDataSetChanged();
                        }, Throwable::printStackTrace
                )
        );
    }

    /**
     * 加载标签列表
     */
    private void loadTags() {
        // Preselects the tag whose id equals the task category; a category of 0 skips the search,
        // so nothing is preselected.
        TagListLoader loader = new TagListLoader() {
            @Override
            public void onLoaded(List<TagBean> data) {
                if (data != null && data.size() > 0 && task.getCategory() != 0) {
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).getId() == task.getCategory()) {
                            tagAdapter.setSelected(i);
                            break;
                        }
                    }
                }
            }
        };
        disposables.add(DataLoader.load(loader, new HttpCallback<List<TagBean>>() {
            @Override
            public void onSuccess(List<TagBean> data) {
                // A null or empty tag list leaves the adapter unchanged.
                if (data != null && data.size() > 0) {
                    tagAdapter.addAll(data);
                    tagAdapter.notifyDataSetChanged();
                }
            }
        }));
    }

    /**
     * Returns RESULT_OK with the original position and the current task; the finish that follows
     * runs the exit animation first.
     */
    private void sendResult() {
        Intent intent = new Intent();
        intent.putExtra("position", position);
        intent.putExtra("task", task);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Every exit path, including close and sendResult, goes through here. The real finish and the
     * fade transition run only once the slide-out animation on the content layout ends.
     */
    @Override
    public void finish() {
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                CreateCustomizeTaskActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        findViewById(R.id.layout_content).startAnimation(animation);
    }
}
