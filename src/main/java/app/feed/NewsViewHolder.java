/*
 * Binds one group news post into a ConstraintLayout card: cover, duration badge, corner mark,
 * task-day overlay, text, like button and author. bind picks the cover source in a fixed order:
 * first image, then first video, then audio, then the author avatar. It records the badge
 * visibility and cover ratio in a ConstraintSet cloned from the card and applies the set once.
 * aspectRatio keeps the cover ratio between 3:4 and 1:1, and formatCount shortens like counts.
 * Taps on the card and on the like button both go to the shared listener.
 */
package app.feed;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.hobby.FindGroupNewsBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.view.Button;
import com.facebook.drawee.view.SimpleDraweeView;

import app.bean.OptionItem;
import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.dimen.TimeUtils;
import app.span.TextBadgeDrawable;
import app.span.VerticalDrawableSpan;

import androidx.annotation.NonNull;

import java.text.DecimalFormat;
import java.util.List;

public class NewsViewHolder extends BaseViewHolder {

    public SimpleDraweeView coverView;
    public SimpleDraweeView avatarView;
    public TextView nameView;
    public TextView durationView;
    public TextView contentView;
    public Button praiseButton;

    public Drawable tagDrawable;
    public ConstraintLayout rootLayout;

    public View disableLayer;
    public TextView keepDayView;
    public TextView taskNameView;
    public TextView dayView;

    public SimpleDraweeView markView;
    /**
     * A 4dp corner radius, converted to pixels once and passed to the span in buildTagText.
     */
    public final float radiusPx;


    public NewsViewHolder(@NonNull View itemView) {
        super(itemView);
        // The cast requires the layout root to be a ConstraintLayout, because bind clones its
        // constraints and applies them back to it.
        rootLayout = (ConstraintLayout)itemView;
        coverView = itemView.findViewById(R.id.iv_cover);
        avatarView = itemView.findViewById(R.id.iv_avatar);
        nameView = itemView.findViewById(R.id.tv_name);
        durationView = itemView.findViewById(R.id.tv_duration);
        contentView = itemView.findViewById(R.id.tv_content);
        praiseButton = itemView.findViewById(R.id.tv_praise);

        disableLayer = itemView.findViewById(R.id.view_disable_layer);
        keepDayView = itemView.findViewById(R.id.tv_keep_day);
        taskNameView = itemView.findViewById(R.id.tv_task_name);
        dayView = itemView.findViewById(R.id.tv_day);

        markView = itemView.findViewById(R.id.iv_mark);
        radiusPx = DensityUtils.dpToPx(itemView.getContext(), 4);

        // Both handlers pass 0 as the first argument, so the listener can tell a like tap from a
        // card tap only by the view it receives.
        praiseButton.setOnClickListener(this::onPraiseClick);
        itemView.setOnClickListener(this::onItemClick);
    }

    private void onPraiseClick(View view) {
        if (listener != null) {
            listener.onItemChildClick(0,this,view);
        }
    }

    private void onItemClick(View view) {
        if (listener != null) {
            listener.onItemChildClick(0,this,view);
        }
    }

