/*
 * Collects a number from the user in a dialog. setContentLayout inflates the layout and binds the
 * buttons, initView opens the keyboard after a delay, and initData installs a watcher that reverts
 * edits breaking the allowed format. Because initData uses inputField, it needs setContentLayout
 * to have run first. Confirm parses the field and passes the number to the listener set through
 * setRateListener.
 */
package app.share;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import app.core.BaseDialog;
import app.dimen.KeyboardUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;

import toast.ToastUtil;

/**
 * Dialog for entering a number. The confirm button's onClick hands the parsed value to the
 * RateListener; the cancel button only closes the dialog.
 */
public class InputRateDialog extends BaseDialog implements View.OnClickListener {

    public EditText inputField;
    public Button cancelButton;
    public Button confirmButton;
    public RateListener listener;
    public String lastText;
    public InputRateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void setContentLayout() {
        setContentView(R.layout.dialog_input_rate);
        inputField = findViewById(R.id.input_number);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_ok);

        // Cancel only closes the dialog; the listener is never called from this button.
        cancelButton.setOnClickListener(v -> dismiss());
        confirmButton.setOnClickListener(this);
    }

    private void showKeyboard() {
        new KeyboardUtils().showKeyboard(inputField);
    }

    @Override
    public void initView() {
        // The keyboard request is posted with a 500 ms delay on the current thread's looper
        // instead of running immediately.
        new Handler().postDelayed(
                this::showKeyboard,
                500
        );
    }

    @Override
    public void initData() {
        inputField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Keeps the text as it was before each edit, so onTextChanged can put it back to
                // undo a rejected edit.
                lastText = charSequence.toString();
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Two rules apply: at most one digit after the decimal point, and a value below
                // 10000. For example, with lastText "12.5", typing "12.55" gives arr[1] = "55" of
                // length 2, so the field goes back to "12.5". Typing "10000" parses to 10000 and
                // is reverted the same way.
                String str = charSequence.toString().trim();
                if (!TextUtils.isEmpty(str)) {
                    if (str.contains(".")) {
                        String[] arr = str.split("\\.");
                        if (arr.length > 1) {
                            String endStr = arr[1];
                            if (!TextUtils.isEmpty(endStr)) {
                                if (endStr.length() >= 2) {
                                    inputField.setText(lastText);
                                    try {
                                        String s = inputField.getText().toString().trim();
                                        // setText resets the cursor, so it is moved to the end of
                                        // the restored text.
                                        inputField.setSelection(s.length());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                    // This also runs after the decimal rule has reverted the field, because str
                    // still holds the rejected text. A lone "." splits into an empty array and
                    // fails to parse; the error is only logged, so the dot stays in the field.
                    try {
                        if (Double.parseDouble(str) >= 10000) {
                            inputField.setText(lastText);
                            inputField.setSelection(inputField.getText().length());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Without a listener the confirm button does nothing, not even dismiss.
        if (listener == null) {
            return;
        }
        // An exception from parsing, or from onRate itself, shows the same toast. Control still
        // reaches dismiss, so once a listener is set the dialog closes either way.
        try {
            double rate = Double.parseDouble(inputField.getText().toString().trim());
            listener.onRate(rate);
        } catch (Exception e) {
            ToastUtil.show(getContext(), "请输入正确的价值");
        }
        dismiss();
    }

    public void setRateListener(RateListener listener) {
        this.listener = listener;
    }

    public interface RateListener {
        void onRate(double rate);
    }
}
