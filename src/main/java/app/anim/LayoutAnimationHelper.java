package app.anim;

import android.view.animation.AlphaAnimation;
import android.view.animation.LayoutAnimationController;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives a list a layout animation: its rows fade in one after another when the list is laid out
 * or scheduleLayoutAnimation() is called.
 */
public class LayoutAnimationHelper {

    public static void apply(RecyclerView recyclerView) {
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300L);
        LayoutAnimationController controller = new LayoutAnimationController(animation, 0.15f);
        controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
        recyclerView.setLayoutAnimation(controller);
    }
}
