/*
 * Shows a picture tutorial: the base class's header plus an image widget. Tapping a picture opens
 * MediaDetailsActivity with a shared-element transition from the tapped view. bindEvents fills the
 * images, and bindData attaches the click listener.
 */
package app.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityOptionsCompat;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.widgets.group.GroupNewsDetailsPicturesWidget;

/**
 * 图文辅导
 */
public class ImageTutorialFragment extends TutorialsBaseFragment {

    public GroupNewsDetailsPicturesWidget picturesWidget;

    /**
     * Nothing to load here. All content comes from the tutorial argument read by the base class.
     */
    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tutorials_detail_normal;
    }

    @Override
    public void prepareView(@NonNull View view) {
        super.prepareView(view);
        picturesWidget = view.findViewById(R.id.widget_display_images);
    }


    @Override
    public void bindEvents(@NonNull View view) {
        super.bindEvents(view);
        // Praising is turned off for tutorial pictures. A null or empty image list hides the
        // widget instead of showing it empty.
        picturesWidget.setCanPraise(false);
        if (tutorial.getImgs() != null && tutorial.getImgs().size() > 0) {
            picturesWidget.setImages(tutorial.getImgs());
        } else {
            picturesWidget.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindData(@NonNull View view) {
        picturesWidget.setOnPictureClickListener(new GroupNewsDetailsPicturesWidget.PictureClickListener() {
            @Override
            public void onPictureClick(View v, int position) {
                // Skipped when the fragment is detached, because the scene transition needs the
                // hosting activity.
                if (getActivity() == null) {
                    return;
                }
                Intent intent = new Intent(context, MediaDetailsActivity.class);
                // Sends the whole image list with the tapped index. The tapped view is the shared
                // element under the name "images".
                intent.putExtra("images", tutorial.getImgs());
                intent.putExtra("position", position);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, "images");
                startActivity(intent, options.toBundle());
            }

            @Override
            public void onDoubleClick(View view) {

            }
        });
    }

    /**
     * The tutorial travels under ARG_TUTORIALS, which TutorialsBaseFragment.onCreate reads back.
     */
    public static ImageTutorialFragment newInstance(TutorialsBean tutorial) {
        ImageTutorialFragment fragment = new ImageTutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_TUTORIALS, tutorial);
        fragment.setArguments(bundle);
        return fragment;
    }
}
