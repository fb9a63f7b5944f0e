/*
 * Shows a compact top bar with the current child's avatar, name and total score, faded in by
 * onScroll as the page scrolls past scrollThreshold. It stays fully transparent below 180 dp of
 * scroll and reaches full opacity 30 dp later. Its views are clickable only at full opacity. The
 * score view opens ExchangeActivity. The switch button either posts a ChildSwitchEvent for the
 * child at index 1, when FileUriBuilder.count() is 2, or opens ChooseChildDialog. Unlike the
 * nameplate card, it does not rebind or animate after a switch.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.Button;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import app.core.base.scroll.ScrollListener;
import app.core.base.util.DensityUtil;
import app.core.main.bean.event.ChildSwitchEvent;
import app.core.main.logic.account.AccountManager;
import app.core.main.ui.dialog.ChooseChildDialog;
import app.lib.file.uri.FileUriBuilder;

import j.a.a.c_2;

import java.util.Locale;

public class IndexTopNavigationWidget extends FrameLayout implements ScrollListener {

    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView totalScoreView;
    public Button switchButton;

    public float scrollThreshold;
    public int fadeRange;


    public IndexTopNavigationWidget(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public IndexTopNavigationWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public IndexTopNavigationWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(@NonNull Context context) {
        // Top padding is page_padding_top, and the minimum height is 50 dp plus that padding, so
        // the bar content sits below the top inset.
        this.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.page_padding_top), 0, 0);
        this.setMinimumHeight((int) DensityUtil.dp2px(context, 50) + context.getResources().getDimensionPixelSize(R.dimen.page_padding_top));
        fadeRange = (int) DensityUtil.dp2px(context, 30);
        scrollThreshold = DensityUtil.dp2px(context, 180);
        LayoutInflater.from(context).inflate(R.layout.layout_index_navigation, this, true);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        totalScoreView = findViewById(R.id.tv_total_score);
        switchButton = findViewById(R.id.btn_switch);
        switchButton.setOnClickListener(v -> switchChild());
        totalScoreView.setOnClickListener(v ->
                getContext().startActivity(new Intent(getContext(), ExchangeActivity.class))
        );
        // These calls must follow the setOnClickListener calls above, because setting a click
        // listener makes a view clickable again.
        setClickable(false);
        switchButton.setClickable(false);
        totalScoreView.setClickable(false);
    }

    /**
     * A null child leaves the bar unchanged; a null avatar or score keeps the earlier image or
     * text.
     */
    public void setChildBean(ChildBean childBean) {
        if (childBean != null) {
            if (childBean.getAvatar() != null) {
                avatarView.setImageURI(childBean.getAvatar().getUrl());
            }
            nameView.setText(childBean.getName());
            if (childBean.getScore() != null) {
                // The raw total is printed with %d and a 分 suffix, without CountFormatter.
                totalScoreView.setText(String.format(Locale.CHINA, "%d分", childBean.getScore().getTotalScore()));
            }
            // The switch button is shown only when the count is above 1.
            if (FileUriBuilder.count() > 1) {
                switchButton.setVisibility(VISIBLE);
            } else {
                switchButton.setVisibility(GONE);
            }
        }
    }

    @Override
    public void onPull(int offset) {

    }

    @Override
    public void onScroll(int offset) {
        float alpha; // 导航栏透明状态（0~1）
        // Maps the scroll offset in px to alpha. With 180 dp and 30 dp ranges, an offset of 195 dp
        // gives (195 - 180) / 30 = 0.5, which is half visible and not clickable. Offsets of 210 dp
        // or more give 1, which is clickable.
        alpha = offset - scrollThreshold;
        alpha /= fadeRange;
        // 调整透明度
        if (alpha < 0f) {
            setClickable(false);
            switchButton.setClickable(false);
            totalScoreView.setClickable(false);
            alpha = 0f;
        } else if (alpha >= 1f) {
            setClickable(true);
            switchButton.setClickable(true);
            totalScoreView.setClickable(true);
            alpha = 1f;
        } else {
            setClickable(false);
            switchButton.setClickable(false);
            totalScoreView.setClickable(false);
        }
        // setAlpha is skipped when the value is unchanged, so repeated scroll events inside a
        // clamped range do no extra work.
        if(getAlpha() != alpha){
            setAlpha(alpha);
        }
    }

    /**
     * 切换孩子
     */
    private void switchChild(){
        // Exactly two as the count posts the switch event for the child at index 1; any other
        // count opens the chooser dialog.
        if (FileUriBuilder.count() == 2) {
            ChildBean item = AccountManager.getInstance().getChild(1);
            c_2.f().c(new ChildSwitchEvent(0, item));
        } else {
            ChooseChildDialog dialog = new ChooseChildDialog(getContext(), R.style.DialogBottom);
            dialog.show();
        }
        // Logged on both branches, with "兑换编辑" as the label.
        MobclickAgent.onEvent(getContext(), "switch-child", "兑换编辑");
    }

}
