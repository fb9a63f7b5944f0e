/*
 * Binds a UniversityFeedVideoBean payload to an inline video player row. An info widget shows the
 * bean, and the player widget is bound to the adapter position. A OnePlayer instance is handed in
 * separately through setPlayer. Taps on the row and on the full-screen button both reach the
 * inherited notifyItemClick with code 0.
 */
package app.university.adapter;

import android.view.View;

import app.course.player.FeedViewHolder;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.ixrorel.promise.library.media.OnePlayer;
import com.ixrorel.promise.widgets.media.ItemPlayerVideoInfoWidget;
import com.ixrorel.promise.widgets.media.ItemPlayerVideoWidget;

import androidx.annotation.NonNull;

import java.util.List;

public class VideoPlayerViewHolder extends FeedViewHolder {

    public final ItemPlayerVideoWidget playerWidget;
    public final ItemPlayerVideoInfoWidget infoWidget;

    public VideoPlayerViewHolder(@NonNull View itemView, boolean showDeleteMarker) {
        super(itemView, showDeleteMarker);
        playerWidget = itemView.findViewById(R.id.video_play_view);
        infoWidget = itemView.findViewById(R.id.widget_item_player_video_info);
        // The full-screen button is wired to onDeleteClick, which reports the same code 0 as a row
        // tap. A listener can tell the two apart only by the view it receives.
        itemView.findViewById(R.id.btn_full_screen).setOnClickListener((View.OnClickListener) this::onDeleteClick);
        itemView.setOnClickListener(this::onRootClick);
    }

    @Override
    public void bind(@NonNull UniversityFeedBean data, int position, @NonNull List<Object> paylist) {
        UniversityFeedVideoBean videoBean = (UniversityFeedVideoBean) data.getPayload();
        if (videoBean == null) {
            return;
        }
        // Info is set first; the player is then bound to the adapter position and reset to its idle look in
        // that order.
        infoWidget.setInfo(videoBean);
        playerWidget.bindFeed(position, videoBean);
        playerWidget.resetViews();
    }

    /**
     * Forwards the player to the widget; bind never attaches one itself.
     */
    public void setPlayer(OnePlayer player) {
        playerWidget.setPlayer(player);
    }

    private void onRootClick(View v) {
        notifyItemClick(0, this, v);
    }

    private void onDeleteClick(View v) {
        notifyItemClick(0, this, v);
    }

}
