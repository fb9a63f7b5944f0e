/*
 * A full-screen overlay that lists the selected tasks in a three-column grid backed by
 * TaskMarketAdapter. setSelectDefaultTasks loads the items; tapping a tile removes it and the
 * clear button empties the list, and each change is reported through CartChangeListener. showCart
 * and hideCart fade the overlay and slide the content panel up from, or down to, the overlay's
 * height over 250 ms.
 */
package com.ixrorel.promise.widgets.task;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.task.adapter.TaskMarketAdapter;

import com.ixrorel.basic.recycler.GridLayoutManager;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.task.DefaultTaskBean;

import app.recycler.GridSpacingDecoration;
import app.recycler.GridOffsetDecoration;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.anim.PassthroughAnimatorListener;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;

@SuppressLint("ClickableViewAccessibility")
public class TaskShoppingCartListWidget extends FrameLayout {

    public TaskMarketAdapter adapter;
    public View contentView;

    public CartChangeListener listener;

    public TaskShoppingCartListWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public TaskShoppingCartListWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskShoppingCartListWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Returning true consumes every touch that no child handles, so taps on the dimmed area
        // never reach views behind the overlay.
        setOnTouchListener((v, event) -> true);
        setBackgroundResource(R.color.background_dialog);
        LayoutInflater.from(context).inflate(R.layout.widget_task_shopping_cart_list, this);
        contentView = findViewById(R.id.layout_content);
        RecyclerView recyclerView = findViewById(R.id.rv_task);
        int normalMargin = DensityUtils.dpToPxInt(context, 3);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setAdapter(adapter = new TaskMarketAdapter());
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new GridOffsetDecoration(1, 3, normalMargin));
        recyclerView.addItemDecoration(new GridSpacingDecoration(1, 3,
                DensityUtils.dpToPxInt(context, 12),
                DensityUtils.dpToPxInt(context, 80)
        ));
        findViewById(R.id.btn_clear).setOnClickListener(this::onClearClicked);
        adapter.setOnItemClickListener(recyclerView, this::onItemClicked);
    }


    /**
     * An empty list returns early, so the listener fires only when something was actually removed.
     */
    private void onClearClicked(View view) {
        if (CollectionUtils.sizeOf(adapter.getItems()) == 0) {
            return;
        }
        adapter.clearItems();
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onChanged();
        }
    }

    /**
     * itemType is ignored; the tile at position is removed and the whole grid is redrawn, so later
     * tiles move back one position.
     */
    private void onItemClicked(int itemType, View view, int position) {
        adapter.removeItem(position);
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.onChanged();
        }
    }

    public void setCartShown(boolean shown) {
        if (shown) {
            showCart();
        } else {
            hideCart();
        }
    }

    /**
     * Returns early unless VISIBLE. Visibility becomes INVISIBLE only when the animation ends, so
     * a showCart call during the fade-out returns early; INVISIBLE keeps the layout size, so
     * getHeight still gives the slide distance next time.
     */
    public final void hideCart() {
        if (getVisibility() != VISIBLE)
            return;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(250);
        animatorSet.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(INVISIBLE);
            }
        });
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "alpha", 1f, 0f),
                ObjectAnimator.ofFloat(contentView, "translationY", 0f, getHeight())
        );
        animatorSet.start();
    }

    /**
     * Refreshes the grid so it shows the adapter's current items, and makes the view visible at
     * animation start so the fade-in and the slide up from getHeight are seen.
     */
    public final void showCart() {
        if (getVisibility() == VISIBLE)
            return;
        adapter.notifyDataSetChanged();
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(250);
        animatorSet.addListener(new PassthroughAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(VISIBLE);
            }
        });
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(this, "alpha", 0f, 1f),
                ObjectAnimator.ofFloat(contentView, "translationY", getHeight(), 0f)
        );
        animatorSet.start();
    }

    /**
     * Only one listener is kept; a later call replaces it, and null silences change reports.
     */
    public void setEventListener(CartChangeListener listener) {
        this.listener = listener;
    }

    public void setSelectDefaultTasks(ArrayList<DefaultTaskBean> defaultTaskBeans) {
        adapter.setItems(defaultTaskBeans);
    }


    /**
     * Called after each tile removal or non-empty clear; it carries no data about what changed.
     */
    public interface CartChangeListener {
        void onChanged();
    }

}
