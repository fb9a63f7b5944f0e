/*
 * Shows recommended courses one per page in a ViewPager2 that only the previous and next buttons
 * can move, with an "n/total" counter. The list comes from a cache-or-network request, sent with a
 * childId header when a child is selected. The OK button routes the current page's course scheme
 * through DeepLinkRouter. Every close path goes through the overridden finish, which shrinks the
 * root layout before the activity really ends.
 */
package com.ixrorel.promise.ui.course;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.CourseBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.view.ImageButton;

import app.course.adapter.CourseRecommendAdapter;
import app.anim.PassthroughAnimatorListener;
import app.anim.ViewAnimators;
import app.api.RecommendCourseListRequest;
import app.dimen.CollectionUtils;
import deeplink.DeepLinkRouter;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import user.UserManager;
import app.listener.ClickListener;
import toast.ToastUtil;

import java.util.List;
import java.util.Locale;

public class IndexRecommendActivity extends BaseActivity {

    public CourseRecommendAdapter adapter;
    public ViewPager2 viewPager;
    public TextView positionText;
    public ImageButton previousButton;
    public ImageButton nextButton;

    @Override
    public int getLayoutId() {
        return R.layout.activity_index_recommend;
    }

    @Override
    public boolean shouldInitData() {
        return true;
    }

    @Override
    public void onDelayedInit() {
        // 加载内容
        loadRecommendations();
    }

    @Override
    public void initViews() {
        // The root scales in with anim_scale_in, while the close icon slides on its Y axis from
        // -200 to 0 over 500 ms.
        Animation anim = AnimationUtils.loadAnimation(activity, R.anim.anim_scale_in);
        findViewById(R.id.layout_root).startAnimation(anim);
        ViewAnimators.translationYWithDuration(findViewById(R.id.iv_close), 500L, -200, 0).start();
        viewPager = findViewById(R.id.view_pager);
        positionText = findViewById(R.id.tv_position);
        previousButton = findViewById(R.id.btn_previous);
        nextButton = findViewById(R.id.btn_next);
    }

    @Override
    public void initData() {
        adapter = new CourseRecommendAdapter(this);
        viewPager.setAdapter(adapter);
        // With state saving off, the pager does not restore its own current item after recreation,
        // so it starts again at page 0 and the list is reloaded.
        viewPager.setSaveEnabled(false);
        // Swiping is disabled, so pages change only through setCurrentItem in the button listeners
        // below.
        viewPager.setUserInputEnabled(false);
        // 更新控制按钮状态
        previousButton.setEnabled(false);
    }

    @Override
    public void initListeners() {
        findViewById(R.id.btn_close).setOnClickListener(this::onCloseClick);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // With 3 items, selecting position 2 disables next, keeps previous enabled and
                // shows "3/3".
                previousButton.setEnabled(position != 0);
                nextButton.setEnabled(position != adapter.getDataCount() - 1);
                positionText.setText(String.format(Locale.CHINA, "%d/%d", position + 1, adapter.getDataCount()));
            }
        });
        previousButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // This guard keeps the index from going below 0 even if the button is tapped while
                // it is enabled.
                if (viewPager.getCurrentItem() <= 0) {
                    return;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
            }
        });
        nextButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // With an empty adapter the limit is -1, so current item 0 already meets it and
                // nothing moves.
                if (viewPager.getCurrentItem() >= adapter.getDataCount() - 1) {
                    return;
                }
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            }
        });
        // 监听开课按钮
        findViewById(R.id.btn_ok).setOnClickListener(this::onOkClick);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void finish() {
        // The root scales from 1 to 0 over 250 ms, and the activity only truly finishes when that
        // animation ends.
        AnimatorSet set = ViewAnimators.scaleXYWithDuration(findViewById(R.id.layout_root), 250, 1F, 0F);
        set.setDuration(250);
        set.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The qualified super call is needed because a plain finish() would re-enter this
                // override and start the animation again instead of closing.
                IndexRecommendActivity.super.finish();
                overridePendingTransition(R.anim.anim_alpha_in, R.anim.anim_alpha_out);
            }
        });
        set.start();
        // This replays the close icon's -200 to 0 slide at the same time as the shrink.
        ViewAnimators.translationYWithDuration(findViewById(R.id.iv_close), 500, -200, 0).start();
    }

    /**
     * 加载推荐内容
     */
    public final void loadRecommendations() {
        // The childId header is added only when UserManager has a current child, so the request
        // can go without it.
        BaseRequest request = new RecommendCourseListRequest();
        if (UserManager.getInstance().getCurrentChild() != null) {
            request.addHeader("childId", UserManager.getInstance().getCurrentChild().getChildId());
        }
        // The callback may run twice, once with the cached answer and once with the network
        // answer, and the handling below expects this.
        disposables.add(HttpTool.requestCacheOrNetwork(activity, request, new ResponseCallback<List<UniversityFeedBean>>() {
            @Override
            public void onStart(int taskId) {

            }

            @Override
            public void onProgress(int taskId) {

            }

            @Override
            public void onSuccess(List<UniversityFeedBean> list) {
                // The cached answer comes first and the network's replaces it.
                adapter.clearItems();
                adapter.addAllItems(list);
                adapter.notifyDataSetChanged();
                // The pager may stay on the same page, so refresh the controls here as well.
                int position = viewPager.getCurrentItem();
                previousButton.setEnabled(position != 0);
                nextButton.setEnabled(position != adapter.getDataCount() - 1);
                positionText.setText(String.format(Locale.CHINA, "%d/%d", position + 1, adapter.getDataCount()));
                // The paging controls and the counter are shown only when the list has at least
                // two entries, so with one course only the OK button appears.
                if (CollectionUtils.sizeOf(list) > 1) {
                    previousButton.setVisibility(View.VISIBLE);
                    nextButton.setVisibility(View.VISIBLE);
                    findViewById(R.id.tv_tag1).setVisibility(View.VISIBLE);
                    positionText.setVisibility(View.VISIBLE);
                }
                // OK is shown after any success, even for an empty list, and onOkClick then
                // reports the empty case with a toast.
                findViewById(R.id.btn_ok).setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(int taskId, String message) {
                // Failure closes the screen through the overridden finish, so the shrink animation
                // still plays.
                ToastUtil.show(activity, message);
                finish();
            }
        }));
    }

    /**
     * 打开课程链接
     *
     * @param bean 课程
     */
    public final void openCourseLink(CourseBean bean) {
        try {
            // A null or empty scheme does nothing, and any exception from parsing or routing is
            // turned into a toast.
            if (!TextUtils.isEmpty(bean.getScheme())) {
                DeepLinkRouter deepLinkRouter = new DeepLinkRouter(activity);
                deepLinkRouter.routeUri(Uri.parse(bean.getScheme()));
            }
        } catch (Exception e) {
            ToastUtil.show(activity, "系统错误");
        }
    }

    // region : listeners

    /**
     * 关闭
     *
     * @param view 按钮
     */
    private void onCloseClick(View view) {
        finish();
    }

    /**
     * 开课
     *
     * @param view 按钮
     */
    private void onOkClick(View view) {
        // This index check covers an empty or still-loading list before getItem is called.
        if (!CollectionUtils.isValidIndex(viewPager.getCurrentItem(), adapter.getItems())) {
            ToastUtil.show(activity, "系统错误");
            return;
        }
        // The adapter item wraps a payload, which is cast to CourseBean here.
        CourseBean bean = (CourseBean) adapter.getItem(viewPager.getCurrentItem()).getPayload();
        openCourseLink(bean);
    }

    // endregion : listeners
}
