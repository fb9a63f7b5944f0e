/*
 * Builds a group avatar of one to four image tiles inside a ConstraintLayout. setAvatars clears
 * the old children and creates one tile per user through createAvatarView, which picks rounded
 * corners from the tile count and slot so that the tiles together form one rounded shape. It tags
 * each tile with the matching id from iconIds and then calls layoutIcons, which pins those ids to
 * the parent's edges and corners. iconViews mirrors the current children, and its size is what
 * layoutIcons uses to choose the arrangement.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.facebook.drawee.drawable.ScalingUtils;

import com.ixrorel.promise.R;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import com.ixrorel.promise.library.bean.UserBean;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;

import app.dimen.DensityUtils;

public class MultipleChatIconView extends ConstraintLayout {

    /**
     * Slot ids in order: index i of the avatar list takes iconIds[i], and layoutIcons refers to
     * these same ids, so the two must stay in step.
     */
    public int[] iconIds = new int[]{R.id.iv_1, R.id.iv_2, R.id.iv_3, R.id.iv_4};
    /**
     * Tiles added by the last setAvatars call, in slot order; cleared together with the children
     * at the start of each call.
     */
    public List<SimpleDraweeView> iconViews = new ArrayList<>();

    public MultipleChatIconView(Context context) {
        super(context);
    }

    public MultipleChatIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returns a new tile whose hierarchy centre-crops the image, shows it with no fade, and uses a
     * colour placeholder before loading and a default avatar on failure. Rounding depends on count
     * and index: one tile is a full circle; for two, slot 0 rounds its left corners and slot 1 its
     * right ones by 25dp; for three, slot 0 is the left half and slots 1 and 2 round only
     * top-right and bottom-right by 50dp; for four, each slot rounds its own outer corner. Any
     * other count leaves roundingParams null, so the tile has no rounding.
     */
    public final SimpleDraweeView createAvatarView(Context context, int count, int index) {
        RoundingParams roundingParams = null;
        if (count == 1) {
            roundingParams = new RoundingParams();
            roundingParams.setRoundAsCircle(true);
        } else if (count == 2) {
            if (index == 0) {
                roundingParams = new RoundingParams();
                // Arguments run top-left, top-right, bottom-right, bottom-left, so this rounds the
                // two left corners.
                roundingParams.setCornersRadii(DensityUtils.dpToPx(context, 25), 0, 0, DensityUtils.dpToPx(context, 25));
            } else {
                roundingParams = new RoundingParams();
                roundingParams.setCornersRadii(0, DensityUtils.dpToPx(context, 25), DensityUtils.dpToPx(context, 25), 0);
            }
        } else if (count == 3) {
            if (index == 0) {
                roundingParams = new RoundingParams();
                roundingParams.setCornersRadii(DensityUtils.dpToPx(context, 25), 0, 0, DensityUtils.dpToPx(context, 25));
            } else if (index == 1) {
                roundingParams = new RoundingParams();
                roundingParams.setCornersRadii(0, DensityUtils.dpToPx(context, 50), 0, 0);
            } else {
                roundingParams = new RoundingParams();
                roundingParams.setCornersRadii(0, 0, DensityUtils.dpToPx(context, 50), 0);
            }
        } else if (count == 4) {
            if (index == 0) {
                roundingParams = new RoundingParams();
                roundingParams.setCornersRadii(DensityUtils.dpToPx(context, 50), 0, 0, 0);
            } else if (index == 1) {
                roundingParams = new RoundingParams();
                roundingParams.setCornersRadii(0, DensityUtils.dpToPx(context, 50), 0, 0);
            } else if (index == 2) {
                roundingParams = new RoundingParams();
                roundingParams.setCornersRadii(0, 0, 0, DensityUtils.dpToPx(context, 50));
            } else {
                roundingParams = new RoundingParams();
                roundingParams.setCornersRadii(0, 0, DensityUtils.dpToPx(context, 50), 0);
            }
        }
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .setFadeDuration(0)
                .setFailureImage(R.drawable.iv_default_avatar)
                .setPlaceholderImage(R.color.default_image)
                .setRoundingParams(roundingParams)
                .build();
        SimpleDraweeView avatarView = new SimpleDraweeView(context);
        avatarView.setHierarchy(hierarchy);
        return avatarView;
    }


    /**
     * Rebuilds the tiles from the user list. A null or empty list shows a single circular tile
     * loaded from defaultChatIntro as an image URI; otherwise each user gets the tile for its
     * position among avatars.size() tiles. A user with no avatar object gets no URI, so the
     * placeholder stays.
     */
    public void setAvatars(List<UserBean> avatars, String defaultChatIntro) {
        removeAllViews();
        iconViews.clear();
        if (avatars == null || avatars.size() <= 0) {
            SimpleDraweeView avatarView = createAvatarView(getContext(), 1, 0);
            avatarView.setId(iconIds[0]);
            avatarView.setImageURI(defaultChatIntro);
            iconViews.add(avatarView);
            // Width and height of 0 mean match-constraint, so each tile's size comes from the
            // constraints set in layoutIcons.
            addView(avatarView, new ConstraintLayout.LayoutParams(0, 0));
        } else {
            for (int i = 0; i < avatars.size(); i++) {
                SimpleDraweeView avatarView = createAvatarView(getContext(), avatars.size(), i);
                avatarView.setId(iconIds[i]);
                if (avatars.get(i).getAvatar() != null) {
                    avatarView.setImageURI(avatars.get(i).getAvatar().getUrl());
                }
                iconViews.add(avatarView);
                addView(avatarView, new ConstraintLayout.LayoutParams(0, 0));
            }
        }
        // Must run after the ids are set, since the constraint set addresses tiles only by id.
        layoutIcons();
    }

    /**
     * Sides are the ConstraintSet constants 3 top, 4 bottom, 6 start and 7 end, and target 0 is
     * the parent. One tile is pinned on all four sides and fills the view. With two, each is
     * pinned top and bottom on its own side with a 24.5dp minimum width. With three, the first
     * takes the left side at full height and the others take the top-end and bottom-end corners.
     * With four, each takes one corner. Sizes outside one to four apply nothing.
     */
    public final void layoutIcons() {
        if (iconViews.size() == 1) {
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.connect(R.id.iv_1, 6, 0, 6);
            constraintSet.connect(R.id.iv_1, 7, 0, 7);
            constraintSet.connect(R.id.iv_1, 3, 0, 3);
            constraintSet.connect(R.id.iv_1, 4, 0, 4);
            constraintSet.applyTo(this);
        } else if (iconViews.size() == 2) {
            ConstraintSet constraintSet = new ConstraintSet();

            // The float from dpToPx is truncated to whole pixels, e.g. 24.5dp at density 3 gives
            // 73.5 and becomes 73.
            constraintSet.constrainMinWidth(R.id.iv_1, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.connect(R.id.iv_1, 6, 0, 6);
            constraintSet.connect(R.id.iv_1, 3, 0, 3);
            constraintSet.connect(R.id.iv_1, 4, 0, 4);

            constraintSet.constrainMinWidth(R.id.iv_2, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.connect(R.id.iv_2, 7, 0, 7);
            constraintSet.connect(R.id.iv_2, 3, 0, 3);
            constraintSet.connect(R.id.iv_2, 4, 0, 4);

            constraintSet.applyTo(this);

        } else if (iconViews.size() == 3) {

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.constrainMinWidth(R.id.iv_1, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.connect(R.id.iv_1, 6, 0, 6);
            constraintSet.connect(R.id.iv_1, 3, 0, 3);
            constraintSet.connect(R.id.iv_1, 4, 0, 4);

            constraintSet.constrainMinWidth(R.id.iv_2, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.constrainMinHeight(R.id.iv_2, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.connect(R.id.iv_2, 7, 0, 7);
            constraintSet.connect(R.id.iv_2, 3, 0, 3);

            constraintSet.constrainMinWidth(R.id.iv_3, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.constrainMinHeight(R.id.iv_3, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.connect(R.id.iv_3, 4, 0, 4);
            constraintSet.connect(R.id.iv_3, 7, 0, 7);

            constraintSet.applyTo(this);
        } else if (iconViews.size() == 4) {
            ConstraintSet constraintSet = new ConstraintSet();

            constraintSet.constrainMinWidth(R.id.iv_1, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.constrainMinHeight(R.id.iv_1, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.connect(R.id.iv_1, 6, 0, 6);
            constraintSet.connect(R.id.iv_1, 3, 0, 3);


            constraintSet.constrainMinWidth(R.id.iv_2, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.constrainMinHeight(R.id.iv_2, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.connect(R.id.iv_2, 7, 0, 7);
            constraintSet.connect(R.id.iv_2, 3, 0, 3);

            constraintSet.constrainMinWidth(R.id.iv_3, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.constrainMinHeight(R.id.iv_3, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.connect(R.id.iv_3, 6, 0, 6);
            constraintSet.connect(R.id.iv_3, 4, 0, 4);

            constraintSet.constrainMinWidth(R.id.iv_4, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.constrainMinHeight(R.id.iv_4, (int) DensityUtils.dpToPx(getContext(), 24.5f));
            constraintSet.connect(R.id.iv_4, 7, 0, 7);
            constraintSet.connect(R.id.iv_4, 4, 0, 4);

            constraintSet.applyTo(this);
        }
    }

}
