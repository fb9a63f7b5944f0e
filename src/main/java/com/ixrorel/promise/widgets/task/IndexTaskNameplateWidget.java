/*
 * Shows a child's nameplate (avatar, optional pendant, medal, name, points, coin count and
 * kept-promise day count) and routes taps on its parts to detail screens. A white overlay
 * container sits on top of the inflated layout and holds either a loading image or an empty-state
 * view until refresh receives a child, at which point setupChildInfo clears and hides it.
 * Switching children either flips straight to the second child or opens a picker dialog. A medal
 * event received over EventBus only marks the medal as pending, and the scale-in animation runs
 * later when playMedalAnimation is called.
 */
package com.ixrorel.promise.widgets.task;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.rx.ItemCounter;

import app.common.SoundEffects;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ChildDynamicActivity;
import com.ixrorel.promise.activities.ExchangeActivity;
import com.ixrorel.promise.activities.MedalListActivity;
import com.ixrorel.promise.activities.NewDynamicActivity;
import com.ixrorel.promise.activities.protocol.ProtocolCurrencyActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.library.view.CenterButton;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import app.share.ChildSwitchDialog;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Locale;

import org.greenrobot.eventbus.Subscribe;

import event.MedalShowEvent;
import app.event.ChildHolder;

import org.greenrobot.eventbus.ThreadMode;

import app.display.NumberFormatter;
import app.binding.ChildBinder;
import anim.Rotate3dAnimation;
import user.UserManager;
import app.listener.ClickListener;
import org.greenrobot.eventbus.EventBus;

/**
 * Event bus registration is tied to the view's window attachment. The overlay container must exist
 * before any of refresh, showLoading or showEmptyHead is called, and the constructor guarantees
 * this.
 */
public class IndexTaskNameplateWidget extends ConstraintLayout {

    public final TextView scoreText;
    public final TextView appointmentText;
    public final SimpleDraweeView avatarView;
    public final SimpleDraweeView avatarDressView;
    public final SimpleDraweeView medalView;
    public final TextView nameText;
    public final CenterButton switchChildButton;
    public final Button keepDayButton;
    public final ViewGroup containerLayout;

    /**
     * Receives the retry tap from the empty-state view. It may be null, and the tap is ignored in
     * that case.
     */
    public NameplateListener nameplateListener;

    /**
     * Set by onShowMedalEvent and cleared when the medal animation ends. While it is false,
     * playMedalAnimation does nothing.
     */
    public boolean medalPending;

    /**
     * The child currently shown. The avatar and medal taps send this object to the next screen
     * rather than the user manager's current child.
     */
    public ChildDetailBean childBean;

