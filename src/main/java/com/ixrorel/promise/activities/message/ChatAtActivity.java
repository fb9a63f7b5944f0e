/*
 * Group chat screen that extends ChatActivity with @mentions and with jumping to a message id that
 * mentioned the user. The id arrives as the atMsgContentId extra set by start or startForResult
 * and is read in shouldInitData; a scroll listener shows the mention card while that message is
 * not fully on screen, and tapping the card runs loadAtMessages, which reloads the list around
 * that id and scrolls to it. Typing goes through a TextWatcher into onAtTextChanged, which opens
 * and filters the member dialog after an @, and a chosen member or a long-pressed avatar becomes a
 * MentionSpan via insertMention. sendMessage gathers those spans into the outgoing message and,
 * when the list shows an older window, reloads the newest page before showing the sent message.
 */
package com.ixrorel.promise.activities.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.chat.GetCommentListByCursorRequest;
import app.event2.ChatMessageBean;
import app.event2.CursorPageBean;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.params.BaseRequest;
import app.util.MentionHelper;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.beans.message.MessageExtBean;
import com.ixrorel.promise.widgets.ChatUserDialogWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import mention.MentionSpan;

import user.UserManager;

/**
 * 群聊@消息
 */
public class ChatAtActivity extends ChatActivity implements ChatUserDialogWidget.OnUserClickListener {

    public CardView atCard;
    public ChatUserDialogWidget userDialog;
    public long atMsgId;
    /**
     * Set once the mention card has been shown or the target message has scrolled fully into view,
     * so scrolling shows the card at most once.
     */
    public boolean atShown;// @消息提示已处理
    /**
     * Text index just after the @ that opened the member dialog, or the cursor position for an
     * avatar long press; insertMention places the span relative to it.
     */
    public int atStart;
    /**
     * Length of the keyword typed after atStart, kept as a running sum of characters added minus
     * characters replaced.
     */
    public int atLength;

    // ── 静态工厂 ───────────────────────────────────────────────────────────────────

    public static void start(Context context, String groupId, String teamName, long atMsgId) {
        // -100 is below zero, so startForResult falls through to a plain startActivity.
        startForResult(context, groupId, teamName, atMsgId, -100);
    }

    /**
     * teamName is stored under the businessId extra. A result is requested only when requestCode
     * is zero or more and the context is an Activity; otherwise the screen is started without a
     * result.
     */
    public static void startForResult(Context context, String groupId, String teamName, long atMsgId, int requestCode) {
        Intent intent = new Intent(context, ChatAtActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("businessId", teamName);
        intent.putExtra("atMsgContentId", atMsgId);
        if (requestCode >= 0 && context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, requestCode);
        } else {
            context.startActivity(intent);
        }
    }

    // ── Layout ────────────────────────────────────────────────────────────────────

    @Override
    public int getLayoutId() {
        return R.layout.activity_chat_at;
    }

    // ── 初始化 ─────────────────────────────────────────────────────────────────────

    @Override
    public void initViews() {
        super.initViews();
        userDialog = findViewById(R.id.user_widget);
        atCard = findViewById(R.id.have_at);
    }

    @Override
    public boolean shouldInitData() {
        // A missing extra yields 0, which keeps the mention card hidden because the scroll
        // listener needs atMsgId above 0. The id is stored before the superclass hook runs.
        long value = getIntent().getLongExtra("atMsgContentId", 0);
        atMsgId = value;
        return super.shouldInitData();
    }

