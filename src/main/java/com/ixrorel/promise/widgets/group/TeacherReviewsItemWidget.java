/*
 * Shows one teacher review and is filled again by bindReview each time it is reused. Thumbnails
 * are rebuilt on each bind from the review's pictures and then its videos. A click on a thumbnail
 * reports the index inside its own list together with its type. Only the first voice clip is shown
 * and played, through the player passed in with setPlayer; the voice view's selected state follows
 * that player's callbacks. A long press by the review's own author asks for confirmation, sends a
 * delete request, and on success reports the bound position to the event listener; removing the
 * row is left to that listener.
 */
package com.ixrorel.promise.widgets.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.TeacherReviewsBean;
import com.ixrorel.promise.beans.group.TeacherReviewsExtBean;
import com.ixrorel.promise.beans.media.AudioBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.media.SinglePlayer;

import java.util.List;

import app.comment.CommentDeleteRequest;
import app.dimen.DensityUtils;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import player.PlayerListener;
import toast.ToastUtil;
import user.UserManager;

/**
 * One teacher review under a moment: who wrote it, its text, its pictures and videos (a click goes to
 * the MediaClickListener with type 1 for pictures, 2 for videos) and its voice clips, played through the
 * player the screen shares. The review's author may delete it with a long press; the OnEventListener
 * then gets the review's position.
 */
public class TeacherReviewsItemWidget extends LinearLayout {

    /**
     * Picture and video indexes each start at 0, so the type tells onMediaClick which list the
     * index belongs to.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public TextView authorView;
    public TextView contentView;
    public LinearLayout mediaLayout;
    public TextView voiceView;

    /**
     * Stored by bindReview and handed back to OnEventListener after a successful delete.
     */
    public int position;
    public TeacherReviewsBean review;
    /**
     * Stays null until setPlayer is called; while it is null a tap on the voice view does nothing.
     */
    public SinglePlayer player;
    public MediaClickListener mediaClickListener;
    public OnEventListener eventListener;

    public TeacherReviewsItemWidget(Context context) {
        this(context, null);
    }

    public TeacherReviewsItemWidget(Context context, AttributeSet attrs) {
        // Children are added in a fixed order: author, content, thumbnails, voice.
        super(context, attrs);
        setOrientation(VERTICAL);
        int space = DensityUtils.dpToPxInt(context, 8);
        setPadding(space, space, space, space);
        authorView = new TextView(context);
        contentView = new TextView(context);
        mediaLayout = new LinearLayout(context);
        voiceView = new TextView(context);
        voiceView.setPadding(0, space, 0, 0);
        voiceView.setOnClickListener(v -> playVoice());
        addView(authorView);
        addView(contentView);
        addView(mediaLayout);
        addView(voiceView);
        // The long press is consumed only when confirmDelete shows the dialog and returns true.
        setOnLongClickListener(v -> confirmDelete());
    }

    public void bindReview(int position, TeacherReviewsBean review) {
        this.position = position;
        this.review = review;
        authorView.setText(review.getAuthor() != null ? review.getAuthor().getDisplayName() : null);
        contentView.setText(review.getContent());
        contentView.setVisibility(TextUtils.isEmpty(review.getContent()) ? GONE : VISIBLE);
        // Clears the thumbnails of any review bound earlier before this review's media is added.
        mediaLayout.removeAllViews();
        TeacherReviewsExtBean ext = review.getExt();
        if (ext != null && ext.getImages() != null) {
            for (int i = 0; i < ext.getImages().size(); i++) {
                ImageBean image = ext.getImages().get(i);
                // A picture's cover URL is used when it has one; otherwise the image string itself
                // is loaded.
                addMedia(image.getCover() != null ? image.getCover().getUrl() : image.getImage(), i, TYPE_IMAGE);
            }
        }
        if (ext != null && ext.getVideos() != null) {
            for (int i = 0; i < ext.getVideos().size(); i++) {
                VideoBean video = ext.getVideos().get(i);
                addMedia(video.getVideoCover(), i, TYPE_VIDEO);
            }
        }
        mediaLayout.setVisibility(mediaLayout.getChildCount() > 0 ? VISIBLE : GONE);
        List<AudioBean> audios = ext != null ? ext.getAudios() : null;
        if (audios == null || audios.isEmpty()) {
            voiceView.setVisibility(GONE);
        } else {
            voiceView.setVisibility(VISIBLE);
            // Integer division, e.g. a duration of 12500 shows 12 seconds; only the first clip's
            // length is shown.
            voiceView.setText("\u25B6 " + audios.get(0).getDuration() / 1000 + "\"");
        }
    }

