/*
 * Header view for a class detail page. The constructor inflates its layout and looks up the cover
 * image, member count, description and ranking child views, and setHobby copies a HobbyBean into
 * the first three. The ranking widget is only handed out through its getter and is not filled
 * here.
 */
package com.ixrorel.promise.widgets.course;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.widgets.hobby.detail.HobbyDetailRankingWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

public class ClassDetailHeaderWidget extends ConstraintLayout {

    public SimpleDraweeView coverImage;
    public TextView numberText;
    public TextView descriptionText;
    public HobbyDetailRankingWidget rankingWidget;

    public ClassDetailHeaderWidget(Context context) {
        this(context, null);
    }

    public ClassDetailHeaderWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClassDetailHeaderWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_class_detail_header, this);

        coverImage = findViewById(R.id.iv_cover);
        numberText = findViewById(R.id.tv_number);
        descriptionText = findViewById(R.id.tv_description);
        rankingWidget = findViewById(R.id.ranking_widget);
    }

    public void setHobby(HobbyBean hobby) {
        // With no cover, the image view keeps whatever it showed before.
        if (hobby.getCovers() != null) {
            coverImage.setImageURI(hobby.getCovers().getUrl());
        }

        // For example, an all-count of 1234 becomes "1234人".
        String number = String.format(Locale.CHINA, "%d人", hobby.getAllCount());
        // The text is replaced only when it differs, so repeated calls with unchanged data skip
        // setText and the relayout it causes.
        if (numberText.getText() != null && !numberText.getText().toString().equals(number))
            numberText.setText(number);

        // A null introduce never equals the current text, so it is passed to setText and clears
        // the view.
        if (descriptionText.getText() != null && !descriptionText.getText().toString().equals(hobby.getIntroduce()))
            descriptionText.setText(hobby.getIntroduce());
    }

    public HobbyDetailRankingWidget getRankingWidget() {
        return rankingWidget;
    }

}
