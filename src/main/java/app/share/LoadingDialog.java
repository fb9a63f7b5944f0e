/*
 * Shows a non-cancellable loading indicator. The Builder creates the dialog with the default
 * loading theme, blocks back-press and outside-touch cancelling, and sets a LoadingWidget as its
 * whole content.
 */
package app.share;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.widgets.LoadingWidget;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        this(context, R.style.LoadingDialog);
    }

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
        // The window is sized to wrap its content here in the constructor, before any content is
        // set. When no window is available, sizing is skipped.
        if (getWindow() != null) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes(); //获取dialog当前的参数值
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            getWindow().setAttributes(layoutParams);
        }
    }

    // Builder 的实例创建
    public static class Builder {

        public Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Each call returns a new dialog, and the caller still has to call show on it.
         */
        public LoadingDialog create() {
            LoadingDialog loadingDialog = new LoadingDialog(context);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setContentView(new LoadingWidget(context));
            return loadingDialog;
        }
    }
}
