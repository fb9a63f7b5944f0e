/*
 * Lets the user pick tasks from category pages and returns the picked list to the caller.
 * initViews binds the views, shouldInitData reads the caller's "task_array" extra, initData builds
 * the tab navigator and pager around it, and onDelayedInit fetches the categories that fill both
 * adapters. One selectedTasks list is shared with the cart list widget and exposed through
 * getTasks; addTaskAt and removeTaskAt change it and slide the cart bar in or out. Confirming the
 * cart, or a successful return from the search screen, finishes with that list under the "tasks"
 * extra.
 */
package com.ixrorel.promise.activities.task;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.ixrorel.promise.widgets.task.TaskShoppingCartListWidget;
import com.ixrorel.promise.widgets.task.TaskShoppingCartWidget;

import app.adapter.TabNavAdapter;
import app.adapter.TaskPagerAdapter;
import app.anim.ViewAnimatorListener;
import app.binding.NetworkDisableLayouts;
import app.bean.task.DefaultCategoryBean;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import api.request.TaskCategoryRequest;
import androidx.annotation.Nullable;
import task.TaskDataSource;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

public class TaskMarketActivity extends BaseActivity implements TaskDataSource {

    /**
     * Request code that onActivityResult checks to recognise the search screen's result.
     */
    public static final int REQUEST_CODE_SEARCH = 0x11;

    public MagicIndicator indicator;
    public ViewPager viewPager;
    public TaskShoppingCartWidget shoppingCartWidget;
    public TaskShoppingCartListWidget shoppingCartListWidget;
    public FrameLayout containerLayout;

    public TabNavAdapter navigatorAdapter;
    public TaskPagerAdapter pagerAdapter;

    /**
     * The one list of picked tasks: it is handed by reference to the cart list widget and returned
     * by getTasks, so it is changed in place (add, remove, clear, addAll) and never reassigned.
     */
    public ArrayList<DefaultTaskBean> selectedTasks = new ArrayList<>();

    /**
     * Tasks passed in by the caller, forwarded to the pager adapter and to the search screen; null
     * when the extra is absent.
     */
    public ArrayList<DefaultTaskBean> initialTasks;

    @Override
    public String getPageName() {
        return "选择系统任务";
    }

    @Override
    public void initViews() {
        indicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
        containerLayout = findViewById(R.id.layout_container);
        shoppingCartWidget = findViewById(R.id.widget_task_shopping_cart);
        shoppingCartListWidget = findViewById(R.id.widget_task_shopping_cart_list);
    }

    @Override
    public boolean shouldInitData() {
        initialTasks = getIntent().getParcelableArrayListExtra("task_array");
        return true;
    }

    @Override
    public void initData() {
        navigatorAdapter = new TabNavAdapter();

        CommonNavigator navigator = new CommonNavigator(activity);

        navigator.setAdapter(navigatorAdapter);

        indicator.setNavigator(navigator);

        pagerAdapter = new TaskPagerAdapter(getSupportFragmentManager(), initialTasks);
        viewPager.setAdapter(pagerAdapter);
        // Binding after both adapters are set keeps tab selection and page scrolling in step.
        ViewPagerHelper.bind(indicator, viewPager);

        // The widget gets the same list instance, so changes made through addTaskAt and
        // removeTaskAt are visible to it without copying.
        shoppingCartListWidget.setSelectDefaultTasks(selectedTasks);
    }

    @Override
    public void onDelayedInit() {
        // Categories are fetched only here, after initData has created the adapters that onSuccess
        // fills.
        loadTasks();
    }

