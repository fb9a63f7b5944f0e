/*
 * Provides a plain frame that pads its top by the status bar height so its content sits below the
 * status bar.
 */
package com.ixrorel.promise.widgets.task;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.ixrorel.promise.R;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.dimen.DeviceUtils;

public class IndexTaskFalseWidget extends FrameLayout {

    public IndexTaskFalseWidget(@NonNull Context context) {
        this(context, null, 0);
    }

    public IndexTaskFalseWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexTaskFalseWidget(@NonNull Context context,
                                @Nullable AttributeSet attrs,
                                int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // When the reported status bar height is 0, the `page_padding_top` dimension is used
        // instead; otherwise the reported height is used.
        int statusBarHeight = DeviceUtils.getStatusBarHeight(context) == 0
                ? context.getResources().getDimensionPixelSize(R.dimen.page_padding_top) :
                DeviceUtils.getStatusBarHeight(context);
        setPadding(0, statusBarHeight, 0, 0);
    }
}
