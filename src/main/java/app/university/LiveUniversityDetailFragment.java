/*
 * Detail page for a live item that shows a player, an author bar, a reversed comment stream and a
 * horizontal list of online users. The content comes from the argument beans, two HTTP requests
 * and chat messages. onCreate reads the arguments. loadData gets the ChatClient and builds the
 * adapters, and prepareView finds the views. bindEvents sets up the lists, the player and a
 * blurred cover. bindData wires the buttons and the player listener and registers five chat
 * handlers under codes 10200 to 10600, which onDestroyView removes before closing the client.
 * Keyboard-height events come through EventBus, registered in onViewCreated, and move the chat
 * panel. Player callbacks switch between fullscreen and portrait constraint sets, and a stop
 * replaces the page with an end view inflated from a ViewStub.
 */
package app.university;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.TransitionManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.LiveCommentSubmitActivity;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.LiveCommentBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedLiveBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.widgets.university.LiveAuthorWidget;
import com.ixrorel.promise.widgets.university.LivePlayerWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.gson.JsonElement;

import app.recycler.StartSpacingDecoration;
import app.recycler.decoration.HorizontalSpacingDecoration;
import app.live.comment.AuthorAdapter;
import app.live.comment.LiveCommentAdapter;
import app.bean.LiveState;
import app.bean.LiveStream;
import app.bean.OnlineUsers;
import app.chat.ChatClient;
import app.chat.ChatListener;
import app.share.ReportShareDialog;
import app.dimen.DensityUtils;
import app.event.IndexHolder;
import app.http.ContentDetailRequest;
import app.http.LiveCommentListRequest;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.json.GsonProvider;
import app.params.BaseRequest;
import app.response.ResponseDataBean;
import app.util3.FrescoUtils;

import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import toast.ToastUtil;

import user.UserManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

public class LiveUniversityDetailFragment extends BaseFragment {

    /**
     * The key strings match those in NormalUniversityDetailFragment, so both pages read the same
     * bundle layout.
     */
    public static final String PARAM_FEED = "param_feed";
    public static final String PARAM_CONTENT = "param_content";

    /**
     * Request code for LiveCommentSubmitActivity; onActivityResult accepts only results carrying
     * it.
     */
    public static final int REQUEST_COMMENT = 0x1;

    public UniversityFeedBean feedBean;
    public UniversityFeedLiveBean liveDetailBean;
    /**
     * Stays null until loadContentDetail succeeds; until then the share button does nothing,
     * because onShareClicked returns early without share info.
     */
    public ContentNormalDetailBean normalDetailBean;
    /**
     * Stays null when the live bean or its author is missing.
     */
    public String authorId;
    /**
     * Handed to AuthorAdapter in loadData. The join and leave handlers look users up in this list
     * to skip duplicates and to find removal positions.
     */
    public List<AuthorBean> users = new ArrayList<>();

    public ConstraintLayout rootLayout;
    public SimpleDraweeView coverView;
    public LivePlayerWidget playerWidget;
    public LiveAuthorWidget authorWidget;
    public RecyclerView commentList;
    public RecyclerView userList;

    /**
     * Set from ChatClient.getInstance() in loadData and closed in onDestroyView after the handlers
     * are removed.
     */
    public ChatClient messageManager;

    public LiveCommentAdapter commentAdapter;
    public AuthorAdapter userAdapter;

    /**
     * The handlers are kept in fields so onDestroyView can unregister the exact instances
     * registered in bindData.
     */
    public ChatListener userJoinHandler;
    public ChatListener userLeaveHandler;
    public ChatListener commentReceivedHandler;
    public ChatListener liveStatusHandler;
    public ChatListener progressHandler;

    /**
     * Both beans go into the argument bundle under the keys the onCreate override reads back, so the
     * page can be rebuilt from its arguments alone.
     */
    public static LiveUniversityDetailFragment newInstance(UniversityFeedBean feedBean,
                                                           UniversityFeedLiveBean liveDetailBean) {
        LiveUniversityDetailFragment fragment = new LiveUniversityDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(PARAM_FEED, feedBean);
        bundle.putParcelable(PARAM_CONTENT, liveDetailBean);
        fragment.setArguments(bundle);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            feedBean = getArguments().getParcelable(PARAM_FEED);
            liveDetailBean = getArguments().getParcelable(PARAM_CONTENT);
            // The null checks let a bundle without a live bean or author leave authorId null
            // instead of throwing.
            if (liveDetailBean != null && liveDetailBean.getAuthor() != null)
                authorId = liveDetailBean.getAuthor().getDisplayId();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_university_detail_live;
    }

