/*
 * Adds only a content text view to the base holder and wires no listeners of its own.
 */
package app.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;

import androidx.annotation.NonNull;

public class TextViewHolder extends BaseViewHolder {

    public TextView contentView;

    public TextViewHolder(@NonNull View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.tv_content);
    }

}
