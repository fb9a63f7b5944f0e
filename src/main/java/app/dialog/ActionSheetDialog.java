/*
 * Builds a bottom-anchored action sheet. ActionSheetBuilder collects an array of StyledText items,
 * an optional cancel item and one DialogInterface.OnClickListener. create() then stacks one button
 * per item in a vertical LinearLayout, with thin gray dividers between items and a taller gray gap
 * before the cancel row. Each button gets a DismissingClickListener, which closes the dialog and
 * then reports the tapped item's array index, or -1 for the cancel row, to the shared listener.
 * Finally the window is widened to the display width and pinned to the bottom.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import com.ixrorel.promise.library.R;
import com.ixrorel.promise.library.view.Button;

import androidx.annotation.NonNull;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

public class ActionSheetDialog extends AppCompatDialog {
    public ActionSheetDialog(Context context) {
        // Theme 0 leaves the choice of theme to AppCompatDialog and the context; the builder
        // instead passes R.style.Dialog.
        super(context, 0);
    }

    public ActionSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    public ActionSheetDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Setters only store values, and create() reads the fields when it is called, so later changes
     * affect only dialogs created afterwards.
     */
    public static class ActionSheetBuilder {
        public Context context;                    // 上下文；
        public StyledText[] items;                 // 菜单项文本；
        public StyledText cancelItem;              // 取消菜单文本；
        /**
         * Shared by every row and may be null, in which case a tap only dismisses the dialog.
         */
        public OnClickListener itemListener;       // 窗口的点击监听事件；

        public ActionSheetBuilder(@NonNull Context context) {
            this.context = context;
        }

        // 设置菜单项文本；
        public ActionSheetBuilder setItems(StyledText[] items) {
            this.items = items;
            return this;
        }

        // 设置取消菜单文本；
        public ActionSheetBuilder setCancelItem(StyledText cancelText) {
            this.cancelItem = cancelText;
            return this;
        }

        // 设置窗口的点击监听事件；
        public ActionSheetBuilder setItemListener(OnClickListener listener) {
            this.itemListener = listener;
            return this;
        }

        // 创建这个用ActionSheetBuilder参数初始化的对话框窗口；
        public ActionSheetDialog create() {
            // 创建一个对话框的Dialog对象；
            ActionSheetDialog dialog = new ActionSheetDialog(context, R.style.Dialog);
            LinearLayout content = new LinearLayout(context);       // 创建一个线性布局对象；
            content.setOrientation(LinearLayout.VERTICAL);          // 设置布局的朝向为垂直方向；
            content.setBackgroundResource(R.drawable.shape_bg_ui_alert_controller);

            // 创建一个线性布局参数的对象：子视图的宽度是填充父视图，高度为60dp；
            LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPxInt(context, 60));
            // 创建一个线性布局参数的对象：子视图的宽度是填充父视图，高度为0.5dp；
            LinearLayout.LayoutParams dividerLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) DensityUtils.dpToPx(context, 0.5f));
            // 设置分割线的左右边距各为19dp；
            dividerLp.leftMargin = dividerLp.rightMargin = DensityUtils.dpToPxInt(context, 19);
            // items must be set before create(): a null array throws NullPointerException here,
            // while an empty array yields no item rows.
            for (int i = 0; i < items.length; i++) {
                // 在布局中创建并添加对话框窗口的点击菜单类型的按钮；
                View item = createItemButton(dialog, itemListener, items[i], i);
                content.addView(item, itemLp);
                // 在布局中创建并添加分割线；
                if (i != items.length - 1) {
                    // Dividers go only between items, so three items get two dividers and none
                    // follows the last one.
                    View divider = createDivider();
                    content.addView(divider, dividerLp);
                }
            }

            // 如果取消菜单文本不为空时；
            if (cancelItem != null) {
                // 在布局中创建并添加分割线；
                View divider = createDivider();
                // The gap before the cancel row reuses the divider view at 8dp high and without
                // side margins.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        DensityUtils.dpToPxInt(context, 8));
                content.addView(divider, lp);

                // 在布局中创建并添加取消菜单文本；
                View itemView = createItemButton(dialog, itemListener, cancelItem, -1);
                // Index -1 lets the listener tell the cancel row apart from items 0 and up.
                content.addView(itemView, itemLp);
            }

            // 设置布局为当前对话框窗口的内容视图；
            dialog.setContentView(content);

            // 设置窗口的属性；
            Window window = dialog.getWindow();
            // With a null window the sheet keeps whatever position and size the theme gives it.
            if (window != null) {
                window.setWindowAnimations(R.style.DialogBottom);
                // The attributes are edited and then handed back through setAttributes, which is
                // what applies them.
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.y = 0;
                int screenWidth = DeviceUtils.getDisplayMetrics(context).widthPixels;
                // The width in pixels matches the display width from
                // DeviceUtils.getDisplayMetrics, so the sheet spans the screen while the bottom
                // gravity pins it to the lower edge.
                lp.width = screenWidth;
                window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                window.setAttributes(lp);
            }

            return dialog;
        }

        // 创建分割线；
        public final View createDivider() {
            View view = new View(context);
            view.setBackgroundColor(Color.rgb(230, 230, 230));
            return view;
        }

        // 创建菜单项按钮；
        public final View createItemButton(Dialog dialog, OnClickListener listener, StyledText msg, int index) {
            // Unset StyledText fields fall back to defaults: a size of 0 or below gives 15, and
            // color 0 gives rgb(16, 16, 16), so color 0 cannot be chosen for an item; bold is
            // applied only when true.
            Button item = new Button(context);
            item.setText(msg.getText());
            item.setGravity(Gravity.CENTER);
            if (msg.getSize() > 0) {
                item.setTextSize(msg.getSize());
            } else {
                item.setTextSize(15);
            }
            if (msg.isBold()) {
                item.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
            if (msg.getColor() != 0) {
                item.setTextColor(msg.getColor());
            } else {
                item.setTextColor(Color.rgb(16, 16, 16));
            }
            item.setOnClickListener(new DismissingClickListener(dialog, listener, index));

            return item;
        }
    }
}
