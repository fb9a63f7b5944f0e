/*
 * Shows one author's header and a paged list of that author's feed items. The author comes from
 * the launching intent. initData binds the header and sets up the list, then loadData shows a
 * loading widget and starts the feed request and the author request side by side. Feed pages are
 * chained through the shared cursor field: each success stores the server's cursor, and the next
 * loadFeeds call sends it. messageLayout holds one widget at a time: loading, empty or retry.
 * Follow events update the fan count without a new request.
 */
package com.ixrorel.promise.activities;

import android.content.Intent;
import android.os.Parcelable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.refresh.RefreshLayout;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.AuthorHeadWidget;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.LoadingWidget;
import com.ixrorel.promise.widgets.NetworkDisableWidget;
import com.ixrorel.promise.widgets.ScrollTopWidget;

import app.http2.DialogCallback;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import app.recycler.EdgeSpacingDecoration;
import app.dimen.DensityUtils;
import app.dimen.NetworkUtils;
import app.course.player.UniversityFeedAdapter;
import app.event.NameFlagHolder;
import app.http.AuthorRequest;
import app.account.UniversityFeedRequest;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UniversityAuthorActivity extends BaseActivity {

    public ScrollTopWidget titleBar;
    public RefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public AuthorHeadWidget authorHead;
    public AutoClearAnimationFrameLayout messageLayout;

    public UniversityFeedAdapter feedAdapter;
    public UniversityAuthorBean author;
    /**
     * Starts at 0, so the first request sends "0"; after that, each successful response sets it.
     */
    public long cursor;

    @Override
    public int getLayoutId() {
        return R.layout.activity_university_author_feed;
    }

    @Override
    public void initViews() {
        titleBar = findViewById(R.id.title);
        refreshLayout = findViewById(R.id.refresh_layout);
        recyclerView = findViewById(R.id.recycler_view);
        authorHead = findViewById(R.id.author_head);
        messageLayout = findViewById(R.id.layout_msg);
    }

    @Override
    public boolean shouldInitData() {
        // The author must be present, because initData and loadData dereference it without a null
        // check.
        author = getIntent().getParcelableExtra("author");
        return true;
    }

    @Override
    public void initData() {
        authorHead.setAuthorBean(author);
        // Pull-to-refresh is turned off, so new items arrive only through load-more.
        refreshLayout.setCanRefresh(false);
        feedAdapter = new UniversityFeedAdapter(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new EdgeSpacingDecoration(1, (int) DensityUtils.dpToPx(activity, 262), (int) DensityUtils.dpToPx(activity, 10)));
        refreshLayout.setRecyclerView(recyclerView);

        // The header and the title bar both get scroll updates from the refresh layout's scroll
        // helper.
        refreshLayout.getScrollHelper().addListener(authorHead);
        refreshLayout.getScrollHelper().addListener(titleBar);

        // Without author info the title bar keeps the title it had from the layout.
        if (author.getAuthorInfo() != null) {
            titleBar.setTitle(author.getAuthorInfo().getName());
        }

        recyclerView.setAdapter(feedAdapter);
    }

    @Override
    public void loadData() {
        // The loading widget stays until a feed response comes back; the author request never
        // touches messageLayout.
        showLoadingWidget();
        loadFeeds();
        loadAuthor(author.getDisplayId());
    }

    @Override
    public void initListeners() {
        feedAdapter.setLoadMoreListener(() -> loadFeeds());
        feedAdapter.setOnItemClickListener(recyclerView, (viewType, itemView, position) -> {
            // A null item is ignored; otherwise the payload is cast to Parcelable, which throws if
            // the payload does not implement it.
            UniversityFeedBean bean = feedAdapter.getItem(position);
            if (bean == null)
                return;
            Intent intent = new Intent(activity, UniversityDetailActivity.class);
            intent.putExtra("feed_bean", feedAdapter.getItem(position));
            intent.putExtra("content_bean", (Parcelable) feedAdapter.getItem(position).getPayload());
            startActivity(intent);
        });
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    /**
     * EventBus calls this on the main thread, so it can update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFollowUser(NameFlagHolder e) {
        // Adjusts the fan count locally by one instead of refetching, for example 10 becomes 11 on
        // follow. e.getName() must be non-null.
        if (e.getName().equals(author.getDisplayId())) {
            author.setHasFlow(e.isFlag());
            if (e.isFlag()) {
                author.setFansCount(author.getFansCount() + 1);
            } else {
                author.setFansCount(author.getFansCount() - 1);
            }
            authorHead.setAuthorBean(author);
        }
    }

    /**
     * 加载动态列表
     */
    private void loadFeeds() {
        BaseRequest loader = new UniversityFeedRequest(true);
        // The user id and the paging cursor are sent as request headers, not as body fields.
        loader.addHeader("userId", author.getDisplayId());
        loader.addHeader("cursor", String.valueOf(cursor));
        // Every load appends (pull-to-refresh is off), so the callback is not cancelable.
        disposables.add(HttpTool.requestWithCallback(loader, new DialogCallback<ResponseDataBean<UniversityFeedBean>>(false) {

            @Override
            public void onSuccess(ResponseDataBean<UniversityFeedBean> data) {

                // The cursor is stored before the null check, so a response with no list still
                // moves it forward.
                cursor = data.getCursor();

                if (data.getList() == null) {
                    // A null list takes the failure path with code -1000, so it gets the same
                    // empty or retry handling.
                    onFailure(-1000, "类别内容为空");
                    return;
                }

                // When the callback is cancelable (a refresh), the list is replaced instead of
                // appended.
                if (isCancelable())
                    feedAdapter.clearItems();
                feedAdapter.setNoMore(data.isHasMore());
                feedAdapter.addAllItems(data.getList());
                feedAdapter.notifyDataSetChanged();

                messageLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                feedAdapter.updateNoMore(false, true);
                // If items are already on screen, a failed page leaves the list and messageLayout
                // as they are.
                if (feedAdapter.getDataCount() != 0)
                    return;
                // A 404, or any network type other than 0, shows errMsg as empty content; for
                // example, code 500 with network type 0 falls through to the retry widget.
                if (errCode == 404 || NetworkUtils.getNetworkType(activity) != 0) {
                    showEmptyMessage(errMsg);
                    return;
                }
                // A retry sends the cursor kept from the last success.
                showRetryWidget(view -> loadFeeds());
            }
        }));
    }

    /**
     * 加载用户信息
     *
     * @param userId 用户ID
     */
    private void loadAuthor(String userId) {
        BaseRequest loader = new AuthorRequest(true);
        loader.addHeader("userId", userId);
        disposables.add(HttpTool.requestWithCallback(loader, new ResponseCallback<UniversityAuthorBean>() {
            @Override
            public void onSuccess(UniversityAuthorBean data) {
                // The fetched bean replaces the intent's author, so later follow events change the
                // fan count on this new object.
                if (data != null)
                    author = data;
                if (authorHead != null)
                    authorHead.setAuthorBean(data);
            }

            // On failure the header keeps showing the author passed in the intent.
            @Override
            public void onFailure(int errCode, String errMsg) {
            }

            @Override
            public void onStart(int state) {
            }

            @Override
            public void onProgress(int state) {
            }
        }));
    }

    /**
     * 显示空数据的提示控件
     *
     * @param msg 空数据信息
     */
    private void showEmptyMessage(String msg) {
        EmptyContentWidget widget = new EmptyContentWidget(activity);
        // The message is set as given, without the empty check the task market uses.
        widget.setText(msg);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        // Clearing first keeps a single widget in messageLayout.
        messageLayout.removeAllViews();
        messageLayout.addView(widget, layoutParams);
        if (messageLayout.getVisibility() != View.VISIBLE)
            messageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示重新加载控件
     *
     * @param onClickListener 点击事件
     */
    private void showRetryWidget(View.OnClickListener onClickListener) {
        // The retry widget keeps its default text, and a tap on it calls the given listener.
        NetworkDisableWidget widget = new NetworkDisableWidget(activity);
        widget.setOnClickListener(onClickListener);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        messageLayout.removeAllViews();
        messageLayout.addView(widget, layoutParams);
        if (messageLayout.getVisibility() != View.VISIBLE)
            messageLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 显示加载控件
     */
    private void showLoadingWidget() {
        // The loading widget replaces whatever message was showing, so loadData always begins from
        // a clean state.
        LoadingWidget widget = new LoadingWidget(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        messageLayout.removeAllViews();
        messageLayout.addView(widget, layoutParams);
        if (messageLayout.getVisibility() != View.VISIBLE)
            messageLayout.setVisibility(View.VISIBLE);
    }
}
