package com.ixrorel.promise.widgets.hobby.detail;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.message.ChatAtActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.view.Button;
import com.google.gson.JsonElement;

import app.chat.ChatClient;
import app.chat.ChatListener;
import app.event2.MessageStatistics;
import app.util.GsonUtils;

import toast.ToastUtil;

/**
 * 兴趣组聊天室组件
 */
public class HobbyChatRoomWidget extends ConstraintLayout {

    public TextView redNumberView;

    public HobbyBean hobby;

    public HobbyChatRoomWidget(Context context) {
        this(context, null);
    }

    public HobbyChatRoomWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public boolean joined;

    public final void initView(Context context) {
        setBackgroundResource(R.drawable.bg_mask_r12_white);

        LayoutInflater.from(context).inflate(R.layout.widget_hobby_chat, this);

        redNumberView = findViewById(R.id.tv_red_number);
        Button enterChat = findViewById(R.id.btn_enter_room);
        enterChat.setOnClickListener(v -> enterChatRoom(context, v));
    }

    /**
     * hobby must not be null. When chat is closed the widget is GONE and the unread badge is left
     * untouched.
     */
    public void bindHobby(HobbyBean hobby, boolean joined) {
        this.hobby = hobby;
        this.joined = joined;
        if (hobby.hasChat()) {
            setVisibility(View.VISIBLE);
            setRedText(hobby.getChatMessageCount());
        } else {
            setVisibility(View.GONE);
        }
    }

    public ChatListener messageListener;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listens for dispatcher code 10301 only while attached. The listener reference is kept so
        // the same instance can be unregistered on detach.
        ChatClient.getInstance().getDispatcher().register(10301, messageListener = this::onChatMessage);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        ChatClient.getInstance().getDispatcher().unregister(10301, messageListener);
        messageListener = null;
    }

    /**
     * Ignores messages that fail to parse, that arrive before bindHobby, or that belong to another
     * group. post runs the badge update on the UI thread.
     */
    private void onChatMessage(int i, JsonElement data) {
        MessageStatistics messageStatistics = GsonUtils.gson.fromJson(data, MessageStatistics.class);
        if (messageStatistics == null || hobby == null) {
            return;
        }

        if (messageStatistics.getGroupId().equals(hobby.getGroupId())) {
            redNumberView.post(() -> updateUnreadCount(messageStatistics));
        }
    }

    private void updateUnreadCount(MessageStatistics messageStatistics) {
        // Sets the raw count. It has no 999+ cap and does not hide at zero, unlike setRedText.
        redNumberView.setText(String.valueOf(messageStatistics.getUnreadCount()));
    }

    private void enterChatRoom(Context context, View view) {

            // 是否来自聊天界面
            try {
                // If the host Activity was opened with isFromChat, entering the room just finishes
                // that Activity. If the context is not an Activity, the exception is printed and
                // the normal path continues.
                if (((Activity)getContext()).getIntent().getBooleanExtra("isFromChat",false)){
                    ((Activity)getContext()).finish();
                    return;
                }
            }catch (Exception e){
                e.printStackTrace();
            }


        if (hobby != null) {
            // 未加入兴趣组
            if(hobby.getChildResponses() != null && hobby.getChildResponses().size() == 0){
                if(!joined){
                    ToastUtil.show(context, "还没有加入");
                    return;
                }
            }

            // The unread count is cleared in both the bean and the badge before the chat opens.
            hobby.setChatMessageCount(0);
            setRedText(0);
            ChatAtActivity.start(context, hobby.getGroupId(), "7", 0L);
        }
    }

    /**
     * For example, 1500 shows "999+" and 42 shows "42". Zero or a negative count hides the badge.
     */
    private void setRedText(int count) {
        if (count > 0) {
            redNumberView.setVisibility(View.VISIBLE);
            if (count > 999) {
                redNumberView.setText("999+");
            } else {
                redNumberView.setText(String.valueOf(count));
            }
        } else {
            redNumberView.setVisibility(View.GONE);
        }
    }

}
