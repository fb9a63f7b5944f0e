/*
 * Shows a group's introduction tab: a title, description text and at most one media item (image,
 * video or voice) from the group's descriptions. The group arrives from the activity-scoped
 * HobbyViewModel through bindHobby, which picks one of three layouts: an add-content prompt for
 * owners with no descriptions, an empty placeholder for others, or the content view filled by
 * showEmpty. The edit and add-content buttons both open the introduction editor for a result, and
 * the returned group is set on the view model, which delivers it back to bindHobby. The voice
 * widget plays through a SinglePlayer that loadData creates and binds to this fragment's
 * lifecycle.
 */
package app.detail;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.hobby.HobbyIntroductionSetActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.library.view.Button;
import com.ixrorel.promise.view.AutoClearAnimationFrameLayout;
import com.ixrorel.promise.widgets.EmptyContentWidget;
import com.ixrorel.promise.widgets.PublishNewsDisplayVideoWidget;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import app.dimen.DensityUtils;

import app.binding.EmptyContentLayouts;
import app.viewmodel.HobbyViewModel;

/**
 * Registered as the click listener of both editButton and addContentButton; onClick treats them
 * the same.
 */
public class HobbyDetailIntroductionFragment extends IdentifiedFragment implements View.OnClickListener {

    /**
     * Only request code this fragment handles; the editor returns the updated group under "hobby".
     */
    public static final int REQUEST_EDIT = 1;

    public SimpleDraweeView imageView; // 图片
    public PublishNewsDisplayVideoWidget videoWidget;
    public VoicePlayerItemWidget voiceWidget;
    public TextView titleView; // 标题
    public TextView descriptionView; // 简介
    public TextView editButton; // 编辑按钮
    public Button addContentButton; // 添加内容按钮

    public ConstraintLayout noContentLayout;
    public AutoClearAnimationFrameLayout emptyLayout;
    public View contentLayout;

    public HobbyBean hobby;

    public SinglePlayer player;

    public HobbyViewModel viewModel;

    public static HobbyDetailIntroductionFragment newInstance(String id, boolean owner) {
        HobbyDetailIntroductionFragment fragment = new HobbyDetailIntroductionFragment();
        Bundle args = new Bundle();
        args.putString("id", id);
        args.putBoolean("owner", owner);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A null group is stored and otherwise ignored, so the layouts keep their last state.
     */
    private void bindHobby(HobbyBean hobby) {
        this.hobby = hobby;
        if (hobby == null) {
            return;
        }
        // No descriptions: owners see the add-content prompt and others the "空空如也" placeholder; in
        // both cases the content layout is hidden.
        if (hobby.getDescriptions() == null) {
            if (owner) {
                noContentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
            } else {
                noContentLayout.setVisibility(View.GONE);
                showEmptyContent();
                contentLayout.setVisibility(View.GONE);
            }
        } else {
            // Descriptions exist, so the title, text and media are filled and the content layout
            // is shown.
            showEmpty();
        }
    }

    private void openImages(View view) {
        // Returns silently when any link from the group to its images is null.
        if (hobby != null && hobby.getDescriptions() != null && hobby.getDescriptions().getImages() != null) {
            Intent intent = new Intent(context, MediaDetailsActivity.class);
            // The cast requires the list to be an ArrayList, which Intent.putExtra needs for a
            // Serializable or Parcelable list.
            ArrayList<ImageBean> images = (ArrayList<ImageBean>) hobby.getDescriptions().getImages();

            intent.putExtra("editable", false);
            intent.putExtra("images", images);

            // The shared-element transition, keyed "images", needs an attached activity; without
            // one nothing opens.
            if (getActivity() != null) {
                startActivity(
                        intent,
                        androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "images")
                                .toBundle()
                );
            }

        }
    }

    private void openVideos(View view) {
        // The videos list goes to the viewer with editing off and no transition.
        ArrayList<VideoBean> videos = (ArrayList<VideoBean>) hobby.getDescriptions().getVideos();

        Intent intent = new Intent(context, MediaDetailsActivity.class);
        intent.putExtra("editable", false);
        intent.putExtra("videos", videos);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return with data replaces the group. Passing it to the view model
        // redraws this tab through bindHobby.
        if (requestCode == REQUEST_EDIT && resultCode == Activity.RESULT_OK && data != null) {
            hobby = data.getParcelableExtra("hobby");
            if (viewModel != null) {
                viewModel.setHobby(hobby);
            }
        }
    }

    @Override
    public void loadData() {
        // bindEvents hands this player to voiceWidget, so the player has to be created here before
        // that call.
        player = new SinglePlayer(context);
        getLifecycle().addObserver(player);
    }

    @Override
    public void onLoadResult(boolean hasData) {

    }

