/*
 * Shows a group announcement card, or for managers with no announcement an inflated empty-state
 * panel that invites them to post one. bindAnnouncement picks the state: showEmptyState adds the
 * panel under the id empty_child and hides the announcement views through a ConstraintSet, while
 * binding real text removes the panel and restores them. Whether empty_child is present is the
 * shared state that getDisplayHeight, showEmptyState and bindAnnouncement all check.
 * hasAnnouncement records whether the card should be shown, so a caller can pass hideBulletin and
 * apply visibility later through updateVisibility. Clicks on the action button go to the listener
 * given to setOnClickListener, and the panel's send button calls the no-content listener with 1.
 */
package com.ixrorel.promise.widgets.hobby.detail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;

import app.dimen.DensityUtils;

import listener.OnNoContentClickListener;

/**
 * 兴趣组公告组件
 */
public class HobbyBulletinWidget extends ConstraintLayout {

    /**
     * Returns a fixed height for the current state rather than a measured one: 0 when the card is
     * not VISIBLE (INVISIBLE also counts as 0), 140.57dp while the empty panel is attached, and
     * 44dp otherwise. The cast drops the fraction of the 140.57dp float conversion.
     */
    public int getDisplayHeight() {
        if (getVisibility() != View.VISIBLE) {
            return 0;
        } else {
            return findViewById(R.id.empty_child) != null ? (int) DensityUtils.dpToPx(getContext(), 140.57f) : DensityUtils.dpToPxInt(getContext(), 44);
        }
    }

    /**
     * True for any non-empty announcement, and also for a manager with no text, because the empty
     * panel is then shown; it means "should be visible", not "has text".
     */
    public boolean hasAnnouncement = false;
    public TextView contentView;
    public TextView actionView;

    public HobbyBulletinWidget(Context context) {
        this(context, null);
    }

    public HobbyBulletinWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HobbyBulletinWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The rounded white background is set on the card itself, so it stays behind both the
        // announcement views and the empty panel.
        setBackgroundResource(R.drawable.bg_mask_r12_white);

        LayoutInflater.from(context).inflate(R.layout.widget_hobby_announcement, this);

        // Looked up before any empty panel exists, so this finds the announcement's tv_msg even
        // though the panel layout reuses that id.
        contentView = findViewById(R.id.tv_msg);
        actionView = findViewById(R.id.btn_action);
        // Action clicks go through dispatchClick, because setOnClickListener is overridden to
        // store the listener rather than attach it to the card.
        actionView.setOnClickListener(this::dispatchClick);
    }

    /**
     * With null or empty content, a manager gets the empty panel and hasAnnouncement becomes true,
     * while anyone else gets hasAnnouncement false and the card is set GONE. With content, the
     * panel is removed, the button reads 编辑 for managers and 查看 otherwise, and the card is shown.
     * hideBulletin only suppresses the visibility change; hasAnnouncement is still updated so
     * updateVisibility can apply it later.
     */
    public void bindAnnouncement(String content, boolean haveManagerRole, boolean hideBulletin) {
        if (TextUtils.isEmpty(content)) {
            // 是否有管理员权限
            if (haveManagerRole) {
                showEmptyState();
                hasAnnouncement = true;
                if (!hideBulletin) {
                    if (getVisibility() != View.VISIBLE) {
                        setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // 隐藏组件
                hasAnnouncement = false;
                if (!hideBulletin) {
                    setVisibility(View.GONE);
                }
            }
        } else {
            // 移除空内容
            View emptyChild = findViewById(R.id.empty_child);
            if (emptyChild != null) {
                // Removing the panel alone is not enough: showEmptyState set the three
                // announcement views GONE through constraints, so they are set VISIBLE again here.
                removeView(emptyChild);

                ConstraintSet constraintSet = new ConstraintSet();
                constraintSet.clone(this);
                constraintSet.setVisibility(R.id.tv_name_0, View.VISIBLE);
                constraintSet.setVisibility(R.id.tv_msg, View.VISIBLE);
                constraintSet.setVisibility(R.id.btn_action, View.VISIBLE);
                constraintSet.applyTo(this);
            }

            if (haveManagerRole) {
                actionView.setText("编辑");
            } else {
                actionView.setText("查看");
            }

            if (contentView.getText() == null || !contentView.getText().equals(content)) {
                contentView.setText(content);
            }

            if (!hideBulletin && getVisibility() != View.VISIBLE) {
                setVisibility(View.VISIBLE);
            }

            hasAnnouncement = true;
        }
    }

    /**
     * Changes visibility only when it disagrees with hasAnnouncement. A card that is INVISIBLE
     * with hasAnnouncement false is left INVISIBLE, because only a VISIBLE card is switched to
     * GONE.
     */
    public void updateVisibility() {
        if (hasAnnouncement && getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        } else {
            if (!hasAnnouncement && getVisibility() == View.VISIBLE) {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * 展示空状态
     */
    public final void showEmptyState() {
        // Makes the call idempotent: once the panel is attached, further calls add no second copy.
        if (findViewById(R.id.empty_child) != null) {
            return;
        }

        // The panel is inflated without a parent, then given the empty_child id so that every
        // other empty_child check can detect it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.widget_no_content, null);
        view.setId(R.id.empty_child);
        addView(view);

        // The set is cloned after addView so it includes the new child. Width 0 with start and end
        // tied to the parent stretches the panel across the card, and tying all four edges pins it
        // to the parent.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.constrainWidth(R.id.empty_child, 0);
        constraintSet.constrainHeight(R.id.empty_child, ViewGroup.LayoutParams.WRAP_CONTENT);
        constraintSet.connect(R.id.empty_child, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.empty_child, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.empty_child, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(R.id.empty_child, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.setVisibility(R.id.tv_name_0, View.GONE);
        constraintSet.setVisibility(R.id.tv_msg, View.GONE);
        constraintSet.setVisibility(R.id.btn_action, View.GONE);
        constraintSet.applyTo(this);

        // These lookups search the panel rather than the card, because the panel has its own
        // tv_msg that would otherwise clash with the announcement's.
        TextView titleView = view.findViewById(R.id.tv_title);
        TextView msgView = view.findViewById(R.id.tv_msg);
        TextView sendView = view.findViewById(R.id.btn_send);
        sendView.setOnClickListener(this::onSendClick);

        titleView.setText("兴趣组公告");
        msgView.setText("有什么想对兴趣组人说的事情请发布在这里");
        sendView.setText("发布公告");
    }

    public View.OnClickListener clickListener;

    /**
     * Does not call super, so the card itself never becomes clickable through this method; the
     * stored listener fires only from the action button.
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    private void dispatchClick(View v) {
        if (clickListener != null) {
            clickListener.onClick(v);
        }
    }

    public OnNoContentClickListener noContentListener;

    public void setOnNoContentClickListener(OnNoContentClickListener listener) {
        noContentListener = listener;
    }

    /**
     * Every press of the panel's send button passes the same value 1 to the no-content listener.
     */
    private void onSendClick(View v) {
        if (noContentListener != null) {
            noContentListener.onNoContentClick(1);
        }
    }

}
