package fragment;

import androidx.fragment.app.FragmentTransaction;

/**
 * The transition of a fragment swap inside one screen: the old page fades out and the new one
 * fades in (the animators come from animation.AnimationHelper).
 */
public class FragmentTransitions {

    public static void apply(FragmentTransaction transaction) {
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
    }
}
