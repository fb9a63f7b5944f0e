/*
 * Restyles a top bar as its AppBarLayout collapses: the white background fades in with the scroll
 * offset, and once its alpha passes 128 the title, back icon and optional record button switch
 * from white to black, switching back when the alpha drops again. The lightMode and darkMode flags
 * make each switch run only once per crossing; both start false, so the first callback always
 * applies one style. The user-count line is recolored only when setTitleAndUsers has set a count
 * of zero or more.
 */
package com.ixrorel.promise.widgets.task;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.google.android.material.appbar.AppBarLayout;

import app.dimen.DensityUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

/**
 * 控制任务详情顶部操作栏的显示
 */
public class TaskDetailToolBarWidgets extends TopNavigationWidgets implements AppBarLayout.OnOffsetChangedListener {

    public float minOffsetPx;
    public float fadeRangePx;

    public boolean lightMode;
    public boolean darkMode;

    public Button recordButton;//任务记录按钮

    public String titleText;
    /**
     * -1 means there is no user-count line, which also makes onOffsetChanged skip recoloring it.
     */
    public int userCount = -1;

    public TaskDetailToolBarWidgets(@NonNull Context context) {
        this(context, null, 0);
    }

    public TaskDetailToolBarWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskDetailToolBarWidgets(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        minOffsetPx = DensityUtils.dpToPx(context, 50);
        // Collapse distance over which the background goes from clear to fully white.
        fadeRangePx = DensityUtils.dpToPx(context, 150);

        getTitleView().setMaxLines(2);
        getTitleView().setTextColor(Color.WHITE);
        getTitleView().getPaint().setFakeBoldText(false);
    }


    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // 背景透明度随折叠距离渐变
        float alphaValue = Math.min(-Math.min(verticalOffset, 0) / fadeRangePx * 255, 255);
        // verticalOffset is zero or negative while collapsing, and positive values are clamped to
        // 0. Example with fadeRangePx 300: an offset of -150 gives 150 / 300 * 255 = 127.5, cast
        // to 127, which stays light; -200 gives 170, which turns dark; anything past -300 is
        // capped at 255.
        setBackgroundColor(Color.argb(
                (int) alphaValue,
                0xFF,
                0xFF,
                0xFF
        ));
        if ((int) alphaValue > 128) {
            if (!darkMode) {
                darkMode = true;
                lightMode = false;
                getTitleView().setTextColor(Color.BLACK);
                if (userCount >= 0)
                    setTitleBack(0xB3334054);
                getBackButton().setImageResource(R.drawable.btn_back);
                if (recordButton != null) {
                    recordButton.setTextColor(Color.BLACK);
                    Drawable drawable = getResources().getDrawable(R.drawable.iv_task_detail_record_black, null);
                    // setCompoundDrawables draws nothing without bounds, so they are set to the
                    // drawable's minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    recordButton.setCompoundDrawables(drawable, null, null, null);
                }
            }
        } else {
            if (!lightMode) {
                lightMode = true;
                darkMode = false;
                getTitleView().setTextColor(Color.WHITE);
                if (userCount >= 0)
                    setTitleBack(0xFFFFFFFF);
                getBackButton().setImageResource(R.drawable.btn_back_white);
                if (recordButton != null) {
                    recordButton.setTextColor(Color.WHITE);
                    Drawable drawable = getResources().getDrawable(R.drawable.iv_task_detail_record, null);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    recordButton.setCompoundDrawables(drawable, null, null, null);
                }
            }
        }
    }

    /**
     * Builds the title as the text, a newline and a user-count line. The 12dp span starts at
     * title.length() + 1 to skip the newline; a 2-character title puts it over index 3 to the end.
     * title must not be null, since its length is read.
     */
    public void setTitleAndUsers(String title, int userCount) {
        this.titleText = title;
        this.userCount = userCount;
        String text = String.format(
                Locale.CHINA,
                "%s\n%d人使用",
                title,
                userCount
        );
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new AbsoluteSizeSpan(12, true),
                title.length() + 1,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        super.setTitle(spannableString);
    }

    /**
     * Keeps userCount, so a later restyle rebuilds the two-line title with the new text and the
     * old count.
     */
    public void setTitle(String title) {
        this.titleText = title;
        super.setTitle(title);
    }

    /**
     * Rebuilds the same two-line title as setTitleAndUsers from the stored titleText and
     * userCount, and adds the given color to the count line only.
     */
    private void setTitleBack(int color) {
        String text = String.format(
                Locale.CHINA,
                "%s\n%d人使用",
                this.titleText,
                userCount
        );
        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new AbsoluteSizeSpan(12, true),
                titleText.length() + 1,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        spannableString.setSpan(
                new ForegroundColorSpan(color),
                titleText.length() + 1,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        super.setTitle(spannableString);
    }

    /**
     * The button is restyled only at a style switch, so a button set after a crossing keeps its
     * old look until the next one.
     */
    public void setButtonRecord(Button recordButton) {
        this.recordButton = recordButton;
    }
}
