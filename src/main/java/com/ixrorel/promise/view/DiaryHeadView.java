/*
 * Card header that shows the current child's avatar, name, age and gender line, score and
 * diary-day counters, a month label and a new-message dot, and that a scroll controller moves
 * vertically through the ScrollHeader callbacks. initViews inflates the layout, wires the switch
 * and invite buttons, and subscribes to the message observable so the dot is recomputed against
 * whatever childBean holds at that moment. setChildBean is the main entry: it stores the bean,
 * fills the views or an empty placeholder state, passes the bean on to the embedded
 * InviteFamilyWidget and refreshes the dot. Switching children either flips the head with a 3D
 * rotation and posts a SwitchChildEvent, or opens a selection dialog.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.family.InviteFamilyActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.manager.MessageManager;
import com.ixrorel.promise.widgets.InviteFamilyWidget;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import app.core.child.helper.ChildHelper;
import app.kit.base.scroll.ScrollHeader;
import anim.Rotate3dAnimation;
import user.ChildManager;
import app.kit.promise.model.event.SwitchChildEvent;
import app.kit.promise.ui.dialog.SwitchChildDialog;
import app.kit.promise.util.GenderUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@Deprecated
public class DiaryHeadView extends CardView implements ScrollHeader {

    public SimpleDraweeView avatarView;
    public ImageView switchChildButton;

    public ImageView qrButton;
    public TextView nameView;

    public TextView descView;
    public TextView sumScoreView;
    public TextView currentScoreView;
    public TextView diaryDayView;
    public TextView timeView;
    public View layoutHead;
    public InviteFamilyWidget inviteFamilyWidget;
    /**
     * Last bean given to setChildBean, possibly null; the message listener reads it at callback
     * time, so the dot follows the latest child.
     */
    public ChildDetailBean childBean;
    public ImageView newMessageView;

    /**
     * Milliseconds of the instant last given to setTime; getTime returns it unchanged.
     */
    public long time;

    public DiaryHeadView(Context context) {
        super(context);
        initViews();
    }

    public DiaryHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * Shows the dot only when the message map has entries for a child other than the current one.
     * Example: keys {A} with current child A hides it; {A, B} with A shows it; {B} with A shows
     * it; an empty map or a null bean hides it.
     */
    private void updateMessageDot(ChildDetailBean beanTemp) {
        if (beanTemp == null || MessageManager.getInstance().getChildMessageMap().size() == 0) {
            newMessageView.setVisibility(INVISIBLE);
            return;
        }
        // 判断是否包含当前切换点
        if (MessageManager.getInstance().getChildMessageMap().containsKey(beanTemp.getChildId())
                && MessageManager.getInstance().getChildMessageMap().size() <= 1) {
            newMessageView.setVisibility(INVISIBLE);
        } else {
            newMessageView.setVisibility(VISIBLE);
        }
    }

    private void initViews() {
        setBackgroundColor(Color.TRANSPARENT);
        // Inflating with this as the root attaches the layout directly under the card, which the
        // findViewById calls below depend on.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_diary_head_view, this);
        avatarView = findViewById(R.id.iv_avatar);
        switchChildButton = findViewById(R.id.btn_switch_child);
        qrButton = findViewById(R.id.btn_qr);
        nameView = findViewById(R.id.tv_name);
        descView = findViewById(R.id.tv_desc);
        diaryDayView = findViewById(R.id.tv_diary_day);
        sumScoreView = findViewById(R.id.tv_sum_score);
        currentScoreView = findViewById(R.id.tv_current_score);
        timeView = findViewById(R.id.tv_time);
        layoutHead = findViewById(R.id.layout_head);
        inviteFamilyWidget = findViewById(R.id.widget_invite_family);
        newMessageView = findViewById(R.id.iv_new_message);
        switchChildButton.setOnClickListener(v -> switchChild());
        qrButton.setOnClickListener(v -> getContext().startActivity(new Intent(getContext(), InviteFamilyActivity.class)));
        // The listener ignores the integer it receives and re-evaluates the dot for the childBean
        // current at that moment.
        MessageManager.getInstance().getMessageObservable().addListener(integer -> updateMessageDot(childBean));
    }

    /**
     * 切换孩子
     */
    private void switchChild() {
        // Exactly two children gives the flip animation; any other count, including one or three,
        // opens the bottom dialog instead.
        if (ChildHelper.getChildCount() == 2) {
            // Pivot is half the head's width and height with integer division, e.g. a 375 by 201
            // head gives 187 and 100.
            Animation animation = new Rotate3dAnimation(0F, 180F, layoutHead.getWidth() / 2, layoutHead.getHeight() / 2);
            animation.setDuration(600);
            // setFillAfter keeps the head at the rotation's end state after the 600 ms run instead
            // of snapping back.
            animation.setFillAfter(true);
            animation.setInterpolator(new DecelerateInterpolator());
            layoutHead.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The event is posted only once the rotation ends, carrying the child at index
                    // 1 of ChildManager and 0 as its first argument.
                    ChildDetailBean bean = ChildManager.getInstance().getChild(1);
                    EventBus.getDefault().post(new SwitchChildEvent(0, bean));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            new SwitchChildDialog(getContext(), R.style.DialogBottom)
                    .show();
        }

        // Logged on both paths, whether the flip or the dialog was chosen.
        MobclickAgent.onEvent(getContext(), "switch-child", "个人页面");
    }

    /**
     * 上移
     */
    @Override
    public void moveUp(int y) {
        // Negates y so a positive distance lifts the card; translation is absolute, so each call
        // replaces the previous offset.
        setTranslationY(-y);
    }

    /**
     * 下移
     */
    @Override
    public void moveDown(int y) {
        setTranslationY(y);
    }

    /**
     * 计算孩子年龄
     *
     * @param birthDay 生日
     */
    public int getAge(Date birthDay) {
        // Whole years between birthDay and now: the year difference, less one if this year's
        // birthday has not come yet. Example: birth month 5 day 10, now month 5 day 9, years apart
        // 9 gives 8; on day 10 it gives 9.
        Calendar cal = Calendar.getInstance();
        // A birthday later than now throws IllegalArgumentException; setChildBean catches it and
        // leaves the description unchanged.
        if (cal.getTime().before(birthDay)) {
            throw new IllegalArgumentException("The birthDay is before Now.It's unbelievable!");
        }
        int yearNow = cal.get(Calendar.YEAR);
        int monthNow = cal.get(Calendar.MONTH);
        int dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH);
        // The same Calendar is reused, so the current fields must be read before setTime
        // overwrites them.
        cal.setTime(birthDay);
        int yearBirth = cal.get(Calendar.YEAR);
        int monthBirth = cal.get(Calendar.MONTH);
        int dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH);

        int age = yearNow - yearBirth;
        // An earlier current month always subtracts one; only an equal month goes on to the day
        // check.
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

    public void refreshInviteFamily() {
        if (inviteFamilyWidget != null) {
            inviteFamilyWidget.reloadFamily();
        }

    }

    public void setChildBean(ChildDetailBean bean) {
        childBean = bean;
        // A bean with a null avatar gets the same placeholder state as a null bean.
        if (bean != null && bean.getAvatar() != null) {
            // 设置头像
            ChildHelper.loadAvatar(bean, avatarView);
            nameView.setText(bean.getName());
            try {
                // getBirthday is wrapped in a Date, so it is taken as epoch milliseconds; any
                // exception here only skips the age and gender line.
                int old = getAge(new Date(bean.getBirthday()));
                descView.setText(String.format(Locale.CHINA, "%d岁·%s", old, GenderUtils.getGenderText(childBean.getGender())));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Without statistics the three counters keep whatever text they had before.
            if (bean.getStatistics() != null) {
                sumScoreView.setText(String.valueOf(bean.getStatistics().getTotalScore()));
                diaryDayView.setText(String.valueOf(bean.getStatistics().getDiaryDays()));
                currentScoreView.setText(String.valueOf(bean.getStatistics().getCurrentScore()));
            }
            // The switch button is offered only when more than one child exists.
            if (ChildHelper.getChildCount() > 1) {
                switchChildButton.setVisibility(VISIBLE);
            } else {
                switchChildButton.setVisibility(INVISIBLE);
            }
            qrButton.setVisibility(VISIBLE);
        } else {
            // Empty state: a bundled placeholder image, a prompt to create a profile, zero
            // counters and both buttons hidden.
            avatarView.setImageURI(Uri.parse("res://com.ixrorel.promise/2131165624"));
            nameView.setText("创建宝贝档案");
            descView.setText("宝贝拉钩盖章共同执行");
            switchChildButton.setVisibility(INVISIBLE);
            qrButton.setVisibility(INVISIBLE);
            sumScoreView.setText("0");
            diaryDayView.setText("0");
            currentScoreView.setText("0");
        }
        // Runs for both branches, so the family widget also receives null and shows its own empty
        // state.
        inviteFamilyWidget.setChildBean(childBean);
        updateMessageDot(childBean);
    }

    public long getTime() {
        return time;
    }

    /**
     * 设置时间
     */
    public void setTime(long time) {
        // Only the month is shown for the current year; another year adds the year in front.
        // Calendar months are zero-based, hence +1: month index 2 in this year shows 3月.
        Calendar tempCalendar = Calendar.getInstance(Locale.CHINA);
        int year = tempCalendar.get(Calendar.YEAR);
        tempCalendar.setTime(new Date(time));
        int targetYear = tempCalendar.get(Calendar.YEAR);
        if (targetYear != year) {
            timeView.setText(String.format(Locale.CHINA,
                    "%d年%d月", tempCalendar.get(Calendar.YEAR), tempCalendar.get(Calendar.MONTH) + 1));
        } else {
            timeView.setText(String.format(Locale.CHINA,
                    "%d月", tempCalendar.get(Calendar.MONTH) + 1));
        }
        // Equals the input time, since only setTime changed the calendar.
        this.time = tempCalendar.getTimeInMillis();
    }

}
