package app.preview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixrorel.promise.view.previewseekbar.PreviewProgressView;

import app.dimen.DensityUtils;

/**
 * This class stores all the preview components on the screen and controls
 * lower level animations on these components.
 */
public abstract class PreviewOverlay {

	public View thumbView;
	public View tipView;
	public FrameLayout previewLayout;
	public ImageView previewImage;
	public PreviewProgressView seekBar;
	public ViewGroup container;

	/**
	 * The preview and tip views are made visible right away, before show() is ever called.
	 */
	public PreviewOverlay(View thumbView, View tipView, FrameLayout previewLayout,
						  ImageView previewImage, PreviewProgressView seekBar, ViewGroup container) {
		this.thumbView = thumbView;
		this.tipView = tipView;
		this.previewLayout = previewLayout;
		this.previewImage = previewImage;
		this.container = container;
		this.seekBar = seekBar;
        previewLayout.setVisibility(View.VISIBLE);
        tipView.setVisibility(View.VISIBLE);
	}

	/**
	 * 根据当前进度更新预览位置
	 */
	public abstract void updatePosition();

	/**
	 * Shows the preview on screen.
	 */
	public abstract void show();

	/**
	 * Hides the preview from the screen.
	 */
	public abstract void hide();

	/**
	 * Returns the horizontal offset of the preview for the current progress.
	 */
	public float getProgressOffset() {
		// previewLayout must carry MarginLayoutParams, or this cast throws.
		final ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) previewLayout.getLayoutParams();

		final float progressFraction = progressToFraction(seekBar.getProgress());
		final float previewLeft = previewLayout.getLeft();
		final float parentWidth = container.getWidth();
		final float rightMargin = layoutParams.rightMargin;
		// This is the width of the preview itself.

		final float previewWidth = previewLayout.getWidth();
		final float thumbLeft = getThumbLeft() + seekBar.getThumbOffset();
		final float thumbRightWithoutPadding = getThumbRight() - seekBar.getThumbOffset();
		final float realPreviewTravelDistance = parentWidth - previewLayout.getWidth();
		// Only offset is returned: progress / max × (container width − 80dp). For example, a
		// 1080px container at density 3 travels 1080 − 240 = 840, so progress 50 of 100 gives 420.
		// A max of 0 yields Infinity or NaN.
		final float travelDistance = container.getWidth() - DensityUtils.dpToPx(container.getContext(), 80f);
		float offset = (float) seekBar.getProgress() / seekBar.getMax() * travelDistance;
		return offset;
	}

	/**
	 * A max of 0 gives NaN or Infinity, since this is float division.
	 */
	public float progressToFraction(int progress) {
		return progress / (float) seekBar.getMax();
	}

	/**
	 * This is the seek bar's own x, so the thumb span covers the whole bar width.
	 */
	public float getThumbLeft() {
		return ((View) seekBar).getX();
	}

	public float getThumbRight() {
		return getThumbLeft() + ((View) seekBar).getWidth();
	}
}
