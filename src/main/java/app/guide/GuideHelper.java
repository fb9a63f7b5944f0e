/*
 * Shows a guide once: when the UserStore flag under GUIDE_TAG_KEY is true, the flag is cleared
 * first so the guide won't repeat. A GuideBuilder then frames the target with 5 dp padding and
 * places an image above it. The resulting cancelable dialog is dismissed by a tap.
 */
package app.guide;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixrorel.promise.R;

import app.dimen.DensityUtils;
import app.store.UserStore;

public class GuideHelper {

    public static String GUIDE_TAG_KEY = "GUIDE_TAG_ACTIVE";

    public static void showGuide(ViewGroup container, View target, Context context) {
        // 判断是不是显示
        if (UserStore.getInstance().getBoolean(GUIDE_TAG_KEY, false)) {
            UserStore.getInstance().putBoolean(GUIDE_TAG_KEY,false);
            GuideBuilder guideBuilder = new GuideBuilder(context);
            guideBuilder.addRectFrameHighlight(
                    target,
                    DensityUtils.dpToPxInt(context, 5),
                    DensityUtils.dpToPxInt(context, 5),
                    DensityUtils.dpToPxInt(context, 5),
                    DensityUtils.dpToPxInt(context, 5)
            );
            ImageView imageView = new ImageView(context);
            imageView.setId(View.generateViewId());
            imageView.setImageResource(R.drawable.iv_guide_active);
            // With only POSITION_ABOVE set, the 100 dp offsetX shifts the image right from the
            // target's left edge. The offsetY of 10 is raw pixels and lifts the image 10 px
            // further up.
            guideBuilder.attachTo(imageView, target, GuideBuilder.POSITION_ABOVE, DensityUtils.dpToPxInt(context, 100), 10);

            guideBuilder.setCancelable(true);
            guideBuilder.show();
            // The listener is set after show(); a tap anywhere on the overlay dismisses it.
            guideBuilder.setClickListener(v -> guideBuilder.dismiss());
        }
    }

    public static void dismissGuide(GuideBuilder guideBuilder, View container) {
        guideBuilder.dismiss();
    }
}
