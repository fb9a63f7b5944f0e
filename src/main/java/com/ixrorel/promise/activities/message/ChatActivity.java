/*
 * Runs a group chat screen: it reads groupId from the launching Intent, pages chat history from
 * the server by cursor, shows it in a RecyclerView, and sends text, images, trimmed video and
 * recorded voice. Outgoing rows are added locally with a temporary commentId taken from
 * System.currentTimeMillis and queued through MessageExtProcessor. MessageListener then updates
 * each row as its upload reports progress, success or failure, finding it by that same id. Live
 * events arrive through the ChatClient dispatcher, which routes types 10300, 10302 and 10304 to
 * handlers that add, remove or mark rows, with adapter notifications posted to the main thread.
 * The adapter list is the shared state: replyCount, liked and likeCount on each row hold upload
 * state, the voice-playing mark and upload progress.
 */
package com.ixrorel.promise.activities.message;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.transition.Transition;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import androidx.core.app.ActivityOptionsCompat;

import com.facebook.drawee.drawable.ScalingUtils;

import com.facebook.drawee.view.DraweeTransition;

import app.common.MessageExtProcessor;
import app.common.RequestCallback;

import app.bean.ContentDraft;
import app.bean.GroupNoticeBean;

import app.event2.ChatMessageBean;
import app.event2.CursorPageBean;

import app.chat2.ChatMessageAdapter;

import app.params.BaseRequest;

import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http2.SchedulerTransformer;

import app.recycler.EdgeSpacingDecoration;

import app.popup.ActionItem;
import app.popup.ActionPopup;

import app.store.AppStore;

import app.json.GsonProvider;

import app.dimen.ExternalCacheHelper;
import app.dimen.KeyboardUtils;

import app.chat.ChatClient;
import app.chat.ChatListener;

import app.bootstrap.KeyboardHeightObserver;

import app.request.GroupNoticeRequest;

import api.chat.ClearNoReadRequest;
import api.chat.GetCommentListByCursorRequest;
import api.chat.GetGroupRequest;
import api.chat.WithdrawCommentRequest;

import com.bumptech.glide.Glide;
import com.ixrorel.basic.bean.DeviceBean;
import com.ixrorel.basic.media.ffmeng.audio.M4aCodec;
import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.basic.utils.MD5;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.AdultActivity;
import com.ixrorel.promise.activities.ComplexMediaActivity;
import com.ixrorel.promise.activities.ThemeActivity;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.beans.course.ClassBean;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.message.MessageExtBean;
import com.ixrorel.promise.library.BaseActivity;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.ui.course.ClassDetailActivity;
import com.ixrorel.promise.video.activity.EditVideoActivity;
import com.ixrorel.promise.widgets.ChatBulletinWidget;
import com.ixrorel.promise.widgets.ChatVoiceWidget;
import com.ixrorel.promise.widgets.ExpressionWidget;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.gson.JsonElement;
import com.zhihu.matisse.MimeType;

import io.reactivex.rxjava3.disposables.Disposable;

import files.NullableBox;

import record.DataRecord;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import app.dimen.DensityUtils;

import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.SelectionCreator;

import com.zhihu.matisse.internal.entity.CaptureStrategy;

import com.zhihu.matisse.internal.utils.PhotoMetadataUtils;

import user.UserManager;

import deeplink.DeepLinkRouter;

import player.PlayerCallbacks;
import player.PlayerListener;

import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

