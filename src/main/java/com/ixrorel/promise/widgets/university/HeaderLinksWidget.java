/*
 * Header for a link-type post, built in code: an author row, a title, a cover image with the
 * link's summary and URL laid over its lower half, and an interaction bar. The constructor creates
 * each child with an id and positions all of them with one ConstraintSet. setContent either loads
 * the first cover through Fresco or, when there is no cover, moves the link block under the title
 * in dark text. setDetail forwards detail data to the interaction bar. Views are placed by id, so
 * each id used in the ConstraintSet must belong to a child already added.
 */
package com.ixrorel.promise.widgets.university;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.facebook.drawee.drawable.ScalingUtils;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.beans.university.UniversityFeedLinksBean;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;

import androidx.annotation.Nullable;

import java.util.List;

import app.dimen.DensityUtils;
import app.util3.FrescoUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;

public class HeaderLinksWidget extends ConstraintLayout {

    public NormalAuthorWidget author;
    public TextView titleText;
    public SimpleDraweeView coverImage;
    public TextView summaryText;
    public TextView linkText;
    public InteractiveWidget interaction;

    public HeaderLinksWidget(Context context) {
        this(context, null, 0);
    }

    public HeaderLinksWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderLinksWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        author = new NormalAuthorWidget(context);
        author.setId(R.id.widget_author);
        addView(author);

        titleText = new TextView(context);
        titleText.setId(R.id.tv_title);
        titleText.setTextColor(0xFF334054);
        titleText.setTextSize(18);
        addView(titleText);

        coverImage = new SimpleDraweeView(context);
        coverImage.setId(R.id.iv_cover);
        addView(coverImage);

        // A 1x1 view whose four sides are tied to the cover's four sides, which centres it in the
        // cover; it marks the cover's vertical middle.
        View guide = new View(context);
        guide.setId(R.id.guide_center_line);
        addView(guide);

        // A shading layer added before the link block, so it draws beneath the white summary and
        // link text.
        View cover = new View(context);
        cover.setId(R.id.view_disable_layer);
        cover.setBackgroundResource(R.drawable.widget_bg_university_detail_links_cover);
        addView(cover);


        // 12dp inner padding on every side of the link block.
        int padding = DensityUtils.dpToPxInt(context, 12);
        // No layout params are given; the ConstraintSet supplies the block's width and height.
        LinearLayout resView = new LinearLayout(context);
        resView.setId(R.id.layout_resource);
        resView.setOrientation(LinearLayout.VERTICAL);
        resView.setPadding(padding, padding, padding, padding);
        addView(resView);

        summaryText = new TextView(context);
        summaryText.setTextColor(0xFFFFFFFF);
        summaryText.setTextSize(16);
        // The summary is capped at two lines and cut at the end.
        summaryText.setMaxLines(2);
        summaryText.setEllipsize(TextUtils.TruncateAt.END);
        resView.addView(summaryText);

