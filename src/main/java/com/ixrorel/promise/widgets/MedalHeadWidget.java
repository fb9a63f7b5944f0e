/*
 * Header for the medal list that shows the child's avatar, name and a medal count line, and that a
 * scroll controller moves vertically through the ScrollHeader callbacks. setData and
 * setMedalNumber update separate views, so they can be called in any order.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.facebook.drawee.view.SimpleDraweeView;

import app.core.child.helper.ChildHelper;
import app.kit.base.scroll.ScrollHeader;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 勋章列表头部
 */
public class MedalHeadWidget extends ConstraintLayout implements ScrollHeader {

    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView medalNumberView;

    public MedalHeadWidget(Context context) {
        super(context);
        initView(context);
    }

    public MedalHeadWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_medal_list_head, this);
        avatarView = findViewById(R.id.iv_avatar);
        nameView = findViewById(R.id.tv_name);
        medalNumberView = findViewById(R.id.tv_medal_number);
    }



    /**
     * 上移
     */
    @Override
    public void moveUp(int y) {
        // Negative translation lifts the header by y pixels; each call replaces the previous
        // offset.
        setTranslationY(-y);
    }

    /**
     * 下移
     */
    @Override
    public void moveDown(int y) {
        setTranslationY(y);
    }

    public void setData(ChildDetailBean bean) {
        // A null bean leaves the previous avatar and name in place.
        if (bean != null) {
            ChildHelper.loadAvatar(bean, avatarView);
            nameView.setText(bean.getName());
        }
    }

    public void setMedalNumber(int number) {
        SpannableString text = new SpannableString(String.format(Locale.CANADA, "点亮了%d个勋章", number));
        // The number's decimal text becomes the pattern; digits hold no regex metacharacters and a
        // leading minus is literal here, so it matches itself.
        Matcher matcher = Pattern.compile(String.valueOf(number)).matcher(text);
        // The fixed words contain no digits, so only the inserted number matches. Example: 12
        // gives a span over characters 3 to 5, after the three leading characters.
        while (matcher.find()) {
            int startIndex = matcher.start();
            int endIndex = matcher.end();
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE667")),
                    startIndex, endIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The second argument true makes 20 a dip size, so it scales with screen density but
            // not with the user's font size.
            text.setSpan(new AbsoluteSizeSpan(20, true), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        medalNumberView.setText(text);
    }
}
