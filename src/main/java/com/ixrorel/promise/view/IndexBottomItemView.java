/*
 * A bottom navigation tab built in code: a FrameLayout holding an IndexButton with a label and a
 * top icon, with a red dot and a red number badge laid over it. Taps on the inner button are
 * passed on to this container's own click listener. configure sets the tab id, label, icons and
 * starting selection. Selecting the container passes the state down to the button, which swaps its
 * icon. Both badges start invisible until setRedPoint or setRedNumber shows them.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorel.promise.R;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.DensityUtils;

public class IndexBottomItemView extends FrameLayout {

    /**
     * Shown in place of any count above 99.
     */
    public static final String OVERFLOW_TEXT = "99+";

    public ImageView redPointView;
    public TextView redNumberView;
    public IndexButton button;

    public IndexBottomItemView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public IndexBottomItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public final void initViews(Context context) {
        button = new IndexButton(context, null);
        button.setTextColor(Color.BLACK);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f);
        button.setGravity(Gravity.CENTER);
        // onInnerClick calls callOnClick, so listeners set on this container receive taps on the
        // button.
        button.setClickListener(this::onInnerClick, true);
        addView(
                button,
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT
                ) {{
                    topMargin = DensityUtils.dpToPxInt(context, 4);
                    gravity = Gravity.CENTER;
                }}
        );
        redPointView = new ImageView(context);
        redPointView.setImageResource(R.drawable.shape_bg_bottom_red_p);
        redPointView.setVisibility(INVISIBLE);
        LayoutParams redLayoutParams = new LayoutParams(
                DensityUtils.dpToPxInt(context, 10),
                DensityUtils.dpToPxInt(context, 10)
        );
        // Both badges are centered and then pushed right by leftMargin (10 dp for the dot, 15 dp
        // for the number), so they sit up and to the right of the icon's center.
        redLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        redLayoutParams.leftMargin = DensityUtils.dpToPxInt(context, 10);
        redLayoutParams.topMargin = DensityUtils.dpToPxInt(context, 5);
        addView(redPointView, redLayoutParams);

        redNumberView = new TextView(context);
        redNumberView.setTextColor(Color.WHITE);
        redNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f);
        redNumberView.setBackgroundResource(R.drawable.shape_bg_bottom_red_p);
        redNumberView.setGravity(Gravity.CENTER);
        redNumberView.setMinWidth(DensityUtils.dpToPxInt(context, 20));
        redNumberView.setMinHeight(DensityUtils.dpToPxInt(context, 20));
        LayoutParams pointLayoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        pointLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        pointLayoutParams.leftMargin = DensityUtils.dpToPxInt(context, 15);
        pointLayoutParams.topMargin = DensityUtils.dpToPxInt(context, 2);
        redNumberView.setVisibility(INVISIBLE);
        addView(redNumberView, pointLayoutParams);
    }

    private void onInnerClick(View view) {
        callOnClick();
    }

    public void configure(
            String name,
            @DrawableRes int selectedResId,
            @DrawableRes int normalResId,
            int id,
            boolean isSelected
    ) {
        // The id goes on the container, which is the view passed to click listeners through
        // callOnClick.
        setId(id);
        // 设置名字
        button.setText(name);
        // 设置图片
        button.setIcons(normalResId, selectedResId);

        // Starts with the normal icon; selecting the tab swaps it for the selected one through
        // IndexButton.setSelected.
        button.setCompoundDrawablesWithIntrinsicBounds(0, normalResId, 0, 0);
        button.setCompoundDrawablePadding(DensityUtils.dpToPxInt(getContext(), 2));
        if (isSelected) {
            button.setSelected(true);
        }
        button.setClickable(false);
    }

    public void setRedNumber(int number) {
        // Zero or less removes the badge with GONE. For example, 120 shows "99+" at 10 sp, while 7
        // shows "7" at 13 sp.
        if (number <= 0) {
            redNumberView.setVisibility(GONE);
        } else if (number > 99) {
            redNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            redNumberView.setVisibility(VISIBLE);
            redNumberView.setText(OVERFLOW_TEXT);
        } else {
            redNumberView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            redNumberView.setVisibility(VISIBLE);
            redNumberView.setText(String.valueOf(number));
        }
    }

    public void setRedPoint(int show) {
        // Any positive value shows the dot; hiding uses INVISIBLE, so the dot keeps its space.
        if (show <= 0) {
            redPointView.setVisibility(INVISIBLE);
        } else {
            redPointView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Keeps the button's icon in step with the tab's selection.
        button.setSelected(selected);
    }
}
