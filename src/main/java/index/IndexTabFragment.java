package index;

import android.content.Intent;
import android.view.View;

import app.fragment.BaseFragment;

import java.util.List;
import java.util.Map;

/**
 * Both hooks do nothing by default, so each tab overrides only the hooks it needs.
 */
public abstract class IndexTabFragment extends BaseFragment {

    /**
     * 分发分享共享元素
     */
    public void dispatchSharedElements(Intent startIntent, List<String> sharedNames, Map<String, View> sharedElements) {

    }

    public void onPrepare() {

    }

    /**
     * Called by the index when the tab is left (true) or entered again (false); a tab playing
     * media pauses and resumes it here.
     */
    public void switchPlayback(boolean playback) {

    }
}
