/*
 * Shows a single-action bubble beside an anchor view: a PopupWindow whose content is a vertical
 * LinearLayout holding a text Button and an ImageView arrow. The Builder gathers sizes, colors,
 * flags and items, and the constructor builds the content once. show registers layoutListener and
 * posts showAsDropDown. On the first layout, layoutListener picks above or below from the anchor's
 * screen position, reorders the children, moves the window and registers positionListener. On the
 * next layout, positionListener lines the arrow up with the anchor's center and starts the
 * entrance animation. Detaching the anchor dismisses the popup.
 */
package app.popup;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixrorel.promise.library.view.Button;

import androidx.annotation.NonNull;
import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.StyleRes;

import java.util.ArrayList;
import java.util.List;

/**
 * actionpopup 表示点击弹出气泡
 *
 */
public final class ActionPopup {

    /**
     * Anchor of the latest show call; both layout listeners measure against it, and show removes
     * attachListener from it before switching to a new anchor.
     */
    public View anchorView;

    // 整个内容布局
    public LinearLayout container;
    // Action布局
    public Button textButton;
    // 气泡箭头图标
    public ImageView arrowView;

    /**
     * Must be set before the button is clicked, because onActionClicked calls it with no null
     * check.
     */
    public OnActionClickListener    listener;
    /**
     * Filled from the builder in createContentView; only element 0 is read, for the button text
     * and for the click callback.
     */
    public List<ActionItem>         items         = new ArrayList<>();
    public final PopupWindow popupWindow;
    // 背景颜色
    public int                      backgroundColor;
    // 经过调整的位置
    public int gravity;
    // 屏幕宽高
    public final int screenHeight;
    /**
     * Both sizes are read once in the constructor from the context's DisplayMetrics and are final,
     * so they hold the size at construction.
     */
    public final int screenWidth;

    /**
     * A second call while showing does nothing. Otherwise it swaps the attach listener to the new
     * anchor and arms layoutListener, then shows the window on a later pass of the anchor's
     * message queue.
     */
    public void show(final View anchor) {
        if (isShowing()) {
            return;
        }
        // Without this removal, detaching an earlier anchor would still dismiss this popup.
        if (anchorView != null) {
            anchorView.removeOnAttachStateChangeListener(attachListener);
        }
        this.anchorView = anchor;
        // Registered before the window is shown, so the first layout of the shown content runs
        // layoutListener.
        container.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        anchor.addOnAttachStateChangeListener(attachListener);
        anchor.post(new Runnable() {
            @Override
            public void run() {
                popupWindow.showAsDropDown(anchor);
            }
        });
    }


