/*
 * Shows a bold comment-count heading and, when the count is zero or less, an empty-state image and
 * prompt below it. updateCount stores the count and then either creates the empty views or removes
 * them. addComments adds a delta to the stored count and routes the result through updateCount
 * with isSystem true. The empty views are created lazily and held in fields, so repeated calls
 * reuse them.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;

import androidx.annotation.Nullable;

import java.util.Locale;

import app.dimen.DensityUtils;

/**
 * 评论数量 展示 widget
 */
public class CommentInfoWidget extends LinearLayout {

    public ImageView emptyImage;
    public TextView emptyText;
    public TextView countText;
    public int commentCount;

    public CommentInfoWidget(Context context) {
        this(context, null, 0);
    }

    public CommentInfoWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentInfoWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);

        countText = new TextView(context);
        countText.setTextSize(15);
        countText.setTextColor(0xFF334054);
        countText.setText("0条评论");
        countText.getPaint().setFakeBoldText(true);
        countText.setGravity(Gravity.CENTER_VERTICAL);
        // The heading is the first child, full width and 40dp tall, so empty-state views added
        // later stack below it in this vertical layout.
        addView(countText,new LayoutParams(LayoutParams.MATCH_PARENT,DensityUtils.dpToPxInt(context,40)));

    }

    /**
     * 增加评论数量
     *
     * @param count 数量
     */
    public void addComments(int count) {
        // Example: a stored count of 2 and a count of -2 give updateCount(0, true), which shows
        // the empty state.
        updateCount(commentCount + count, true);
    }

    /**
     * 更新评论数量显示
     *
     * @param count 数量
     */
    public void updateCount(int count, boolean isSystem) {
        // Stored before branching so that a later addComments builds on this value.
        commentCount = count;
        if (commentCount <= 0) {
            // The null checks mean a second call with a count of zero or less keeps the existing
            // views instead of adding duplicates.
            if (emptyImage == null) {
                emptyImage = new ImageView(getContext());
                emptyImage.setImageResource(R.drawable.img_comment_sofa);

                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.topMargin = DensityUtils.dpToPxInt(getContext(), 48);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                addView(emptyImage, params);
            }
            if (emptyText == null) {
                emptyText = new TextView(getContext());
                emptyText.setTextSize(15);
                emptyText.setTextColor(0x80334054);
                // The prompt is set only when the view is first created and isSystem is true; with
                // false, the text view is added with no text, and later calls do not change it.
                if (isSystem) {
                    emptyText.setText("快来抢沙发吧");
                }

                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.topMargin = DensityUtils.dpToPxInt(getContext(), 26);
                params.bottomMargin = DensityUtils.dpToPxInt(getContext(), 48);
                params.gravity = Gravity.CENTER_HORIZONTAL;
                addView(emptyText, params);
            }
        } else {
            if (emptyImage != null) {
                removeView(emptyImage);
                // Clearing the fields lets a later zero count build fresh views.
                emptyImage = null;
            }
            if (emptyText != null) {
                removeView(emptyText);
                emptyText = null;
            }
        }

        // Example: a count of 12 shows "12条评论"; the fixed locale keeps digit formatting the same
        // on every device.
        countText.setText(String.format(Locale.CHINA, "%d条评论", count));
    }
}
