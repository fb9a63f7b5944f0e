/*
 * Lists a child's diary entries for one day, fetched from the server with a date header placed
 * first. A tapped image or video opens in a media viewer with a shared-element transition. One
 * overlay container above the list shows a loading, empty or network-error widget; loadDiaries
 * fills it before the request and clears it on success. The share button fetches share data for
 * the same child and day and opens a share dialog. After returning from the media viewer, the last
 * tapped entry is redrawn.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.DiaryDetailBean;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;

import app.adapter.DiaryDetailAdapter;
import app.dimen.DensityUtils;
import app.dimen.TimeUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;
import app.request.ChildDiaryRequest;
import app.request.ChildShareRequest;
import app.share.TypedShareDialog;
import app.binding.EmptyContentLayouts;
import app.binding.NetworkDisableLayouts;

import androidx.core.app.ActivityOptionsCompat;

import com.facebook.drawee.view.DraweeTransition;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 日记记录
 */

public class DiaryDetailActivity extends BaseActivity implements View.OnClickListener {

    public TopNavigationWidgets topNavigation;
    public RecyclerView diaryList;
    public ChildDetailBean child;
    public DiaryDetailAdapter adapter;
    public FrameLayout stateContainer;
    /**
     * The day to show, in epoch milliseconds. It is sent as the "time" header and formatted into
     * the date header.
     */
    public long time;

    /**
     * Adapter index of the last tapped entry, redrawn in onRestart.
     */
    public int lastClickedPosition;

    @Override
    public int getLayoutId() {
        return R.layout.activity_diary_detail;
    }

    @Override
    public String getPageTitle() {
        return "日记详情";
    }

    @Override
    public void initViews() {
        topNavigation = findViewById(R.id.top_toolbar);
        diaryList = findViewById(R.id.recycler_view);
        stateContainer = findViewById(R.id.fl_state_container);
    }

    @Override
    public boolean shouldInitData() {
        child = getIntent().getParcelableExtra("childBean");
        // When there is no "time" extra, the current moment is used, so the screen shows today.
        // Returning false reports that no "childBean" extra was found.
        time = getIntent().getLongExtra("time", System.currentTimeMillis());
        return child != null;
    }

