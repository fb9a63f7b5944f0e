/*
 * Shows the first of a list of videos as a rounded cover image with a centered play icon and a
 * duration label in the bottom-left corner. The constructor creates the three views and a default
 * layout in which the cover fills the parent at a 323:181 ratio. setVideos updates the cover
 * source and the duration text. When the video reports its size, setVideos also rebuilds the cover
 * constraints through applyCoverRatio, so landscape and portrait videos get different sizes. The
 * videos list holds at most that one video and is read back through getVideos.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.view.NumberTextView;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;
import app.dimen.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PublishNewsDisplayVideoWidget extends ConstraintLayout {

    public TextView durationText;
    public SimpleDraweeView coverImage;
    /**
     * Holds at most one entry, because setVideos clears it and adds only the first video.
     */
    public ArrayList<VideoBean> videos = new ArrayList<>();
    /**
     * Width for landscape covers: two thirds of the screen width less 70 dp.
     */
    public int coverWidth;

    public PublishNewsDisplayVideoWidget(@NonNull Context context) {
        this(context, null);
    }

    public PublishNewsDisplayVideoWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PublishNewsDisplayVideoWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Integer math; on a 1080 px wide screen at density 3, 70 dp is 210 px, so (1080 - 210) *
        // 2 / 3 = 580 px.
        coverWidth = (DeviceUtils.getDisplayMetrics(context).widthPixels - DensityUtils.dpToPxInt(context, 70)) * 2 / 3;
        coverImage = createCoverImage(context);
        coverImage.setId(R.id.video_cover);
        // A 0 by 0 size lets the constraints below decide the cover's size.
        addView(coverImage, new LayoutParams(0, 0));

        View play = createPlayIcon(context);
        play.setId(R.id.ib_play);
        addView(play);

        durationText = createDurationView(context);
        durationText.setId(R.id.tv_time);
        // Overrides the 16 sp size and the shadow set in createDurationView.
        durationText.setTextSize(13);
        durationText.setTextColor(0xFFFFFFFF);
        durationText.setShadowLayer(1f, 1f, 1f, 0x66000000);
        // -2 is WRAP_CONTENT for both dimensions.
        addView(durationText, new LayoutParams(-2, -2));

        ConstraintSet constraintSet = new ConstraintSet();
        // With no video, the cover is pinned to all four parent edges at a 323:181 ratio.
        applyCoverRatio(constraintSet, null);

        constraintSet.constrainHeight(R.id.ib_play, DensityUtils.dpToPxInt(context, 26));
        constraintSet.constrainWidth(R.id.ib_play, DensityUtils.dpToPxInt(context, 26));
        // Connecting all four sides to the cover centers the 26 dp play icon on it, whatever size
        // the cover later takes.
        constraintSet.connect(R.id.ib_play, ConstraintSet.START, R.id.video_cover, ConstraintSet.START, 0);
        constraintSet.connect(R.id.ib_play, ConstraintSet.TOP, R.id.video_cover, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.ib_play, ConstraintSet.END, R.id.video_cover, ConstraintSet.END, 0);
        constraintSet.connect(R.id.ib_play, ConstraintSet.BOTTOM, R.id.video_cover, ConstraintSet.BOTTOM, 0);

        constraintSet.constrainHeight(R.id.tv_time, ConstraintSet.WRAP_CONTENT);
        constraintSet.constrainWidth(R.id.tv_time, ConstraintSet.WRAP_CONTENT);
        // The label sits 12 dp from the parent's left and 9 dp above its bottom, so it follows the
        // parent rather than the cover.
        constraintSet.connect(R.id.tv_time, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, DensityUtils.dpToPxInt(context, 12));
        constraintSet.connect(R.id.tv_time, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, DensityUtils.dpToPxInt(context, 9));

        constraintSet.applyTo(this);
    }

    /**
     * 创建视频时长文本信息视图
     *
     * @param context 上下文
     * @return 文本信息控件
     */
    public final TextView createDurationView(Context context) {
        // The caller may restyle the returned label, as the constructor does.
        TextView durationText = new NumberTextView(context);
        durationText.setTextSize(16);
        durationText.setTextColor(Color.WHITE);
        durationText.setShadowLayer(3, 3, 3, 0x66000000);
        return durationText;
    }

    /**
     * 创建封面图
     *
     * @param context 上下文
     * @return 封面图
     */
    public final SimpleDraweeView createCoverImage(Context context) {
        // Color.TRANSPARENT is 0, so the fade duration is zero and images appear without fading
        // in; the 6 dp corner radius is converted to pixels first.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFadeDuration(Color.TRANSPARENT)
                .setRoundingParams(RoundingParams.fromCornersRadius(DensityUtils.dpToPx(context, 6)))
                .setPlaceholderImage(R.color.default_image)
                .build();
        SimpleDraweeView draweeView = new SimpleDraweeView(context);
        draweeView.setHierarchy(hierarchy);
        return draweeView;
    }

    /**
     * 设置封面图片的宽高比
     *
     * @param set    约束管理对象
     * @param target 视频数据
     */
    public final void applyCoverRatio(ConstraintSet set, VideoBean target) {
        // 未包含视频信息的情况
        if (target == null ||
                target.getWidth() == 0 ||
                target.getHeight() == 0) {
            // Default used by the constructor and for a video of unknown size: ratio 323:181 with
            // all four edges tied to the parent.
            set.setDimensionRatio(R.id.video_cover, "323:181");
            set.connect(R.id.video_cover, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            set.connect(R.id.video_cover, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
            set.connect(R.id.video_cover, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
            set.connect(R.id.video_cover, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            return;
        }
        // 包含视频信息的情况，需要检测图片尺寸
        if (target.getWidth() >= target.getHeight()) {
            // Square and landscape videos land here; for 1920 by 1080 the cover is coverWidth wide
            // at 323:181, while 1080 by 1920 takes the other branch at 200 dp wide and 3:4.
            set.setDimensionRatio(R.id.video_cover, "323:181");
            set.constrainWidth(R.id.video_cover, coverWidth);
        } else {
            set.setDimensionRatio(R.id.video_cover, "3:4");
            set.constrainWidth(R.id.video_cover, DensityUtils.dpToPxInt(getContext(), 200));
        }
        // No END connection is made here, so the sized cover keeps to the parent's start edge.
        set.connect(R.id.video_cover, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        set.connect(R.id.video_cover, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        set.connect(R.id.video_cover, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

    }

    /**
     * 创建播放按钮
     *
     * @param context 上下文
     * @return 按钮
     */
    public final View createPlayIcon(Context context) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches the drawable to whatever size the constraints give the icon.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(R.drawable.iv_play_start);
        return imageView;
    }

    /**
     * 展示视频
     *
     * @param videos 视频列表
     */
    public void setVideos(List<VideoBean> videos) {
        // A null or empty list hides the whole widget and leaves the stored list as it was.
        if (videos == null || videos.size() == 0) {
            setVisibility(GONE);
            return;
        }
        // 显示控件
        if (getVisibility() != VISIBLE) {
            setVisibility(VISIBLE);
        }
        // 设置视频
        this.videos.clear();
        // Only the first video is kept, even if more are passed.
        this.videos.add(videos.get(0));
        // 更新视频封面信息
        VideoBean video = videos.get(0);
        String cover;
        // The middle size of the cover object is preferred; getVideoCover is used when there is no
        // cover object.
        if (video.getCover() != null) {
            cover = video.getCover().getMiddle();
        } else {
            cover = video.getVideoCover();
        }
        // Null and strings starting with "http" go to the view unchanged; any other string is
        // treated as a local file path and turned into a file Uri.
        if (cover == null || cover.startsWith("http")) {
            coverImage.setImageURI(cover);
        } else {
            coverImage.setImageURI(Uri.fromFile(new File(cover)));
        }
        // 更新视频时长信息
        if (video.getDuration() > 0) {
            durationText.setText(TimeUtils.formatDuration(video.getDuration()));
            durationText.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the label's space, so the layout does not shift.
            durationText.setVisibility(INVISIBLE);
        }
        // 检测是否需要更新视频尺寸
        if (video.getWidth() > 0 && video.getHeight() > 0) {
            // Sizes of 0 or below leave the layout from the previous call or from the constructor
            // in place.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(this);
            // Clearing first drops the cover's old connections, including the END link from the
            // default layout, before applyCoverRatio adds the new ones.
            constraintSet.clear(R.id.video_cover);
            applyCoverRatio(constraintSet, video);
            constraintSet.applyTo(this);
        }
    }

    /**
     * 清除视频
     */
    public void clearVideos() {
        // Only the stored list is emptied; the cover, duration and visibility stay as shown.
        this.videos.clear();
    }

    /**
     * 获取视频列表
     *
     * @return 视频列表
     */
    public ArrayList<VideoBean> getVideos() {
        // Returns the field itself, so changes made through the result change the widget's list.
        return videos;
    }
}
