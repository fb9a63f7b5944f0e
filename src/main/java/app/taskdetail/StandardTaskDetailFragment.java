/*
 * Shows one task's detail page for a child: a collapsing header, a toolbar, a scrolling medal
 * ticker and a pager of tabs built from server data. onLoadResult fires three independent requests
 * for the medal list, the task detail and the default task, and the detail response then chains a
 * tab request whose result rebuilds the pager's fragment list. Header widget callbacks and the
 * click listener open the score, record, medal, edit and upload screens, and a successful edit
 * reloads medals and detail. The medal ticker is a self-repeating chain of animations that onStop
 * tears down and onStart restarts.
 */
package app.taskdetail;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.NoChildTipsActivity;
import com.ixrorel.promise.activities.VideoUploadActivity;
import com.ixrorel.promise.activities.task.EditTaskCanSaveActivity;
import com.ixrorel.promise.activities.task.TaskDetailMedalActivity;
import com.ixrorel.promise.activities.task.TaskDetailRecordActivity;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.fragments.index.center.DiaryChildViewModel;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.ui.score.ScoreActivity;
import com.ixrorel.promise.view.PullSimpleDraweeView;
import com.ixrorel.promise.widgets.task.TaskDetailHeadWidget;
import com.ixrorel.promise.widgets.task.TaskDetailToolBarWidgets;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.PullLayout;

import app.request.PersonTaskGetRequest;
import app.bean.TaskDetailBean;
import app.bean.task.ChildTaskBean;
import app.bean.task.TabBean;
import app.detail.HobbyEssenceFragment;
import app.fragments.TaskDetailFragment;
import app.fragments.TaskRankingPagerFragment;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import api.request.ChildInfoRequest;
import api.request.LatestMessageRequest;
import api.request.PersonTaskTabRequest;
import api.request.TaskDetailRequest;
import family.FamilyTabAdapter;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import user.UserManager;
import net.lucode.hackware.magicindicator.ViewPagerHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/**
 * Fragment for a standard task's detail; the host context must implement TaskDetailCallback (see
 * onAttach), and the arguments must carry the task bean, because bindEvents and every loader
 * dereference taskBean without a null check.
 */
public class StandardTaskDetailFragment extends BaseTaskFragment implements View.OnClickListener {

    /**
     * Request code for the edit-task screen (0x12, that is 18); onActivityResult only reacts to
     * this code with RESULT_OK.
     */
    public static final int REQUEST_EDIT_TASK = 0x12;

    /**
     * 打分请求标识
     */
    public static final int REQUEST_SCORE = 0x04;
    /**
     * 点击时间间隔
     */
    public static final long CLICK_INTERVAL_MS = 1000L;

    /**
     * Collapsing header that also drives pull-to-refresh; it forwards offset changes to
     * refreshHeader and toolBar once bindData registers them.
     */
    public PullLayout appBarLayout;
    public PullSimpleDraweeView refreshHeader;

    public TaskDetailToolBarWidgets toolBar;


    public MagicIndicator magicIndicator;

    public ViewPager viewPager;

    /**
     * Pages of the ViewPager, in tab order; loadTabs clears and refills this list, and the pager
     * adapter reads it directly for its count and items.
     */
    public List<BaseFragment> fragments = new ArrayList<>();

    public FamilyTabAdapter tabAdapter;

    public DiaryChildViewModel viewModel;

    /**
     * Read from the "childBean" argument; it can stay null, in which case loadTaskDetail falls
     * back to the current child and openScore does nothing.
     */
    public ChildDetailBean childBean;

    public TaskBean taskBean;

    public TaskDetailCallback listener;

    public TaskDetailHeadWidget headWidget;

    /**
     * Task detail from the last successful loadTaskDetail; loadTabs reads its person detail for
     * the ranking tab, so tabs are only loaded after this is set.
     */
    public TaskDetailBean firstBean;

    /**
     * Filled asynchronously by loadDefaultTask; null until that response arrives, which is why
     * onAddTaskWithChild ignores taps until then.
     */
    public DefaultTaskBean defaultTask;

    public LinearLayout medalTrackLayout;

    /**
     * Last medal list from loadMedals; the ticker cycles through it.
     */
    public List<ChildTaskBean> medals;

    //降低button点击频率(防止多次弹出score)
    public long lastClickTime = 0L;
    //防止重复请求
    public boolean scoreRequesting;


    public Button recordButton;

