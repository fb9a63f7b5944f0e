/*
 * Feeds a chat list of ChatMessageBean rows. getItemType maps each row to one of the TYPE_
 * constants from its ext type and, for some kinds, from whether its author matches the signed-in
 * user. createItemHolder inflates the matching layout and holder, and bindItem passes the row to a
 * bind method for that kind. addItem puts a synthetic time-divider row ahead of a message that
 * arrives five or more minutes after the current last row. Holder clicks and child clicks are
 * routed back through the adapter's onItemClick and onItemLongClick. The bind methods rely on
 * getItemType having already required a non-null ext and author for every row with a non-zero
 * type.
 */
package app.chat2;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import user.UserManager;
import androidx.annotation.NonNull;
import app.course.player.OnItemClickListener;
import app.dimen.TimeUtils;
import app.dimen.DensityUtils;
import app.event2.ChatMessageBean;
import app.view.ViewInflater;
import app.viewholder.BaseViewHolder;
import app.viewholder.CardViewHolder;
import app.viewholder.EmptyViewHolder;
import app.viewholder.MultiPictureViewHolder;
import app.viewholder.TextMessageViewHolder;
import app.viewholder.TextViewHolder;
import app.viewholder.TimeViewHolder;
import app.viewholder.VideoCardViewHolder;
import app.viewholder.VideoViewHolder;
import app.viewholder.VoiceViewHolder;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.message.MessageExtBean;
import app.recycler.LoadMoreAdapter;

import java.util.List;
import java.util.Locale;

public class ChatMessageAdapter extends LoadMoreAdapter<ChatMessageBean, BaseViewHolder> {

    @Deprecated
    public static final int TYPE_LEGACY = 0x100;
    /**
     * View type ids returned by getItemType and switched on in createItemHolder and bindItem. Each
     * mine/other pair shares a holder class and a bind method but inflates a separate layout. The
     * ids only need to differ from each other and from 0, which getItemType returns for rows it
     * cannot place.
     */
    public static final int TYPE_TEXT_MINE = 0x101;
    public static final int TYPE_TEXT_OTHER = 0x102;
    public static final int TYPE_VOICE_MINE = 0x103;
    public static final int TYPE_VOICE_OTHER = 0x104;
    public static final int TYPE_IMAGE_MINE = 0x105;
    public static final int TYPE_IMAGE_OTHER = 0x106;
    public static final int TYPE_VIDEO_MINE = 0x107;
    public static final int TYPE_VIDEO_OTHER = 0x108;
    /**
     * Produced for the divider rows that addItem creates with ext type 1001.
     */
    public static final int TYPE_TIME = 0x109;
    /**
     * Shared by ext types 5, 6 and 7, which render as one-line notices through TextViewHolder.
     */
    public static final int TYPE_ENTER = 0x111;
    public static final int TYPE_CARD_IMAGE = 0x112;
    public static final int TYPE_CARD_VIDEO = 0x113;

    /**
     * Appends a message, first appending a time divider when needsTimeDivider reports a gap from
     * the current last data row. No divider goes before the very first item, because the check
     * only runs when the list already holds items. Example: last row at 10:00:00 and new message
     * at 10:07:30 give a 7-minute gap, so the divider row is added and then the message.
     */
    @Override
    public void addItem(ChatMessageBean item) {
        if (getItems() != null && getItems().size() > 0) {
            ChatMessageBean comment = getItem(getDataCount() - 1);
            if (needsTimeDivider(comment, item)) {
                // ext type 1001 marks a time divider row
                ChatMessageBean commentBean = new ChatMessageBean();
                // An author is required because getItemType returns 0 for any row without one,
                // which would turn the divider into an empty row instead of a TYPE_TIME row.
                commentBean.author = UserManager.getInstance().getUser();
                MessageExtBean extBean = new MessageExtBean();
                extBean.setType(1001);
                commentBean.ext = extBean;
                // The divider takes the new message's time, so the header shows when the new run
                // of messages starts.
                commentBean.createTime = item.getCreateTime();
                // super.addItem is called so the divider itself does not go through this method's
                // gap check.
                super.addItem(commentBean);
            }
        }

        super.addItem(item);
    }

    /**
     * Returns true when a is null or when the two create times are five minutes or more apart, in
     * either order; b must not be null. The difference is handled as milliseconds, so rows 299999
     * ms apart get no divider and rows 300000 ms apart get one.
     */
    public boolean needsTimeDivider(ChatMessageBean a, ChatMessageBean b) {
        if (a == null) {
            return true;
        }
        return Math.abs(a.getCreateTime() - b.getCreateTime()) / 1000 / 60 >= 5;
    }

