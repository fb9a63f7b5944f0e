/*
 * Lists the members of a hobby group with cursor-based paging into a HobbyMemberAdapter. An
 * overlay frame shows a loading, empty or no-network widget. The "hobbyBean", "type" and "from"
 * extras set the title, the apply-list button and the adapter flags. Tapping kick-out either quits
 * the group, when the row's child belongs to the current user, or kicks that member. Other taps
 * open a profile page. finish() always returns RESULT_OK with "count", the hobby's member total,
 * which quit and kick both lower by one locally.
 */
package com.ixrorel.promise.activities.hobby;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildWrapperBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import androidx.annotation.Nullable;

import app.group.request.GroupMembersPagerRequest;
import app.group.request.KickMemberRequest;
import app.group.request.GroupOutputUntypedRequest;

import app.dimen.NetworkUtils;

import app.hobby.HobbyMemberAdapter;

import app.http2.HttpTool;
import app.http2.ResponseCallback;

import user.UserManager;

import app.response.ResponseDataBean;
import app.params.BaseRequest;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

import app.recycler.decoration.GroupHeaderDecoration;

import androidx.core.app.ActivityOptionsCompat;

import toast.ToastUtil;

public class HobbyMemberListActivity extends BaseActivity implements View.OnClickListener {

    private TopNavigationWidgets toolbar;
    private Button applyListButton;
    private RecyclerView recyclerView;
    private AutoClearAnimationFrameLayout errorLayout;

    private HobbyBean hobby;
    private int memberType;
    private HobbyMemberAdapter adapter;
    /**
     * Paging position from the server. It is reset to 0 on refresh, sent as a header on each
     * request and replaced by each successful response.
     */
    private long cursor;

    /**
     * Read from the "from" extra. A non-zero value becomes the adapter's first flag, and the value
     * is forwarded to the search page.
     */
    private int source;

    public final static int REQUEST_APPLY_LIST = 1;


    @Override
    public int getLayoutId() {
        return R.layout.activity_hobby_member_list;
    }

    @Override
    public void initViews() {

        toolbar = findViewById(R.id.toolbar);
        applyListButton = findViewById(R.id.btn_apply_list);
        recyclerView = findViewById(R.id.recycler_view);
        errorLayout = findViewById(R.id.layout_error);
    }

    @Override
    public boolean shouldInitData() {
        hobby = getIntent().getParcelableExtra("hobbyBean");
        memberType = getIntent().getIntExtra("type", 0);
        source = getIntent().getIntExtra("from", 0);
        // Returns false when the hobby extra is absent. Every request here needs its group id.
        return hobby != null;
    }

