/*
 * A single image or video slot: a 98 dp rounded thumbnail, a delete button in the top-right corner
 * and a video badge at the bottom left. setPhoto and setVideo fill the thumbnail, record type and
 * show the delete button when editable. clearPhoto, run by the delete button, resets everything.
 * Tapping the thumbnail opens the image viewer when a source set through setSource exists, plays
 * the video when videoPath is an https address, and otherwise calls the PhotoActionListener.
 */
package com.ixrorel.promise.widgets;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.ImageDetailActivity;
import com.ixrorel.promise.activities.VideoPlayActivity;
import com.ixrorel.promise.beans.VideoOldBean;
import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.library.view.ImageButton;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.DensityUtils;

import java.util.ArrayList;

/**
 * 添加图片或视频控件
 */
public class ReviewAddPhotoWidget extends FrameLayout {

    /**
     * Called on a tap when there is neither a source image nor an https video.
     */
    public PhotoActionListener listener;
    public ImageButton deleteButton;
    public SimpleDraweeView photoView;
    public ImageView videoIcon;

    /**
     * Set only by setSource and cleared by clearPhoto; it decides whether a tap opens the image
     * viewer and whether setEditable shows the delete button.
     */
    public String photoUri = null;
    /**
     * Set to 1 by setPhoto, to 2 by setVideo and back to -1 by clearPhoto.
     */
    public int type = -1; // -1 无 1 图片 2 视频
    /**
     * May be a remote https address or a local file path; only the https form is played on tap.
     */
    public String videoPath;
    /**
     * Cover image of the video, also passed to the player as every size of its cover.
     */
    public String imagePath;

