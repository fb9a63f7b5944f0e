/*
 * Shows a non-cancellable loading dialog whose content is a CircleProgressBar inflated from a
 * layout. onCreate builds the view through setupView, and setProgress forwards values to that bar.
 */
package app.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.CircleProgressBar;

public class CircleProgressDialog extends ProgressDialog {

    public CircleProgressBar progressBar;

    public CircleProgressDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    public CircleProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Runs from onCreate after the superclass has set up the window. setContentView has to come
     * before findViewById, or the bar lookup finds nothing. Wrap-content sizing shrinks the window
     * to the layout instead of the theme's width.
     */
    public final void setupView(Context context) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_progress_loading);
        progressBar = findViewById(R.id.progress_bar);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes(); //获取dialog当前的参数值
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupView(getContext());
    }

    @Override
    public void setProgress(int value) {
        // The bar stays null until onCreate has run setupView, so calls made earlier are dropped
        // rather than stored.
        if (progressBar != null) {
            progressBar.setProgress(value);
        }
    }

    @Override
    public void show() {
        super.show();
    }
}
