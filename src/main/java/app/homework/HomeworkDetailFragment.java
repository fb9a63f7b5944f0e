/*
 * Shows one homework: its own images, videos, audio, title and summary, then, once a submission
 * arrives, a section with the submitting child's post. That post shows a featured marker, avatar,
 * name, text, media, teacher reviews and a status icon. The homework comes from the fragment
 * arguments set by newInstance. Submission data comes through the HomeworkSubmitViewModel scoped
 * to the host activity, so another screen can push a result by calling setResult. A single
 * SinglePlayer, created in loadData, is shared by both voice widgets and every review widget, and
 * it follows the fragment lifecycle as an observer.
 */
package app.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.dimen.CollectionUtils;
import app.dimen.DensityUtils;
import app.listener.ClickListener;

import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.course.HomeworkBean;
import com.ixrorel.promise.beans.course.HomeworkSubmitBean;
import com.ixrorel.promise.beans.group.TeacherReviewsBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import app.fragment.BaseFragment;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.media.SinglePlayer;
import com.ixrorel.promise.widgets.DisplayMultiPictureWidget;
import com.ixrorel.promise.widgets.PublishNewsDisplayVideoWidget;
import com.ixrorel.promise.widgets.VoicePlayerItemWidget;
import com.ixrorel.promise.widgets.group.GroupNewsDetailsPicturesWidget;
import com.ixrorel.promise.widgets.group.GroupNewsDetailsVideosWidget;
import com.ixrorel.promise.widgets.group.TeacherReviewsItemWidget;
import com.facebook.drawee.view.SimpleDraweeView;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

// 作业详情
public class HomeworkDetailFragment extends BaseFragment {

    public static final String HOMEWORK_KEY = "homework";

    /**
     * Stores the homework as a Parcelable under HOMEWORK_KEY, which onCreate reads back.
     */
    public static HomeworkDetailFragment newInstance(HomeworkBean homeworkBean) {
        HomeworkDetailFragment homeworkFragment = new HomeworkDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(HOMEWORK_KEY, homeworkBean);
        homeworkFragment.setArguments(bundle);
        return homeworkFragment;
    }

    public HomeworkBean homework;

    public GroupNewsDetailsPicturesWidget picturesWidget;
    public GroupNewsDetailsVideosWidget videosWidget;
    public VoicePlayerItemWidget voiceWidget;
    public TextView titleView;
    public TextView descriptionView;

    public SimpleDraweeView avatarView;
    public TextView essenceView;
    public TextView nameView;
    public TextView contentView;
    public DisplayMultiPictureWidget multiPictureWidget;
    public PublishNewsDisplayVideoWidget videoWidget;
    public VoicePlayerItemWidget newsVoiceWidget;
    public LinearLayout interactionLayout;

    public ImageView statusView;

    public View newsLayout;

    /**
     * The one audio player for this screen. It is passed to the homework voice widget, the news
     * voice widget and each review widget, so they all share playback.
     */
    public SinglePlayer player;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, homework stays null, and onLoadResult would then fail when it reads
        // homework fields.
        if (getArguments() != null) {
            homework = getArguments().getParcelable(HOMEWORK_KEY);
        }
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        picturesWidget = rootView.findViewById(R.id.widget_display_images);
        videosWidget = rootView.findViewById(R.id.widget_display_videos);
        voiceWidget = rootView.findViewById(R.id.widget_voice_player);
        titleView = rootView.findViewById(R.id.tv_title);
        descriptionView = rootView.findViewById(R.id.tv_description);

        avatarView = rootView.findViewById(R.id.iv_avatar_5);
        essenceView = rootView.findViewById(R.id.tv_essence);
        nameView = rootView.findViewById(R.id.tv_name);
        contentView = rootView.findViewById(R.id.tv_content);
        multiPictureWidget = rootView.findViewById(R.id.widget_multi_picture);
        videoWidget = rootView.findViewById(R.id.widget_display_video);
        newsVoiceWidget = rootView.findViewById(R.id.widget_voice_player_news);
        interactionLayout = rootView.findViewById(R.id.widget_interaction);

