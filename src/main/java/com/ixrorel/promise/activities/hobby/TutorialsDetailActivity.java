/*
 * Shows one learning topic of a group by choosing a voice, video or picture fragment and placing
 * it in the layout container. shouldInitData reads both extras first and stops the data step when
 * there is no topic. initData then picks the fragment, checking audio first, then video, then
 * pictures, and commits it at once. The group is passed only to the voice fragment.
 */
package com.ixrorel.promise.activities.hobby;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.BaseActivity;

import app.detail.ImageTutorialFragment;
import app.detail.VideoTutorialFragment;
import app.detail.VoiceTutorialFragment;

/**
 * 辅导详情: started with the group ("hobby") and one of its learning topics ("tutorials"); a topic
 * with audio is shown as voice, else one with videos as video, else as pictures.
 */
public class TutorialsDetailActivity extends BaseActivity {

    private HobbyBean hobby;
    private TutorialsBean tutorial;

    @Override
    public int getLayoutId() {
        return R.layout.activity_tutorials_detail;
    }

    @Override
    public boolean shouldInitData() {
        hobby = getIntent().getParcelableExtra("hobby");
        // Only the topic is checked for null. The group may be missing, and it is then passed on
        // as null.
        tutorial = getIntent().getParcelableExtra("tutorials");
        return tutorial != null;
    }

    @Override
    public String getPageTitle() {
        return "辅导详情";
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
        Fragment fragment;
        // Audio wins over video. A topic with both audios and videos is shown as voice, and one
        // with empty lists for both falls through to pictures.
        if (tutorial.getAudios() != null && !tutorial.getAudios().isEmpty()) {
            fragment = VoiceTutorialFragment.newInstance(tutorial, hobby);
        } else if (tutorial.getVideos() != null && !tutorial.getVideos().isEmpty()) {
            fragment = VideoTutorialFragment.newInstance(tutorial);
        } else {
            fragment = ImageTutorialFragment.newInstance(tutorial);
        }
        // commitNow runs the replace before initData returns, so the fragment is attached at once
        // rather than queued.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.layout_container, fragment)
                .commitNow();
    }

    @Override
    public void initListeners() {
    }

    @Override
    public void onClick(View v) {
    }
}
