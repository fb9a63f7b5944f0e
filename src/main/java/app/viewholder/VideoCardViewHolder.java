/*
 * Video card holder. A tap on the video widget reports it as an item click, while long presses on
 * the widget or the avatar report as child clicks. The progress bar is only looked up, for callers
 * to drive.
 */
package app.viewholder;

import android.view.View;

import com.ixrorel.promise.R;
import com.ixrorel.promise.view.CircleProgressBar;
import com.ixrorel.promise.widgets.PublishNewsDisplayVideoWidget;

import androidx.annotation.NonNull;

public class VideoCardViewHolder extends BaseViewHolder {

    public PublishNewsDisplayVideoWidget videoWidget;
    public CircleProgressBar progressBar;
    public VideoCardViewHolder(@NonNull View itemView) {
        super(itemView);
        videoWidget = itemView.findViewById(R.id.widget_display_video);
        progressBar = itemView.findViewById(R.id.progress_bar);

        videoWidget.setOnClickListener(this::onVideoClick);
        videoWidget.setOnLongClickListener(this::onVideoLongClick);
        itemView.findViewById(R.id.iv_avatar).setOnLongClickListener(this::onAvatarLongClick); //设置长按监听
    }

    private void onVideoClick(View view) {
        if (listener != null) {
            listener.onItemClick(0, this, videoWidget);
        }
    }

    /**
     * Returning true consumes the long press, so the widget's click handler does not also run.
     */
    private boolean onVideoLongClick(View view) {
        listener.onItemChildClick(0, this, videoWidget);
        return true;
    }


    private boolean onAvatarLongClick(View view) {
        listener.onItemChildClick(0, this, view);
        return true;
    }
}
