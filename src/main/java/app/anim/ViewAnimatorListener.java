/*
 * Animator listener that carries a View for subclasses to act on.
 */
package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class ViewAnimatorListener extends AnimatorListenerAdapter {
    public View view;

    public ViewAnimatorListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animator animator, boolean isReverse) {
        // The inherited default forwards to the one-argument onAnimationStart, so subclasses react
        // by overriding that one.
        super.onAnimationStart(animator, isReverse);
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        super.onAnimationEnd(animator, isReverse);
    }
}
