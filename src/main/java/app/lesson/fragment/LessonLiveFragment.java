/*
 * Runs a live lesson screen. It reads a lesson, an optional child and a group id from its
 * arguments, starts the player, shows a blurred cover, and fills a comment list and a horizontal
 * list of online users. Messages from the ChatClient dispatcher add or remove users, add comments,
 * stop playback or start a live stream. Two HTTP requests load the comment history and the live
 * start time. Player callbacks and an EventBus keyboard event rebuild the ConstraintLayout through
 * cloned ConstraintSets for the portrait, full-screen landscape, keyboard and ended states.
 * loadData must run before bindEvents and bindData, because those use the adapters and liveManager
 * it creates.
 */
package app.lesson.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.LiveCommentSubmitActivity;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.LiveCommentBean;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.widgets.university.LiveAuthorWidget;
import com.ixrorel.promise.widgets.university.LivePlayerWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.JsonElement;

import app.live.comment.AuthorAdapter;
import app.live.comment.LiveCommentAdapter;
import app.api.LessonContentInfoRequest;
import app.bean.LiveState;
import app.bean.LiveStream;
import app.bean.OnlineUsers;
import app.chat.ChatClient;
import app.chat.ChatListener;
import app.recycler.decoration.HorizontalSpacingDecoration;
import app.dimen.DensityUtils;
import app.event.IndexHolder;
import app.util3.FrescoUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;
import app.json.GsonProvider;
import app.params.BaseRequest;
import app.recycler.StartSpacingDecoration;
import app.http.LiveCommentListRequest;
import app.response.ResponseDataBean;
import user.UserManager;
import toast.ToastUtil;
import app.viewmodel.LessonViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The argument fields are filled in onCreate. The view, adapter and listener fields are assigned
 * later by the LessonBaseFragment hooks overridden here and are null until then.
 */
public class LessonLiveFragment extends LessonBaseFragment {


    /**
     * Argument keys written by newInstance and read back in onCreate, so a change to one key must
     * be made on both sides.
     */
    public static final String PARAM_BEAN = "param_bean";
    public static final String PARAM_GROUP = "param_group";
    public static final String PARAM_CHILD = "param_child";
    /**
     * Nearly every method below dereferences lesson without a null check, so the fragment needs
     * arguments holding a non-null lesson.
     */
    public LessonBean lesson;
    /**
     * May be null. When present, its name replaces the current user's display name in the local
     * join entry, and its id suppresses the join comment for that user.
     */
    public ChildBean child;
    /**
     * Only used as the groupId extra of the comment-submit intent.
     */
    public String groupId;

    /**
     * 根布局
     */
    public ConstraintLayout rootLayout;

    /**
     * 视频遮罩
     */
    public SimpleDraweeView coverView;
    /**
     * 播放器
     */
    public LivePlayerWidget playerWidget;
    /**
     * 作者布局
     */
    public LiveAuthorWidget authorWidget;
    /**
     * 评论列表
     */
    public RecyclerView commentList;

    /**
     * 用户列表
     */
    public RecyclerView userList;
    /**
     * 直播业务管理类
     */
    public ChatClient liveManager;

    /**
     * Created in loadData and attached to the two RecyclerViews in bindEvents; the message
     * handlers and the HTTP callbacks feed them.
     */
    public LiveCommentAdapter commentAdapter;
    public AuthorAdapter authorAdapter;

    /**
     * Set only by showPlayEndView and reported through isCollapsible.
     */
    public boolean playEnded;

    /**
     * Each listener is kept in a field when it is registered in bindData, so onDestroy unregisters
     * that same object; a fresh this::method reference is not guaranteed to be equal to the
     * registered one.
     */
    public ChatListener onAuthorJoinListener;
    public ChatListener onAuthorLeaveListener;

    public ChatListener onCommentReceivedListener;
    public ChatListener onCommentPushedListener;

    public ChatListener onLivePauseListener;
    public ChatListener onLiveStartListener;
    /**
     * The list handed to AuthorAdapter in loadData; the join and leave handlers read it for
     * duplicate checks and removal positions.
     */
    public List<AuthorBean> authors = new ArrayList<>();

