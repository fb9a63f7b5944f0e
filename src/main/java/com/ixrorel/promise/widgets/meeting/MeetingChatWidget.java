/*
 * Shows a meeting's comment list and the bar used to write and send comments. bind stores the
 * lesson, child, group and live timing, then loads the first page of comments. After that,
 * comments pushed by the chat dispatcher are inserted at the top, skipping any already in the
 * adapter. The input button shows text set by setPlaceholder and forwards taps to OnChatListener,
 * while the send button posts that text. A comment arriving while this view is hidden raises a
 * MeetingRedPointEvent for the control bar's unread dot.
 */
package com.ixrorel.promise.widgets.meeting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.analysis.bean.LiveBean;
import app.api.CommentByContentIdRequest;
import app.chat.ChatClient;
import app.chat.ChatListener;
import app.dimen.DensityUtils;
import app.http.CommentCreateRequest;
import app.json.GsonProvider;
import app.live.comment.LiveCommentAdapter;
import meetingevent.MeetingRedPointEvent;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.recycler.StartSpacingDecoration;
import app.response.ResponseDataBean;
import toast.ToastUtil;
import user.UserManager;

import com.ixrorel.basic.recycler.LinearLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.AuthorBean;
import com.ixrorel.promise.beans.LiveCommentBean;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.ImageButton;
import com.google.gson.JsonElement;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class MeetingChatWidget extends FrameLayout implements View.OnClickListener {

    public RecyclerView recyclerView;
    public LiveCommentAdapter adapter;
    public Button inputButton;
    public LessonBean lesson;
    public ChildBean child;
    public OnChatListener chatListener;
    public ChatListener commentListener;
    public String groupId;

    public MeetingChatWidget(@NonNull Context context) {
        this(context, null);
    }

    public MeetingChatWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setId(R.id.widget_chat);
        LayoutInflater.from(context).inflate(R.layout.widget_meeting_chat, this, true);
        initViews();
        // Registration happens once here and is undone in onDetachedFromWindow.
        registerEventListeners();
    }

    public List<AuthorBean> authors = new ArrayList<>();

    /**
     * Only getLiveBeginTime is read, to compute the viewTime sent with a comment.
     */
    public LiveBean viewTimer;

    public final void initViews() {
        recyclerView = findViewById(R.id.recycler_view);
        inputButton = findViewById(R.id.btn_input);
        ImageButton sendButton = findViewById(R.id.ivb_send);
        inputButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        adapter = new LiveCommentAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, true));
        // 6 dp of spacing, converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new StartSpacingDecoration(RecyclerView.VERTICAL, DensityUtils.dpToPxInt(getContext(), 6)));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Must be called before anything is sent, because getComments and sendComment do nothing while
     * lesson is null.
     */
    public void bind(LessonBean lessonBean, ChildBean child, String groupId, LiveBean viewTime) {
        this.lesson = lessonBean;
        this.child = child;
        this.groupId = groupId;
        this.viewTimer = viewTime;
        getComments();
    }

    /**
     * Requests the first page: cursor 0 and at most 20 comments for the lesson and group. Results
     * are appended to the adapter and the list scrolls to position 0. A null list or a failure
     * changes nothing.
     */
    private void getComments() {
        if (lesson == null) {
            return;
        }
        BaseRequest baseRequest = new CommentByContentIdRequest(true);
        baseRequest.addHeader("contentId", lesson.getContentId());
        baseRequest.addHeader("limit", "20");
        baseRequest.addHeader("groupId", groupId);
        baseRequest.addHeader("cursor", "0");
        HttpTool.requestWithCallback(baseRequest, new ResponseCallback<ResponseDataBean<LiveCommentBean>>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(ResponseDataBean<LiveCommentBean> data) {
                if (data.getList() == null) {
                    return;
                }
                adapter.addAllItems(data.getList());
                adapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(0);
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String message) {

            }
        });
    }

    public void setOnChatListener(OnChatListener chatListener) {
        this.chatListener = chatListener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Taps hand the current text to the listener, or an empty string while the placeholder is
        // shown, so the placeholder is never passed on as text.
        if (id == R.id.btn_input) {
            if (chatListener != null) {
                if (inputButton.getText().equals("说点什么")) {
                    chatListener.onSend("");
                    return;
                }
                chatListener.onSend(inputButton.getText().toString());
            }
        } else if (id == R.id.ivb_send) {
            sendComment();
        }
    }

    /**
     * Sends nothing while unbound, while the placeholder is shown, or when the text is only
     * whitespace; for example, "  hi " is sent as "hi". Requires the lesson's teacher, whose
     * displayId goes into the params.
     */
    public final void sendComment() {
        if (lesson == null || inputButton.getText().toString().equals("说点什么")) {
            return;
        }
        String content = inputButton.getText().toString().trim();
        if (content.length() == 0) {
            return;
        }
        CommentCreateRequest baseRequest = new CommentCreateRequest(true);
        baseRequest.addHeader("businessId", "60012");
        baseRequest.setCommentCreateParams(lesson.getContentId(), lesson.getTeacher().getDisplayId(), content);
        // viewTime is the number of milliseconds since the live began; a begin time 90,000 ms
        // before now gives "90000". It is left out when no begin time above 0 is known.
        if (viewTimer != null && viewTimer.getLiveBeginTime() > 0) {
            baseRequest.addHeader("viewTime", String.valueOf(System.currentTimeMillis() - viewTimer.getLiveBeginTime()));
        }
        // ext is a JSON string built by hand. For child 7 without a group it is
        // {"live":1,"childId":7}; with a group, ,"groupId": and the group id are added before the
        // closing brace.
        if (UserManager.getInstance().getCurrentChild() != null) {
            if (TextUtils.isEmpty(groupId)) {
                baseRequest.addHeader("ext", new StringBuilder("{\"live\":1,\"childId\":").append(UserManager.getInstance().getCurrentChild().getChildId()).append("}").toString());
            } else {
                baseRequest.addHeader("ext", new StringBuilder("{\"live\":1,\"childId\":").append(UserManager.getInstance().getCurrentChild().getChildId()).append(",\"groupId\":").append(groupId).append("}").toString());
            }
        }
        HttpTool.requestWithCallback(baseRequest, new ResponseCallback<LiveCommentBean>() {
            @Override
            public void onStart(int requestCode) {

            }

            @Override
            public void onSuccess(LiveCommentBean data) {
                // Success only resets the input to the placeholder; the list is not updated here.
                inputButton.setText("说点什么");
            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onFailure(int code, String message) {
                ToastUtil.show(getContext(), message);
            }
        });
    }

    public ChatListener newCommentListener;

    /**
     * Decodes a pushed comment and drops it if an equal one (by LiveCommentBean equality) is
     * already listed, so a comment already loaded or received is not shown twice. Otherwise it
     * goes to position 0, the list scrolls there, and the unread dot is requested.
     */
    private void onNewComment(int type, JsonElement data) {
        LiveCommentBean comment = GsonProvider.createGson().fromJson(data, LiveCommentBean.class);

        if (adapter.getItems() != null) {
            if (adapter.getItems().contains(comment)) {
                return;
            }
        }

        adapter.insertItem(0, comment);
        adapter.notifyItemInserted(0);
        recyclerView.smoothScrollToPosition(0);
        requestShow();
    }

    /**
     * Handles dispatcher type 10303 the same way onNewComment handles 10300.
     */
    private void onPushedComment(int type, JsonElement data) {
        LiveCommentBean comment = GsonProvider.createGson().fromJson(data, LiveCommentBean.class);

        if (adapter.getItems() != null) {
            if (adapter.getItems().contains(comment)) {
                return;
            }
        }

        adapter.insertItem(0, comment);
        adapter.notifyItemInserted(0);
        recyclerView.smoothScrollToPosition(0);
        requestShow();
    }

    /**
     * Null or empty text restores the placeholder that onClick and sendComment test for.
     */
    public void setPlaceholder(String string) {
        if (!TextUtils.isEmpty(string)) {
            inputButton.setText(string);
        } else {
            inputButton.setText("说点什么");
        }
    }

    /**
     * The event is raised only while hidden; when the panel is visible, the new comment is already
     * on screen.
     */
    public final void requestShow() {
        if (this.getVisibility() != VISIBLE) {
            EventBus.getDefault().post(new MeetingRedPointEvent());
        }
    }

    /**
     * The listeners are kept in fields so that onDetachedFromWindow can unregister these same
     * instances.
     */
    public final void registerEventListeners() {
        ChatClient.getInstance()
                .getDispatcher()
                .register(10300, this.commentListener = this::onNewComment);
        ChatClient.getInstance()
                .getDispatcher()
                .register(10303, this.newCommentListener = this::onPushedComment);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ChatClient.getInstance()
                .getDispatcher()
                .unregister(10300, commentListener);
        ChatClient.getInstance()
                .getDispatcher()
                .unregister(10303, newCommentListener);
    }

    /**
     * Receives the current input text, or an empty string for the placeholder, when the input area
     * is tapped.
     */
    public interface OnChatListener {
        void onSend(String text);
    }
}
