/*
 * Shared base for lesson detail pages: it reads the lesson, child and group id from the arguments,
 * shows a paged comment list with a count widget, and fetches the lesson's content detail. After a
 * successful load, onLoadResult starts the first comment page and the detail request; later pages
 * come through the adapter's load-more listener, with pageCursor holding the paging position
 * between requests. Adding or replying to a comment opens a separate activity for a result, and
 * onActivityResult patches the adapter and counter in place instead of reloading. Subclasses must
 * assign commentAdapter and implement onDetailLoaded.
 */
package app.lesson.fragment;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.beans.course.LessonCommentBean;
import com.ixrorel.promise.beans.course.LessonCommentExtBean;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.ui.course.lesson.LessonCommentSubmitActivity;
import com.ixrorel.promise.ui.course.lesson.LessonReplayCommentActivity;
import com.ixrorel.promise.widgets.university.CommentInfoWidget;
import com.google.android.material.appbar.AppBarLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.course.adapter.LessonCommentAdapter;

import app.response.ResponseDataBean;

import app.http.ContentDetailRequest;
import app.http.GroupCommentListRequest;

import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http2.DialogCallback;

import app.params.BaseRequest;

import toast.ToastUtil;

public abstract class LessonDetailFragment extends LessonBaseFragment {

    /**
     * Argument keys shared with subclass newInstance factories.
     */
    public static final String BEAN_KEY = "param_bean";
    public static final String GROUP_ID_KEY = "group_id";
    public static final String CHILD_KEY = "child";


    public AppBarLayout appBarLayout;
    public CommentInfoWidget commentInfoWidget;
    public RecyclerView commentList;
    public LessonCommentAdapter commentAdapter;

