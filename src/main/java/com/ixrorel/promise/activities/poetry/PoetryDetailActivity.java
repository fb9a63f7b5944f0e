/*
 * Hosts a poetry activity's four tabs (recitation, level challenge, ranking, points detail) in a
 * ViewPager tied to a MagicIndicator, for the activity and child ids passed to start(). While the
 * detail request runs, a loading widget in contentContainer covers the pager. On success the
 * detail goes into the shared PoetryViewModel and a circular reveal uncovers the pager; on failure
 * a retry widget appears and tapping the container re-runs the requests. A second request sets the
 * title and stores the activity config that the rules dialog reads. The view model also carries
 * signals back: any loading value reloads the detail, and a CountedName state fetches share info
 * and opens a share dialog.
 */
package com.ixrorel.promise.activities.poetry;

import android.animation.Animator;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.fragments.poetry.PoetryViewModel;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;

import app.activity.ActivityDetailRequest;
import app.activity.ActivityShareRequest;
import app.activity.PoemGetRequest;
import app.activity2.ActivityConfigInfo;
import app.activity2.ActivityDetailBean;
import app.activity2.CountedName;
import app.binding.EmptyContentLayouts;
import app.detail.BulletinDialog;
import app.dimen.DeviceUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.poetry.PoetryBarrierFragment;
import app.poetry.PoetryRankingFragment;
import app.poetry.PoetryRoutineFragment;
import app.poetry.PoetryScoreFragment;
import app.share.TypedShareDialog;

import family.FamilyTabAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import toast.ToastUtil;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

import net.lucode.hackware.magicindicator.ViewPagerHelper;

/**
 * 诗词活动详情
 */
public class PoetryDetailActivity extends BaseActivity implements View.OnClickListener {

    // 标题框架
    public TopNavigationWidgets titleWidget;
    // 滑动导航
    public MagicIndicator magicIndicator;
    /**
     * Supplies the indicator's tab titles and reports tab taps, which setCurrentPage turns into
     * pager moves.
     */
    public FamilyTabAdapter tabAdapter;
    // 内容区域
    public AutoClearAnimationFrameLayout contentContainer;
    public ViewPager viewPager;
    // viewModel
    public PoetryViewModel viewModel;

    /**
     * Index i here must match tab title i added in initData, since tabs and pages are linked by
     * position.
     */
    public final List<Fragment> fragments = new ArrayList<>();

    /**
     * Both ids come from the launching intent and are sent as request headers; shouldInitData
     * requires them to be non-empty.
     */
    public String childId;
    // 活动ID
    public String activeId;

    /**
     * Puts both ids in the extras that shouldInitData reads, and launches with a fade in/out
     * transition.
     */
    public static void start(Context context, String activeId, String childId) {
        Intent intent = new Intent(context, PoetryDetailActivity.class);
        intent.putExtra("activeId", activeId);
        intent.putExtra("childId", childId);
        context.startActivity(intent,
                ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle());
    }

    @Override
    public void initViews() {
        titleWidget = findViewById(R.id.title);
        magicIndicator = findViewById(R.id.magic_indicator);
        viewPager = findViewById(R.id.view_pager);
        contentContainer = findViewById(R.id.fl_container);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_poetry_detail;
    }

    @Override
    public boolean shouldInitData() {
        activeId = getIntent().getStringExtra("activeId");
        childId = getIntent().getStringExtra("childId");
        // True only when both extras are non-empty; for example, a missing childId returns false.
        return !TextUtils.isEmpty(activeId) && !TextUtils.isEmpty(childId);
    }

