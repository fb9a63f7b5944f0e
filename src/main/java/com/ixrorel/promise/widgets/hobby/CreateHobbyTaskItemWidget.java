/*
 * Renders one task as a card with background and cover images, a name, a formatted description and
 * a score line. Taps on its edit and delete buttons are reported to an ItemActionListener. The
 * buttons send the position field as it stands at tap time, so a list that renumbers cards with
 * setPosition changes what later taps report. setTask can be called again to redraw the card for
 * another task.
 */
package com.ixrorel.promise.widgets.hobby;

import app.util.TaskTextFormatter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Locale;

public class CreateHobbyTaskItemWidget extends ConstraintLayout {

    public ItemActionListener eventListener;
    public SimpleDraweeView backgroundImage;
    public SimpleDraweeView coverImage;
    public TextView titleView;
    public TextView descriptionView;
    public TextView integralView;

    public int position;

    public CreateHobbyTaskItemWidget(Context context) {
        this(context, null);
    }

    public CreateHobbyTaskItemWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreateHobbyTaskItemWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this widget as the root attaches the layout's views directly, so the
        // findViewById calls below search inside this widget.
        LayoutInflater.from(context).inflate(R.layout.item_widget_create_interest_task, this);

        backgroundImage = findViewById(R.id.iv_background);
        coverImage = findViewById(R.id.iv_cover);
        titleView = findViewById(R.id.tv_title);
        descriptionView = findViewById(R.id.tv_description);
        integralView = findViewById(R.id.tv_integral);

        // The listener is read at tap time, so it may be set or replaced after construction; with
        // no listener, a tap does nothing.
        findViewById(R.id.btn_edit).setOnClickListener(v -> {
            if (eventListener != null) eventListener.onEdit(position);
        });
        findViewById(R.id.btn_delete).setOnClickListener(v -> {
            if (eventListener != null) eventListener.onDelete(position);
        });
    }

    public void setEventListener(ItemActionListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTask(DefaultTaskBean taskBean) {
        // A null task leaves the card showing whatever it showed before.
        if (taskBean == null) return;

        GenericDraweeHierarchy hierarchy = backgroundImage.getHierarchy();
        // Color.parseColor throws for a string it cannot read. The exception is caught and logged
        // so the rest of the card is still filled, and the earlier placeholder stays.
        try {
            if (taskBean.getColorSetting() != null && taskBean.getColorSetting().getColorValue() != null) {
                hierarchy.setPlaceholderImage(new ColorDrawable(Color.parseColor(taskBean.getColorSetting().getColorValue())));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Writes the hierarchy back, then loads the background image over the color placeholder;
        // with no color setting, no background image is requested.
        backgroundImage.setHierarchy(hierarchy);
        if (taskBean.getColorSetting() != null)
            backgroundImage.setImageURI(taskBean.getColorSetting().getImg());
        // Without covers, the cover image keeps its previous content.
        if (taskBean.getCovers() != null)
            coverImage.setImageURI(taskBean.getCovers().getUrl());
        titleView.setText(taskBean.getName());
        descriptionView.setText(TaskTextFormatter.format(taskBean));
        //设置积分
        if (taskBean.getReward() != null && taskBean.getPunish() != null &&
                taskBean.getReward().getValue() > 0 && taskBean.getPunish().getValue() > 0) { // 同时设置
            // %.0f rounds the score to a whole number. A reward of 5.0 and a penalty of 2.0 show
            // as "完成+5分 | 失败-2分". A score of zero or less counts as not set. If neither score is
            // set, the text is cleared.
            integralView.setText(String.format(Locale.CHINA, "完成+%.0f分 | 失败-%.0f分"
                    , taskBean.getReward().getValue(), taskBean.getPunish().getValue()));
        } else if (taskBean.getReward() != null && taskBean.getReward().getValue() > 0) { // 设置了奖励
            integralView.setText(String.format(Locale.CHINA, "完成+%.0f分"
                    , taskBean.getReward().getValue()));
        } else if (taskBean.getPunish() != null && taskBean.getPunish().getValue() > 0) { // 设置了惩罚
            integralView.setText(String.format(Locale.CHINA, "失败-%.0f分"
                    , taskBean.getPunish().getValue()));
        } else {
            integralView.setText("");
        }
    }

    /**
     * Both callbacks receive the index most recently given to the card through setPosition.
     */
    public interface ItemActionListener {
        void onDelete(int position);

        void onEdit(int position);
    }
}