    @Override
    public void initListeners() {
        super.initListeners();
        MentionHelper.attach(inputEdit);
        userDialog.setClickListener(this);
        atCard.setOnClickListener(this::onAtCardClicked);
        // Load-more on the message list fetches messages newer than latestCursor rather than older
        // history.
        messageAdapter.setLoadMoreListener(this::reloadLatest);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // before is passed where onAtTextChanged expects start, so that method's start
                // parameter holds the replaced length.
                dispatchTextChanged(ChatAtActivity.this, s, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        messageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private void hideAtCard() {
                getAtCard(ChatAtActivity.this).setVisibility(View.GONE);
            }

            private void showAtCard() {
                getAtCard(ChatAtActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (manager == null) {
                    return;
                }
                // Only fully visible rows count; the size check keeps get(i) inside the item list.
                int startPosition = manager.findFirstCompletelyVisibleItemPosition(),
                        endPosition = manager.findLastCompletelyVisibleItemPosition();
                if (startPosition >= 0 && endPosition >= 0 &&
                        messageAdapter.getItems() != null &&
                        messageAdapter.getItems().size() > endPosition) {
                    for (int i = startPosition; i <= endPosition; i++) {
                        ChatMessageBean messageBean = messageAdapter.getItems().get(i);
                        // Comment ids are strings, so the numeric target id is compared as text.
                        if (messageBean.getCommentId() == null ||
                                !messageBean.getCommentId().equals(String.valueOf(getAtMsgId(ChatAtActivity.this)))) {
                            continue;
                        }
                        // Target visible: mark it handled and hide the card; the change is posted
                        // so it runs after this scroll callback returns.
                        atShown = true;
                        atCard.post(this::hideAtCard);
                        return;
                    }
                }
                // Target not visible: show the card once, and only when a target id exists and the
                // card has not been handled yet.
                if (!isAtShown(ChatAtActivity.this) && atMsgId > 0) {
                    atShown = true;
                    atCard.post(this::showAtCard);
                }
            }
        });
    }

