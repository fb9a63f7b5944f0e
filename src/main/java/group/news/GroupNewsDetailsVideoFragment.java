/*
 * Shows one group news item as a single scrolling list, with the header widget as the first row of
 * the CommentAdapter and the comments below it. On load it first shows the news passed in the
 * arguments. It then fetches fresh news details zipped with the teacher reviews, plus the first
 * page of comments; pull-to-refresh repeats both. Adding and deleting comments keeps the adapter
 * rows, the news comment count and its short comment preview list in step. Changes reach the host
 * through GroupNewsListener, and media taps open MediaDetailsActivity with a shared-element
 * transition.
 */
package group.news;

import app.dialog.ActionSheetDialog;
import app.dialog.StyledText;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.group.TeacherReviewsBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.widgets.group.GroupNewsDetailsHeaderWidget;
import com.google.android.material.appbar.PullLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.reactivex.rxjava3.core.Observable;

import app.request3.GetMomentRequest;
import app.comment.CommentDeleteRequest;
import app.comment.CommentListRequest;
import app.comment2.CommentAdapter;
import app.dimen.DensityUtils;
import app.http2.DialogCallback;
import app.http2.HttpResult;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.share.MessageLoadingDialog;
import toast.ToastUtil;
import user.UserManager;
import androidx.core.app.ActivityOptionsCompat;
import files.NullableBox;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

public class GroupNewsDetailsVideoFragment extends BaseFragment {

    /**
     * Read from the "position" argument, defaulting to -1 when absent.
     */
    public int position;
    public GroupNewsBean news;
    public GroupNewsListener listener;
    public String hobbyId;
    /**
     * hobbyFavorite is true when the current user's children include the news item's child, and it
     * gates the long-press delete sheet.
     */
    public boolean hobbyMaster, hobbyFavorite;

    // data view
    public PullLayout refreshLayout;
    public FrameLayout videoContainer;
    public GroupNewsDetailsHeaderWidget headerWidget;
    public RecyclerView commentList;

    // 适配器
    public CommentAdapter commentAdapter;

    /**
     * Created in loadData and registered as a lifecycle observer, so its playback follows the
     * fragment's lifecycle.
     */
    public SinglePlayer audioPlayer;

    /**
     * Last comment page that loaded successfully; 0 means none yet.
     */
    public int pageIndex;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Also set again in prepareView, because onDestroyView clears it and a recreated view
        // needs it back.
        if (context instanceof GroupNewsListener) {
            listener = (GroupNewsListener) context;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_group_news_details_video;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt("position", -1);
            news = getArguments().getParcelable("news");
            hobbyId = getArguments().getString("hobby_id");
            hobbyMaster = getArguments().getBoolean("hobby_master", false);
            if (UserManager.getInstance().getChildren() != null) {
                // Reads news without a null check, so when the user has children the "news"
                // argument must be present.
                hobbyFavorite = UserManager.getInstance().getChildren().contains(news.getChildResponse());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void loadData() {
        // bindEvents passes this player to the header, so this must run before bindEvents.
        audioPlayer = new SinglePlayer(context);
        getLifecycle().addObserver(audioPlayer);
    }

    @Override
    public void prepareView(@NonNull View view) {
        if (getContext() instanceof GroupNewsListener) {
            listener = (GroupNewsListener) getContext();
        }
        refreshLayout = view.findViewById(R.id.pullLayout);
        videoContainer = view.findViewById(R.id.layout_container);
        headerWidget = new GroupNewsDetailsHeaderWidget(context);
        commentList = view.findViewById(R.id.commentsList);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerWidget.setLayoutParams(layoutParams);
        // The header's video player is also made a lifecycle observer, alongside the audio player.
        headerWidget.updateComment(hobbyId, hobbyMaster);
        headerWidget.setAudioPlayer(audioPlayer);
        getLifecycle().addObserver(headerWidget.getVideoPlayer());
        commentAdapter = new CommentAdapter();
        // The header becomes adapter row 0, so data index n is shown at row n + 1; the notify
        // calls below depend on this offset.
        commentAdapter.setHeaderView(headerWidget);
        commentList.setLayoutManager(new LinearLayoutManager(context));
        commentList.setAdapter(commentAdapter);
        // Keeps a 1dp resting head height on the pull layout.
        refreshLayout.setNormalHeadHeight(DensityUtils.dpToPxInt(context, 1));
    }

    @Override
    public void bindData(@NonNull View view) {
        // Load-more appends the next page rather than resetting to page 1.
        commentAdapter.setLoadMoreListener(() -> loadComments(false));
        commentAdapter.setOnItemClickListener(commentList, this::onCommentItemClick);
        commentAdapter.setOnItemLongClickListener(commentList, this::onCommentItemLongClick);
        refreshLayout.setOnRefreshCallback(this::onRefreshRequested);
        headerWidget.setOnEventListener(new GroupNewsDetailsHeaderWidget.EventListener() {
            @Override
            public void onCommentSelected(@Nullable CommentBean commentBean) {
                if (listener != null) {
                    // Comment-box selection reaches the host as request code 0 with no target
                    // comment.
                    listener.onCommentAction(0, null);
                }
            }

            @Override
            public void onPictureClick(View view, int position) {
                // The scene transition needs a host activity, so the tap is ignored once detached.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                intent.putExtra("images", news.getImgs());
                intent.putExtra("position", position);
                ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "images");
                startActivity(intent, transitionOptions.toBundle());
            }
        });
        headerWidget.setTeacherReviewsMediaClickListener(this::showReviewMedia);
    }

    private void showReviewMedia(View view, int position, int mediaType) {
        if (getActivity() == null) {
            return;
        }
        // Guards against the reviews list being absent when the header reports a tap.
        if(news.getTeacherCommentList()==null){
            ToastUtil.show(context, "数据错误");
            return;
        }
        Intent intent = new Intent(context, MediaDetailsActivity.class);
        String transitionName;
        // Media type 2 opens the review's videos; any other type opens its images. The transition
        // name matches the extra key used.
        if (mediaType == 2) {
            intent.putExtra("videos", news.getTeacherCommentList().get(position).getExt().getVideos());
            transitionName = "videos";
        } else {
            intent.putExtra("images", news.getTeacherCommentList().get(position).getExt().getImages());
            transitionName = "images";
        }
        // The same position selects the review in the list above and is passed on as the starting
        // media index.
        intent.putExtra("position", position);
        ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, transitionName);
        startActivity(intent, transitionOptions.toBundle());
    }