    /**
     * 更新布局监听默认
     */
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        // Removes itself first, so it runs once per show call and its own window update does not
        // trigger it again.
        @Override
        public void onGlobalLayout() {
            PopupUtils.removeLayoutListener(container, this);
            // 计算并更新popupWindow的位置
            RectF       anchorRect  = PopupUtils.getLocationOnScreenRect(anchorView);
            // popupwindow 显示在anchorview的上方还是下方
            float y = anchorRect.centerY();
            // screenHeight >> 1 is half the height; with 2400 px the split is 1200. An anchor
            // centered at y 800 gets BOTTOM and the bubble goes below it, while one centered at
            // 1500 gets TOP.
            if (y <= screenHeight >> 1) {
                gravity = Gravity.BOTTOM;

            } else {
                gravity = Gravity.TOP;
            }
            // Children are re-added in the order for the chosen side: for TOP the button comes
            // first and the arrow sits under it, and for BOTTOM the arrow comes first, facing the
            // anchor above.
            container.removeAllViews();
            if (gravity == Gravity.TOP) {
                container.addView(textButton);
                container.addView(arrowView);
            } else {
                container.addView(arrowView);
                container.addView(textButton);
            }
            // Uses the container's current measured size, which comes from the layout that fired
            // this listener.
            PointF position = computePopupPosition();

            // ArrowDrawable flips the gravity it is given, so a popup below the anchor (BOTTOM)
            // draws an arrow pointing up.
            arrowView.setImageDrawable(new ArrowDrawable(backgroundColor, gravity));

            // Armed only now, so the arrow is placed after the relayout that the reordering and
            // the update below cause.
            container.getViewTreeObserver().addOnGlobalLayoutListener(positionListener);
            // Clipping is off from the constructor until this point, when the position has been
            // computed.
            popupWindow.setClippingEnabled(true);
            // 更新popupWindow的位置
            popupWindow.update((int) position.x, (int) position.y,
                    popupWindow.getWidth(), popupWindow.getHeight());

        }
    };

    /**
     * 布局箭头位置监听
     */
    public final ViewTreeObserver.OnGlobalLayoutListener positionListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // Also removes itself so that the arrow placement and the animation run once per show.
            PopupUtils.removeLayoutListener(container, this);
            RectF anchorRect = PopupUtils.getLocationOnScreenRect(anchorView);

            RectF containerRect = PopupUtils.getLocationOnScreenRect(container);
            float x;
            float y;
            // Only TOP or BOTTOM reach here from layoutListener; the default branch applies the
            // same centering on the vertical axis.
            switch (gravity) {
                case Gravity.TOP:
                case Gravity.BOTTOM:
                    // 获取容器的左内边距
                    float atLeft = container.getPaddingLeft();
                    // 加上 2dp
                    atLeft += PopupUtils.dpToPx(2);
                    // 箭头居中显示
                    x = containerRect.width() / 2 - (arrowView.getWidth() / 2f);
                    // 箭头在anchorView中央位置的偏差
                    float offsetX = containerRect.centerX() - anchorRect.centerX();
                    // 箭头偏差修正
                    x -= offsetX;
                    // 修正后箭头位置大于容器内padding值时，进行padding值矫正
                    if (x > atLeft) {
                        // Example with a 200 px container and a 36 px arrow: x starts at 100 - 18
                        // = 82. A container center 60 px right of the anchor's center gives x =
                        // 22. With no padding at density 3, atLeft is 6, so 22 stays, and atRight
                        // = 6 + 22 + 36 = 64 fits in 200.
                        float atRight = atLeft + x + arrowView.getWidth();
                        // 修正后箭头位置加上箭头宽度和padding值大于container的宽度时，进行padding值矫正
                        if (atRight > containerRect.width()) {
                            // Pulls the arrow back so that it ends atLeft pixels before the
                            // container's right edge.
                            x = containerRect.width() - arrowView.getWidth() - atLeft;
                        }
                    } else {
                        // 修正后箭头位置小于容器内padding值，箭头位置使用padding值，进行padding值矫正
                        x = atLeft;
                    }
                    // 将箭头y坐标偏移一个像素
                    y = arrowView.getTop() + (gravity == Gravity.TOP ? -1 : 1);
                    break;

                // Same clamp on y: centered in the container height, shifted by the center offset,
                // then kept at least atTop from the top and from the bottom.
                default:
                    // 获取 PopupContainer 的内边距
                    float atTop = container.getPaddingTop();
                    // 添加 2 dp，偏差2dp
                    atTop += PopupUtils.dpToPx(2);

                    // y轴箭头居中
                    y = containerRect.height() / 2 - (arrowView.getHeight() / 2f);
                    // 计算容器和 anchorView 中心点的偏差
                    float offsetY = containerRect.centerY() - anchorRect.centerY();
                    // 减去偏差，使箭头对准 anchorView 的中心
                    y -= offsetY;

                    // 修正后箭头位置大于容器内padding值时，进行padding值矫正
                    if (y > atTop) {
                        // 加上一个padding值加上箭头的高度大于popu的高度时
                        float atBottom = atTop + y + arrowView.getHeight();
                        if (atBottom > containerRect.height()) {
                            // Example: height 300, arrow 36, atTop 6, y 270: atBottom 312 > 300,
                            // so y = 300 - 36 - 6 = 258.
                            y = containerRect.height() - arrowView.getHeight() - atTop;
                        }
                    } else {
                        // 修正后箭头位置小于容器内padding值时，进行padding值矫正
                        y = atTop;
                    }
                    // 将箭头x坐标偏移一个像素
                    x = arrowView.getLeft() + (gravity == Gravity.START ? -1 : 1);
                    break;
            }
            // Coordinates are relative to the container, because they are taken from
            // container-relative measurements.
            arrowView.setX(x);
            arrowView.setY(y);
            // The arrow position becomes the pivot, so the bubble grows out from the arrow.
            playEntranceAnimation(x, y);
        }
    };

    /**
     * @return 计算PopupWindow的位置
     */
    public final PointF computePopupPosition() {
        // Returns the window's top-left corner. For TOP the bubble's bottom touches the anchor's
        // top, and for BOTTOM its top touches the anchor's bottom. Both are centered on the
        // anchor's x.
        PointF position = new PointF();
        // 锚点的位置
        RectF  anchorRect = PopupUtils.getLocationInWindowRect(anchorView);
        PointF anchorCenter = new PointF(anchorRect.centerX(), anchorRect.centerY());
        // Any other gravity leaves the position at (0, 0) before the clamp.
        switch (gravity) {
            case Gravity.TOP:
                // anchorview的中点的x坐减去container的一半
                position.x = anchorCenter.x - (container.getWidth() / 2f);
                position.y = anchorRect.top - container.getHeight();
                break;
            case Gravity.BOTTOM:
                position.x = anchorCenter.x - (container.getWidth() / 2f);
                position.y = anchorRect.bottom;
                break;
        }
        // 屏幕左右边距为 2dp，调整位置x轴的位置使得popwindow不会超出屏幕的左右边界
        float atLeastPadding = PopupUtils.dpToPx(2);
        // Example: screen 1080 px, container 200, 2 dp = 6 px at density 3. An x of 950 leaves
        // 1080 - 950 - 200 = -70 < 6, so x becomes 874. An x of 3 becomes 6.
        if (screenWidth - position.x - container.getWidth() < atLeastPadding) {
            position.x = screenWidth - container.getWidth() - atLeastPadding;
        } else if (position.x < atLeastPadding) {
            position.x = atLeastPadding;
        }
        return position;
    }

    /**
     * Dismisses the popup when the anchor leaves its window, so the popup does not outlive the
     * anchor.
     */
    public final View.OnAttachStateChangeListener attachListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View view) {

        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            dismissPopup();
        }
    };

    /**
     * popup构造方法，注意调用方法的顺序
     *
     * @param builder 用于构造popup
     */
    public ActionPopup(Builder builder) {
        // 获取屏幕相关信息
        DisplayMetrics dm = builder.context.getResources().getDisplayMetrics();
        this.screenHeight = dm.heightPixels;
        this.screenWidth = dm.widthPixels;

        // Wrap-content size, no window background (the button draws its own rounded one), and
        // focus and outside-touch taken from the builder.
        popupWindow = new PopupWindow(builder.context);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.setClippingEnabled(false);
        popupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        // createContentView assigns container, textButton, arrowView, backgroundColor and items,
        // so none of these are set until this line has run.
        popupWindow.setContentView(createContentView(builder));
        popupWindow.setFocusable(builder.focusable);
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
    }

    public final View createContentView(final Builder builder) {
        // 创建颜色背景
        GradientDrawable gBackground = new GradientDrawable();
        // Stores the builder's color in the field as it is applied, so that layoutListener can
        // later paint the arrow the same color as the bubble.
        gBackground.setColor(backgroundColor = builder.backgroundColor);
        gBackground.setCornerRadius(builder.cornerRadius);
        // create text button
        textButton = new Button(builder.context);
        items.addAll(builder.items);
        textButton.setTextColor(Color.WHITE);
        textButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        // Requires at least one builder item; an empty list makes get(0) throw
        // IndexOutOfBoundsException.
        textButton.setText(items.get(0).getText());
        textButton.setBackground(gBackground);
        textButton.setOnClickListener(this::onActionClicked);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0F);
        params.gravity = Gravity.CENTER;
        // Padding of 18 dp horizontally and 7 dp vertically, converted to whole pixels by
        // truncation.
        textButton.setPadding((int) PopupUtils.dpToPx(18), (int) PopupUtils.dpToPx(7), (int) PopupUtils.dpToPx(18), (int) PopupUtils.dpToPx(7));
        textButton.setLayoutParams(params);
        // create arrow view
        arrowView = new ImageView(builder.context);
        // Arrow size comes from the builder, whose build method replaces zero values with 12 dp by
        // 5 dp.
        params = new LinearLayout.LayoutParams((int) builder.arrowWidth, (int) builder.arrowHeight, 0);
        params.gravity = Gravity.CENTER;
        arrowView.setLayoutParams(params);
        // create main container
        container = new LinearLayout(builder.context);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        container.setOrientation(LinearLayout.VERTICAL);
        // Starts in the BOTTOM order; layoutListener re-adds both views once the side is known.
        container.addView(arrowView);
        container.addView(textButton);
        return container;
    }

    /**
     * 使用渐变和放大模仿平滑过渡效果
     *
     * @param x 横坐标位置
     * @param y 纵坐标位置
     */
    public final void playEntranceAnimation(float x, float y) {
        // Scales the container from 0.2 to 1 and fades it from 0.5 to 1 alpha, all in one set. The
        // pivot is on the arrow tip: its horizontal center, plus its bottom for TOP or its top
        // otherwise.
        AnimatorSet animatorSet = new AnimatorSet();
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(container, "scaleX", 0.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(container, "scaleY", 0.2f, 1f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(container, "alpha", 0.5f, 1.0f);
        // arrowView.getWidth() / 2 is integer division, so an odd width of 37 adds 18.
        container.setPivotX(x + arrowView.getWidth() / 2);
        if (gravity == Gravity.TOP) {
            container.setPivotY(y + arrowView.getHeight());
        } else {
            container.setPivotY(y);
        }
        animatorSet.setDuration(0); // 时长变为0
        animatorSet.setInterpolator(new DecelerateInterpolator());
        animatorSet.play(scaleX).with(scaleY).with(alpha);
        animatorSet.start();
    }

    private void onActionClicked(View view) {
        // Always reports the first item and position 0, whatever the list holds.
        listener.onActionClick(items.get(0), 0);
    }

    /**
     * Changes the list only; the button keeps the text it took from item 0 at construction.
     */
    public void addItem(ActionItem item) {
        items.add(item);
    }

    public void addItems(List<ActionItem> items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismissPopup() {
        popupWindow.dismiss();
    }

    public void setOnActionClickListener(OnActionClickListener listener) {
        this.listener = listener;
    }

    /**
     * Mutable settings with defaults; build fills zero arrow sizes and creates the popup, which
     * reads these fields in its constructor.
     */
    public static final class Builder {

        public Context context;
        // 背景圆角
        public float cornerRadius;
        // 文字颜色
        public int   textColor = Color.GRAY;
        // 文字样式
        public int   textStyle = Typeface.BOLD;
        // 边框颜色
        public int   borderColor = Color.LTGRAY;
        // 背景颜色
        public int   backgroundColor = Color.BLACK;
        // 箭头高度
        public float arrowHeight;
        // 箭头宽度
        public float arrowWidth;
        // 是否能获取焦点
        public boolean focusable = true;
        // 外部是否可触摸
        public boolean outsideTouchable = true;
        public List<ActionItem> items = new ArrayList<>();

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        /**
         * Replaces the list contents with a copy, so later changes to the caller's list do not
         * reach the builder.
         */
        public Builder setItems(List<ActionItem> items) {
            this.items.clear();
            this.items.addAll(items);
            return this;
        }

        public ActionPopup build() {
            // A zero height or width counts as unset, so an explicit 0 from a setter is also
            // replaced with the default.
            if (arrowHeight == 0) {
                arrowHeight = PopupUtils.dpToPx(5f);
            }
            if (arrowWidth == 0) {
                arrowWidth = PopupUtils.dpToPx(12f);
            }
            return new ActionPopup(this);
        }

        public Builder addItem(ActionItem item) {
            this.items.add(item);
            return this;
        }

        public Builder setArrowHeight(float arrowHeight) {
            this.arrowHeight = arrowHeight;
            return this;
        }

        public Builder setArrowHeightRes(@DimenRes int arrowHeightRes) {
            // getDimension returns the resource converted to pixels, the same unit as
            // setArrowHeight.
            this.arrowHeight = context.getResources().getDimension(arrowHeightRes);
            return this;
        }

        public Builder setArrowWidth(float arrowWidth) {
            this.arrowWidth = arrowWidth;
            return this;
        }

        public Builder setArrowWidthRes(@DimenRes int arrowWidthRes) {
            this.arrowWidth = context.getResources().getDimension(arrowWidthRes);
            return this;
        }

        public Builder setBackgroundColor(@ColorInt int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder setCornerRadiusRes(@DimenRes int cornerRadiusRes) {
            this.cornerRadius = context.getResources().getDimension(cornerRadiusRes);
            return this;
        }

        public Builder setTextColor(@ColorInt int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setTextStyle(@StyleRes int textStyle) {
            this.textStyle = textStyle;
            return this;
        }

        public Builder setFocusable(boolean focusable) {
            this.focusable = focusable;
            return this;
        }

        public Builder setBorderColor(@ColorInt int borderColor) {
            this.borderColor = borderColor;
            return this;
        }
    }

    /**
     * Receives the clicked item and its position; ActionPopup always passes item 0 and position 0.
     */
    public interface OnActionClickListener {

        void onActionClick(ActionItem item, int position);
    }
}
