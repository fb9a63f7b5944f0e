/*
 * Runs a task search screen that picks tasks and returns them to the caller. Each edit of the
 * search box starts a keyword request, and the response fills a three-column result grid. Tapping
 * a result flips its selected flag and adds it to or removes it from selectedTasks. The cart
 * widgets show and edit the same list. Confirming puts the list in the result, but only if the
 * selection changed. searchDisposable holds the one request in flight, and stateContainer shows
 * loading, network-error or empty states above the grid.
 */
package com.ixrorel.promise.activities.task;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.ixrorel.promise.widgets.SearchHistoryWidget;
import com.ixrorel.promise.widgets.task.TaskShoppingCartListWidget;
import com.ixrorel.promise.widgets.task.TaskShoppingCartWidget;

import app.adapter.TaskMarketAdapter;
import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimatorListener;
import decoration.ItemDecorationUtils;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.dimen.KeyboardUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http2.SchedulerTransformer;
import io.reactivex.rxjava3.disposables.Disposable;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.params.BaseRequest;
import app.recycler.GridSpacingDecoration;
import app.request.TaskSearchRequest;
import app.response.ResponseDataBean;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索任务页面
 */
public class TaskSearchActivity extends BaseActivity {

    /**
     * Both typing and quicklySearch change this field's text, and each change runs the watcher in
     * initListeners, so it is the only entry point to performSearch apart from retry.
     */
    public EditText searchInput;
    public SearchHistoryWidget searchHistoryWidget;
    public RecyclerView resultRecyclerView;
    /**
     * Created in initData. initListeners and performSearch use it without a null check, so they
     * rely on initData having run first.
     */
    public TaskMarketAdapter resultAdapter;
    /**
     * Holds at most one state widget at a time, because each show method calls removeAllViews
     * before adding its own widget.
     */
    public FrameLayout stateContainer;

    public TaskShoppingCartWidget shoppingCartWidget;
    public TaskShoppingCartListWidget shoppingCartListWidget;

    /**
     * Read from the "task_array" extra. Search results equal to one of these are flagged added,
     * and the item click listener then ignores them, so they cannot be selected again.
     */
    public ArrayList<DefaultTaskBean> initialTasks;
    /**
     * Seeded from the "task_selected_array" extra and returned as the "tasks" extra on confirm.
     * Membership is tested with contains, so DefaultTaskBean equality decides which results count
     * as selected.
     */
    public ArrayList<DefaultTaskBean> selectedTasks = new ArrayList<>();


    /**
     * Set by a grid toggle or a cart list event. When it stays false, confirming finishes without
     * calling setResult.
     */
    public boolean selectionChanged = false;
    /**
     * 80dp in pixels, computed in shouldInitData, for example 240px at a density of 3. The entry
     * and exit animations both use it, so it must be set before initData and finish run.
     */
    public int offsetPx;

    /**
     * Disposed before each new search and when the input is cleared, so a late response from an
     * older keyword cannot refill the grid.
     */
    public Disposable searchDisposable;

    @Override
    public String getPageName() {
        return "任务搜索";
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_task_search;
    }

    @Override
    public void initViews() {
        searchInput = findViewById(R.id.edit_input);
        searchHistoryWidget = findViewById(R.id.widget_search_history);
        resultRecyclerView=findViewById(R.id.recycler_view);
        stateContainer = findViewById(R.id.layout_state_container);
        shoppingCartWidget = findViewById(R.id.widget_task_shopping_cart);
        shoppingCartListWidget = findViewById(R.id.widget_task_shopping_cart_list);
    }