    /* 新增评论 */
    public static final int REQUEST_ADD_COMMENT = 1;
    /* 回复评论 */
    public static final int REQUEST_REPLY_COMMENT = 2;
    /* 课时内容 */
    public LessonBean lessonBean;
    /**
     * Display id of the lesson author; stays null when the lesson or its author is missing from
     * the arguments, which blocks opening the comment screen.
     */
    public String authorUid;
    public ChildBean child;
    public String groupId;
    /**
     * For content type 2 this holds the cursor from the last successful response; for other types
     * it is the last page number sent, reset to 0 on a fresh load.
     */
    public long pageCursor;
    /* 内容详情 */
    public ContentNormalDetailBean contentDetail;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_COMMENT && resultCode == Activity.RESULT_OK && data != null) {
            // 新增评论成功
            int position = data.getIntExtra("position", -1);
            CommentBean commentBean = data.getParcelableExtra("content");
            if (commentBean == null) {
                return;
            }
            // Converts the returned CommentBean into a LessonCommentBean by writing it to a Parcel
            // and reading it back with LessonCommentBean's CREATOR, so both classes must share a
            // compatible parcel layout. Rewinding to position 0 is needed before reading, and the
            // finally block recycles the Parcel even if reading throws.
            Parcel parcel = Parcel.obtain();
            LessonCommentBean reply;
            try {
                commentBean.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                reply = LessonCommentBean.CREATOR.createFromParcel(parcel);
            } finally {
                parcel.recycle();
            }
            if (reply == null) {
                return;
            }
            // When a child is set, the new comment is tagged as a non-teacher comment from that
            // child.
            if (child != null) {
                LessonCommentExtBean commentExtBean = new LessonCommentExtBean();
                commentExtBean.isTeacher = false;
                commentExtBean.childId = child.getChildId();
                reply.setExtension(commentExtBean);

            }
            // Position -1 means a new top-level comment: it goes to row 0, the counter rises by
            // one and the rows below are refreshed. Any other position is a reply to that row,
            // whose reply count is raised by one; positions past the list end are ignored.
            if (position == -1) {
                commentInfoWidget.addComments(1);
                commentAdapter.notifyItemInserted(0);
                commentAdapter.insertItem(0, reply);
                commentAdapter.notifyItemRangeChanged(1, commentAdapter.getDataCount() - 1);
            } else {
                if (position < commentAdapter.getDataCount()) {
                    CommentBean item = commentAdapter.getItem(position);
                    item.setReplayCount(item.getReplayCount() + 1);
                    commentAdapter.notifyItemChanged(position);
                }
            }
        }
        // The reply screen reports the comment's new reply count, which replaces the stored one (0
        // when the extra is absent); positions outside the list are ignored.
        if (requestCode == REQUEST_REPLY_COMMENT && resultCode == Activity.RESULT_OK && data != null) {
            int position = data.getIntExtra("position", -1);
            if (position > -1 && position < commentAdapter.getDataCount()) {
                CommentBean commentBean = commentAdapter.getItem(position);
                commentBean.setReplayCount(data.getIntExtra("comment_count", 0));
                commentAdapter.notifyItemChanged(position);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            lessonBean = getArguments().getParcelable(BEAN_KEY);
            groupId = getArguments().getString(GROUP_ID_KEY);
            child = getArguments().getParcelable(CHILD_KEY);
            if (lessonBean != null && lessonBean.getAuthor() != null) {
                authorUid = lessonBean.getAuthor().getDisplayId();
            }
        }

    }

    @Override
    public void prepareView(@NonNull View rootView) {
        appBarLayout = rootView.findViewById(R.id.app_bar_layout);
        commentInfoWidget = rootView.findViewById(R.id.widget_comment_info);
        commentList = rootView.findViewById(R.id.list_comment);

    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        // Requires commentAdapter to be assigned already, since it is handed to the RecyclerView
        // here.
        commentList.setLayoutManager(new LinearLayoutManager(context));
        commentList.setAdapter(commentAdapter);
    }

    @Override
    public void onLoadResult(boolean isSuccess) {
        // A successful load resets paging and fetches the first comment page plus the content
        // detail; on failure nothing is requested.
        if (isSuccess) {
            loadComments(true);
            loadContentDetail();
        }
    }

    @Override
    public void bindData(@NonNull View rootView) {
        rootView.findViewById(R.id.btn_comment).setOnClickListener(this::onCommentClick);

        // Load-more continues from the current pageCursor without resetting it, passing
        // needLoading as false.
        commentAdapter.setLoadMoreListener(this::reloadComments);
        commentAdapter.attach(commentList, new LessonCommentAdapter.CommentActionListener() {
            @Override
            public void onCommentSent(boolean isChild, String uid) {
                // Opens the child's page or the adult user's page depending on who wrote the
                // comment, passing uid under a different extra for each.
                if (isChild) {
                    Intent intent = new Intent(getContext(), ChildDynamicActivity.class);
                    intent.putExtra("childID", uid);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(context, AdultActivity.class);
                    intent.putExtra("userId", uid);
                    startActivity(intent);
                }
            }

            @Override
            public void onItemClick(int position) {
                // The row is removed only from the adapter and the counter lowered by one; no
                // request is sent from here.
                commentAdapter.removeItem(position);
                commentAdapter.notifyItemRemoved(position);
                commentInfoWidget.addComments(-1);
            }

            @Override
            public void onReplyClick(int position) {
                Intent intent = new Intent(context, LessonReplayCommentActivity.class);
                // The business id depends on the content type, matching the choice made in
                // loadComments and openCommentSubmit.
                intent.putExtra("businessId", lessonBean.getContentType() == 2 ? "60012" : "60015");
                intent.putExtra("position", position);
                intent.putExtra("comment_bean", commentAdapter.getItem(position));//实体
                intent.putExtra("group_id", groupId);
                // child may be missing, and then the child id extra is null.
                intent.putExtra("child_id", child == null ? null : child.getChildId());//子孩用户ID
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(intent, REQUEST_REPLY_COMMENT, bundle);
            }

            @Override
            public void onPraiseClick(int position) {
                Intent intent = new Intent(context, LessonReplayCommentActivity.class);
                intent.putExtra("businessId", lessonBean.getContentType() == 2 ? "60012" : "60015");
                intent.putExtra("position", position);
                intent.putExtra("comment_bean", commentAdapter.getItem(position));
                // Same as onReplyClick apart from reply_now, so both come back under
                // REQUEST_REPLY_COMMENT and share the reply-count update.
                intent.putExtra("reply_now", true);
                intent.putExtra("group_id", groupId);
                intent.putExtra("child_id", child == null ? null : child.getChildId());//子孩用户ID
                Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
                startActivityForResult(intent, REQUEST_REPLY_COMMENT, bundle);
            }
        });
    }

    private void reloadComments() {
        loadComments(false);
    }

    /**
     * 加载评论
     */
    private void loadComments(boolean needLoading) {
        // A fresh load restarts paging from 0.
        if (needLoading) {
            pageCursor = 0;
        }

        GroupCommentListRequest request = new GroupCommentListRequest(lessonBean.getContentType() == 2);
        // Content type 2 pages by the cursor last returned; other types send a pre-incremented
        // page number, so after a reset the first request sends page 1 and leaves pageCursor at 1.
        if (lessonBean.getContentType() == 2) {
            request.addHeader("businessId", "60012");
            request.addHeader("cursor", String.valueOf(pageCursor));
        } else {
            request.addHeader("businessId", "60015");
            request.addHeader("page", String.valueOf(++pageCursor));
        }
        request.setGroupCommentListParams(lessonBean.getContentId());
        request.addHeader("groupId", groupId);
        disposables.add(HttpTool.requestWithCallback(request, new DialogCallback<ResponseDataBean<LessonCommentBean>>(needLoading) {

            @Override
            public void onStart(int total) {
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Undoes the page increment for page-numbered content so the next load-more asks
                // for the same page again; cursor-based content keeps its cursor.
                if (lessonBean.getContentType() != 2) {
                    pageCursor--;
                }
                // 评论内容为0
                if (errorCode == 100111004 && commentAdapter.getDataCount() == 0) {
                    commentInfoWidget.updateCount(0, lessonBean.getContentType() != 2);
                }
                // 是否需要加载更多
                if (commentAdapter.getDataCount() > 7) {
                    commentAdapter.setLoading(true);
                }
                commentAdapter.updateNoMore(false, true);
            }

            @Override
            public void onSuccess(ResponseDataBean<LessonCommentBean> responseBean) {
                // When isCancelable() is true and items exist, the old list is replaced rather
                // than appended to; the total count is refreshed only in that case too.
                if (isCancelable() && commentAdapter.getDataCount() > 0) {
                    commentAdapter.clearItems();
                    commentAdapter.notifyDataSetChanged();
                }
                if (lessonBean.getContentType() == 2) {
                    pageCursor = responseBean.getCursor();
                }
                // New items go after the current last row: with 10 rows and 5 new items, rows 10
                // to 14 are reported as inserted.
                int startPosition = commentAdapter.getDataCount();
                int itemCount = responseBean.getList().size();
                commentAdapter.addAllItems(responseBean.getList());
                commentAdapter.notifyItemRangeInserted(startPosition, itemCount);
                commentAdapter.setNoMore(responseBean.isHasMore());
                // 是否需要加载更多
                if (!responseBean.isHasMore() && commentAdapter.getDataCount() > 7) {
                    commentAdapter.setLoading(true);
                }
                // 全部评论数
                if (isCancelable()) {
                    commentInfoWidget.updateCount(responseBean.getTotal(), false);
                }
            }
        }));
    }

    /**
     * 加载课时详情
     */
    private void loadContentDetail() {
        BaseRequest request = new ContentDetailRequest(true);
        request.addHeader("contentId", lessonBean.getContentId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ContentNormalDetailBean>() {
            @Override
            public void onStart(int total) {
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onSuccess(ContentNormalDetailBean responseBean) {
                // onDetailLoaded runs before contentDetail is assigned, so during that call the
                // field still holds the previous value, null on the first load.
                onDetailLoaded(responseBean);
                contentDetail = responseBean;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
            }
        }));
    }

    @Override
    public void loadData() {
    }

    public abstract void onDetailLoaded(ContentNormalDetailBean contentNormalDetailBean);

    private void onCommentClick(View view) {
        // Position -1 with no reply marks a new top-level comment, which onActivityResult inserts
        // at the top.
        openCommentSubmit(-1, null);
    }

    /**
     * 打开评论提交页面
     */
    private void openCommentSubmit(int position, LessonCommentBean reply) {
        // The user gets a toast and no screen opens while the author id is unknown.
        if (authorUid == null) {
            ToastUtil.show(context, "系统错误，不能评论");
            return;
        }
        Intent intent = new Intent(context, LessonCommentSubmitActivity.class);
        intent.putExtra("businessId", lessonBean.getContentType() == 2 ? "60012" : "60015");
        intent.putExtra("contact_id", lessonBean.getContentId());
        intent.putExtra("contact_uid", authorUid);
        intent.putExtra("position", position);
        intent.putExtra("reply", reply);
        intent.putExtra("groupId", groupId);
        intent.putExtra("child_id", child == null ? null : child.getChildId());
        Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
        startActivityForResult(intent, REQUEST_ADD_COMMENT, bundle);
    }
}
