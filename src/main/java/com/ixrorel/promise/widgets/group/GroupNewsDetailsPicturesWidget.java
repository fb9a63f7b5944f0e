/*
 * Shows ImageBean pages in a ConvenientBanner with a same-sized FrameLayout overlay on top, into
 * which praise icons are animated. setImages picks one aspect ratio for both views from the image
 * sizes, applies it through a ConstraintSet and hands the images to the banner, whose pages are
 * built by PictureViewHolder. Each page gets a PraiseTouchListener that waits 300 ms before
 * reporting a single tap with the banner's current position, and turns a second quick tap into
 * showPraiseAnimation, which first calls the listener's onDoubleClick. The canPraise flag only
 * decides whether double taps are recognised.
 */
package com.ixrorel.promise.widgets.group;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.holder.BaseHolder;
import app.holder.HolderFactory;

import com.facebook.drawee.drawable.ScalingUtils;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import com.facebook.drawee.view.SimpleDraweeView;

import listener.DoubleClickListener;

import java.util.List;
import java.util.Locale;
import java.util.Random;

public class GroupNewsDetailsPicturesWidget extends ConstraintLayout {

    public ConvenientBanner<ImageBean> banner;
    public FrameLayout praiseContainer;
    /**
     * When false, every tap is treated as a single tap.
     */
    public boolean canPraise = true;
    public PictureClickListener pictureClickListener;
    public HolderFactory holderCreator;

    public GroupNewsDetailsPicturesWidget(@NonNull Context context) {
        this(context,null);
    }

    public GroupNewsDetailsPicturesWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public GroupNewsDetailsPicturesWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        banner = new ConvenientBanner<>(getContext()) ;
        banner.setId(R.id.images);
        // The banner is added first and the overlay second, so the overlay sits above the images;
        // the ids let setImages constrain both.
        addView(banner);
        praiseContainer = new FrameLayout(context);
        praiseContainer.setId(R.id.layout_second);
        addView(praiseContainer);
        // Pages use the pictures layout as their item type and are bound by PictureViewHolder.
        holderCreator = new HolderFactory() {
            @Override
            public int getItemType() {
                return R.layout.widget_group_news_details_pictures;
            }

            @Override
            public BaseHolder createHolder(View view) {
                return new PictureViewHolder(view);
            }
        };

    }

    /**
     * Notifies the listener with a null view before drawing, then adds a 128 dp square icon
     * centered on (x, y) in the overlay.
     */
    public final void showPraiseAnimation(float x, float y) {
        if (pictureClickListener != null) {
            pictureClickListener.onDoubleClick(null);
        }
        ImageView praiseView = new ImageView(getContext());
        praiseView.setId(R.id.iv_praise_double);
        praiseView.setImageResource(R.drawable.icon_index_praise_4_double);
        // nextInt(60) gives 0 to 59, so the tilt ranges from 30 down to -29 degrees.
        praiseView.setRotation(30 - new Random().nextInt(60));
        praiseView.setScaleType(ImageView.ScaleType.CENTER);
        int wh = DensityUtils.dpToPxInt(getContext(), 128);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(wh, wh);
        // Margins center the square on the tap point; at 3x density wh is 384 px, so a tap at
        // (500, 300) gives margins of 308 and 108.
        layoutParams.leftMargin = (int) x - wh / 2;
        layoutParams.topMargin = (int) y - wh / 2;
        layoutParams.bottomMargin = DensityUtils.dpToPxInt(getContext(), 70);
        praiseContainer.addView(praiseView, layoutParams);
        Animator animator = AnimatorInflater.loadAnimator(getContext(), R.animator.anim_index_praise);
        animator.setTarget(praiseView);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each icon removes itself when its animation ends, so repeated praises do not
                // pile up in the overlay.
                praiseContainer.removeView(praiseView);
            }
        });
        animator.start();
    }

    public void setCanPraise(boolean can) {
        this.canPraise = can;
    }

    public void setImages(List<ImageBean> images) {
        // Null or empty input returns early without changing visibility or pages.
        if (CollectionUtils.isEmpty(images)) {
            return;
        }
        setVisibility(VISIBLE);
        // Starts at 4:1 and keeps the narrowest image below that, while any image narrower than
        // 3:4 forces 3:4 at once. E.g. 1200x800 (1.5) and 900x900 (1.0) give "900:900"; adding
        // 600x1000 (0.6) gives "3:4"; 2000x400 (5.0) alone keeps "4:1".
        String ratio = "4:1";
        float minRatio = 4F;
        for (ImageBean bean : images) {
            // Images with a zero side take no part in the choice.
            if (bean.getWidth() == 0 || bean.getHeight() == 0)
                continue;
            float s = (float) bean.getWidth() / bean.getHeight();
            if (s < 0.75F) {
                ratio = "3:4";
                break;
            }
            if (s < minRatio) {
                minRatio = s;
                // The ratio string uses the image's own pixel sizes rather than the reduced float.
                ratio = String.format(Locale.CHINA, "%d:%d", bean.getWidth(), bean.getHeight());
            }
        }
        // 动态设置比例
        ConstraintSet set = new ConstraintSet();
        // Zero size means match-constraint, so with all edges tied to the parent (0 is
        // ConstraintSet.PARENT_ID) the view is sized by the ratio within it.
        set.constrainWidth(R.id.images, 0);
        set.constrainHeight(R.id.images, 0);
        set.setDimensionRatio(R.id.images, ratio);
        set.connect(R.id.images, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        set.connect(R.id.images, ConstraintSet.TOP, 0, ConstraintSet.TOP, 0);
        set.connect(R.id.images, ConstraintSet.END, 0, ConstraintSet.END, 0);
        set.connect(R.id.images, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0);

        // The overlay gets identical constraints so praise icons land over the same area as the
        // images.
        set.constrainWidth(R.id.layout_second, 0);
        set.constrainHeight(R.id.layout_second, 0);
        set.setDimensionRatio(R.id.layout_second, ratio);
        set.connect(R.id.layout_second, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        set.connect(R.id.layout_second, ConstraintSet.TOP, 0, ConstraintSet.TOP, 0);
        set.connect(R.id.layout_second, ConstraintSet.END, 0, ConstraintSet.END, 0);
        set.connect(R.id.layout_second, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM, 0);
        set.applyTo(this);

        banner.setPages(holderCreator,images);
        // A single image neither loops nor shows indicators; several show centered page dots.
        if (images.size() == 1) {
            banner.setCanLoop(false);
        } else {
            banner.setPointViewVisible(true);
            banner.setPageIndicator(new int[]{R.drawable.icon_page_indicator_n, R.drawable.icon_page_indicator_s});
            banner.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        }

    }

    public void setOnPictureClickListener(PictureClickListener listener) {
        this.pictureClickListener = listener;
    }

    /**
     * onDoubleClick comes from DoubleClickListener and is called with a null view by
     * showPraiseAnimation.
     */
    public interface PictureClickListener extends DoubleClickListener {

        void onPictureClick(View view, int position);
    }


    public class PictureViewHolder extends BaseHolder<ImageBean> {

        public SimpleDraweeView coverView;

        public PictureViewHolder(View view) {
            super(view);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public void bindData(ImageBean dataBean) {
            // Portrait images are cropped to fill the page; square and landscape images are fitted
            // whole.
            if (dataBean.getHeight() > dataBean.getWidth())
                coverView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
            else
                coverView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            coverView.setImageURI(dataBean.getCover().getUrl());
            // A new listener, with its own handler and tap times, is attached on every bind.
            coverView.setOnTouchListener(new PraiseTouchListener(coverView));

        }

        @Override
        public void initView(View view) {
            // bindData relies on the cover view found here.
            coverView = view.findViewById(R.id.cover_iv);
        }
    }

    /**
     * Tells a single tap (reported after 300 ms) from a double tap, which shows the praise animation.
     */
    public class PraiseTouchListener implements OnTouchListener {
        public static final int MSG_SINGLE_CLICK = 1;
        public float downX;
        public float downY;
        /**
         * Times of the previous and latest qualifying tap; both reset to 0 after a double tap, so
         * a third quick tap starts a new pair.
         */
        public long previousClickTime = 0;
        public long clickTime = 0;
        public Handler handler;
        public View view;


        public PraiseTouchListener(View view) {
            // The callback runs handleMessage on the looper of the thread that creates the
            // listener; returning true marks the message handled.
            handler = new Handler(msg -> handleMessage(msg));
            this.view = view;
        }

        private boolean handleMessage(Message msg) {
            // Sent 300 ms after a tap not followed by a second one; reports the banner's current
            // page rather than a stored index.
            if (msg.what == MSG_SINGLE_CLICK) {
                if (pictureClickListener != null) {
                    pictureClickListener.onPictureClick(view, banner.getCurrentItem());
                }
            }
            return true;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // Consuming the down event is what makes the matching up event arrive here.
                    return true;
                case MotionEvent.ACTION_UP:
                    // A move under 10 px on both axes counts as a tap; larger moves such as swipes
                    // are ignored.
                    if (Math.abs(event.getX() - downX) < 10 && Math.abs(event.getY() - downY) < 10) {
                        previousClickTime = clickTime;
                        clickTime = System.currentTimeMillis();
                        // Example: taps at 1000 ms and 1200 ms give one praise and no single-tap
                        // report, since the first tap's pending message is removed; taps at 1000
                        // and 1400 give two single-tap reports.
                        if (canPraise && clickTime - previousClickTime < 300) {
                            clickTime = 0;
                            previousClickTime = 0;
                            handler.removeMessages(MSG_SINGLE_CLICK);
                            showPraiseAnimation(downX, downY);
                        } else {
                            handler.sendEmptyMessageDelayed(MSG_SINGLE_CLICK, 300);
                        }
                    }
                    break;
            }
            // Returning false for up and other events leaves them to the view's own handling.
            return false;
        }
    }
}
