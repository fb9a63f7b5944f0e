/*
 * Keeps a submit button disabled until every registered EditText holds text. Use it in the order
 * create, addInput for each field, setSubmitButton, then start. start attaches one TextWatcher to
 * each input present at that time, and each watcher rescans all inputs after every edit.
 */
package app.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.ixrorel.promise.library.view.Button;

import java.util.ArrayList;
import java.util.List;

public class FormValidator {
    public final List<EditText> inputs = new ArrayList<>();
    public Button submitButton;

    public static FormValidator create() {
        return new FormValidator();
    }

    public FormValidator addInput(EditText editText) {
        inputs.add(editText);
        return this;
    }

    public FormValidator setSubmitButton(Button submitButton) {
        this.submitButton = submitButton;
        // The button is disabled at once and is re-enabled only from a text change, so fields
        // already filled before start() still leave it disabled until an edit.
        submitButton.setEnabled(false);
        return this;
    }

    /**
     * Calling start twice attaches a second watcher to each input; inputs added afterwards are
     * scanned but never watched.
     */
    public void start() {
        watchInputs();
    }

    public final void watchInputs() {
        for (int i = 0; i < inputs.size(); i++) {
            inputs.get(i).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // A field that has just been emptied disables the button without scanning the
                    // rest.
                    if (editable.length() == 0) {
                        disableButton();
                        return;
                    }
                    // 检查所有表单项是否都不为空
                    boolean allFilled = true;
                    for (int i = 0; i < inputs.size(); i++) {
                        if (inputs.get(i).getText().length() == 0) {
                            allFilled = false;
                            break;
                        }
                    }
                    if (allFilled) {
                        enableButton();
                    } else {
                        disableButton();
                    }
                }
            });
        }
    }

    public final void enableButton() {
        submitButton.setEnabled(true);
    }

    public final void disableButton() {
        submitButton.setEnabled(false);
    }
}