    @Override
    public void onLoadResult(boolean isCancelable) {
        // When the flag is false nothing is shown or fetched.
        if (!isCancelable) {
            return;
        }
        // Shows the cached news at once, before loadNewsDetails replaces it with the fetched copy.
        headerWidget.setNewsData(news, false);
        loadNewsDetails();
        // 加载评论
        loadComments(true);
    }

    @Override
    public void onDestroyView() {
        // Stops late network callbacks from reaching the host after the view is torn down.
        listener = null;
        super.onDestroyView();
    }

    /* * * * * * * * * * * * * * * * * 评论 * * * * * * * * * * * * * * * * * */

    public class DeleteCallback implements ResponseCallback<CommentBean> {

        public Dialog dialog;

        public int position;

        public DeleteCallback(Dialog dialog, int position) {
            this.dialog = dialog;
            this.position = position;
        }

        @Override
        public void onStart(int i) {
            // The loading dialog closes as soon as the request starts, not when it finishes.
            dialog.dismiss();
        }

        @Override
        public void onProgress(int i) {

        }

        @Override
        public void onFailure(int i, String s) {
            ToastUtil.show(context, s);
        }

        @Override
        public void onSuccess(CommentBean bean) {
            commentAdapter.removeItem(position);
            // Adds 1 to the data index for the header row.
            commentAdapter.notifyItemRemoved(position + 1);
            // Rebuilds the news item's preview list from up to the first three remaining adapter
            // items. For example, with 5 comments left, items 0 to 2 become the preview.
            if (news.getCommentList() != null && position < news.getCommentCount()) {
                news.getCommentList().clear();
                for (int i = 0; i < 3 && i < commentAdapter.getDataCount(); i++) {
                    news.getCommentList().add(commentAdapter.getItem(i));
                }
            }
            // The count drops even when the preview list was left unchanged.
            news.setCommentCount(news.getCommentCount() - 1);
            headerWidget.refreshInteraction();
        }
    }

    /**
     * Inserts a new comment at the top of both the news data and the adapter; the index only
     * screens out negatives and is not used as the position.
     */
    public void addComment(int index, CommentBean bean) {
        if (index < 0 || bean == null) {
            return;
        }
        // 添加到新闻信息
        if (news.getCommentList() == null) {
            news.setCommentList(new ArrayList<>());
        }
        news.getCommentList().add(0, bean);
        // 修改评论数量
        news.setCommentCount(news.getCommentCount() + 1);
        headerWidget.refreshInteraction();
        headerWidget.setNoCommentVisible(false);
        // 添加评论
        commentAdapter.insertItem(0, bean);
        // Row 1 is the first comment row, just below the header.
        commentAdapter.notifyItemInserted(1);
        // Rows after the new item shift down. With 4 comments after the insert, rows 2 to 4 (3
        // items) are refreshed.
        commentAdapter.notifyItemRangeChanged(2, commentAdapter.getDataCount() - 1);
    }

