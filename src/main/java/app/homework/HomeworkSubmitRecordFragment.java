/*
 * Lists the children's submissions for one homework, filtered by a status value and loaded page by
 * page with a cursor. The homework and the status filter come from the arguments set by
 * newInstance. A first load, a pull-to-refresh or a retry calls fetchRecords(true), which resets
 * the cursor to 0. Load-more calls fetchRecords(false), which continues from the cursor returned
 * by the last successful response. The state layout shows loading, network-error or empty views,
 * but only while the adapter holds no items.
 */
package app.homework;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.api.HomeworkRecordByHomeworkRequest;
import app.course.adapter.HomeworkChildStatusAdapter;
import app.dimen.DensityUtils;
import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.recycler.DividerDecoration;
import app.response.ResponseDataBean;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.HomeworkBean;
import com.ixrorel.promise.beans.course.HomeworkChildStatusBean;
import com.ixrorel.promise.beans.course.HomeworkSubmitBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.google.android.material.appbar.PullLayout;

import androidx.annotation.NonNull;

// 作业提交记录
public class HomeworkSubmitRecordFragment extends BaseFragment {

    public final static String HOMEWORK_KEY = "homework";
    public final static String TYPE_KEY = "type";

    /**
     * The status is stored under TYPE_KEY. onCreate reads it with a default of 0 when it is
     * missing.
     */
    public static HomeworkSubmitRecordFragment newInstance(HomeworkBean homeworkBean, int status) {
        HomeworkSubmitRecordFragment homeworkFragment = new HomeworkSubmitRecordFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(HOMEWORK_KEY, homeworkBean);
        bundle.putInt(TYPE_KEY, status);
        homeworkFragment.setArguments(bundle);
        return homeworkFragment;
    }

    public HomeworkBean homework;
    public int statusFilter;

    public HomeworkChildStatusAdapter adapter;
    public PullLayout refreshLayout;
    public AutoClearAnimationFrameLayout stateLayout;
    public RecyclerView recyclerView;

    /**
     * Paging position sent with each request. It is 0 for a reload, and after each success it
     * becomes the value the server returned.
     */
    public long cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            homework = getArguments().getParcelable(HOMEWORK_KEY);
            statusFilter = getArguments().getInt(TYPE_KEY, 0);
        }
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        refreshLayout = rootView.findViewById(R.id.refresh_layout);
        stateLayout = rootView.findViewById(R.id.state_layout);
        recyclerView = rootView.findViewById(R.id.recycler_view);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        // Relies on loadData having created the adapter before this runs.
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(1,
                0x1A334054, (int) DensityUtils.dpToPx(context, 0.5F)));
        refreshLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(context, 1));
    }

    @Override
    public void loadData() {
        adapter = new HomeworkChildStatusAdapter();
    }

    @Override
    public void bindData(@NonNull View rootView) {
        if (getActivity() != null) {
            // Observes with the fragment itself as lifecycle owner, not with its view. The handler
            // uses only statusFilter and ignores the delivered submission.
            new ViewModelProvider(getActivity())
                    .get(HomeworkSubmitViewModel.class)
                    .getResult()
                    .observe(this, this::onSubmitUpdated);
        }

        refreshLayout.setOnRefreshCallback(this::onRefresh);
        adapter.setLoadMoreListener(this::onLoadMore);
    }

    private void onSubmitUpdated(HomeworkSubmitBean result) {
        System.out.println("====" + statusFilter + "====");
    }

    @Override
    public void onLoadResult(boolean loadResult) {
        if (loadResult) {
            fetchRecords(true);
        }
    }

    private void onRefresh() {
        fetchRecords(true);
    }

    private void onLoadMore() {
        fetchRecords(false);
    }

    public final void fetchRecords(boolean isReload) {
        // The full-screen loading view appears only for a reload with an empty list. Refreshes
        // over existing rows keep the rows on screen.
        if (isReload && adapter.getDataCount() == 0) {
            stateLayout.showLoading();
        }

        if (isReload) {
            cursor = 0;
        }

        // Query values go out as request headers. correctStatus carries the filter and cursor
        // carries the paging position.
        BaseRequest request = new HomeworkRecordByHomeworkRequest(isVisible());
        request.addHeader("homeworkId", homework.getResourceId());
        request.addHeader("groupId", homework.getGroupId());
        request.addHeader("correctStatus", String.valueOf(statusFilter));
        request.addHeader("cursor", String.valueOf(cursor));

        // The returned handle is kept in disposables. The callback is built from isReload.
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<HomeworkChildStatusBean>>(isReload) {

            @Override
            public void onStart(int requestId) {
                stateLayout.removeAllViews();
                // The refresh indicator is stopped here only when isCancelable() holds.
                if (isCancelable()) {
                    refreshLayout.setRefresh(false);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                adapter.updateNoMore(false, true);
                // Errors replace the content only when there is nothing to show. Codes below -500
                // get a network-error view whose retry reloads from cursor 0. Other codes show the
                // server's message as an empty state.
                if (adapter.getDataCount() == 0) {
                    if (code < -500) {
                        stateLayout.showNetworkError(this::onRetryClick);
                    } else {
                        stateLayout.showEmpty(errorMsg);
                    }
                }
            }

            @Override
            public void onSuccess(ResponseDataBean<HomeworkChildStatusBean> responseObject) {
                // Existing items are dropped only when isCancelable() holds; otherwise the new
                // page is appended after the current rows.
                if (isCancelable()) {
                    adapter.clearItems();
                }
                cursor = responseObject.getCursor();
                adapter.addAllItems(responseObject.getList());
                adapter.setNoMore(responseObject.isHasMore());

                adapter.notifyDataSetChanged();
            }

            private void onRetryClick(View view) {
                fetchRecords(true);
            }
        }));
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homework_submit_record;
    }
}
