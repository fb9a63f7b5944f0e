package com.ixrorel.promise.ui.course;

import com.airbnb.lottie.LottieAnimationView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowView;

/** The app's Lottie assets (anim/*.json) are not in the build; a loading animation plays nothing. */
@Implements(LottieAnimationView.class)
public class ShadowLottie extends ShadowView {
    @Implementation
    protected void setAnimation(String assetName) {
    }
}