    /**
     * Index of the next medal to show; it survives stop and restart, so the ticker resumes with
     * the following medal instead of the first.
     */
    public int medalIndex = 0;

    /**
     * Incremented on every tab load and mixed into the pager item ids, so each rebuild produces
     * item ids unlike those of the previous one.
     */
    private int tabGeneration;

    /**
     * Running ticker animation, or null when none runs; onStart uses null to avoid starting a
     * second chain.
     */
    private ObjectAnimator medalAnimator;

    /**
     * Packs the child and task into arguments under the same keys loadData reads back.
     */
    public static StandardTaskDetailFragment newInstance(ChildBean childBean, TaskBean taskBean) {
        StandardTaskDetailFragment fragment = new StandardTaskDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("childBean", childBean);
        bundle.putParcelable("taskBean", taskBean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void loadData() {
        if (getArguments() != null) {
            childBean = getArguments().getParcelable("childBean");
            taskBean = getArguments().getParcelable("taskBean");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_task_detail_system;
    }

    @Override
    public void prepareView(@NonNull View view) {
        appBarLayout = view.findViewById(R.id.app_bar_layout);
        refreshHeader = view.findViewById(R.id.refresh_header_view);

        toolBar = view.findViewById(R.id.toolbar);
        magicIndicator = view.findViewById(R.id.magic_indicator);


        viewPager = view.findViewById(R.id.view_pager);

        headWidget = view.findViewById(R.id.head_widget);
        medalTrackLayout = view.findViewById(R.id.layout_medal_track);

        recordButton = view.findViewById(R.id.btn_record);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity()).get(DiaryChildViewModel.class);
        }
        // Needs loadData to have set taskBean already, since taskBean.getName() throws on null.
        headWidget.setData(childBean, taskBean, 1);
        toolBar.setTitleAndUsers(taskBean.getName(), 0);
        // The toolbar gets the same record button that prepareView stored in recordButton.
        toolBar.setButtonRecord(view.findViewById(R.id.btn_record));
        appBarLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(context, 425));

        tabAdapter = new FamilyTabAdapter();
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(tabAdapter);
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);

