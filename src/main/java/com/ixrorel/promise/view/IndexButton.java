/*
 * A Button that swaps its top compound drawable between a normal and a selected icon whenever its
 * selection changes; both ids start at 0, which leaves no top icon until setIcons is called.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixrorel.promise.library.view.Button;

import androidx.annotation.DrawableRes;

public class IndexButton extends Button {

    /**
     * Drawable resource ids stored by setIcons and read on each selection change.
     */
    public int normalIconRes, selectedIconRes;

    public IndexButton(Context context) {
        super(context);
    }

    public IndexButton(Context context, AttributeSet set) {
        super(context, set);
    }

    public void setIcons(@DrawableRes int normalIconRes, @DrawableRes int selectedIconRes) {
        this.normalIconRes = normalIconRes;
        this.selectedIconRes = selectedIconRes;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Replaces all four compound drawables, keeping only the top one.
        if (selected) {
            setCompoundDrawablesWithIntrinsicBounds(0, selectedIconRes, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, normalIconRes, 0, 0);
        }
    }
}
