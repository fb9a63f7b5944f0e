/*
 * Lets the user pick which of their children to enter into an activity. The activity bean arrives
 * as an intent extra. The list first shows every child held by the user manager, then
 * loadChildList asks the server for the activity's join records and gives them to the adapter.
 * Tapping a child opens the join screen for that child. A successful join there closes this list
 * too and reports RESULT_OK to its caller. The root layout slides in from the bottom on start and
 * slides back out before the activity closes.
 */
package com.ixrorel.promise.ui.poetry;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.activity.ActivityChildListRequest;
import app.adapter.JoinStatusAdapter;
import app.anim.AnimationCallback;
import app.bean.ActivityRecordBean;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.EdgeSpacingDecoration;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.WebDataJoinMatchBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.bean.ChildBean;

import java.util.List;

import user.UserManager;

public class JoinActiveChildListActivity extends BaseActivity {

    /**
     * Request code for the join screen; onActivityResult reacts only to this code combined with
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_JOIN = 2;

    public RecyclerView recyclerView;

    public JoinStatusAdapter adapter;
    public WebDataJoinMatchBean matchBean;

    @Override
    public int getLayoutId() {
        return R.layout.activity_join_status;
    }

    @Override
    public void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public boolean shouldInitData() {
        matchBean = getIntent().getParcelableExtra("matchBean");

        return true;
    }

    @Override
    public void initData() {
        // The slide-in animation runs on the root layout itself, so it covers the whole panel, not
        // just the list.
        Animation bottomIn = AnimationUtils.loadAnimation(activity,R.anim.anim_bottom_in);
        findViewById(R.id.layout_root).startAnimation(bottomIn);

        adapter = new JoinStatusAdapter();
        // The list is filled from the locally held children first, so it shows before the join
        // records arrive.
        adapter.addAllItems(UserManager.getInstance().getChildManager().getChildren());

        // 10 dp converted to whole pixels for the item decoration; on a screen density of 3 this
        // gives 30 px.
        int margin = DensityUtils.dpToPxInt(activity, 10);
        // 0: horizontal orientation
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(0, margin, margin));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onDelayedInit() {
        loadChildList();
    }

    @Override
    public void finish() {
        // The activity closes only after the slide-down animation ends. super.finish is called
        // directly so this override is not re-entered.
        Animation bottomOut = AnimationUtils.loadAnimation(activity,R.anim.anim_bottom_out);
        bottomOut.setAnimationListener(new AnimationCallback() {
            @Override
            public void onAnimationEnd(Animation animation) {
                JoinActiveChildListActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        findViewById(R.id.layout_root).startAnimation(bottomOut);
    }

    public final void loadChildList() {
        BaseRequest request = new ActivityChildListRequest();
        // matchBean must be non-null here; its activity id is sent with the request under the
        // activityId key.
        request.addHeader("activityId", matchBean.getActiveId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<List<ActivityRecordBean>>() {
            @Override
            public void onStart(int totalSize) {
            }

            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onSuccess(List<ActivityRecordBean> data) {
                // onSuccess replaces the adapter's joined list and redraws every row. onFailure
                // does nothing, so the children simply stay as first shown.
                if (adapter != null) {
                    adapter.setJoinedList(data);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onFailure(int code, String message) {

            }
        }));
    }

    @Override
    public void initListeners() {

        // adapter is created in initData, so this listener can only be attached after initData has
        // run.
        adapter.setOnItemClickListener(recyclerView, (position, view, index) -> onChildItemClick(position, view, index));
    }

    private void onChildItemClick(int position, View view, int index) {
        // The click's index argument, not its position argument, selects the child passed to the
        // join screen.
        startJoinActivity(index,adapter.getItem(index));
    }

    public final void startJoinActivity(int index, ChildBean bean) {
        Intent intent = new Intent(activity, JoinActiveActivity.class);
        // JoinActiveActivity reads these two parcelable extras back under the same keys, matchBean
        // and child.
        intent.putExtra("matchBean", matchBean);
        intent.putExtra("child", bean);
        startActivityForResult(intent, REQUEST_CODE_JOIN);
        overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful join is passed on to this list's own caller and the list closes. Any other
        // result leaves the list open for another choice.
        if (requestCode == REQUEST_CODE_JOIN && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void registerEventBus() {

    }

    @Override
    public void unregisterEventBus() {

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_cancel) {
            // Disabling the cancel button stops repeated taps from starting the slide-out
            // animation again while it is running.
            view.setEnabled(false);
            finish();
        }
    }
}