        // Behavior flag 0 is FragmentPagerAdapter's legacy user-visible-hint mode; the adapter
        // reads the fragments list live, so it only reflects a new list after
        // notifyDataSetChanged.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager(), 0) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            @NonNull
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public long getItemId(int position) {
                // FragmentPagerAdapter tags its fragments by item id, so putting the generation in
                // the high 32 bits keeps a rebuilt list from reusing the old fragments; for
                // example generation 2 at position 1 gives (2 << 32) | 1 = 8589934593.
                return ((long) tabGeneration << 32) | position;
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Reporting every page as gone makes notifyDataSetChanged destroy and recreate all
                // pages, which the full rebuild in loadTabs needs.
                return POSITION_NONE;
            }
        });
        // Keeps the indicator in step with pager swipes; taps on tab titles go the other way
        // through selectTab.
        ViewPagerHelper.bind(magicIndicator, viewPager);


    }

    @Override
    public void onLoadResult(boolean loadSate) {
        // The three requests run independently and may answer in any order; tabs are not loaded
        // here but chained from the detail response.
        loadMedals();
        loadTaskDetail();
        loadDefaultTask();
    }

    @Override
    public void bindData(@NonNull View view) {
        recordButton.setOnClickListener(this);
        medalTrackLayout.setOnClickListener(this);
        // Title taps from the indicator move the pager to the tapped position.
        tabAdapter.setListener(this::selectTab);

        appBarLayout.addOnOffsetChangedListener(refreshHeader);
        appBarLayout.addOnOffsetChangedListener(toolBar);
        // A pull on the header triggers refreshData.
        appBarLayout.setOnRefreshCallback(this::refreshData);

        // Any change of the shared empty flag ends the pull-to-refresh state; the value itself is
        // ignored.
        viewModel.getEmpty().observe(this, this::onViewModelChanged);

        headWidget.setClickListener(new TaskDetailHeadWidget.ActionListener() {
            @Override
            public void onAddTaskWithoutChild() {
                Intent intent = new Intent(context, NoChildTipsActivity.class);

                StandardTaskDetailFragment.this.startActivity(intent);

                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                }
            }

            @Override
            public void onAddTaskWithChild() {

                // The default task comes from an async request, so taps before it arrives are
                // dropped.
                if (defaultTask == null) {
                    return;
                }
                Intent intent = new Intent(context, EditTaskCanSaveActivity.class);

                intent.putExtra("task", defaultTask);

                // Started from the fragment, so the result comes back to this fragment's
                // onActivityResult as REQUEST_EDIT_TASK.
                StandardTaskDetailFragment.this.startActivityForResult(intent, REQUEST_EDIT_TASK);

                if (getActivity() != null) {
                    getActivity().overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
                }

            }

            @Override
            public void onRetryUpload() {
                Intent intent = new Intent(context, VideoUploadActivity.class);
                Bundle options = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();

                startActivity(intent, options);

            }

            @Override
            public void onTaskStateClick(TaskBean taskBean) {
                // This parameter shadows the field; only the field is used by openScore.
                if (childBean == null || taskBean == null) {
                    return;
                }
                openScore();
            }
        });


    }

    @Override
    public void onStart() {
        super.onStart();
        // onStop clears the ticker, so it is resumed here only when medals were loaded, the track
        // was shown and no animation runs yet.
        if (medalAnimator == null && medals != null && medals.size() > 0
                && medalTrackLayout.getVisibility() == View.VISIBLE) {
            playMedalAnimation(medals);
        }
    }

    @Override
    public void onStop() {
        stopMedalAnimation();
        super.onStop();
    }

    private void stopMedalAnimation() {
        if (medalAnimator != null) {
            // Listeners are removed before cancel because cancel also ends the animator, and the
            // end callback would otherwise start the next medal and keep the loop alive.
            medalAnimator.removeAllListeners();
            medalAnimator.cancel();
            medalAnimator = null;
        }
        // Drops the item currently scrolling so a restart begins with an empty track.
        medalTrackLayout.removeAllViews();
    }

    @Override
    public void onDetach() {
        // The callbacks check listener for null, so responses arriving after detach are not
        // reported to the host.
        listener = null;
        super.onDetach();
    }

    // 刷新数据
    private void refreshData() {

        // Sets the shared loading flag in the activity-scoped view model and ends the pull gesture
        // at once, without waiting for any data.
        viewModel.getLoading().setValue(true);

        appBarLayout.setRefresh(false);
    }

    // 打开分数弹窗
    public final void openScore() {
        // Blocks a second score request while one is pending. The flag is cleared when the
        // request finishes.
        if (scoreRequesting) {
            return;
        }
        // Debounce: with the last accepted tap at 10000 ms, a tap at 10600 ms differs by 600,
        // which is under 1000, and is dropped.
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - lastClickTime < CLICK_INTERVAL_MS) {
            return;
        }
        lastClickTime = currentTimeMillis;
        scoreRequesting = true;
        BaseRequest taskRequest = new PersonTaskGetRequest(true);
        if (childBean == null || taskBean == null) {
            return;
        }
        taskRequest.addHeader("childId", childBean.getChildId());
        taskRequest.addHeader("taskId", taskBean.getTaskId());
        // This request is not added to disposables, unlike the loaders below.
        HttpTool.requestWithCallback(taskRequest, new ResponseCallback<TaskBean>() {
            @Override
            public void onSuccess(TaskBean data) {
                scoreRequesting = false;
                Intent intent = new Intent(context, ScoreActivity.class);
                intent.putExtra("child_bean", childBean);
                intent.putExtra("task_bean", data);
                Bundle bundle = ActivityOptions.makeCustomAnimation(context,
                        R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                // The response may arrive after getActivity() has gone null. In that case the score screen
                // is not opened.
                if (StandardTaskDetailFragment.this.getActivity() == null) {
                    return;
                }
                // Started from the activity rather than the fragment, so the REQUEST_SCORE result
                // goes to the activity's onActivityResult and not to this fragment's.
                StandardTaskDetailFragment.this.getActivity().startActivityForResult(intent, REQUEST_SCORE, bundle);
            }

            @Override
            public void onStart(int requestCode) {
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int requestCode, String msg) {
                // Clearing the flag on failure lets the user try again.
                scoreRequesting = false;
            }
        });
    }

    // 加载任务详情
    public final void loadTaskDetail() {
        // Builds the request with a childId header from the given child, else from the current
        // user's child, else with no childId at all; the taskId header is always added.
        BaseRequest taskDetailRequest = new ChildInfoRequest(true);
        if (childBean != null) {
            taskDetailRequest.addHeader("childId", childBean.getChildId());
        } else {
            if (UserManager.getInstance().getCurrentChild() != null) {
                taskDetailRequest.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
            }
        }
        taskDetailRequest.addHeader("taskId", taskBean.getTaskId());
        disposables.add(HttpTool.requestWithCallback(taskDetailRequest, new ResponseCallback<TaskDetailBean>() {

            @Override
            public void onSuccess(TaskDetailBean data) {
                firstBean = data;
                // The second toolbar argument changes from its initial 0 to the count returned by
                // the server.
                toolBar.setTitleAndUsers(taskBean.getName(), data.getOnListCount());
                headWidget.setDetailData(data);

                if (listener != null) {
                    listener.onDataLoaded();
                }
                // 加载tab标签
                loadTabs();
            }

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int requestCode, String msg) {
                // A failed detail also means no tab request is made, so the pager keeps its
                // previous tabs.
                if (listener != null) {
                    listener.onLoadError(requestCode, msg);
                }
            }
        }));
    }

    @Override
    public void onTaskUpdated(TaskBean taskBean) {
        if (taskBean != null) {
            this.taskBean = taskBean;
            headWidget.updateTaskBean(taskBean);
        }
    }

    // 加载默认任务详情
    public final void loadDefaultTask() {
        // Its only consumer is the header's add-task action, through defaultTask.
        BaseRequest taskRequest = new TaskDetailRequest(true);
        taskRequest.addHeader("taskId", taskBean.getTaskId());
        // Failures are ignored, so defaultTask stays as before and the add action keeps doing
        // nothing if it was null.
        disposables.add(HttpTool.requestWithCallback(taskRequest, new ResponseCallback<DefaultTaskBean>() {
            @Override
            public void onSuccess(DefaultTaskBean data) {
                defaultTask = data;
                if (headWidget != null) {
                    headWidget.setDefaultTask(defaultTask);
                }
            }

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int requestCode, String msg) {

            }
        }));

    }


    // 加载最新勋章消息
    public final void loadMedals() {
        BaseRequest medalsRequest = new LatestMessageRequest(true);
        medalsRequest.addHeader("taskId", taskBean.getTaskId());
        disposables.add(HttpTool.requestWithCallback(medalsRequest, new ResponseCallback<List<ChildTaskBean>>() {
            @Override
            public void onSuccess(List<ChildTaskBean> data) {
                medals = data;
                // An empty or null list leaves the track's visibility as it was; a non-empty one
                // restarts the ticker from the current medalIndex.
                if (medals != null && medals.size() > 0) {
                    medalTrackLayout.setVisibility(View.VISIBLE);
                    stopMedalAnimation();
                    playMedalAnimation(medals);
                }
            }

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int requestCode, String msg) {

            }
        }));
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a saved edit only medals and detail are reloaded; the detail success in turn
        // rebuilds the tabs, while the default task is left as it was.
        if (requestCode == REQUEST_EDIT_TASK && resultCode == Activity.RESULT_OK) {

            loadMedals();
            loadTaskDetail();

        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement TaskDetailCallback throws ClassCastException here.
        listener = (TaskDetailCallback) context;
    }

    // 加载标签
    public final void loadTabs() {
        BaseRequest taskRequest = new PersonTaskTabRequest(true);
        taskRequest.addHeader("taskId", taskBean.getTaskId());
        disposables.add(HttpTool.requestWithCallback(taskRequest, new ResponseCallback<List<TabBean>>() {
            @Override
            public void onSuccess(List<TabBean> list) {
                // Bumped before the list is rebuilt so that every item id handed out from now on
                // belongs to the new generation.
                tabGeneration++;
                fragments.clear(); // 清空已有的fragment
                List<String> mTitles = new ArrayList<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Sorts ascending by getSort; on API levels below 24 List.sort is not used and
                    // the tabs keep the server order.
                    list.sort((o1, o2) -> o1.getSort() > o2.getSort() ? 1 : (o1.getSort() < o2.getSort() ? -1 : 0));
                }
                for (TabBean tabBean : list) {
                    mTitles.add(tabBean.getName());
                    // Tab ids pick the page: 4 gives the ranking pager, 1 the essence list, and
                    // any other id a TaskDetailFragment whose type is the id minus one, e.g. tab
                    // id 3 gives type 2.
                    if (tabBean.getTabId() == 4) { // 排行榜
                        Fragment fragment = new TaskRankingPagerFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("taskBean", taskBean);
                        bundle.putParcelable("childBean", childBean);
                        // Depends on firstBean, which is set because this method is only called
                        // from the detail success.
                        bundle.putParcelable("firstBean", firstBean.getPersonTaskDetail());
                        fragment.setArguments(bundle);
                        fragments.add((BaseFragment) fragment);
                    } else if (tabBean.getTabId() == 1) { // 精华
                        fragments.add(HobbyEssenceFragment.newInstance(taskBean.getTaskId(), false, false));
                    } else {
                        Fragment taskDetailFragment = new TaskDetailFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("taskBean", taskBean);
                        bundle.putParcelable("childBean", childBean);
                        bundle.putInt("type", tabBean.getTabId() - 1);
                        taskDetailFragment.setArguments(bundle);
                        fragments.add((BaseFragment) taskDetailFragment);
                    }
                }
                // 绑定数据
                tabAdapter.clearTitles();
                tabAdapter.addTitles(mTitles);
                // The title adapter and the pager adapter are both notified so titles and pages
                // match by index.
                tabAdapter.notifyDataSetChanged();

                // 重新适配viewPager
                Objects.requireNonNull(viewPager.getAdapter()).notifyDataSetChanged();
            }

            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int requestCode, String msg) {
                if (listener != null) {
                    listener.onLoadError(requestCode, msg);
                }
            }
        }));

    }


    @Override
    public void onClick(View v) {
        // Only recordButton and medalTrackLayout are registered in this fragment; any other view
        // id that reaches here acts as back.
        int i = v.getId();
        if (i == R.id.btn_record) {
            Intent intent = new Intent(context, TaskDetailRecordActivity.class);
            intent.putExtra("childBean", childBean);
            intent.putExtra("taskBean", taskBean);
            startActivity(intent);

        } else if (i == R.id.layout_medal_track) {
            Intent intent = new Intent(context, TaskDetailMedalActivity.class);
            intent.putExtra("child_bean", childBean);
            intent.putExtra("task_bean", taskBean);
            startActivity(intent);

        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    // 播放勋章动画
    public final void playMedalAnimation(List<ChildTaskBean> medals) {
        // Wraps the index back to the first medal once it passes the end, which also covers a list
        // that shrank since the last round.
        if (medalIndex >= medals.size()) {
            medalIndex = 0;
        }
        // Inflated without attaching so that the view is only added to the track after its data
        // was set without error.
        View view = LayoutInflater.from(context).inflate(R.layout.view_medal_track_item, medalTrackLayout, false);

        SimpleDraweeView avatarView = view.findViewById(R.id.iv_item_avatar);
        TextView nameView = view.findViewById(R.id.tv_item_content);
        // Any exception while reading a medal's child, avatar or content hides the whole track and
        // ends the chain, since no animator is created.
        try {
            avatarView.setImageURI(medals.get(medalIndex).getChildResponse().getAvatars().getUrl());
            // The template puts the child's name first and the medal's name second.
            nameView.setText(String.format(Locale.CHINA, "恭喜%s获得%s勋章",
                    medals.get(medalIndex).getChildResponse().getName(),
                    medals.get(medalIndex).getContent().getName()));

            medalTrackLayout.addView(view);

        } catch (Exception e) {
            medalTrackLayout.setVisibility(View.GONE);
            return;
        }
        int width = DeviceUtils.getRealDisplayMetrics(context).widthPixels;
        // Width the text needs plus a 30 dp margin; the item slides from the right edge until it
        // is fully off the left edge.
        float contentWidth = nameView.getPaint().measureText(nameView.getText().toString()) + DensityUtils.dpToPx(context, 30.0F);

        // For example with a 1080 px screen, 500 px of text and 30 dp at density 3 (90 px), the
        // item moves from 1080 to -590 over 12 seconds.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "TranslationX", width, -contentWidth);
        objectAnimator.setDuration(12000);
        medalAnimator = objectAnimator;
        objectAnimator.start();
        // Advanced right after starting, so the end callback shows the following medal.
        medalIndex++;
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Each finished item is removed before the next one is inflated, so the track
                // holds at most one item; the loop continues until stopMedalAnimation removes this
                // listener.
                medalTrackLayout.removeAllViews();
                playMedalAnimation(medals);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }


    private void selectTab(int position) {
        // Called from indicator taps; the helper bound in bindEvents then syncs the indicator with
        // the new page.
        viewPager.setCurrentItem(position);
    }

    private void onViewModelChanged(Boolean empty) {

        appBarLayout.setRefresh(false);
    }


}
