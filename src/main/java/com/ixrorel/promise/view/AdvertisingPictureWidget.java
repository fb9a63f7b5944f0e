/*
 * Shows a downloaded image ad above a fixed-ratio logo strip, with a skip button that counts down
 * in whole seconds. setFile loads the image, and setShowDuration starts an RxJava interval. Its
 * ticks, observed on the main thread, rewrite the button text until the remaining time reaches
 * zero and the listener's onFinished fires. Tapping skip ends the countdown the same way, and
 * tapping elsewhere reports the action string. The shared CompositeDisposable is disposed on skip,
 * on finish and at ON_DESTROY.
 */
package com.ixrorel.promise.view;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.ixrorel.promise.R;
import com.ixrorel.promise.library.view.Button;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import app.dimen.DensityUtils;

import io.reactivex.rxjava3.core.Observable;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.functions.Functions;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public class AdvertisingPictureWidget extends AdvertisingWidget {

    /**
     * Holds the countdown subscription. Once it is disposed, any subscription added later is
     * disposed at once, so this widget cannot count down again.
     */
    public CompositeDisposable disposables = new CompositeDisposable();

    public SimpleDraweeView coverView;

    public Button jumpButton;

    /**
     * Ad length in milliseconds, read on every tick; only whole seconds count.
     */
    public long showDuration;

    public AdvertisingPictureWidget(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public AdvertisingPictureWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public AdvertisingPictureWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public final void initViews(Context context) {
        // Center-crop fills the cover area and trims the overflowing edge instead of leaving bars.
        GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(getResources())
                .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                .build();

        coverView = new SimpleDraweeView(context);
        coverView.setId(R.id.iv_cover);
        coverView.setHierarchy(hierarchy);
        coverView.setVisibility(GONE);
        addView(coverView);

        jumpButton = new Button(context);
        jumpButton.setId(R.id.btn_jump);
        jumpButton.setTextColor(Color.WHITE);
        jumpButton.setBackgroundResource(R.drawable.shape_color_000000_a05_r25);
        jumpButton.setTextSize(13);
        jumpButton.setText("跳过");
        jumpButton.setGravity(Gravity.CENTER);
        // Taps on the button go to onJumpClicked and are consumed there, so they do not also
        // trigger the widget's cover click.
        jumpButton.setOnClickListener(this::onJumpClicked);
        jumpButton.setVisibility(GONE);
        addView(jumpButton);

        ImageView logoView = new ImageView(context);
        logoView.setId(R.id.iv_logo);
        logoView.setImageResource(R.drawable.iv_logo_splash_picture);
        logoView.setScaleType(ImageView.ScaleType.FIT_XY);
        logoView.setVisibility(GONE);
        addView(logoView);

        // Constraints find the children by the ids set above, so each setId must happen before
        // applyTo.
        ConstraintSet constraintSet = new ConstraintSet();
        // 图片
        constraintSet.constrainWidth(R.id.iv_cover, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.iv_cover, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.connect(R.id.iv_cover, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.iv_cover, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0);
        constraintSet.connect(R.id.iv_cover, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        // The cover's bottom is tied to the logo's top, so the image fills only the space the logo
        // leaves.
        constraintSet.connect(R.id.iv_cover, ConstraintSet.BOTTOM, R.id.iv_logo, ConstraintSet.TOP, 0);
        constraintSet.setVisibility(R.id.iv_cover, 1);
        // 跳过按钮
        constraintSet.constrainWidth(R.id.btn_jump, (int) DensityUtils.dpToPx(getContext(), 66));
        constraintSet.constrainHeight(R.id.btn_jump, (int) DensityUtils.dpToPx(getContext(), 30));
        constraintSet.connect(R.id.btn_jump, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP, (int) DensityUtils.dpToPx(getContext(), 35));
        constraintSet.connect(R.id.btn_jump, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, (int) DensityUtils.dpToPx(getContext(), 26));
        constraintSet.setVisibility(R.id.btn_jump, 1);
        // logo
        constraintSet.constrainWidth(R.id.iv_logo, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.constrainHeight(R.id.iv_logo, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
        constraintSet.connect(R.id.iv_logo, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, 0);
        constraintSet.connect(R.id.iv_logo, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, 0);
        constraintSet.connect(R.id.iv_logo, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, 0);
        // The logo spans the full width and its height follows 1125:390; at 1080 px wide that is
        // 1080 × 390 / 1125 = 374.4, so about 374 px tall.
        constraintSet.setDimensionRatio(R.id.iv_logo, "1125:390");
        constraintSet.setVisibility(R.id.iv_logo, 1);

        constraintSet.applyTo(this);

        // A tap anywhere on the widget outside the skip button reports the ad action.
        setOnClickListener(this::onCoverClicked);
    }

    /**
     * Runs only once the widget is added as an observer to a Lifecycle; it stops a countdown that
     * is still running.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private void onDestroy(LifecycleOwner lifecycleOwner) {
        disposables.dispose();
    }

    private void onJumpClicked(View view) {
        // Disposing first means no later tick can call onFinished a second time.
        disposables.dispose();
        if (listener != null) {
            listener.onFinished();
        }
    }

    private void onCoverClicked(View view) {
        // Nothing is reported without a listener or when action is null or empty.
        if (listener != null && !TextUtils.isEmpty(action)) {
            listener.onActionClicked(action);
        }
    }

    @Override
    public void setShowDuration(long showDuration) {
        this.showDuration = showDuration;
        // interval(0, 1, SECONDS) emits 0 at once and then 1, 2, … each second, so the text
        // updates right away. observeOn moves the ticks to the main thread for the view update,
        // and errors go to an empty consumer. With 800 ms the first tick already gives 0 and
        // finishes at once.
        disposables.add(
                Observable.interval(0, 1, TimeUnit.SECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(this::onCountdownTick, Functions.emptyConsumer())
        );
    }

    @Override
    public void setFile(File file) {
        coverView.setImageURI(Uri.fromFile(file));
    }

    private void onCountdownTick(Long aLong) throws Throwable {
        // This is whole seconds left. For 5000 ms, tick 0 shows 5s, tick 4 shows 1s, and
        // tick 5 reaches 0 and finishes. Integer division drops the remainder, so 5999 ms counts
        // as 5 s.
        long time = showDuration / 1000 - aLong;
        if (time <= 0) {
            disposables.dispose();
            if (listener != null) {
                listener.onFinished();
            }
        } else {
            // With 3 s left the button reads 3s跳过; the locale fixes the number format.
            jumpButton.setText(String.format(Locale.CHINA, "%ds跳过", time));
        }
    }

}
