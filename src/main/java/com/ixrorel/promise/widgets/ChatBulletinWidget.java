/*
 * Chat bulletin bar that shows a group notice's title and, when its button is tapped, opens a
 * BulletinDialog with the notice text, button label and link.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.bean.GroupNoticeBean;
import app.detail.BulletinDialog;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;

public class ChatBulletinWidget extends ConstraintLayout {

    public TextView messageText;
    public Button actionButton;

    public ChatBulletinWidget(@NonNull Context context) {
        // Delegates so initView runs only once, through the two-argument constructor.
        this(context, null);
    }

    public ChatBulletinWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.widget_chat_bulletein, this);

        messageText = findViewById(R.id.tv_msg);
        actionButton = findViewById(R.id.btn_action);
    }

    public void setData(GroupNoticeBean data) {
        if (data == null) {
            return;
        }
        // The bar is only ever made visible here, so a null or empty title leaves both visibility
        // and text as they were.
        if (!TextUtils.isEmpty(data.getTitle())) {
            setVisibility(VISIBLE);
            messageText.setText(data.getTitle());
        }
        // The listener is replaced on each call, so the dialog shows the latest data.
        actionButton.setOnClickListener(v -> showDialog(data, v));
    }

    private void showDialog(GroupNoticeBean data, View v) {
        BulletinDialog.Builder builder = new BulletinDialog.Builder(getContext());
        builder.message = data.getNotice();
        builder.buttonText = data.getBtnName();
        builder.link = data.getJumpUrl();
        builder.build()
                .show();
    }
}
