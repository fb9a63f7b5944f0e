/*
 * Lets the user pick tasks under tabs of tags and hands the picked tasks back to the caller as the
 * activity result. The task list comes from the launching intent, and the tag list comes from a
 * network load that fills the tab adapter and the pager adapter. Task pages report picks through
 * onTaskSelected and onTaskDeselected, which keep selectedTasks and slide the confirm button in or
 * out. initViews uses the views found in findViews, and setListeners uses the tab adapter built in
 * initViews.
 */
package com.ixrorel.promise.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.core.basic.anim.FadeAnimatorListener;
import app.core.basic.http.DataLoader;
import app.core.basic.http.HttpCallback;
import app.core.basic.util.DensityUtil;
import app.core.feature.adapter.TaskPagerAdapter;
import app.core.feature.adapter.TaskTabAdapter;
import app.core.feature.bean.tag.TagBean;
import app.core.feature.listener.TaskSelectionListener;
import app.core.feature.request.TagListLoader;

import g.a.a.a.e_2;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class TaskMarketActivity extends BaseActivity implements TaskSelectionListener {

    public MagicIndicator indicator;
    public ViewPager viewPager;
    public FrameLayout messageLayout;
    public Button confirmButton;

    /**
     * Comes from the "task_array" extra, so it is null when the caller left that extra out; it is
     * handed to the pager adapter unchanged.
     */
    public ArrayList<DefaultTaskBean> taskList;
    public TaskTabAdapter tabAdapter;
    public TaskPagerAdapter pagerAdapter;

    /**
     * Only the selection callbacks change this list; add does not check for an existing entry, and
     * remove drops the first entry equal to the bean.
     */
    public ArrayList<DefaultTaskBean> selectedTasks = new ArrayList<>();

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_market;
    }

    @Override
    public void findViews() {
        indicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
        messageLayout = findViewById(R.id.layout_msg);
        confirmButton = findViewById(R.id.btn_ok);
    }

    @Override
    public boolean parseIntent() {
        taskList = getIntent().getParcelableArrayListExtra("task_array");
        return true;
    }

    @Override
    public void initViews() {
        tabAdapter = new TaskTabAdapter();
        CommonNavigator commonNavigator = new CommonNavigator(activity);
        commonNavigator.setAdapter(tabAdapter);
        indicator.setNavigator(commonNavigator);
        // The pager is built before any tags exist; loadTasks later gives it the tags.
        pagerAdapter = new TaskPagerAdapter(r(), taskList);
        viewPager.setAdapter(pagerAdapter);
        e_2.a(indicator, viewPager);
    }

    @Override
    public void loadData() {
        loadTasks();
    }

    @Override
    public void setListeners() {
        // Tab positions match pager pages because both adapters get the same tag list in
        // loadTasks.
        tabAdapter.setOnTabClickListener(position -> viewPager.setCurrentItem(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:

                Intent intent = new Intent();
                // The caller reads the picked tasks under the "tasks" key.
                intent.putParcelableArrayListExtra("tasks", selectedTasks);
                // -1 is Activity.RESULT_OK.
                setResult(-1, intent);
                finish();

                break;
        }
    }

    /**
     * 加载标签列表
     */
    private void loadTasks() {
        TagListLoader tagListLoader = new TagListLoader();
        // The request is added to disposables so its callback is tied to the activity's
        // subscriptions.
        disposables.b(DataLoader.load(tagListLoader, new HttpCallback<List<TagBean>>() {
            @Override
            public void onSuccess(List<TagBean> data) {
                // Clears the retry widget left by an earlier failed load.
                if (messageLayout.getVisibility() == View.VISIBLE) {
                    messageLayout.setVisibility(View.GONE);
                    messageLayout.removeAllViews();
                }

                // Both adapters get the same list, so tab i and page i show the same tag.
                pagerAdapter.setTags(data);
                pagerAdapter.refresh();

                tabAdapter.setData(data);
                tabAdapter.notifyChanged();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                // Each click starts a fresh request; the retry widget stays until a later load
                // succeeds.
                showMessageWidget(errMsg, view -> loadTasks());
            }
        }));
    }

    /**
     * 显示重新加载控件
     *
     * @param msg             提示文字
     * @param onClickListener 点击事件
     */
    private void showMessageWidget(String msg, View.OnClickListener onClickListener) {
        NetworkDisableWidget widget = new NetworkDisableWidget(activity);
        // TextUtils.isEmpty is true for null as well as "", so in both cases the widget keeps its
        // own default text.
        if (!TextUtils.isEmpty(msg))
            widget.setText(msg);
        widget.setOnClickListener(onClickListener);
        // -2 is LayoutParams.WRAP_CONTENT in both directions.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
        layoutParams.gravity = Gravity.CENTER;
        // Clearing first keeps a single widget in the layout when loads fail again.
        messageLayout.removeAllViews();
        messageLayout.addView(widget, layoutParams);
        if (messageLayout.getVisibility() != View.VISIBLE)
            messageLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onTaskSelected(int type, DefaultTaskBean taskBean) {
        selectedTasks.add(taskBean);
        // Only the first pick animates; later picks just grow the list while the button is already
        // shown.
        if (confirmButton.getVisibility() == View.GONE) {
            // The button starts 100dp below its place and slides up to it while fading in over 250
            // ms.
            ObjectAnimator translation = ObjectAnimator.ofFloat(confirmButton, "translationY", DensityUtil.dp2px(activity, 100), 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(confirmButton, "alpha", 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new FadeAnimatorListener(confirmButton) {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The button is made visible at the start, or the whole animation would run on
                    // a hidden view.
                    target.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.playTogether(translation, alpha);
            animatorSet.setDuration(250);
            animatorSet.start();
        }
    }

    @Override
    public void onTaskDeselected(int type, DefaultTaskBean taskBean) {
        selectedTasks.remove(taskBean);
        // The button hides only when the last pick is removed, for example going from one pick to
        // zero.
        if (selectedTasks.size() == 0 && confirmButton.getVisibility() == View.VISIBLE) {
            ObjectAnimator translation = ObjectAnimator.ofFloat(confirmButton, "translationY", 0, DensityUtil.dp2px(activity, 100));
            ObjectAnimator alpha = ObjectAnimator.ofFloat(confirmButton, "alpha", 1f, 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new FadeAnimatorListener(confirmButton) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set only at the end so the slide-down and fade-out stay visible.
                    target.setVisibility(View.GONE);
                }
            });
            animatorSet.playTogether(translation, alpha);
            animatorSet.setDuration(250);
            animatorSet.start();
        }
    }
}