    @Override
    public void initListeners() {

        navigatorAdapter.setTabClickListener(this::selectPage);

        // When the cart list reports a change, the badge count and every page are refreshed from
        // selectedTasks.
        shoppingCartListWidget.setEventListener(this::refreshSelectedTasks);

        shoppingCartWidget.setOnClickListener(new TaskShoppingCartWidget.SelectionListener() {
            @Override
            public void onCartClicked() {
                // Toggles the cart list: it is shown when currently GONE or INVISIBLE and hidden
                // when VISIBLE.
                shoppingCartListWidget.setCartShown(
                        shoppingCartListWidget.getVisibility() != View.VISIBLE
                );
            }

            @Override
            public void onConfirmClicked() {
                Intent intent = new Intent();
                // Returns the live selection under "tasks", the same key onActivityResult uses for
                // the search result.
                intent.putParcelableArrayListExtra("tasks", selectedTasks);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void removeTaskAt(int index, DefaultTaskBean bean) {
        // A null bean only refreshes the count; otherwise remove drops the first equal element,
        // and index is not used.
        if (bean != null) {
            selectedTasks.remove(bean);
        }
        shoppingCartWidget.setTaskCount(selectedTasks.size());

        // The bar hides only when the last task is gone and it is still visible: it slides 100dp
        // down while fading from 1 to 0 over 250ms, and is set GONE only at the end so it stays
        // visible during the slide.
        if (selectedTasks.size() == 0 && shoppingCartWidget.getVisibility() == View.VISIBLE) {
            ObjectAnimator translationY = ObjectAnimator.ofFloat(shoppingCartWidget, "translationY"
                    , 0, DensityUtils.dpToPx(activity, 100.0f));
            ObjectAnimator alpha = ObjectAnimator.ofFloat(shoppingCartWidget, "alpha"
                    , 1, 0);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new ViewAnimatorListener(shoppingCartWidget) {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.GONE);
                }
            });
            animatorSet.playTogether(translationY, alpha);
            animatorSet.setDuration(250);
            animatorSet.start();
        }
    }

    @Override
    public void addTaskAt(int index, DefaultTaskBean bean) {
        // No duplicate check is made, so adding the same bean twice stores it twice and counts
        // two.
        if (bean != null) {
            selectedTasks.add(bean);
        }
        shoppingCartWidget.setTaskCount(selectedTasks.size());
        // The bar animates in only from GONE: it becomes VISIBLE at animation start, then rises
        // from 100dp below to 0 while fading in. With three tasks already selected the bar stays
        // where it is and only the count changes to four.
        if (shoppingCartWidget.getVisibility() == View.GONE) {
            ObjectAnimator translationY = ObjectAnimator.ofFloat(shoppingCartWidget, "translationY"
                    , DensityUtils.dpToPx(activity, 100.0f), 0);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(shoppingCartWidget, "alpha"
                    , 0, 1);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new ViewAnimatorListener(shoppingCartWidget) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.playTogether(translationY, alpha);
            animatorSet.setDuration(250);
            animatorSet.start();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_market;
    }

    //加载任务数据
    public final void loadTasks() {

        BaseRequest request = new TaskCategoryRequest(isVisible());
        request.addHeader("type", "2");
        disposables.add(
                HttpTool.requestWithCallback(request,
                        new ResponseCallback<List<DefaultCategoryBean>>() {
                            @Override
                            public void onStart(int type) {

                            }

                            @Override
                            public void onSuccess(List<DefaultCategoryBean> bean) {
                                // A previous failure may have left the error view in
                                // containerLayout; it is hidden and emptied before the pages
                                // appear.
                                if (containerLayout.getVisibility() == View.VISIBLE) {
                                    containerLayout.setVisibility(View.GONE);
                                    containerLayout.removeAllViews();
                                }

                                // Both adapters receive the same category list, so tab i and page
                                // i refer to the same category and selectPage can pass a tab index
                                // straight to the pager.
                                pagerAdapter.addFragments(bean);
                                pagerAdapter.notifyDataSetChanged();
                                navigatorAdapter.addItems(bean);
                                navigatorAdapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFailure(int code, String msg) {
                                // The error view's click retries loadTasks; if the retry succeeds,
                                // onSuccess removes the error view again.
                                showErrorView(msg, v -> loadTasks());
                            }
                        })
        );
    }

    /**
     * Runs after the cart list has changed selectedTasks itself; updates the badge and makes every
     * page redraw its selection state.
     */
    private void refreshSelectedTasks() {
        shoppingCartWidget.setTaskCount(selectedTasks.size());
        pagerAdapter.refreshAll();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open cart list; only a press while it is closed leaves the screen.
        if (shoppingCartListWidget.getVisibility() == View.VISIBLE) {
            shoppingCartListWidget.setCartShown(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_search) {
            openSearch();
        }
    }

    public final void openSearch() {
        Intent intent = new Intent(activity, TaskSearchActivity.class);
        // The search screen receives both the caller's tasks and the current selection, so it
        // starts from the same state as this screen.
        intent.putExtra("task_array", initialTasks);
        intent.putExtra("task_selected_array", selectedTasks);
        startActivityForResult(intent, REQUEST_CODE_SEARCH);
        overridePendingTransition(R.anim.anim_empty, R.anim.anim_empty);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A search result replaces the whole selection and immediately finishes this screen with
        // it, so the user returns straight to the caller. A cancelled search or null data leaves
        // the selection as it was; a result without "tasks" empties the selection and returns an
        // empty list.
        if (requestCode == REQUEST_CODE_SEARCH && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<DefaultTaskBean> tasks = data.getParcelableArrayListExtra("tasks");
            selectedTasks.clear();
            if (tasks != null) {
                selectedTasks.addAll(tasks);
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("tasks", selectedTasks);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    //显示错误视图
    public final void showErrorView(String text, View.OnClickListener listener) {
        NetworkDisableWidget disableWidget = new NetworkDisableWidget(activity);

        // A null or empty message keeps the widget's own default text.
        if (!TextUtils.isEmpty(text)) {
            disableWidget.setText(text);
        }

        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(disableWidget, listener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        // Old children are removed first, so repeated failures show a single error view rather
        // than a stack of them.
        containerLayout.removeAllViews();
        containerLayout.addView(disableWidget, params);
        if (containerLayout.getVisibility() != View.VISIBLE) {
            containerLayout.setVisibility(View.VISIBLE);
        }
    }

    private void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    @Override
    public List<DefaultTaskBean> getTasks() {
        return selectedTasks;
    }
}
