/*
 * Shows the header bar of a poetry routine: the routine's name with its ranking or a not-started
 * label, its score with the number styled, and a position counter. Back and forward buttons step
 * through the routine's poem list. `setData` reads the routine from the view model's share value.
 * `setPoetryBean` records which poem is current and updates the buttons and the counter. `setData`
 * must run with a non-null share value before `setPoetryBean` or any click, because both use
 * `routine`. Navigation never touches the views directly; it only sets the view model's poetry
 * value to the neighbouring poem.
 */
package com.ixrorel.promise.widgets.poetry;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.poetry.PoetryBean;
import com.ixrorel.promise.fragments.poetry.PoetryViewModel;
import com.ixrorel.promise.library.view.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import app.activity2.ActivityDetailBean;
import app.display.NumberFormatter;
import toast.ToastUtil;

public class PoetryRoutineHeadWidget extends ConstraintLayout implements View.OnClickListener {

    public TextView levelRankingView;
    public TextView scoreView;
    public TextView centerProgressView;
    public ImageButton backButton;
    public ImageButton forwardButton;
    /**
     * Set by `setData`; clicks write the next or previous poem into its poetry value.
     */
    public PoetryViewModel viewModel;
    public ActivityDetailBean routine;
    /**
     * Gate checked first in `onClick`; while false, both buttons only show a toast asking the user
     * to wait for an upload.
     */
    public boolean canNext = true;
    /**
     * Current poem; its position comes from `indexOf` on the routine's list each time, so it must
     * be an element of that list.
     */
    public PoetryBean poetryBean;

    public PoetryRoutineHeadWidget(@NonNull Context context) {
        this(context, null);
    }

    public PoetryRoutineHeadWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_poetry_routine_head, this);
        levelRankingView = findViewById(R.id.tv_level_ranking);
        scoreView = findViewById(R.id.tv_score);
        centerProgressView = findViewById(R.id.tv_center_progress);
        backButton = findViewById(R.id.ivb_back);
        forwardButton = findViewById(R.id.ivb_forward);

        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        if (!canNext) {
            ToastUtil.show(getContext(), "请稍后，当前有任务正在上传");
            return;
        }
        switch (v.getId()) {
            case R.id.ivb_forward:
                // Moves forward only when the current index is below the last one, e.g. with 5
                // poems index 3 advances to 4 but index 4 does nothing.
                if (routine.getPoemInfoResponseList().indexOf(poetryBean) < routine.getPoemInfoResponseList().size() - 1) {
                    viewModel.getPoetry().setValue(routine.getPoemInfoResponseList().get(routine.getPoemInfoResponseList().indexOf(poetryBean) + 1));
                }
                break;
            case R.id.ivb_back:
                // Moves back only from index 1 or higher; the first poem stays put.
                if (routine.getPoemInfoResponseList().indexOf(poetryBean) > 0) {
                    viewModel.getPoetry().setValue(routine.getPoemInfoResponseList().get(routine.getPoemInfoResponseList().indexOf(poetryBean) - 1));
                }
                break;
        }
    }

    public void setData(PoetryViewModel poetryViewModel) {
        this.viewModel = poetryViewModel;
        // With no share value, nothing is set and `routine` keeps its previous value, which may be
        // null on the first call.
        if (viewModel.getShare().getValue() != null) {
            routine = viewModel.getShare().getValue();
            // A ranking of -1 marks an unranked routine and gets the not-started text instead of a
            // place number.
            if (routine.getRanking() == -1) {
                // 未排名
                levelRankingView.setText(String.format(Locale.CHINA, "%s·%s", routine.getConfigName(), "未开始"));
            } else {
                // 排名
                levelRankingView.setText(String.format(Locale.CHINA, "%s·%d名", routine.getConfigName(), routine.getRanking()));
            }

            // The suffix is a space plus two characters, so `length() - 3` ends every span at the
            // last digit. For example, with the number "120" the text has 6 characters and the
            // spans cover 0..3.
            SpannableString spannableString = new SpannableString(NumberFormatter.formatCompact(routine.getScore()) + " 积分");
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FF334054")), 0, spannableString.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new AbsoluteSizeSpan(20, true), 0, spannableString.length() - 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            scoreView.setText(spannableString);
        }
    }

    public void setPoetryBean(PoetryBean poetryBean) {
        this.poetryBean = poetryBean;
        // The back button is disabled on the first poem and the forward button on the last one,
        // matching the bounds checked in `onClick`.
        backButton.setEnabled(routine.getPoemInfoResponseList().indexOf(poetryBean) != 0);
        forwardButton.setEnabled(routine.getPoemInfoResponseList().indexOf(poetryBean) != routine.getPoemInfoResponseList().size() - 1);
        // The counter shows the 1-based list position over the progress total, which comes from
        // the routine's progress and not from the list size.
        centerProgressView.setText(String.format(Locale.CHINA, "%d/%d", routine.getPoemInfoResponseList().indexOf(poetryBean) + 1, routine.getProgress().getTotal()));
    }

    public void setCanNext(boolean canNext) {
        this.canNext = canNext;
    }
}
