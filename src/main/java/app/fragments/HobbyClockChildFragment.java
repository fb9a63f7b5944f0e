/*
 * Shows a vertical list of ChildDetailBean rows fetched for one group, task, time and type, and
 * opens ChildDynamicActivity when a row is tapped. newInstance packs the arguments into a Bundle,
 * loadData() reads them back into fields, and loadData(long) sends them as request headers and
 * fills ChildClockAdapter from the response. errorLayout is one shared container that holds at
 * most one state widget at a time: a loading spinner, an empty-content message or a network-error
 * view with retry. A request needs hobbyBean, taskBean and adapter to be set, so it must run after
 * the arguments are read and bindEvents has built the adapter.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.task.TaskBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import java.util.List;

import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.group.request.RecordUserListRequest;
import app.hobby.ChildClockAdapter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.net.BaseRequest;

public class HobbyClockChildFragment extends BaseFragment {

    /**
     * Sent as the "time" header; updateTimeAndLoad replaces it, so later reloads from onLoadResult
     * use the new value.
     */
    public long time;
    public RecyclerView recyclerView;
    public ChildClockAdapter adapter;
    public AutoClearAnimationFrameLayout errorLayout;
    public HobbyBean hobbyBean;
    public TaskBean taskBean;
    public int type;

    /**
     * The Bundle keys here must match the ones loadData() reads; a mismatched key leaves that
     * field at its default, 0 for numbers and null for the beans.
     */
    public static HobbyClockChildFragment newInstance(long time, HobbyBean hobbyBean, TaskBean taskBean, int type) {

        Bundle args = new Bundle();
        args.putLong("time", time);
        args.putParcelable("hobbyBean", hobbyBean);
        args.putParcelable("taskBean", taskBean);
        args.putInt("type", type);
        HobbyClockChildFragment fragment = new HobbyClockChildFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hobby_clock_child;
    }

    @Override
    public void loadData() {
        // With no arguments every field keeps its default, and loadData(long) needs hobbyBean and
        // taskBean to be non-null.
        if (getArguments() != null) {
            time = getArguments().getLong("time");
            hobbyBean = getArguments().getParcelable("hobbyBean");
            taskBean = getArguments().getParcelable("taskBean");
            type = getArguments().getInt("type");
        }
    }

    @Override
    public void prepareView(@androidx.annotation.NonNull View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        errorLayout = view.findViewById(R.id.layout_error);
    }

    @Override
    public void bindEvents(@androidx.annotation.NonNull View view) {
        // The adapter is created here, so bindData and loadData(long) must run after this method.
        adapter = new ChildClockAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
    }

    @Override
    public void bindData(@androidx.annotation.NonNull View view) {

        adapter.setOnItemClickListener(recyclerView, (type, itemView, position) -> openChildDynamicGridPosition(type, itemView, position));

    }

    /**
     * The click type and item view are ignored; only the position is used, to pass that adapter
     * item to ChildDynamicActivity under the "bean" extra.
     */
    private void openChildDynamicGridPosition(int type, View itemView, int position) {
        Intent intent = new Intent(context, ChildDynamicActivity.class);

        intent.putExtra("bean", adapter.getItem(position));
        startActivity(intent);
    }

    @Override
    public void onLoadResult(boolean fatalError) {
        loadData(time);
    }

    public final void loadData(long time) {

        // The spinner is shown only when the list is empty, so a reload over existing rows does
        // not cover them with it first.
        if (adapter.getDataCount() == 0) {

            showLoadingView();
        }

        // All four query values travel as headers, with time and type turned into decimal strings.
        BaseRequest request = new RecordUserListRequest(isVisible());
        request.addHeader("groupId", hobbyBean.getGroupId());
        request.addHeader("time", String.valueOf(time));
        request.addHeader("taskId", taskBean.getTaskId());
        request.addHeader("type", String.valueOf(type));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<ChildDetailBean>>() {
            @Override
            public void onStart(int id) {
                // Starting a request empties the list and hides errorLayout, the same container
                // that showLoadingView may just have filled.
                adapter.clearItems();
                errorLayout.setVisibility(View.GONE);

            }

            @Override
            public void onSuccess(List<ChildDetailBean> response) {
                // Rows are appended to the list emptied in onStart, then the whole list is
                // redrawn.
                adapter.addAllItems(response);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String error) {
                // The retry view appears only when the code is not 404 and
                // NetworkUtils.getNetworkType returns 0; otherwise, for example on a 404 even
                // while that check returns 0, the list is cleared and the error text is shown as
                // empty content.
                if (code != 404 && NetworkUtils.getNetworkType(context) == 0) {

                    showNetworkErrorView(this::retry);
                } else {
                    adapter.clearItems();
                    showEmptyView(error);
                }
                // Redraw after either branch so the list on screen matches the adapter's contents.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onProgress(int progress) {
            }

            // Bound as the network-error view's click listener; it sends the request again through
            // loadData.
            private void retry(View view) {

                loadData(time);
            }
        }));
    }

    /**
     * Store first so that later reloads from onLoadResult use this value too.
     */
    public void updateTimeAndLoad(long time) {
        this.time = time;
        loadData(time);
    }

    /**
     * Each show method removes whatever errorLayout holds, adds one widget centred horizontally 20
     * dp below the top, and makes the container visible.
     */
    public final void showLoadingView() {
        LoadingWidget stateWidget = new LoadingWidget(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtils.dpToPxInt(context, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(stateWidget, params);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showEmptyView(String errorMessage) {
        EmptyContentWidget stateWidget = new EmptyContentWidget(context);
        // EmptyContentLayouts builds the layout params from the widget and errorMessage; gravity
        // and margin are then overridden.
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(stateWidget, errorMessage, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtils.dpToPxInt(context, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(stateWidget, params);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showNetworkErrorView(View.OnClickListener listener) {
        NetworkDisableWidget stateWidget = new NetworkDisableWidget(context);
        // The retry listener goes to NetworkDisableLayouts with the widget, which returns the
        // params adjusted below.
        FrameLayout.LayoutParams params = NetworkDisableLayouts.layoutNetworkDisable(stateWidget, listener, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        params.topMargin = DensityUtils.dpToPxInt(context, 20);
        errorLayout.removeAllViews();
        errorLayout.addView(stateWidget, params);
        if (errorLayout.getVisibility() != View.VISIBLE) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }
}
