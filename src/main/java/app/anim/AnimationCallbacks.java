/*
 * Static entry points, one per Animation event, each taking an AnimationCallback and its
 * Animation; the class holds no state.
 */
package app.anim;

import android.view.animation.Animation;

public final class AnimationCallbacks {
    public static void notifyAnimationStart(AnimationCallback callback, Animation animation) {

    }

    public static void notifyAnimationEnd(AnimationCallback callback, Animation animation) {

    }

    public static void notifyAnimationRepeat(AnimationCallback callback, Animation animation) {

    }
}
