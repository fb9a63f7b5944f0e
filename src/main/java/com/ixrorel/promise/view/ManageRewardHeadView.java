/*
 * Inflates layout_reward_head into itself and keeps references to the avatar, name, description
 * and custom-text views. setData, setRate and setMax each return at once on null, so the previous
 * avatar or text stays shown.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.util.Locale;

import app.binding.ChildBinder;
import app.display.NumberFormatter;

/**
 * 管理奖励页头部：孩子头像、名字、当前兑换率与每月上限
 */
public class ManageRewardHeadView extends LinearLayout {

    public SimpleDraweeView avatarView;
    public TextView nameView, descView, rateView;

    public ManageRewardHeadView(Context context) {
        super(context);
        initView();
    }

    public ManageRewardHeadView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public final void initView() {
        // Passing this as the root attaches the layout's views directly into this LinearLayout; no
        // extra container is added.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_reward_head, this);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        descView = findViewById(R.id.tv_desc);
        rateView = findViewById(R.id.tv_custom);
        // The shared header layout also has a seek bar and a change button. This header shows the
        // custom text view and hides those two.
        rateView.setVisibility(View.VISIBLE);
        findViewById(R.id.pre_seek_bar).setVisibility(View.GONE);
        findViewById(R.id.btn_show_change).setVisibility(View.GONE);
    }

    public void setData(ChildDetailBean child) {
        if (null == child)
            return;
        // The avatar is bound only when the child has avatars; otherwise the image already shown
        // is left in place.
        if (null != child.getAvatars())
            ChildBinder.bindAvatar(child, avatarView);
        nameView.setText(child.getName());
    }

    public void setRate(Double rate) {
        if (null == rate)
            return;
        // Locale.CHINA fixes the format rules. The number itself comes from NumberFormatter and is
        // inserted as a string.
        rateView.setText(String.format(Locale.CHINA, "1积分=%s", NumberFormatter.formatDecimal(rate)));
    }

    public void setMax(Double max) {
        if (null == max)
            return;
        descView.setText(String.format(Locale.CHINA, "每月最多可获得%s分", NumberFormatter.formatDecimal(max)));
    }
}
