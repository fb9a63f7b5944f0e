/*
 * A centred dialog, sized to its content, inflated from dialog_sign_success, with confirm and
 * close controls that both simply dismiss. setContentLayout finds the two views, and initData
 * attaches this dialog as their click listener. initData therefore needs setContentLayout to have
 * run first, or it dereferences null fields. onCreate resizes the window after the superclass
 * setup.
 */
package app.share;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;

import app.core.BaseDialog;

public class SignSuccessDialog extends BaseDialog implements View.OnClickListener {

    public Button confirmButton;
    public ImageView closeButton;

    public SignSuccessDialog(Context context, int theme) {
        super(context, theme);
    }


    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.dialog_sign_success);
        confirmButton = findViewById(R.id.btn_in);
        closeButton = findViewById(R.id.iv_close);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window is set to wrap its content and centred after super.onCreate.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        // Both controls share this handler, so either one closes the dialog.
        dismiss();
    }
}