    @Override
    public void initData() {
        // Both adapter flags come from the extras. For example, the manage page sends type 1 and
        // no "from", which gives false and then true.
        adapter = new HobbyMemberAdapter(source != 0, memberType != 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new GroupHeaderDecoration(
                new GroupHeaderDecoration.GroupHeaderBuilder(activity)
        ));
        recyclerView.setAdapter(adapter);

        // Type 0 shows the plain title with no apply button. Any other type shows the management
        // title, and the apply button only when the hobby's permission is non-zero.
        if (memberType == 0) {
            toolbar.setTitle("成员");
            applyListButton.setVisibility(View.GONE);
        } else {
            toolbar.setTitle("成员管理");
            if (hobby.getPermission() != 0){
                applyListButton.setVisibility(View.VISIBLE);
            }else{
                applyListButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onDelayedInit() {
        // The spinner stays in the overlay until the first request's onStart hides the overlay.
        showLoading();
        loadMembers(true);
    }

    /**
     * 显示加载框
     */
    private void showLoading() {
        LoadingWidget widget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        // Each show method empties the overlay before adding its widget, so only one state widget
        // is shown at a time.
        errorLayout.removeAllViews();
        errorLayout.addView(widget, layoutParams);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示空页面
     */
    private void showEmpty(String message) {
        EmptyContentWidget widget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(
                widget,
                message,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        errorLayout.removeAllViews();
        errorLayout.addView(widget, layoutParams);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示无网络页面
     */
    private void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget widget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(
                widget,
                listener,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );
        layoutParams.gravity = Gravity.CENTER;
        errorLayout.removeAllViews();
        errorLayout.addView(widget, layoutParams);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initListeners() {
        // Both adapter listeners assume initData has already created the adapter.
        adapter.setOnItemClickListener(recyclerView, this::onMemberAction);
        adapter.setLoadMoreListener(this::loadMoreMembers);
        findViewById(R.id.btn_search).setOnClickListener(this::openSearch);
    }


    @Override
    public void finish() {
        // RESULT_OK with data is returned even when the user just goes back. This makes the manage
        // page reload its lists.
        Intent intent = new Intent();
        intent.putExtra("count", hobby.getAllCount());
        setResult(RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the apply list reloads the list, starting again from the first
        // page.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_APPLY_LIST) {
                loadMembers(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            // Every view other than the back button that routes a click here opens the apply list.
            Intent intent = new Intent(activity, HobbyApplyListActivity.class);
            intent.putExtra("hobbyBean", hobby);
            startActivityForResult(intent, REQUEST_APPLY_LIST);
        }
    }

    private void loadMembers(boolean refresh) {
        if (refresh) {
            // A refresh clears the cursor, so the request asks for the first page.
            cursor = 0;
        }
        BaseRequest request = new GroupMembersPagerRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<ResponseDataBean<HobbyChildWrapperBean>>() {
                    @Override
                    public void onStart(int code) {
                        // On a refresh, rows are cleared when the request starts rather than when
                        // it succeeds. A failed refresh therefore leaves the list empty.
                        errorLayout.setVisibility(View.GONE);
                        if (refresh) {
                            adapter.clearItems();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseDataBean<HobbyChildWrapperBean> response) {
                        // The returned cursor is kept so that loadMoreMembers continues from it.
                        cursor = response.getCursor();
                        adapter.addAllItems(response.getList());
                        adapter.notifyDataSetChanged();
                        adapter.setNoMore(response.isHasMore());
                    }


                    @Override
                    public void onFailure(int code, String msg) {
                        // If the code is not 404 and NetworkUtils reports type 0, the retry widget
                        // is shown. Otherwise the empty widget appears only when there are no
                        // rows, so a failed load-more keeps the rows already shown.
                        if (code != 404 && NetworkUtils.getNetworkType(activity) == 0) {
                            showNetworkError(this::retry);
                        } else if (adapter.getDataCount() == 0) {
                            showEmpty(msg);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    private void retry(View v) {
                        // A retry starts over from the first page, not from the stored cursor.
                        loadMembers(true);
                    }

                    @Override
                    public void onProgress(int code) {

                    }
                }
        ));
    }

    private void onMemberAction(int workType, View view, int position) {
        if (view.getId() == R.id.btn_kick_out) {// 踢出兴趣组

            // 判断是否是自己
            if (adapter.getItem(position).getChildResponse() != null
                    && UserManager.getInstance().getChildren().contains(adapter.getItem(position).getChildResponse())) {
                quitHobby(adapter.getItem(position).getChildResponse());
            } else {
                removeMember(adapter.getItem(position).getChildResponse(), position);
            }
        } else {
            // A child row opens the child page and a member row opens the adult page by user id. A
            // row with neither does nothing.
            if (adapter.getItem(position).getChildResponse() != null) {
                Intent intent = new Intent(activity, ChildDynamicActivity.class);
                intent.putExtra("bean", adapter.getItem(position).getChildResponse());
                startActivity(intent);
            } else {
                if (adapter.getItem(position).getMemberResponse() != null) {
                    Intent intent = new Intent(activity, AdultActivity.class);
                    intent.putExtra("userId", adapter.getItem(position).getMemberResponse().getUserId());
                    startActivity(intent);
                }

            }

        }

    }

    /**
     * 退出兴趣组
     */
    private void quitHobby(ChildDetailBean bean) {
        BaseRequest request = new GroupOutputUntypedRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("childId", bean.getChildId());
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<Object>() {
                    @Override
                    public void onStart(int code) {

                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The count is decremented before finish() so that the caller receives the
                        // reduced total.
                        hobby.setAllCount(hobby.getAllCount() - 1);
                        finish();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.show(activity, msg);
                    }

                    @Override
                    public void onProgress(int code) {

                    }
                }
        ));
    }

    private void removeMember(ChildDetailBean bean, int position) {
        BaseRequest request = new KickMemberRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("childId", bean.getChildId());
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<Object>() {
                    @Override
                    public void onStart(int code) {

                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The member is removed at the position captured when the row was tapped,
                        // and the total drops by one.
                        hobby.setAllCount(hobby.getAllCount() - 1);
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.show(activity, msg);
                    }

                    @Override
                    public void onProgress(int code) {

                    }
                }
        ));

    }


    @Override
    public String getPageName() {
        return "兴趣组成员";
    }

    private void openSearch(View view) {
        Intent intent = new Intent(activity, SearchHobbyMemberActivity.class);
        intent.putExtra("type", memberType);
        intent.putExtra("hobbyBean", hobby);
        intent.putExtra("from", source);
        // The search page opens with a shared-element transition from the tapped view and receives
        // the same type, hobby and source extras.
        startActivity(
                intent,
                ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity,
                        view,
                        "shareElement"
                ).toBundle()
        );
    }

    private void loadMoreMembers() {
        // Load-more continues from the stored cursor without clearing any rows.
        loadMembers(false);
    }
}
