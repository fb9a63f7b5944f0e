/*
 * Plays a tutorial's audio in a voice player under the shared tutorial header, using the hobby's
 * covers as artwork when a hobby is supplied. The hobby travels beside the tutorial in the
 * arguments. The player is resumed, paused and destroyed along with the fragment.
 */
package app.detail;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.widgets.VoicePlayerWidget;

public class VoiceTutorialFragment extends TutorialsBaseFragment {

    public final static String ARG_HOBBY = "hobby";

    public VoicePlayerWidget voicePlayer;

    public HobbyBean hobby;

    @Override
    public void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tutorials_detail_voice;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // hobby is null when none was passed, and then no cover is set.
            hobby = getArguments().getParcelable(ARG_HOBBY);
        }
    }

    @Override
    public void prepareView(@NonNull View view) {
        super.prepareView(view);
        voicePlayer = view.findViewById(R.id.widget_voice_player);
    }

    @Override
    public void bindEvents(@NonNull View view) {
        super.bindEvents(view);
        // The audio list is handed over as is, and the player handles its contents.
        voicePlayer.setVoices(tutorial.getAudios());
        if (hobby != null && hobby.getCovers() != null) {
            voicePlayer.setCover(hobby.getCovers());
        }
    }

    @Override
    public void bindData(@NonNull View view) {

    }

    @Override
    public void onDestroy() {
        // The player is released before the fragment's own destroy step runs.
        voicePlayer.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        voicePlayer.resume();
    }

    @Override
    public void onPause() {
        // Playback pauses before super.onPause, and resumes only after super.onResume has run.
        voicePlayer.pause();
        super.onPause();
    }

    /**
     * Both beans go into the arguments. ARG_TUTORIALS is read by the base class, and ARG_HOBBY by
     * onCreate here.
     */
    public static VoiceTutorialFragment newInstance(TutorialsBean tutorial, HobbyBean hobby) {
        VoiceTutorialFragment fragment = new VoiceTutorialFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(ARG_TUTORIALS, tutorial);
        bundle.putParcelable(ARG_HOBBY, hobby);
        fragment.setArguments(bundle);
        return fragment;
    }
}