    /**
     * Always clears and hides the overlay first, even when the bean is null. A null bean therefore
     * removes any loading or empty view but leaves the previously bound child's texts and images
     * as they were.
     */
    public final void setupChildInfo(ChildDetailBean childBean) {
        this.childBean = childBean;
        containerLayout.removeAllViews();
        containerLayout.setVisibility(GONE);
        if (childBean == null)
            return;
        if (childBean.getAvatars() != null)
            ChildBinder.bindAvatar(childBean, avatarView);
        if (childBean.getPendantCovers() != null && !TextUtils.isEmpty(childBean.getPendantCovers().getUrl())) {
            avatarDressView.setImageURI(childBean.getPendantCovers().getUrl());
            avatarDressView.setVisibility(View.VISIBLE);
        } else {
            avatarDressView.setVisibility(View.GONE);
        }
        if (childBean.getMedalCovers() != null) {
            medalView.setImageURI(childBean.getMedalCovers().getOrigin());
        } else {
            // Without medal covers, a res: URI is built from the drawable id so the image view
            // loads the bundled default medal through the same URI path.
            medalView.setImageURI(new Uri.Builder()
                    .scheme("res")
                    .path(String.valueOf(R.drawable.icon_default_medal))
                    .build());
        }
        medalView.setVisibility(View.VISIBLE);
        nameText.setText(childBean.getName());
        if (childBean.getChildIntegralData() != null) {
            // The points and coin texts are only rewritten when integral data is present. Without
            // it, the previous child's values stay on screen.
            scoreText.setText(String.format(Locale.CHINA, "持有%s积分", NumberFormatter.formatCompact(childBean.getChildIntegralData().getAvailableAmount())));
            appointmentText.setText(String.format(Locale.CHINA, "持有%s约定币", NumberFormatter.formatCompact(childBean.getChildIntegralData().getYdbCount())));
            SpannableString sText;
            // 0天时按第一天显示
            int keepDay = childBean.getChildIntegralData().getKeepPromise() == 0 ? 1 : childBean.getChildIntegralData().getKeepPromise();
            sText = new SpannableString("坚持守约的第 " + NumberFormatter.formatCompact(keepDay) + " 天");

            // 设置颜色为黄色
            sText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFB33C")), 6, sText.length() - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // 设置字体样式为加粗
            sText.setSpan(new StyleSpan(Typeface.BOLD), 6, sText.length() - 2,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            keepDayButton.setText(sText);
        }
        // 数量不少于两个时才显示切换学生按钮
        switchChildButton.setVisibility(ItemCounter.count() >= 2 ? VISIBLE : GONE);
        // The listener is replaced on every bind, so repeated calls never stack handlers.
        switchChildButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                switchChild();
            }
        });
    }

    /**
     * With exactly two children, the view spins on itself and binds the child at index 1 directly.
     * The ChildHolder event is posted before rebinding so that other subscribers learn of the new
     * child. With any other count, the bottom dialog lets the user choose. The analytics event is
     * logged in both cases.
     */
    public final void switchChild() {
        if (UserManager.getInstance().getChildren().size() == 2) {
            // Pivot is the view centre, and fillAfter keeps the 360° end state once the animation
            // finishes.
            Animation animation = new Rotate3dAnimation(0, 360, getWidth() >> 1, getHeight() >> 1);
            animation.setDuration(600);
            animation.setFillAfter(true);
            animation.setInterpolator(new DecelerateInterpolator());
            startAnimation(animation);
            ChildDetailBean childDetailBean = UserManager.getInstance().getChildren().get(1);
            EventBus.getDefault().post(new ChildHolder(0, childDetailBean));
            setupChildInfo(childDetailBean);
        } else {
            ChildSwitchDialog childSwitchDialog = new ChildSwitchDialog(getContext(), R.style.DialogBottom);
            childSwitchDialog.show();
        }
        MobclickAgent.onEvent(getContext(), "switch-child", "首页");
    }

    public IndexTaskNameplateWidget(@NonNull Context context) {
        this(context, null);
    }

    public IndexTaskNameplateWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The overlay is added after inflation, so it is the last child and draws over the whole
     * nameplate at full size. It starts out visible with the loading image until refresh supplies
     * data.
     */
    public IndexTaskNameplateWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Registration happens here, is undone in onDetachedFromWindow and restored in onAttachedToWindow.
        EventBus.getDefault().register(this);
        LayoutInflater.from(context).inflate(R.layout.layout_index_task_nameplate, this);
        // 坚持天数
        keepDayButton = findViewById(R.id.btn_keep_day);
        // 积分兑换
        View exchangeButton = findViewById(R.id.layout_exchange);
        // 约定币
        View appointmentButton = findViewById(R.id.layout_appointment);
        // 积分
        scoreText = findViewById(R.id.tv_score);
        // 约定币
        appointmentText = findViewById(R.id.tv_appointment);
        // 头饰
        avatarDressView = findViewById(R.id.iv_avatar_dress);
        // 事件监听
        ClickHandler clickHandler = new ClickHandler();
        keepDayButton.setOnClickListener(clickHandler);
        exchangeButton.setOnClickListener(clickHandler);
        appointmentButton.setOnClickListener(clickHandler);
        // 头像
        avatarView = findViewById(R.id.iv_avatar);
        // 勋章
        medalView = findViewById(R.id.iv_medal);
        // 名称
        nameText = findViewById(R.id.tv_name);

        avatarView.setOnClickListener(clickHandler);
        medalView.setOnClickListener(clickHandler);
        avatarDressView.setOnClickListener(clickHandler);
        // 切换学生
        switchChildButton = findViewById(R.id.iv_switch_child);
        containerLayout = new AutoClearAnimationFrameLayout(context);
        containerLayout.setBackgroundColor(Color.WHITE);
        addView(containerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        containerLayout.setVisibility(VISIBLE);
        showLoading();
    }

    /**
     * A null bean selects a placeholder: code 404 shows the empty-state view, and any other code
     * shows loading. A non-null bean hides the overlay and binds the child. For example,
     * refresh(null, 500) shows the loading image, and a later refresh(bean, 200) clears it.
     */
    public void refresh(ChildDetailBean childDetailBean, int code) {
        if (childDetailBean == null) {
            if (code == 404) {
                showEmptyHead();
            } else {
                showLoading();
            }
            if (containerLayout.getVisibility() != VISIBLE)
                containerLayout.setVisibility(VISIBLE);
            return;
        }
        if (containerLayout.getVisibility() == VISIBLE)
            containerLayout.setVisibility(INVISIBLE);
        // 加载数据
        setupChildInfo(childDetailBean);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowMedalEvent(MedalShowEvent event) {
        medalPending = true;
    }

    /**
     * Plays the exchange sound and grows the medal from 30% to full scale and opacity over 800 ms
     * with a bounce. The pending flag is cleared only in onAnimationEnd, so a cancelled animation
     * leaves it set.
     */
    public void playMedalAnimation() {
        if (!medalPending)
            return;

        SoundEffects.playExchangeSuccess();

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(medalView, "ScaleX", 0.3f, 1f);//produces pulse animation
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(medalView, "ScaleY", 0.3f, 1f);//produces pulse animation
        ObjectAnimator alpha = ObjectAnimator.ofFloat(medalView, "Alpha", 0.3f, 1f);//produces pulse animation
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(scaleX, scaleY, alpha);
        animatorSet.setDuration(800);
        animatorSet.setInterpolator(new BounceInterpolator());
        animatorSet.start();
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                medalPending = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public class ClickHandler extends ClickListener {

        @Override
        @SuppressLint("NonConstantResourceId")
        public void onViewClick(View v) {
            // No screen opens while the user manager has no current child.
            if (UserManager.getInstance().getCurrentChild() == null)
                return;
            switch (v.getId()) {
                case R.id.btn_keep_day:
                    // 坚持天数
                    Intent intent = new Intent(getContext(), NewDynamicActivity.class);
                    intent.putExtra("position", 0);
                    intent.putExtra("childBean", UserManager.getInstance().getCurrentChild());
                    getContext().startActivity(intent);
                    break;
                case R.id.layout_exchange:
                    // 积分兑换
                    getContext().startActivity(
                            new Intent(getContext(), ExchangeActivity.class)
                    );
                    break;
                case R.id.layout_appointment:
                    // 约定币明细
                    Intent protocolCurrencyIntent = new Intent(getContext(), ProtocolCurrencyActivity.class);
                    protocolCurrencyIntent.putExtra("position", 1);
                    protocolCurrencyIntent.putExtra("childBean", UserManager.getInstance().getCurrentChild());
                    getContext().startActivity(protocolCurrencyIntent);
                    break;
                // Both the pendant and the avatar open the same child activity screen.
                case R.id.iv_avatar_dress:
                case R.id.iv_avatar:
                    // 学生动态
                    Intent childIntent = new Intent(getContext(), ChildDynamicActivity.class);
                    childIntent.putExtra("bean", childBean);
                    getContext().startActivity(childIntent);
                    break;
                case R.id.iv_medal:
                    // 徽章
                    Intent medalIntent = new Intent(getContext(), MedalListActivity.class);
                    medalIntent.putExtra("childBean", childBean);
                    getContext().startActivity(medalIntent);
                    break;
            }
        }
    }

    /**
     * This is an overload that takes a NameplateListener, not a View click listener. It only
     * stores the callback used by the empty-state retry tap.
     */
    public void setOnClickListener(NameplateListener nameplateListener) {
        this.nameplateListener = nameplateListener;
    }

    /**
     * Replaces whatever the overlay holds with the empty-child view. Tapping that view forwards to
     * onRetry.
     */
    public final void showEmptyHead() {
        // 移除 loading 布局
        if (containerLayout.getVisibility() != VISIBLE) {
            containerLayout.setVisibility(VISIBLE);
        }
        containerLayout.removeAllViews();
        View emptyHead = LayoutInflater.from(getContext()).inflate(R.layout.layout_empty_child_head, this, false);
        emptyHead.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                if (nameplateListener != null) {
                    nameplateListener.onRetry();
                }
            }
        });
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        containerLayout.addView(emptyHead, layoutParams);
    }

    /**
     * An ImageView at index 0 is taken to be the loading image already on screen. Repeated calls
     * therefore return early instead of rebuilding it and restarting the breathing animation.
     */
    public final void showLoading() {
        if (containerLayout.getVisibility() != VISIBLE) {
            containerLayout.setVisibility(VISIBLE);
        }
        if (containerLayout.getChildCount() > 0 && containerLayout.getChildAt(0) instanceof ImageView)
            return;
        containerLayout.removeAllViews();
        ImageView backgroundImage = new ImageView(getContext());
        backgroundImage.setImageResource(R.drawable.loading_page_index_task_nameplate);
        backgroundImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        backgroundImage.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.loading_breathing_light));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        containerLayout.addView(backgroundImage, layoutParams);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The constructor has already registered the view, so the check prevents a duplicate
        // registration on the first attach and only re-registers after a detach.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The empty-state view calls onRetry.
     */
    public interface NameplateListener {
        void onRetry();

        void onEmptyClick();
    }
}