    /**
     * Puts a centered loading widget in stateContainer; the onStart callback of a request removes
     * it again.
     */
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(loadingWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE)
            stateContainer.setVisibility(View.VISIBLE);
    }

    /**
     * The listener goes to the layout helper together with the widget; performSearch passes
     * retrySearch, so the retry action reruns the search with the current text.
     */
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                networkDisableWidget,
                listener,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(networkDisableWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE)
            stateContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Shown both for a successful response with a null or empty list and for a failure with a
     * non-negative status.
     */
    public final void showEmptyResult() {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                emptyContentWidget,
                "未搜索到相关内容",
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(emptyContentWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE)
            stateContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldInitData() {
        // 获取初始状态的数据
        initialTasks = getIntent().getParcelableArrayListExtra("task_array");
        // Reads the caller's current selection. The cart widget becomes visible with its count
        // only when that list has at least one task; otherwise it keeps its layout visibility
        // until addSelectedTask animates it in.
        List<DefaultTaskBean> selectDefaultTasks = getIntent().getParcelableArrayListExtra("task_selected_array");

        if (selectDefaultTasks != null && selectDefaultTasks.size() > 0) {
            selectedTasks.addAll(selectDefaultTasks);
            shoppingCartWidget.setVisibility(View.VISIBLE);
            shoppingCartWidget.setTaskCount(selectedTasks.size());
        }
        offsetPx = DensityUtils.dpToPxInt(activity, 80);
        return true;
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initData() {
        // Entry animation over 300ms. The head slides down from -offsetPx to 0, and the history
        // panel rises from +offsetPx while fading in. The keyboard opens only when the animation
        // ends.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                        findViewById(R.id.layout_head),
                        "translationY",
                        -offsetPx, 0f
                ),
                ObjectAnimator.ofFloat(searchHistoryWidget, "translationY", offsetPx, 0f),
                ObjectAnimator.ofFloat(searchHistoryWidget, "alpha", 0f, 1f));
        animatorSet.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                new KeyboardUtils().showKeyboard(searchInput);
            }
        });
        animatorSet.start();
        searchHistoryWidget.setBusinessType(1);

        // Gives the cart list the same selectedTasks list that this activity adds to and removes
        // from.
        shoppingCartListWidget.setSelectDefaultTasks(selectedTasks);
        resultAdapter = new TaskMarketAdapter(this);
        // Three columns, matching the span count of 3 passed to GridSpacingDecoration below.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        layoutManager.setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The position equal to the data count, one past the last task, spans
                // layoutManager.getSpanCount() columns; every task takes one of the 3 columns.
                return position == resultAdapter.getDataCount() ? layoutManager.getSpanCount(): 1;
            }
        });
        resultRecyclerView.setLayoutManager(layoutManager);
        // Vertical spacing decoration for 3 spans with 12dp gaps.
        resultRecyclerView.addItemDecoration(new GridSpacingDecoration(
                RecyclerView.VERTICAL, 3, DensityUtils.dpToPxInt(activity, 12), 0));
        resultRecyclerView.setAdapter(resultAdapter);

        ItemDecorationUtils.exceptItemPosition(resultRecyclerView);
    }

    @Override
    public void initListeners() {

        // Every text change goes through afterTextChanged.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With text, the history panel is hidden and a search is started. Once the text is
                // cleared, the history panel comes back, the state widget is removed and the
                // pending request is disposed.
                if (s.length() > 0) {
                    searchHistoryWidget.setVisibility(View.INVISIBLE);
                    performSearch();
                } else {
                    searchHistoryWidget.setVisibility(View.VISIBLE);
                    if (stateContainer.getVisibility() == View.VISIBLE) {
                        stateContainer.removeAllViews();
                        stateContainer.setVisibility(View.INVISIBLE);
                    }
                    if (searchDisposable != null)
                        searchDisposable.dispose();
                }
                // This runs after performSearch returns, so the old results vanish while the new
                // request is pending; onSuccess refills the grid later.
                resultAdapter.clearItems();
                resultAdapter.notifyDataSetChanged();
            }
        });
        // Enter is consumed on key up only to close the keyboard; the search already ran from the
        // text watcher.
        searchInput.setOnKeyListener((v, keyCode, event) -> {
            if (KeyEvent.KEYCODE_ENTER == keyCode && KeyEvent.ACTION_UP == event.getAction()) {
                // 隐藏键盘
                new KeyboardUtils().hideKeyboard(v);
                return true;
            }
            return false;
        });
        // A history tap writes the keyword into the input, which triggers the watcher and
        // therefore a search.
        searchHistoryWidget.setOnQuicklySearchListener(this::quicklySearch);
        resultAdapter.setOnItemClickListener(resultRecyclerView, (viewType, view, position) -> {
            DefaultTaskBean defaultTaskBean = resultAdapter.getItem(position);
            // Tasks the caller already had (added) are ignored. Any other tap flips the task's
            // selected flag and mirrors that flip in selectedTasks and the cart count.
            if (defaultTaskBean != null){
                if (defaultTaskBean.isAdded()){
                return;
            }
                selectionChanged = true;
                if (defaultTaskBean.isSelected()){
                    defaultTaskBean.setSelected(false);
                    removeSelectedTask(defaultTaskBean);
                }
                else {
                    defaultTaskBean.setSelected(true);
                    addSelectedTask(defaultTaskBean);
                }
                // The true payload asks the adapter for a partial rebind of just this item.
                resultAdapter.notifyItemChanged(position, true);

            }
        });
        // Edits made from the cart list come back through onSelectedChanged, which resyncs the
        // grid flags with selectedTasks.
        shoppingCartListWidget.setEventListener(
                this::onSelectedChanged
        );
        shoppingCartWidget.setOnClickListener(new TaskShoppingCartWidget.SelectionListener() {
            @Override
            public void onConfirmClicked() {
                if (selectionChanged) {
                    Intent intent = new Intent();
                    intent.putParcelableArrayListExtra("tasks",selectedTasks);
                    setResult(Activity.RESULT_OK,intent);
                }
                finish();
            }
            @Override
            public void onCartClicked() {
                // Toggles the cart list: it opens when the list is not visible and closes when it
                // is.
                shoppingCartListWidget.setCartShown(shoppingCartListWidget.getVisibility() != View.VISIBLE);
            }
        });

    }

    /**
     * Every finish, whether from cancel or confirm, first plays a 150ms exit animation that
     * reverses the entry one. The real finish runs when the animation ends, with the window
     * transition turned off.
     */
    @Override
    public void finish() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                TaskSearchActivity.super.finish();
                TaskSearchActivity.super.overridePendingTransition(0, 0);
            }
        });
        animatorSet.setDuration(150);
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(
                        findViewById(R.id.layout_head),
                        "translationY",
                        0f, -offsetPx),
                ObjectAnimator.ofFloat(searchHistoryWidget, "translationY", 0f, offsetPx),
                ObjectAnimator.ofFloat(searchHistoryWidget, "alpha", 1f, 0f));
        animatorSet.start();
    }

    @Override
    public void onClick(View v) {
        // The cancel button leaves without setting a result, through the same animated finish.
        if (v.getId()==R.id.btn_cancel){
            finish();
        }

    }

    private void quicklySearch(String keyword) {
        searchInput.setText(keyword);
        // Moves the caret to the end of the inserted keyword.
        searchInput.setSelection(searchInput.getText().length());
    }

    /**
     * Cancels the previous request and shows the loading widget before reading the keyword. If the
     * keyword is empty, the adapter is cleared and no request is made.
     */
    public final synchronized void performSearch() {

        if (searchDisposable != null)
            searchDisposable.dispose();

        showLoading();
        String keyword = searchInput.getText().toString();

        if (TextUtils.isEmpty(keyword)) {
            resultAdapter.clearItems();
            resultAdapter.notifyDataSetChanged();
            return;
        }

        // onTasksLoaded marks each returned task before it reaches the adapter. A task is added if
        // it is in initialTasks and selected if it is in selectedTasks, so flags survive new
        // searches.
        BaseRequest request = new TaskSearchRequest(true) {
            @Override
            public void onTasksLoaded(List<DefaultTaskBean> tasks) {
                // 初始任务
                if (CollectionUtils.sizeOf(initialTasks) > 0) {
                    for (DefaultTaskBean task : tasks)
                        if (initialTasks.contains(task))
                            task.setAdded(true);
                }

                // 当前已选任务
                if (CollectionUtils.sizeOf(selectedTasks) > 0) {
                    for (DefaultTaskBean task : tasks) {
                        if (selectedTasks.contains(task))
                            task.setSelected(true);
                    }
                }
            }
        };
        // The keyword travels as a request header named "keyword".
        request.addHeader("keyword", keyword);
        searchDisposable = HttpTool.requestWithCallback(request,
                new ResponseCallback<ResponseDataBean<DefaultTaskBean>>() {
                    @Override
                    public void onStart(int type) {
                        // The request has started, so the loading widget is removed and the grid
                        // shows through.
                        if (stateContainer.getVisibility() == View.VISIBLE) {
                            stateContainer.setVisibility(View.GONE);
                            stateContainer.removeAllViews();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseDataBean<DefaultTaskBean> bean) {
                        // A null list and an empty list are treated the same way and show the
                        // empty message; otherwise the grid is replaced with the new list and the
                        // layout animation is replayed.
                        if (bean.getList() == null || bean.getList().size() == 0) {
                            showEmptyResult();
                        } else {
                            resultAdapter.clearItems();
                            resultAdapter.addAllItems(bean.getList());
                            resultAdapter.notifyDataSetChanged();
                            resultRecyclerView.scheduleLayoutAnimation();
                        }
                    }

                    @Override
                    public void onProgress(int percentage) {

                    }

                    @Override
                    public void onFailure(int status, String message) {
                        // A negative status shows the network error with a retry action; any other
                        // status shows the empty message. In both cases the grid is emptied.
                        if (status < 0)
                            showNetworkError(this::retrySearch);
                        else showEmptyResult();
                        resultAdapter.clearItems();
                        resultAdapter.notifyDataSetChanged();
                    }

                    private void retrySearch(View view) {
                        performSearch();
                    }
                });
        // Kept in disposables as well as in searchDisposable, alongside the refresh subscriptions.
        disposables.add(searchDisposable);
    }

    /**
     * The count is updated and selectionChanged is set first, then the grid flags are synced with
     * selectedTasks.
     */
    private void onSelectedChanged() {
        shoppingCartWidget.setTaskCount(selectedTasks.size());
        selectionChanged = true;
        refreshSelectionStates();
    }

    /**
     * 刷新列表项选中状态
     */
    public void refreshSelectionStates() {
        // Positions are gathered on the main thread, where the adapter items are also changed.
        disposables.add(
                Observable.just(selectedTasks)
                        .map(this::collectChangedPositions)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::notifyChangedItems, Throwable::printStackTrace));
    }

    /**
     * Walks the current results and compares each task's selected flag with its membership in
     * selected, flipping any flag that differs and recording its index. For example, results [A,
     * B, C] with A and C flagged and selected = [C] give the list [0], with A unflagged.
     */
    private List<Integer> collectChangedPositions(List<DefaultTaskBean> selected) {
        List<Integer> changedPositions = new ArrayList<>();
        // With no results there is nothing to sync, so an empty list is returned.
        if (resultAdapter.getItems() == null ||resultAdapter.getItems().size() == 0) {
            return changedPositions;
        }
        for (int i = 0; i < resultAdapter.getItems().size(); i++) {
            DefaultTaskBean task = resultAdapter.getItem(i);
            boolean selectedState = selected.contains(task);
            if (selectedState != task.isSelected()) {
                task.setSelected(selectedState);
                changedPositions.add(i);
            }
        }
        return changedPositions;
    }

    /**
     * Rebinds only the positions whose flag changed; an empty list does nothing.
     */
    private void notifyChangedItems(List<Integer> changedPositions) {
        if (changedPositions.size() == 0) {
            return;
        }
        for (int position : changedPositions) {
            resultAdapter.notifyItemChanged(position, true);
        }
    }

    /**
     * Appends the task and updates the count. Only when the cart widget is GONE does it slide up
     * from 100dp below and fade in over 250ms. It becomes VISIBLE when the animation starts, so it
     * does not flash at its final position first.
     */
    public void addSelectedTask(DefaultTaskBean task) {
        selectedTasks.add(task);
        shoppingCartWidget.setTaskCount(selectedTasks.size());
        if (shoppingCartWidget.getVisibility() == View.GONE) {
            ObjectAnimator transY = ObjectAnimator.ofFloat(shoppingCartWidget, "translationY",
                    DensityUtils.dpToPx(activity, 100), 0f);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(
                    shoppingCartWidget, "alpha", 0f, 1f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new ViewAnimatorListener(shoppingCartWidget) {
                @Override
                public void onAnimationStart(Animator animation) {
                    view.setVisibility(View.VISIBLE);
                }
            });
            animatorSet.setDuration(250);
            animatorSet.playTogether(transY, alpha);
            animatorSet.start();
        }
    }

    // 移除任务
    public void removeSelectedTask(DefaultTaskBean task) {
        // Removes the first task equal to the argument and updates the count. The cart widget
        // stays visible here even when the count reaches zero.
        selectedTasks.remove(task);
        shoppingCartWidget.setTaskCount(selectedTasks.size());
    }
}
