/*
 * Shows an illustrated placeholder card made of a background, a person image and a content image
 * inflated from a layout into this frame. setChild and setErrorBean only toggle visibility.
 * setPosition picks one of four image sets and reshapes the inner ConstraintLayout by cloning its
 * current constraints, editing them and applying them back. Each setPosition call also replaces a
 * global layout listener that may shrink the person image once the real height is known. As an
 * OffsetListener, it moves vertically with an external scroll offset.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import ui.scroll.OffsetListener;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.bean.TitledEntry;

import app.dimen.DeviceUtils;
import app.dimen.DensityUtils;

public class NoChildBottomView extends FrameLayout implements OffsetListener {

    /**
     * Width-to-height divisors for the background: its height is the screen width in pixels
     * divided by the ratio for the chosen position, e.g. 1080 / 1.76 gives 613.
     */
    public float ratioFirst = 1.76f;
    public float ratioSecond = 1.1f;
    public float ratioThird = 1.0f;
    public float ratioFourth = 2.2f;

    public ImageView bgImage;
    public ImageView personImage;
    public ImageView contentImage;

    /**
     * Listener registered by the most recent setPosition call, kept so the next call can
     * unregister it before adding its own.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public NoChildBottomView(@NonNull Context context) {
        this(context, null);
    }

    public NoChildBottomView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoChildBottomView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout's views to this frame, so the lookups
        // below find them; the layout must also hold the ConstraintLayout with id root that
        // setPosition edits.
        LayoutInflater.from(context).inflate(R.layout.layout_no_child_bottom, this);
        bgImage = (ImageView) findViewById(R.id.iv_bg);
        personImage = (ImageView) findViewById(R.id.iv_person);
        contentImage = (ImageView) findViewById(R.id.iv_content);
    }

    public void setChild(ChildDetailBean child) {
        // Shown only when there is no child; any non-null child hides it.
        if (child == null) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    public void setErrorBean(TitledEntry titledEntry) {
        // Shown only for an entry whose position is 404; titledEntry must not be null.
        if (titledEntry.getPosition() == 404) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * Positions 0 to 3 each set their own three drawables and constraints; any other value changes
     * no views but still installs a layout listener.
     */
    public void setPosition(int position) {
        ConstraintSet constraintSet = new ConstraintSet();
        switch (position) {
            case 0:
                personImage.setImageResource(R.drawable.iv_nochild_1);
                bgImage.setBackgroundResource(R.drawable.bg_nochild_1);
                contentImage.setImageResource(R.drawable.iv_no_child_content1);

                constraintSet.clone((ConstraintLayout) findViewById(R.id.root));
                // Background width is the screen width minus 28dp, centred by the start and end
                // links below.
                constraintSet.constrainWidth(bgImage.getId(), DeviceUtils.getDisplayMetrics(getContext()).widthPixels - DensityUtils.dpToPxInt(getContext(), 28));
                constraintSet.constrainHeight(bgImage.getId(), (int) (DeviceUtils.getDisplayMetrics(getContext()).widthPixels / ratioFirst));
                constraintSet.connect(bgImage.getId(), 6, 0, 6);
                constraintSet.connect(bgImage.getId(), 7, 0, 7);

                // The content image starts 125dp past the person image's start edge.
                constraintSet.connect(contentImage.getId(), 6, personImage.getId(), 6, DensityUtils.dpToPxInt(getContext(), 125));

                constraintSet.applyTo((ConstraintLayout) findViewById(R.id.root));
                break;
            case 1:
                personImage.setImageResource(R.drawable.iv_nochild_2);
                bgImage.setBackgroundResource(R.drawable.bg_nochild_2);
                contentImage.setImageResource(R.drawable.iv_no_child_content2);

                constraintSet.clone((ConstraintLayout) findViewById(R.id.root));
                // Linking the person image to the parent end with a bias of 1 pushes it fully to
                // the end side.
                constraintSet.connect(R.id.iv_person, 7, 0, 7);
                constraintSet.setHorizontalBias(R.id.iv_person, 1f);

                constraintSet.clear(R.id.iv_content, 6);
                constraintSet.connect(R.id.iv_content, 6, 0, 6, DensityUtils.dpToPxInt(getContext(), 20));
                constraintSet.connect(R.id.iv_content, 3, R.id.iv_person, 3);

                constraintSet.constrainWidth(bgImage.getId(), (int) (DeviceUtils.getDisplayMetrics(getContext()).widthPixels - DensityUtils.dpToPx(getContext(), 24)));
                constraintSet.constrainHeight(bgImage.getId(), (int) (DeviceUtils.getDisplayMetrics(getContext()).widthPixels / ratioSecond));
                constraintSet.connect(bgImage.getId(), 6, 0, 6);
                constraintSet.connect(bgImage.getId(), 7, 0, 7);
                constraintSet.applyTo((ConstraintLayout) findViewById(R.id.root));
                break;
            case 2:
                personImage.setImageResource(R.drawable.iv_nochild_3);
                bgImage.setBackgroundResource(R.drawable.bg_nochild_3);
                contentImage.setImageResource(R.drawable.iv_no_child_content3);

                constraintSet.clone((ConstraintLayout) findViewById(R.id.root));
                constraintSet.constrainWidth(bgImage.getId(), DeviceUtils.getDisplayMetrics(getContext()).widthPixels - DensityUtils.dpToPxInt(getContext(), 28));
                constraintSet.constrainHeight(bgImage.getId(), (int) (DeviceUtils.getDisplayMetrics(getContext()).widthPixels / ratioFirst));

                // These calls replace the width and height just set, so position 2 uses the 24dp
                // inset and ratioThird, giving a height equal to the screen width.
                constraintSet.constrainWidth(bgImage.getId(), (int) (DeviceUtils.getDisplayMetrics(getContext()).widthPixels - DensityUtils.dpToPx(getContext(), 24)));
                constraintSet.constrainHeight(bgImage.getId(), (int) (DeviceUtils.getDisplayMetrics(getContext()).widthPixels / ratioThird));

                constraintSet.connect(bgImage.getId(), 6, 0, 6);
                constraintSet.connect(bgImage.getId(), 7, 0, 7);
                constraintSet.applyTo((ConstraintLayout) findViewById(R.id.root));
                break;
            case 3:
                personImage.setImageResource(R.drawable.iv_nochild_4);
                bgImage.setBackgroundResource(R.drawable.bg_nochild_4);
                contentImage.setImageResource(R.drawable.iv_no_child_content4);

                constraintSet.clone((ConstraintLayout) findViewById(R.id.root));
                constraintSet.connect(R.id.iv_person, 7, 0, 7);
                constraintSet.setHorizontalBias(R.id.iv_person, 1f);
                // The top margin of 50 on the background is raw pixels, not converted from dp.
                constraintSet.setMargin(R.id.iv_bg, 3, 50);

                constraintSet.clear(R.id.iv_content, 6);
                constraintSet.connect(R.id.iv_content, 7, R.id.iv_person, 6);
                constraintSet.connect(R.id.iv_content, 3, R.id.iv_person, 3, DensityUtils.dpToPxInt(getContext(), 20));
                // Applies the person and content changes first; the same set, still holding them,
                // is applied again below with the background size added.
                constraintSet.applyTo((ConstraintLayout) findViewById(R.id.root));

                constraintSet.constrainWidth(bgImage.getId(), (int) (DeviceUtils.getDisplayMetrics(getContext()).widthPixels - DensityUtils.dpToPx(getContext(), 24)));
                constraintSet.constrainHeight(bgImage.getId(), (int) (DeviceUtils.getDisplayMetrics(getContext()).widthPixels / ratioFourth));
                constraintSet.connect(bgImage.getId(), 6, 0, 6);
                constraintSet.connect(bgImage.getId(), 7, 0, 7);
                constraintSet.applyTo((ConstraintLayout) findViewById(R.id.root));
                break;
        }
        // Dropping the previous listener keeps only the one for the latest position active.
        if (layoutListener != null) {
            getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = () -> applyLayoutOnLayout(position, constraintSet);
        getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public boolean layoutApplied;

    // On short layouts, shrinks the person image once for the last position.
    private void applyLayoutOnLayout(int position, ConstraintSet constraintSet) {
        // The listener fires on every layout pass; layoutApplied, which nothing here resets,
        // limits the change to the first pass at position 3 with a height under 550 pixels. The
        // set is recloned from the live layout so that only the person height changes, to 160dp.
        if (position == 3 && getHeight() < 550 && !layoutApplied) {
            layoutApplied = true;
            constraintSet.clone((ConstraintLayout) findViewById(R.id.root));
            constraintSet.constrainHeight(R.id.iv_person, DensityUtils.dpToPxInt(getContext(), 160));
            constraintSet.applyTo((ConstraintLayout) findViewById(R.id.root));
        }
    }

    @Override
    public void onOffsetChanged(int offset) {
        // Moves up by the offset to follow the scrolling content.
        setTranslationY(-offset);
    }

    @Override
    public void onOffsetReset(int lastOffset) {
        // Sets the translation to lastOffset as given, without the negation used in
        // onOffsetChanged.
        setTranslationY(lastOffset);
    }
}
