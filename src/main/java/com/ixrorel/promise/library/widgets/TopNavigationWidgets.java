/*
 * Builds a top bar with a centred, one-line, bold title and a back button at the top-left, both
 * placed under a top padding equal to the status bar height. Every constructor calls init, which
 * sizes the bar, adds the title and reads optional layout attributes for the back icon, the title
 * text and its colour. A back-button click is throttled to one per 500 ms. It is then passed by
 * reflection to the first object up the context chain that has a public onClick(View) method.
 */
package com.ixrorel.promise.library.widgets;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.ixrorel.promise.library.R;
import com.ixrorel.promise.library.view.ImageButton;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

import java.lang.reflect.Method;

public class TopNavigationWidgets extends FrameLayout {

    /**
     * Side of the square back button, 50 dp in pixels. It is also the title's left and right
     * margin, so a centred title never overlaps the button.
     */
    public int buttonHeight, buttonWidth;

    public TextView titleView;
    public ImageButton backButton;


    public TopNavigationWidgets(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public TopNavigationWidgets(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TopNavigationWidgets(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
        // When the status bar height reads as 0, the page_padding_top dimension is used instead,
        // so the bar still leaves room at the top.
        int statusHeight = DeviceUtils.getStatusBarHeight(context);
        if (statusHeight == 0) {
            statusHeight = context.getResources().getDimensionPixelSize(R.dimen.page_padding_top);
        } else {
            statusHeight = DeviceUtils.getStatusBarHeight(context);
        }
        setPadding(0, statusHeight, 0, 0);
        // 设置最小高度
        int minHeight = context.getResources().getDimensionPixelSize(R.dimen.page_padding_top);
        // The minimum height is 50 dp of bar plus the page_padding_top dimension, whatever status
        // bar height was measured above.
        setMinimumHeight(DensityUtils.dpToPxInt(context, 50) + minHeight);

        buttonHeight = buttonWidth = DensityUtils.dpToPxInt(context, 50);

        titleView = new TextView(getContext());
        titleView.setTextColor(0xFF334054);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(18);
        titleView.setMaxLines(1);
        titleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        titleView.getPaint().setFakeBoldText(true);
        // The title fills the whole bar. Equal margins of one button width on both sides keep its
        // text centred even when no button is shown.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.leftMargin = buttonWidth;
        params.rightMargin = buttonWidth;
        addView(titleView, params);

        // With no attributes, as from the one-argument constructor, no back button exists until
        // setBackIcon or setBackHidden is called.
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TopNavigationWidgets);

            boolean isHideBack = typedArray.getBoolean(R.styleable.TopNavigationWidgets_hide_back, false);
            // Without a back_drawable attribute the default btn_icon_back is used. hide_back set
            // to true skips creating the button.
            int drawableResource = typedArray.getResourceId(R.styleable.TopNavigationWidgets_back_drawable, R.drawable.btn_icon_back);
            if (!isHideBack) {
                setBackIcon(drawableResource);
            }
            String title = typedArray.getString(R.styleable.TopNavigationWidgets_title);
            if (title != null && title.length() > 0) {
                setTitle(title);
            }
            int textColor = typedArray.getColor(R.styleable.TopNavigationWidgets_titleColor, 0xFF334054);
            // The default equals the colour already set above, so only a colour attribute of
            // exactly 0, fully transparent, is left unapplied.
            if (textColor != 0) {
                setColor(textColor);
            }

            typedArray.recycle();
        }
    }

    public ImageButton getBackButton() {
        return backButton;
    }

    /**
     * The first call creates a 50dp square button at the top-left inside the padding and wires it
     * to the throttled listener. Later calls only swap the image. Id 0, on any call, hides the
     * button with INVISIBLE, so its space is kept.
     */
    public final void setBackIcon(@DrawableRes int drawableResource) {
        if (backButton == null) {
            backButton = new ImageButton(getContext());
            backButton.setId(R.id.btn_back);
            backButton.setImageResource(drawableResource);
            backButton.setVisibility(drawableResource == 0 ? View.INVISIBLE : View.VISIBLE);
            LayoutParams params = new LayoutParams(buttonWidth, buttonHeight);
            addView(backButton, params);
            backButton.setOnClickListener(new TopNavigationWidgets.ThrottledClickListener(backButton));
        } else {
            backButton.setImageResource(drawableResource);
            if (drawableResource == 0) {
                backButton.setVisibility(View.INVISIBLE);
            } else {
                backButton.setVisibility(View.VISIBLE);
            }
        }
    }

    public TextView getTitleView() {
        return titleView;
    }

    /* 是否隐藏返回按钮 */
    public void setBackHidden(boolean hidden) {
        // Hiding goes through setBackIcon(0), so the button keeps its space. Showing always
        // restores the default icon, not one chosen by an attribute.
        if (hidden) {
            setBackIcon(0);
        } else {
            setBackIcon(R.drawable.btn_icon_back);
        }
    }

    /**
     * 设置标题
     *
     * @param resound 标题
     */
    public void setTitle(@StringRes int resound) {
        setTitle(getContext().getText(resound));
    }

    /**
     * 标题
     *
     * @param charSequence 标题
     */
    public void setTitle(@NonNull CharSequence charSequence) {
        titleView.setText(charSequence);
    }

    private void setColor(int color) {
        titleView.setTextColor(color);
    }

    /**
     * 点击拦截 定义，设置点击间隔
     */
    public static final long CLICK_INTERVAL = 500L;
    /**
     * Time of the last accepted back click, shared by the bar and its listener. Its start value of
     * 0 lets the first click through.
     */
    public long lastClickTime = 0L;

    public class ThrottledClickListener implements OnClickListener {

        /**
         * The view whose context starts the search for an onClick(View) target. The method found
         * and its receiver are cached in the two fields below.
         */
        public final View hostView;
        public Method clickMethod;
        public Context clickContext;

        public ThrottledClickListener(@NonNull View hostView) {
            this.hostView = hostView;
        }

        @Override
        public void onClick(@NonNull View view) {
            long curTime = System.currentTimeMillis();
            // A click less than CLICK_INTERVAL after the last accepted one is dropped. If a click
            // was accepted at 1000 ms, one at 1400 ms is ignored and one at 1500 ms goes through.
            if (curTime - lastClickTime < CLICK_INTERVAL) {
                return;
            }

            lastClickTime = curTime;

            // The lookup runs on the first accepted click and is not repeated once a method has
            // been found.
            if (clickMethod == null) {
                findClickMethod(hostView.getContext());
            }

            try {
                // Any exception from the invocation or from the target's handler is printed and
                // swallowed, so the click does not crash the app.
                clickMethod.invoke(clickContext, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 沿Context链查找实现了onClick(View)的对象
        public final void findClickMethod(@Nullable Context context) {
            // Walks from the given context through each ContextWrapper's base context. It stops at
            // the first unrestricted context whose class has a public onClick(View). A null
            // context, or one that wraps nothing, ends the search with no match.
            do {
                if (context == null) {
                    break;
                }
                try {
                    if (!context.isRestricted()) {
                        clickMethod = context.getClass().getMethod("onClick", View.class);
                        clickContext = context;
                        break;
                    }
                } catch (NoSuchMethodException e) {
                    //ignore
                }

                if (context instanceof ContextWrapper) {
                    context = ((ContextWrapper) context).getBaseContext();
                } else {
                    context = null;
                }
            } while (true);
        }
    }
}