        linkText = new TextView(context);
        linkText.setTextColor(0xFFFFFFFF);
        linkText.setTextSize(12);
        linkText.setMaxLines(1);
        // The URL is cut in the middle, so both its start and end stay visible.
        linkText.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        // A white icon for the overlay; setContent swaps in a black icon when there is no cover.
        linkText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_university_detail_links_white, 0, 0, 0);
        linkText.setCompoundDrawablePadding(DensityUtils.dpToPxInt(context, 7));
        LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        linkParams.topMargin = DensityUtils.dpToPxInt(context, 5);
        resView.addView(linkText, linkParams);

        interaction = new InteractiveWidget(context);
        interaction.setId(R.id.widget_interaction);
        addView(interaction);

        ConstraintSet constraintSet = new ConstraintSet();
        // MATCH_CONSTRAINT with start and end tied to the parent makes the width fill the parent.
        constraintSet.constrainWidth(R.id.widget_author, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.widget_author, DensityUtils.dpToPxInt(context, 56));
        constraintSet.connect(R.id.widget_author, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.widget_author, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.widget_author, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);

        constraintSet.constrainWidth(R.id.tv_title, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.tv_title, ConstraintSet.WRAP_CONTENT);
        constraintSet.connect(R.id.tv_title, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        // Vertical chain: author at the top, title 4dp below it, cover 12dp below the title, and
        // interaction 24dp below the cover and 15dp above the parent's bottom.
        constraintSet.connect(R.id.tv_title, ConstraintSet.TOP, R.id.widget_author, ConstraintSet.BOTTOM, DensityUtils.dpToPxInt(context, 4));
        constraintSet.connect(R.id.tv_title, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);

        constraintSet.constrainWidth(R.id.iv_cover, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.iv_cover, ConstraintSet.MATCH_CONSTRAINT);
        // The cover's width fills the parent and its height follows the ratio; for example, 343px
        // wide gives 164px tall.
        constraintSet.setDimensionRatio(R.id.iv_cover, "343:164");
        constraintSet.connect(R.id.iv_cover, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.iv_cover, ConstraintSet.TOP, R.id.tv_title, ConstraintSet.BOTTOM, DensityUtils.dpToPxInt(context, 12));
        constraintSet.connect(R.id.iv_cover, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);

        constraintSet.constrainWidth(R.id.widget_interaction, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.widget_interaction, DensityUtils.dpToPxInt(context, 30));
        constraintSet.connect(R.id.widget_interaction, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.widget_interaction, ConstraintSet.TOP, R.id.iv_cover, ConstraintSet.BOTTOM, DensityUtils.dpToPxInt(context, 24));
        constraintSet.connect(R.id.widget_interaction, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(R.id.widget_interaction, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, DensityUtils.dpToPxInt(context, 15));

        constraintSet.constrainWidth(R.id.guide_center_line, 1);
        constraintSet.constrainHeight(R.id.guide_center_line, 1);
        constraintSet.connect(R.id.guide_center_line, ConstraintSet.START, R.id.iv_cover, ConstraintSet.START, 0);
        constraintSet.connect(R.id.guide_center_line, ConstraintSet.TOP, R.id.iv_cover, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.guide_center_line, ConstraintSet.END, R.id.iv_cover, ConstraintSet.END, 0);
        constraintSet.connect(R.id.guide_center_line, ConstraintSet.BOTTOM, R.id.iv_cover, ConstraintSet.BOTTOM, 0);

        constraintSet.constrainWidth(R.id.view_disable_layer, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.view_disable_layer, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.connect(R.id.view_disable_layer, ConstraintSet.START, R.id.iv_cover, ConstraintSet.START, 0);
        // The layer starts at the guide's bottom, near the cover's vertical centre, so it covers
        // roughly the lower half of the cover.
        constraintSet.connect(R.id.view_disable_layer, ConstraintSet.TOP, R.id.guide_center_line, ConstraintSet.BOTTOM, 0);
        constraintSet.connect(R.id.view_disable_layer, ConstraintSet.END, R.id.iv_cover, ConstraintSet.END, 0);
        constraintSet.connect(R.id.view_disable_layer, ConstraintSet.BOTTOM, R.id.iv_cover, ConstraintSet.BOTTOM, 0);

        constraintSet.constrainWidth(R.id.layout_resource, ConstraintSet.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.layout_resource, ConstraintSet.WRAP_CONTENT);
        constraintSet.connect(R.id.layout_resource, ConstraintSet.START, R.id.iv_cover, ConstraintSet.START, 0);
        constraintSet.connect(R.id.layout_resource, ConstraintSet.END, R.id.iv_cover, ConstraintSet.END, 0);
        // Only the block's bottom is tied to the cover's bottom, with no top constraint, so the
        // block grows upward from the cover's bottom edge as its text grows.
        constraintSet.connect(R.id.layout_resource, ConstraintSet.BOTTOM, R.id.iv_cover, ConstraintSet.BOTTOM, 0);

        // Applied after all children are added, since the set addresses them by id.
        constraintSet.applyTo(this);

        // Placeholder title until setContent runs.
        titleText.setText("标题");

        // The cover is cropped to fill its box, shows a colour placeholder while loading, and has
        // 4dp rounded corners.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setPlaceholderImage(R.color.color_black_05)
                .setRoundingParams(RoundingParams.fromCornersRadius(DensityUtils.dpToPx(context, 4.0F)))
                .build();
        coverImage.setHierarchy(hierarchy);
    }

    public void setContent(UniversityFeedLinksBean bean) {
        List<ImageBean> covers = bean.getCovers();

        // A null or empty cover list is handled the same way.
        if (covers == null || covers.size() <= 0) {
            // No cover: show the link block below the title instead of over the image
            ConstraintSet constraintSet = new ConstraintSet();
            // clone copies the current constraints from the children, so the author, title and
            // interaction constraints are kept.
            constraintSet.clone(this);

            // clear drops every constraint on the cover and the link block before new ones are
            // added.
            constraintSet.clear(R.id.iv_cover);
            constraintSet.clear(R.id.layout_resource);
            constraintSet.setVisibility(R.id.view_disable_layer, View.GONE);

            constraintSet.constrainWidth(R.id.layout_resource, ConstraintSet.MATCH_CONSTRAINT);
            constraintSet.constrainHeight(R.id.layout_resource, ConstraintSet.WRAP_CONTENT);
            constraintSet.connect(R.id.layout_resource, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
            // The link block now sits 12dp under the title at full width.
            constraintSet.connect(R.id.layout_resource, ConstraintSet.TOP, R.id.tv_title, ConstraintSet.BOTTOM, DensityUtils.dpToPxInt(getContext(), 12));
            constraintSet.connect(R.id.layout_resource, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);

            constraintSet.constrainWidth(R.id.iv_cover, ConstraintSet.MATCH_CONSTRAINT);
            constraintSet.constrainHeight(R.id.iv_cover, ConstraintSet.MATCH_CONSTRAINT);
            // The cover is pinned to the block's edges. The interaction bar stays tied to the
            // cover's bottom, so it now sits 24dp below the block.
            constraintSet.connect(R.id.iv_cover, ConstraintSet.START, R.id.layout_resource, ConstraintSet.START, 0);
            constraintSet.connect(R.id.iv_cover, ConstraintSet.TOP, R.id.layout_resource, ConstraintSet.TOP, 0);
            constraintSet.connect(R.id.iv_cover, ConstraintSet.END, R.id.layout_resource, ConstraintSet.END, 0);
            constraintSet.connect(R.id.iv_cover, ConstraintSet.BOTTOM, R.id.layout_resource, ConstraintSet.BOTTOM, 0);

            constraintSet.applyTo(this);

            // Dark text and a dark icon, because no image sits behind the block.
            summaryText.setTextColor(0xFF334054);
            linkText.setTextColor(0xFF334054);
            linkText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_university_detail_links_black, 0, 0, 0);
        } else {
            PipelineDraweeControllerBuilder controller = Fresco.newDraweeControllerBuilder();

            // Only the first cover is loaded.
            ImageBean image = covers.get(0);
            // With a nested cover object, its URL is loaded and its small version is used as a
            // low-resolution preview; otherwise the plain image field is used.
            if (image.getCover() != null) {
                controller.setUri(FrescoUtils.parseUri(image.getCover().getUrl()));
                controller.setLowResImageRequest(ImageRequest.fromUri(image.getCover().getSmall()));
            } else {
                controller.setUri(FrescoUtils.parseUri(image.getImage()));
            }

            // Passing the old controller lets Fresco reuse it when the view is rebound.
            controller.setOldController(coverImage.getController());
            coverImage.setController(controller.build());
        }

        // The abstracts field fills the title view; when it is empty, the title is hidden.
        if (!TextUtils.isEmpty(bean.getAbstracts()))
            titleText.setText(bean.getAbstracts());
        else
            titleText.setVisibility(View.GONE);

        author.bindAuthor(bean.getAuthor(), bean.getPublishTime());
        // The bean's title fills the overlay summary, and its link URL fills the link line.
        summaryText.setText(bean.getTitle());
        linkText.setText(bean.getLinkUrl());
    }

    public void setDetail(ContentNormalDetailBean bean) {
        // Detail data goes only to the interaction bar.
        if (interaction != null)
            interaction.setContentNormalDetailBean(bean);
    }
}