    /**
     * Becomes true after playFeed returns in bindEvents or after a live stream starts;
     * getProgressPercent maps it to 100 or 0.
     */
    public boolean playerStarted = false;

    /**
     * Request code that links onCommentClick to onActivityResult.
     */
    public static final int REQUEST_COMMENT = 0x01;

    /**
     * The lesson, child and group id travel as arguments, so they are restored in onCreate when
     * the system recreates the fragment.
     */
    public static LessonLiveFragment newInstance(LessonBean lesson, ChildBean child, String groupId) {
        LessonLiveFragment fragment = new LessonLiveFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_BEAN, lesson);
        bundle.putParcelable(PARAM_CHILD, child);
        bundle.putString(PARAM_GROUP, groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, all three fields stay null.
        if (getArguments() != null) {
            lesson = getArguments().getParcelable(PARAM_BEAN);
            child = getArguments().getParcelable(PARAM_CHILD);
            groupId = getArguments().getString(PARAM_GROUP);
        }
    }

    @Override
    public void loadData() {
        // bindEvents attaches commentAdapter and bindData registers on liveManager's dispatcher,
        // so both depend on this method having run first.
        liveManager = ChatClient.getInstance();
        commentAdapter = new LiveCommentAdapter(context);
        authorAdapter = new AuthorAdapter(authors);
    }



    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_live;
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        rootLayout = rootView.findViewById(R.id.layout_root);
        coverView = rootView.findViewById(R.id.iv_cover);
        playerWidget = rootView.findViewById(R.id.widget_video_player);
        commentList = rootView.findViewById(R.id.list_comment);
        userList = rootView.findViewById(R.id.list_users);
        authorWidget = rootView.findViewById(R.id.widget_author);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        getLifecycle().addObserver(playerWidget);
        authorWidget.setInfo(lesson.getTeacher());
        // Every comment insert elsewhere targets index 0 and then scrolls to 0, so the newest
        // entry sits at this list's start position.
        commentList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true));
        commentList.addItemDecoration(new StartSpacingDecoration(LinearLayoutManager.VERTICAL, DensityUtils.dpToPxInt(getContext(), 6)));
        commentList.setAdapter(commentAdapter);

        // INVISIBLE keeps the list's space in the layout; applyPortraitLayout shows the list again
        // only under the same isShowSeat condition.
        userList.setVisibility(lesson.isShowSeat() ? View.VISIBLE : View.INVISIBLE);
        userList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
        userList.addItemDecoration(new HorizontalSpacingDecoration(DensityUtils.dpToPxInt(getContext(), 6)));
        userList.setAdapter(authorAdapter);
        // If playFeed throws, playerStarted stays false and getProgressPercent keeps reporting
        // 0.
        try {
            playerWidget.playFeed(lesson);
            playerStarted = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only the first cover is used, and only when it has a cover object. Its small image is
        // blurred with three iterations of radius 10 before the cover view shows it.
        List<ImageBean> images = lesson.getCovers();
        if (images != null && images.size() > 0 && images.get(0).getCover() != null) {
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(FrescoUtils.parseUri(images.get(0).getCover().getSmall()))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(3, 10))
                    .build();
            coverView.setImageRequest(imageRequest);
        }
    }

    /**
     * The success flag is ignored. The join call is sent only for a logged-in user, the comment
     * and lesson-info requests are started, and then a local join entry for the viewer goes to the
     * top of the comments.
     */
    @Override
    public void onLoadResult(boolean success) {
        // 加入群聊
        if (UserManager.getInstance().getUser() != null) {
            liveManager.sendWithType(lesson.getContentId(), UserManager.getInstance().getUser().getUserId());
        }
        loadComments();
        loadLessonInfo();

        // When a child is set, the child's name is shown, but the display id still comes from the
        // current user.
        AuthorBean author = new AuthorBean();
        author.displayId = UserManager.getInstance().getCurrentUser().getDisplayId();
        if (child != null) {
            author.displayName = child.getName();
        } else {
            author.displayName = UserManager.getInstance().getCurrentUser().getDisplayName();
        }
        // insertItem and notifyItemInserted are paired so the RecyclerView animates only the new
        // row instead of rebinding every row.
        commentAdapter.insertItem(0, new LiveCommentBean(author));
        commentAdapter.notifyItemInserted(0);
        commentList.smoothScrollToPosition(0);
    }

    @Override
    public void onDestroy() {
        // liveManager is null only if loadData never ran. These codes mirror the registrations in
        // bindData and must stay in step with them.
        if (liveManager != null) {
            liveManager.getDispatcher().unregister(10200, onAuthorJoinListener);
            liveManager.getDispatcher().unregister(10201, onAuthorLeaveListener);
            liveManager.getDispatcher().unregister(10300, onCommentReceivedListener);
            liveManager.getDispatcher().unregister(10303, onCommentPushedListener);
            liveManager.getDispatcher().unregister(10400, onLivePauseListener);
            liveManager.getDispatcher().unregister(10600, onLiveStartListener);
            liveManager.ping();
        }
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void bindData(@NonNull View rootView) {
        // 退出按钮
        rootView.findViewById(R.id.btn_back).setOnClickListener(this::onBackButtonClick);
        // 评论按钮
        rootView.findViewById(R.id.btn_comment).setOnClickListener(this::onCommentClick);

        // The anonymous listener keeps the last reported video size so that leaving full screen
        // can restore the portrait ratio; both values stay 0 until onVideoSizeChanged fires.
        playerWidget.setChangedListener(new LivePlayerWidget.PlayerChangeListener() {

            private int videoWidth;
            private int videoHeight;

            @Override
            public void onFullScreenEnter() {
                applyLandscapeLayout();
            }

            @Override
            public void onFullScreenExit() {
                // If no size has been reported yet, the ratio passed here becomes "0:0".
                applyPortraitLayout(videoWidth, videoHeight);
            }

            @Override
            public void onPlaybackStopped() {
                // 结束
                try {
                    showPlayEndView();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(context, "直播已结束");
                }
            }

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight) {
                this.videoWidth = videoWidth;
                this.videoHeight = videoHeight;
                // A wide video such as 1280x720 gets the ratio "1280:720", a top margin of 86dp
                // and no bottom constraint, so its height follows its width. Portrait or square
                // video keeps the existing player constraints and only hides the cover.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout);
                if (videoWidth > videoHeight) {
                    constraintSet.setDimensionRatio(R.id.widget_video_player, String.format(Locale.CHINA, "%d:%d", videoWidth, videoHeight));
                    constraintSet.connect(R.id.widget_video_player,
                            ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP,
                            DensityUtils.dpToPxInt(getContext(), 86));
                    constraintSet.clear(R.id.widget_video_player, ConstraintSet.BOTTOM);
                } else {
                    constraintSet.setVisibility(R.id.iv_cover, View.INVISIBLE);
                }
                constraintSet.applyTo(rootLayout);
            }
        });
        // Each code is bound to one handler, and the handler is stored in its field in the same
        // expression so onDestroy can remove it.
        liveManager.getDispatcher().register(10200, onAuthorJoinListener = this::onAuthorJoinMessage);
        liveManager.getDispatcher().register(10201, onAuthorLeaveListener = this::onAuthorLeaveMessage);
        liveManager.getDispatcher().register(10300, onCommentReceivedListener = this::onCommentMessage);
        liveManager.getDispatcher().register(10303, onCommentPushedListener = this::onCommentPushedMessage);
        liveManager.getDispatcher().register(10400, onLivePauseListener = this::onLivePauseMessage);
        liveManager.getDispatcher().register(10600, onLiveStartListener = this::onLiveStartMessage);
    }

    @Override
    public int getProgressPercent() {
        // Only two values are reported: 100 once playback has started and 0 before that.
        return playerStarted ? 100 : 0;
    }

    @Override
    public boolean isCollapsible() {
        // The fragment becomes collapsible only after showPlayEndView has run.
        return playEnded;
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only in full screen, where toggling leaves full screen; otherwise false
        // lets the host handle it.
        if (playerWidget.isFullScreen()) {
            playerWidget.toggleFullScreen();
            return true;
        }
        return false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardChanged(IndexHolder bean) {
        // A positive index is used as a pixel offset. For example, with index 600 on a screen
        // where 10dp is 30px, the chat area shrinks to 100dp with a 630px bottom margin. Zero or a
        // negative index restores the 270dp height anchored 5dp above the comment button.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        if (bean.getIndex() > 0) {
            constraintSet.constrainHeight(R.id.layout_chat, DensityUtils.dpToPxInt(context, 100));
            constraintSet.connect(R.id.layout_chat,
                    ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                    DensityUtils.dpToPxInt(context, 10) + bean.getIndex());
        } else {
            constraintSet.constrainHeight(R.id.layout_chat, DensityUtils.dpToPxInt(context, 270));
            constraintSet.connect(R.id.layout_chat,
                    ConstraintSet.BOTTOM, R.id.btn_comment, ConstraintSet.TOP,
                    DensityUtils.dpToPxInt(context, 5));
        }
        constraintSet.applyTo(rootLayout);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroy, so onKeyboardChanged only runs while the
        // fragment is alive.
        EventBus.getDefault().register(this);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void applyPortraitLayout(int videoWidth, int videoHeight) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.setVisibility(R.id.iv_cover, View.VISIBLE);
        constraintSet.setVisibility(R.id.widget_author, View.VISIBLE);
        // Matches the initial visibility set in bindEvents, so hidden seats stay hidden after
        // leaving full screen.
        if (lesson.isShowSeat()) {
            constraintSet.setVisibility(R.id.list_users, View.VISIBLE);
        }
        constraintSet.setVisibility(R.id.btn_back, View.VISIBLE);
        constraintSet.setVisibility(R.id.layout_chat, View.VISIBLE);
        constraintSet.setVisibility(R.id.btn_comment, View.VISIBLE);
        // clear removes every constraint on the player, including the bottom edge set in
        // landscape, before the ratio and the top, start and end connections are added back.
        constraintSet.clear(R.id.widget_video_player);
        // 投影布局比例
        constraintSet.setDimensionRatio(R.id.widget_video_player, String.format(Locale.CHINA, "%d:%d", videoWidth, videoHeight));
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, DensityUtils.dpToPxInt(getContext(), 86));
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.applyTo(rootLayout);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    public final void applyLandscapeLayout() {
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.setVisibility(R.id.iv_cover, View.GONE);
        constraintSet.setVisibility(R.id.widget_author, View.GONE);
        constraintSet.setVisibility(R.id.list_users, View.GONE);
        constraintSet.setVisibility(R.id.btn_back, View.GONE);
        constraintSet.setVisibility(R.id.layout_chat, View.GONE);
        constraintSet.setVisibility(R.id.btn_comment, View.GONE);
        constraintSet.clear(R.id.widget_video_player);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(R.id.widget_video_player, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(rootLayout);
    }

    /**
     * 显示结束布局
     */
    public final void showPlayEndView() {
        // 约束布局变化
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        // 隐藏掉不需要的视图
        constraintSet.setVisibility(R.id.widget_video_player, View.INVISIBLE);
        // Views hidden here become INVISIBLE rather than GONE, so the remaining layout keeps its
        // positions during the delayed transition.
        constraintSet.setVisibility(R.id.widget_author, View.INVISIBLE);
        constraintSet.setVisibility(R.id.list_users, View.INVISIBLE);
        constraintSet.setVisibility(R.id.btn_back, View.INVISIBLE);
        constraintSet.setVisibility(R.id.layout_chat, View.INVISIBLE);
        constraintSet.setVisibility(R.id.btn_comment, View.INVISIBLE);
        // 执行动画
        TransitionManager.beginDelayedTransition(rootLayout);
        constraintSet.applyTo(rootLayout);

        // Set before the view check, so isCollapsible reports true even when the end view is not
        // inflated.
        playEnded = true;

        if (getView() == null) {
            return;
        }


        // Inflating the stub returns the end layout, whose own back button is wired at the end of
        // this method.
        View rootView = ((ViewStub) getView().findViewById(R.id.layout_university_live_play_end)).inflate();
        SimpleDraweeView avatarView = rootView.findViewById(R.id.iv_avatar);
        TextView nameView = rootView.findViewById(R.id.tv_name);


        if (lesson.getTeacher() != null) {

            CoverBean avatar = lesson.getTeacher().getAvatar();
            if (avatar != null) {
                avatarView.setImageURI(avatar.getSmall());
            }

            if (lesson.getTeacher() != null) {
                // Falls back to the literal 老师 when the teacher's display name is null or empty.
                nameView.setText(TextUtils.isEmpty(lesson.getTeacher().getDisplayName()) ? "老师" : lesson.getTeacher().getDisplayName());
            }

        }

        rootView.findViewById(R.id.btn_back).setOnClickListener(this::onToolbarBackClick);

    }

    /**
     * 发送消息
     */
    private void onCommentClick(View view) {
        // A negative current duration blocks commenting; the same value is sent below as
        // view_time.
        if (playerWidget.getCurrentDuration() < 0) {
            ToastUtil.show(context, "不能评论");
            return;

        }
        // The teacher's display id is needed for contact_uid, so commenting is refused without a
        // teacher.
        if (lesson.getTeacher() == null) {
            ToastUtil.show(context, "系统错误，不能评论!");
            return;
        }
        Intent intent = new Intent(context, LiveCommentSubmitActivity.class);
        // The same businessId value that loadComments sends as a header.
        intent.putExtra("businessId", "60012");
        intent.putExtra("contact_id", lesson.getContentId());
        intent.putExtra("contact_uid", lesson.getTeacher().getDisplayId());
        intent.putExtra("is_live", true);
        intent.putExtra("view_time", playerWidget.getCurrentDuration());
        intent.putExtra("groupId", groupId);
        // The result returns to onActivityResult under REQUEST_COMMENT, and the fade animations
        // are passed as activity options.
        startActivityForResult(
                intent,
                REQUEST_COMMENT,
                ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data is handled; the submitted comment is read from the "content"
        // extra.
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK && data != null) {
            LiveCommentBean bean = data.getParcelableExtra("content");
            if (bean != null) {
                // commentType is set to 1 before the contains check. The check uses
                // LiveCommentBean equality and stops the comment from appearing twice if it
                // already arrived over the chat channel.
                bean.setCommentType(1);
                if (commentAdapter.getItems() != null && commentAdapter.getItems().contains(bean)) {
                    return;
                }
                commentAdapter.insertItem(0, bean);
                commentAdapter.notifyItemInserted(0);
                commentList.smoothScrollToPosition(0);
            }
        }
    }

    private void onBackButtonClick(View view) {
        // Closes the whole host activity, not just this fragment.
        requireActivity().finish();
    }

    private void onToolbarBackClick(View view) {
        // Wired to the back button inside the inflated end view and behaves the same as
        // onBackButtonClick.
        requireActivity().finish();
    }

    /**
     * 有新人加入
     */
    private void onAuthorJoinMessage(int code, JsonElement message) {
        // The payload is decoded into OnlineUsers, and a message without a users list is ignored.
        final OnlineUsers bean = GsonProvider.createGson().fromJson(message, OnlineUsers.class);
        if (bean.getUsers() == null) {
            return;
        }
        for (AuthorBean item : bean.getUsers()) {
            // 排除重复
            if (authors.contains(item)) {
                continue;
            }
            // Each new user goes into the seat list, but the join comment is skipped when the user
            // is the current child, whose name onLoadResult already shows.
            authorAdapter.insertItem(0, item);
            authorAdapter.notifyItemInserted(0);

            if (child != null && child.getChildId().equals(item.getDisplayId())) {
                continue;
            }
            commentAdapter.insertItem(0, new LiveCommentBean(item));
            commentAdapter.notifyItemInserted(0);
            commentList.smoothScrollToPosition(0);
        }

    }

    /**
     * 有新人离开
     */
    private void onAuthorLeaveMessage(int code, JsonElement message) {
        // Users not found in authors are skipped.
        final OnlineUsers bean = GsonProvider.createGson().fromJson(message, OnlineUsers.class);
        if (bean.getUsers() == null) {
            return;
        }
        for (AuthorBean item : bean.getUsers()) {
            // The removal position is taken from authors, so the adapter's rows must stay in the
            // same order as that list.
            int index = authors.indexOf(item);
            if (index < 0) {
                continue;
            }
            authorAdapter.removeItem(index);
            authorAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * 收到评论
     */
    private void onCommentMessage(int code, JsonElement message) {
        final LiveCommentBean bean = GsonProvider.createGson().fromJson(message, LiveCommentBean.class);
        // The duplicate check relies on LiveCommentBean equality, so a comment already added
        // through onActivityResult or the other comment code is not shown twice.
        if (commentAdapter.getItems() != null && commentAdapter.getItems().contains(bean)) {
            return;
        }
        commentAdapter.insertItem(0, bean);
        commentAdapter.notifyItemInserted(0);
        commentList.smoothScrollToPosition(0);
    }

    /**
     * 收到评论
     */
    private void onCommentPushedMessage(int code, JsonElement message) {
        // Handles the second comment code with the same body as onCommentMessage, so a change to
        // one usually belongs in both.
        final LiveCommentBean bean = GsonProvider.createGson().fromJson(message, LiveCommentBean.class);
        if (commentAdapter.getItems() != null && commentAdapter.getItems().contains(bean)) {
            return;
        }
        commentAdapter.insertItem(0, bean);
        commentAdapter.notifyItemInserted(0);
        commentList.smoothScrollToPosition(0);
    }

    /**
     * 直播暂停
     */
    private void onLivePauseMessage(int code, JsonElement message) {
        LiveState bean = GsonProvider.createGson().fromJson(message, LiveState.class);
        // A liveStatus of 1 leaves playback running; any other status stops the player.
        if (bean == null || bean.getLiveStatus() == 1) {
            return;
        }
        playerWidget.stopPlayback();
    }

    /**
     * 直播开始
     */
    private void onLiveStartMessage(int code, JsonElement message) {
        LiveStream bean = GsonProvider.createGson().fromJson(message, LiveStream.class);
        // Every level of the nested play URL must be present, otherwise the message is ignored and
        // playback is not touched.
        if (bean == null || bean.getPlayUrl() == null || bean.getPlayUrl().getPlayUrl() == null) {
            return;
        }
        // The device clock at the moment the message is handled becomes the begin time, for both
        // the player and the lesson stored in the view model.
        final long beginTimeMillis = System.currentTimeMillis();
        playerWidget.playLive(beginTimeMillis, bean.getPlayUrl().getPlayUrl());
        playerStarted = true;

        if (getActivity() != null) {
            lesson.setLives(bean.getPlayUrl());
            lesson.setLiveBeginTime(beginTimeMillis);
            // The view model is scoped to the activity, so anything else in that activity that
            // reads LessonViewModel sees the new stream and begin time.
            new ViewModelProvider(getActivity()).get(LessonViewModel.class).setLesson(lesson);
        }
    }

    public final void loadComments() {
        // Requests page 0 of comments for this content id. Failures are ignored, and a null list
        // leaves the adapter unchanged.
        LiveCommentListRequest commentListRequest = new LiveCommentListRequest(true);
        commentListRequest.addHeader("businessId", "60012");
        commentListRequest.setLiveCommentListParams(lesson.getContentId());
        commentListRequest.addHeader("page", "0");
        // The returned handle is added to the base class's disposables.
        disposables.add(HttpTool.requestWithCallback(commentListRequest, new ResponseCallback<ResponseDataBean<LiveCommentBean>>() {
            @Override
            public void onStart(int code) {
            }

            @Override
            public void onSuccess(ResponseDataBean<LiveCommentBean> result) {
                if (result.getList() == null) {
                    return;
                }
                commentAdapter.addAllItems(result.getList());
                // notifyDataSetChanged rebinds every row, because a whole page of items may have
                // been added at once.
                commentAdapter.notifyDataSetChanged();
                commentList.smoothScrollToPosition(0);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        }));
    }

    /**
     * Fetches the lesson again only to pass its live begin time to the player; the rest of the
     * result is discarded, and a failure leaves the player's time as it was.
     */
    public final void loadLessonInfo(){
        BaseRequest<LessonBean> request = new LessonContentInfoRequest(true);
        request.addHeader("contentId", lesson.getContentId());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<LessonBean>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onSuccess(LessonBean result) {
                playerWidget.setLiveTime(result.getLiveBeginTime());
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        }));
    }

}
