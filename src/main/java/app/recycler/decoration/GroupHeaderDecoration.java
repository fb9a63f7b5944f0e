/*
 * Draws section headers into a HobbyMemberAdapter list, where a section starts wherever an item's
 * role label differs from the one before it. getItemOffsets reserves headerHeight of empty space
 * above each such item, and onDraw paints a thin divider and the label into that space; both
 * decide through isFirstInGroup for each child. Any other adapter, or an empty item list, gets no
 * space and no drawing. GroupHeaderBuilder supplies pixel sizes and colors, which are copied into
 * the paints once in the constructor.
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

import app.dimen.DensityUtils;
import app.hobby.HobbyMemberAdapter;

public class GroupHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * headerHeight and textPadding are read on every layout and draw pass, but text size and
     * colors are copied into the paints only in the constructor. Later builder changes therefore
     * affect spacing but not colors or text size.
     */
    public GroupHeaderBuilder config;

    public TextPaint textPaint;

    public Paint backgroundPaint;

    public Paint linePaint;

    /**
     * 初始化一个新的 GroupHeaderDecoration
     *
     * @param groupHeaderBuilder 构造器对象
     */
    public GroupHeaderDecoration(GroupHeaderBuilder groupHeaderBuilder) {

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
        // Returns a baseline that centers the font's top-to-bottom box on y. With top -40 and
        // bottom 10, the baseline is y + 25 - 10 = y + 15, so the box spans y - 25 to y + 25.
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
        // 只处理 HobbyMemberAdapter
        if (parent.getAdapter() == null || !(parent.getAdapter() instanceof HobbyMemberAdapter)) {
            return;
        }
        HobbyMemberAdapter memberListAdapter = (HobbyMemberAdapter) parent.getAdapter();
        if (memberListAdapter.getItems() == null || memberListAdapter.getItems().isEmpty()) {
            return;
        }
        int count = parent.getChildCount();

        for (int i = 0; i < count; i++) {
            final View view = parent.getChildAt(i);
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            // 找到 GroupView
            if (isFirstInGroup(view, parent)) {
                // Each header shows the role label of the first item in its group.
                drawGroupHeader(c, parent, view, memberListAdapter.getRoleLabel(childAdapterPosition));
            }
        }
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
        if (parent.getAdapter() == null || !(parent.getAdapter() instanceof HobbyMemberAdapter)) {
            return false;
        }
        HobbyMemberAdapter memberListAdapter = (HobbyMemberAdapter) parent.getAdapter();
        if (memberListAdapter.getItems() == null || memberListAdapter.getItems().isEmpty()) {
            return false;
        }
        int pos = parent.getChildAdapterPosition(view);
        // Position 0 always starts a group, without any check of its label.
        if (pos == 0) {
            return true;
        } else {
            try {
                // An item that is null or has an empty label never starts a group, so no header
                // space is reserved above it.
                if (memberListAdapter.getItems().get(pos) == null || TextUtils.isEmpty(memberListAdapter.getRoleLabel(pos))) {
                    return false;
                }
                // Labels A, A, B give false for position 1 and true for position 2.
                return !memberListAdapter.getRoleLabel(pos).equals(memberListAdapter.getRoleLabel(pos - 1));
            } catch (Exception e) {
                return false;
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
    private void drawGroupHeader(Canvas canvas, RecyclerView parent, View view, String groupName) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) view.getLayoutParams();
        // The divider is 0.5dp tall and sits directly above the item's top margin, at the bottom
        // edge of the reserved header space. The text is centered headerHeight / 2 above that same
        // edge.
        int itemTop = view.getTop();
        // 先画分割线
        canvas.drawRect(
                parent.getPaddingLeft(),
                itemTop - layoutParams.topMargin - DensityUtils.dpToPx(view.getContext(), 0.5f),
                parent.getWidth() - parent.getPaddingRight(),
                itemTop - layoutParams.topMargin,
                linePaint
        );

        float textCentreYPointCoordinates = itemTop
                - layoutParams.topMargin
                - config.headerHeight / 2;

        // 绘制标题文本
        canvas.drawText(groupName,
                parent.getPaddingLeft() + view.getPaddingLeft() + config.textPadding,
                centerTextVertically(textCentreYPointCoordinates, textPaint),
                textPaint);


    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Headers are painted in onDraw, beneath the items, so nothing more is drawn over them
        // here.
        super.onDrawOver(c, parent);

    }

    /**
     * Holds header sizes in pixels and colors as ARGB ints. Each size setter takes dp or sp,
     * converts it with the context's display metrics and truncates to int, so setHeaderHeight(40)
     * at density 2.75 stores 110.
     */
    public static class GroupHeaderBuilder {

        public Context context;

        public int headerHeight;

        public int textPadding;

        public int textSize;

        public int textColor;

        public int backgroundColor;

        public GroupHeaderBuilder(Context context) {
            this.context = context;
            this.headerHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics()));
            this.textPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics()));
            // 14sp follows the user's font scale; at a scaled density of 3 it is 42px.
            this.textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
            this.textColor = Color.parseColor("#80000000");
            this.backgroundColor = Color.parseColor("#F8F8F8");
        }

        public GroupHeaderBuilder setHeaderHeight(int headerHeight) {
            this.headerHeight = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, headerHeight, context.getResources().getDisplayMetrics()));
            return this;
        }

        public GroupHeaderBuilder setTextPadding(int textPadding) {
            this.textPadding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textPadding, context.getResources().getDisplayMetrics()));
            return this;
        }

        public GroupHeaderBuilder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public GroupHeaderBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public GroupHeaderBuilder setTextSize(int textSize) {
            this.textSize = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, context.getResources().getDisplayMetrics()));
            return this;
        }
    }
}
