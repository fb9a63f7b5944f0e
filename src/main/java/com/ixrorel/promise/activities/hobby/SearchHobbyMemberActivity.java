package com.ixrorel.promise.activities.hobby;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.KeyboardUtils;
import app.dimen.NetworkUtils;
import app.group.request.GroupOutputUntypedRequest;
import app.group.request.KickMemberRequest;
import app.group.request.SearchGroupMemberRequest;
import app.hobby.HobbyMemberAdapter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import toast.ToastUtil;
import user.UserManager;

/**
 * 搜索兴趣组成员. Opened from the member list's search button with the same extras (hobbyBean, type,
 * from); the results use the member list's adapter and its row and kick actions.
 */
public class SearchHobbyMemberActivity extends BaseActivity {

    private EditText searchInput;
    private RecyclerView recyclerView;
    private FrameLayout stateContainer;

    private HobbyBean hobby;
    private int memberType;
    private int source;
    private HobbyMemberAdapter adapter;

    private String keyword;
    private long cursor;

    @Override
    public int getLayoutId() {
        return R.layout.activity_search_hobby_member;
    }

    @Override
    public String getPageName() {
        return "搜索兴趣组成员";
    }

    @Override
    public void initViews() {
        searchInput = findViewById(R.id.edit_input);
        recyclerView = findViewById(R.id.recycler_view);
        stateContainer = findViewById(R.id.layout_state_container);
    }

    @Override
    public boolean shouldInitData() {
        hobby = getIntent().getParcelableExtra("hobbyBean");
        memberType = getIntent().getIntExtra("type", 0);
        source = getIntent().getIntExtra("from", 0);
        return hobby != null;
    }

    @Override
    public void initData() {
        adapter = new HobbyMemberAdapter(source != 0, memberType != 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void initListeners() {
        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        adapter.setOnItemClickListener(recyclerView, this::onMemberAction);
        adapter.setLoadMoreListener(() -> loadMembers(false));
    }

    @Override
    public void onDelayedInit() {
        new KeyboardUtils().showKeyboard(searchInput);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            new KeyboardUtils().hideKeyboard(searchInput);
            supportFinishAfterTransition();
        }
    }

    /**
     * An empty key asks for one; any other key starts the result list again from its first page.
     */
    private void search() {
        String input = searchInput.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            ToastUtil.show(activity, "请输入搜索内容");
            return;
        }
        keyword = input;
        new KeyboardUtils().hideKeyboard(searchInput);
        showState(new LoadingWidget(activity), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        loadMembers(true);
    }

    private void loadMembers(boolean refresh) {
        if (refresh) {
            cursor = 0;
        }
        BaseRequest request = new SearchGroupMemberRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("keyword", keyword);
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<ResponseDataBean<HobbyChildWrapperBean>>() {
                    @Override
                    public void onStart(int code) {
                        stateContainer.setVisibility(View.GONE);
                        if (refresh) {
                            adapter.clearItems();
                        }
                    }

                    @Override
                    public void onSuccess(ResponseDataBean<HobbyChildWrapperBean> response) {
                        cursor = response.getCursor();
                        if (response.getList() != null) {
                            adapter.addAllItems(response.getList());
                        }
                        adapter.notifyDataSetChanged();
                        adapter.setNoMore(response.isHasMore());
                        if (adapter.getDataCount() == 0) {
                            showEmpty("未搜索到相关成员");
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // As on the member list: no network shows the retry view, anything else
                        // the empty view when nothing is listed.
                        if (code != 404 && NetworkUtils.getNetworkType(activity) == 0) {
                            showNetworkError(v -> loadMembers(true));
                        } else if (adapter.getDataCount() == 0) {
                            showEmpty(msg);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(int code) {

                    }
                }
        ));
    }

    private void onMemberAction(int workType, View view, int position) {
        HobbyChildWrapperBean member = adapter.getItem(position);
        if (view.getId() == R.id.btn_kick_out) {
            // One's own child leaves the group; any other child is kicked out.
            if (member.getChildResponse() != null
                    && UserManager.getInstance().getChildren().contains(member.getChildResponse())) {
                quitHobby(member.getChildResponse());
            } else {
                removeMember(member.getChildResponse(), position);
            }
        } else if (member.getChildResponse() != null) {
            Intent intent = new Intent(activity, ChildDynamicActivity.class);
            intent.putExtra("bean", member.getChildResponse());
            startActivity(intent);
        } else if (member.getMemberResponse() != null) {
            Intent intent = new Intent(activity, AdultActivity.class);
            intent.putExtra("userId", member.getMemberResponse().getUserId());
            startActivity(intent);
        }
    }

    private void quitHobby(ChildDetailBean bean) {
        BaseRequest request = new GroupOutputUntypedRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("childId", bean.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onSuccess(Object data) {
                finish();
            }

            @Override
            public void onFailure(int code, String msg) {
                ToastUtil.show(activity, msg);
            }

            @Override
            public void onProgress(int code) {

            }
        }));
    }

    private void removeMember(ChildDetailBean bean, int position) {
        BaseRequest request = new KickMemberRequest(isVisible());
        request.addHeader("groupId", hobby.getGroupId());
        request.addHeader("childId", bean.getChildId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<Object>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onSuccess(Object data) {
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
        }));
    }

    private void showEmpty(String message) {
        EmptyContentWidget widget = new EmptyContentWidget(activity);
        showState(widget, EmptyContentLayouts.layoutEmptyContent(widget, message,
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget widget = new NetworkDisableWidget(activity);
        showState(widget, NetworkDisableLayouts.layoutNetworkDisable(widget, listener,
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Loading, empty and network views share the state container; one shows at a time.
     */
    private void showState(View widget, FrameLayout.LayoutParams layoutParams) {
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(widget, layoutParams);
        stateContainer.setVisibility(View.VISIBLE);
    }
}