    @Override
    public void initData() {
        adapter = new DiaryDetailAdapter();
        diaryList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        diaryList.setAdapter(adapter);
        diaryList.addItemDecoration(new EdgeSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(activity, 20), DensityUtils.dpToPxInt(activity, 20)));
        // Locale.CHINA keeps String.format from depending on the device locale.
        topNavigation.setTitle(
                String.format(Locale.CHINA, "%s的守约日记", child.getName())
        );
    }

    @Override
    public void onDelayedInit() {
        loadDiaries(child.getChildId(), time);
    }

    public final void loadDiaries(String childId, long time) {
        // The loading widget goes up first. On success the container is hidden and emptied; on
        // failure its widget is replaced.
        showLoading();
        BaseRequest request = new ChildDiaryRequest(true);
        request.addHeader("childId", childId);
        request.addHeader("time", String.valueOf(time));
        disposables.add(
                HttpTool.requestWithCallback(request, new ResponseCallback<List<DiaryDetailBean>>() {

                    @Override
                    public void onStart(int id) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(List<DiaryDetailBean> response) {
                        // A synthetic entry that carries only the formatted date is added first,
                        // so diary items start at adapter index 1. For 5 March, for instance, it
                        // starts with "03月05日·" followed by the weekday.
                        DiaryDetailBean diaryBean = new DiaryDetailBean();
                        diaryBean.content = TimeUtils.formatDateWithPattern(time, "MM月dd日·E");
                        adapter.addItem(diaryBean);
                        adapter.addAllItems(response);
                        adapter.notifyDataSetChanged();
                        if (stateContainer.getVisibility() == View.VISIBLE){
                            stateContainer.setVisibility(View.GONE);
                            stateContainer.removeAllViews();
                        }
                    }

                    @Override
                    public void onFailure(int id, String msg) {
                        // An id of 404 shows the empty state. Any other failure shows a retry
                        // widget that reloads the same child and day.
                        if (id == 404) {
                            showEmptyState();
                        } else {
                            showNetworkError(v -> loadDiaries(child.getChildId(), time));
                        }
                    }
                })
        );
    }

    public final void loadShareInfo(String childId, long time) {
        BaseRequest request = new ChildShareRequest(true);
        request.addHeader("childId", childId);
        request.addHeader("time", String.valueOf(time));
        disposables.add(
                HttpTool.requestWithCallback(request, new ResponseCallback<ShareDefaultBean>() {
                    @Override
                    public void onStart(int id) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(ShareDefaultBean response) {
                        // A null reply opens no dialog. Failures are ignored and show nothing.
                        if (response == null) {
                            return;
                        }
                        new TypedShareDialog(activity, R.style.DialogBottom, response, "9").show();
                    }

                    @Override
                    public void onFailure(int id, String msg) {

                    }
                })
        );
    }

    @Override
    public void initListeners() {
        adapter.setOnItemClickListener(diaryList, this::onItemClicked);
    }

    /**
     * The arguments are used as they stand: viewType is the adapter index of the entry, and
     * position is sent as the start index for videos. Images take precedence when an entry has
     * both. The image start index comes from the tapped view's tag, which must hold an Integer.
     */
    private void onItemClicked(int position, View view, int viewType) {
        DiaryDetailBean diaryBean = adapter.getItem(viewType);
        lastClickedPosition = viewType;
        if (diaryBean != null && diaryBean.getImages() != null && diaryBean.getImages().size() > 0) {
            Intent intent = new Intent(activity, MediaDetailsActivity.class);
            // The cast requires getImages to return an ArrayList, which then goes into the intent
            // as a Serializable extra.
            ArrayList<ImageBean> images = (ArrayList<ImageBean>) diaryBean.getImages();
            intent.putExtra("editable", false);
            intent.putExtra("images", images);
            intent.putExtra("position", (int) view.getTag());
            // In both branches the tapped view becomes the shared element under the name "images".
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "images").toBundle());
        } else if (diaryBean != null && diaryBean.getVideos() != null && diaryBean.getVideos().size() > 0) {
            Intent intent = new Intent(activity, MediaDetailsActivity.class);
            intent.putExtra("videos", (ArrayList) diaryBean.getVideos());
            intent.putExtra("position", position);
            startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(this, view, "images").toBundle());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else if (v.getId() == R.id.btn_right) {
            if (child != null) {
                loadShareInfo(child.getChildId(), time);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The transitions go from center-crop to fit-center on enter and back again on return.
        // They are set on the window before super.onCreate runs.
        getWindow().setSharedElementEnterTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.CENTER_CROP, ScalingUtils.ScaleType.FIT_CENTER));
        getWindow().setSharedElementReturnTransition(DraweeTransition.createTransitionSet(ScalingUtils.ScaleType.FIT_CENTER, ScalingUtils.ScaleType.CENTER_CROP, null, null));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        if (adapter == null) {
            return;
        }
        // Index 0 is the date header, so it is never refreshed, and the upper bound keeps the
        // index within the current data.
        if (lastClickedPosition > 0 && lastClickedPosition < adapter.getDataCount()) {
            adapter.notifyItemChanged(lastClickedPosition);
        }
    }

    /**
     * Each of the three state methods clears stateContainer, adds one centered widget and makes
     * the container visible, so only the latest state shows over the list.
     */
    public final void showEmptyState() {
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(activity);
        FrameLayout.LayoutParams layoutParams = EmptyContentLayouts.layoutEmptyContent(emptyContentWidget, "没内容哦", ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(emptyContentWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showNetworkError(View.OnClickListener listener) {
        NetworkDisableWidget networkDisableWidget = new NetworkDisableWidget(activity);
        FrameLayout.LayoutParams layoutParams = NetworkDisableLayouts.layoutNetworkDisable(networkDisableWidget, listener, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(networkDisableWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }

    public final void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        // Unlike the empty and error states, the loading widget gets plain wrap-content params
        // with no layout helper.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        stateContainer.removeAllViews();
        stateContainer.addView(loadingWidget, layoutParams);
        if (stateContainer.getVisibility() != View.VISIBLE) {
            stateContainer.setVisibility(View.VISIBLE);
        }
    }
}