    @Override
    public void bind(OptionItem option, int position, @NonNull List<Object> payloads) {
        if(option.getData() == null){
            return;
        }
        // The changes are collected in this set and applied together after the branches. Every
        // branch sets both the badge visibility and the cover ratio, so neither value carries over
        // from a recycled item.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(rootLayout);
        FindGroupNewsBean item = (FindGroupNewsBean) option.getData();
        // An image counts only if its first entry has a cover. The duration badge is hidden, and
        // the cover frame follows the image's own width and height through aspectRatio.
        if (CollectionUtils.sizeOf(item.getImgs()) > 0 && item.getImgs().get(0).getCover() != null) {
            ImageBean imageBean = item.getImgs().get(0);
            coverView.setImageURI(imageBean.getCover().getUrl());

            constraintSet.setVisibility(R.id.tv_duration, ConstraintSet.INVISIBLE);
            constraintSet.setDimensionRatio(R.id.iv_cover, aspectRatio(imageBean.getWidth(),imageBean.getHeight()));
        }else if(CollectionUtils.sizeOf(item.getVideos()) > 0 && item.getVideos().get(0).getCover() != null){
            VideoBean videoBean = item.getVideos().get(0);
            coverView.setImageURI(videoBean.getCover().getUrl());
            durationView.setText(TimeUtils.formatDuration(videoBean.getDuration()));
            durationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_tutorials_video,0,0,0);
            constraintSet.setVisibility(R.id.tv_duration, ConstraintSet.VISIBLE);
            constraintSet.setDimensionRatio(R.id.iv_cover, aspectRatio(videoBean.getWidth(),videoBean.getHeight()));
        }else if(CollectionUtils.sizeOf(item.getAudios()) > 0){
            if (item.getChildResponse() != null && item.getChildResponse().getAvatars() != null) {
                coverView.setImageURI(item.getChildResponse().getAvatars().getUrl());
            }else{
                coverView.setImageURI("");
            }

            durationView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_tutorials_audio,0,0,0);
            durationView.setText(TimeUtils.formatDuration(item.getAudios().get(0).getDuration()));
            constraintSet.setVisibility(R.id.tv_duration, ConstraintSet.VISIBLE);
            constraintSet.setDimensionRatio(R.id.iv_cover,"1:1");
        }else{
            if (item.getChildResponse() != null && item.getChildResponse().getAvatars() != null) {
                coverView.setImageURI(item.getChildResponse().getAvatars().getUrl());
            }else{
                coverView.setImageURI("");
            }

            constraintSet.setVisibility(R.id.tv_duration, ConstraintSet.INVISIBLE);
            constraintSet.setDimensionRatio(R.id.iv_cover, "1:1");
        }
        constraintSet.applyTo(rootLayout);

        // The mark icon is shown only when the corner marker has a non-empty icon URL. Otherwise
        // GONE removes it from the layout.
        if (item.getCornerMarker() != null && !TextUtils.isEmpty(item.getCornerMarker().getIconUrl())) {
            markView.setVisibility(View.VISIBLE);
            markView.setImageURI(item.getCornerMarker().getIconUrl());
        }else{
            markView.setVisibility(View.GONE);
        }

        // The corner marker takes precedence: its day text and task name fill the overlay, and the
        // day count is cleared. Without a marker, an extension with a task day above 0 shows that
        // count with a fixed day label. With neither, the overlay is hidden but keeps its space.
        if (item.getCornerMarker() != null) {
            keepDayView.setText("");
            dayView.setText(item.getCornerMarker().getDayText());
            taskNameView.setText(item.getCornerMarker().getTaskName());
            disableLayer.setVisibility(View.VISIBLE);
        } else if (item.getExt() != null && item.getTaskDay() > 0) {
            dayView.setText("天");
            keepDayView.setText(String.valueOf(item.getTaskDay()));
            taskNameView.setText(item.getExt().getTaskName());
            disableLayer.setVisibility(View.VISIBLE);
        } else {
            disableLayer.setVisibility(View.INVISIBLE);
        }

        if (TextUtils.isEmpty(item.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(item.getContent());
            contentView.setVisibility(View.VISIBLE);
        }

        if (item.isHasDig()) {
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its minimum size first. The liked and not-liked states differ in both icon and
            // text color.
            Drawable drawable = praiseButton.getContext().getDrawable(R.drawable.icon_group_news_likes_people_true);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            praiseButton.setCompoundDrawables(drawable,null,null,null);
            praiseButton.setTextColor(Color.parseColor("#FF7373"));
        }else{
            Drawable drawable = praiseButton.getContext().getDrawable(R.drawable.icon_group_news_likes_people);
            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
            praiseButton.setCompoundDrawables(drawable,null,null,null);
            praiseButton.setTextColor(Color.parseColor("#6982B2"));
        }
        praiseButton.setText(formatCount(item.getDigCount()));

        // The avatar changes only when the author has one, so otherwise it keeps its previous
        // image. The name is cleared when there is no author.
        ChildBean answerBean = item.getChildResponse();
        if (answerBean != null) {
            if (answerBean.getAvatars() != null) {
                avatarView.setImageURI(answerBean.getAvatars().getUrl());
            }
            nameView.setText(answerBean.getName());
        }else{
            nameView.setText("");
        }
    }

    @Override
    public void unbind() {
    }


    /**
     * Counts below 10000 are printed as they are. Larger counts are divided by 10000 and printed
     * with one decimal, grouping and the pattern's suffix: 12345 gives 1.2万 and 123456 gives
     * 12.3万.
     */
    public final String formatCount(int count) {

        if (count < 10000) {
            return String.valueOf(count);
        } else {
            DecimalFormat df = new DecimalFormat("###,###.0万");
            return df.format(count / 10000f);
        }

    }

    /**
     * Prefixes the tag with two spaces and replaces the first space with the badge drawable
     * through a VerticalDrawableSpan that uses radiusPx. The drawable is kept after the first
     * call, so colors passed in later calls do not change it.
     */
    public final CharSequence buildTagText(String bgColor, String subColor, String tag) {

        SpannableString spannableString = new SpannableString("  " + tag);

        // The badge drawable is created once and reused for later calls
        if (tagDrawable == null) {
            tagDrawable = new TextBadgeDrawable(subColor, Color.WHITE,
                    DensityUtils.dpToPx(itemView.getContext(), 12),
                    Color.parseColor(bgColor), 8);

            tagDrawable.setBounds(new Rect(0, 0,
                    DensityUtils.dpToPxInt(itemView.getContext(), 36),
                    DensityUtils.dpToPxInt(itemView.getContext(), 18)));
        }

        spannableString.setSpan(new VerticalDrawableSpan(tagDrawable, radiusPx),
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Turns a width and height into a ConstraintSet ratio kept between 3:4 and 1:1. A zero side
     * gives 1:1, 600x1000 (0.6) gives 3:4, 900x1000 (0.9) stays 900:1000, and 1200x800 (1.5) gives
     * 1:1.
     */
    public final String aspectRatio(int width,int height){
        if(width == 0 || height == 0){
            return "1:1";
        }
        float ratio = (float)width / height;
        if (ratio < 0.75) {
            return "3:4";
        } else if (ratio > 1) {
            return "1:1";
        } else {
            return width + ":" + height;
        }
    }
}
