/*
 * Maps one view-type number to a builder of BaseHolder for that type.
 */
package app.holder;

import android.view.View;

public interface HolderFactory {

    int getItemType();

    BaseHolder createHolder(View view);
}