    public ReviewAddPhotoWidget(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public ReviewAddPhotoWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReviewAddPhotoWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 创建图片展示视图
     *
     * @param context 上下文
     */
    public final void createPhotoView(Context context) {
        int photoSize = DensityUtils.dpToPxInt(context, 98);
        photoView = new SimpleDraweeView(context);
        // The radius is 8 pixels, not converted from dp.
        RoundingParams roundingParams = RoundingParams.fromCornersRadius(8);
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(getResources());
        builder.setRoundingParams(roundingParams);
        builder.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        builder.setPlaceholderImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        // The placeholder shows while no image is set, so an empty slot displays the add-photo
        // drawable.
        photoView.setHierarchy(builder.setPlaceholderImage(R.drawable.icon_page_review_add_photo).build());
        photoView.setOnClickListener(this::onPhotoClicked);

        LayoutParams layoutParams = new LayoutParams(photoSize, photoSize);
        // The 7 dp top and right margins leave room for the delete button in the top-right corner.
        layoutParams.topMargin = layoutParams.rightMargin = DensityUtils.dpToPxInt(context, 7);
        addView(photoView, layoutParams);
    }

    /**
     * 创建删除按钮
     *
     * @param context 上下文
     */
    public final void createDeleteButton(Context context) {
        deleteButton = new ImageButton(context);
        deleteButton.setImageResource(R.drawable.btn_page_review_delete_photo);
        // Hidden until setPhoto, setVideo or setEditable shows it.
        deleteButton.setVisibility(GONE);
        deleteButton.setOnClickListener(this::clearPhoto);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no vertical gravity FrameLayout puts it at the top, so it sits at the top right.
        layoutParams.gravity = Gravity.END;
        addView(deleteButton, layoutParams);
    }

    /**
     * 创建视频图标
     *
     * @param context 上下文
     */
    public final void createVideoIcon(Context context) {
        videoIcon = new ImageView(context);
        videoIcon.setImageResource(R.drawable.iv_add_video_type);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.leftMargin = layoutParams.bottomMargin = DensityUtils.dpToPxInt(context, 10);
        // Shown only by setVideo.
        videoIcon.setVisibility(INVISIBLE);
        addView(videoIcon, layoutParams);
    }

    public final void initViews(@NonNull Context context) {
        // Children are drawn in the order they are added, so the delete button and badge appear
        // above the thumbnail.
        createPhotoView(context);

        createDeleteButton(context);

        createVideoIcon(context);
    }

    /**
     * 事件监听
     */
    private void onPhotoClicked(View view) {
        // A set source takes priority over a video; the viewer receives it under the "url" extra.
        if (photoUri != null) {
            Intent intent = new Intent(getContext(), ImageDetailActivity.class);
            intent.putExtra("url", photoUri);
            getContext().startActivity(intent);
        } else if (!TextUtils.isEmpty(videoPath) && videoPath.startsWith("https")) {
            // Only https video addresses are played here; a local video path falls through to the
            // listener.
            Intent intent = new Intent(getContext(), VideoPlayActivity.class);
            VideoOldBean videoBean = new VideoOldBean();
            videoBean.videoName = videoPath;
            CoverBean coverBean = new CoverBean();
            // All three cover sizes share the single imagePath.
            coverBean.small = coverBean.big = coverBean.middle = imagePath;
            videoBean.cover = coverBean;
            ArrayList<VideoOldBean> beans = new ArrayList<>();
            beans.add(videoBean);
            // The player receives a one-item list under the "beans" extra.
            intent.putParcelableArrayListExtra("beans", beans);
            getContext().startActivity(intent);
        } else if (listener != null) {
            listener.onPhotoAction();
        }
    }

    /**
     * 清除图片
     */
    private void clearPhoto(View view) {
        photoView.setImageURI("");
        photoUri = null;
        videoPath = null;
        imagePath = null;
        // Back to the empty state, so the next tap reaches the listener.
        type = -1;
        deleteButton.setVisibility(GONE);
        videoIcon.setVisibility(GONE);
    }

    /**
     * 设置图片
     *
     * @param photoUri 图片路径
     * @param editable 是否可编辑
     */
    public void setPhoto(Uri photoUri, boolean editable) {
        // photoUri is not changed here, so after setPhoto alone a tap still goes to the listener,
        // and setEditable(true) shows the delete button only if setSource was also called.
        photoView.setImageURI(photoUri);
        if (editable) {
            deleteButton.setVisibility(VISIBLE);
        }
        type = 1;
        // Hides the badge in case a video was shown before.
        videoIcon.setVisibility(INVISIBLE);
    }

    /**
     * 设置视频
     *
     * @param imagePath 封面图片路径
     * @param videoPath 视频路径
     * @param editable  是否可编辑
     */
    public void setVideo(String imagePath, String videoPath, boolean editable) {
        this.imagePath = imagePath;
        this.videoPath = videoPath;
        if (imagePath.startsWith("http") || imagePath.startsWith("https")) {
            photoView.setImageURI(imagePath);
        } else {
            photoView.setImageURI("file://" + imagePath);
        }
        if (editable) {
            deleteButton.setVisibility(VISIBLE);
        }
        type = 2;
        videoIcon.setVisibility(VISIBLE);
    }

    public void setEditable(boolean editable) {
        if (editable) {
            // The button appears only when there is something to clear: a source image or a
            // non-empty videoPath.
            if (photoUri != null || !TextUtils.isEmpty(videoPath)) {
                deleteButton.setVisibility(VISIBLE);
            }
        } else {
            deleteButton.setVisibility(INVISIBLE);
        }
    }

    public void setSource(String photoUri) {
        this.photoUri = photoUri;
    }

    /**
     * 获取视频地址
     *
     * @return 视频地址 可能为 Https或File
     */
    public String getVideoPath() {
        // Returns whatever setVideo stored, either an https address or a local path.
        return videoPath;
    }

    /**
     * 获取展示图片地址
     *
     * @return 图片地址
     */
    public String getImagePath() {
        return imagePath;
    }

    public int getType() {
        return type;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setOnEventListener(PhotoActionListener listener) {
        this.listener = listener;
    }

    public interface PhotoActionListener {
        void onPhotoAction();
    }
}
