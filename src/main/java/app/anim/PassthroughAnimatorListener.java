package app.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * a {@link AnimatorListenerAdapter} whose
 * {@link AnimatorListenerAdapter#onAnimationStart} and
 * {@link AnimatorListenerAdapter#onAnimationEnd} overloads with the
 * isReverse flag are final and only pass through to the superclass
 */
public class PassthroughAnimatorListener extends AnimatorListenerAdapter {
    /**
     * These overloads are final. Subclasses override the one-argument forms instead, which the
     * inherited defaults reach from here.
     */
    @Override
    public final void onAnimationStart(Animator animator, boolean isReverse) {
        super.onAnimationStart(animator, isReverse);
    }

    @Override
    public final void onAnimationEnd(Animator animator, boolean isReverse) {
        super.onAnimationEnd(animator, isReverse);
    }
}
