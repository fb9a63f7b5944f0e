/*
 * Shows the detail page for one university feed item. It reads a feed bean and a content bean from
 * the launching Intent, then uses the feed's flags, and after that its position, to choose which
 * fragment fills layout_container, or it opens a web page and closes. The start time is stamped in
 * shouldInitData, and finish sends the elapsed viewing time to the server. Back presses go first
 * to contentFragment, which is assigned only for video and live content, so the other content
 * kinds fall straight through to the default behaviour.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.comment.UpdateDigRequest;
import app.http2.HttpTool;
import app.params.BaseRequest;
import app.university.LiveUniversityDetailFragment;
import app.university.NormalUniversityDetailFragment;
import app.university.UniversityDetailLinksFragment;
import app.university.UniversityDetailVideoFragment;
import user.UserManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedLinksBean;
import com.ixrorel.promise.beans.university.UniversityFeedLiveBean;
import com.ixrorel.promise.beans.university.UniversityFeedNormalBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.BaseActivity;
import app.fragment.BaseFragment;
import com.ixrorel.promise.web.WebActivity;

public class UniversityDetailActivity extends BaseActivity {

    public UniversityFeedBean feedBean;

    /**
     * 内容父fragment，进行UI交互
     */
    public BaseFragment contentFragment;
    /**
     * Stays 0 until shouldInitData runs; reportViewTime treats 0 as "no start recorded" and
     * reports "0".
     */
    public long startTime; //用于记录用户浏览的时长

    @Override
    public boolean shouldInitData() {
        startTime = System.currentTimeMillis();
        // A missing feed_bean makes this return false, and initData dereferences feedBean without
        // a null check.
        feedBean = getIntent().getParcelableExtra("feed_bean");
        return feedBean != null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_university_detail;
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // Flags 1 shows an in-app links fragment and flags 2 hands off to WebActivity; any other
        // flags value falls through to position 0, 1 or 2, and any other position leaves the
        // container empty.
        if (feedBean.getFlags() == 1) {
            showLinksContent();
        } else if (feedBean.getFlags() == 2) {
            openWebPage();
            // super.finish() is called rather than this class's finish, so the view-time report is
            // skipped when the page only redirects to the browser.
            super.finish();
        } else {
            switch (feedBean.getPosition()) {
                case 0:
                    showNormalContent();
                    break;
                case 1:
                    showVideoContent();
                    break;
                case 2:
                    showLiveContent();
                    break;
            }
        }
    }

    @Override
    public void onDelayedInit() {

    }

    @Override
    public void initListeners() {

    }

    @Override
    public void setStatusBarTransparent() {
        Window window = getWindow();
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR (dark status bar icons) exists only from API 23, so
        // older devices get the layout flags alone.
        if (Build.VERSION.SDK_INT >= 23) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        // The bar's colour is applied only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and the
        // translucent flag is cleared; together they let the transparent colour below show the
        // content underneath.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 显示外链内容
     */
    public final void showLinksContent() {
        // The Parcelable stored under content_bean must match the branch chosen in initData,
        // because each show method reads it as a different bean type.
        UniversityFeedLinksBean linksBean = getIntent().getParcelableExtra("content_bean");
        UniversityDetailLinksFragment linksFragment = UniversityDetailLinksFragment.newInstance(feedBean, linksBean);
        // commitNow attaches the fragment synchronously, so it is in place before initData
        // returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, linksFragment).commitNow();
    }

    /**
     * 显示普通内容
     */
    public final void showNormalContent() {
        UniversityFeedNormalBean normalBean = getIntent().getParcelableExtra("content_bean");
        NormalUniversityDetailFragment normalFragment = NormalUniversityDetailFragment.newInstance(feedBean, normalBean);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, normalFragment).commitNow();
    }

    @Override
    public void finish() {
        // The report is sent before super.finish, so every normal exit, including the back button
        // in onClick, records a duration.
        reportViewTime();
        super.finish();
    }

    /**
     * 上报浏览内容的时长
     */
    public final void reportViewTime() {
        // finish can be reached when shouldInitData found no feed bean, so the report is skipped
        // in that case.
        if (feedBean == null) return;
        UniversityFeedNormalBean bean = getIntent().getParcelableExtra("content_bean");
        String contentId = bean.getContentId();
        String toUserId = bean.getAuthor() != null ? bean.getAuthor().getDisplayId() : "";
        // Elapsed milliseconds since shouldInitData; for example, a start at 1000 and a finish at
        // 4500 sends "3500".
        String runTime = startTime == 0 ? "0" : String.valueOf(System.currentTimeMillis() - startTime);
        BaseRequest updateDigRequest = new UpdateDigRequest("70008");
        updateDigRequest.addHeader("toUserId", toUserId);
        updateDigRequest.addHeader("contentId", contentId);
        updateDigRequest.addHeader("viewTime", runTime);
        // The childId header is added only when a current child is selected.
        if (UserManager.getInstance().getChildManager().getCurrentChild() != null) {
            updateDigRequest.addHeader("childId", UserManager.getInstance().getChildManager().getCurrentChild().getChildId());
        }
        // Passing a null callback makes this a fire-and-forget request whose result is ignored.
        HttpTool.requestWithCallback(updateDigRequest, null);
    }

    /**
     * 显示视频内容
     */
    public final void showVideoContent() {
        // Re-setting the flags without the light-status-bar flag replaces those from
        // setStatusBarTransparent, so the status bar icons turn light over the video.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        UniversityFeedVideoBean videoBean = getIntent().getParcelableExtra("content_bean");
        // Kept in contentFragment so that onBackPressed can offer back presses to the player
        // first.
        contentFragment = UniversityDetailVideoFragment.newInstance(feedBean, videoBean);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, contentFragment).commitNow();
    }

    /**
     * 打开正文新的H5
     */
    public final void openWebPage() {
        UniversityFeedLinksBean links = getIntent().getParcelableExtra("content_bean");
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("url", links.getLinkUrl());
        intent.putExtra("title", "正文");
        intent.putExtra("html_title", false);
        intent.putExtra("shareBean", links.getShareInfo());
        activity.startActivity(intent);
    }

    public final void showLiveContent() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        UniversityFeedLiveBean linksBean = getIntent().getParcelableExtra("content_bean");
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);
        // As with video, assigning contentFragment lets the live fragment consume back presses
        // before the activity closes.
        contentFragment = LiveUniversityDetailFragment.newInstance(feedBean, linksBean);
        getSupportFragmentManager().beginTransaction().replace(R.id.layout_container, contentFragment).commitNow();
    }

    @Override
    public void onBackPressed() {
        // A fragment that returns true has handled the press itself, for example by leaving its
        // own fullscreen state, and the activity stays open.
        if (contentFragment != null && contentFragment.onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
