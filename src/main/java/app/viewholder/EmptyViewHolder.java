/*
 * Holder with no extra views; only the base class's avatar, name and restart wiring applies.
 */
package app.viewholder;

import android.view.View;

import androidx.annotation.NonNull;

public class EmptyViewHolder extends BaseViewHolder {

    public EmptyViewHolder(@NonNull View itemView) {
        super(itemView);
    }
}
