/*
 * Fades the preview layout in and out over DURATION milliseconds and places it from the base
 * class's progress offset. show repositions the layout, makes it visible at alpha 0 and animates
 * it to 1. hide animates it from 1 to 0, and hideListener then marks it invisible. Both first
 * cancel any running animation on previewLayout and set a fixed start alpha, so calling show
 * during a hide, or hide during a show, restarts cleanly from that alpha.
 */
package app.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrorel.promise.view.previewseekbar.PreviewProgressView;

import app.dimen.DensityUtils;

/**
 * Shows and hides the preview with a fade animation.
 */
public class FadePreviewOverlay extends PreviewOverlay {

	/**
	 * Length of both the fade-in and the fade-out, in milliseconds.
	 */
	public static final int DURATION = 200;

	public FadePreviewOverlay(View thumbView, View tipView, FrameLayout previewLayout,
							  ImageView previewImage, PreviewProgressView seekBar, ViewGroup container) {
		super(thumbView, tipView, previewLayout, previewImage, seekBar, container);
	}

	@Override
	public void updatePosition() {
		// The layout sits 18 dp to the right of the offset, and the image sits half its own width
		// to the right. For example, an offset of 300 px and an image 100 px wide put the image at
		// x = 350.
		previewLayout.setX(getProgressOffset() + DensityUtils.dpToPx(container.getContext(),18));
		previewImage.setX(getProgressOffset() + previewImage.getWidth() / 2f);
	}

	@Override
	public void show() {
		updatePosition();
		previewLayout.setVisibility(View.VISIBLE);
		previewLayout.setAlpha(0);
		// Cancelling before starting stops a running fade-out from continuing alongside the new
		// fade-in.
		previewLayout.animate().cancel();
		previewLayout.animate()
				.setDuration(DURATION)
				.alpha(1f)
				.setListener(null);
	}

	@Override
	public void hide() {
		previewLayout.setAlpha(1);
		previewLayout.animate().cancel();
		previewLayout.animate()
				.setDuration(DURATION)
				.alpha(0f)
				.setListener(hideListener);
	}

	/**
	 * Runs only when the fade-out ends. INVISIBLE keeps the layout's space in the parent, so the
	 * surrounding views do not shift.
	 */
	public AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(Animator animation) {
			super.onAnimationEnd(animation);
			previewLayout.setVisibility(View.INVISIBLE);
		}
	};
}
