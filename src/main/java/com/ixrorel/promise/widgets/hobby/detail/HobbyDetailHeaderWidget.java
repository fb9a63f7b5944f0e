/*
 * Binds a group's cover image, member count and introduction into the detail header, and exposes
 * the embedded ranking widget so the caller can bind that separately.
 */
package com.ixrorel.promise.widgets.hobby.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

public class HobbyDetailHeaderWidget extends ConstraintLayout {

    public SimpleDraweeView coverView;
    public TextView numberView;
    public TextView descriptionView;

    public HobbyDetailHeaderWidget(Context context) {
        this(context, null);
    }

    public HobbyDetailHeaderWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HobbyDetailHeaderWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.widget_hobby_detail_header, this);

        coverView = findViewById(R.id.iv_cover);
        numberView = findViewById(R.id.tv_number);
        descriptionView = findViewById(R.id.tv_description);
        rankingWidget = findViewById(R.id.ranking_widget);
    }

    public HobbyDetailRankingWidget rankingWidget;

    public HobbyDetailRankingWidget getRankingWidget() {
        return rankingWidget;
    }

    /**
     * A null cover object leaves whatever image is already shown. The count is formatted with a
     * Chinese locale, so 12 members becomes "12人". Each text is set only when the string form
     * differs from what is displayed.
     */
    public void setHobby(HobbyBean hobbyBean) {
        if (hobbyBean.getCovers() != null) {
            coverView.setImageURI(hobbyBean.getCovers().getUrl());
        }

        String number = String.format(Locale.CHINA, "%d人", hobbyBean.getMemberCount());
        if (numberView.getText() != null && !numberView.getText().toString().equals(number)) {
            numberView.setText(number);
        }

        // A null introduction never equals the current text, so it is passed to setText on every
        // call.
        if (descriptionView.getText() != null && !descriptionView.getText().toString().equals(hobbyBean.getIntroduce())) {
            descriptionView.setText(hobbyBean.getIntroduce());
        }
    }

}