    private void onCommentItemClick(int requestCode, View view, int position) {
        CommentBean bean = commentAdapter.getItem(position);
        if (bean == null || bean.getUserId() == null) {
            return;
        }

        // Any tap on the user's own comment, avatar included, opens the delete sheet instead of
        // the profile or reply action.
        if (bean.getUserId().equals(UserManager.getInstance().getUser().getUserId())) {
            ActionSheetDialog.ActionSheetBuilder actionSheetBuilder = new ActionSheetDialog.ActionSheetBuilder(context);
            actionSheetBuilder.items = new StyledText[]{
                    new StyledText("删除", false, 17f, 0xFFFF0000)
            };
            actionSheetBuilder.cancelItem = new StyledText("取消", false, 17f, 0);
            actionSheetBuilder.itemListener = new ConfirmDeleteListener(position, bean);
            actionSheetBuilder.create().show();
            return;
        }

        // For other users' comments, the avatar opens their profile by display id.
        if (view.getId() == R.id.iv_avatar) {
            // 个人信息，前提是点击的不是自己的评论
            if (commentAdapter.getItem(position) != null && commentAdapter.getItem(position).getAuthor() != null) {
                Intent intent = new Intent(context, AdultActivity.class);
                intent.putExtra("userId", commentAdapter.getItem(position).getAuthor().getDisplayId());
                startActivity(intent);
            }

            return;
        }

        if (listener != null) {
            // Any other tap forwards the comment to the host, using its data index as the request
            // code.
            listener.onCommentAction(position, commentAdapter.getItem(position));
        }
    }

    /**
     * Carries the comment chosen from a delete sheet through to deleteComment.
     */
    public class ConfirmDeleteListener implements DialogInterface.OnClickListener {
        public int position;
        public CommentBean comment;

        public ConfirmDeleteListener(int position, CommentBean comment) {
            this.position = position;
            this.comment = comment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Index 0 is the sheet's only item, the delete entry.
            if (which == 0) {
                deleteComment(position, comment);
            }
        }
    }

    private void onCommentItemLongClick(int requestCode, View view, int position) {
        // Long-press deletion is offered only when hobbyFavorite is set, and then for any comment
        // that has a user id, not just the user's own.
        if (!hobbyFavorite) {
            return;
        }
        CommentBean bean = commentAdapter.getItem(position);
        if (bean == null || bean.getUserId() == null) {
            return;
        }
        ActionSheetDialog.ActionSheetBuilder actionSheetBuilder = new ActionSheetDialog.ActionSheetBuilder(context);
        actionSheetBuilder.items = new StyledText[]{
                new StyledText("删除", false, 17f, 0xFFFF0000)
        };
        actionSheetBuilder.cancelItem = new StyledText("取消", false, 17f, 0);
        actionSheetBuilder.itemListener = new ConfirmDeleteListener(position, bean);
        actionSheetBuilder.create().show();
    }

    private void onRefreshRequested() {
        loadNewsDetails();
        loadComments(true);
    }

    /**
     * Requests the next page without resetting pageIndex.
     */
    private void reloadComments() {
        loadComments(false);
    }

    public final void deleteComment(int position, CommentBean comment) {
        // The dialog is shown before the request and handed to DeleteCallback, which dismisses it.
        MessageLoadingDialog dialog = new MessageLoadingDialog(context);
        dialog.show();
        CommentDeleteRequest commentDeleteRequest = new CommentDeleteRequest();
        commentDeleteRequest.addHeader("businessId", "60005");
        commentDeleteRequest.setDeleteParams(news.getMomentId(), comment.getCommentId());
        // Added to disposables so the fragment's subscriptions also cover this request.
        disposables.add(HttpTool.requestWithCallback(commentDeleteRequest, new DeleteCallback(dialog, position)));
    }

