/*
 * Header for a shop-style list: it shows the current child's avatar, an optional avatar frame,
 * name and available score, plus two sort buttons and a switch icon. It inflates its layout and
 * gives itself full-width RecyclerView layout params with a 15dp bottom margin. Clicks on the sort
 * buttons and switch icon go through onClick. The normal button requests type 0, the score button
 * toggles between 1 and 2, and the switch icon runs switchChild. setChildBean shows the loaded
 * content, setErrorState swaps in a placeholder instead, and setOrderType recolours the buttons.
 * OffsetListener callbacks move the header vertically.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.rx.ItemCounter;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.view.Button;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import anim.Rotate3dAnimation;

import ui.scroll.OffsetListener;

import app.share.ChildSwitchDialog;

import app.dimen.DensityUtils;

import app.event.ChildHolder;

import org.greenrobot.eventbus.EventBus;

import user.UserManager;

public class ShopChildHeadView extends FrameLayout implements View.OnClickListener, OffsetListener {

    public ImageView switchIcon;
    public SimpleDraweeView avatarImage, avatarDressImage;
    public TextView nameText, scoreText;
    public View emptyView;
    public Button normalOrderButton, scoreOrderButton;

    /**
     * -1 hides both sort buttons, 0 is the normal order, and 1 and 2 select the two score-order
     * drawables. onClick reads this value to decide the next score type.
     */
    public int orderType;
    public OnOrderTypeChangeListener orderTypeListener;

    public ShopChildHeadView(Context context) {
        super(context);
        initView();
        setupSwitch();
    }

    public ShopChildHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        setupSwitch();
    }

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_new_exchange_head, this, true);

        // RecyclerView.LayoutParams is a MarginLayoutParams, so the bottom margin set next takes
        // effect when a RecyclerView lays this header out.
        ViewGroup.MarginLayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = DensityUtils.dpToPxInt(getContext(), 15);
        setLayoutParams(layoutParams);

        avatarImage = findViewById(R.id.iv_avatar);
        avatarDressImage = findViewById(R.id.iv_avatar_dress);
        nameText = findViewById(R.id.tv_name);
        scoreText = findViewById(R.id.tv_score);
        switchIcon = findViewById(R.id.fl_switch);
        emptyView = findViewById(R.id.empty_view);
        normalOrderButton = findViewById(R.id.btn_order_normal);
        scoreOrderButton = findViewById(R.id.btn_order_by_score);
        normalOrderButton.setOnClickListener(this);
        scoreOrderButton.setOnClickListener(this);
        // Tapping the empty placeholder starts CreateChildFileActivity.
        emptyView.setOnClickListener(this::onEmptyViewClick);
    }

    private void onEmptyViewClick(View view) {
        getContext().startActivity(new Intent(getContext(), CreateChildFileActivity.class));
    }

    /**
     * When ItemCounter.count() is 2, the header turns a full 360° over 600ms. Once the flip ends, it
     * posts ChildHolder with the child detail at index 1. Otherwise the switch dialog opens. The
     * analytics event is sent in both cases.
     */
    public final void switchChild() {
        if (ItemCounter.count() == 2) {
            // The pivot is the view's centre, so the header turns around its own middle; width and
            // height are read at click time, after layout.
            Rotate3dAnimation rotateAnimation = new Rotate3dAnimation(0, 360, getWidth() / 2, getHeight() / 2);
            rotateAnimation.setDuration(600);
            // Keeps the header at its end angle (upright again) after the animation ends.
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setInterpolator(new DecelerateInterpolator());
            startAnimation(rotateAnimation);
            rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ChildDetailBean detailBean = UserManager.getInstance().getChildren().get(1);
                    EventBus.getDefault().post(new ChildHolder(0, detailBean));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            new ChildSwitchDialog(getContext(), R.style.DialogBottom).show();
        }
        MobclickAgent.onEvent(getContext(), "switch-child", "兑换");
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // Only the two sort buttons and switchIcon are registered with this listener, so the final
        // branch runs for switchIcon alone.
        if (id == R.id.btn_order_normal) {
            if (orderTypeListener != null) {
                orderTypeListener.onOrderTypeChanged(0);
            }
        } else if (id == R.id.btn_order_by_score) {
            if (orderTypeListener != null) {
                // From 1 this requests 2; from any other value (0, 2 or -1) it requests 1.
                // orderType itself changes only when setOrderType is called.
                orderTypeListener.onOrderTypeChanged(orderType == 1 ? 2 : 1);
            }
        } else {
            switchChild();
        }
    }

    @Override
    public void onOffsetChanged(int offset) {
        // Example: offset 120 shifts the header 120px up.
        setTranslationY(-offset);
    }

    @Override
    public void onOffsetReset(int offset) {
        // Uses the opposite sign from onOffsetChanged.
        setTranslationY(offset);
    }

    public void setupSwitch() {
        switchIcon.setOnClickListener(this);
    }

    /**
     * A null bean or a child without avatar leaves the view unchanged. The score text keeps its old value when
     * no integral data is present.
     */
    public void setChildBean(ChildDetailBean childBean) {
        if (childBean == null || childBean.getAvatars() == null) {
            return;
        }
        avatarImage.setImageURI(childBean.getAvatars().getUrl());
        // The frame image is hidden when there is no border cover or its URL is empty.
        if (childBean.getBorderCovers() == null || TextUtils.isEmpty(childBean.getBorderCovers().getUrl())) {
            avatarDressImage.setVisibility(GONE);
        } else {
            avatarDressImage.setImageURI(childBean.getBorderCovers().getUrl());
            avatarDressImage.setVisibility(VISIBLE);
        }
        nameText.setText(childBean.getName());
        if (childBean.getChildIntegralData() != null) {
            scoreText.setText(String.valueOf(childBean.getChildIntegralData().getAvailableAmount()));
        }
        // Nothing here makes the icon visible again, so once hidden it stays hidden for this view.
        if (ItemCounter.count() == 1) {
            switchIcon.setVisibility(GONE);
        }
        // Content state: both placeholders are hidden and root is shown, the reverse of
        // setErrorState.
        emptyView.setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_code_other).setVisibility(View.INVISIBLE);
        findViewById(R.id.iv_code_other).setVisibility(View.INVISIBLE);
        findViewById(R.id.root).setVisibility(View.VISIBLE);
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
        // -1 returns early, skipping the colour and drawable updates.
        if (orderType == -1) {
            normalOrderButton.setVisibility(GONE);
            scoreOrderButton.setVisibility(GONE);
            return;
        }
        normalOrderButton.setVisibility(VISIBLE);
        scoreOrderButton.setVisibility(VISIBLE);
        // The highlight colour goes to the normal button for 0 and to the score button for any
        // other type.
        normalOrderButton.setTextColor(orderType == 0 ? Color.parseColor("#FFFFB33C") : Color.parseColor("#FF979DA7"));
        scoreOrderButton.setTextColor(orderType == 0 ? Color.parseColor("#FF979DA7") : Color.parseColor("#FFFFB33C"));
        Drawable drawable;
        // 0 uses the neutral icon, 1 the top one, and any other value the bottom one.
        switch (orderType) {
            case 0:
                drawable = getResources().getDrawable(R.drawable.iv_exchange_order_nomal);
                break;
            case 1:
                drawable = getResources().getDrawable(R.drawable.iv_exchange_order_top);
                break;
            default:
                drawable = getResources().getDrawable(R.drawable.iv_exchange_order_bottom);
                break;
        }
        // setCompoundDrawables draws with the drawable's current bounds, so they are set here to
        // its minimum size first.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        scoreOrderButton.setCompoundDrawables(null, null, drawable, null);
    }

    public void setErrorState(int errorCode) {
        // 404 shows the empty view, which leads to child creation; any other code shows the
        // iv_code_other placeholder. Both cases hide root.
        if (errorCode == 404) {
            emptyView.setVisibility(View.VISIBLE);
            findViewById(R.id.iv_code_other).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.iv_code_other).setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.INVISIBLE);
        }
        findViewById(R.id.root).setVisibility(GONE);
    }

    public void setOnOrderTypeChange(OnOrderTypeChangeListener listener) {
        this.orderTypeListener = listener;
    }

    /**
     * type is 0, 1 or 2, as onClick sends it.
     */
    public interface OnOrderTypeChangeListener {
        void onOrderTypeChanged(int type);
    }
}
