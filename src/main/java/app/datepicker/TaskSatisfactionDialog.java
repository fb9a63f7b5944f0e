/*
 * Builds a full-width dialog pinned to the bottom of the screen, with a cancel button and three
 * named choices. Each is wired to an ItemClickAction built from the dialog, a fixed index and the
 * caller's listener.
 */
package app.datepicker;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ixrorel.promise.R;

import androidx.annotation.NonNull;

import app.dimen.DeviceUtils;

import androidx.appcompat.app.AppCompatDialog;

public class TaskSatisfactionDialog extends AppCompatDialog {

    public TaskSatisfactionDialog(Context context) {
        super(context, 0);
    }

    public TaskSatisfactionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public TaskSatisfactionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Stores only the listener; each create call builds a new dialog and inflates a new view.
     */
    public static class Builder {
        public Context context;
        public DialogInterface.OnClickListener clickListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public void setClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }

        public TaskSatisfactionDialog create() {
            final TaskSatisfactionDialog dialog = new TaskSatisfactionDialog(context, R.style.Dialog);
            View inflate = View.inflate(context, R.layout.dialog_task_satisfaction, null);
            // Cancel gets index 0, and tv_name_1 to tv_name_3 get 1 to 3, in the same order as
            // their ids.
            inflate.findViewById(R.id.btn_cancel).setOnClickListener(new ItemClickAction(dialog, 0, clickListener));
            inflate.findViewById(R.id.tv_name_1).setOnClickListener(new ItemClickAction(dialog, 1, clickListener));
            inflate.findViewById(R.id.tv_name_2).setOnClickListener(new ItemClickAction(dialog, 2, clickListener));
            inflate.findViewById(R.id.tv_name_3).setOnClickListener(new ItemClickAction(dialog, 3, clickListener));

            // No setCanceledOnTouchOutside call is made here, so touching outside the dialog
            // follows the dialog's default behaviour.
            dialog.setContentView(inflate);
            Window window = dialog.getWindow();
            if (window != null) {
                // 设置进入退出动画
                window.setWindowAnimations(R.style.DialogBottom);
                // With BOTTOM gravity, y is the distance from the bottom edge. The width is the
                // full display width in pixels, and setAttributes applies both.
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