    /**
     * Inflates the layout for each view type into its holder class. Any other value, including the
     * 0 that getItemType gives unplaced rows, gets an EmptyViewHolder. Every holder gets a
     * listener that sends clicks back into this adapter.
     */
    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        switch (viewType) {
            case TYPE_TEXT_MINE:
                holder = new TextMessageViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_text_mine, parent, false)
                );
                break;
            case TYPE_TEXT_OTHER:
                holder = new TextMessageViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_text_other, parent, false)
                );
                break;
            case TYPE_VOICE_MINE:
                holder = new VoiceViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_voice_mine, parent, false)
                );
                break;
            case TYPE_VOICE_OTHER:
                holder = new VoiceViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_voice_other, parent, false)
                );
                break;
            case TYPE_IMAGE_MINE:
                holder = new MultiPictureViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_image_mine, parent, false)
                );
                break;
            case TYPE_IMAGE_OTHER:
                holder = new MultiPictureViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_image_other, parent, false)
                );
                break;
            case TYPE_VIDEO_MINE:
                holder = new VideoCardViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_video_mine, parent, false)
                );
                break;
            case TYPE_VIDEO_OTHER:
                holder = new VideoCardViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_video_other, parent, false)
                );
                break;
            case TYPE_TIME:
                holder = new TimeViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_time, parent, false)
                );
                break;
            case TYPE_ENTER:
                holder = new TextViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_enter, parent, false)
                );
                break;
            case TYPE_CARD_IMAGE:
                holder = new CardViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_card_image, parent, false)
                );
                break;
            case TYPE_CARD_VIDEO:
                holder = new VideoViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_card_video, parent, false)
                );
                break;
            default:
                holder = new EmptyViewHolder(
                        ViewInflater.inflate(parent, R.layout.item_chat_empty, parent, false)
                );
        }
        holder.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position, RecyclerView.ViewHolder holder, View view) {
                forwardItemClick(ChatMessageAdapter.this, position, holder, view);
            }

            // Child clicks reach listeners through onItemLongClick, not through a separate
            // child-click callback.
            @Override
            public void onItemChildClick(int position, RecyclerView.ViewHolder holder, View view) {
                forwardItemLongClick(ChatMessageAdapter.this, position, holder, view);
            }
        });
        return holder;
    }

    /**
     * Static helpers that call the adapter's own click dispatch methods; the anonymous listener in
     * createItemHolder goes through them.
     */
    public static void forwardItemClick(ChatMessageAdapter adapter, int position, RecyclerView.ViewHolder holder, View view) {
        adapter.onItemClick(position, holder, view);
    }

    public static void forwardItemLongClick(ChatMessageAdapter adapter, int position, RecyclerView.ViewHolder holder, View view) {
        adapter.onItemLongClick(position, holder, view);
    }

    /**
     * Picks a view type from the row's ext type. For text, voice, image and video it also checks
     * whether the author's display id equals the signed-in user's display id. Rows with no bean,
     * ext or author, and ext types not listed here, give 0. Example: ext type 3 written by another
     * user gives TYPE_VOICE_OTHER, while ext type 8 gives TYPE_CARD_IMAGE whoever sent it.
     */
    @Override
    public int getItemType(int position) {
        ChatMessageBean commentBean = getItem(position);
        int type = 0;
        if (commentBean != null && commentBean.getExt() != null && commentBean.getAuthor() != null) {
            switch (commentBean.getExt().getType()) {
                case 1:
                case 10:
                case 11:
                    // equals is called on the author's display id, so that id must be non-null for
                    // the four kinds that have a mine and an other side.
                    if (commentBean.getAuthor().getDisplayId().equals(UserManager.getInstance().getUser().getDisplayId())) {
                        type = TYPE_TEXT_MINE;
                    } else {
                        type = TYPE_TEXT_OTHER;
                    }
                    break;
                case 3:
                    if (commentBean.getAuthor().getDisplayId().equals(UserManager.getInstance().getUser().getDisplayId())) {
                        type = TYPE_VOICE_MINE;
                    } else {
                        type = TYPE_VOICE_OTHER;
                    }
                    break;
                case 2:
                    if (commentBean.getAuthor().getDisplayId().equals(UserManager.getInstance().getUser().getDisplayId())) {
                        type = TYPE_IMAGE_MINE;
                    } else {
                        type = TYPE_IMAGE_OTHER;
                    }
                    break;
                case 4:
                    if (commentBean.getAuthor().getDisplayId().equals(UserManager.getInstance().getUser().getDisplayId())) {
                        type = TYPE_VIDEO_MINE;
                    } else {
                        type = TYPE_VIDEO_OTHER;
                    }
                    break;
                case 8:
                    type = TYPE_CARD_IMAGE;
                    break;
                case 9:
                    type = TYPE_CARD_VIDEO;
                    break;
                case 5:
                case 6:
                case 7:
                    type = TYPE_ENTER;
                    break;
                // 1001 is the ext type that addItem gives to divider rows.
                case 1001:
                    type = TYPE_TIME;
                    break;
                default:
                    type = 0;
            }
        }
        return type;
    }

    /**
     * Hands each type to its bind method. Types without a case, such as 0, are left exactly as
     * they were inflated.
     */
    @Override
    public void bindItem(@NonNull BaseViewHolder holder, int type, int position, @NonNull List<Object> payloads) {
        switch (type) {
            case TYPE_ENTER:
                bindEnter(holder, position);
                break;
            case TYPE_TEXT_MINE:
            case TYPE_TEXT_OTHER:
                bindText(holder, position);
                break;
            case TYPE_IMAGE_MINE:
            case TYPE_IMAGE_OTHER:
                bindImage(holder, position);
                break;
            case TYPE_VOICE_MINE:
            case TYPE_VOICE_OTHER:
                bindVoice(holder, type, position);
                break;
            case TYPE_TIME:
                bindTime(holder, position);
                break;
            case TYPE_VIDEO_MINE:
            case TYPE_VIDEO_OTHER:
                bindVideo(holder, position);
                break;
            case TYPE_CARD_IMAGE:
                bindCardImage(holder, position);
                break;
            case TYPE_CARD_VIDEO:
                bindCardVideo(holder, position);
                break;
        }
    }

    /**
     * Only ext type 5 with an author is passed to holder.bind. Type 6 shows a fixed recall notice
     * in place of the content, and types 5 and 7 show the message content.
     */
    private void bindEnter(BaseViewHolder holder, int position) {
        ChatMessageBean commentBean = getItem(position);
        if (commentBean.getAuthor() != null && commentBean.getExt().getType() == 5) {
            holder.bind(commentBean);
        }
        if (holder instanceof TextViewHolder) {
            if (commentBean.getExt().getType() == 6) {
                ((TextViewHolder) holder).contentView.setText("管理员撤回了一条消息");
            } else {
                ((TextViewHolder) holder).contentView.setText(commentBean.getContent());
            }
        }
    }

    // send status: 0 done, 1 in progress, 2 failed (retry shown)
    private void bindText(BaseViewHolder holder, int position) {
        ChatMessageBean commentBean = getItem(position);
        holder.bind(commentBean);
        if (holder instanceof TextMessageViewHolder) {
            ((TextMessageViewHolder) holder).bindHighlighted(commentBean);
        }
        // replyCount 2 shows the retry button; 0, 1 and any other value hide it, so a recycled
        // holder never keeps it showing.
        if (commentBean.getReplyCount() == 2)
            holder.restartButton.setVisibility(View.VISIBLE);
        else
            holder.restartButton.setVisibility(View.GONE);
    }

    /**
     * Sets the images, then reads replyCount as the send state. 0 hides the progress bar and the
     * retry button. 1 shows the bar, with likeCount as its progress. 2 hides the bar and shows
     * retry. Other values change neither view, so a recycled holder keeps its earlier state. When
     * ext or its image list is null, nothing past holder.bind runs.
     */
    private void bindImage(BaseViewHolder holder, int position) {
        ChatMessageBean commentBean = getItem(position);
        holder.bind(commentBean);
        if (holder instanceof MultiPictureViewHolder && commentBean.getExt() != null && commentBean.getExt().getImages() != null) {
            ((MultiPictureViewHolder) holder).pictureWidget.setImages(commentBean.getExt().getImages());
            if (commentBean.getReplyCount() == 0) {
                MultiPictureViewHolder msgViewHolder = (MultiPictureViewHolder) holder;
                msgViewHolder.progressBar.setVisibility(View.GONE);
                msgViewHolder.progressBar.setProgress(0);
                holder.restartButton.setVisibility(View.GONE);
            } else if (commentBean.getReplyCount() == 1) {
                MultiPictureViewHolder msgViewHolder = (MultiPictureViewHolder) holder;
                msgViewHolder.progressBar.setProgress(commentBean.getLikeCount());
                msgViewHolder.progressBar.setVisibility(View.VISIBLE);
                holder.restartButton.setVisibility(View.GONE);
            } else if (commentBean.getReplyCount() == 2) {
                holder.restartButton.setVisibility(View.VISIBLE);
                MultiPictureViewHolder msgViewHolder = (MultiPictureViewHolder) holder;
                msgViewHolder.progressBar.setProgress(0);
                msgViewHolder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same replyCount and likeCount handling as bindImage, applied to the video widget.
     * When ext or its video list is null, nothing past holder.bind runs.
     */
    private void bindVideo(BaseViewHolder holder, int position) {
        ChatMessageBean commentBean = getItem(position);
        holder.bind(commentBean);
        if (holder instanceof VideoCardViewHolder && commentBean.getExt() != null && commentBean.getExt().getVideos() != null) {
            ((VideoCardViewHolder) holder).videoWidget.setVideos(commentBean.getExt().getVideos());
            if (commentBean.getReplyCount() == 0) {
                VideoCardViewHolder msgViewHolder = (VideoCardViewHolder) holder;
                msgViewHolder.progressBar.setVisibility(View.GONE);
                msgViewHolder.progressBar.setProgress(0);
                holder.restartButton.setVisibility(View.GONE);
            } else if (commentBean.getReplyCount() == 1) {
                VideoCardViewHolder msgViewHolder = (VideoCardViewHolder) holder;
                msgViewHolder.progressBar.setProgress(commentBean.getLikeCount());
                msgViewHolder.progressBar.setVisibility(View.VISIBLE);
                holder.restartButton.setVisibility(View.GONE);
            } else if (commentBean.getReplyCount() == 2) {
                VideoCardViewHolder msgViewHolder = (VideoCardViewHolder) holder;
                msgViewHolder.progressBar.setVisibility(View.GONE);
                msgViewHolder.progressBar.setProgress(0);
                holder.restartButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Binds only the first audio attachment. Duration, animation, width and send state are set
     * only when that attachment exists.
     */
    private void bindVoice(BaseViewHolder holder, int type, int position) {
        ChatMessageBean commentBean = getItem(position);
        holder.bind(commentBean);
        if (holder instanceof VoiceViewHolder) {
            if (commentBean.getExt() != null && commentBean.getExt().getAudios() != null && !commentBean.getExt().getAudios().isEmpty() && commentBean.getExt().getAudios().get(0) != null) {
                VoiceViewHolder voiceViewHolder = (VoiceViewHolder) holder;
                // The duration is in milliseconds and is shown as whole seconds, so 12500 becomes
                // 12 followed by the seconds mark.
                voiceViewHolder.durationView.setText(String.format(Locale.CHINA, "%d″", commentBean.getExt().getAudios().get(0).getDuration() / 1000));
                // The animation asset is chosen by the side, mine or other, taken from the view
                // type.
                if (type == TYPE_VOICE_MINE) {
                    voiceViewHolder.voiceAnimation.setAnimation("anim/voice_play_right.json");
                } else {
                    voiceViewHolder.voiceAnimation.setAnimation("anim/voice_play_left.json");
                }
                // -1 makes the animation repeat without end. It plays while isLiked is true and is
                // cancelled otherwise, which also stops it on recycled holders.
                voiceViewHolder.voiceAnimation.setRepeatCount(-1);
                if (commentBean.isLiked()) {
                    voiceViewHolder.voiceAnimation.playAnimation();
                } else {
                    voiceViewHolder.voiceAnimation.cancelAnimation();
                }
                // Bubble width grows with duration: 150 dp up to 36 s, duration/240 dp from 36 s
                // to 60 s, and 250 dp beyond that. The middle rule meets both ends, since
                // 36000/240 is 150 and 60000/240 is 250. A 48000 ms clip gives 200 dp.
                ViewGroup.LayoutParams params = voiceViewHolder.contentLayout.getLayoutParams();
                // 适配长度
                if (commentBean.getExt().getAudios().get(0).getDuration() > 60 * 1000) {
                    params.width = (int) DensityUtils.dpToPx(voiceViewHolder.contentLayout.getContext(), 250f);
                } else if (commentBean.getExt().getAudios().get(0).getDuration() > 36 * 1000
                        && commentBean.getExt().getAudios().get(0).getDuration() <= 60 * 1000) {
                    params.width = (int) DensityUtils.dpToPx(voiceViewHolder.contentLayout.getContext(), commentBean.getExt().getAudios().get(0).getDuration() / 240f);
                } else {
                    params.width = (int) DensityUtils.dpToPx(voiceViewHolder.contentLayout.getContext(), 150f);
                }
                // The width is set again on every bind because holders are reused for clips of
                // other lengths.
                voiceViewHolder.contentLayout.setLayoutParams(params);

                // Unlike bindImage, every value other than 0 and 1 shows the retry button, and the
                // progress value is never set here.
                if (commentBean.getReplyCount() == 0) {
                    voiceViewHolder.progressBar.setVisibility(View.GONE);
                    holder.restartButton.setVisibility(View.GONE);
                } else if (commentBean.getReplyCount() == 1) {
                    voiceViewHolder.progressBar.setVisibility(View.VISIBLE);
                    holder.restartButton.setVisibility(View.GONE);
                } else {
                    voiceViewHolder.progressBar.setVisibility(View.GONE);
                    holder.restartButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Shows the divider's create time with a month-day and hour-minute pattern. The divider bean
     * is not passed to holder.bind.
     */
    private void bindTime(BaseViewHolder holder, int position) {
        ChatMessageBean commentBean = getItem(position);
        if (holder instanceof TimeViewHolder) {
            ((TimeViewHolder) holder).timeView.setText(
                    TimeUtils.formatDateWithPattern(commentBean.getCreateTime(), "M月d日 HH:mm")
            );
        }
    }

    /**
     * Shows the title and the content only when they are non-empty, and the first image as the
     * cover when any image exists. Each view is hidden otherwise, so a recycled holder shows no
     * old data. A null ext leaves all three views as they were.
     */
    private void bindCardImage(BaseViewHolder holder, int position) {
        ChatMessageBean commentBean = getItem(position);
        holder.bind(commentBean);
        if (holder instanceof CardViewHolder) {
            if (commentBean.getExt() != null) {
                if (!TextUtils.isEmpty(commentBean.getExt().getTitle())) {
                    ((CardViewHolder) holder).titleView.setText(commentBean.getExt().getTitle());
                    ((CardViewHolder) holder).titleView.setVisibility(View.VISIBLE);
                } else {
                    ((CardViewHolder) holder).titleView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(commentBean.getExt().getContent())) {
                    ((CardViewHolder) holder).contentView.setText(commentBean.getExt().getContent());
                    ((CardViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                } else {
                    ((CardViewHolder) holder).contentView.setVisibility(View.GONE);
                }
                if (commentBean.getExt().getImages() != null && commentBean.getExt().getImages().size() > 0) {
                    ((CardViewHolder) holder).coverView.setImageURI(commentBean.getExt().getImages().get(0).getImage());
                    ((CardViewHolder) holder).coverView.setVisibility(View.VISIBLE);
                } else {
                    ((CardViewHolder) holder).coverView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Works like bindCardImage, except the cover comes from the first video's cover URL, which
     * must be non-null. It also shows or hides the whole video layout rather than just the cover
     * view.
     */
    private void bindCardVideo(BaseViewHolder holder, int position) {
        ChatMessageBean commentBean = getItem(position);
        holder.bind(commentBean);
        if (holder instanceof VideoViewHolder) {
            if (commentBean.getExt() != null) {
                if (!TextUtils.isEmpty(commentBean.getExt().getTitle())) {
                    ((VideoViewHolder) holder).titleView.setText(commentBean.getExt().getTitle());
                    ((VideoViewHolder) holder).titleView.setVisibility(View.VISIBLE);
                } else {
                    ((VideoViewHolder) holder).titleView.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(commentBean.getExt().getContent())) {
                    ((VideoViewHolder) holder).contentView.setText(commentBean.getExt().getContent());
                    ((VideoViewHolder) holder).contentView.setVisibility(View.VISIBLE);
                } else {
                    ((VideoViewHolder) holder).contentView.setVisibility(View.GONE);
                }
                if (commentBean.getExt().getVideos() != null && commentBean.getExt().getVideos().size() > 0) {
                    ((VideoViewHolder) holder).coverView.setImageURI(commentBean.getExt().getVideos().get(0).getCover().getUrl());
                    ((VideoViewHolder) holder).videoLayout.setVisibility(View.VISIBLE);
                } else {
                    ((VideoViewHolder) holder).videoLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