    @Override
    public void reload() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_hobby_detail_introduction;
    }

    @Override
    public void prepareView(@NonNull View view) {
        imageView = view.findViewById(R.id.widget_multi_picture);
        videoWidget = view.findViewById(R.id.widget_display_video);
        voiceWidget = view.findViewById(R.id.widget_voice_player);

        titleView = view.findViewById(R.id.tv_title);
        descriptionView = view.findViewById(R.id.tv_description);

        editButton = view.findViewById(R.id.btn_edit);

        noContentLayout = view.findViewById(R.id.layout_no_content);
        addContentButton = view.findViewById(R.id.btn_add_content);

        emptyLayout = view.findViewById(R.id.layout_empty);
        contentLayout = view.findViewById(R.id.layout_content);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        // Non-owners lose the edit button; the add-content prompt is only ever shown to owners by
        // bindHobby.
        if (!owner) {
            editButton.setVisibility(View.GONE);
        }
        if (getActivity() != null) {
            viewModel = new ViewModelProvider(getActivity())
                    .get(HobbyViewModel.class);
        }
        voiceWidget.setPlayer(player);
    }

    @Override
    public void bindData(@NonNull View view) {
        addContentButton.setOnClickListener(this);
        if (viewModel != null) {
            // Clearing earlier observers first keeps one observer when bindData runs again on the
            // same instance.
            viewModel.getHobby().removeObservers(this);
            viewModel.getHobby().observe(this, this::bindHobby);
        }

        editButton.setOnClickListener(this);
        imageView.setOnClickListener(this::openImages);
        videoWidget.setOnClickListener(this::openVideos);
    }

    public final void showEmptyContent() {
        // A new placeholder is built on each call; removeAllViews keeps repeated calls from
        // stacking placeholders.
        EmptyContentWidget emptyContentWidget = new EmptyContentWidget(context);
        FrameLayout.LayoutParams layoutParams =
                EmptyContentLayouts.layoutEmptyContent(
                        emptyContentWidget
                        , "空空如也"
                        , -2
                        , -2
                );
        // The placeholder is centered horizontally with a 20dp top margin.
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = DensityUtils.dpToPxInt(context, 20);

        emptyLayout.removeAllViews();
        emptyLayout.addView(emptyContentWidget, layoutParams);
        if (emptyLayout.getVisibility() != View.VISIBLE) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public final void showEmpty() {

        // A missing or empty title falls back to "暂无简介", and an empty description is cleared so
        // old text does not remain.
        if (hobby.getDescriptions() == null || TextUtils.isEmpty(hobby.getDescriptions().getTitle())) {
            titleView.setText("暂无简介");
        } else {
            titleView.setText(hobby.getDescriptions().getTitle());
        }

        if (hobby.getDescriptions() == null || TextUtils.isEmpty(hobby.getDescriptions().getContent())) {
            descriptionView.setText("");
        } else {
            descriptionView.setText(hobby.getDescriptions().getContent());
        }

        // The content layout is shown before the media switch, so it stays visible even when no
        // media case applies.
        noContentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);


        // 1 is image, 2 is video, 3 is audio. Other types, or a null or empty list for the type, leave the
        // media views unchanged.
        int type = hobby.getDescriptions().getType();
        switch (type) {
            case 1:
                if (hobby.getDescriptions().getImages() != null && !hobby.getDescriptions().getImages().isEmpty()) {
                    // The first image sets the aspect ratio. The float cast keeps the fraction:
                    // 1080 by 720 gives 1.5, while integer division would give 1.
                    imageView.setAspectRatio(
                            (float) hobby.getDescriptions().getImages().get(0).getWidth() / hobby.getDescriptions().getImages().get(0).getHeight()
                    );
                    imageView.setImageURI(hobby.getDescriptions().getImages().get(0).getImage());

                    imageView.setVisibility(View.VISIBLE);
                    videoWidget.setVisibility(View.GONE);
                    voiceWidget.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (hobby.getDescriptions().getVideos() != null) {
                    // Only null is checked here, so an empty video list still shows the video
                    // widget.
                    videoWidget.setVideos(hobby.getDescriptions().getVideos());

                    imageView.setVisibility(View.GONE);
                    videoWidget.setVisibility(View.VISIBLE);
                    voiceWidget.setVisibility(View.GONE);
                }
                break;
            case 3:
                if (hobby.getDescriptions().getAudios() != null && !hobby.getDescriptions().getAudios().isEmpty()) {
                    // Only the first audio entry is played.
                    voiceWidget.setVoiceBean(hobby.getDescriptions().getAudios().get(0));

                    imageView.setVisibility(View.GONE);
                    videoWidget.setVisibility(View.GONE);
                    voiceWidget.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // 编辑兴趣组介绍
        Intent intent = new Intent(context, HobbyIntroductionSetActivity.class);
        // Passes the current group to the editor; the result returns through REQUEST_EDIT.
        intent.putExtra("hobby", hobby);
        startActivityForResult(
                intent,
                REQUEST_EDIT,
                ActivityOptions.makeCustomAnimation(context, R.anim.anim_alpha_in, R.anim.anim_alpha_out).toBundle()
        );
    }

}
