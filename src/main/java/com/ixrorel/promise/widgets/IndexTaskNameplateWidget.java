/*
 * Shows the current child's avatar, name, integral and total score on a card, with a white overlay
 * container stacked above that content for a loading image or an empty-child prompt. The card
 * starts with the overlay showing the loading image. setChild with null, or showStatus with 404,
 * puts the empty prompt in the overlay. Any other showStatus code puts the loading image back. A
 * non-null child hides the overlay and fills in the content. Switching children either flips the
 * card straight to the child at index 1 or opens a chooser dialog, depending on
 * FileUriBuilder.count().
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import app.core.base.util.DensityUtil;
import app.core.main.anim.Rotate3dAnimation;
import app.core.main.bean.event.ChildSwitchEvent;
import app.core.main.logic.account.AccountManager;
import app.core.main.logic.format.CountFormatter;
import app.core.main.ui.dialog.ChooseChildDialog;
import app.lib.file.uri.FileUriBuilder;

import java.util.Locale;

public class IndexTaskNameplateWidget extends CardView {

    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView integralView;
    public TextView totalScoreView;
    public Button switchButton;

    /**
     * contentLayout holds the bound child views; container is added after it in the same card, so
     * it draws on top, and its visibility decides whether the bound content can be seen.
     */
    public ConstraintLayout contentLayout;
    public ViewGroup container;

    public IndexTaskNameplateWidget(@NonNull Context context) {
        super(context);
        initViews(context);
    }
    public IndexTaskNameplateWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }
    public IndexTaskNameplateWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initViews(context);
    }

    private void initViews(Context context) {
        // Inflated with no parent and then added with -1/-1 (MATCH_PARENT) params, so the layout
        // fills the card.
        contentLayout = (ConstraintLayout) View.inflate(context, R.layout.layout_index_task_nameplate, null);
        contentLayout.setId(R.id.layout_important);
        this.addView(contentLayout, new FrameLayout.LayoutParams(-1, -1));
        avatarView = contentLayout.findViewById(R.id.iv_avatar);
        nameView = contentLayout.findViewById(R.id.tv_name);
        integralView = contentLayout.findViewById(R.id.tv_integral);
        totalScoreView = contentLayout.findViewById(R.id.tv_total_score);
        switchButton = contentLayout.findViewById(R.id.iv_switch_child);

        // Added second so it covers contentLayout; it starts VISIBLE with the loading image until
        // setChild or showStatus replaces its contents.
        container = new AutoClearAnimationFrameLayout(context);
        container.setBackgroundColor(Color.WHITE);
        container.setVisibility(View.VISIBLE);
        this.addView(container, new FrameLayout.LayoutParams(-1, -1));
        ImageView loadingImage = new ImageView(context);
        loadingImage.setImageResource(R.drawable.loading_page_index_task_nameplate);
        loadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(loadingImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 显示空的选孩子（没有孩子信息）
     */
    private void showEmptyChild() {
        // Clearing first keeps a previous loading image or empty view from stacking under the new
        // one.
        container.removeAllViews();
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        // The card is passed only so the layout's params can be resolved; attachToRoot is false
        // because the view goes into container, not the card.
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_child_head, this, false);
        emptyView.setOnClickListener(v -> {
            // Reads the field into a local once, so the null check and the call use the same
            // listener even if it is replaced in between.
            NameplateClickListener clickListener = this.clickListener;
            if (clickListener != null) {
                clickListener.onClick();
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        container.addView(emptyView, layoutParams);
    }

    /**
     * 切换孩子
     */
    private void switchChild() {
        // With exactly two as the count, the card flips straight to the child at index 1; any
        // other count opens ChooseChildDialog instead.
        if (FileUriBuilder.count() == 2) {
            // Rotates 0 to 360 degrees around the card centre. setFillAfter keeps the end state
            // after the 600 ms run.
            Rotate3dAnimation rotate3dAnimation = new Rotate3dAnimation(0, 360, getWidth() / 2, getHeight() / 2);
            rotate3dAnimation.setDuration(600);
            rotate3dAnimation.setFillAfter(true);
            rotate3dAnimation.setInterpolator(new DecelerateInterpolator());
            startAnimation(rotate3dAnimation);
            // The event is posted and the card is rebound right away, so this card does not wait
            // for the event to show the new child.
            ChildBean item = AccountManager.getInstance().getChild(1);
            j.a.a.c_2.f().c(new ChildSwitchEvent(0, item));
            bindChild(item);
        } else {
            ChooseChildDialog dialog = new ChooseChildDialog(getContext(), R.style.DialogBottom);
            dialog.show();
        }
        // Logged on both branches, with "首页" as the label.
        MobclickAgent.onEvent(getContext(), "switch-child", "首页");
    }

    public interface NameplateClickListener {
        void onClick();
    }

    /**
     * Only the empty-child view calls this; setOnClickListener below is an overload taking this
     * interface, not View's listener, so taps on the bound card do not reach it.
     */
    public NameplateClickListener clickListener;

    public void setOnClickListener(NameplateClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A null child shows the empty prompt and skips binding, so the previous name and scores stay
     * in contentLayout under the overlay.
     */
    public void setChild(ChildBean item) {
        if (item == null) {
            showEmptyChild();
            return;
        }
        if (container.getVisibility() == View.VISIBLE) {
            container.setVisibility(View.INVISIBLE);
        }
        bindChild(item);
    }

    /**
     * 绑定孩子
     *
     * @param item {@link ChildBean}
     */
    private void bindChild(ChildBean item) {
        // The overlay is emptied and set GONE, so the bound content is fully visible and the
        // overlay takes no space.
        container.removeAllViews();
        container.setVisibility(View.GONE);
        // A null avatar or score leaves whatever the earlier bind put in those views.
        if (item.getAvatar() != null) {
            avatarView.setImageURI(item.getAvatar().getUrl());
        }
        nameView.setText(item.getName());
        if (item.getScore() != null) {
            // A positive integral is formatted by CountFormatter; zero or a negative value is
            // shown as "1". For example, integral 0 shows "1".
            if (item.getScore().getIntegral() > 0) {
                integralView.setText(String.format(Locale.CHINA, "%s", CountFormatter.format(item.getScore().getIntegral())));
            } else {
                integralView.setText(String.format(Locale.CHINA, "%d", 1));
            }
            // The total score gets a 分 suffix after CountFormatter formatting.
            totalScoreView.setText(String.format(Locale.CHINA, "%s分", CountFormatter.format(item.getScore().getTotalScore())));
        }
        // The listeners here and below are set again on every bind, replacing the earlier ones.
        totalScoreView.setOnClickListener(v ->
                getContext().startActivity(new Intent(getContext(), ExchangeActivity.class))
        );
        switchButton.setVisibility(FileUriBuilder.count() >= 2 ? View.VISIBLE : View.GONE);
        // With two or more children, BOTTOM (4) is cleared and the block is pinned to the parent
        // (id 0) top with a 21 dp margin. Otherwise TOP (3) is cleared, then both edges are tied
        // to the parent, which centres the block vertically.
        if (AccountManager.getInstance().getChildren().size() >= 2) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentLayout);
            constraintSet.clear(R.id.layout_container, 4);
            constraintSet.connect(R.id.layout_container, ConstraintSet.TOP, 0, ConstraintSet.TOP, (int) DensityUtil.dp2px(getContext(), 21));
            constraintSet.applyTo(contentLayout);
        } else {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(contentLayout);
            constraintSet.clear(R.id.layout_container, 3);
            constraintSet.connect(R.id.layout_container, ConstraintSet.TOP, 0, ConstraintSet.TOP);
            constraintSet.connect(R.id.layout_container, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
            constraintSet.applyTo(contentLayout);
        }

        switchButton.setOnClickListener(v -> switchChild());

    }

    /**
     * Any code other than 404 swaps the overlay back to the full-height loading image shown at
     * construction.
     */
    public void showStatus(int code, String message) {
        if (code == 404) {
            showEmptyChild();
            return;
        }
        container.removeAllViews();
        if (container.getVisibility() != View.VISIBLE) {
            container.setVisibility(View.VISIBLE);
        }
        ImageView loadingImage = new ImageView(getContext());
        loadingImage.setImageResource(R.drawable.loading_page_index_task_nameplate);
        loadingImage.setScaleType(ImageView.ScaleType.FIT_XY);
        container.addView(loadingImage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }
}
