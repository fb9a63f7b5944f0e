/*
 * Builds a vertical child-choice list at runtime and tracks which entry is selected. setChildren
 * rebuilds every child view and one ConstraintSet: a title at the top, then a button and a 1 px
 * divider for each child, each anchored below the previous view, plus an arrow image in the left
 * column aligned to the first button. Tapping a button runs selectChild, which recovers the index
 * from the button id and animates the arrow to that row. getChoiceChild maps selectedIndex back to
 * the child's id, so button ids must stay 1000 + index.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.transition.Transition;
import androidx.transition.TransitionManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.Button;

import androidx.transition.ChangeBounds;

import app.dimen.DensityUtils;

import java.util.List;

/**
 * 发布新闻选择宝贝控件
 */
public class PublishNewsChildChoiceWidget extends ConstraintLayout {
    /**
     * Kept so getChoiceChild can map selectedIndex back to an id; it is set even when setChildren
     * builds no views.
     */
    public List<ChildBean> childList;
    /**
     * Index into childList, recovered in selectChild as button id minus 1000; reset to 0 by every
     * setChildren call, matching the arrow's first row.
     */
    public int selectedIndex = 0;
    /**
     * Pixel sizes fixed at construction: itemHeight is the height of each button and of the arrow,
     * and itemMarginStart is both the buttons' left inset and the arrow's width, so the arrow
     * fills the column left of the buttons.
     */
    public int itemHeight, itemMarginStart;
    public ImageView arrowImage;

    public PublishNewsChildChoiceWidget(Context context) {
        this(context, null);
    }

    public PublishNewsChildChoiceWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishNewsChildChoiceWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        itemHeight = DensityUtils.dpToPxInt(context, 54);
        itemMarginStart = DensityUtils.dpToPxInt(context, 40);
    }

    /**
     * 选择某个宝贝
     *
     * @param view 当前宝贝视图
     */
    private void selectChild(View view) {
        // Buttons get ids 1000 + i in setChildren, so the third button (id 1002) yields index 2.
        int newIndex = view.getId() - 1000;
        // 未改变
        if (newIndex == selectedIndex)
            return;
        // 设置新的位置
        selectedIndex = newIndex;
        // Cloning copies the constraints currently applied, so only the arrow's vertical anchors
        // change below.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        // Pinning the arrow's top and bottom to the tapped button centers the itemHeight-tall
        // arrow on that row.
        constraintSet.connect(arrowImage.getId(), ConstraintSet.TOP, view.getId(), ConstraintSet.TOP, 0);
        constraintSet.connect(arrowImage.getId(), ConstraintSet.BOTTOM, view.getId(), ConstraintSet.BOTTOM, 0);

        Transition transition = new ChangeBounds();
        transition.setDuration(200);
        // Must run before applyTo so ChangeBounds records the old arrow position and animates the
        // move over 200 ms instead of jumping.
        TransitionManager.beginDelayedTransition(this, transition);
        constraintSet.applyTo(this);
    }

    /**
     * 获取选中的宝贝ID
     *
     * @return 选中的宝贝ID
     */
    public String getChoiceChild() {
        // Range-checked because childList may be null or empty; with one child and forceDisplay
        // false no views exist, yet this still returns that child's id because selectedIndex is 0.
        if (childList != null && selectedIndex >= 0 && selectedIndex < childList.size()) {
            return childList.get(selectedIndex).getChildId();
        }
        // Returned when there is no list or the index is out of range, for example after
        // setChildren with an empty list.
        return "";
    }

    /**
     * The divider's height is set to 1 px by constrainItem.
     */
    public final View createDivider(Context context) {
        View divider = new View(context);
        divider.setBackgroundColor(0x4D979797);
        return divider;
    }

    public final View createTitleView(Context context) {
        android.widget.TextView textView = new android.widget.TextView(context);
        textView.setTextSize(13);
        textView.setTextColor(0xCC334054);
        textView.setText("选择宝贝");
        return textView;
    }

    /**
     * 创建宝贝视图
     *
     * @param context 上下文
     * @param name    宝贝名称
     * @return 宝贝名称视图
     */
    public final View createChoiceButton(Context context, String name) {
        // A tap passes the button itself to selectChild, and its id carries the index.
        Button button = new Button(context);
        button.setTextSize(16);
        button.setTextColor(0xFF334054);
        button.setText(name);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setOnClickListener(this::selectChild);
        return button;
    }

    public void setChildren(List<ChildBean> children, boolean forceDisplay) {
        this.childList = children;
        this.selectedIndex = 0;
        // Every earlier child view is dropped, so each call rebuilds the whole list.
        removeAllViews();
        if (children == null)
            return;
        // With fewer than two children the choice stays hidden and the widget empty, unless
        // forceDisplay asks for it.
        if (children.size() < 2 && !forceDisplay)
            return;
        ConstraintSet constraintSet = new ConstraintSet();
        View preView = createTitleView(getContext());
        // 101 lies below the 1000 range used for button ids.
        preView.setId(101);
        addView(preView);
        constraintSet.constrainWidth(preView.getId(), ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainHeight(preView.getId(), ConstraintSet.WRAP_CONTENT);
        constraintSet.connect(preView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(preView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);

        // Each pass chains a button under the previous divider (or the title) and then a divider
        // under that button, so three children give title, 1000, 10000, 1001, 10001, 1002, 10002
        // from top to bottom.
        for (int i = 0; i < children.size(); i++) {
            View view = createChoiceButton(getContext(), children.get(i).getName());
            view.setId(1000 + i);
            addView(view);
            constrainItem(constraintSet, view, preView, itemHeight, itemMarginStart, 0);
            // preView now points at the divider, so the next button attaches below it.
            preView = createDivider(getContext());
            preView.setId(10000 + i);
            addView(preView);
            constrainItem(constraintSet, preView, view, 1, 0, 0);
        }
        // 指示器
        if (children.size() > 0) {
            // The arrow is created only when at least one button exists, because it anchors to id
            // 1000.
            arrowImage = new ImageView(getContext());
            arrowImage.setId(R.id.iv_1);
            arrowImage.setImageResource(R.drawable.icon_publish_news_child_choice);
            arrowImage.setScaleType(ImageView.ScaleType.CENTER);
            addView(arrowImage);
            constraintSet.constrainWidth(arrowImage.getId(), itemMarginStart);
            constraintSet.constrainHeight(arrowImage.getId(), itemHeight);
            constraintSet.connect(arrowImage.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            // Aligning to the first button (id 1000) matches the reset selectedIndex of 0.
            constraintSet.connect(arrowImage.getId(), ConstraintSet.TOP, 1000, ConstraintSet.TOP, 0);
            constraintSet.connect(arrowImage.getId(), ConstraintSet.BOTTOM, 1000, ConstraintSet.BOTTOM, 0);
        }
        // Applied once after all views are added, since the set refers to them by id.
        constraintSet.applyTo(this);
    }

    /**
     * Stretches the view between the parent's start (plus startMargin) and end with a fixed
     * height, and puts its top under parentView's bottom; every call here passes a topMargin of 0.
     */
    public final void constrainItem(ConstraintSet constraintSet, View view, View parentView, int height, int startMargin, int topMargin) {
        constraintSet.constrainWidth(view.getId(), ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(view.getId(), height);
        constraintSet.connect(view.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, startMargin);
        constraintSet.connect(view.getId(), ConstraintSet.TOP, parentView.getId(), ConstraintSet.BOTTOM, topMargin);
        constraintSet.connect(view.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
    }

}
