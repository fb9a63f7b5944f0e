/*
 * Shows one medal's detail page: the medal name in a collapsing header, a pager holding a single
 * medal fragment, and a paged list of records of children who earned it. Extras from the launching
 * intent supply the medal, task and child. initData builds the adapters, initListeners wires
 * refresh, scrolling and taps, and onDelayedInit fires the first load. Every load goes through
 * loadMedals, which sends the medal id with the shared cursor field and then replaces or extends
 * the adapter's rows.
 */
package com.ixrorel.promise.activities.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapter.MedalRecordAdapter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.fragments.MedalDetailFragment;
import app.bean.ChildRecord;
import app.params.BaseRequest;
import api.request.MedalRecordRequest;
import app.response.ResponseDataBean;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.beans.MedalBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.view.VpSwipeRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

public class TaskDetailMedalActivity extends BaseActivity {

    public VpSwipeRefreshLayout swipeRefreshLayout;
    public ViewPager viewPager;
    public TextView medalNameView;
    public RecyclerView recyclerView;
    public AppBarLayout appBarLayout;

    /**
     * Pages for the pager; its adapter reads this list live, so after a fragment is added the
     * pager has to be told through notifyDataSetChanged.
     */
    public List<MedalDetailFragment> fragments = new ArrayList<>();

    public MedalRecordAdapter medalAdapter;

    public MedalBean medalBean;
    public TaskBean taskBean;
    public ChildBean childBean;
    public String title;


    @Override
    public int getLayoutId() {
        return R.layout.activity_task_detail_medal;
    }

    @Override
    public void initViews() {
        swipeRefreshLayout = findViewById(R.id.refresh);
        viewPager = findViewById(R.id.view_pager);
        medalNameView = findViewById(R.id.tv_medal_name);
        recyclerView = findViewById(R.id.recycler_view);
        appBarLayout = findViewById(R.id.app_bar_layout);
    }

    @Override
    public boolean shouldInitData() {
        // The extras are only read here and the method returns true whatever they hold; initData
        // reads medalBean's name and id, so callers must supply the medal_bean extra.
        childBean = getIntent().getParcelableExtra("child_bean");
        taskBean = getIntent().getParcelableExtra("task_bean");
        medalBean = getIntent().getParcelableExtra("medal_bean");
        return true;
    }

    @Override
    public void initData() {
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), 0) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            @NonNull
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // The adapter is created here and initListeners registers listeners on it, so initData has
        // to run before initListeners.
        medalAdapter = new MedalRecordAdapter(medalBean);
        recyclerView.setAdapter(medalAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        medalNameView.setText(medalBean.getPendantName());
        // The pager's only page is a MedalDetailFragment whose arguments carry the medal and
        // position 0.
        MedalDetailFragment fragment = new MedalDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("medalBean", medalBean);
        bundle.putInt("position", 0);
        fragment.setArguments(bundle);
        fragments.add(fragment);
        viewPager.getAdapter().notifyDataSetChanged();
    }

    @Override
    public void onDelayedInit() {
        loadMedals(true);
    }

    @Override
    public void onClick(View v) {
        // Any click routed to this listener closes the page.
        finish();
    }

    @Override
    public void initListeners() {
        // Pull-to-refresh and load-more both end in loadMedals, with true and false, so they share
        // one cursor.
        swipeRefreshLayout.setOnRefreshListener(this::refreshMedals);
        appBarLayout.addOnOffsetChangedListener(this::updateTitleVisibility);
        medalAdapter.setLoadMoreListener(this::loadMoreMedals);
        // A tap opens the tapped record's child dynamic page; eventType and view are not used.
        medalAdapter.setOnItemClickListener(recyclerView, (eventType, view, position) -> {
            openChildDynamic(eventType, view, position);
        });
    }

    private void openChildDynamic(int eventType, View view, int position) {
        Intent intent = new Intent(activity, ChildDynamicActivity.class);
        intent.putExtra("bean", medalAdapter.getItem(position).getChildResponse());
        startActivity(intent);
    }

    private void updateTitleVisibility(AppBarLayout appBarLayout, int verticalOffset) {
        // Pull-to-refresh is enabled only while the offset is 0, that is, while the app bar is
        // fully expanded.
        swipeRefreshLayout.setEnabled(verticalOffset == 0);
        int total = appBarLayout.getTotalScrollRange();
        int offset = Math.abs(verticalOffset);
        // Offsets beyond the scroll range leave the name's visibility as it was.
        if (offset > total) {
            return;
        }
        // The collapsed fraction is scaled to 0–255 and the name shows above 50. With a range of
        // 200 px, an offset of 40 gives 51 and shows it, while 38 gives 48.45 and hides it. A
        // range of 0 gives NaN, which fails the test and hides the name.
        float ratio = ((float) offset / total) * 255;
        if (ratio > 50) {
            medalNameView.setVisibility(View.VISIBLE);
        } else {
            medalNameView.setVisibility(View.INVISIBLE);
        }
    }

    private void loadMoreMedals() {
        loadMedals(false);
    }

    private void refreshMedals() {
        loadMedals(true);
    }

    /**
     * Value returned by the last successful load; a refresh resets it to 0 before sending, and
     * each request carries it.
     */
    public long cursor;

    public final void loadMedals(boolean isRefresh) {
        if (isRefresh) {
            cursor = 0;
        }
        BaseRequest request = new MedalRecordRequest(isVisible());
        request.addHeader("pendantId", medalBean.getPendantId());
        request.addHeader("cursor", String.valueOf(cursor));
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<ChildRecord>>() {
            @Override
            public void onStart(int requestCode) {
                // The refresh spinner is dismissed as soon as the request starts, not when it
                // completes.
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onProgress(int requestCode) {

            }

            @Override
            public void onSuccess(ResponseDataBean<ChildRecord> data) {
                // The returned cursor is kept so the next load-more continues where this page
                // ended. A refresh's first page replaces the records shown.
                cursor = data.getCursor();
                if (isRefresh) {
                    medalAdapter.clearItems();
                }
                medalAdapter.addAllItems(data.getList());
                medalAdapter.setNoMore(data.isHasMore());
                medalAdapter.notifyDataSetChanged();
            }

            // A failure changes nothing, so the rows and the cursor keep their previous state.
            @Override
            public void onFailure(int requestCode, String message) {

            }
        }));
    }

    @Override
    public String getPageName() {
        return "任务落地页勋章";
    }
}
