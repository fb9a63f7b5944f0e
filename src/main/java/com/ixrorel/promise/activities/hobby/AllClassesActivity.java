/*
 * Lists course groups in a pull-to-refresh RecyclerView, fetched a page at a time with a cursor.
 * The "child" intent extra picks the source: without it the request carries the current user's id,
 * and with it the child's id. The first load, pull-to-refresh, retry and load-more all go through
 * requestClasses and share the cursor field. Its callback either replaces or appends adapter
 * items, and it fills the overlay layout with an empty or network-error state only when the list
 * has no rows. Tapping a row opens the class detail screen with that item.
 */
package com.ixrorel.promise.activities.hobby;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.CourseOrderActivity;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.ClassBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.ui.course.ClassDetailActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.google.android.material.appbar.PullLayout;

import app.api.ChildCourseGroupRequest;
import app.api.UserCourseGroupRequest;
import app.course.adapter.ClassAdapter;
import app.dimen.DensityUtils;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import user.UserManager;

/**
 * @description：显示所有
 */
public class AllClassesActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Sent as the "cursor" header on every request. It is set to 0 on refresh and replaced by the
     * value returned with each successful page, which is what load-more sends next.
     */
    public long cursor;
    public TopNavigationWidgets topNavigation;
    public PullLayout pullLayout;
    public RecyclerView recyclerView;
    public ClassAdapter adapter;
    public AutoClearAnimationFrameLayout autoClearLayout;

    /**
     * Optional child taken from the intent; null means the list is fetched for the signed-in user
     * instead.
     */
    public ChildBean child;

    @Override
    public int getLayoutId() {
        return R.layout.general_activity_list;
    }

    @Override
    public void initViews() {
        topNavigation = findViewById(R.id.top_toolbar);
        pullLayout = findViewById(R.id.pull_layout);
        recyclerView = findViewById(R.id.recycler_view);
        autoClearLayout = findViewById(R.id.auto_clear_layout);
    }

    @Override
    public boolean shouldInitData() {
        // Read here so that requestClasses, which chooses the request type from it, sees the value
        // on the first load.
        child = getIntent().getParcelableExtra("child");
        return true;
    }

    @Override
    public void initData() {
        topNavigation.setTitle("课程");
        topNavigation.setBackgroundColor(Color.WHITE);
        adapter = new ClassAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        pullLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(activity, 1));

    }

    @Override
    public void onDelayedInit() {
        requestClasses(true);
    }

    @Override
    public void initListeners() {
        // Pull and load-more share requestClasses; only the flag differs, and true restarts paging
        // from cursor 0.
        pullLayout.setOnRefreshCallback(() -> requestClasses(true));
        adapter.setLoadMoreListener(() -> requestClasses(false));
        adapter.setOnItemClickListener(recyclerView, (type, view, position) -> {
            Intent intent = new Intent(activity, ClassDetailActivity.class);
            // The adapter item at the tapped position goes to the detail screen under the key
            // "interest".
            intent.putExtra("interest", adapter.getItem(position));
            startActivity(intent);
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_order) {
            Intent intent = new Intent(activity, CourseOrderActivity.class);
            startActivity(intent);

        }
    }

    /**
     * A refresh resets the cursor so the first page is fetched; loading more sends the cursor
     * saved from the last successful page.
     */
    public final void requestClasses(boolean isRefresh) {
        if (isRefresh) {
            cursor = 0;
        }
        // The loading view appears only on a refresh while the list is empty, so refreshing
        // existing data keeps its rows on screen.
        if (isRefresh && adapter.getDataCount() == 0) {
            autoClearLayout.showLoading();
        }
        BaseRequest request;
        // A child id in the intent takes priority; with no child, the current user from
        // UserManager supplies the id header.
        if (child == null) {
            request = new UserCourseGroupRequest(isVisible());
            request.addHeader("userId", UserManager.getInstance().getCurrentUser().getUserId());
        } else {
            request = new ChildCourseGroupRequest(isVisible());
            request.addHeader("childId", child.getChildId());
        }
        request.addHeader("cursor", String.valueOf(cursor));

        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<ClassBean>>(isRefresh) {

            @Override
            public void onStart(int loadType) {
                // Once the request starts, any loading, empty or error view is removed and the
                // pull indicator is ended.
                autoClearLayout.removeAllViews();
                pullLayout.setRefresh(false);
            }

            @Override
            public void onFailure(int code, String message) {
                // On failure the adapter is redrawn, and if rows are already shown they stay
                // without any overlay, so a failed load-more leaves the list as it was.
                adapter.setNoMore(false);
                adapter.notifyDataSetChanged();
                if (adapter.getDataCount() != 0) {
                    return;
                }
                // A 404 shows the server message as an empty state; any other code shows a network
                // error whose retry runs a full refresh.
                if (code == 404) {
                    autoClearLayout.showEmpty(message);
                } else {
                    autoClearLayout.showNetworkError(view -> retry(view));
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<ClassBean> data) {
                // The returned cursor is stored before the items are applied, so the next
                // load-more continues from this page.
                cursor = data.getCursor();
                // The callback is built with isRefresh; when isCancelable() is true the old rows
                // are cleared so the page replaces them, otherwise it is appended.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                adapter.addAllItems(data.getList());
                adapter.notifyDataSetChanged();
            }

            private void retry(View view) {
                requestClasses(true);
            }
        }));

    }

    @Override
    public String getPageName() {
        return "我的所有课程列表";
    }
}
