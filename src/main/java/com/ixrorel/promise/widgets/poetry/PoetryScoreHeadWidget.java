/*
 * Shows a header card with a child's avatar, name and task score from a ranking entry, plus a
 * "more" button. `setData` fills all three displays from one bean. The button forwards clicks to
 * an optional `OnJumpMoreListener` registered with `setListener`.
 */
package com.ixrorel.promise.widgets.poetry;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.TaskRankingChildBean;
import com.ixrorel.promise.library.view.Button;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.display.NumberFormatter;

public class PoetryScoreHeadWidget extends FrameLayout {

    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView scoreView;
    public Button jumpMoreButton;

    /**
     * Optional; while null, taps on the more button are ignored.
     */
    public OnJumpMoreListener listener;

    public PoetryScoreHeadWidget(@NonNull Context context) {
        this(context, null);
    }

    public PoetryScoreHeadWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_poetry_score_head, this);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        scoreView = findViewById(R.id.tv_score);
        jumpMoreButton = findViewById(R.id.btn_jump_more);

        jumpMoreButton.setOnClickListener(this::onJumpMoreClick);
    }

    /**
     * Adapts the button's view click to the argument-less listener callback.
     */
    private void onJumpMoreClick(View view) {
        if (listener != null) {
            listener.onJumpMore();
        }
    }

    public void setData(TaskRankingChildBean bean) {
        // The avatar is loaded from the nested avatar URL into the drawee view.
        avatarView.setImageURI(bean.getChildResponse().getAvatars().getUrl());
        nameView.setText(bean.getChildResponse().getName());
        // The suffix is one character, so `length() - 1` limits the colour, size and bold spans to
        // the number, e.g. "85" gives a 3-character text and spans over 0..2.
        SpannableString spannableString = new SpannableString(NumberFormatter.formatCompact(bean.getTaskScore()) + "分");
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF9331")), 0, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The size is 20 in dip because the second argument is true.
        spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, spannableString.length() - 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreView.setText(spannableString);
    }

    public interface OnJumpMoreListener {
        void onJumpMore();
    }

    public void setListener(OnJumpMoreListener listener) {
        this.listener = listener;
    }
}
