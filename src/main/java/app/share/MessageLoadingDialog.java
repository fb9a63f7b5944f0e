/*
 * Shows a non-cancellable loading dialog with an optional tip text. The message passed to the
 * constructor is stored and only applied when onCreate inflates the layout through setupView.
 */
package app.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixrorel.promise.R;

public class MessageLoadingDialog extends ProgressDialog {

    /**
     * Read only inside setupView, so changing it after onCreate does not change the text on
     * screen.
     */
    public String message;

    public MessageLoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    public MessageLoadingDialog(
            Context context,
            String message
    ) {
        super(context, R.style.LoadingDialog);
        this.message = message;
    }

    public MessageLoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    public final void setupView(Context context) {
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_loading);
        TextView messageTV = findViewById(R.id.tv_tips);
        // A null or empty message keeps the layout's own tip text. The constructors that take no
        // message always end up here.
        if (!TextUtils.isEmpty(message)) {
            messageTV.setText(message);
        }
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
    public void show() {
        super.show();
    }
}
