/*
 * Builds a bottom-anchored sheet of three fixed choice rows (indices 0 to 2) plus a cancel row
 * (-1). The row matching selectedIndex is drawn in orange instead of near-black. The Builder
 * gathers listener and selectedIndex, and create() lays out the rows, the dividers and an 8dp gap.
 * It then widens the window to the display and pins it to the bottom. Each row click dismisses the
 * dialog before handing the dialog and row index to the listener.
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

public class StatTypeDialog extends AppCompatDialog {

    public StatTypeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public Context context;
        public DialogInterface.OnClickListener listener;

        /**
         * Index of the row to highlight, read by createButton during create(), so it must be set
         * first. The default 0 highlights the first row, -1 highlights cancel, and any other value
         * highlights none.
         */
        public int selectedIndex;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public StatTypeDialog create() {
            int rowHeight = DensityUtils.dpToPxInt(context, 60);

            StatTypeDialog dialog = new StatTypeDialog(context, R.style.Dialog);

            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setBackgroundResource(R.drawable.shape_bg_ui_alert_controller);


            // Thin divider size shared by all rows: inset 19dp on each side, and half a dp tall,
            // cast down to whole pixels.
            LinearLayout.LayoutParams hairlineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) DensityUtils.dpToPx(context, 0.5f));
            hairlineParams.leftMargin = hairlineParams.rightMargin = DensityUtils.dpToPxInt(context, 19);

            layout.addView(createButton(dialog, listener, "按日统计", 0), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            layout.addView(createDivider(), hairlineParams);
            layout.addView(createButton(dialog, listener, "按周统计", 1), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            layout.addView(createDivider(), hairlineParams);
            layout.addView(createButton(dialog, listener, "按月统计", 2), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));
            layout.addView(createDivider(), hairlineParams);


            // A taller 8dp band in the divider colour separates cancel from the three choices.
            layout.addView(createDivider(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dpToPxInt(context, 8)));
            layout.addView(createButton(dialog, listener, "取消", -1), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, rowHeight));

            dialog.setContentView(layout);

            // Placement is skipped if the dialog has no window.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setWindowAnimations(R.style.DialogBottom);

                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.y = 0;
                // Width equals the full display width in pixels, and the gravity together with y
                // of 0 puts the sheet on the bottom edge.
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

        public final View createButton(Dialog dialog, DialogInterface.OnClickListener listener, String text, int index) {
            Button button = new Button(context);
            button.setText(text);
            button.setGravity(Gravity.CENTER);
            button.setTextSize(15);
            // Example: with selectedIndex 2, only the row built with index 2 gets the orange
            // colour.
            if (selectedIndex != index)
                button.setTextColor(Color.rgb(16, 16, 16));
            else
                button.setTextColor(Color.parseColor("#FF912A"));

            // Captures the listener passed in, which create() takes from the field, so a later
            // setListener does not change a dialog that already exists.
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
         * Inner rather than static, so each instance keeps a reference to the Builder.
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
                // Closes first, then notifies; with no listener the row only dismisses the dialog.
                dialog.dismiss();
                if (this.listener != null) {
                    this.listener.onClick(dialog, index);
                }
            }
        }
    }

}