/**
 * Also serves as the click listener: onClick handles the back, group entry, media picker,
 * expression, voice and send views by id.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the media picker. onActivityResult hands its data to onMediaPicked whatever
     * the result code, and onMediaPicked returns on null data.
     */
    public static final int REQUEST_CODE_PICK_MEDIA = 1;
    /**
     * Request code for EditVideoActivity, which onMediaPicked starts when the first picked item is
     * a video. Only a RESULT_OK carrying data sends the video.
     */
    public static final int REQUEST_CODE_EDIT_VIDEO = 2;
    /**
     * Request code passed to requestPermissions when the voice button is tapped on API 23 or later
     * without RECORD_AUDIO. That tap ends there, so the panel opens only on a later tap once the
     * permission is held.
     */
    public static final int REQUEST_CODE_RECORD_AUDIO = 17;
    /** 业务ID */
    public static final String CHAT_BUSINESS_ID = "60011";
    /** 预览图片和视频时，向前查找的上限值 */
    public static final int PREVIEW_BEFORE_LIMIT = 20;

    /** 根布局 */
    public ConstraintLayout rootLayout;
    /** 顶部导航栏 */
    public TopNavigationWidgets toolbar;
    /** 消息列表 */
    public RecyclerView messageList;
    /** 消息列表布局管理 */
    public LinearLayoutManager layoutManager;
    /** 输入框 */
    public EditText inputEdit;
    /** 发送按钮 */
    public Button sendButton;
    /** 表情按钮 */
    public ImageButton expressionButton;
    /** 底部布局 */
    public ConstraintLayout bottomLayout;
    /** 语音录制组件 */
    public ChatVoiceWidget voiceWidget;
    /** 表情选择组件 */
    public ExpressionWidget expressionWidget;
    /** 语音按钮 */
    public ImageButton voiceButton;
    /** 公告组件 */
    public ChatBulletinWidget bulletinWidget;
    /** 群信息 */
    public ClassBean groupClass;
    /** 播放器 */
    public final DefaultPlayer player = new DefaultPlayer();
    /** 消息上传监听器 */
    public final MessageListener messageEventListener = new MessageListener();

    /** 聊天室的ID */
    public String groupId;
    /** 业务ID */
    public String businessId;
    /** 设备标识的MD5 */
    public String deviceId;
    /** 消息适配器 */
    public ChatMessageAdapter messageAdapter;
    /** 用来标识正在播放的语音 */
    public int playingPosition = -1;
    /** 游标 */
    public long oldestCursor;
    /**
     * Every successful loadMessages response overwrites both cursors: oldestCursor from getCursor
     * and latestCursor from getPreCursor. Older pages send oldestCursor as the cursor header and
     * latest pages send latestCursor as preCursor; both start at 0.
     */
    public long latestCursor;
    /** 是否自动跳转到底部 */
    public boolean autoScroll = true;

    /** 新消息监听 */
    public ChatListener newMessageListener;
    /** 删除消息 */
    public ChatListener revokeListener;
    /** 消息撤回 */
    public ChatListener statusListener;

    /**
     * Sets up Fresco Drawee shared-element transitions for the media preview: entering morphs
     * CENTER_CROP to FIT_CENTER and returning reverses it. Window.requestFeature must run before
     * any content view is set, so all of this comes before super.onCreate.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        Transition enter = DraweeTransition.createTransitionSet(
                ScalingUtils.ScaleType.CENTER_CROP,
                ScalingUtils.ScaleType.FIT_CENTER
        );
        getWindow().setSharedElementEnterTransition(enter);
        Transition exit = DraweeTransition.createTransitionSet(
                ScalingUtils.ScaleType.FIT_CENTER,
                ScalingUtils.ScaleType.CENTER_CROP,
                null,
                null
        );
        getWindow().setSharedElementReturnTransition(exit);
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns false, so the keyboard is left as it is; this screen hides it itself in onListTouch,
     * onClick and the panel toggles.
     */
    @Override
    public boolean shouldHideKeyboard() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat;
    }

    @Override
    public String getPageName() {
        return "聊天室";
    }

    @Override
    public void initViews() {
        rootLayout = findViewById(R.id.root);
        messageList = findViewById(R.id.list);
        sendButton = findViewById(R.id.btn_send);
        inputEdit = findViewById(R.id.edit_input);
        bottomLayout = findViewById(R.id.layout_bottom);
        voiceButton = findViewById(R.id.btn_voice);
        voiceWidget = findViewById(R.id.widget_record_voice);
        toolbar = findViewById(R.id.toolbar);
        expressionWidget = findViewById(R.id.expression_widget);
        expressionButton = findViewById(R.id.btn_expression);
        bulletinWidget = findViewById(R.id.bulletin_widget);
    }

    /**
     * If hashing throws, deviceId stays null. The own-device filter in onNewMessageReceived then
     * matches nothing, and drafts carry a null summary. An empty groupId finishes the screen and
     * returns false; finish copes with this because messageAdapter is still null at that point.
     */
    @Override
    public boolean shouldInitData() {
        groupId = getIntent().getStringExtra("groupId");
        businessId = getIntent().getStringExtra("businessId");
        try {
            deviceId = MD5.encode(DeviceBean.getInstance().getDeviceId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(groupId)) {
            finish();
            return false;
        }
        return true;
    }

    /**
     * The vertical, non-reversed layout puts the oldest row at index 0 at the top and the newest
     * at getDataCount() - 1, which the scroll code throughout relies on.
     */
    @Override
    public void initData() {
        messageAdapter = new ChatMessageAdapter();
        messageList.setAdapter(messageAdapter);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        messageList.setLayoutManager(layoutManager);
        // Adds item spacing with values of 0 dp and 6 dp, converted to pixels.
        messageList.addItemDecoration(
                new EdgeSpacingDecoration(
                        RecyclerView.VERTICAL,
                        DensityUtils.dpToPxInt(activity, 0),
                        DensityUtils.dpToPxInt(activity, 6)
                )
        );
        // 关闭变更动画
        ((SimpleItemAnimator) Objects.requireNonNull(messageList.getItemAnimator())).setSupportsChangeAnimations(false);

        // Registers the player with this activity's lifecycle so it receives the page's lifecycle
        // callbacks.
        getLifecycle().addObserver(player);

    }

    /**
     * Starts the class detail, newest-page and group notice requests side by side, then sends
     * groupId through ChatClient. Passing isLatest true makes the first page jump to the newest
     * row once loaded.
     */
    @Override
    public void onDelayedInit() {
        loadClassDetail();
        loadMessages(true, true);
        loadGroupInfo();
        ChatClient.getInstance().send(groupId);
    }

    @Override
    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    public void initListeners() {

        // 键盘监听
        KeyboardHeightObserver.attach(this, new KeyboardHeightObserver.KeyboardListener() {
            // When the keyboard opens, the bottom bar's margin drops to 0 because the keyboard now
            // sits directly below it.
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
                layoutParams.bottomMargin = 0;
                bottomLayout.setLayoutParams(layoutParams);
            }

            @Override
            public void onKeyboardHidden(int bottomSpace) {
                voiceWidget.setVisibility(View.GONE);
                expressionWidget.setVisibility(View.GONE);
                voiceButton.setSelected(false);
                expressionButton.setSelected(false);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
                layoutParams.bottomMargin = bottomSpace;
                bottomLayout.setLayoutParams(layoutParams);
                bottomLayout.post(this::scrollToBottom);
            }

            private void scrollToBottom() {

                // Scrolls only when the list has rows and autoScroll is set.
                if (messageAdapter.getDataCount() > 0 && autoScroll) {
                    messageList.smoothScrollToPosition(
                            messageAdapter.getDataCount() - 1
                    );
                }
            }
        });

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the send button while the input holds text and hides it once the input is
                // empty, including after sendMessage clears it.
                if (s.length() > 0) {
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    sendButton.setVisibility(View.GONE);
                }
            }
        });

        voiceWidget.setListener(new ChatVoiceWidget.RecordListener() {

            @Override
            public void onRecordStart() {
                // 暂停播放器，停止语音消息播放
                player.pause();
                // Clears the playing mark on the voice row so it no longer shows as playing while
                // recording.
                stopVoicePlaying();
            }

            @Override
            public void onRecordFinished(File file, long duration) {
                // Hands the raw recording to sendVoice, which encodes it off the main thread. The
                // duration reported here is not used; the voice row's duration comes from the
                // encoded records instead.
                sendVoice(file);
            }
        });

        expressionWidget.setOnExpressionCallBack(new ExpressionWidget.OnExpressionCallBack() {
            @Override
            public void onExpression(String expression) {
                // Inserts the expression at the selection start, not at the end of the text.
                int startSelect = inputEdit.getSelectionStart();
                inputEdit.getText().insert(startSelect, expression);
            }

            @Override
            public void onDelete() {
                try {
                    int startSelect = inputEdit.getSelectionStart();
                    // Removes the two chars before the cursor. With the cursor at 0 or 1 the start
                    // index is negative, Editable.delete throws, and the catch below prints it,
                    // leaving the text unchanged.
                    inputEdit.getText().delete(startSelect - 2, startSelect);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Child clicks and long clicks arrive with the hit view and the adapter position and go to
        // onItemChildClick and onItemLongClick.
        messageAdapter.setOnItemClickListener(messageList, this::onItemChildClick);
        messageAdapter.setOnItemLongClickListener(messageList, this::onItemLongClick);

        // Touching the list closes the keyboard and both panels. onListTouch returns false so the
        // list still scrolls.
        messageList.setOnTouchListener(this::onListTouch);

        // 音频播放监听
        player.addListener(new PlayerListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            }

            @Override
            public void onError(ExoPlaybackException playbackException) {

            }

            @Override
            public void onPrepared() {

            }

            @Override
            public void onBuffering() {

            }

            @Override
            public void onCompletion() {
                // When a voice message finishes playing, its row loses the playing mark.
                stopVoicePlaying();
            }

            @Override
            public void onVideoSizeChanged(int videoWidth, int videoHeight, float ratio) {

            }

            @Override
            public void onAudioFocusRequested(Context context) {
                // Audio focus requests go through PlayerCallbacks with this listener and the given
                // context.
                PlayerCallbacks.requestAudioFocus(this, context);
            }
        });

        // 注册IM监听事件
        MessageExtProcessor.getInstance().addListener(messageEventListener);

        // Registers the three live-event handlers by type: 10300 goes to onNewMessageReceived,
        // 10302 to onMessageRecalled and 10304 to onMessageStatusChanged. The lambdas are kept in
        // fields so onDestroy can unregister exactly these instances.
        ChatClient.getInstance().getDispatcher().register(
                10300,
                newMessageListener = (type, json) -> onNewMessageReceived(type, json)
        );

        ChatClient.getInstance().getDispatcher().register(
                10302,
                revokeListener = (type, json) -> onMessageRecalled(type, json)
        );

        ChatClient.getInstance().getDispatcher().register(
                10304,
                statusListener = (type, json) -> onMessageStatusChanged(type, json)
        );

        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (layoutManager == null) {
                    return;
                }
                // Once the first fully visible row is index 0, the user has reached the top, so
                // the next older page is requested with oldestCursor.
                int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (firstVisible == 0) {
                    loadMessages(false, true);
                }
            }
        });
    }

    /**
     * 页面关闭时回传最后一条消息的摘要
     */
    @Override
    public void finish() {
        // Sends a summary of the newest row back to the caller only for ext types 1 (text), 2
        // (image) and 4 (video). For example, display name X and text hello give content X:hello,
        // and an image gives X:[图片]. Any other type, a row with no author or ext, or an empty list
        // finishes with no result and without updateUnreadCount.
        if (messageAdapter != null && messageAdapter.getDataCount() > 0) {
            ChatMessageBean messageBean = messageAdapter.getItem(messageAdapter.getDataCount() - 1);
            Intent intent = new Intent();
            intent.putExtra("groupId", groupId);
            intent.putExtra("time", messageBean.getCreateTime());
            if (messageBean.getAuthor() == null || messageBean.getExt() == null) {
                super.finish();
                return;
            }
            switch (messageBean.getExt().getType()) {
                case 1:
                    intent.putExtra(
                            "content",
                            messageBean.getAuthor().getDisplayName() + ":" + messageBean.getContent()
                    );
                    break;
                case 2:
                    intent.putExtra(
                            "content",
                            messageBean.getAuthor().getDisplayName() + ":[图片]"
                    );
                    break;
                case 4:
                    intent.putExtra(
                            "content",
                            messageBean.getAuthor().getDisplayName() + ":[视频]"
                    );
                    break;
                default:
                    super.finish();
                    return;
            }
            // setResult comes before super.finish so the caller receives RESULT_OK with groupId,
            // time and content. The unread count is cleared on the server at the same time.
            setResult(RESULT_OK, intent);
            updateUnreadCount();
        }
        super.finish();
    }

    /**
     * Removes the upload listener and the three dispatcher handlers registered in initListeners,
     * then calls ping on ChatClient.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        MessageExtProcessor.getInstance().removeListener(messageEventListener);
        ChatClient.getInstance().getDispatcher().unregisterAll(newMessageListener);
        ChatClient.getInstance().getDispatcher().unregisterAll(revokeListener);
        ChatClient.getInstance().getDispatcher().unregisterAll(statusListener);
        ChatClient.getInstance().ping();
    }

    /**
     * Requests one page of this group's messages under CHAT_BUSINESS_ID. isLatest sends
     * latestCursor as preCursor, otherwise oldestCursor as cursor. On success both cursors are
     * replaced from the response before onHistoryLoaded inserts the rows; on failure the adapter
     * is told through updateNoMore.
     */
    public void loadMessages(boolean isLatest, boolean showLoading) {
        BaseRequest baseRequest = new GetCommentListByCursorRequest(true);
        baseRequest.addHeader("contentId", groupId);
        baseRequest.addHeader("businessId", CHAT_BUSINESS_ID);
        if (!isLatest) {
            baseRequest.addHeader("cursor", String.valueOf(oldestCursor));
        } else {
            baseRequest.addHeader("preCursor", String.valueOf(latestCursor));
        }
        disposables2.add(HttpTool.requestWithCallback(
                baseRequest,
                new ResponseCallback<CursorPageBean<ChatMessageBean>>() {
                    @Override
                    public void onStart(int taskId) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(CursorPageBean<ChatMessageBean> data) {
                        oldestCursor = data.getCursor();
                        latestCursor = data.getPreCursor();
                        onHistoryLoaded(isLatest, data.getList());
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        messageAdapter.updateNoMore(false, true);
                    }
                }
        ));
    }

    /**
     * Dispatches by the clicked view's id. Media views open previewMedia, the content area plays a
     * voice message, and restart re-uploads a failed row. Avatar or name opens the author's
     * profile, and any other view follows ext.url through DeepLinkRouter when it is set.
     */
    private void onItemChildClick(int itemType, View view, int position) {
        ChatMessageBean messageBean = messageAdapter.getItem(position);
        switch (view.getId()) {
            case R.id.iv_card_cover:
            case R.id.widget_multi_picture:
            case R.id.fl_layout_video:
            case R.id.widget_display_video:
                previewMedia(view, position);
                break;
            case R.id.layout_content:
                // 状态为1的消息不响应播放
                if (messageBean.getReplyCount() == 1) {
                    return;
                }
                // A voice row needs a non-empty audio list whose first entry is non-null.
                // sendMessage stores a list holding null when voice encoding failed, and that case
                // is ignored here.
                if (messageBean.getExt().getAudios() == null || messageBean.getExt().getAudios().isEmpty()) {
                    return;
                }
                if (messageBean.getExt().getAudios().get(0) == null) {
                    return;
                }
                // Only one row is marked as playing. A different previous row has liked reset and
                // is redrawn before the clicked row is marked. For example, with row 3 playing and
                // row 7 tapped, row 3 gets liked false, row 7 liked true, and playingPosition
                // becomes 7.
                if (playingPosition != position && playingPosition != -1) {
                    messageAdapter.getItem(playingPosition).setLiked(false);
                    messageAdapter.notifyItemChanged(playingPosition);
                }
                playingPosition = position;
                messageAdapter.getItem(position).setLiked(true);
                messageAdapter.notifyItemChanged(position);
                // The player is initialised on each tap before the new url is set and played.
                // stopVoicePlaying removes the mark on completion or when recording starts.
                player.initialize(activity);
                player.setUrl(messageBean.getExt().getAudios().get(0).getAudio());
                player.play();
                break;
            case R.id.restart:
                // Puts the row back into the uploading state (replyCount 1) and queues it again
                // under the same temporary commentId, so MessageListener can still find it by that
                // id.
                messageAdapter.getItem(position).setReplyCount(1);
                messageAdapter.notifyItemChanged(position);
                uploadMessage(messageBean);
                break;
            case R.id.iv_avatar:
            case R.id.tv_name:
                if (messageBean == null) {
                    return;
                }
                if (messageBean.getAuthor() == null) {
                    return;
                }
                // Opens AdultActivity with the author's userId; rows without author are ignored
                // above.
                Intent intent = new Intent(activity, AdultActivity.class);
                intent.putExtra("userId", messageBean.getAuthor().getUserId());
                startActivity(intent);
                break;
            default:
                // Rows with a non-empty ext url are routed as a deep link; other clicks do
                // nothing.
                if (messageBean.getExt() != null) {
                    if (!TextUtils.isEmpty(messageBean.getExt().getUrl())) {
                        new DeepLinkRouter(activity)
                                .routeUri(Uri.parse(messageBean.getExt().getUrl()));
                    }
                }
                break;
        }
    }

    /**
     * The withdraw menu opens only for long presses on the text view, and only when the local
     * AppStore flag local_config_develop is true.
     */
    public void onItemLongClick(int itemType, View view, int position) {
        if (view.getId() == R.id.tv_content &&
                AppStore.getInstance().getBoolean("local_config_develop", false)) {
            showMessageMenu(view, position);
        }
    }

    /**
     * 触摸列表时隐藏键盘和两个按钮布局
     *
     * @param view  消息列表
     * @param event 事件
     * @return false 不拦截事件
     */
    private boolean onListTouch(View view, MotionEvent event) {
        new KeyboardUtils().hideKeyboard(inputEdit);
        // Closing a panel also deselects its button, keeping selected state and panel visibility
        // in step, which the toggles in onClick and onBackPressed rely on.
        if (voiceButton.isSelected()) {
            voiceButton.setSelected(false);
            voiceWidget.setVisibility(View.GONE);
        }
        if (expressionButton.isSelected()) {
            expressionButton.setSelected(false);
            expressionWidget.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * 加载班级详情
     */
    public final void loadClassDetail() {
        // On success groupClass is stored and the toolbar shows its course title. Until then
        // groupClass is null and the enter button does nothing; a failure leaves both unchanged.
        BaseRequest baseRequest = new GetGroupRequest(true);
        baseRequest.addHeader("groupId", groupId);
        disposables2.add(HttpTool.requestWithCallback(
                baseRequest,
                new ResponseCallback<ClassBean>() {
                    @Override
                    public void onStart(int taskId) {
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(ClassBean data) {
                        groupClass = data;
                        toolbar.setTitle(groupClass.getCourseTitle());
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                }
        ));
    }

    /**
     * Clears this group's unread count on the server, using businessId from the Intent or "7" when
     * none was given. It is called from finish, and its disposable is not added to disposables2.
     */
    public final void updateUnreadCount() {

        BaseRequest baseRequest = new ClearNoReadRequest(true);

        baseRequest.addHeader("businessId", TextUtils.isEmpty(businessId) ? "7" : businessId);
        baseRequest.addHeader("groupId", groupId);
        HttpTool.requestWithCallback(
                baseRequest,
                new ResponseCallback<Map<String, Integer>>() {
                    @Override
                    public void onStart(int taskId) {
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(Map<String, Integer> data) {
                        // A total of 0 clears the MessageManager order bus and any other total
                        // becomes its count; a missing total changes nothing.
                        if (data.get("total") != null) {
                            Integer total = data.get("total");
                            if (total != null) {
                                if (total == 0) {
                                    MessageManager.getInstance().getOrderBus().clear();
                                } else {
                                    MessageManager.getInstance().getOrderBus().setCount(total);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                }
        );
    }

    /**
     * Loads the group notice into bulletinWidget; a failure leaves the widget as it was.
     */
    public final void loadGroupInfo() {
        BaseRequest baseRequest = new GroupNoticeRequest();
        baseRequest.addHeader("groupId", groupId);
        disposables2.add(HttpTool.requestWithCallback(
                baseRequest, new ResponseCallback<GroupNoticeBean>() {

                    @Override
                    public void onStart(int taskId) {
                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(GroupNoticeBean data) {
                        bulletinWidget.setData(data);
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                }
        ));
    }

    /**
     * 选择媒体
     */
    public final void openMediaPicker() {

        // Returns without opening the picker when checkPermissions reports that camera or storage
        // access is missing.
        if (!checkPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            return;
        }

        EnumSet<MimeType> mimeTypeSet;
        // Video types are offered only on API 23 and later; below that only JPEG and PNG can be
        // picked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mimeTypeSet = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.MP4, MimeType.MPEG);
        } else {
            mimeTypeSet = EnumSet.of(MimeType.JPEG, MimeType.PNG);
        }
        SelectionCreator builder = Matisse.from(this).choose(mimeTypeSet);
        // SelectionSpec is the picker's global singleton. These direct writes come after choose(),
        // which in Matisse resets that singleton when it creates the SelectionCreator, so writes
        // made earlier would be lost.
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().countable = true;
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().capture = true;
        // Allows up to 9 images or 1 video per pick.
        builder = builder.maxSelectablePerMediaType(9, 1);
        // Captures go through the FileProvider authority packageName + ".file.provider", which has
        // to match the provider the app declares.
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().captureStrategy = new CaptureStrategy(false, activity.getPackageName() + ".file.provider", null);
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().orientation = 1;
        builder = builder.thumbnailScale(0.85F);
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().autoHideToobar = true;
        com.zhihu.matisse.internal.entity.SelectionSpec.getInstance().themeId = R.style.TopImageTheme;
        builder.forResult(REQUEST_CODE_PICK_MEDIA);
    }

    /**
     * 选择媒体结果回调
     *
     * @param data 数据
     */
    private void onMediaPicked(Intent data) {
        if (data == null) {
            return;
        }
        List<Uri> paths = Matisse.obtainResult(data);
        if (paths == null || paths.size() == 0) {
            return;
        }
        // 获取选中的类型
        String mime = getMimeType(paths.get(0));
        // Only the first picked item's MIME type decides the branch. A video goes to
        // EditVideoActivity with its file path for trimming; anything else is handled as a batch
        // of images. getMimeType can return null, which also takes the image branch.
        if (mime != null && mime.contains("video")) {
            // 视频跳转至裁剪
            Intent intent = new Intent(activity, EditVideoActivity.class);
            intent.putExtra("srcvideo", PhotoMetadataUtils.getPath(activity.getContentResolver(), paths.get(0)));
            startActivityForResult(intent, REQUEST_CODE_EDIT_VIDEO);
        } else {
            // 多选图片，每100毫秒发送一张
            disposables2.add(
                    Observable.zip(
                            Observable.fromIterable(Matisse.obtainPathResult(data)),
                            Observable.interval(100L, TimeUnit.MILLISECONDS),
                            (itemMono, timer) -> itemMono
                    ).observeOn(AndroidSchedulers.mainThread()).doOnNext(path -> {
                        // zip pairs each path with a tick from interval, so one image is handled
                        // every 100 ms and the stream completes when the paths run out; 3 images
                        // are handled at about 100, 200 and 300 ms. Glide decodes each file into a
                        // Bitmap only to read its size for the ImageBean.
                        Glide.with(activity).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                // The width and height come from the decoded bitmap, and each
                                // picked file becomes its own image row through sendMessage.
                                int width = resource.getWidth();
                                int height = resource.getHeight();
                                sendMessage(
                                        2,
                                        null,
                                        new ImageBean(path, width, height),
                                        null
                                );
                            }
                        });
                    }).subscribe()
            );
        }
    }

    /**
     * 发送消息
     *
     * @param messageType 消息类型：1 文字，2 图片，3 语音，4 视频
     */
    public void sendMessage(int messageType, AudioBean audioBean, ImageBean imageBean, VideoBean videoBean) {
        // Builds an outgoing row with the current user as author and groupId as contentId, and
        // fills ext for the given type. It then queues the upload and appends the row at the
        // bottom.
        ChatMessageBean messageBean = new ChatMessageBean();
        messageBean.author = UserManager.getInstance().getUser();
        MessageExtBean extBean = new MessageExtBean();
        messageBean.ext = extBean;
        messageBean.contentId = groupId;
        switch (messageType) {
            case 1:
                // Text is read from the input, which is then cleared; the text watcher then hides
                // the send button.
                messageBean.content = inputEdit.getText().toString();
                messageBean.ext.setType(1);
                inputEdit.setText("");
                break;
            case 2:
                List<ImageBean> imageBeans = new ArrayList<>();
                imageBeans.add(imageBean);
                messageBean.ext.setImages(imageBeans);
                messageBean.ext.setType(2);
                // Image and video rows start with replyCount 1, the uploading state that blocks
                // the content-area click and that MessageListener later sets to 0 or 2. Text and
                // voice rows keep the bean's default.
                messageBean.replyCount = 1;
                break;

            case 4:
                List<VideoBean> videoBeans = new ArrayList<>();
                videoBeans.add(videoBean);
                messageBean.ext.setVideos(videoBeans);
                messageBean.ext.setType(4);
                messageBean.replyCount = 1;
                break;
            case 3:
                // audioBean is null when encoding failed, and the list then holds a single null
                // entry.
                extBean.setAudios(Collections.singletonList(audioBean));
                messageBean.ext.setType(3);
                break;
            default:
                break;
        }
        // createTime and the temporary commentId both come from the clock. MessageListener matches
        // upload callbacks by this commentId and swaps in the server's id on success. Calls within
        // the same millisecond get equal ids, and callbacks for either then update both rows.
        messageBean.createTime = System.currentTimeMillis();
        messageBean.commentId = String.valueOf(System.currentTimeMillis());
        if (messageBean.ext != null) {
            // Tags the ext with this device's hashed id so onNewMessageReceived can skip the live
            // echo of this message.
            messageBean.ext.setDeviceId(deviceId);
        }
        uploadMessage(messageBean);
        // The upload is queued before the row is added to the adapter.
        messageAdapter.addItem(messageBean);
        messageAdapter.notifyItemInserted(messageAdapter.getDataCount() - 1);
        // Scrolls to getDataCount(), one past the new last index.
        messageList.smoothScrollToPosition(messageAdapter.getDataCount());
    }

    /**
     * 长按消息
     *
     * @param view     被长按的视图
     * @param position 消息位置
     */
    public void showMessageMenu(View view, int position) {
        // Builds a one-item popup, so any action click withdraws the message at the position
        // captured when the menu was opened.
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(0, "撤回"));
        ActionPopup.Builder builder = new ActionPopup.Builder(this)
                .setItems(items);
        builder.cornerRadius = 8.0F;
        ActionPopup popup = builder.build();

        if (popup.isShowing()) {
            popup.dismissPopup();
        } else {
            popup.show(view);
            popup.setOnActionClickListener((item, index) -> {
                popup.dismissPopup();
                revokeMessage(position);
            });
        }
    }

    /**
     * 撤回内容
     *
     * @param position 消息位置
     */
    public final void revokeMessage(int position) {
        // Asks the server to withdraw the row's commentId. On success the row's ext type becomes
        // 6, the same marker markMessageRevoked sets for live type 10304 events, and only that row
        // is redrawn.
        BaseRequest baseRequest = new WithdrawCommentRequest();
        baseRequest.addHeader("contentId", groupId);
        baseRequest.addHeader("commentId", messageAdapter.getItem(position).getCommentId());
        disposables2.add(HttpTool.requestWithCallback(
                baseRequest, new ResponseCallback<Boolean>() {
                    @Override
                    public void onStart(int taskId) {

                    }

                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onSuccess(Boolean data) {
                        messageAdapter.getItems().get(position).getExt().setType(6);
                        messageAdapter.notifyItemChanged(position);
                    }

                    @Override
                    public void onFailure(int code, String message) {

                    }
                }
        ));
    }

    /**
     * 消息上传回调
     */
    public class MessageListener implements RequestCallback<ChatMessageBean> {

        @Override
        public void onSubscribe(Disposable d, ContentDraft draft) {

        }

        /**
         * Scans every row, without stopping at the first hit, for a commentId equal to
         * draft.getMessage(); uploadMessage built the draft from the row's temporary id. A match
         * takes the server's ext and commentId and replyCount 0, so later live events for it match
         * by the server id. The redraw is posted through an Observable on the main-thread
         * scheduler.
         */
        @Override
        public void onSuccess(ContentDraft draft, ChatMessageBean data) {
            for (int index = 0; index < messageAdapter.getDataCount(); index++) {
                if (messageAdapter.getItem(index) == null ||
                        messageAdapter.getItem(index).getCommentId() == null) {
                    continue;
                }
                if (messageAdapter.getItem(index).getCommentId().equals(draft.getMessage())) {
                    messageAdapter.getItem(index).setExt(data.getExt());
                    messageAdapter.getItem(index).setReplyCount(0);
                    messageAdapter.getItem(index).setCommentId(data.getCommentId());
                    disposables2.add(
                            Observable.just(index).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::refreshItemAfterSuccess, Throwable::printStackTrace)
                    );
                }
            }
        }

        private void refreshItemAfterProgress(Integer index) throws Throwable {
            messageAdapter.notifyItemChanged(index);
        }

        /**
         * Marks matching rows with replyCount 2, the failed state, and redraws them. A restart tap
         * then sets replyCount 1 and uploads again.
         */
        @Override
        public void onError(ContentDraft draft, Throwable e) {
            for (int index = 0; index < messageAdapter.getDataCount(); index++) {
                if (messageAdapter.getItem(index) == null ||
                        messageAdapter.getItem(index).getCommentId() == null) {
                    continue;
                }
                if (messageAdapter.getItem(index).getCommentId().equals(draft.getMessage())) {
                    messageAdapter.getItem(index).setReplyCount(2);
                    disposables2.add(
                            Observable.just(index).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::refreshItemAfterFailure, Throwable::printStackTrace)
                    );
                }
            }
        }

        /**
         * 上传失败后刷新条目
         *
         * @param index 条目位置
         * @throws Throwable 异常
         */
        private void refreshItemAfterFailure(Integer index) throws Throwable {
            messageAdapter.notifyItemChanged(index);
        }

        /**
         * Stores upload progress in likeCount after truncating it to int, so 42.7 becomes 42, and
         * redraws the row. Change animations are off in initData, so these frequent redraws do not
         * animate.
         */
        @Override
        public void onProgress(ContentDraft draft, float progress) {
            for (int index = 0; index < messageAdapter.getDataCount(); index++) {
                if (messageAdapter.getItem(index) == null ||
                        messageAdapter.getItem(index).getCommentId() == null) {
                    continue;
                }
                if (messageAdapter.getItem(index).getCommentId().equals(draft.getMessage())) {
                    messageAdapter.getItem(index).setLikeCount((int) progress);
                    disposables2.add(
                            Observable.just(index).observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(this::refreshItemAfterProgress, Throwable::printStackTrace)
                    );
                }
            }
        }

        private void refreshItemAfterSuccess(Integer index) throws Throwable {
            messageAdapter.notifyItemChanged(index);
        }
    }

    /**
     * 消息插入后刷新列表
     *
     * @param result 插入结果
     * @throws Throwable 异常
     */
    private void refreshAdapter(Boolean result) throws Throwable {
        // Emitted once per inserted history row, so the whole list is rebound after each insert.
        messageAdapter.notifyDataSetChanged();

    }

    /**
     * Adds time divider rows to one page, then inserts it at the top of the adapter one row at a
     * time. historyCount, the row count before insertion, lets scrollToLatest keep the view in
     * place for an older page.
     */
    public void onHistoryLoaded(boolean isLatest, List<ChatMessageBean> messageBeans) {

        int historyCount = messageAdapter.getDataCount();
        if (messageBeans != null && messageBeans.size() != 0) {
            // With two or more messages, insertTimeStamps scans the page down from its last index
            // and inserts divider rows where needsTimeDivider says so.
            if (messageBeans.size() > 1) {
                insertTimeStamps(messageBeans, messageBeans.size() - 1);
            }
            // 在末尾添加一个时间戳
            ChatMessageBean stamp = new ChatMessageBean();
            stamp.author = UserManager.getInstance().getUser();
            MessageExtBean timeStamp = new MessageExtBean();
            timeStamp.setType(1001);
            stamp.ext = timeStamp;
            stamp.createTime = messageBeans.get(messageBeans.size() - 1).getCreateTime();
            messageBeans.add(messageBeans.size(), stamp);

        }

        // A null page becomes an empty stream, so the scroll step still runs on completion.
        disposables2.add(Observable.fromIterable(messageBeans == null ? Collections.emptyList() : messageBeans) // 将数据转换成流
                // 在主线程中逐条插入
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(this::prependMessage)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(() -> {
                    // doOnComplete runs after every row is inserted, so the scroll targets the
                    // final row count.
                    scrollToLatest(isLatest, historyCount);
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::refreshAdapter, Throwable::printStackTrace));
    }

    /**
     * For an older page (havePre false) it scrolls to getDataCount() - historyCount, the row that
     * was at the top before the insert: 30 rows plus 12 new gives 42 - 30 = 12. Otherwise it jumps
     * to the last row. A layout manager that is not this LinearLayoutManager is ignored.
     */
    private void scrollToLatest(boolean havePre, int historyCount) throws Throwable {
        if (!havePre) {
            if (messageList.getLayoutManager() == null ||
                    !(messageList.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            ((LinearLayoutManager) messageList.getLayoutManager())
                    .scrollToPositionWithOffset(messageAdapter.getDataCount() - historyCount, 0);
        } else {
            if (messageList.getLayoutManager() == null ||
                    !(messageList.getLayoutManager() instanceof LinearLayoutManager)) {
                return;
            }
            ((LinearLayoutManager) messageList.getLayoutManager())
                    .scrollToPositionWithOffset(messageAdapter.getDataCount() - 1, 0);
        }
    }

    /**
     * 插入到列表头部
     *
     * @param messageBean 消息
     * @return false
     * @throws Throwable 异常
     */
    private Boolean prependMessage(ChatMessageBean messageBean) throws Throwable {
        // Returns false only to give map a value; refreshAdapter ignores it.
        messageAdapter.insertItem(0, messageBean);
        return false;
    }

    /**
     * 新消息
     *
     * @param typeId       消息的类型
     * @param messageJson  消息内容
     */
    private void onNewMessageReceived(int typeId, JsonElement messageJson) {
        // Live messages are dropped entirely while autoScroll is false.
        if (!autoScroll) {
            return;
        }
        // 转换成消息
        ChatMessageBean messageBean = GsonProvider.createGson().fromJson(messageJson, ChatMessageBean.class);
        // Skips the echo of a message this device sent: it has the signed-in user's id and an ext
        // deviceId equal to this screen's hashed deviceId. That row was already added by
        // sendMessage and is kept up to date by MessageListener.
        if (messageBean.getAuthor() != null &&
                messageBean.getAuthor().getUserId().equals(UserManager.getInstance().getUser().getUserId()) &&
                messageBean.getExt() != null &&
                !TextUtils.isEmpty(messageBean.getExt().getDeviceId()) &&
                messageBean.getExt().getDeviceId().equals(deviceId)) {
            // 如果是本设备发送的消息则不进行添加
            return;
        }
        // contains relies on ChatMessageBean's equals, so a message already in the list is not
        // added a second time.
        if (messageAdapter.getItems() != null
                &&
                messageAdapter.getItems().contains(messageBean)) {
            return;
        }
        // The row is added here, and the insert notification is posted to the main thread.
        messageAdapter.addItem(messageBean);
        disposables2.add(
                Observable.just(messageBean)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onMessageAdded, Throwable::printStackTrace)
        );
    }

    /**
     * 已经添加的新消息
     *
     * @param messageBean - 消息
     * @throws Throwable - 异常
     */
    private void onMessageAdded(ChatMessageBean messageBean) throws Throwable {
        // Auto-scrolls only when more than 8 rows lie between the first visible row and the end.
        // With 50 rows and row 45 first visible the gap is 5 and the view stays; with row 30 first
        // visible the gap is 20 and it scrolls to the newest row. The insert notification for the
        // row added in onNewMessageReceived follows.
        int lastClick = layoutManager.findFirstVisibleItemPosition();
        // 是否需要自动跳转
        if (messageAdapter.getDataCount() - lastClick > 8) {
            messageList.smoothScrollToPosition(messageAdapter.getDataCount() - 1);
        }
        messageAdapter.notifyItemInserted(messageAdapter.getDataCount() - 1);
    }

    /**
     * Removes the row named by a type 10302 event. The loop does not break, so the last row with
     * that commentId wins; position stays -1 when none matches, and removeMessageAt ignores that.
     */
    private void onMessageRecalled(int typeId, JsonElement messageJson) {

        ChatMessageBean messageBean = GsonProvider.createGson().fromJson(messageJson, ChatMessageBean.class);
        int position = -1;
        for (int index = 0; index < messageAdapter.getDataCount(); index++) {
            if (messageBean.getCommentId().equals(messageAdapter.getItem(index).getCommentId())) {
                position = index;
            }
        }
        disposables2.add(
                Observable.just(position)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::removeMessageAt, Throwable::printStackTrace)
        );
    }

    private void removeMessageAt(Integer position) throws Throwable {
        // Positions outside the current list are ignored, because the list can change between the
        // search and this main-thread step.
        if (position < 0 || position >= messageAdapter.getDataCount()) {
            return;
        }
        // intValue() selects List.remove(int); passing the Integer itself would call
        // remove(Object) and remove nothing.
        messageAdapter.getItems().remove(position.intValue());
        messageAdapter.notifyItemRemoved(position);
    }

    /**
     * Handles type 10304 the same way, but keeps the row and sets its ext type to 6 through
     * markMessageRevoked.
     */
    private void onMessageStatusChanged(int typeId, JsonElement messageJson) {
        ChatMessageBean messageBean = GsonProvider.createGson().fromJson(messageJson, ChatMessageBean.class);
        int position = -1;
        for (int index = 0; index < messageAdapter.getDataCount(); index++) {
            if (messageBean.getCommentId().equals(messageAdapter.getItem(index).getCommentId())) {
                position = index;
            }
        }
        disposables2.add(
                Observable.just(position)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::markMessageRevoked, Throwable::printStackTrace)
        );

    }

    private void markMessageRevoked(Integer position) throws Throwable {
        // Out-of-range positions, including -1 from a failed search, are ignored.
        if (position < 0 || position >= messageAdapter.getDataCount()) {
            return;
        }
        messageAdapter.getItems().get(position).getExt().setType(6);
        messageAdapter.notifyItemChanged(position);
    }

    /**
     * 跳转媒体预览
     *
     * @param view     点击的视图
     * @param position 消息位置
     */
    public final void previewMedia(View view, int position) {
        // Collects media around the clicked row for ComplexMediaActivity. Walking back from the
        // clicked row to row 0, it puts each row's videos, or its images when it has no video
        // list, at the front. It skips rows without ext and stops once more than
        // PREVIEW_BEFORE_LIMIT entries are held.
        ArrayList<Object> mediaList = new ArrayList<>();
        for (int scrollIndex = position; scrollIndex > -1; scrollIndex--) {
            if (messageAdapter.getItem(scrollIndex).getExt() == null) {
                continue;
            }

            if (messageAdapter.getItem(scrollIndex).getExt().getVideos() != null) {
                mediaList.addAll(
                        0,
                        messageAdapter.getItem(scrollIndex).getExt().getVideos()
                );
            } else if (messageAdapter.getItem(scrollIndex).getExt().getImages() != null) {
                mediaList.addAll(
                        0,
                        messageAdapter.getItem(scrollIndex).getExt().getImages()
                );
            }
            if (mediaList.size() > PREVIEW_BEFORE_LIMIT) {
                break;
            }
        }
        // index is the last entry gathered so far, which is the clicked row's last media item when
        // that row has media. For example, with 2 images in row 0, no ext in row 1 and a video in
        // the clicked row 2, the list is [img, img, video] and index is 2.
        int index = mediaList.size() - 1;

        // Rows after the click are appended in order until the whole list holds more than 40
        // entries.
        for (int scrollIndex = position + 1; scrollIndex < messageAdapter.getDataCount(); scrollIndex++) {
            if (messageAdapter.getItem(scrollIndex).getExt() == null) {
                continue;
            }

            if (messageAdapter.getItem(scrollIndex).getExt().getVideos() != null) {
                mediaList.addAll(
                        messageAdapter.getItem(scrollIndex).getExt().getVideos()
                );
            } else if (messageAdapter.getItem(scrollIndex).getExt().getImages() != null) {
                mediaList.addAll(
                        messageAdapter.getItem(scrollIndex).getExt().getImages()
                );
            }
            if (mediaList.size() > 40) {
                break;
            }
        }

        Intent intent = new Intent(activity, ComplexMediaActivity.class);
        intent.putExtra("list", mediaList);
        intent.putExtra("position", index);
        // The clicked view is the shared element named "images", animated with the Drawee
        // transitions set up in onCreate.
        startActivity(intent, ActivityOptionsCompat.makeSceneTransitionAnimation(
                activity,
                view,
                "images"
        ).toBundle());
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.ivb_enter:
                // Nothing opens until loadClassDetail has stored groupClass. groupType 1, 2 and 3
                // open the hobby detail, class detail and theme screens; any other value does
                // nothing.
                if (groupClass == null) {
                    break;
                }
                if (groupClass.getGroupType() == 1) {
                    Intent intent = new Intent(activity, HobbyDetailActivity.class);
                    intent.putExtra("interest", groupClass);
                    intent.putExtra("isFromChat", true);
                    activity.startActivity(intent);
                } else if (groupClass.getGroupType() == 2) {
                    Intent intent = new Intent(activity, ClassDetailActivity.class);
                    intent.putExtra("interest", groupClass);
                    intent.putExtra("isFromChat", true);
                    startActivity(intent);
                } else if (groupClass.getGroupType() == 3) {
                    Intent intent = new Intent(activity, ThemeActivity.class);
                    intent.putExtra("activityId", groupClass.getGroupId());
                    activity.startActivity(intent);
                }
                break;
            case R.id.btn_more:
                openMediaPicker();
                break;
            case R.id.btn_expression:

                // Re-anchors the bottom bar's bottom edge to the top of the expression panel
                // before toggling, so the bar sits above the panel.
                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout);
                constraintSet.connect(R.id.layout_bottom, ConstraintSet.BOTTOM, R.id.expression_widget, ConstraintSet.TOP);
                constraintSet.applyTo(rootLayout);

                voiceWidget.setVisibility(View.GONE);
                voiceButton.setSelected(false);
                // A second tap closes the panel and brings the keyboard back; the first tap opens
                // it and hides the keyboard. The voice panel is closed either way.
                if (expressionButton.isSelected()) {
                    expressionButton.setSelected(false);
                    expressionWidget.setVisibility(View.GONE);
                    new KeyboardUtils().showKeyboard(inputEdit);
                } else {
                    expressionButton.setSelected(true);
                    expressionWidget.setVisibility(View.VISIBLE);
                    new KeyboardUtils().hideKeyboard(inputEdit);
                }
                // The scroll is posted so it runs after the constraint change has been laid out.
                bottomLayout.post(
                        this::scrollToBottomSmooth
                );
                break;
            case R.id.btn_voice:
                // On API 23 and later, a missing RECORD_AUDIO permission triggers a request and
                // ends the tap without opening the panel.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{
                                Manifest.permission.RECORD_AUDIO
                        }, REQUEST_CODE_RECORD_AUDIO);
                        return;
                    }
                }
                // Re-anchors the bar in the same way against the voice widget. The keyboard is
                // always hidden here and the voice panel toggles.
                constraintSet = new ConstraintSet();
                constraintSet.clone(rootLayout);
                constraintSet.connect(R.id.layout_bottom, ConstraintSet.BOTTOM, R.id.widget_record_voice, ConstraintSet.TOP);
                constraintSet.applyTo(rootLayout);

                expressionWidget.setVisibility(View.GONE);
                expressionButton.setSelected(false);
                new KeyboardUtils().hideKeyboard(inputEdit);
                if (voiceButton.isSelected()) {
                    voiceButton.setSelected(false);
                    voiceWidget.setVisibility(View.GONE);
                } else {
                    voiceButton.setSelected(true);
                    voiceWidget.setVisibility(View.VISIBLE);
                }
                bottomLayout.post(
                        this::smoothScrollToBottom
                );
                break;
            case R.id.btn_send:
                sendMessage(1, null, null, null);
                break;
            default:
                // Any other clicked view only hides the keyboard.
                new KeyboardUtils().hideKeyboard(inputEdit);
                break;

        }
    }

    /**
     * 平滑滚动到底部
     */
    private void smoothScrollToBottom() {
        // Scrolls to the newest row when the list has any; unlike the keyboard listener's scroll,
        // it ignores autoScroll.
        if (messageAdapter.getDataCount() > 0) {
            messageList.smoothScrollToPosition(
                    messageAdapter.getDataCount() - 1
            );
        }
    }

    /**
     * 平滑滚动到底部
     */
    private void scrollToBottomSmooth() {
        // Same as smoothScrollToBottom; this one is posted by the expression button.
        if (messageAdapter.getDataCount() > 0) {
            messageList.smoothScrollToPosition(
                    messageAdapter.getDataCount() - 1
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_MEDIA:
                onMediaPicked(data);
                break;
            case REQUEST_CODE_EDIT_VIDEO:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    String videoPath = data.getStringExtra("video");
                    String coverPath = data.getStringExtra("image");
                    // Missing trim bounds default to -1, which gives a duration of 0. With start
                    // 2000 and end 9000 the VideoBean duration is 7000, in the same unit.
                    long startTime = data.getLongExtra("startTime", -1L);
                    long endTime = data.getLongExtra("endTime", -1L);
                    VideoBean videoCardBean = new VideoBean(
                            coverPath,
                            videoPath,
                            startTime,
                            endTime - startTime
                    );
                    // A missing width or height stays 0.
                    videoCardBean.width = data.getIntExtra("width", 0);
                    videoCardBean.height = data.getIntExtra("height", 0);
                    sendMessage(4, null, null, videoCardBean);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // While the voice panel is visible, Back acts as a tap on the voice button, which closes
        // the panel, instead of leaving the screen.
        if (voiceWidget != null) {
            if (voiceWidget.getVisibility() == View.VISIBLE) {
                findViewById(R.id.btn_voice)
                        .callOnClick();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * 添加时间戳
     *
     * @param listItems 列表数据
     * @param position  位置
     */
    public void insertTimeStamps(List<ChatMessageBean> listItems, int position) {
        // Walks the page from position down to 1, comparing each item with the one before it. At
        // the first pair that needs a divider, a type 1001 row carrying the earlier item's
        // createTime goes between them, and the search continues by recursion from index - 1. For
        // example, [a, b, c] with a divider due between b and c becomes [a, b, S, c], and the next
        // call compares b with a.
        int childIndex = position;
        for (int index = position; index > 0; index--) {
            if (messageAdapter.needsTimeDivider(
                    listItems.get(index),
                    listItems.get(index - 1)
            )) {
                ChatMessageBean stamp = new ChatMessageBean();
                stamp.author = UserManager.getInstance().getUser();
                MessageExtBean timeStamp = new MessageExtBean();
                // 时间戳条目
                timeStamp.setType(1001);
                stamp.ext = timeStamp;
                stamp.createTime = listItems.get(index - 1).getCreateTime();
                // Inserting at index shifts only the items from index upward, so the indexes still
                // to be scanned below are unaffected.
                listItems.add(index, stamp);
                childIndex = index - 1;
                break;
            }
            // Without a divider, childIndex reaches 0 by the end of the loop, which stops the
            // recursion. Each call handles one divider, so recursion depth grows with the number
            // of dividers in the page.
            childIndex--;
        }
        if (childIndex > 0) {
            insertTimeStamps(listItems, childIndex);
        }
    }

    /**
     * 上传消息
     *
     * @param messageBean 评论信息
     */
    public void uploadMessage(ChatMessageBean messageBean) {
        // Wraps the row in a ContentDraft built from 7 and the row's commentId, the key
        // MessageListener later matches rows by. Content is sent only when non-empty. Any media
        // lists and mention map are copied into the draft before it is enqueued on
        // MessageExtProcessor, whose callbacks reach MessageListener.
        ContentDraft draft = new ContentDraft(7, messageBean.getCommentId());
        draft.summary = deviceId; // 标记当前设备
        if (!TextUtils.isEmpty(messageBean.getContent())) {
            draft.putHeader("content", messageBean.getContent());
        }
        draft.putHeader("contentId", groupId);
        draft.putHeader("businessId", CHAT_BUSINESS_ID);
        if (messageBean.getExt() != null) {
            if (messageBean.getExt().getVideos() != null) {
                draft.videos = messageBean.getExt().getVideos();
            }
            if (messageBean.getExt().getImages() != null) {
                draft.images = messageBean.getExt().getImages();
            }
            if (messageBean.getExt().getAudios() != null) {
                draft.audios = messageBean.getExt().getAudios();
            }
            if (messageBean.getExt().getMentionMap() != null) {
                draft.extras = messageBean.getExt().getMentionMap();
            }
        }
        MessageExtProcessor.getInstance().enqueue(draft);
    }

    /**
     * Encodes on a background scheduler through encodeVoiceFile and sends the result on the main
     * thread. An empty box still reaches sendMessage as a voice row whose audio is null.
     */
    public final void sendVoice(File file) {
        disposables2.add(
                ((Observable<File>) SchedulerTransformer.subscribeOnBackground(Observable.just(file)))
                        .map(this::encodeVoiceFile)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::sendAudioResult)
        );
    }

    /**
     * Re-encodes the raw recording into a new .m4a file in the external cache under voice, named
     * by the current time. If getCacheFile returns null, the result is an empty box.
     */
    private NullableBox<AudioBean> encodeVoiceFile(File file) throws Throwable {
        ExternalCacheHelper cacheHelper = new ExternalCacheHelper();
        File audioFile = cacheHelper.getCacheFile(
                getApplicationContext(),
                "voice",
                System.currentTimeMillis() + ".m4a"
        );
        if (audioFile == null) {
            return new NullableBox<>(null);
        }
        AudioBean audioBean = new AudioBean();
        audioBean.audio = audioFile.getPath();
        M4aCodec encoder = new M4aCodec(44100, 2, 128000);
        encoder.outputPath = audioFile.getPath();
        RandomAccessFile randomAccessFile = null;
        try {
            encoder.start();
            // 逐段读取录音数据并编码
            randomAccessFile = new RandomAccessFile(file, "r");
            DataRecord dataRecord;
            // Reads DataRecord chunks from the recording and feeds each payload to the encoder
            // until a record reports a length of 0 or less.
            while (true) {
                dataRecord = new DataRecord();
                dataRecord.read(randomAccessFile);
                if (dataRecord.length <= 0) {
                    break;
                }
                encoder.writeSamples(dataRecord.payload, dataRecord.length, 0.0F, 0L);
            }
            // The duration comes from the timestamp of the last record read, the one that ended
            // the loop.
            audioBean.duration = dataRecord.timestamp;
            encoder.close();
            return new NullableBox<>(audioBean);
        } catch (Exception e) {
            // 读取或编码失败时关闭编码器并返回空结果
            encoder.close();
        } finally {
            try {
                if (randomAccessFile != null)
                    randomAccessFile.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached only after the catch, so a failed read or encode gives an empty box; the finally
        // block closes the recording file in every case.
        return new NullableBox<>(null);
    }

    private void sendAudioResult(NullableBox<AudioBean> audioBean) throws Throwable {
        sendMessage(3, audioBean.getValue(), null, null);
    }

    // 停止语音播放
    public final void stopVoicePlaying() {
        // Does nothing when no row is marked. Otherwise it clears the mark, redraws the row and
        // resets playingPosition to -1.
        if (playingPosition != -1 && messageAdapter.getItem(playingPosition) != null) {
            messageAdapter.getItem(playingPosition).setLiked(false);
            messageAdapter.notifyItemChanged(playingPosition);
            playingPosition = -1;
        }
    }

    /**
     * A content URI asks the ContentResolver; any other scheme derives the type from the URL's
     * file extension, lowercased for MimeTypeMap. Either path can return null, for example for a
     * file with no extension.
     */
    public final String getMimeType(Uri uri) {
        String mimeType;
        if (Objects.equals(uri.getScheme(), ContentResolver.SCHEME_CONTENT)) {
            ContentResolver cr = activity.getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    fileExtension.toLowerCase()
            );
        }
        return mimeType;
    }


}
