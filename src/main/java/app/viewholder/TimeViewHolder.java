/*
 * Holder for a time row; it adds a time text view and wires no listeners beyond the base ones.
 */
package app.viewholder;

import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.R;

import androidx.annotation.NonNull;

public class TimeViewHolder extends BaseViewHolder{

    public TextView timeView;

    public TimeViewHolder(@NonNull View itemView) {
        super(itemView);
        timeView = itemView.findViewById(R.id.tv_time);

    }

}
