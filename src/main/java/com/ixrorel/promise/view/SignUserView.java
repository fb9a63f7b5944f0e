/*
 * Shows two signature slots: the first is labelled with a member's display name and the second
 * with a child's name, each with a date line and a fingerprint image. bindNames fills the labels,
 * setStep reveals one fingerprint per call, and setTime writes the same date into both slots.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.MemberBean;

import java.util.Locale;

import app.dimen.TimeUtils;

public class SignUserView extends ConstraintLayout {

    public TextView nameText1, timeText1, nameText2, timeText2;
    public ImageView fingerprintImage1, fingerprintImage2;

    public SignUserView(Context context) {
        super(context);
        initView();
    }

    public SignUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_sign_user, this);

        nameText1 = findViewById(R.id.tv_name1);
        timeText1 = findViewById(R.id.tv_time1);
        fingerprintImage1 = findViewById(R.id.iv_fingerprint1);

        nameText2 = findViewById(R.id.tv_name2);
        timeText2 = findViewById(R.id.tv_time2);
        fingerprintImage2 = findViewById(R.id.iv_fingerprint2);
    }

    public void bindNames(MemberBean memberBean, ChildDetailBean childBean) {
        // Each name follows a fixed Chinese party label and a space.
        nameText1.setText(String.format(Locale.CHINA, "甲方 %s", memberBean.getDisplayName()));
        nameText2.setText(String.format(Locale.CHINA, "乙方 %s", childBean.getName()));
    }

    /**
     * Step 1 reveals the first fingerprint and any other value the second. Nothing here hides
     * them, so after steps 1 and 2 both stay visible.
     */
    public void setStep(int step) {
        if (step == 1) {
            fingerprintImage1.setVisibility(VISIBLE);
        } else {
            fingerprintImage2.setVisibility(VISIBLE);
        }
    }

    public void setTime(long time) {
        // A time of 0 shows today's date from the system clock. Any other value goes to the same
        // formatter as currentTimeMillis, so it is read as epoch milliseconds. The pattern gives
        // year, month and day with Chinese unit characters.
        if (time == 0) {
            timeText1.setText(String.format(Locale.CHINA, "日期：%s", TimeUtils.formatDateWithPattern(System.currentTimeMillis(), "yyyy年MM月dd日")));
            timeText2.setText(String.format(Locale.CHINA, "日期：%s", TimeUtils.formatDateWithPattern(System.currentTimeMillis(), "yyyy年MM月dd日")));
        } else {
            timeText1.setText(String.format(Locale.CHINA, "日期：%s", TimeUtils.formatDateWithPattern(time, "yyyy年MM月dd日")));
            timeText2.setText(String.format(Locale.CHINA, "日期：%s", TimeUtils.formatDateWithPattern(time, "yyyy年MM月dd日")));
        }
    }
}
