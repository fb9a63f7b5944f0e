/*
 * Draws two kinds of list headers, chosen by adapter type. For a HomeworkAdapter, getItemOffsets
 * reserves headerHeight above each item whose formatted due date differs from the previous item's,
 * and onDraw writes that date centered in the gap; both decide through isFirstInGroup. For a
 * HobbyMemberAdapter, onDrawOver paints a band pinned to the list's top with the role label of the
 * first attached child, shifted upward as the next group's first view nears it. Sizes come from
 * the builder, and drawing uses the three paints made in the constructor.
 */
package app.recycler.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.course.adapter.HomeworkAdapter;
import app.dimen.DensityUtils;
import app.hobby.HobbyMemberAdapter;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * headerHeight and textPadding are read on every pass. onDrawOver also reloads text size, text
     * color and background color into the paints each frame, while onDraw draws with whatever
     * paint state was last set.
     */
    public StickyHeaderBuilder config;

    public TextPaint textPaint;

    public Paint backgroundPaint;

    public Paint linePaint;

    /**
     * 初始化一个新的 StickyHeaderDecoration
     *
     * @param groupHeaderBuilder 构造器对象
     */
    public StickyHeaderDecoration(StickyHeaderBuilder groupHeaderBuilder) {

        this.config = groupHeaderBuilder;

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(config.textSize);
        textPaint.setColor(config.textColor);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(config.backgroundColor);

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#1A334054"));
    }

    /**
     * text居中绘制
     *
     * @param y        中心y轴点
     * @param textPain 画笔
     * @return 计算后的y坐标
     */
    public static float centerTextVertically(float y, TextPaint textPain) {
        Paint.FontMetrics fontMetrics = textPain.getFontMetrics();
        // Centers the font's box on y: with a font top of -40 and bottom of 10, the baseline is y
        // + 15.
        return y + (fontMetrics.bottom - fontMetrics.top) / 2 - fontMetrics.bottom;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // 判断是否是开始位置
        if (isFirstInGroup(view, parent)) {
            // 处理成空位
            outRect.set(0, config.headerHeight, 0, 0);
        } else {
            // Every other item keeps the default offsets, which are all zero.
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent);
        // 只处理 HomeworkAdapter
        if (parent.getAdapter() == null || !(parent.getAdapter() instanceof HomeworkAdapter)) {
            return;
        }
        HomeworkAdapter memberListAdapter = (HomeworkAdapter) parent.getAdapter();
        if (memberListAdapter.getItems() == null || memberListAdapter.getItems().isEmpty()) {
            return;
        }
        int count = parent.getChildCount();

        for (int i = 0; i < count; i++) {
            final View view = parent.getChildAt(i);
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            // 找到 GroupView
            if (isFirstInGroup(view, parent)) {
                // The title is the formatted due date of the group's first item.
                drawGroupTitle(c, parent, view, memberListAdapter.formatDueDate(childAdapterPosition));
            }
        }
    }

    /**
     * 绘制组标题
     *
     * @param canvas    画布
     * @param parent    RecycleView
     * @param view      当前组头部View
     * @param groupName 显示的name
     */
    private void drawGroupTitle(Canvas canvas, RecyclerView parent, View view, String groupName) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        int itemTop = view.getTop();

        // headerHeight / 2 is integer division, so a 121px header centers the text 60px above the
        // item's top minus its bottom margin.
        float textCentreYPointCoordinates = itemTop
                - layoutParams.bottomMargin
                - config.headerHeight / 2;

        // 绘制标题文本
        canvas.drawText(groupName,
                parent.getPaddingLeft() + view.getPaddingLeft() + config.textPadding,
                centerTextVertically(textCentreYPointCoordinates, textPaint),
                textPaint);


    }

    /**
     * 根据 item 位置判断是否是分组的第一个位置。
     * 位置为第一个 field 值 与上一个 item 不同，则为true。
     *
     * @param view   当前view
     * @param parent recyclerView
     * @return 是否是第一位
     */
    private boolean isFirstInGroup(View view, RecyclerView parent) {
        if (parent.getAdapter() == null || !(parent.getAdapter() instanceof HomeworkAdapter)) {
            return false;
        }
        HomeworkAdapter memberListAdapter = (HomeworkAdapter) parent.getAdapter();
        if (memberListAdapter.getItems() == null || memberListAdapter.getItems().isEmpty()) {
            return false;
        }
        int pos = parent.getChildAdapterPosition(view);
        // Position 0 always starts a group, whatever its date.
        if (pos == 0) {
            return true;
        } else {
            try {
                // Items that are null or have an empty formatted date never start a group.
                if (memberListAdapter.getItems().get(pos) == null || TextUtils.isEmpty(memberListAdapter.formatDueDate(pos))) {
                    return false;
                }
                // Dates are compared as formatted strings, so items with the same formatted text
                // share one header.
                return !memberListAdapter.formatDueDate(pos).equals(memberListAdapter.formatDueDate(pos - 1));
            } catch (Exception e) {
                return false;
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(c, parent);

        // 只处理 HobbyMemberAdapter
        if (parent.getAdapter() == null || !(parent.getAdapter() instanceof HobbyMemberAdapter)) {
            return;
        }
        HobbyMemberAdapter memberAdapter = (HobbyMemberAdapter) parent.getAdapter();
        if (memberAdapter.getItems() == null || memberAdapter.getItems().isEmpty()) {
            return;
        }
        // The label comes from the adapter position of child 0, the first attached view, which may
        // be partly scrolled off.
        View firstVisibleView = parent.getChildAt(0);
        int firstPos = parent.getChildAdapterPosition(firstVisibleView);
        // save and restore bracket the optional translate, so the shift does not carry into later
        // drawing on this canvas.
        c.save();
        // 绘制组标题
        int nextFirstPos = memberAdapter.findNextGroupStart(firstPos);
        // The child index is taken as the adapter-position distance from child 0, and this bound
        // keeps that index below getChildCount.
        if (nextFirstPos != -1 && (nextFirstPos - firstPos < parent.getChildCount())) {
            // 防止越界访问
            // 获取后面 group header 开始组的view
            View nextView = parent.getChildAt(nextFirstPos - firstPos);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) nextView.getLayoutParams();
            int itemTop = nextView.getTop();
            int top = itemTop - layoutParams.bottomMargin - parent.getPaddingTop();
            // With headerHeight 120 and no top padding, a next-group view at top 180 gives 180 <
            // 240, so the band shifts up by 60 and is half hidden. At top 120 it is fully off the
            // top, and at 240 or more it stays in place.
            if (top < config.headerHeight * 2) {
                c.translate(0, top - config.headerHeight * 2);
            }

        }
        // The band is repainted every frame with values reloaded from config. The default
        // background is transparent, so without setBackgroundColor only the bottom line and the
        // text show.
        backgroundPaint.setColor(config.backgroundColor);
        // 画背景
        c.drawRect(
                parent.getPaddingLeft(),
                parent.getPaddingTop(),
                parent.getRight() - parent.getPaddingRight(),
                config.headerHeight + parent.getPaddingTop(),
                backgroundPaint
        );
        // A 0.5dp line along the band's bottom edge.
        c.drawRect(
                parent.getPaddingLeft(),
                config.headerHeight + parent.getPaddingTop() - DensityUtils.dpToPx(parent.getContext(), 0.5f),
                parent.getRight() - parent.getPaddingRight(),
                config.headerHeight + parent.getPaddingTop(),
                linePaint
        );

        textPaint.setTextSize(config.textSize);
        textPaint.setColor(config.textColor);
        // The label stays that of firstPos while the band is pushed, so the old group's name
        // slides up and out before the next group's label is shown.
        c.drawText(memberAdapter.getRoleLabel(firstPos),
                parent.getPaddingLeft() + firstVisibleView.getPaddingLeft() + config.textPadding,
                centerTextVertically(config.headerHeight / 2 + parent.getPaddingTop(), textPaint),
                textPaint);
        c.restore();

    }

    /**
     * Sizes go in as dp or sp and are stored as truncated pixels, while colors are stored as
     * given.
     */
    public static class StickyHeaderBuilder {

        public Context context;

        public int headerHeight;

        public int textPadding;

        public int textSize;

        public int textColor;

        public int backgroundColor;

        public StickyHeaderBuilder(Context context) {
            this.context = context;
            this.headerHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics()));
            this.textPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics()));
            this.textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
            this.textColor = Color.parseColor("#80000000");
            this.backgroundColor = Color.TRANSPARENT;
        }

        public StickyHeaderBuilder setHeaderHeight(int headerHeight) {
            this.headerHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerHeight, context.getResources().getDisplayMetrics()));
            return this;
        }

        public StickyHeaderBuilder setTextPadding(int textPadding) {
            this.textPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textPadding, context.getResources().getDisplayMetrics()));
            return this;
        }

        public StickyHeaderBuilder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public StickyHeaderBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public StickyHeaderBuilder setTextSize(int textSize) {
            this.textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
            return this;
        }
    }
}
