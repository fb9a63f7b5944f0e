/*
 * Shows one medal's detail: its cover image, name, description and a row of star icons whose count
 * follows the position argument. loadData reads the MedalBean and position from the arguments,
 * prepareView finds the views, and bindEvents fills them.
 */
package app.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.MedalBean;
import app.fragment.BaseFragment;
import com.facebook.drawee.view.SimpleDraweeView;

public class MedalDetailFragment extends BaseFragment {

    public MedalBean medal;
    public int position;

    public SimpleDraweeView medalIcon;
    public TextView medalName;
    public LinearLayout starLayout;
    public TextView medalDesc;

    /**
     * Four star drawables indexed by star number, so position must lie between 0 and 3.
     */
    public int[] starIcons = {R.drawable.iv_medal_star1,R.drawable.iv_medal_star2,R.drawable.iv_medal_star3,R.drawable.iv_medal_star4};

    @Override
    public int getLayoutId() {
        return R.layout.fragment_medal_detail;
    }

    @Override
    public void loadData() {
        if (getArguments() != null){
            // medal must be present here, since bindEvents reads it without a null check.
            medal = getArguments().getParcelable("medalBean");
            position = getArguments().getInt("position");
        }

    }

    @Override
    public void prepareView(@androidx.annotation.NonNull View contentView) {
        medalIcon = contentView.findViewById(R.id.iv_medal_icon);
        medalName = contentView.findViewById(R.id.tv_medal_name);
        starLayout = contentView.findViewById(R.id.layout_star);
        medalDesc = contentView.findViewById(R.id.tv_medal_desc);
    }

    @Override
    public void bindEvents(@androidx.annotation.NonNull View contentView) {
        medalName.setText(medal.getPendantName());
        // Without covers the icon is left unset rather than cleared.
        if (medal.getCovers() != null){
            medalIcon.setImageURI(medal.getCovers().getUrl());
        }
        medalDesc.setText(medal.getPendantDesc());

        // The loop is inclusive, so position 0 adds one star and position 2 adds three; each call
        // appends to starLayout without removing earlier stars.
        for (int i = 0; i <= position; i++) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(starIcons[i]);
            starLayout.addView(imageView);
        }

    }

    @Override
    public void onLoadResult(boolean isSuccessful) {

    }

    @Override
    public void bindData(@androidx.annotation.NonNull View contentView) {

    }
}
