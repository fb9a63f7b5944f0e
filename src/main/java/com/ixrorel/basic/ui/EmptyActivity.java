/*
 * Uses a single empty View as its whole content, giving an activity that shows nothing on screen.
 */
package com.ixrorel.basic.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 不显示任何内容的空白 Activity。
 *
 */
public class EmptyActivity extends Activity {
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = new View(this);
        this.setContentView(view);
    }
}
