/*
 * Holder for a multi-picture message. Picture taps report the widget as an item click, and long
 * presses on the picture or the avatar report as child clicks. The progress bar is only looked up,
 * for callers to drive.
 */
package app.viewholder;

import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.CircleProgressBar;
import com.ixrorel.promise.widgets.DisplayMultiPictureWidget;

import androidx.annotation.NonNull;

public class MultiPictureViewHolder extends BaseViewHolder {

    public DisplayMultiPictureWidget pictureWidget;
    public CircleProgressBar progressBar;

    public MultiPictureViewHolder(@NonNull View itemView) {
        super(itemView);
        pictureWidget = itemView.findViewById(R.id.widget_multi_picture);
        progressBar = itemView.findViewById(R.id.progress_bar);

        pictureWidget.setOnClickEventListener(this::onPictureClick);
        pictureWidget.setOnClickLongEventListener(this::onPictureLongClick);
        itemView.findViewById(R.id.iv_avatar).setOnLongClickListener(this::onAvatarLongClick); //设置长按监听
    }

    /**
     * The tapped picture's position is dropped; the listener receives the whole widget and
     * position 0.
     */
    private void onPictureClick(View view, int position) {
        if (listener != null) {
            listener.onItemClick(0, this, pictureWidget);
        }
    }
    /**
     * Expects a listener to be set before any long press on the pictures.
     */
    private void onPictureLongClick() {
        listener.onItemChildClick(0, this, pictureWidget);
    }
    private boolean onAvatarLongClick(View view) {
        listener.onItemChildClick(0, this, view);
        return true;
    }
}
