/*
 * Shows a child's profile header from a ChildDetailBean given to setChildBean: avatar with
 * optional frame and medal, name, age and grade, four counters, and a join button. It also sizes
 * the head of a PullLayout to match. setChildBean fills the views and shows the join button only
 * when the child is not among the current user's children. It then wires the click targets and
 * calls updateHeadHeight, and setInterestVisible recomputes the height too. updateHeadHeight does
 * nothing while pullLayout is null, so setPullLayout must run before either call for the height to
 * reach the PullLayout. Clicks open screens only when a bean is set and the child belongs to the
 * current user.
 */
package com.ixrorel.promise.widgets;

import app.binding.ChildBinder;
import app.dimen.DensityUtils;
import app.display.NumberFormatter;
import app.util.RelationLabels;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.activities.NewDynamicActivity;
import com.ixrorel.promise.activities.family.FamilyGroupActivity;
import com.ixrorel.promise.activities.message.PraiseMessageActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.appbar.PullLayout;

import androidx.annotation.Nullable;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import user.UserManager;

public class ChildDynamicHeaderWidget extends LinearLayout implements View.OnClickListener {

    public final Button joinFamilyButton;
    public final TextView
            nameView,
            descView,
            scoreHistoryView,
            currentView,
            dayView;

    public final NumberTextView integralView, currentScoreView, sumScoreView, diaryDayView;

    public final SimpleDraweeView avatarView, avatarDressView, medalView;

    /**
     * Last bean given to setChildBean; onClick reads it and ignores every click while it is null.
     */
    public ChildDetailBean childBean;

    /**
     * Set through setPullLayout and may stay null, in which case updateHeadHeight computes a
     * height but applies it nowhere.
     */
    public PullLayout pullLayout;

    public LinearLayout containerLayout;

    public ChildDynamicHeaderWidget(Context context) {
        this(context, null);
    }

