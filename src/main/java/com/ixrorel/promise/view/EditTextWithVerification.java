/*
 * A FrameLayout holding one full-width EditText that accepts only numbers. A text watcher forwards
 * each change to the callback set through setOnInputEndCallBack. Before a callback is set, changes
 * are dropped.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * Input of a six-digit SMS verification code. Each change reports the text to
 * OnInputEndCallBack.onInputChanged; when the sixth digit is entered it reports onInputEnd.
 */
public class EditTextWithVerification extends FrameLayout {

    public static final int CODE_LENGTH = 6;

    public EditText editText;
    public OnInputEndCallBack onInputEndCallBack;

    public EditTextWithVerification(Context context) {
        this(context, null);
    }

    public EditTextWithVerification(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the text at CODE_LENGTH. Because the text can never grow past
        // six, the length == 6 check below marks the sixth digit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.setGravity(Gravity.CENTER);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Without a callback, changes are neither reported nor queued, so set the callback
                // before the user can type.
                if (onInputEndCallBack == null) {
                    return;
                }
                String text = s.toString();
                onInputEndCallBack.onInputChanged(text);
                // onInputEnd follows onInputChanged for the same text. It fires every time the
                // length reaches six, so deleting one digit and typing it again reports the code a
                // second time.
                if (text.length() == CODE_LENGTH) {
                    onInputEndCallBack.onInputEnd(text);
                }
            }
        });
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnInputEndCallBack(OnInputEndCallBack callBack) {
        this.onInputEndCallBack = callBack;
    }

    /**
     * The code entered so far.
     */
    public String getText() {
        // Reads the inner EditText, because the code lives there and not in this FrameLayout.
        return editText.getText().toString();
    }

    public interface OnInputEndCallBack {
        void onInputEnd(String text);

        void onInputChanged(String text);
    }
}
