/*
 * Lets the user type a custom task name, looks up matching tasks on the server as they type, and
 * either hands a picked task back to the calling screen or opens CreateCustomizeTaskActivity to
 * create a new one. Each text change fades the next button in or out and then calls searchTasks,
 * which disposes the previous request before sending the new keyword. Tasks passed in under
 * "task_array" are filtered out of the results. Closing waits for a slide-out animation, and the
 * create screen's result is passed on to this screen's caller.
 */
package com.ixrorel.promise.activities.task;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.library.BaseActivity;

import app.adapter.CustomizeTaskAdapter;
import app.anim.AnimationCallback;
import app.anim.ViewAnimatorListener;
import app.anim.ViewAnimators;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.recycler.StartSpacingDecoration;
import app.request.TaskSearchRequest;
import app.response.ResponseDataBean;

import androidx.annotation.Nullable;

import io.reactivex.rxjava3.disposables.Disposable;

import toast.ToastUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 检查自定义任务名称
 */
public class CreateCustomizeTaskNameActivity extends BaseActivity {

    public TextView nextButton;
    public EditText nameInput;
    public TextView messageView;
    public RecyclerView recyclerView;
    public CustomizeTaskAdapter adapter;
    // 已填写的任务
    public ArrayList<DefaultTaskBean> existingTasks;
    // 网络请求
    public Disposable searchDisposable;

    /**
     * Kept so that a fade-out still running when text is typed again can be cancelled in
     * afterTextChanged.
     */
    private ObjectAnimator fadeOutAnimator;

    /**
     * Identifies the create-task screen's result in onActivityResult.
     */
    public static final int REQUEST_CODE_CREATE_TASK = 17;

    @Override
    public String getPageName() {
        return "自定义任务名称检查";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_customize_task_name;
    }