    public ChildDynamicHeaderWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChildDynamicHeaderWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_child_dynamic_header, this);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        descView = findViewById(R.id.tv_desc);
        integralView = findViewById(R.id.tv_integral);
        currentScoreView = findViewById(R.id.tv_current_score);
        sumScoreView = findViewById(R.id.tv_sum_score);
        diaryDayView = findViewById(R.id.tv_diary_day);
        avatarDressView = findViewById(R.id.iv_avatar_dress);
        medalView = findViewById(R.id.iv_medal);
        joinFamilyButton = findViewById(R.id.btn_join_family);
        scoreHistoryView = findViewById(R.id.tv_score_history);
        currentView = findViewById(R.id.tv_current);
        dayView = findViewById(R.id.tv_day);
        containerLayout = findViewById(R.id.layout_container);
    }

    public void setPullLayout(PullLayout pullLayout) {
        this.pullLayout = pullLayout;
    }

    /**
     * Expects a non-null bean, since every branch dereferences it; the same listener is reattached
     * on each call, so calling it again for a new child only rebinds the views.
     */
    public void setChildBean(ChildDetailBean childBean) {
        this.childBean = childBean;
        if (childBean.getAvatars() != null) {
            ChildBinder.bindAvatar(childBean, avatarView);
        }
        if (childBean.getMedalCovers() != null) {
            medalView.setImageURI(childBean.getMedalCovers().getUrl());
        }
        if (childBean.getBorderCovers() != null && !TextUtils.isEmpty(childBean.getBorderCovers().getUrl())) {
            avatarDressView.setImageURI(childBean.getBorderCovers().getUrl());
            avatarDressView.setVisibility(View.VISIBLE);
        } else {
            avatarDressView.setVisibility(View.GONE);
        }
        nameView.setText(childBean.getName());
        try {
            // getBirthday is passed to new Date, so it is read as epoch milliseconds; calculateAge
            // throws for a birthday after now, and the catch then leaves descView with its
            // previous text instead of aborting the rest of the bind.
            int age = calculateAge(new Date(childBean.getBirthday()));
            descView.setText(String.format(Locale.CHINA, "%d岁·%s", age, RelationLabels.getGradeName(childBean.getGrade())));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (childBean.getChildIntegralData() != null) {
            currentScoreView.setText(NumberFormatter.formatCompact(childBean.getChildIntegralData().getDigCount()));
            diaryDayView.setText(NumberFormatter.formatCompact(childBean.getChildIntegralData().getFamilyCount()));
            sumScoreView.setText(NumberFormatter.formatCompact(childBean.getChildIntegralData().getIncomeAmount()));
            // A keep-promise count of zero or below is shown as 1, so this counter never reads 0
            // or a negative number.
            if (childBean.getChildIntegralData().getKeepPromise() > 0)
                integralView.setText(String.format(Locale.CHINA, "%d", childBean.getChildIntegralData().getKeepPromise()));
            else
                integralView.setText(String.format(Locale.CHINA, "%d", 1));
        }

        // Membership is decided by List.contains and so by ChildDetailBean's equals; a child not
        // in the current user's list gets the join button here and no navigation in onClick.
        if (!UserManager.getInstance().getChildren().contains(childBean)) {
            joinFamilyButton.setVisibility(VISIBLE);
            joinFamilyButton.setText(String.format(Locale.CHINA, "加入%s的亲友团", childBean.getName()));
        } else {
            joinFamilyButton.setVisibility(GONE);
        }
        sumScoreView.setOnClickListener(this);
        scoreHistoryView.setOnClickListener(this);
        diaryDayView.setOnClickListener(this);
        currentView.setOnClickListener(this);
        currentScoreView.setOnClickListener(this);
        dayView.setOnClickListener(this);
        containerLayout.setOnClickListener(this);
        // Runs last because the height depends on the join button's visibility, which is only
        // settled just above.
        updateHeadHeight();
    }

    /**
     * 更新头部布局高度
     */
    public final void updateHeadHeight() {
        // Height is 400dp, plus 56dp when the join button is visible and 142dp when the interest
        // section is visible; with both shown that is 598dp, converted to pixels for the current
        // density.
        int height = DensityUtils.dpToPxInt(getContext(), 400);
        if (joinFamilyButton.getVisibility() == VISIBLE) {
            height += DensityUtils.dpToPxInt(getContext(), 56);
        }
        // layout_interest is looked up on each call; its visibility is set through
        // setInterestVisible.
        if (findViewById(R.id.layout_interest).getVisibility() == VISIBLE) {
            height += DensityUtils.dpToPxInt(getContext(), 142);
        }
        if (pullLayout != null)
            pullLayout.setNormalHeadHeight(height);
    }

    public void setInterestVisible(boolean isVisible) {
        findViewById(R.id.layout_interest).setVisibility(isVisible ? VISIBLE : GONE);
        updateHeadHeight();
    }

    /**
     * 计算岁数
     */
    public final int calculateAge(Date birthDay) {
        Calendar cal = Calendar.getInstance();
        if (cal.getTime().before(birthDay))
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        cal.setTime(birthDay);

        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;

        // Example: now in month 5 day 10, born month 5 day 12 eight years earlier: age starts at
        // 8, the months match and 10 < 12, so 7 is returned; a birth month of 4 would keep 8.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--;
                }
            } else {
                age--;
            }
        }
        return age;
    }


    @Override
    public void onClick(View v) {
        // Both guards make the header inert for a child who is not the current user's: no bean, or
        // a bean missing from the user's children, drops every click.
        if (childBean == null) {
            return;
        }
        if (!UserManager.getInstance().getChildren().contains(childBean)) {
            return;
        }
        if (v.getId() == R.id.tv_day || v.getId() == R.id.tv_diary_day) {
            //亲属团
            Intent intent = new Intent(v.getContext(), FamilyGroupActivity.class);
            // isSuper is 1 only when the bean's user type is 1, otherwise 0.
            intent.putExtra("isSuper", childBean.getUserType() == 1 ? 1 : 0);
            intent.putExtra("child", childBean);
            v.getContext().startActivity(intent);
        } else if (v.getId() == R.id.tv_current || v.getId() == R.id.tv_current_score) {
            //点赞消息
            Intent intent = new Intent(v.getContext(), PraiseMessageActivity.class);
            v.getContext().startActivity(intent);
        } else if (v.getId() == R.id.tv_score_history || v.getId() == R.id.tv_sum_score) {
            //历史兑换||历史总分
            v.getContext().startActivity(new Intent(v.getContext(), ExchangeActivity.class));
        } else if (v.getId() == R.id.layout_container) {
            Intent intent = new Intent(v.getContext(), NewDynamicActivity.class);
            intent.putExtra("position", 0);
            intent.putExtra("childBean", childBean);
            v.getContext().startActivity(intent);
        }
    }
}
