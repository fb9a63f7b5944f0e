/*
 * Builds property animators for a View by property name: ObjectAnimator.ofFloat finds the view's
 * matching setter, and each WithDuration variant wraps its base factory and sets the duration on
 * the result. Values are varargs: one value animates from the current property value to it, and
 * two or more act as keyframes. Scale is the only pair of properties, run together in an
 * AnimatorSet.
 */
package app.anim;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.annotation.NonNull;

/*
    Helpful class to fluently construct animations
 */
public class ViewAnimators {

    /**
     * Example: alpha(v, 0f, 1f) fades v in from transparent; nothing runs until start() is called
     * on the result.
     */
    public static ObjectAnimator alpha(@NonNull View targets, float... alpha) {
        return ObjectAnimator.ofFloat(targets, "alpha", alpha);
    }

    public static ObjectAnimator alphaWithDuration(@NonNull View targets, long duration, float... alpha) {
        return alpha(targets, alpha)
                .setDuration(duration);
    }


    public static ObjectAnimator rotation(@NonNull View targets, float... alpha) {
        return ObjectAnimator.ofFloat(targets, "rotation", alpha);
    }

    public static ObjectAnimator rotationWithDuration(@NonNull View targets, long duration, float... alpha) {
        return rotation(targets, alpha)
                .setDuration(duration);
    }

    public static ObjectAnimator translationX(@NonNull View targets, float... alpha) {
        return ObjectAnimator.ofFloat(targets, "translationX", alpha);
    }

    public static ObjectAnimator translationXWithDuration(@NonNull View targets, long duration, float... alpha) {
        return translationX(targets, alpha)
                .setDuration(duration);
    }


    public static ObjectAnimator translationY(@NonNull View targets, float... alpha) {
        return ObjectAnimator.ofFloat(targets, "translationY", alpha);
    }

    public static ObjectAnimator translationYWithDuration(@NonNull View targets, long duration, float... alpha) {
        return translationY(targets, alpha)
                .setDuration(duration);
    }

    /**
     * Both scaleX and scaleY get the same values, so the view scales uniformly; setDuration on the
     * set applies to both children.
     */
    public static AnimatorSet scaleXY(@NonNull View target, float... scale) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(target, "scaleX", scale),
                ObjectAnimator.ofFloat(target, "scaleY", scale)
        );
        return animatorSet;
    }

    public static AnimatorSet scaleXYWithDuration(@NonNull View target, long duration, float... scale) {
        return scaleXY(target, scale).setDuration(duration);
    }
}
