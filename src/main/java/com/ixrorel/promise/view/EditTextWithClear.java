package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The phone number input of BindPhoneActivity: an EditText its screen reads and watches.
 */
public class EditTextWithClear extends AppCompatEditText {

    public EditTextWithClear(Context context) {
        super(context);
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