    @Override
    public void loadData() {
        //　初始化通讯管理器
        messageManager = ChatClient.getInstance();
        // 实例化适配器
        commentAdapter = new LiveCommentAdapter(context);
        // The adapter starts with the users list, which is empty at this point.
        userAdapter = new AuthorAdapter(users);
    }

    @Override
    public void prepareView(@NonNull View view) {
        //　布局的根
        rootLayout = view.findViewById(R.id.layout_root);
        // 封面
        coverView = view.findViewById(R.id.iv_cover);
        // 播放器
        playerWidget = view.findViewById(R.id.widget_video_player);
        // 评论流
        commentList = view.findViewById(R.id.list_comment);
        // 用户流
        userList = view.findViewById(R.id.list_users);
        // 作者信息
        authorWidget = view.findViewById(R.id.widget_author);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // The player observes the fragment lifecycle. From here on bindEvents dereferences
        // liveDetailBean with no null check, so newInstance must receive a non-null live bean.
        getLifecycle().addObserver(playerWidget);
        // 加载作者信息
        authorWidget.setInfo(liveDetailBean.getAuthor());
        //　评论区是逆向的
        commentList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, true));
        // Adds 6 dp of spacing at the start side of each comment item.
        commentList.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(getContext(), 6)));
        commentList.setAdapter(commentAdapter);
        // INVISIBLE, not GONE, keeps the user list's space in the layout when seats are hidden.
        userList.setVisibility(liveDetailBean.isShowSeat() ? View.VISIBLE : View.INVISIBLE);
        // Reversed horizontally, so adapter position 0, where new users are inserted, sits at the
        // trailing end.
        userList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, true));
        userList.addItemDecoration(new HorizontalSpacingDecoration(DensityUtils.dpToPxInt(getContext(), 6)));
        userList.setAdapter(userAdapter);
        try {
            // A failure to start playback is printed and swallowed, so the cover, author and lists
            // still appear.
            playerWidget.playFeed(liveDetailBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ImageBean> coverBeans = liveDetailBean.getCovers();
        // Only the first cover is used, and only when it has a cover object.
        if (coverBeans != null && coverBeans.size() > 0 && coverBeans.get(0).getCover() != null) {
            // The small cover is blurred with Fresco's box blur, using 3 iterations and radius 10,
            // before it is shown behind the player.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(FrescoUtils.parseUri(coverBeans.get(0).getCover().getSmall()))
                    .setPostprocessor(new IterativeBoxBlurPostProcessor(3, 10))
                    .build();
            coverView.setImageRequest(request);
        }
    }

    /**
     * Delivered on the main thread. The holder index is treated as the keyboard height in pixels,
     * because it is added to a pixel margin, and any value of 0 or less means the keyboard is
     * hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardChanged(IndexHolder holder) {
        // Cloning the current constraints means only layout_chat changes. In ConstraintSet, side 3
        // is TOP, 4 is BOTTOM, 6 is START, 7 is END, and target 0 is the parent.
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        if (holder.getIndex() > 0) {
            // 高度
            set.constrainHeight(R.id.layout_chat, DensityUtils.dpToPxInt(context, 100));
            // 底部位置
            int keyboardHeight = holder.getIndex();
            // Pins the chat panel's bottom above the keyboard. For example, at density 3 with an
            // 800 px keyboard, the panel is 300 px tall and its bottom margin is 30 + 800 = 830
            // px.
            set.connect(R.id.layout_chat, 4, 0, 4, DensityUtils.dpToPxInt(context, 10) + keyboardHeight);
        } else {
            // With no keyboard the panel grows to 270 dp and rests 5 dp above the comment button's
            // top edge.
            set.constrainHeight(R.id.layout_chat, DensityUtils.dpToPxInt(context, 270));
            // 约束到评论按钮的上边
            set.connect(R.id.layout_chat, 4, R.id.btn_comment, 3, DensityUtils.dpToPxInt(context, 5));
        }
        set.applyTo(rootLayout);
    }

    @Override
    public void onLoadResult(boolean first) {
        // The online message goes out only for a logged-in user and carries the content id and
        // access token.
        if (UserManager.getInstance().getUser() != null) {
            // 发送上线消息
            messageManager.sendWithType(liveDetailBean.getContentId(), UserManager.getInstance().getUser().getAccessToken());
        }
        // 加载内容的详情
        loadContentDetail();
        // 加载评论
        loadComments();
        // 自己的消息也放在评论中
        AuthorBean user = new AuthorBean();
        // An entry for the current user is put at position 0. In the reversed list that position
        // is at the bottom, and smoothScrollToPosition(0) keeps it in view.
        user.displayId = UserManager.getInstance().getCurrentUser().getDisplayId();
        user.displayName = UserManager.getInstance().getCurrentUser().getDisplayName();
        commentAdapter.insertItem(0, new LiveCommentBean(user));
        commentAdapter.notifyItemInserted(0);
        commentList.smoothScrollToPosition(0);
        // 检测直播状态，非正常播放状态下无需播放
        if (liveDetailBean.getLiveStatus() == -1
                || liveDetailBean.getLiveStatus() == 2
                || liveDetailBean.getLiveStatus() == 3) {
            // Statuses -1, 2 and 3 stop playback here, while any other value keeps playing.
            // onLiveStatusMessage later stops on any status other than 1.
            playerWidget.stopPlayback();
        }
    }

    @Override
    public void onDestroyView() {
        // messageManager is null if loadData never ran, and then there is nothing to unregister or
        // close.
        if (messageManager != null) {
            // 用户加入
            messageManager.getDispatcher().unregister(10200, userJoinHandler);
            // 离开
            messageManager.getDispatcher().unregister(10201, userLeaveHandler);
            // 评论
            messageManager.getDispatcher().unregister(10300, commentReceivedHandler);
            // 直播状态改变
            messageManager.getDispatcher().unregister(10400, liveStatusHandler);
            // 播放进度
            messageManager.getDispatcher().unregister(10600, progressHandler);
            // The client is closed only after all five handlers are removed.
            messageManager.close();
        }
        // This pairs with the registration in onViewCreated, so keyboard events stop once the view
        // is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void bindData(@NonNull View view) {
        // 后退
        view.findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);
        // 评论
        view.findViewById(R.id.btn_comment).setOnClickListener(this::onCommentClicked);
        // 分享
        view.findViewById(R.id.btn_share).setOnClickListener(this::onShareClicked);
        // 播放器改变
        playerWidget.setChangedListener(new LivePlayerWidget.PlayerChangeListener() {
            // The last reported video size is kept so leaving fullscreen can restore the aspect
            // ratio. Before the first report both values are 0, and setPortraitLayout formats the
            // ratio as "0:0".
            public int videoWidth;
            public int videoHeight;

            @Override
            public void onFullScreenEnter() {
                setFullscreenLayout();
            }

            @Override
            public void onFullScreenExit() {
                setPortraitLayout(videoWidth, videoHeight);
            }

            @Override
            public void onVideoSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
                ConstraintSet set = new ConstraintSet();
                set.clone(rootLayout);
                // A wide video, for example 1920x1080, gets ratio "1920:1080" and a top 86 dp
                // below the parent. Its bottom constraint is cleared so the height follows the
                // ratio. A tall video keeps its layout and only hides the cover.
                if (width > height) {
                    // 横屏的视频
                    set.setDimensionRatio(R.id.widget_video_player, String.format(Locale.CHINA, "%d:%d", width, height));
                    set.connect(R.id.widget_video_player, 3, 0, 3, DensityUtils.dpToPxInt(getContext(), 86));
                    set.clear(R.id.widget_video_player, 4);
                } else {
                    // 竖屏视频
                    set.setVisibility(R.id.iv_cover, View.INVISIBLE);
                }
                set.applyTo(rootLayout);
            }

            @Override
            public void onPlaybackStopped() {
                try {
                    // Any failure while building the end view falls back to a toast that says the
                    // live has ended.
                    showPlayEndView();
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(context, "直播已结束");
                }
            }
        });
        // Each handler is stored in its field before registration; the codes 10200 to 10600 must
        // match the removals in onDestroyView.
        userJoinHandler = (int actionType, JsonElement object) -> {
            // 用户加入
            onUserJoinMessage(actionType, object);
        };
        // The codes 10200 to 10600 select which chat action each handler receives.
        messageManager.getDispatcher().register(10200, userJoinHandler);
        userLeaveHandler = (int actionType, JsonElement object) -> {
            // 用户离开
            onUserLeaveMessage(actionType, object);
        };
        messageManager.getDispatcher().register(10201, userLeaveHandler);
        commentReceivedHandler = (int actionType, JsonElement object) -> {
            // 接收到评论
            onCommentMessage(actionType, object);
        };
        messageManager.getDispatcher().register(10300, commentReceivedHandler);
        liveStatusHandler = (int actionType, JsonElement object) -> {
            onLiveStatusMessage(actionType, object);
        };
        messageManager.getDispatcher().register(10400, liveStatusHandler);
        progressHandler = (int actionType, JsonElement object) -> {
            onProgressMessage(actionType, object);
        };
        messageManager.getDispatcher().register(10600, progressHandler);
    }

    private void showPlayEndView() {
        // Seven overlay views are hidden in one animated transition before the end view is added.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        constraintSet.setVisibility(R.id.widget_video_player, View.INVISIBLE);
        constraintSet.setVisibility(R.id.widget_author, View.INVISIBLE);
        constraintSet.setVisibility(R.id.list_users, View.INVISIBLE);
        constraintSet.setVisibility(R.id.btn_back, View.INVISIBLE);
        constraintSet.setVisibility(R.id.layout_chat, View.INVISIBLE);
        constraintSet.setVisibility(R.id.btn_comment, View.INVISIBLE);
        constraintSet.setVisibility(R.id.btn_share, View.INVISIBLE);
        TransitionManager.beginDelayedTransition(rootLayout);
        constraintSet.applyTo(rootLayout);
        // Without a view the constraints are still applied but no end view is inflated.
        if (getView() == null) return;
        // A ViewStub inflates only once and then leaves the hierarchy, so a repeated stop throws
        // here and ends in the toast in onPlaybackStopped.
        View endView = ((ViewStub) getView().findViewById(R.id.layout_university_live_play_end)).inflate();
        SimpleDraweeView imageView = endView.findViewById(R.id.iv_avatar);
        TextView nameView = endView.findViewById(R.id.tv_name);
        // With no author the end view keeps an empty avatar and name. Each of avatar and nickname
        // is set only when its own data is present.
        if (liveDetailBean.getAuthor() != null) {
            CoverBean iconBean = liveDetailBean.getAuthor().getAvatar();
            if (iconBean != null) {
                imageView.setImageURI(iconBean.getSmall());
            }
            if (liveDetailBean.getAuthor().getAuthorInfo() != null) {
                nameView.setText(liveDetailBean.getAuthor().getAuthorInfo().getNickname());
            }
        }
        // The end view's back button closes the whole activity.
        endView.findViewById(R.id.btn_back).setOnClickListener(view -> requireActivity().finish());
    }

    /**
     * 评论按钮
     */
    private void onCommentClicked(View view) {
        // 判断是否可以评论
        if (playerWidget.getCurrentDuration() <= 0) {
            // A current duration of zero or less means nothing has played, so commenting is
            // refused.
            ToastUtil.show(context, "不能评论");
            return;
        }
        if (liveDetailBean.getAuthor() == null) {
            ToastUtil.show(context, "系统错误，不能评论!");
            return;
        }
        // 跳转到评论
        Intent intent = new Intent(context, LiveCommentSubmitActivity.class);
        // Business id "60006" is the same value loadComments sends, so submitted comments and the
        // loaded list use one business.
        intent.putExtra("businessId", "60006");
        intent.putExtra("contact_id", liveDetailBean.getContentId());
        intent.putExtra("contact_uid", liveDetailBean.getAuthor().getDisplayId());
        intent.putExtra("is_live", true);
        // The current play position travels with the comment as view_time.
        intent.putExtra("view_time", playerWidget.getCurrentDuration());
        // 动画
        Bundle bundle = ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle();
        // The result returns to the onActivityResult override under REQUEST_COMMENT.
        startActivityForResult(intent, REQUEST_COMMENT, bundle);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data from the comment screen is handled, and a missing "content"
        // extra is ignored.
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK && data != null) {
            // 跳转到输入评论的回调
            LiveCommentBean commentBean = data.getParcelableExtra("content");
            if (commentBean != null) {
                // The returned comment is tagged type 1. It is dropped if contains() already finds
                // an equal comment in the adapter, so the check depends on LiveCommentBean
                // equality.
                commentBean.setCommentType(1);
                //　判断是否已经在适配器中
                if (commentAdapter.getItems() != null && commentAdapter.getItems().contains(commentBean)) {
                    return;
                }
                commentAdapter.insertItem(0, commentBean);
                commentAdapter.notifyItemInserted(0);
                commentList.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * 分享按钮点击
     */
    private void onShareClicked(View view) {
        //　分享参数
        if (normalDetailBean == null || normalDetailBean.getShareInfo() == null) return;
        // 显示分享弹窗
        new ReportShareDialog(context, R.style.DialogBottom, normalDetailBean.getShareInfo(), "11").show();
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setPortraitLayout(int videoWidth, int videoHeight) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        set.setVisibility(R.id.iv_cover, View.VISIBLE);
        set.setVisibility(R.id.widget_author, View.VISIBLE);
        if (liveDetailBean.isShowSeat())
            set.setVisibility(R.id.list_users, View.VISIBLE);
        set.setVisibility(R.id.btn_back, View.VISIBLE);
        set.setVisibility(R.id.layout_chat, View.VISIBLE);
        set.setVisibility(R.id.btn_comment, View.VISIBLE);
        set.setVisibility(R.id.btn_share, View.VISIBLE);
        // 竖屏视频
        set.clear(R.id.widget_video_player);
        // After all player constraints are cleared, the ratio, the 86 dp top margin and the
        // full-width start and end edges define it. For example, 720x1280 gives ratio "720:1280",
        // and the height follows from the parent width.
        set.setDimensionRatio(R.id.widget_video_player, String.format(Locale.CHINA, "%d:%d", videoWidth, videoHeight));
        // 视频上边与父视图上边相连接
        set.connect(R.id.widget_video_player, 3, 0, 3, DensityUtils.dpToPxInt(getContext(), 86));
        // 视频左右顶满父视图
        set.connect(R.id.widget_video_player, 6, 0, 6, 0);
        set.connect(R.id.widget_video_player, 7, 0, 7, 0);
        set.applyTo(rootLayout);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void setFullscreenLayout() {
        // Landscape orientation and FLAG_FULLSCREEN are applied only while the fragment is
        // attached to an activity.
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        ConstraintSet set = new ConstraintSet();
        set.clone(rootLayout);
        // GONE, unlike the INVISIBLE used at play end, removes the overlays from layout so the
        // player can take the whole screen.
        set.setVisibility(R.id.iv_cover, View.GONE);
        set.setVisibility(R.id.widget_author, View.GONE);
        set.setVisibility(R.id.list_users, View.GONE);
        set.setVisibility(R.id.btn_back, View.GONE);
        set.setVisibility(R.id.layout_chat, View.GONE);
        set.setVisibility(R.id.btn_comment, View.GONE);
        set.setVisibility(R.id.btn_share, View.GONE);
        // 全屏
        set.clear(R.id.widget_video_player);
        // 视频四边顶满父视图
        set.connect(R.id.widget_video_player, 6, 0, 6, 0);
        // With all four edges on the parent at zero margin, the player fills the screen.
        set.connect(R.id.widget_video_player, 3, 0, 3, 0);
        set.connect(R.id.widget_video_player, 7, 0, 7, 0);
        set.connect(R.id.widget_video_player, 4, 0, 4, 0);
        set.applyTo(rootLayout);
    }

    @Override
    public boolean onBackPressed() {
        // Back while in fullscreen only toggles fullscreen and consumes the press. Otherwise false
        // is returned.
        if (playerWidget.isFullScreen()) {
            playerWidget.toggleFullScreen();
            return true;
        }
        return false;
    }

    /**
     * 返回按钮的点击
     */
    private void onBackClicked(View view) {
        requireActivity().finish();
    }

    private void onCloseClicked(View view) {
        requireActivity().finish();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered once the view exists and unregistered in onDestroyView, so keyboard events
        // only arrive while the view is alive.
        EventBus.getDefault().register(this);
    }

    // ========= action
    // 用户加入
    private void onUserJoinMessage(int actionType, JsonElement data) {
        // A payload with no user list is ignored.
        OnlineUsers onlineUsers = GsonProvider.createGson().fromJson(data, OnlineUsers.class);
        if (onlineUsers.getUsers() == null) return;
        // Users already in users, compared with AuthorBean equality, are skipped, so a repeated
        // join adds neither an avatar nor a comment.
        for (AuthorBean user : onlineUsers.getUsers()) {
            //　判断已经在列表里面
            if (users.contains(user)) {
                continue;
            }
            //　将用户加入用户头像列表
            userAdapter.insertItem(0, user);
            userAdapter.notifyItemInserted(0);
            // 将评论加入评论列表，但不能是自己的进入评论
            if (UserManager.getInstance().getCurrentUser().getDisplayId().equals(user.getDisplayId())) {
                // The current user's own join gets no comment entry, because onLoadResult already
                // put one at the top.
                continue;
            }
            commentAdapter.insertItem(0, new LiveCommentBean(user));
            commentAdapter.notifyItemInserted(0);
            commentList.smoothScrollToPosition(0);
        }
    }

    // 用户离开
    private void onUserLeaveMessage(int actionType, JsonElement data) {
        // 将用户从用户头像列表中移出
        OnlineUsers onlineUsers = GsonProvider.createGson().fromJson(data, OnlineUsers.class);
        if (onlineUsers.getUsers() == null) return;
        for (AuthorBean user : onlineUsers.getUsers()) {
            // 判断用户是否存在
            int index = users.indexOf(user);
            // Unknown users are skipped, so a leave for someone never listed changes nothing.
            if (index < 0) {
                continue;
            }
            userAdapter.removeItem(index);
            userAdapter.notifyItemRemoved(index);
        }
    }

    // 评论接收
    private void onCommentMessage(int actionType, JsonElement data) {
        // 显示评论
        LiveCommentBean commentBean = GsonProvider.createGson().fromJson(data, LiveCommentBean.class);
        // 判断是否已经在适配器中了
        if (commentAdapter.getItems() != null && commentAdapter.getItems().contains(commentBean)) {
            // A comment the adapter already holds, for example one inserted after submitting, is
            // not shown twice.
            return;
        }
        commentAdapter.insertItem(0, commentBean);
        commentAdapter.notifyItemInserted(0);
        commentList.smoothScrollToPosition(0);
    }

    // 直播状态改变
    private void onLiveStatusMessage(int actionType, JsonElement data) {
        LiveState liveState = GsonProvider.createGson().fromJson(data, LiveState.class);
        // A null state is ignored, and any status other than 1 stops the player.
        if (liveState != null && liveState.getLiveStatus() != 1) {
            playerWidget.stopPlayback();
        }
    }

    // 进度改变
    private void onProgressMessage(int actionType, JsonElement data) {
        // The stream switches only when the nested play URL is present. The new stream and start
        // time are also written back into liveDetailBean.
        LiveStream liveStream = GsonProvider.createGson().fromJson(data, LiveStream.class);
        if (liveStream != null && liveStream.getPlayUrl() != null && liveStream.getPlayUrl().getPlayUrl() != null) {
            //　两个数据使用同一时间
            long time = System.currentTimeMillis();
            // 播放
            playerWidget.playLive(time, liveStream.getPlayUrl().getPlayUrl());
            //　更新流信息
            liveDetailBean.setLives(liveStream.getPlayUrl());
            liveDetailBean.setLiveBeginTime(time);
        }
    }

    // =========　接口调用
    /**
     * 加载评论
     */
    private void loadComments() {
        // This request is keyed by the feed token and fixed to page 0, so feedBean must be
        // non-null when onLoadResult runs.
        LiveCommentListRequest request = new LiveCommentListRequest(true);
        request.addHeader("businessId", "60006");
        request.setLiveCommentListParams(feedBean.getToken());
        request.addHeader("page", "0");
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ResponseDataBean<LiveCommentBean>>() {
            @Override
            public void onStart(int code) {
            }

            @Override
            public void onSuccess(ResponseDataBean<LiveCommentBean> bean) {
                // A response without a list, or any failure, leaves the comment list unchanged.
                if (bean.getList() == null) return;
                commentAdapter.addAllItems(bean.getList());
                // A full refresh follows because several items are added at once.
                commentAdapter.notifyDataSetChanged();
                commentList.smoothScrollToPosition(0);
            }

            @Override
            public void onProgress(int current) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        }));
    }

    /**
     * 加载详情
     */
    private void loadContentDetail() {
        BaseRequest request = new ContentDetailRequest(true);
        // The detail is keyed by the same feed token. On failure normalDetailBean stays null, so
        // sharing stays unavailable.
        request.addHeader("contentId", feedBean.getToken());
        disposables.add(HttpTool.requestWithCallback(request, new ResponseCallback<ContentNormalDetailBean>() {
            @Override
            public void onStart(int code) {

            }

            @Override
            public void onSuccess(ContentNormalDetailBean bean) {
                normalDetailBean = bean;
            }

            @Override
            public void onProgress(int current) {

            }

            @Override
            public void onFailure(int code, String msg) {

            }
        }));
    }
}