        newsLayout = rootView.findViewById(R.id.layout_group_news);
        statusView = rootView.findViewById(R.id.iv_status);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        // Relies on loadData having already assigned player; otherwise a null observer is
        // registered and null is handed to the voice widgets. The progress widget is found by id
        // and cast, so its view class must implement LifecycleObserver.
        getLifecycle().addObserver(videosWidget.getPlayer());
        getLifecycle().addObserver((androidx.lifecycle.LifecycleObserver) rootView.findViewById(R.id.widget_group_news_progress));
        getLifecycle().addObserver(player);

        voiceWidget.setPlayer(player);
        newsVoiceWidget.setPlayer(player);
    }

    @Override
    public void loadData() {
        player = new SinglePlayer(context);
    }

    @Override
    public void onLoadResult(boolean loadResult) {
        // The loadResult flag is ignored: the homework section is filled from the arguments in
        // every case.
        picturesWidget.setImages(homework.getImgs());
        videosWidget.setVideos(homework.getVideos());
        voiceWidget.setVoices(homework.getAudios());
        titleView.setText(homework.getName());
        descriptionView.setText(homework.getSummary());
    }

    @Override
    public void bindData(@NonNull View rootView) {
        // When getActivity() returns null, no submission is ever bound and the news section keeps its layout
        // state.
        if (getActivity() != null) {
            // Scoping the ViewModel to the activity lets fragments of the same activity share
            // submission results. Observing with the view lifecycle owner stops updates when this
            // fragment's view is destroyed.
            new ViewModelProvider(getActivity())
                    .get(HomeworkSubmitViewModel.class)
                    .getResult()
                    .observe(getViewLifecycleOwner(), this::bindSubmit);
        }
        picturesWidget.setOnPictureClickListener(new GroupNewsDetailsPicturesWidget.PictureClickListener() {
            @Override
            public void onPictureClick(View view, int position) {

            }

            @Override
            public void onDoubleClick(View view) {

            }
        });
    }

    private void bindSubmit(HomeworkSubmitBean submitBean) {
        // The news section becomes visible on the first submission delivered and stays visible for
        // later ones.
        newsLayout.setVisibility(View.VISIBLE);
        if (submitBean.isEssence()) {
            essenceView.setVisibility(View.VISIBLE);
        } else {
            essenceView.setVisibility(View.GONE);
        }
        ChildBean childBean = submitBean.getChildResponse();
        if (childBean != null) {
            // The avatar and name are left unchanged when the child, or only its avatars, is
            // missing.
            if (childBean.getAvatars() != null) {
                avatarView.setImageURI(childBean.getAvatars().getUrl());
            }
            nameView.setText(childBean.getName());
        }
        if (TextUtils.isEmpty(submitBean.getContent())) {
            contentView.setVisibility(View.GONE);
        } else {
            contentView.setText(submitBean.getContent());
            contentView.setVisibility(View.VISIBLE);
        }
        multiPictureWidget.setImages(submitBean.getImgs());
        videoWidget.setVideos(submitBean.getVideos());
        newsVoiceWidget.setVoices(submitBean.getAudios());
        // A click handler is attached only when there are images or videos. Otherwise it is
        // removed, so a previous submission's media cannot be opened after a rebind.
        if (CollectionUtils.sizeOf(submitBean.getImgs()) > 0) {
            multiPictureWidget.setOnClickEventListener(new ImageClickListener(submitBean.getImgs()));
        } else {
            multiPictureWidget.setOnClickEventListener(null);
        }
        if (CollectionUtils.sizeOf(submitBean.getVideos()) > 0) {
            videoWidget.setOnClickListener(new VideoClickListener(submitBean.getVideos()));
        } else {
            videoWidget.setOnClickListener(null);
        }

        // The voice widget gets the child's avatar as a cover only when there is both a child and
        // at least one audio clip.
        if (submitBean.getChildResponse() != null && submitBean.getAudios() != null && submitBean.getAudios().size() > 0) {
            newsVoiceWidget.setCover(submitBean.getChildResponse().getAvatars());
        }

        List<TeacherReviewsBean> reviewsBeans = submitBean.getTeacherCommentList();
        // Old review views are removed first so that repeated submissions do not stack duplicates.
        interactionLayout.removeAllViews();
        if (CollectionUtils.sizeOf(reviewsBeans) > 0) {
            int size = reviewsBeans.size();
            for (int i = 0; i < size; i++) {
                // Dividers go between reviews, never before the first. Three reviews yield five
                // children: review, divider, review, divider, review.
                if (i != 0) {
                    View divider = new View(getContext());
                    divider.setBackgroundColor(0x4DFFB33C);
                    LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) DensityUtils.dpToPx(getContext(), 0.5F)
                    );
                    // The divider is 0.5dp tall with 10dp margins on the left and right.
                    dividerLayoutParams.leftMargin = dividerLayoutParams.rightMargin = DensityUtils.dpToPxInt(getContext(), 10);
                    interactionLayout.addView(divider, dividerLayoutParams);
                }
                TeacherReviewsBean reviewBean = reviewsBeans.get(i);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                interactionLayout.addView(
                        createReviewWidget(getContext(), i, reviewBean),
                        layoutParams
                );
                interactionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            interactionLayout.setVisibility(View.GONE);
        }

        // Statuses 1 to 3 each show their own icon. Any other value hides the icon with INVISIBLE,
        // so its layout space is kept.
        switch (submitBean.getStatus()) {
            case 1: {
                statusView.setImageResource(R.drawable.iv_homwork_status_1);
                statusView.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                statusView.setImageResource(R.drawable.iv_homwork_status_2);
                statusView.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                statusView.setImageResource(R.drawable.iv_homwork_status_3);
                statusView.setVisibility(View.VISIBLE);
                break;
            }
            default: {
                statusView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Opens all of the submission's videos in MediaDetailsActivity with position -1. The
     * transition name "videos" links the clicked view to the target screen.
     */
    public class VideoClickListener extends ClickListener {
        public ArrayList<VideoBean> videos;

        public VideoClickListener(ArrayList<VideoBean> videos) {
            this.videos = videos;
        }

        @Override
        public void onViewClick(View view) {
            // Does nothing when getActivity() returns null.
            if (HomeworkDetailFragment.this.getActivity() == null) {
                return;
            }
            Intent intent = new Intent(HomeworkDetailFragment.this.context, MediaDetailsActivity.class);
            intent.putExtra("videos", videos);
            intent.putExtra("position", -1);
            androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(HomeworkDetailFragment.this.getActivity(), view, "videos");
            HomeworkDetailFragment.this.startActivity(intent, options.toBundle());
        }
    }

    /**
     * Opens the submission's images at the clicked position, with the shared transition name
     * "images".
     */
    public class ImageClickListener implements DisplayMultiPictureWidget.OnImageClickListener {
        public ArrayList<ImageBean> images;

        public ImageClickListener(ArrayList<ImageBean> images) {
            this.images = images;
        }

        @Override
        public void onImageClick(View view, int position) {
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(context, MediaDetailsActivity.class);
            intent.putExtra("images", images);
            intent.putExtra("position", position);
            androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view, "images");
            startActivity(intent, options.toBundle());
        }
    }

    public class ReviewClickListener implements TeacherReviewsItemWidget.MediaClickListener {
        public TeacherReviewsBean review;

        public ReviewClickListener(TeacherReviewsBean review) {
            this.review = review;
        }

        /**
         * Type 2 opens the review's videos and any other type opens its images. The transition
         * name follows the same choice.
         */
        @Override
        public void onMediaClick(View view, int position, int type) {
            if (getActivity() == null) {
                return;
            }
            Intent intent = new Intent(getActivity(), MediaDetailsActivity.class);
            if (type == 2) {
                intent.putExtra("videos", review.getExt().getVideos());
            } else {
                intent.putExtra("images", review.getExt().getImages());
            }
            intent.putExtra("position", position);
            androidx.core.app.ActivityOptionsCompat options = androidx.core.app.ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), view,
                    type == 2 ? "videos" : "images");
            startActivity(intent, options.toBundle());
        }
    }

    /**
     * Each review widget is bound with its index in the list, shares the fragment's player and
     * opens its media through a ReviewClickListener for that review.
     */
    public final TeacherReviewsItemWidget createReviewWidget(Context context, int position, TeacherReviewsBean review) {
        TeacherReviewsItemWidget reviewsItemWidget = new TeacherReviewsItemWidget(context);
        reviewsItemWidget.bindReview(position, review);
        reviewsItemWidget.setPlayer(player);
        reviewsItemWidget.setMediaClickListener(new ReviewClickListener(review));
        return reviewsItemWidget;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_homework_index;
    }
}