    @Override
    public void initViews() {
        nextButton = findViewById(R.id.btn_next);
        nameInput = findViewById(R.id.edit_input);
        messageView = findViewById(R.id.tv_msg);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public boolean shouldInitData() {
        // May be null if the caller sent no "task_array" extra; onTasksLoaded checks for null and
        // empty before filtering.
        existingTasks = getIntent().getParcelableArrayListExtra("task_array");
        adapter = new CustomizeTaskAdapter();
        return true;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initData() {
        // 打开页面的动画
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_in);
        findViewById(R.id.layout_content).startAnimation(animation);

        // 视图初始化
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 1, false));
        recyclerView.addItemDecoration(new StartSpacingDecoration(1, DensityUtils.dpToPxInt(activity, 10)));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, 0, DensityUtils.dpToPxInt(activity, 30)));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        nameInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    // Cancelling an Animator also runs its onAnimationEnd, so the fade-out's
                    // listener sets the button INVISIBLE at once and the check below then starts a
                    // fresh fade-in. Without this, the fade-out would finish while text is present
                    // and hide the button.
                    if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                        fadeOutAnimator.cancel();
                    }
                    // The fade-in listener makes the button VISIBLE when the animation starts, so
                    // later keystrokes skip this block instead of restarting the fade.
                    if (nextButton.getVisibility() != View.VISIBLE) {
                        ObjectAnimator animator = ViewAnimators.alphaWithDuration(nextButton, 250, 0.f, 1.f);
                        animator.addListener(new ViewAnimatorListener(nextButton) {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                view.setVisibility(View.VISIBLE);
                            }

                        });
                        animator.start();
                    }
                } else {
                    // During a fade-out the button stays VISIBLE until the animation ends, which
                    // is why a returning character must cancel it first.
                    if (nextButton.getVisibility() == View.VISIBLE) {
                        ObjectAnimator animator = ViewAnimators.alphaWithDuration(nextButton, 250, 1.f, 0.f);
                        animator.addListener(new ViewAnimatorListener(nextButton) {
                            @Override
                            public void onAnimationEnd(Animator animator) {
                                view.setVisibility(View.INVISIBLE);
                            }
                        });
                        fadeOutAnimator = animator;
                        animator.start();
                    }
                }
                // Runs for every change, including an empty field, where searchTasks only clears
                // the list and hides the message.
                searchTasks();
            }
        });
        // The keyboard's Next action behaves the same as tapping the next button.
        nameInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                startCreateTask();
                return true;
            }
            return false;
        });
        // Picking a suggested task returns it as "task" with RESULT_OK. finish() is overridden, so
        // the screen closes only after its slide-out animation.
        adapter.setOnItemClickListener(recyclerView, (viewType, itemView, position) -> {
            // 返回到上一页面
            DefaultTaskBean bean = adapter.getItem(position);
            if (bean == null) {
                ToastUtil.show(activity, "系统错误");
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("task", bean);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    // 按输入的名称搜索已有任务
    public final synchronized void searchTasks() {

        // Disposes the request for an older keyword before one for the current text is started.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }

        String name = nameInput.getText().toString();
        // With no text, no request is sent; the message is hidden and the list emptied.
        if (TextUtils.isEmpty(name)) {
            this.messageView.setVisibility(View.INVISIBLE);
            this.adapter.clearItems();
            this.adapter.notifyDataSetChanged();
            return;
        }

        BaseRequest request = new TaskSearchRequest(true) {
            @Override
            public void onTasksLoaded(List<DefaultTaskBean> list) {
                // Removes tasks the caller already has from the loaded list, in place, using
                // DefaultTaskBean's equals. For example, with existingTasks holding A and a result
                // of A, B, only B remains.
                if (CreateCustomizeTaskNameActivity.this.existingTasks != null && CreateCustomizeTaskNameActivity.this.existingTasks.size() > 0) {
                    // An explicit iterator is used because removing from a list during a for-each
                    // loop throws ConcurrentModificationException.
                    Iterator<DefaultTaskBean> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        DefaultTaskBean item = iterator.next();
                        if (CreateCustomizeTaskNameActivity.this.existingTasks.contains(item)) {
                            iterator.remove();
                        }
                    }
                }
            }
        };
        // The search keyword is sent as a request header named "keyword".
        request.addHeader("keyword", name);

        searchDisposable = HttpTool.requestWithCallback(
                request,
                new ResponseCallback<ResponseDataBean<DefaultTaskBean>>() {

                    @Override
                    public void onSuccess(ResponseDataBean<DefaultTaskBean> responseDataBean) {
                        // A null or empty result shows the no-match prompt and clears the list.
                        if (responseDataBean.getList() == null || responseDataBean.getList().size() == 0) {
                            showNoMatch();
                            adapter.clearItems();
                            adapter.notifyDataSetChanged();
                        } else {
                            messageView.setText(null);
                            messageView.setTextSize(16);
                            // Opaque text color for the match prompt. showNoMatch uses the same
                            // color with alpha 0x80, about half transparent, and a smaller size.
                            messageView.setTextColor(0xFF334054);
                            messageView.setText("这是你要创建的任务吗？");
                            if (messageView.getVisibility() != View.VISIBLE) {
                                messageView.setVisibility(View.VISIBLE);
                            }
                            adapter.clearItems();
                            // Replaces the old items rather than appending, so the list shows only
                            // the latest response.
                            adapter.addAllItems(responseDataBean.getList());
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed request is shown the same way as an empty result, so the user
                        // can still go on to create the task.
                        showNoMatch();
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                    }

                    public final void showNoMatch() {
                        messageView.setText(null);
                        messageView.setTextSize(14);
                        messageView.setTextColor(0x80334054);
                        messageView.setText("没有找到相关任务，点击“下一步”创建任务吧！");
                        if (messageView.getVisibility() != View.VISIBLE) {
                            messageView.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onStart(int code) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                }
        );
    }

    /**
     * 跳转到创建自定义任务的页面
     */
    public final void startCreateTask() {
        // An empty name blocks navigation with a toast.
        if (nameInput.length() == 0) {
            ToastUtil.show(activity, "请输入任务的名字");
            return;
        }

        Intent intent = new Intent(activity, CreateCustomizeTaskActivity.class);
        intent.putExtra("name", nameInput.getText().toString());
        // The outcome comes back through onActivityResult with REQUEST_CODE_CREATE_TASK.
        startActivityForResult(intent, REQUEST_CODE_CREATE_TASK);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);

        // 退出动画
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        // Only the content slides out here; the activity stays open underneath, waiting for the
        // create screen's result.
        findViewById(R.id.layout_content).startAnimation(animation);
    }

    /**
     * Instead of closing at once, plays the slide-out. fillAfter keeps the content hidden once it
     * ends, and the real finish runs from onAnimationEnd through finishAfterAnimation.
     */
    @Override
    public void finish() {
        // 退出的动画
        Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_bottom_out);
        animation.setFillAfter(true);
        animation.setAnimationListener(new AnimationCallback() {

            @Override
            public void onAnimationEnd(Animation animation) {
                finishAfterAnimation();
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
    public void onDestroy() {
        // Disposes any search still pending when the screen is destroyed.
        if (searchDisposable != null) {
            searchDisposable.dispose();
        }
        super.onDestroy();
    }

    /**
     * Calls the superclass finish directly, because calling this class's finish would start the
     * exit animation again instead of closing.
     */
    private void finishAfterAnimation() {
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the create screen's result code and data unchanged to this screen's caller,
        // whether or not it is RESULT_OK. super.finish skips the exit animation, because
        // startCreateTask already slid the content out.
        if (requestCode == REQUEST_CODE_CREATE_TASK) {
            setResult(resultCode, data);
            super.finish();
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        }
    }

    /**
     * The close button takes the animated finish; the next button does the same as the keyboard's
     * Next action.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_close) {
            finish();
        } else if (id == R.id.btn_next) {
            startCreateTask();
        }
    }
}
