/*
 * Builds a full-width dialog pinned to the bottom of the screen, with a cancel button and four
 * option buttons. Each button is tied to an ItemClickAction built from the dialog, its index in
 * the buttons list and the caller's listener. Each option button shows a selected or unselected
 * icon depending on selectedIndex.
 */
package app.datepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;

import androidx.annotation.NonNull;

import app.dimen.DeviceUtils;

import androidx.appcompat.app.AppCompatDialog;

import java.util.ArrayList;
import java.util.List;

public class RefundDialog extends AppCompatDialog {

    public RefundDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public Context context;
        public DialogInterface.OnClickListener clickListener;
        /**
         * Holds the five buttons in index order: 0 is cancel, and btn_1 to btn_4 sit at 1 to 4.
         */
        public List<Button> buttons = new ArrayList<>();
        /**
         * The default -1 matches no button, so every option shows the unselected icon.
         */
        public int selectedIndex = -1;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        public void setClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public RefundDialog create() {
            final RefundDialog dialog = new RefundDialog(context, R.style.Dialog);
            View view = View.inflate(context, R.layout.dialog_order_refund, null);
            // Cleared first so a second create call rebuilds the list from the new view instead of
            // appending to the old entries.
            buttons.clear();
            buttons.add((Button) view.findViewById(R.id.btn_cancel));
            buttons.add((Button) view.findViewById(R.id.btn_1));
            buttons.add((Button) view.findViewById(R.id.btn_2));
            buttons.add((Button) view.findViewById(R.id.btn_3));
            buttons.add((Button) view.findViewById(R.id.btn_4));

            // The loop below sets a new listener on this same view at index 0, which replaces this
            // one.
            view.findViewById(R.id.btn_cancel).setOnClickListener(new ItemClickAction(dialog, 0, clickListener));
            for (int i = 0; i < buttons.size(); i++) {
                buttons.get(i).setOnClickListener(new ItemClickAction(dialog, i, clickListener));
                // Index 0 is cancel and gets no icon. Example: selectedIndex 2 gives btn_2
                // icon_pay_select, while btn_1, btn_3 and btn_4 get icon_pay_no.
                if (i != 0) {
                    Drawable drawable;
                    if (selectedIndex == i) {
                        drawable = context.getDrawable(R.drawable.icon_pay_select);
                        // setCompoundDrawables draws with the drawable's existing bounds, so the
                        // bounds are set to its minimum size first. Otherwise the default empty
                        // bounds would leave the icon at zero size.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        buttons.get(i).setCompoundDrawables(drawable, null, null, null);
                    } else {
                        drawable = context.getDrawable(R.drawable.icon_pay_no);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        buttons.get(i).setCompoundDrawables(drawable, null, null, null);
                    }
                }
            }
            dialog.setContentView(view);
            Window window = dialog.getWindow();
            if (window != null) {
                // 设置进入退出动画
                window.setWindowAnimations(R.style.DialogBottom);
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.y = 0;// 对话框纵坐标位置
                // 设置对话框的占用宽度
                layoutParams.width = DeviceUtils.getDisplayMetrics(context).widthPixels;
                // 设置Gravity
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setAttributes(layoutParams);
            }
            return dialog;
        }

    }
}
