/*
 * Builds a bottom-anchored action sheet of text rows, each reporting its row index to one
 * DialogInterface.OnClickListener. The Builder collects the listener and selectedIndex, and
 * create() reads both once. It stacks rows with thin dividers between them, then a thicker gap and
 * a cancel row that reports -1. Each row click goes through DismissClickListener, which closes the
 * dialog before forwarding the dialog and index. The window is stretched to the display width and
 * pinned to the bottom edge.
 */
package app.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDialog;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;

import androidx.annotation.NonNull;

public class ExchangeDialog extends AppCompatDialog {

    public ExchangeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public Context context;
        public DialogInterface.OnClickListener listener;

        /**
         * Read only in create(): a value of 3 or more leaves out rows 1 and 2. It defaults to 0,
         * which shows every row.
         */
        public int selectedIndex;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public ExchangeDialog create() {
            // Every action row is 60dp tall, converted to pixels for the current display density.
            int rowHeight = DensityUtils.dpToPxInt(context, 60);

            ExchangeDialog dialog = new ExchangeDialog(context, R.style.Dialog);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.shape_bg_ui_alert_controller);


            // Shared by all thin dividers: full width minus 19dp on each side, and half a dp high,
            // cast down to whole pixels.
            LinearLayout.LayoutParams hairlineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(context, 0.5f));
            hairlineParams.leftMargin = hairlineParams.rightMargin = DensityUtils.dpToPxInt(context, 19);

            layout.addView(createButton(dialog, listener, "兑换记录", 0), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            layout.addView(createDivider(), hairlineParams);

            // Example: setSelectedIndex(3) yields only row 0, its divider, the gap and the cancel
            // row.
            if(selectedIndex < 3) {
                layout.addView(createButton(dialog, listener, "管理兑换项", 1), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
                layout.addView(createDivider(), hairlineParams);

                layout.addView(createButton(dialog, listener, "创建兑换项", 2), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
                layout.addView(createDivider(), hairlineParams);
            }

            // An 8dp block in the divider colour sets the cancel row apart from the actions above
            // it.
            layout.addView(createDivider(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPxInt(context, 8)));
            layout.addView(createButton(dialog, listener, "取消", -1), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

            dialog.setContentView(layout);

            // Placement and sizing are skipped if the dialog has no window.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.DialogBottom);

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.y = 0;
                // The full display width in pixels makes the sheet span edge to edge, and y of 0
                // keeps it flush with the bottom.
                layoutParams.width = DeviceUtils.getDisplayMetrics(context).widthPixels;
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                window.setAttributes(layoutParams);
            }


            return dialog;
        }

        public final View createDivider() {
            View view = new View(context);
            view.setBackgroundColor(Color.rgb(230, 230, 230));
            return view;
        }

        /**
         * The listener comes in as an argument rather than from the field, so every row built in
         * one create() call shares the listener captured at that moment.
         */
        public final View createButton(Dialog dialog, DialogInterface.OnClickListener listener, String text, int index) {
            Button button = new Button(context);
            button.setText(text);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(15);
            button.setTextColor(Color.rgb(16, 16, 16));

            button.setOnClickListener(new DismissClickListener(dialog, listener, index));

            return button;
        }

        public Builder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        public Builder setListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }


        /**
         * Non-static inner class, so each instance also keeps a reference to its Builder.
         */
        public class DismissClickListener implements View.OnClickListener {
            public Dialog dialog;

            public DialogInterface.OnClickListener listener;

            public int index;

            public DismissClickListener(Dialog dialog, DialogInterface.OnClickListener listener, int index) {
                this.dialog = dialog;
                this.listener = listener;
                this.index = index;
            }

            @Override
            public void onClick(View view) {
                // Dismissal happens before the callback, so the listener receives an already
                // dismissed dialog; with a null listener the row only closes the dialog.
                dialog.dismiss();
                if (this.listener != null) {
                    this.listener.onClick(dialog, index);
                }
            }
        }
    }

}
