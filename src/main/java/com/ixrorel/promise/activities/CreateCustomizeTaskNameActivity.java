/*
 * Lets the user type a name for a custom task, searching existing tasks by that name as they type
 * and offering matches in a list. Each text change fades the next button in or out and calls
 * searchTasks, which fills the adapter from the response and shows one of two messages. Tapping a
 * match returns it to the caller with RESULT_OK. The next button or the keyboard's next action
 * opens CreateCustomizeTaskActivity with the typed name, and that screen's result is passed back
 * unchanged through onActivityResult.
 */
package com.ixrorel.promise.activities;

import androidx.annotation.Nullable;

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

import com.core.basic.anim.AnimUtil;
import com.core.basic.anim.AnimationEndListener;
import com.core.basic.anim.FadeAnimatorListener;
import com.core.basic.bean.ResponseData;
import com.core.basic.http.DataLoader;
import com.core.basic.http.HttpCallback;
import com.core.basic.recycler.LinearEdgeDecoration;
import com.core.basic.recycler.LinearSpacingDecoration;
import com.core.basic.utils.DensityUtil;
import com.core.basic.widget.ToastUtil;
import com.core.app.adapter.DefaultTaskAdapter;
import com.core.app.request.SearchTaskRequest;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CreateCustomizeTaskNameActivity extends BaseActivity {

    /**
     * Sent with startActivityForResult in goToNextStep and matched in onActivityResult, so only
     * results from that screen are forwarded.
     */
    public static final int REQUEST_CODE = 17;
    public TextView nextButton;
    public EditText nameInput;
    public TextView messageView;
    public RecyclerView listView;
    /**
     * Handle returned by DataLoader.start for the latest search; it is passed to c() before each
     * new search and in onDestroy.
     */
    public e.a.s0.b_2 searchCall;
    public DefaultTaskAdapter adapter;

    public boolean isInitCreate;
    public String childId;

    /**
     * Tasks the caller passed in under task_array; may be null when the extra is absent, which the
     * search filter checks for.
     */
    public ArrayList<DefaultTaskBean> tasks;

    /**
     * Kept so that typing again can cancel a fade-out still in progress.
     */
    private ObjectAnimator fadeOutAnimator;

    @Override
    public void bindViews() {
        nextButton = findViewById(R.id.btn_next);
        nameInput = findViewById(R.id.edit_input);
        messageView = findViewById(R.id.tv_msg);
        listView = findViewById(R.id.list_view);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_create_customize_task_name;
    }

    @Override
    public boolean initData() {
        // isInitCreate defaults to false and childId may be null; both are only forwarded to the
        // next screen.
        tasks = getIntent().getParcelableArrayListExtra("task_array");
        isInitCreate = getIntent().getBooleanExtra("is_init_create", false);
        childId = getIntent().getStringExtra("child_id");
        adapter = new DefaultTaskAdapter();
        return true;
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void setupList() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_in);
        findViewById(R.id.layout_content).startAnimation(animation);
        // The adapter created in initData is attached here, so initData must have run first.
        listView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        listView.addItemDecoration(new LinearEdgeDecoration(RecyclerView.VERTICAL, (int) DensityUtil.dp2px(context, 10)));
        listView.addItemDecoration(new LinearSpacingDecoration(RecyclerView.VERTICAL, 0, (int) DensityUtil.dp2px(context, 30)));
        listView.setAdapter(adapter);
    }

    @Override
    public void bindListeners() {
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Any non-empty text shows the button; clearing the field hides it. The search
                // runs on every change either way.
                if (editable.length() > 0) {
                    // Cancelling before the visibility test means that test sees the state the
                    // cancelled fade-out left, so the fade-in starts from a settled state.
                    if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
                        fadeOutAnimator.cancel();
                    }
                    // The button is only faded in when not already visible, so repeated keystrokes
                    // do not restart the animation.
                    if (nextButton.getVisibility() != View.VISIBLE) {
                        ObjectAnimator animator = AnimUtil.alpha(nextButton, 250, 0f, 1f);
                        animator.addListener(new FadeAnimatorListener(nextButton) {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Visibility is set at the start of the fade-in so the button can
                                // be seen while its alpha rises from 0.
                                target.setVisibility(View.VISIBLE);
                            }
                        });
                        animator.start();
                    }
                } else {
                    if (nextButton.getVisibility() == View.VISIBLE) {
                        ObjectAnimator animator = AnimUtil.alpha(nextButton, 250, 1f, 0f);
                        animator.addListener(new FadeAnimatorListener(nextButton) {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // Visibility is only set at the end, so the button stays visible
                                // while it fades from 1 to 0.
                                target.setVisibility(View.INVISIBLE);
                            }
                        });
                        fadeOutAnimator = animator;
                        animator.start();
                    }
                }
                searchTasks();
            }
        });
        nameInput.setOnEditorActionListener((textView, i, keyEvent) -> {
            // Only the next action is consumed by returning true; any other action returns false
            // and keeps its default handling.
            if (i == EditorInfo.IME_ACTION_NEXT) {
                goToNextStep();
                return true;
            }
            return false;
        });
        adapter.setOnItemClickListener(listView, (viewType, view, position) -> {
            DefaultTaskBean bean = (DefaultTaskBean) this.adapter.getItem(position);
            // A null item shows an error toast and keeps the screen open instead of returning an
            // empty result.
            if (bean == null) {
                ToastUtil.show(context, "系统错误");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("task", bean);
            // The selected bean goes back under the task key, and the overridden finish plays the
            // exit animation before closing.
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    private synchronized void searchTasks() {
        // Each keystroke starts a new search. Typing ab sends a for a and then ab, and the earlier
        // handle is passed to c() first.
        if (searchCall != null) {
            searchCall.c();
        }
        String keyword = nameInput.getText().toString();
        // Empty text sends no request. It hides the message and empties the list.
        if (TextUtils.isEmpty(keyword)) {
            messageView.setVisibility(View.INVISIBLE);
            adapter.clear();
            adapter.notifyDataChanged();
            return;
        }
        SearchTaskRequest request = new SearchTaskRequest() {
            // Leave out tasks that were passed in already
            @Override
            public void onResult(List<DefaultTaskBean> list) {
                // A null or empty tasks list skips filtering. Otherwise, any result that tasks
                // contains, by DefaultTaskBean's equals, is removed in place with the iterator.
                if (tasks != null && tasks.size() > 0) {
                    Iterator<DefaultTaskBean> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        DefaultTaskBean bean = iterator.next();
                        if (tasks.contains(bean)) {
                            iterator.remove();
                        }
                    }
                }
            }
        };
        request.addParams("keyword", keyword);
        searchCall = DataLoader.start(request, new HttpCallback<ResponseData<DefaultTaskBean>>() {
            @Override
            public void onSuccess(ResponseData<DefaultTaskBean> response) {
                // A null or empty list is treated like a failure: the empty-result message shows
                // and the list is cleared.
                if (response.getList() == null || response.getList().size() == 0) {
                    showEmptyMessage();
                    adapter.clear();
                    adapter.notifyDataChanged();
                    return;
                }
                messageView.setText(null);
                messageView.setTextSize(16f);
                // The colour is ARGB with full alpha. The empty message below uses 0x80 alpha,
                // about half opacity, and a smaller 14sp size.
                messageView.setTextColor(0xFF334054);
                messageView.setText("这是你要创建的任务吗？");
                if (messageView.getVisibility() != View.VISIBLE) {
                    messageView.setVisibility(View.VISIBLE);
                }
                // The list is replaced with the new results rather than added to.
                adapter.clear();
                adapter.addAll(response.getList());
                adapter.notifyDataChanged();
            }

            @Override
            public void onFailure(int i, String s) {
                showEmptyMessage();
                adapter.clear();
                adapter.notifyDataChanged();
            }

            private void showEmptyMessage() {
                messageView.setText(null);
                messageView.setTextSize(14f);
                messageView.setTextColor(0x80334054);
                messageView.setText("没有找到相关任务，点击“下一步”创建任务吧！");
                if (messageView.getVisibility() != View.VISIBLE) {
                    messageView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The pending search handle is released before the activity is torn down.
        if (searchCall != null) {
            searchCall.c();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.btn_close) {
            finish();
        } else if (viewId == R.id.btn_next) {
            goToNextStep();
        }
    }

    // Plays the exit animation before the activity really finishes
    @Override
    public void finish() {
        // With fill-after set, the content stays in its final slid-out position until the real
        // finish runs.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_out);
        animation.setFillAfter(true);
        animation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // The outer class's super.finish is needed here, since calling finish would start
                // this animation again.
                CreateCustomizeTaskNameActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        findViewById(R.id.layout_content).startAnimation(animation);
    }

    private void goToNextStep() {
        // An empty name shows a toast and does not open the next screen.
        if (nameInput.length() == 0) {
            ToastUtil.show(context, "请输入任务的名字");
            return;
        }
        Intent intent = new Intent(context, CreateCustomizeTaskActivity.class);
        intent.putExtra("name", nameInput.getText().toString());
        intent.putExtra("is_init_create", isInitCreate);
        intent.putExtra("child_id", childId);
        startActivityForResult(intent, REQUEST_CODE);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        // The exit animation plays on the content while the next screen opens; unlike finish, it
        // does not set fill-after.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.anim_bottom_out);
        findViewById(R.id.layout_content).startAnimation(animation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Whatever result code and data the next screen returns, including a cancel, are passed on
        // to this screen's caller.
        if (requestCode == REQUEST_CODE) {
            setResult(resultCode, data);
            // super.finish skips the overridden finish and its exit animation, closing at once
            // with the fade transition.
            super.finish();
            overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
        }
    }

}
