/*
 * Binds one GroupNewsBean onto an inflated header layout: author avatar, frame and medal, name and
 * description line, task score and info, pictures, videos, voice clips, body text, the interaction
 * bar and a no-comment label. setNewsData does a full bind, or with isUpdateComment true only
 * refreshes the interaction widget. It keeps the bean so refreshInteraction can redraw that widget
 * later. Picture taps and the comment button go to an optional EventListener, while a double tap
 * on pictures or videos calls like on the interaction widget. setAudioPlayer gives one
 * SinglePlayer to both the voice widget and the interaction widget.
 */
package com.ixrorel.promise.widgets.group;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import app.dimen.CollectionUtils;
import app.dimen.TimeUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.CommentBean;
import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.group.GroupNewsChildBean;
import com.ixrorel.promise.beans.group.GroupNewsTaskBean;
import com.ixrorel.promise.library.media.DefaultPlayer;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import listener.DoubleClickListener;

import java.util.Locale;

import user.UserManager;

public class GroupNewsDetailsHeaderWidget extends LinearLayout {

    public final SimpleDraweeView avatarView;
    public final SimpleDraweeView dressView;
    public final SimpleDraweeView medalView;
    public final TextView nameView;
    public final TextView descriptionView;
    public final TextView contentView;
    public final TextView scoreView;
    public final GroupNewsDetailsPicturesWidget picturesWidget;
    public final GroupNewsDetailsVideosWidget videosWidget;
    public final GroupNewsItemTaskInfoWidget taskInfoWidget;
    public final GroupNewsInteractionDetailsWidget interactionWidget;
    public final VoicePlayerItemWidget voicePlayerWidget;


    /**
     * Last bean passed to setNewsData, null included; refreshInteraction reuses it without a new
     * bind.
     */
    public GroupNewsBean newsBean;
    /**
     * Optional; every forward checks it for null, so events are dropped until setOnEventListener
     * is called.
     */
    public EventListener listener;

    public GroupNewsDetailsHeaderWidget(Context context) {
        this(context, null);
    }

    public GroupNewsDetailsHeaderWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GroupNewsDetailsHeaderWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children are inflated straight into this layout, so each findViewById below searches
        // them.
        LayoutInflater.from(context).inflate(R.layout.widget_group_news_details_header, this);
        setOrientation(LinearLayout.VERTICAL);
        avatarView = findViewById(R.id.iv_avatar);
        dressView = findViewById(R.id.iv_avatar_dress);
        medalView = findViewById(R.id.iv_medal);
        nameView = findViewById(R.id.tv_name);
        scoreView = findViewById(R.id.tv_score);
        descriptionView = findViewById(R.id.tv_description);
        contentView = findViewById(R.id.tv_content);
        picturesWidget = findViewById(R.id.widget_display_images);
        videosWidget = findViewById(R.id.widget_display_videos);
        voicePlayerWidget = findViewById(R.id.widget_voice_player);
        taskInfoWidget = findViewById(R.id.widget_task_info);
        interactionWidget = findViewById(R.id.widget_interaction);
        // The comment button lives inside the interaction widget, so it is looked up there rather
        // than in this header.
        interactionWidget.findViewById(R.id.btn_comment).setOnClickListener(this::onCommentClick);
        picturesWidget.setOnPictureClickListener(new GroupNewsDetailsPicturesWidget.PictureClickListener() {
            @Override
            public void onPictureClick(View view, int position) {
                if (listener != null)
                    listener.onPictureClick(view, position);
            }

            // Reached from the pictures widget's praise animation, so a double tap on an image
            // both animates and likes.
            @Override
            public void onDoubleClick(View view) {
                interactionWidget.like();
            }
        });
        videosWidget.setOnDoubleClickListener(new DoubleClickListener() {
            @Override
            public void onDoubleClick(View view) {
                interactionWidget.like();
            }
        });

    }

    private void onCommentClick(View view) {
        if (listener != null)
            listener.onCommentSelected(null);
    }

    public void setNewsData(GroupNewsBean newsBean, boolean isUpdateComment) {
        this.newsBean = newsBean;
        // A null bean is stored before returning, so a later refreshInteraction also gets null; no
        // view is changed.
        if (newsBean == null)
            return;
        // Author, task, media and text are rebound only on a full update; a comment update leaves
        // them as they were.
        if (!isUpdateComment) {
            GroupNewsChildBean newsChildBean = newsBean.getChildResponse();
            if (newsChildBean != null) {
                if (newsChildBean.getAvatars() != null)
                    avatarView.setImageURI(newsChildBean.getAvatars().getSmall());
                // The frame is shown only when its URL is non-empty; otherwise it is removed from
                // layout.
                if (newsChildBean.getBorderCovers() != null && !TextUtils.isEmpty(newsChildBean.getBorderCovers().getImageUrl())) {
                    this.dressView.setImageURI(newsChildBean.getBorderCovers().getImageUrl());
                    dressView.setVisibility(VISIBLE);
                } else {
                    dressView.setVisibility(GONE);
                }
                if (newsChildBean.getMedalCovers()!=null){
                    this.medalView.setImageURI(newsChildBean.getMedalCovers().getImageUrl());
                    medalView.setVisibility(VISIBLE);
                }else{
                    medalView.setVisibility(GONE);
                }
                nameView.setText(newsChildBean.getName());
                String userName = newsChildBean.getUserName();
                // A null relation falls back to a fixed default label.
                String userRelation = newsChildBean.getUserRelation() == null ? "家长" : newsChildBean.getUserRelation();

                // When the author is in the current user's children list, the relative creation
                // time follows the name and relation; otherwise only those two are shown.
                if (UserManager.getInstance().getChildren() != null && UserManager.getInstance().getChildren().contains(newsChildBean)) {
                    descriptionView.setText(String.format(Locale.CHINA, "%s（%s）%s ",
                            userName, userRelation, TimeUtils.formatRelativeTime(newsBean.getCreateTime())));
                } else {
                    descriptionView.setText(String.format(Locale.CHINA, "%s（%s）",
                            userName, userRelation));

                }

            }
            GroupNewsTaskBean taskBean = newsBean.getExt();
            if (taskBean != null) {
                // Zero hides the score but keeps its space; a positive score gets a plus sign and
                // one color, e.g. 5 shows "+5", while %d keeps the sign of a negative one, e.g. -3
                // shows "-3", in a second color.
                if (taskBean.getScore() == 0) {
                    scoreView.setVisibility(INVISIBLE);
                } else if (taskBean.getScore() > 0) {
                    scoreView.setText(String.format(Locale.CHINA, "+%d", taskBean.getScore()));
                    scoreView.setVisibility(VISIBLE);
                    scoreView.setTextColor(0xffffbb41);
                } else {
                    scoreView.setText(String.format(Locale.CHINA, "%d", taskBean.getScore()));
                    scoreView.setVisibility(VISIBLE);
                    scoreView.setTextColor(0xff334054);
                }
                taskInfoWidget.setVisibility(VISIBLE);
                taskInfoWidget.setData(taskBean.getIcon(), taskBean.getTaskName());
            } else {
                // Without task data the score slot keeps its space but the task info row is
                // removed.
                scoreView.setVisibility(INVISIBLE);
                taskInfoWidget.setVisibility(GONE);
            }
            picturesWidget.setImages(newsBean.getImgs());
            videosWidget.setVideos(newsBean.getVideos());
            videosWidget.getPlayer().setLooping(true);
            voicePlayerWidget.setVoices(newsBean.getAudios());
            voicePlayerWidget.resumeIfRecentlyPlayed();
            // Null or empty content removes the text view.
            if (TextUtils.isEmpty(newsBean.getContent()))
                contentView.setVisibility(GONE);
            else {
                contentView.setText(newsBean.getContent());
                contentView.setVisibility(VISIBLE);
            }
            // The voice player gets the author's avatars as its cover only when there are audio
            // clips and an author.
            if (!CollectionUtils.isEmpty(newsBean.getAudios()) && newsBean.getChildResponse() != null)
                voicePlayerWidget.setCover(newsBean.getChildResponse().getAvatars());
        }
        interactionWidget.setData(newsBean);

        if (!isUpdateComment) {
            // The label shows when the list is null or empty; a comment-only update leaves it
            // alone, so callers adjust it with setNoCommentVisible.
            setNoCommentVisible(newsBean.getCommentList() == null || newsBean.getCommentList().size() == 0);
        }
    }

    /**
     * One player instance is shared by the voice list and the interaction widget.
     */
    public void setAudioPlayer(SinglePlayer player) {
        voicePlayerWidget.setPlayer(player);
        interactionWidget.setPlayer(player);
    }

    public void refreshInteraction() {
        interactionWidget.setData(newsBean);
    }

    /**
     * Passes the commenting user's id and the isAdd flag straight to the interaction widget.
     */
    public void updateComment(String commentUserId, boolean isAdd) {
        interactionWidget.setGroupInfo(commentUserId, isAdd);
    }


    public DefaultPlayer getVideoPlayer() {
        return videosWidget.getPlayer();
    }

    public void setNoCommentVisible(boolean visible) {
        // Looked up on each call since the label has no field; GONE also frees its space.
        findViewById(R.id.tv_no_comment).setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnEventListener(EventListener listener) {
        this.listener = listener;
    }

    public void setTeacherReviewsMediaClickListener(TeacherReviewsItemWidget.MediaClickListener mediaClickListener) {
        interactionWidget.setTeacherReviewsMediaClickListener(mediaClickListener);
    }

    public interface EventListener {

        void onPictureClick(View imageView, int position);

        void onCommentSelected(@Nullable CommentBean commentBean);

    }

}
