/*
 * Shows a hobby group's tutorial subjects as a paged list, with pull-to-refresh, load-more, edit,
 * delete and open-detail actions. loadTutorials sends the group id, a page size of 20 and the
 * stored cursor. Its callback either fills the adapter or swaps a loading, empty or network-error
 * widget into stateLayout. The "hobby", "owner" and "action" extras are read in shouldInitData and
 * are used by initData and every request. A listener on the TutorialList singleton is registered
 * in initListeners and removed in onDestroy. Any delete or listener notification sets changed, so
 * finish reports RESULT_OK to the caller.
 */
package com.ixrorel.promise.activities.hobby;

import android.app.ActivityOptions;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.common.RequestCallback;
import app.common.TutorialList;

import app.params.BaseRequest;

import app.http2.DialogCallback;
import app.http2.HttpTool;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

import app.dialog.StyledAlertDialog;
import app.dialog.StyledText;

import app.recycler.EdgeSpacingDecoration;

import app.dimen.DensityUtils;

import app.response.ResponseDataBean;

import app.share.MessageLoadingDialog;

import app.bean.ContentDraft;

import app.group.request.DeleteSubjectRequest;
import app.group.request.GroupSubjectListRequest;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import io.reactivex.rxjava3.disposables.Disposable;

import toast.ToastUtil;

import hobby.TutorialsAdapter;

import ui.scroll.OffsetController;

import io.reactivex.rxjava3.core.Observable;

public class TutorialsListActivity extends BaseActivity {
    /**
     * Request code for the editor launched automatically when action > 0; onActivityResult only
     * acts on results carrying this code.
     */
    public static final int REQUEST_EDIT = 1;

    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public FrameLayout stateLayout;
    /**
     * Taken from the "owner" extra (default false); it is passed to the adapter, and when false
     * the add button btn_next is hidden.
     */
    public boolean owner;
    /**
     * Set after a successful delete or a TutorialList notification; finish turns it into RESULT_OK
     * for the caller.
     */
    public boolean changed;
    /**
     * From the "action" extra; any value above 0 opens the editor on start and closes this screen
     * if the editor does not return RESULT_OK.
     */
    public int action;
    /**
     * Paging cursor returned by the server and sent back with the next request; 0 asks for the
     * first page.
     */
    public long cursor = 0;
    public HobbyBean hobby;
    public TutorialsAdapter adapter;

    /**
     * Registered with TutorialList in initListeners and unregistered in onDestroy, so the
     * singleton holds no reference after this activity is destroyed.
     */
    public RequestCallback<TutorialsBean> subscriber;


    @Override
    public int getLayoutId() {
        return R.layout.activity_tutorials_list;
    }

    @Override
    public void initViews() {
        refreshLayout = findViewById(R.id.layout_refresh);
        stateLayout = findViewById(R.id.layout_state);
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public String getTitleText() {
        return "学习主题列表";
    }

    @Override
    public boolean shouldInitData() {
        // Every request and intent built later calls hobby.getGroupId() or passes hobby on, so the
        // "hobby" extra must be present.
        hobby = getIntent().getParcelableExtra("hobby");
        owner = getIntent().getBooleanExtra("owner", false);
        action = getIntent().getIntExtra("action", 0);
        subscriber = new RequestCallback<TutorialsBean>() {
            @Override
            public void onSuccess(ContentDraft contentDraft, TutorialsBean data) {
                // The result is re-emitted on the Android main thread before touching views, since
                // the callback thread is not assumed; the Disposable joins disposables, and the
                // error consumer only reads the message.
                disposables.add(Observable.just(data)
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(tutorialsBean -> setRefreshingAndChanged(tutorialsBean),
                                Throwable::getMessage));
            }

            @Override
            public void onSubscribe(Disposable disposable, ContentDraft contentDraft) {

            }

            @Override
            public void onProgress(ContentDraft contentDraft, float progress) {

            }

            @Override
            public void onError(ContentDraft contentDraft, Throwable throwable) {

            }

            // Marks the refresh layout as refreshing and records a change, so closing the screen
            // reports RESULT_OK.
            private void setRefreshingAndChanged(TutorialsBean data) throws Throwable {
                refreshLayout.setRefreshing(true);
                changed = true;
            }
        };
        return true;
    }

    @Override
    public void initData() {
        // 显示添加界面
        if (action > 0) {
            // The list stays hidden while the editor opens; onActivityResult shows it on RESULT_OK
            // and otherwise finishes this activity.
            findViewById(R.id.layout_root).setVisibility(View.INVISIBLE);
            Intent intent = new Intent(activity, TutorialsEditActivity.class);
            intent.putExtra("hobby", hobby);
            startActivityForResult(intent, REQUEST_EDIT, ActivityOptions.makeCustomAnimation(
                    activity,
                    R.anim.anim_alpha_in,
                    R.anim.anim_alpha_out
            ).toBundle());
        }

        adapter = new TutorialsAdapter(owner, hobby);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                activity,
                RecyclerView.VERTICAL,
                false
        ));
        // Adds 10dp of spacing (converted to pixels for this display) along the vertical edges of
        // the list.
        recyclerView.addItemDecoration(
                new EdgeSpacingDecoration(
                        RecyclerView.VERTICAL,
                        DensityUtils.dpToPxInt(activity, 10),
                        DensityUtils.dpToPxInt(activity, 10)
                )
        );
        recyclerView.setAdapter(adapter);
        // The header view must implement OffsetController for the refresh layout to drive it.
        refreshLayout.setViewHolder((OffsetController) findViewById(R.id.refresh_header_view));
        refreshLayout.setRecyclerView(recyclerView);