    /**
     * With isReload true the list restarts at page 1 and is replaced; with false the next page is
     * appended.
     */
    public final void loadComments(final boolean isReload) {
        if (isReload) {
            pageIndex = 0;
        }
        CommentListRequest request = new CommentListRequest(getContext());
        request.addHeader("businessId", "60005");
        request.setContentParams(news.getMomentId());
        // Pages are numbered from 1: a reload resets to 0, so it requests page 1 and the next
        // load-more requests page 2. The counter advances only when a page loads.
        final int page = this.pageIndex + 1;
        request.addHeader("page", String.valueOf(page));
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<CommentBean>>(isReload) {
            @Override
            public void onStart(int messageId) {
                // Ends the pull-to-refresh animation when the request starts.
                refreshLayout.setRefresh(false);
            }

            @Override
            public void onSuccess(ResponseDataBean<CommentBean> result) {
                // The counter advances only here, so a failed page is requested again by the next
                // load.
                pageIndex = page;
                // When isCancelable() is true the adapter is emptied first, so the page replaces
                // the list instead of extending it.
                if (isCancelable()) {
                    commentAdapter.clearItems();
                    commentAdapter.notifyDataSetChanged();
                }
                // Adds 1 for the header row. With 10 comments already loaded and 10 new ones, rows
                // 11 to 20 are inserted.
                int position = commentAdapter.getDataCount() + 1;
                int itemCount = result.getList().size();
                commentAdapter.addAllItems(result.getList());
                commentAdapter.setNoMore(result.isHasMore());
                commentAdapter.notifyItemRangeInserted(position, itemCount);

                // The empty-comments hint shows whenever the adapter holds no comments, after both
                // success and failure.
                headerWidget.setNoCommentVisible(commentAdapter.getDataCount() == 0);

                if (!result.isHasMore() && commentAdapter.getDataCount() > 0) {
                    // 加载完毕
                    commentAdapter.setLoading(true);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                headerWidget.setNoCommentVisible(commentAdapter.getDataCount() == 0);
            }
        }));
    }

    /**
     * Runs both requests on the IO scheduler and merges the results once each has emitted, then
     * applies them on the main thread. Any error is only printed, which leaves the cached news on
     * screen.
     */
    public final void loadNewsDetails() {
        disposables.add(Observable.zip(
                        buildNewsRequest(),
                        buildTeacherReviewsRequest(),
                        GroupNewsDetailsVideoFragment::mergeNewsWithTeacherReviews
                )
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                        this::onNewsLoaded,
                        Throwable::printStackTrace
                ));
    }

    /**
     * An empty box means the news request did not succeed, so the current data stays.
     */
    private void onNewsLoaded(NullableBox<GroupNewsBean> newsBeanNullableBox) throws Throwable {
        if (newsBeanNullableBox.isNull()) {
            return;
        }
        news = newsBeanNullableBox.getValue();
        headerWidget.setNewsData(news, true);
        if (listener != null) {
            // The host receives the fetched copy so it can keep its own data in step.
            listener.onNewsUpdated(news);
        }
    }

    /**
     * 合并新闻和教师评论
     */
    public static NullableBox<GroupNewsBean> mergeNewsWithTeacherReviews(
            HttpResult<ResponseBean<GroupNewsBean>> newsResult,
            HttpResult<ResponseBean<ResponseDataBean<TeacherReviewsBean>>> reviewsResult)
            throws Throwable {
        // A result code of 1 means success. The merged result depends on the news call; the
        // reviews are optional.
        if (newsResult.getData().getResultCode() != 1) {
            return new NullableBox<>(null);
        }
        if (reviewsResult.getData().getResultCode() == 1) {
            if (reviewsResult.getData().getData() != null
                    && reviewsResult.getData().getData().getList() != null) {
                // Reviews are attached only when their call succeeded with a list; otherwise the
                // news keeps whatever reviews it already had.
                newsResult.getData().getData().setTeacherCommentList(reviewsResult.getData().getData().getList());
            }
        }
        return new NullableBox<>(newsResult.getData().getData());
    }

    /**
     * 构建获取新闻 Moment 请求
     *
     * @return flowable
     */
    public final Observable<HttpResult<ResponseBean<GroupNewsBean>>> buildNewsRequest() {
        // The flag passed to the request is whether the fragment is visible at build time.
        BaseRequest baseRequest = new GetMomentRequest(isVisible());
        baseRequest.addHeader("momentId", news.getMomentId());
        return HttpTool.requestDefault(baseRequest).subscribeOn(Schedulers.io());
    }

    /**
     * 构建获取教师评论请求
     * 请求获取指定新闻的教师点评列表
     *
     * @return flowable
     */
    public final Observable<HttpResult<ResponseBean<ResponseDataBean<TeacherReviewsBean>>>> buildTeacherReviewsRequest() {
        // Uses a different comment request class and business header from loadComments, and
        // fetches only the first 20 reviews in one request.
        BaseRequest baseRequest = new app.request3.CommentListRequest(isVisible());
        baseRequest.addHeader("businessId", "60010");
        baseRequest.addHeader("contentId", news.getMomentId());
        baseRequest.addHeader("limit", "20");
        baseRequest.addHeader("page", "0");
        return HttpTool.requestDefault(baseRequest).subscribeOn(Schedulers.io());
    }
}
