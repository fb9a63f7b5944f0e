/*
 * Shows a lesson whose content is audio by extending LessonDetailFragment, which supplies the
 * comment list, comment submission and content-detail loading, and adding an audio player, an
 * author line and a header widget. Each lifecycle override calls the parent first, so the shared
 * views and comment handlers are set before the audio widgets are bound. loadData supplies the
 * comment adapter that the parent attaches, and playback uses only the first entry of the lesson's
 * audio list.
 */
package app.lesson.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.course.LessonBean;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.widgets.TopNavigationWidgets;
import com.ixrorel.promise.widgets.course.lesson.HeaderVideoWidget;
import com.ixrorel.promise.widgets.hobby.HobbyAudioPlayerWidget;
import com.ixrorel.promise.widgets.university.NormalAuthorWidget;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import androidx.annotation.NonNull;

import app.course.adapter.ReplyLessonCommentAdapter;

import app.dimen.CollectionUtils;

public class LessonAudioFragment extends LessonDetailFragment {

    public ConstraintLayout rootLayout;
    public TopNavigationWidgets topNavigation;
    public CollapsingToolbarLayout collapsingToolbar;
    public HobbyAudioPlayerWidget audioPlayerWidget;
    public NormalAuthorWidget authorWidget;
    public HeaderVideoWidget headerVideoWidget;

    /**
     * Packs the lesson, child and group id under the parent's keys so
     * LessonDetailFragment.onCreate can read them back into lessonBean, child and groupId.
     */
    public static LessonAudioFragment newInstance(LessonBean lesson, ChildBean child, String groupId) {
        LessonAudioFragment fragment = new LessonAudioFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(BEAN_KEY, lesson);
        bundle.putParcelable(CHILD_KEY, child);
        bundle.putString(GROUP_ID_KEY, groupId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_lesson_audio;
    }

    @Override
    public void prepareView(@NonNull View rootView) {
        super.prepareView(rootView);
        rootLayout = rootView.findViewById(R.id.layout_root);
        collapsingToolbar = rootView.findViewById(R.id.layout_collapsing);
        topNavigation = rootView.findViewById(R.id.layout_head);
        audioPlayerWidget = rootView.findViewById(R.id.widget_video_player);
        authorWidget = rootView.findViewById(R.id.widget_author);
        headerVideoWidget = rootView.findViewById(R.id.widget_header);
    }

    @Override
    public void bindEvents(@NonNull View rootView) {
        super.bindEvents(rootView);
        authorWidget.bindAuthor(lessonBean.getAuthor(), lessonBean.getPublishTime());
        headerVideoWidget.setContent(lessonBean);
        // Registering the player as a lifecycle observer lets it receive this fragment's lifecycle
        // events without manual forwarding.
        getLifecycle().addObserver(audioPlayerWidget);
        topNavigation.getBackButton().setImageResource(R.drawable.btn_back_white);
    }

    @Override
    public void bindData(@NonNull View view) {
        super.bindData(view);
        // Only the first audio is played and its cover shown; when the audio list has no entries
        // the player is left untouched.
        if (CollectionUtils.sizeOf(lessonBean.getAudios()) > 0) {
            audioPlayerWidget.playUrl(lessonBean.getAudios().get(0).getAudio());
            audioPlayerWidget.setCover(lessonBean.getAudios().get(0).getCover().getUrl());
        }
    }

    @Override
    public void onLoadResult(boolean isSuccess) {
        super.onLoadResult(isSuccess);

    }

    @Override
    public int getProgressPercent() {
        if (lessonBean != null && CollectionUtils.sizeOf(lessonBean.getAudios()) > 0) {
            // Ratio of the player's max progress to the first audio's duration, scaled to a
            // percent and truncated to int: a max progress of 45 and a duration of 180 give (45f /
            // 180) * 100 = 25.
            return (int) (( (float) audioPlayerWidget.getMaxProgress() / lessonBean.getAudios().get(0).getDuration()) * 100);
        }
        return 0;
    }

    @Override
    public boolean isCollapsible() {
        return false;
    }

    @Override
    public void onDetailLoaded(ContentNormalDetailBean contentDetail) {
        // Guards against the player view not yet being bound when the detail arrives.
        if (audioPlayerWidget != null) {
            audioPlayerWidget.setBaseDetailBean(contentDetail);
        }
    }

    @Override
    public void loadData() {
        // 评论适配器
        commentAdapter = new ReplyLessonCommentAdapter(authorUid, true);
    }
}