        if (!owner) {
            findViewById(R.id.btn_next).setVisibility(View.GONE);
        }
        // The publish progress widget is cast to LifecycleObserver so that it receives this
        // activity's lifecycle events.
        getLifecycle().addObserver((androidx.lifecycle.LifecycleObserver) findViewById(R.id.widget_publish_progress));
    }

    @Override
    public void initListeners() {
        // A pull refresh reloads from cursor 0, while load-more continues from the stored cursor.
        refreshLayout.setOnRefreshListener(this::refresh);
        adapter.setLoadMoreListener(this::loadNextPage);
        adapter.setOnItemClickListener(recyclerView, this::onItemAction);
        TutorialList.getInstance().addListener(subscriber);
    }

    @Override
    public void finish() {
        if (changed) {
            setResult(RESULT_OK);
        }
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @androidx.annotation.Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the auto-opened editor uses startActivityForResult; editors opened from btn_next or
        // a row use startActivity and never reach this branch.
        if (requestCode == REQUEST_EDIT) {
            // 编辑成功
            if (resultCode == RESULT_OK) {
                findViewById(R.id.layout_root).setVisibility(View.VISIBLE);
            } else if (action > 0) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_back) {
            finish();
        } else if (id == R.id.btn_next) {
            // 添加主题
            Intent intent = new Intent(activity, TutorialsEditActivity.class);
            intent.putExtra("hobby", hobby);
            startActivity(intent, ActivityOptions.makeCustomAnimation(
                    activity,
                    R.anim.anim_alpha_in,
                    R.anim.anim_alpha_out
            ).toBundle());
        }
    }

    @Override
    public void onDelayedInit() {
        // The first load uses the reset path: the cursor goes to 0 and the adapter is cleared when
        // results arrive.
        loadTutorials(true);
    }

    @Override
    public void onDestroy() {
        TutorialList.getInstance().removeListener(subscriber);
        super.onDestroy();
    }

    // 加载下一页
    private void loadNextPage() {
        loadTutorials(false);
    }

    // 刷新
    private void refresh() {
        loadTutorials(true);
    }

    // 处理item动作
    private void onItemAction(int action, View view, int position) {
        int id = view.getId();
        if (id == R.id.btn_edit) {
            openEditor(position);
        } else if (id == R.id.btn_delete) {
            showDeleteDialog(position);
        } else {
            openDetail(position);
        }
    }

    // 显示空内容
    public final void showEmptyContent() {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, "没内容哦", FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Each state method replaces the previous state widget, so at most one is shown at a time.
        stateLayout.removeAllViews();
        stateLayout.addView(emptyContentWidget, layoutParams);
        if (stateLayout.getVisibility() != View.VISIBLE) {
            stateLayout.setVisibility(View.VISIBLE);
        }
    }

    // 显示错误
    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateLayout.removeAllViews();
        stateLayout.addView(networkDisableWidget, layoutParams);
        if (stateLayout.getVisibility() != View.VISIBLE) {
            stateLayout.setVisibility(View.VISIBLE);
        }
    }

    // 显示loading动画
    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateLayout.removeAllViews();
        stateLayout.addView(loadingWidget, layoutParams);
        if (stateLayout.getVisibility() != View.VISIBLE) {
            stateLayout.setVisibility(View.VISIBLE);
        }
    }

    // 显示删除对话框
    public final void showDeleteDialog(int position) {
        // Only the OK button has a listener; cancelling leaves the list untouched.
        StyledAlertDialog.AlertBuilder alertBuilder = new StyledAlertDialog.AlertBuilder(activity);
        alertBuilder.msgText = new StyledText("您确定要删除吗？", true, 18.0F, Color.BLACK);
        alertBuilder.cancelText = new StyledText("取消");
        alertBuilder.okText = new StyledText("确定");
        alertBuilder.okListener = (dialog, which) -> onDeleteConfirmed(position, dialog, which);
        alertBuilder.create().show();
    }

    private void onDeleteConfirmed(int position, DialogInterface dialog, int which) {
        dialog.dismiss();
        deleteTutorials(position);
    }

    // 加载学习主题
    public final void loadTutorials(boolean cancelable) {
        // cancelable doubles as the reset flag: it zeroes the cursor here, and onSuccess reads it
        // back through isCancelable() to clear old rows before inserting.
        if (cancelable) {
            cursor = 0;
        }
        // The loading widget appears only on an empty list, so a refresh or next-page load keeps
        // the existing rows on screen.
        if (adapter.getDataCount() == 0) {
            showLoading();
        }
        BaseRequest request = new GroupSubjectListRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("limit", "20");
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<TutorialsBean>>(cancelable) {
            @Override
            public void onStart(int id) {
                // Clears any state widget and stops the refresh indicator before the result is
                // handled.
                if (stateLayout.getVisibility() == View.VISIBLE) {
                    stateLayout.setVisibility(View.GONE);
                    stateLayout.removeAllViews();
                }
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(int code, String message) {
                // Overlays are only used when nothing is listed: a 404 means empty content, and
                // other codes show a retry widget. With rows present, only a toast appears and the
                // rows stay.
                if (adapter.getDataCount() == 0) {
                    if (code == 404) {
                        showEmptyContent();
                    } else {
                        showNetworkError(this::reloadTutorials);
                    }
                } else {
                    ToastUtil.show(activity, message);
                }
            }

            // Retry keeps the current cursor rather than resetting it.
            private void reloadTutorials(View view) {
                loadTutorials(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<TutorialsBean> data) {
                // The cursor is stored even when the list is null, so the next load continues from
                // the server's value.
                cursor = data.getCursor();
                if (data.getList() == null) {
                    adapter.setNoMore(false);
                    adapter.notifyDataSetChanged();
                } else {
                    adapter.setNoMore(data.isHasMore());
                    // For a refresh, the old rows are removed first, so insertion starts at 0.
                    if (isCancelable()) {
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();
                    }
                    // Inserted range starts at the previous count, e.g. 20 existing rows plus a
                    // 20-item page notifies positions 20 to 39.
                    int i = adapter.getDataCount();
                    adapter.addAllItems(data.getList());
                    adapter.notifyItemRangeInserted(i, data.getList().size());
                }
            }
        }));
    }

    // 删除学习主题
    public final void deleteTutorials(int i) {
        // A blocking message dialog stays up until the request starts, and the callback dismisses
        // it in onStart.
        MessageLoadingDialog dialog = new MessageLoadingDialog(activity);
        dialog.show();
        BaseRequest request = new DeleteSubjectRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        // The subject id is read from the row at the moment of deleting, so position must still
        // index that tutorial.
        request.addHeader("subjectId", adapter.getItem(i).getSubjectId());
        disposables.add(HttpTool.requestWithCallback(
                request,
                new DialogCallback<Boolean>(i, dialog) {
                    @Override
                    public void onStart(int id) {
                        getDialog().dismiss();
                    }

                    @Override
                    public void onSuccess(Boolean data) {
                        adapter.removeItem(getMode());
                        adapter.notifyItemRemoved(getMode());
                        // The deletion is remembered so finish reports RESULT_OK.
                        changed = true;
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        // On failure the row stays in the list and only the server message is
                        // shown.
                        ToastUtil.show(activity, message);
                    }
                }
        ));
    }

    // 打开编辑页面
    public final void openEditor(int position) {
        // The selected tutorial goes with hobby, so the editor works on an existing subject;
        // without "tutorials" it acts as the add screen opened by btn_next.
        Intent intent = new Intent(activity, TutorialsEditActivity.class);
        intent.putExtra("hobby", hobby);
        intent.putExtra("tutorials", adapter.getItem(position));
        startActivity(intent, ActivityOptions.makeCustomAnimation(
                activity,
                R.anim.anim_alpha_in,
                R.anim.anim_alpha_out
        ).toBundle());
    }

    // 打开详情页面
    public final void openDetail(int adapterPosition) {
        // The detail screen gets both the hobby and the clicked tutorial, and is opened without
        // custom animation or result.
        Intent intent = new Intent(activity, TutorialsDetailActivity.class);
        intent.putExtra("hobby", hobby);
        intent.putExtra("tutorials", adapter.getItem(adapterPosition));
        startActivity(intent);
    }
}