    @Override
    public void onItemLongClick(int position, View targetView, int adapterPosition) {
        switch (targetView.getId()) {
            case R.id.iv_avatar:
                /* @某人 */
                ChatMessageBean messageBean = messageAdapter.getItem(adapterPosition);
                // Long press on an avatar mentions its author; missing author data or the user's
                // own message inserts nothing.
                if (messageBean == null || messageBean.getAuthor() == null) {
                    return;
                }
                if (messageBean.getAuthor().getUserId().equals(UserManager.getInstance().getCurrentUser().getUserId())) {
                    return;
                }
                MentionSpan mentionSpan = new MentionSpan();
                mentionSpan.userId = messageBean.getAuthor().getUserId();
                mentionSpan.name = messageBean.getAuthor().getDisplayName();
                // The cursor position becomes the insertion point, and passing true makes
                // insertMention insert there without deleting any @.
                atStart = inputEdit.getSelectionStart();
                insertMention(mentionSpan, true);
                break;
            default:
                super.onItemLongClick(position, targetView, adapterPosition);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // An open member dialog is closed first, so back dismisses it instead of leaving the
        // screen.
        if (userDialog.isContentVisible()) {
            userDialog.hideWithTransition();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void sendMessage(int type, AudioBean audioBean, ImageBean imageBean, VideoBean videoBean) {
        ChatMessageBean messageBean = new ChatMessageBean();
        messageBean.author = UserManager.getInstance().getCurrentUser();
        messageBean.contentId = groupId;
        MessageExtBean ext = new MessageExtBean();
        // Mentions are collected before case 1 clears the input, because clearing the text also
        // drops its spans.
        ext.setMentionMap(collectMentions());
        messageBean.ext = ext;
        // Type 1 takes the typed text and clears the box, 3 attaches the audio, 2 the image and 4
        // the video, with replyCount set to 1 for image and video; any other type goes out with
        // only the mention map.
        switch (type) {
            case 1:
                messageBean.content = inputEdit.getText().toString();
                messageBean.ext.setType(1);
                inputEdit.setText("");
                break;
            case 3:
                ext.setAudios(Collections.singletonList(audioBean));
                messageBean.ext.setType(3);
                break;
            case 2:
                ArrayList<ImageBean> imageBeans = new ArrayList<>();
                imageBeans.add(imageBean);
                messageBean.ext.setImages(imageBeans);
                messageBean.ext.setType(2);
                messageBean.replyCount = 1;
                break;
            case 4:
                ArrayList<VideoBean> videoBeans = new ArrayList<>();
                videoBeans.add(videoBean);
                messageBean.ext.setVideos(videoBeans);
                messageBean.ext.setType(4);
                messageBean.replyCount = 1;
                break;
            default:
                break;
        }
        // The local commentId is the send time in milliseconds as text.
        messageBean.createTime = System.currentTimeMillis();
        messageBean.commentId = String.valueOf(System.currentTimeMillis());
        if (messageBean.ext != null) {
            messageBean.ext.setDeviceId(deviceId);
        }
        uploadMessage(messageBean);
        // With autoScroll on, the sent message is appended and scrolled to. It is off after
        // loadAtMessages has replaced the list with the window around a mention, so the newest
        // page is requested with cursor 0 instead.
        if (autoScroll) {
            messageAdapter.addItem(messageBean);
            messageAdapter.notifyItemInserted(messageAdapter.getDataCount() - 1);
            messageList.smoothScrollToPosition(messageAdapter.getDataCount());
        } else {
            messageAdapter.setNoMore(false);
            // The old cursor is kept so a failed reload can restore it.
            final long previousOldestCursor = oldestCursor;
            oldestCursor = 0;
            BaseRequest request = new GetCommentListByCursorRequest(true);
            request.addHeader("contentId", groupId);
            request.addHeader("businessId", CHAT_BUSINESS_ID);
            request.addHeader("cursor", String.valueOf(oldestCursor));
            disposables2.add(HttpTool.requestWithCallback(
                    request,
                    new ResponseCallback<CursorPageBean<ChatMessageBean>>() {

                        @Override
                        public void onStart(int totalLength) {

                        }

                        @Override
                        public void onSuccess(CursorPageBean<ChatMessageBean> cursorPageBean) {
                            oldestCursor = cursorPageBean.getCursor();
                            autoScroll = true;
                            messageAdapter.clearItems();// 清空之前的消息
                            messageAdapter.notifyDataSetChanged();
                            // The list is rebuilt from the fetched page with the sent message at
                            // index 0 of that page before onHistoryLoaded receives it, and
                            // autoScroll is switched back on.
                            cursorPageBean.getList().add(0, messageBean);
                            onHistoryLoaded(true, cursorPageBean.getList());
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // On failure the cursor is restored and the sent message is appended
                            // to the current list, as in the autoScroll case.
                            oldestCursor = previousOldestCursor;
                            autoScroll = true;
                            messageAdapter.addItem(messageBean);
                            messageAdapter.notifyItemInserted(messageAdapter.getDataCount() - 1);
                            messageList.smoothScrollToPosition(messageAdapter.getDataCount());
                        }

                        @Override
                        public void onProgress(int progress) {

                        }
                    }
            ));
        }
    }

    @Override
    public void loadMessages(boolean refresh, boolean loadHistory) {
        BaseRequest request = new GetCommentListByCursorRequest(true);
        request.addHeader("contentId", groupId);
        request.addHeader("businessId", CHAT_BUSINESS_ID);
        // History pages go backwards from oldestCursor via the cursor header; newer pages go
        // forward from latestCursor via preCursor, and each branch advances only its own cursor.
        if (loadHistory) {
            request.addHeader("cursor", String.valueOf(oldestCursor));
        } else {
            request.addHeader("preCursor", String.valueOf(latestCursor));
        }
        disposables2.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<CursorPageBean<ChatMessageBean>>() {
                    @Override
                    public void onStart(int totalLength) {

                    }

                    @Override
                    public void onSuccess(CursorPageBean<ChatMessageBean> cursorPageBean) {
                        if (loadHistory) {
                            oldestCursor = cursorPageBean.getCursor();
                            onHistoryLoaded(refresh, cursorPageBean.getList());
                        } else {
                            latestCursor = cursorPageBean.getPreCursor();
                            /* 在列表开头插入时间条目 */
                            if (cursorPageBean.getList() != null && cursorPageBean.getList().size() != 0) {
                                // insertTimeStamps runs only when the page holds two or more
                                // messages; the type-1001 item placed first takes the createTime
                                // of the page's last element.
                                if (cursorPageBean.getList().size() > 1) {
                                    int timePosition = cursorPageBean.getList().size() - 1;
                                    insertTimeStamps(cursorPageBean.getList(), timePosition);
                                }
                                ChatMessageBean messageBean = new ChatMessageBean();
                                messageBean.author = UserManager.getInstance().getCurrentUser();
                                messageBean.ext = new MessageExtBean();
                                messageBean.ext.setType(1001);
                                messageBean.createTime = cursorPageBean.getList().get(cursorPageBean.getList().size() - 1).getCreateTime();
                                cursorPageBean.getList().add(0, messageBean);
                            }
                            // New items are appended to the end and the whole list is redrawn.
                            messageAdapter.setNoMore(cursorPageBean.isHasMore());
                            messageAdapter.addAllItems(cursorPageBean.getList());
                            messageAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // A failed load turns autoScroll back on.
                        autoScroll = true;
                        messageAdapter.updateNoMore(false, true);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                }
        ));
    }

    // ── 插入@ ────────────────────────────────────────────────────────────────────

    public final void searchUsers(CharSequence keyword) {
        // Member search runs through the dialog scoped to this group, and its request is tracked
        // in disposables2 along with the screen's other calls.
        userDialog.loadUsers(groupId, keyword, disposables2);
    }

    @Override
    public void onUserSelected(MentionSpan mentionItem) {
        insertMention(mentionItem, false);
    }

    /**
     * showTransition false is the dialog path: the @ at atStart - 1 is deleted and the span goes
     * in its place; true is the long-press path: the span goes in at atStart with nothing deleted.
     * A space is appended to the end of the text either way. With text "hi @" and atStart 4, the
     * dialog path deletes index 3 and inserts the span at 3, giving "hi " plus the span plus a
     * space.
     */
    public void insertMention(MentionSpan mentionItem, boolean showTransition) {
        if (mentionItem == null) {
            return;
        }
        userDialog.hideWithTransition();
        // Spans can only be inserted into a SpannableStringBuilder, so any other Editable leaves
        // the text unchanged.
        if (!(inputEdit.getText() instanceof SpannableStringBuilder)) {
            return;
        }
        SpannableStringBuilder builder = (SpannableStringBuilder) inputEdit.getText();
        int startIndex = 0;
        if ((startIndex = atStart - 1) >= 0 && !showTransition) {
            int endIndex = atStart;
            builder.delete(startIndex, endIndex);
        }
        builder.insert(showTransition ? atStart : atStart - 1, MentionHelper.toSpannable(mentionItem)).append(" ");
    }

    public final void onAtTextChanged(CharSequence beforeText, int start, int count) {
        // Blank text or a cursor at the start closes the dialog; otherwise the character just
        // before the cursor decides what happens.
        if (beforeText == null || beforeText.toString().trim().length() <= 0 || inputEdit.getSelectionStart() <= 0) {
            userDialog.hideWithTransition();
            return;
        }
        int selectionStart = inputEdit.getSelectionStart();
        CharSequence charSequence = beforeText.subSequence(selectionStart - 1, selectionStart);
        // A fresh @ records the index after it as atStart, resets the keyword length and searches
        // with an empty keyword.
        if ("@".equals(charSequence.toString())) {
            atStart = selectionStart;
            atLength = 0;
            searchUsers("");
            return;
        }
        // Moving the cursor to or before atStart, for example by deleting the @, closes the
        // dialog.
        if (inputEdit.getSelectionStart() <= atStart) {
            userDialog.hideWithTransition();
            return;
        }

        if (!userDialog.isContentVisible()) {
            return;
        }
        // start holds the replaced length here, so the keyword grows by characters added minus
        // characters removed: typing "ab" after an @ with atStart 4 gives atLength 2 and a keyword
        // of the text from index 4 to 6.
        atLength = atLength + count - start;
        searchUsers(beforeText.subSequence(atStart, atStart + atLength));
    }

    private void onAtCardClicked(View view) {
        loadAtMessages();
    }

    public final void loadAtMessages() {
        // If the target is already in the list it is only scrolled to; otherwise the list is
        // reloaded around it.
        atCard.setVisibility(View.GONE);
        if (scrollToAtMessage()) {
            return;
        }
        // autoScroll, both cursors and the no-more flag are saved so a failed request can put them
        // all back; turning autoScroll off makes sendMessage reload the newest page before adding
        // its message.
        final boolean previousAutoScroll = autoScroll;
        autoScroll = false;
        final long previousLatestCursor = latestCursor;
        final long previousOldestCursor = oldestCursor;
        final boolean previousNoMore = messageAdapter.isNoMore();
        // Both cursors start at the target id, and the request asks for messages via preCursor
        // from it.
        latestCursor = atMsgId;
        oldestCursor = latestCursor;
        messageAdapter.setNoMore(true);
        BaseRequest request = new GetCommentListByCursorRequest(true);
        request.addHeader("contentId", groupId);
        request.addHeader("businessId", CHAT_BUSINESS_ID);
        request.addHeader("preCursor", String.valueOf(latestCursor));
        disposables2.add(HttpTool.requestWithCallback(
                request,
                new ResponseCallback<CursorPageBean<ChatMessageBean>>() {
                    @Override
                    public void onStart(int totalLength) {

                    }

                    @Override
                    public void onSuccess(CursorPageBean<ChatMessageBean> cursorPageBean) {
                        // The fetched page replaces the whole list and its cursors become the new
                        // bounds, then the target is scrolled to if the page holds it.
                        oldestCursor = cursorPageBean.getCursor();
                        latestCursor = cursorPageBean.getPreCursor();
                        messageAdapter.clearItems();// 清空之前的消息
                        messageAdapter.addAllItems(cursorPageBean.getList());
                        messageAdapter.notifyDataSetChanged();
                        scrollToAtMessage();
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        // Failure restores all saved state and shows the card again so the jump
                        // can be retried.
                        latestCursor = previousLatestCursor;
                        oldestCursor = previousOldestCursor;
                        autoScroll = previousAutoScroll;
                        messageAdapter.setNoMore(previousNoMore);
                        atCard.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onProgress(int progress) {

                    }
                }
        ));
    }

    /**
     * Searches from the newest end backwards and puts the first match at the top of the view;
     * returns false when no item has that comment id, including for an empty list.
     */
    public final boolean scrollToAtMessage() {
        for (int i = messageAdapter.getItems().size() - 1; i >= 0; i--) {
            ChatMessageBean messageBean = messageAdapter.getItems().get(i);
            if (messageBean.getCommentId() == null ||
                    !messageBean.getCommentId().equals(String.valueOf(atMsgId))) {
                continue;
            }
            layoutManager.scrollToPositionWithOffset(i, 0);
            return true;
        }
        return false;
    }

    /**
     * Keys are user ids and values are @ plus the name, so several mentions of one user collapse
     * into one entry; text without mention spans gives an empty map.
     */
    public final Map<String, String> collectMentions() {
        Map<String, String> mentions = new HashMap<>();
        Spanned spanned = inputEdit.getText();
        MentionSpan[] spans = spanned.getSpans(0, inputEdit.getText().length(), MentionSpan.class);
        for (MentionSpan span : spans) {
            mentions.put(span.getUserId(), "@" + span.getName());
        }
        return mentions;
    }

    /**
     * A refresh with loadHistory false, which fetches messages newer than latestCursor.
     */
    private void reloadLatest() {
        loadMessages(true, false);
    }

    public static CardView getAtCard(ChatAtActivity activity) {
        return activity.atCard;
    }

    public static boolean tryScrollToAtMessage(ChatAtActivity activity) {
        return activity.scrollToAtMessage();
    }

    public static void dispatchTextChanged(ChatAtActivity activity, CharSequence sequence, int before, int count) {
        activity.onAtTextChanged(sequence, before, count);
    }

    public static long getAtMsgId(ChatAtActivity activity) {
        return activity.atMsgId;
    }

    public static boolean isAtShown(ChatAtActivity activity) {
        return activity.atShown;
    }

    /**
     * Returns the value it was given.
     */
    public static boolean setAtShown(ChatAtActivity activity, boolean atShown) {
        activity.atShown = atShown;
        return atShown;
    }
}