    private void addMedia(String url, int index, int type) {
        // Each thumbnail is a 72dp square with a 4dp end margin, laid out in one horizontal row.
        int size = DensityUtils.dpToPxInt(getContext(), 72);
        SimpleDraweeView view = new SimpleDraweeView(getContext());
        LayoutParams params = new LayoutParams(size, size);
        params.setMarginEnd(DensityUtils.dpToPxInt(getContext(), 4));
        view.setLayoutParams(params);
        view.setImageURI(url);
        // The index and type are captured per view, so each thumbnail reports its own position.
        view.setOnClickListener(v -> {
            if (mediaClickListener != null) {
                mediaClickListener.onMediaClick(v, index, type);
            }
        });
        mediaLayout.addView(view);
    }

    private void playVoice() {
        // Repeats the audio checks from bindReview, because review or player may change between
        // bind and tap.
        if (player == null || review == null || review.getExt() == null || review.getExt().getAudios() == null
                || review.getExt().getAudios().isEmpty()) {
            return;
        }
        // Loads the first clip with voiceListener, so the selected state tracks this playback.
        player.load(getContext(), review.getExt().getAudios().get(0).getAudio(), voiceListener);
        player.play();
    }

    private final PlayerListener voiceListener = new PlayerListener() {
        @Override
        public void onError(ExoPlaybackException error) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // 3 is ExoPlayer's ready state, so the view is selected only while ready and set to
            // play.
            voiceView.setSelected(playWhenReady && playbackState == 3);
        }

        @Override
        public void onBuffering() {
        }

        @Override
        public void onCompletion() {
            // Playback ended, so the voice view goes back to unselected.
            voiceView.setSelected(false);
        }

        @Override
        public void onVideoSizeChanged(int width, int height, float unappliedRotationDegrees) {
        }

        @Override
        public void onPrepared() {
            // A freshly prepared clip starts unselected until the state change reports playing.
            voiceView.setSelected(false);
        }

        @Override
        public void onAudioFocusRequested(Context context) {
        }
    };

    private boolean confirmDelete() {
        // Returns false, leaving the long press unconsumed, when nothing is bound, no user is
        // signed in, or the review's userId differs from the user's.
        if (review == null || UserManager.getInstance().getUser() == null
                || !TextUtils.equals(review.getUserId(), UserManager.getInstance().getUser().getUserId())) {
            return false;
        }
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.p15_delete_review)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteReview())
                .show();
        return true;
    }

    private void deleteReview() {
        CommentDeleteRequest request = new CommentDeleteRequest();
        // The request is identified by the review's content id and comment id.
        request.setDeleteParams(review.getContentId(), review.getCommentId());
        HttpTool.requestWithCallback(request, new ResponseCallback<CommentBean>() {
            @Override
            public void onStart(int state) {
            }

            @Override
            public void onProgress(int currentPosition) {
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only the server message is shown; the row and listener are left unchanged.
                ToastUtil.showToast(getContext(), msg);
            }

            @Override
            public void onSuccess(CommentBean data) {
                if (eventListener != null) {
                    // Passes the position stored at bind time; if the widget was rebound while the
                    // request ran, this is the new position.
                    eventListener.onEvent(position);
                }
            }
        });
    }

    public void setPlayer(SinglePlayer player) {
        this.player = player;
    }

    public void setMediaClickListener(MediaClickListener mediaClickListener) {
        this.mediaClickListener = mediaClickListener;
    }

    public void setOnEventListener(OnEventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface MediaClickListener {
        void onMediaClick(View view, int index, int type);
    }

    public interface OnEventListener {
        void onEvent(int position);
    }
}
