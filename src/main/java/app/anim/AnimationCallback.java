/*
 * Re-declares Animation.AnimationListener's start, end and repeat callbacks for implementors of
 * view-animation listeners.
 */
package app.anim;

import android.view.animation.Animation;

public interface AnimationCallback extends Animation.AnimationListener {
    @Override
    void onAnimationStart(Animation animation);

    @Override
    void onAnimationEnd(Animation animation);

    @Override
    void onAnimationRepeat(Animation animation);
}
