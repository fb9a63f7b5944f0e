/*
 * Lays out up to nine images from a list of ImageBean as a grid inside a ConstraintLayout, using
 * nine SimpleDraweeViews created once in the constructor with the fixed ids iv_1 to iv_9.
 * setImages loads each image from its cover URLs, or else from a local file path. It then picks
 * one constraint builder by list size: one image sized by its aspect ratio, two side by side, four
 * as a 2×2 grid kept at three-column cell width, and three or five and more as a three-column
 * grid. Each builder fills a fresh ConstraintSet, sets the visibility of the views it does not use
 * and applies the set to this view. Taps pass through a one-second throttle per view to the
 * OnImageClickListener along with the image's index. Long presses go to OnImageLongClickListener.
 */
package com.ixrorel.promise.widgets;

import app.dimen.DensityUtils;
import app.dimen.DeviceUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.facebook.drawee.drawable.ScalingUtils;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.library.bean.CoverBean;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class DisplayMultiPictureWidget extends ConstraintLayout {

    /**
     * position is the view's index 0 to 8, which equals the index of its image in the list passed
     * to setImages.
     */
    public interface OnImageClickListener {
        public void onImageClick(View view, int position);
    }

    public interface OnImageLongClickListener {

        public void onImageLongClick();

    }

    /**
     * Index i holds the view whose id is ids[i]; the constraint methods address views by these
     * ids, not through the array.
     */
    public SimpleDraweeView[] simpleDraweeViews = new SimpleDraweeView[9];

    public OnImageClickListener clickListener;

    public OnImageLongClickListener longClickListener;

    /**
     * Width of a single landscape or default-ratio image: two thirds of the screen width less
     * 70dp. On a 1080px screen at density 3 that is (1080 − 210) × 2 / 3 = 580px.
     */
    public int imageSize;

    /**
     * 2.5dp in pixels, truncated by the int cast, so 7px at density 3. Chained neighbours each add
     * it as a margin, which gives a horizontal gap of 2 × spacing.
     */
    public int spacing;

    public DisplayMultiPictureWidget(Context context) {
        this(context, null);
    }

    public DisplayMultiPictureWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DisplayMultiPictureWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageSize = DeviceUtils.getDisplayMetrics(context).widthPixels - DensityUtils.dpToPxInt(context, 70);
        imageSize = imageSize * 2 / 3;

        spacing = (int) DensityUtils.dpToPx(getContext(), 2.5f);
        int[] ids = {
                R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4,
                R.id.iv_5, R.id.iv_6, R.id.iv_7, R.id.iv_8, R.id.iv_9};

        // 0×0 layout params mean match-constraint in ConstraintLayout, so each view's size comes
        // entirely from the ConstraintSet applied later by setImages.
        for (int i = 0; i < simpleDraweeViews.length; i++) {
            simpleDraweeViews[i] = createImageView(getContext());
            simpleDraweeViews[i].setId(ids[i]);
            // Each view gets its own throttle carrying its index, so the one-second window is kept
            // per image, not shared across the grid.
            simpleDraweeViews[i].setOnClickListener(new ThrottledClickListener(i));
            simpleDraweeViews[i].setOnLongClickListener(v -> handleImageLongClick(v));
            addView(simpleDraweeViews[i], new ConstraintLayout.LayoutParams(0, 0));
        }
    }

    /**
     * Always returns true, which consumes the long press so no click follows it, even when no
     * listener is set.
     */
    private boolean handleImageLongClick(View v) {
        if (longClickListener != null) {
            longClickListener.onImageLongClick();
        }
        return true;
    }

    /**
     * Replaces any earlier listener; with null, taps are still throttled but delivered to nobody.
     */
    public void setOnClickEventListener(OnImageClickListener listener) {
        clickListener = listener;
    }

    public void setOnClickLongEventListener(OnImageLongClickListener listener) {
        this.longClickListener = listener;
    }


    public void setImages(List<ImageBean> list) {
        // A null or empty list hides the whole widget and skips all loading and layout.
        if (list != null && list.size() != 0) {
            setVisibility(VISIBLE);
            int len = list.size();
            // Entries past the ninth are ignored, but len keeps the full size, so a list longer
            // than nine takes the default branch and shows all nine cells.
            for (int i = 0; i < len && i < 9; i++) {
                CoverBean coverBean = list.get(i).getCover();
                if (coverBean != null) {
                    // One image, or a set of two to four, uses the middle-size cover because the
                    // cells are larger; five or more use the small cover.
                    if (len == 1) {
                        simpleDraweeViews[i].setImageURI(coverBean.getMiddle());
                    } else if (len > 4) {
                        simpleDraweeViews[i].setImageURI(coverBean.getSmall());
                    } else {
                        simpleDraweeViews[i].setImageURI(coverBean.getMiddle());
                    }
                } else {
                    // With no cover the entry is treated as a local file: it is loaded from its
                    // path, and the same file is decoded into a bitmap set as the placeholder,
                    // shown until the loaded image replaces it. A decode failure is only logged.
                    simpleDraweeViews[i].setImageURI(Uri.fromFile(new File(list.get(i).getImage())));
                    try {
                        Bitmap bitmap = BitmapFactory.decodeFile(list.get(i).getImage());
                        BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                        simpleDraweeViews[i].getHierarchy().setPlaceholderImage(bitmapDrawable, ScalingUtils.ScaleType.CENTER_CROP);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // The layout follows the full list size, not how many views were filled; the
            // three-image case goes to the general grid.
            switch (len) {
                case 1:
                    ImageBean itemBean = list.get(0);
                    // Sizing uses the bean's stored width and height, not the dimensions of any
                    // decoded file.
                    applySingleImageConstraints(itemBean.getWidth(), itemBean.getHeight());
                    break;
                case 2:
                    applyTwoImageConstraints();
                    break;
                case 3:
                    applyThreeImageConstraints();
                    break;
                case 4:
                    applyFourImageConstraints();
                    break;
                default:
                    applyMultiImageConstraints(len);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 一张图片情况
     */
    public final void applySingleImageConstraints(int originalWidth, int originalHeight) {
        ConstraintSet constraintSet = new ConstraintSet();

        // 显示第一张图
        constraintSet.setVisibility(R.id.iv_1, ConstraintSet.VISIBLE);

        // 基于图片原始宽高设置 ratio 和尺寸
        String ratioStr = "4:3";
        // A zero width or height skips the ratio maths, which avoids dividing by zero, and falls
        // back to 4:3 at imageSize width.
        if (originalWidth != 0 && originalHeight != 0) {
            // Examples: 1000×1000 gives ratio 1 and "1000:1000", a square imageSize wide;
            // 2000×1000 gives 2, above 1.33, so "4:3" and a height of imageSize × 3/4.
            float ratio = (float) originalWidth / originalHeight;

            if (originalWidth >= originalHeight) {
                // 宽图（包含正方形）：宽度填满，比 4:3 更宽时按 4:3 显示
                if (!(ratio > 1.33)) {
                    ratioStr = String.format(Locale.CHINA, "%d:%d", originalWidth, originalHeight);
                }
                constraintSet.setDimensionRatio(R.id.iv_1, ratioStr);
                constraintSet.constrainWidth(R.id.iv_1, imageSize);
                constraintSet.constrainHeight(R.id.iv_1, 0);
            } else {
                // 竖图：固定高度，比 3:4 更窄时按 3:4 显示
                ratioStr = ratio < 0.75 ? "3:4" : String.format(Locale.CHINA, "%d:%d", originalWidth, originalHeight);
                // Example: 600×1200 has ratio 0.5, below 0.75, so "3:4" gives a view 150dp wide
                // and 200dp tall; 900×1000 keeps "900:1000", about 180dp wide.
                constraintSet.setDimensionRatio(R.id.iv_1, ratioStr);
                constraintSet.constrainWidth(R.id.iv_1, 0);
                constraintSet.constrainHeight(R.id.iv_1, DensityUtils.dpToPxInt(getContext(), 200));
            }
        } else {
            //给个默认ratio
            constraintSet.setDimensionRatio(R.id.iv_1, "4:3");
            constraintSet.constrainWidth(R.id.iv_1, imageSize);
            constraintSet.constrainHeight(R.id.iv_1, 0);
        }


        // 第一张图居左
        constraintSet.connect(R.id.iv_1, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.iv_1, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.iv_1, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // 隐藏其他 8 张图
        constraintSet.setVisibility(R.id.iv_2, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.iv_3, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.iv_4, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.iv_5, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.iv_6, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.iv_7, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.iv_8, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.iv_9, ConstraintSet.GONE);

        // 应用约束
        constraintSet.applyTo(this);
    }

    /**
     * 应用两张图片的约束：左右排列
     */
    public final void applyTwoImageConstraints() {
        ConstraintSet constraintSet = new ConstraintSet();

        // 显示前两张图
        constraintSet.setVisibility(R.id.iv_1, ConstraintSet.VISIBLE);
        constraintSet.setDimensionRatio(R.id.iv_1, "1:1");
        constraintSet.setHorizontalWeight(R.id.iv_1, 100f);
        // 设置第一张图的约束
        constraintSet.connect(R.id.iv_1, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.iv_1, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // The margins on both links of the pair add up, so the squares sit 2 × spacing apart, the
        // same as the vertical row gap in the grids.
        constraintSet.connect(R.id.iv_1, ConstraintSet.END, R.id.iv_2, ConstraintSet.START, spacing);
        constraintSet.connect(R.id.iv_1, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.setVisibility(R.id.iv_2, ConstraintSet.VISIBLE);
        constraintSet.setDimensionRatio(R.id.iv_2, "1:1");
        constraintSet.setHorizontalWeight(R.id.iv_2, 100f);
        // 设置第二张图的约束
        constraintSet.connect(R.id.iv_2, ConstraintSet.START, R.id.iv_1, ConstraintSet.END, spacing);
        constraintSet.connect(R.id.iv_2, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.iv_2, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(R.id.iv_2, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // 隐藏其余图片
        constraintSet.setVisibility(R.id.iv_3, ConstraintSet.INVISIBLE);
        constraintSet.setVisibility(R.id.iv_4, ConstraintSet.INVISIBLE);
        constraintSet.setVisibility(R.id.iv_5, ConstraintSet.INVISIBLE);
        constraintSet.setVisibility(R.id.iv_6, ConstraintSet.INVISIBLE);
        constraintSet.setVisibility(R.id.iv_7, ConstraintSet.INVISIBLE);
        constraintSet.setVisibility(R.id.iv_8, ConstraintSet.INVISIBLE);
        constraintSet.setVisibility(R.id.iv_9, ConstraintSet.INVISIBLE);

        // 应用约束
        constraintSet.applyTo(this);
    }

    /**
     * 根据九宫格规则，应用三张图片的约束。
     */
    public final void applyThreeImageConstraints() {
        // Three images use the general grid, which for a count below four builds one row of three,
        // all linked to the parent's bottom.
        applyMultiImageConstraints(3);
    }

    /**
     * 根据九宫格规则，应用四张图片的约束。
     */
    public final void applyFourImageConstraints() {
        ConstraintSet constraintSet = new ConstraintSet();

        // 显示前4张
        constraintSet.setVisibility(R.id.iv_1, ConstraintSet.VISIBLE);
        constraintSet.setDimensionRatio(R.id.iv_1, "1:1");
        constraintSet.setHorizontalWeight(R.id.iv_1, 100f);
        constraintSet.connect(R.id.iv_1, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.iv_1, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.iv_1, ConstraintSet.END, R.id.iv_2, ConstraintSet.START, spacing);

        constraintSet.setVisibility(R.id.iv_2, ConstraintSet.VISIBLE);
        constraintSet.setDimensionRatio(R.id.iv_2, "1:1");
        constraintSet.setHorizontalWeight(R.id.iv_2, 100f);
        constraintSet.connect(R.id.iv_2, ConstraintSet.START, R.id.iv_1, ConstraintSet.END, spacing);
        constraintSet.connect(R.id.iv_2, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        // iv_2 chains on to iv_9, which gives the first row three equally weighted members;
        // without iv_9 the two cells would widen to halves.
        constraintSet.connect(R.id.iv_2, ConstraintSet.END, R.id.iv_9, ConstraintSet.START, spacing);

        // iv_9 作为不可见的占位，使每列宽度与三列时相同
        constraintSet.setVisibility(R.id.iv_9, ConstraintSet.INVISIBLE);
        constraintSet.setDimensionRatio(R.id.iv_9, "1:1");
        constraintSet.setHorizontalWeight(R.id.iv_9, 100f);
        constraintSet.connect(R.id.iv_9, ConstraintSet.START, R.id.iv_2, ConstraintSet.END, spacing);
        constraintSet.connect(R.id.iv_9, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.iv_9, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);


        constraintSet.setVisibility(R.id.iv_3, ConstraintSet.VISIBLE);
        constraintSet.setDimensionRatio(R.id.iv_3, "1:1");
        // 第二行，与 iv_1 对齐
        constraintSet.connect(R.id.iv_3, ConstraintSet.START, R.id.iv_1, ConstraintSet.START, 0);
        // Second-row views copy their width from the column above by matching its start and end,
        // and sit 2 × spacing below it. Only this row links to the parent's bottom, so it sets the
        // widget's height.
        constraintSet.connect(R.id.iv_3, ConstraintSet.TOP, R.id.iv_1, ConstraintSet.BOTTOM, spacing * 2);
        constraintSet.connect(R.id.iv_3, ConstraintSet.END, R.id.iv_1, ConstraintSet.END, 0);
        constraintSet.connect(R.id.iv_3, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        constraintSet.setVisibility(R.id.iv_4, ConstraintSet.VISIBLE);
        constraintSet.setDimensionRatio(R.id.iv_4, "1:1");
        // 第二行，与 iv_2 对齐
        constraintSet.connect(R.id.iv_4, ConstraintSet.START, R.id.iv_2, ConstraintSet.START, 0);
        constraintSet.connect(R.id.iv_4, ConstraintSet.TOP, R.id.iv_2, ConstraintSet.BOTTOM, spacing * 2);
        constraintSet.connect(R.id.iv_4, ConstraintSet.END, R.id.iv_2, ConstraintSet.END, 0);
        constraintSet.connect(R.id.iv_4, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);

        // 隐藏其余图片
        constraintSet.setVisibility(R.id.iv_5, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.iv_6, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.iv_7, ConstraintSet.GONE);
        constraintSet.setVisibility(R.id.iv_8, ConstraintSet.GONE);
        // 应用约束
        constraintSet.applyTo(this);
    }

    /**
     * 使用九宫格布局应用多张图片的约束。
     *
     * @param imageCount 需要显示的图片数量
     */
    public final void applyMultiImageConstraints(int imageCount) {
        // Vertical gap between rows, equal to the horizontal gap that two chained margins produce.
        int minSpacing = spacing * 2;
        ConstraintSet constraintSet = new ConstraintSet();

        // --- 显示需要的图片并设置约束 ---
        // 第一张图片 (iv_1)
        constraintSet.setVisibility(R.id.iv_1, ConstraintSet.VISIBLE);
        constraintSet.setDimensionRatio(R.id.iv_1, "1:1");
        constraintSet.setHorizontalWeight(R.id.iv_1, 100f);
        constraintSet.connect(R.id.iv_1, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.iv_1, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.iv_1, ConstraintSet.END, R.id.iv_2, ConstraintSet.START, spacing);
        // With four or more images the bottom link moves to the row below, so the first row stays
        // unanchored at the bottom.
        if (imageCount < 4) {
            constraintSet.connect(R.id.iv_1, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }

        // 第二张图片 (iv_2)
        constraintSet.setVisibility(R.id.iv_2, ConstraintSet.VISIBLE);
        constraintSet.setDimensionRatio(R.id.iv_2, "1:1");
        constraintSet.setHorizontalWeight(R.id.iv_2, 100f);
        constraintSet.connect(R.id.iv_2, ConstraintSet.START, R.id.iv_1, ConstraintSet.END, spacing);
        constraintSet.connect(R.id.iv_2, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.iv_2, ConstraintSet.END, R.id.iv_3, ConstraintSet.START, spacing);
        if (imageCount < 4) {
            constraintSet.connect(R.id.iv_2, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }

        // 第三张图片 (iv_3)
        constraintSet.setVisibility(R.id.iv_3, ConstraintSet.VISIBLE);
        constraintSet.setDimensionRatio(R.id.iv_3, "1:1");
        constraintSet.setHorizontalWeight(R.id.iv_3, 100f);
        constraintSet.connect(R.id.iv_3, ConstraintSet.START, R.id.iv_2, ConstraintSet.END, spacing);
        constraintSet.connect(R.id.iv_3, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.iv_3, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        if (imageCount < 4) {
            constraintSet.connect(R.id.iv_3, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        }

        // 第四张图片 (iv_4) - 作为第二行
        if (imageCount >= 4) {
            constraintSet.setVisibility(R.id.iv_4, ConstraintSet.VISIBLE);
            constraintSet.setDimensionRatio(R.id.iv_4, "1:1");
            // Rows below the first are not chained: each cell takes its column's width from the
            // view above through its start and end links.
            constraintSet.connect(R.id.iv_4, ConstraintSet.START, R.id.iv_1, ConstraintSet.START, 0);
            constraintSet.connect(R.id.iv_4, ConstraintSet.TOP, R.id.iv_1, ConstraintSet.BOTTOM, minSpacing);
            constraintSet.connect(R.id.iv_4, ConstraintSet.END, R.id.iv_1, ConstraintSet.END, 0);
            // Example: five images put iv_4 and iv_5 in row two, both linked to the bottom, with
            // iv_6 to iv_9 GONE; at seven the bottom link passes to the third row.
            if (imageCount < 7) {
                constraintSet.connect(R.id.iv_4, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            }
        } else {
            // 如果少于4张，第四张图不显示
            constraintSet.setVisibility(R.id.iv_4, ConstraintSet.GONE);
        }

        // 第五张图片 (iv_5)
        if (imageCount >= 5) {
            constraintSet.setVisibility(R.id.iv_5, ConstraintSet.VISIBLE);
            constraintSet.setDimensionRatio(R.id.iv_5, "1:1");
            constraintSet.connect(R.id.iv_5, ConstraintSet.START, R.id.iv_2, ConstraintSet.START, 0);
            constraintSet.connect(R.id.iv_5, ConstraintSet.TOP, R.id.iv_2, ConstraintSet.BOTTOM, minSpacing);
            constraintSet.connect(R.id.iv_5, ConstraintSet.END, R.id.iv_2, ConstraintSet.END, 0);
            if (imageCount < 7) {
                constraintSet.connect(R.id.iv_5, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            }
        } else {
            constraintSet.setVisibility(R.id.iv_5, ConstraintSet.GONE);
        }

        // 第六张图片 (iv_6)
        if (imageCount >= 6) {
            constraintSet.setVisibility(R.id.iv_6, ConstraintSet.VISIBLE);
            constraintSet.setDimensionRatio(R.id.iv_6, "1:1");
            constraintSet.connect(R.id.iv_6, ConstraintSet.START, R.id.iv_3, ConstraintSet.START, 0);
            constraintSet.connect(R.id.iv_6, ConstraintSet.TOP, R.id.iv_3, ConstraintSet.BOTTOM, minSpacing);
            constraintSet.connect(R.id.iv_6, ConstraintSet.END, R.id.iv_3, ConstraintSet.END, 0);
            if (imageCount < 7) {
                constraintSet.connect(R.id.iv_6, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
            }
        } else {
            constraintSet.setVisibility(R.id.iv_6, ConstraintSet.GONE);
        }

        // 第七张图片 (iv_7) - 作为第三行
        if (imageCount >= 7) {
            constraintSet.setVisibility(R.id.iv_7, ConstraintSet.VISIBLE);
            constraintSet.setDimensionRatio(R.id.iv_7, "1:1");
            constraintSet.connect(R.id.iv_7, ConstraintSet.START, R.id.iv_4, ConstraintSet.START, 0);
            constraintSet.connect(R.id.iv_7, ConstraintSet.TOP, R.id.iv_4, ConstraintSet.BOTTOM, minSpacing);
            constraintSet.connect(R.id.iv_7, ConstraintSet.END, R.id.iv_4, ConstraintSet.END, 0);
            constraintSet.connect(R.id.iv_7, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        } else {
            constraintSet.setVisibility(R.id.iv_7, ConstraintSet.GONE);
        }

        // 第八张图片 (iv_8) - 作为第三行
        if (imageCount >= 8) {
            constraintSet.setVisibility(R.id.iv_8, ConstraintSet.VISIBLE);
            constraintSet.setDimensionRatio(R.id.iv_8, "1:1");
            constraintSet.connect(R.id.iv_8, ConstraintSet.START, R.id.iv_5, ConstraintSet.START, 0);
            constraintSet.connect(R.id.iv_8, ConstraintSet.TOP, R.id.iv_5, ConstraintSet.BOTTOM, minSpacing);
            constraintSet.connect(R.id.iv_8, ConstraintSet.END, R.id.iv_5, ConstraintSet.END, 0);
            constraintSet.connect(R.id.iv_8, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        } else {
            constraintSet.setVisibility(R.id.iv_8, ConstraintSet.GONE);
        }

        // 第九张图片 (iv_9) - 作为第三行
        if (imageCount >= 9) {
            constraintSet.setVisibility(R.id.iv_9, ConstraintSet.VISIBLE);
            constraintSet.setDimensionRatio(R.id.iv_9, "1:1");
            constraintSet.connect(R.id.iv_9, ConstraintSet.START, R.id.iv_6, ConstraintSet.START, 0);
            constraintSet.connect(R.id.iv_9, ConstraintSet.TOP, R.id.iv_6, ConstraintSet.BOTTOM, minSpacing);
            constraintSet.connect(R.id.iv_9, ConstraintSet.END, R.id.iv_6, ConstraintSet.END, 0);
            constraintSet.connect(R.id.iv_9, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        } else {
            constraintSet.setVisibility(R.id.iv_9, ConstraintSet.GONE);
        }

        // 应用约束
        constraintSet.applyTo(this);
    }


    /**
     * Every cell crops to fill, shows images with no fade, uses the default_image colour as its
     * placeholder and rounds its corners by 6dp.
     */
    public final SimpleDraweeView createImageView(Context context) {
        com.facebook.drawee.generic.GenericDraweeHierarchy hierarchy = com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
                .newInstance(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFadeDuration(0)
                .setPlaceholderImage(R.color.default_image)
                .setRoundingParams(RoundingParams.fromCornersRadius(DensityUtils.dpToPx(context, 6)))
                .build();
        SimpleDraweeView imageView = new SimpleDraweeView(context);
        imageView.setHierarchy(hierarchy);
        return imageView;
    }

    /**
     * Drops a tap that comes less than 1000ms after the last accepted tap on this view; ignored
     * taps do not move the window. Example: taps at 0, 600 and 1100ms deliver the first and the
     * third.
     */
    public class ThrottledClickListener implements OnClickListener {
        /**
         * Starts at 0, so the first tap on a view always passes.
         */
        public long lastClickTime = 0;
        public int position;

        public ThrottledClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastClickTime < 1000) {
                return;
            }
            lastClickTime = currentTime;
            if (clickListener != null) {
                clickListener.onImageClick(v, position);
            }
        }
    }

}
