/*
 * Video item holder with title, content, cover and a video frame. A tap on the item reports the
 * row view, a tap on the frame reports the frame, and a long press on the avatar reports a child
 * click.
 */
package app.viewholder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

public class VideoViewHolder extends BaseViewHolder {

    public TextView titleView;
    public TextView contentView;
    public SimpleDraweeView coverView;
    public FrameLayout videoLayout;
    public VideoViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.tv_title);
        contentView = itemView.findViewById(R.id.tv_content);
        coverView = itemView.findViewById(R.id.iv_cover);
        videoLayout = itemView.findViewById(R.id.fl_layout_video);


        // Passes the captured itemView, which is the same view the click listener receives.
        itemView.setOnClickListener(view -> onItemClick(itemView, view));
        // videoLayout is used without a null check, so every layout used with this holder needs
        // fl_layout_video.
        videoLayout.setOnClickListener(this::onVideoClick);
        itemView.findViewById(R.id.iv_avatar).setOnLongClickListener(this::onAvatarLongClick); //设置长按监听
    }

    private void onVideoClick(View view) {
        if (listener != null) {
            listener.onItemClick(0, this, videoLayout);
        }
    }

    private void onItemClick(View itemView, View view) {
        if (listener != null) {
            listener.onItemClick(0, this, itemView);
        }
    }

    /**
     * Expects a listener to be set before any long press; returning true consumes the press.
     */
    private boolean onAvatarLongClick(View view) {
        listener.onItemChildClick(0, this, view);
        return true;
    }

}
