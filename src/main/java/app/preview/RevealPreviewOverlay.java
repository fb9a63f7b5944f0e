/*
 * Positions the preview over the seek bar and animates it with circular reveals and a moving thumb
 * view. updatePosition places the layout and image from the base-class progress offset. It also
 * slides thumbView, toward computeThumbX while isShown is set, or toward the progress point on the
 * track otherwise. showCircularReveal grows the layout's clip circle from twice the thumb width to
 * the layout's half-diagonal while the tip fades out. hideCircularReveal reverses that, then
 * shrinks the thumb to zero scale while moving it back onto the track.
 */
package app.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrorel.promise.view.previewseekbar.PreviewProgressView;

import app.dimen.DensityUtils;

/**
 * Controls the animation of preview components on Lollipop devices and above.
 */
public class RevealPreviewOverlay extends PreviewOverlay {

	/**
	 * Durations in milliseconds. FADE_DURATION times the tip fades and the closing reveal,
	 * SHOW_DURATION the opening reveal, and HIDE_DURATION the thumb's shrink after hiding.
	 */
	public static final int FADE_DURATION = 150;
	public static final int SHOW_DURATION = 150;
	public static final int SCALE_DURATION = 200;
	public static final int HIDE_DURATION = 200;

	/**
	 * Set by show and cleared by showEndListener. updatePosition reads it to choose where the
	 * thumb goes.
	 */
	public boolean isShown;

	public RevealPreviewOverlay(View thumbView, View tipView, FrameLayout previewLayout,
								ImageView previewImage, PreviewProgressView seekBar, ViewGroup container) {
		super(thumbView, tipView, previewLayout, previewImage, seekBar, container);
	}

	@Override
	public void updatePosition() {

		previewLayout.setX(getProgressOffset() + DensityUtils.dpToPx(container.getContext(),18));
		previewImage.setX(getProgressOffset() + previewImage.getWidth() / 2f);
		// The slide uses the property animator's default duration, since none is set here.
		thumbView.animate().x(isShown ? computeThumbX() : computeProgressX());
	}

	@Override
	public void show() {
		isShown = true;
		updatePosition();
		previewLayout.setVisibility(View.VISIBLE);
		tipView.setVisibility(View.VISIBLE);
	}

	@Override
	public void hide() {
	}

	/**
	 * The track runs between the thumb offsets inside the seek bar's bounds; the result is the
	 * thumb's left edge at the current progress. For example, with seek bar x 0, width 1000, thumb
	 * offset 20 and progress 50 of 100: 20 + 960 × 0.5 = 500, minus 20 gives 480.
	 */
	public final float computeProgressX() {
		final float trackLeft = getThumbLeft() + seekBar.getThumbOffset();
		final float trackRight = getThumbRight() - seekBar.getThumbOffset();
		final float slide = progressToFraction(seekBar.getProgress());
		return (trackLeft + (trackRight - trackLeft) * slide) - seekBar.getThumbOffset();
	}

	@TargetApi(21)
	public final void showCircularReveal() {
		// The circle is centred on the layout. It grows from twice the thumb width to the
		// half-diagonal, the radius that covers the whole layout.
		final Animator animator = ViewAnimationUtils.createCircularReveal(previewLayout,
				getHalfWidth(previewLayout), getHalfHeight(previewLayout), thumbView.getWidth()*2,
				getRevealRadius(previewLayout));

		animator.setTarget(previewLayout);
		animator.setDuration(SHOW_DURATION);
		animator.setInterpolator(new AccelerateInterpolator());
		// On start, the tip is reset to full alpha, made visible and faded out, and the thumb is
		// hidden, so the growing circle takes the thumb's place. On end, the tip is hidden.
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				previewLayout.animate().setListener(null);
				tipView.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				tipView.setAlpha(1);
				previewLayout.setVisibility(View.VISIBLE);
				tipView.setVisibility(View.VISIBLE);
				thumbView.setVisibility(View.INVISIBLE);
				tipView.animate().alpha(0).setDuration(FADE_DURATION);
			}
		});
		animator.start();
	}

	@TargetApi(21)
	public final void hideCircularReveal() {
		// The same circle as showCircularReveal with the radii swapped, so the clip shrinks back
		// to twice the thumb width.
		final Animator animator = ViewAnimationUtils.createCircularReveal(previewLayout,
				getHalfWidth(previewLayout), getHalfHeight(previewLayout),
				getRevealRadius(previewLayout), thumbView.getWidth()*2);

		animator.setTarget(previewLayout);
		animator.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				previewLayout.animate().setListener(null);
				tipView.setVisibility(View.INVISIBLE);
				previewLayout.setVisibility(View.INVISIBLE);
				thumbView.setVisibility(View.VISIBLE);
				// The thumb jumps to the preview-derived position first, so it visibly travels
				// from the closed circle back to the track point while scaling to zero.
				thumbView.setX(computeThumbX());

				thumbView.animate()
						.x(computeProgressX())
						.y(computeTipY())
						.scaleY(0)
						.scaleX(0)
						.setDuration(HIDE_DURATION)
						.setInterpolator(new AccelerateInterpolator())
						.setListener(hideEndListener);
			}
		});

		// The tip fades back in alongside the closing circle and over the same duration.
		tipView.animate()
				.alpha(1f)
				.setDuration(FADE_DURATION)
				.setInterpolator(new AccelerateInterpolator());

		animator.setDuration(FADE_DURATION)
				.setInterpolator(new AccelerateInterpolator());
		animator.start();
	}

	/**
	 * This is the animator listener for when a thumb image is shown. It is responsible for revealing the
	 * image from 0 to full.
	 */

	public Animator.AnimatorListener showEndListener = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			// The listener detaches itself from the thumb's animator before starting the reveal,
			// so later thumb animations do not trigger it again.
			thumbView.animate().setListener(null);
			showCircularReveal();
			isShown = false;
		}
	};

	public Animator.AnimatorListener hideEndListener = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			// Runs after the thumb has shrunk to zero scale. The listener then removes itself.
			thumbView.setVisibility(View.INVISIBLE);
			thumbView.animate().setListener(null);
		}
	};


	public final int getHalfWidth(View view) {
		// Integer division truncates, so a width of 201 gives 100.
		return view.getWidth() / 2;
	}

	public final int getHalfHeight(View view) {
		return view.getHeight() / 2;
	}

	public final float computeThumbX() {
		// Uses the same offset as the layout's position, plus half the layout width, minus the
		// thumb offset. For example, an offset of 300, a width of 200 and a thumb offset of 20
		// give 380.
		return getProgressOffset() + previewLayout.getWidth() / 2f - seekBar.getThumbOffset();
	}

	public final float computeCenterY() {
		// The sum is truncated to an int, then widened back to float on return.
		return (int) (previewLayout.getY() + previewLayout.getHeight() / 2f);
	}


	public final float computeTipY() {
		return ((View) seekBar).getY() + seekBar.getThumbOffset();
	}

	public final int getRevealRadius(View view) {
		// Both halves are integer-divided before hypot. A 200 × 150 view gives hypot(100, 75) =
		// 125.
		final double radius = Math.hypot(view.getWidth() / 2,
				view.getHeight() / 2);
		return (int) radius;
	}
}
