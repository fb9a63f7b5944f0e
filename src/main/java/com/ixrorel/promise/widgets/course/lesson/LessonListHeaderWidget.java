/*
 * Builds a rounded white card from an inflated layout that has a fixed heading, a message line and
 * a "查看" action. setMessage changes only the message text. setOnClickListener is overridden to
 * store the listener instead of attaching it to the card, and onActionClick then calls it only
 * when the action view is tapped.
 */
package com.ixrorel.promise.widgets.course.lesson;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;

public class LessonListHeaderWidget extends ConstraintLayout {

    public TextView messageView;
    public TextView actionView;

    public View.OnClickListener clickListener;

    public LessonListHeaderWidget(@NonNull Context context) {
        this(context, null);
    }

    public LessonListHeaderWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LessonListHeaderWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundResource(R.drawable.bg_mask_r12_white);
        LayoutInflater.from(context).inflate(
                R.layout.widget_hobby_announcement,
                this
        );
        // 名称
        ((TextView) findViewById(R.id.tv_name_0)).setText("课程大纲");
        messageView = findViewById(R.id.tv_msg);
        actionView = findViewById(R.id.btn_action);
        actionView.setText("查看");
        // Forwards the action view, not the card, as the clicked view to the stored listener.
        actionView.setOnClickListener(this::onActionClick);
    }

    private void onActionClick(View view) {
        if (clickListener != null) {
            clickListener.onClick(view);
        }
    }

    /**
     * messageView is found in the constructor, so this can be called right after construction.
     */
    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Does not call super, so the card itself never gets a click listener. The field is read on
     * every tap, so a replacement listener takes effect on the next click.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.clickListener = l;
    }
}