    @Override
    public void initData() {
        // Shown before anything else, so the container covers the pager until playRevealAnimation
        // hides it.
        showLoading();
        viewModel = new ViewModelProvider(this).get(PoetryViewModel.class);
        tabAdapter = new FamilyTabAdapter();
        CommonNavigator navigator = new CommonNavigator(activity);
        navigator.setAdapter(tabAdapter);
        navigator.setAdjustMode(true);
        magicIndicator.setNavigator(navigator);
        // Title order must stay aligned with the fragments added next, because ViewPagerHelper
        // syncs the two by index.
        tabAdapter.addTitles(Arrays.asList("诗词背诵", "诗词闯关", "排行榜", "积分明细"));
        tabAdapter.notifyDataSetChanged();
        // The recitation fragment is built without the ids; the other three receive activeId and
        // childId.
        fragments.add(new PoetryRoutineFragment());
        fragments.add(PoetryBarrierFragment.newInstance(activeId, childId));
        fragments.add(PoetryRankingFragment.newInstance(activeId, childId));
        fragments.add(PoetryScoreFragment.newInstance(activeId, childId));
        // A limit equal to the page count (4) keeps every fragment alive, so switching tabs does
        // not recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public int getCount() {
                return PoetryDetailActivity.this.fragments.size();
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }
        });
        // Keeps the indicator's selection and scroll in step with the pager.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void showLoading() {
        LoadingWidget loadingWidget = new LoadingWidget(activity);
        // -2 is WRAP_CONTENT for both width and height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-2, -2);
        params.gravity = Gravity.CENTER;
        // Clearing first means the loading and empty widgets never stack in the container.
        contentContainer.removeAllViews();
        contentContainer.addView(loadingWidget, params);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    private void showEmpty() {
        EmptyContentWidget widget = new EmptyContentWidget(activity);
        // Lays out the empty-content widget with the "请重试" (retry) prompt, wrapped to content
        // size.
        FrameLayout.LayoutParams params = EmptyContentLayouts.layoutEmptyContent(widget, "请重试", -2, -2);
        params.gravity = Gravity.CENTER;
        contentContainer.removeAllViews();
        contentContainer.addView(widget, params);
        if (contentContainer.getVisibility() != View.VISIBLE) {
            contentContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDelayedInit() {
        // Both requests run together; onRefreshClick calls this again, so a retry re-fetches the
        // detail and the title.
        loadDetail();
        loadActivityTitle();
    }

    @Override
    public void initListeners() {
        tabAdapter.setListener(this::setCurrentPage);
        // After a failure the container shows the retry widget, so tapping it repeats both
        // requests; the loading widget is not shown again for that retry.
        contentContainer.setOnClickListener(this::onRefreshClick);
        // The observed Boolean is ignored; any value posted to loading reloads the detail, and a
        // successful reload replays the reveal animation.
        viewModel.getLoading().observe(this, this::onRetry);
        // The pair's count is sent as the share type and its name as the record id.
        viewModel.getState().observe(this, this::onShareEvent);
    }

    private void setCurrentPage(int position) {
        viewPager.setCurrentItem(position);
    }

    private void onShareEvent(CountedName countedName) {
        loadShareInfo(countedName.getCount(), countedName.getName());
    }

    private void onRetry(Boolean b) {
        loadDetail();
    }

    private void onRefreshClick(View v) {
        onDelayedInit();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        } else {
            // The rules dialog needs the config loaded by loadActivityTitle; until that succeeds,
            // taps on views other than the back button do nothing.
            if (viewModel != null && viewModel.getComments().getValue() != null &&
                    viewModel.getComments().getValue().getConfig() != null) {
                BulletinDialog.Builder builder = new BulletinDialog.Builder(activity);
                builder.message = viewModel.getComments().getValue().getConfig().getPoemRule();
                builder.title = "活动规则";
                builder.build().show();
            }
        }
    }

    /**
     * 交互动画
     */
    private void playRevealAnimation() {
        DisplayMetrics metrics = DeviceUtils.getDisplayMetrics(activity);
        // On a 1080×2400 screen the centre is (540, 800) and the radius is 2400. That exceeds the
        // farthest-corner distance of about 1689, so the reveal covers the whole pager.
        int cx = metrics.widthPixels >> 1;
        int cy = metrics.heightPixels / 3;
        int finalRadius = metrics.heightPixels;
        Animator animator = ViewAnimationUtils.createCircularReveal(findViewById(R.id.view_pager), cx, cy, 0, finalRadius);
        animator.setDuration(800);
        animator.start();
        // Hiding the container right away exposes the pager while the reveal expands over it.
        contentContainer.setVisibility(View.GONE);
    }

    /**
     * 加载详情
     */
    private void loadDetail() {
        BaseRequest request = new PoemGetRequest();
        request.addHeader("activityId", activeId);
        request.addHeader("childId", childId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ActivityDetailBean>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ActivityDetailBean data) {
                // Published into the view model's share value, where the tab fragments sharing
                // this PoetryViewModel can read it.
                viewModel.getShare().setValue(data);
                playRevealAnimation();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Replaces the loading widget with the retry prompt; the container's click
                // listener then re-runs the requests.
                showEmpty();
            }
        }));
    }

    private void loadActivityTitle() {
        BaseRequest request = new ActivityDetailRequest();
        request.addHeader("activityId", activeId);
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ActivityConfigInfo>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ActivityConfigInfo data) {
                // Sets the title and stores the config read by onClick's rules dialog.
                titleWidget.setTitle(data.getName());
                viewModel.getComments().setValue(data);
            }

            // A failed title request is ignored: the title stays unset and the rules dialog stays
            // unavailable until a retry succeeds.
            @Override
            public void onFailure(int errorCode, String message) {

            }
        }));
    }

    /**
     * 加载分享信息
     */
    private void loadShareInfo(int type, String recordId) {
        BaseRequest request = new ActivityShareRequest();
        request.addHeader("activityId", activeId);
        request.addHeader("childId", childId);
        request.addHeader("type", String.valueOf(type));
        // recordId is sent only when the name is non-empty; the type header is always sent.
        if (!TextUtils.isEmpty(recordId)) {
            request.addHeader("recordId", recordId);
        }
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ShareDefaultBean>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ShareDefaultBean data) {
                // The share dialog opens with the bottom-sheet style and the server's share data.
                new TypedShareDialog(activity, R.style.DialogBottom, data, "10").show();
            }

            @Override
            public void onFailure(int errorCode, String message) {
                // Shows the failure message as received from the request layer.
                ToastUtil.showToast(activity, message);
            }
        }));
    }
}
