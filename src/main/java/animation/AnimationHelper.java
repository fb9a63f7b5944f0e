package animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;

import androidx.fragment.app.FragmentTransaction;

/**
 * Animators for a fragment's onCreateAnimator. A fade transition (fragment.FragmentTransitions)
 * fades the entering page in and the leaving page out; other transitions get none.
 */
public class AnimationHelper {

    public static final long DURATION = 250L;

    /**
     * The target is set by the fragment manager; null means no animation.
     */
    public static Animator createAnimator(int transit, boolean enter, int nextAnim) {
        if (transit != FragmentTransaction.TRANSIT_FRAGMENT_FADE) {
            return null;
        }
        ObjectAnimator animator = new ObjectAnimator();
        animator.setPropertyName("alpha");
        animator.setFloatValues(enter ? 0f : 1f, enter ? 1f : 0f);
        animator.setDuration(DURATION);
        return animator;
    }
}
