/*
 * Drives PoetryRoutineFragment through a PoetryViewModel scoped to its host activity, fed with an
 * activity detail parsed from a JSON template, and reads back the task button and the current
 * poem. The template sets the activity status and the second poem's status; the first poem is
 * fixed. The swap test taps refresh, waits for the recorded call to "/activity/poem/change", and
 * then checks that only the current entry of the poem list was replaced.
 */
package app.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.poetry.PoetryBean;
import com.ixrorel.promise.fragments.poetry.PoetryViewModel;

import org.junit.Test;
import org.robolectric.Robolectric;

import app.activity2.ActivityDetailBean;
import app.util.GsonUtils;
import standin.backend.RecordedCall;
import user.UserManager;

/** Poetry contest rules: the task button by the poem's status, and swapping the poem of the day. */
public class PoemRulesTest extends BackendScreenTest {

    /**
     * The first %d is activityStatus and the second is P902's status; with nowIndex 2 of total 2,
     * the fragment takes the second entry, P902, as its current poem.
     */
    private static final String DETAIL = "{\"activityId\":\"A80\",\"activityStatus\":%d,\"progress\":{\"finish\":0,\"nowIndex\":2,\"total\":2},"
            + "\"poemInfoResponseList\":[{\"poemId\":\"P901\",\"name\":\"春晓\",\"status\":3,\"poemInfo\":\"春眠不觉晓\"},"
            + "{\"poemId\":\"P902\",\"name\":\"咏鹅\",\"status\":%d,\"poemInfo\":\"鹅鹅鹅\"}]}";

    /**
     * The view model is taken from the host activity, so setting share here reaches the fragment's
     * model; commitNow attaches the fragment before the value is set, and idling the main looper
     * lets the layout run before assertions.
     */
    private PoetryRoutineFragment routine(int activityStatus, int poemStatus) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PoetryViewModel viewModel = new ViewModelProvider(host).get(PoetryViewModel.class);
        PoetryRoutineFragment fragment = new PoetryRoutineFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        viewModel.getShare().setValue(GsonUtils.gson.fromJson(String.format(DETAIL, activityStatus, poemStatus), ActivityDetailBean.class));
        org.robolectric.shadows.ShadowLooper.idleMainLooper(); // the frame that lays the page out
        return fragment;
    }

    @Test
    public void theTaskButtonFollowsThePoemsStatusWhileTheContestRuns() throws Exception {
        signIn();
        // Trace: activity status 1 with poem status 4 gives an enabled submit button; poem status
        // 5 keeps the button but disables it with other text; activity status 2 hides it.
        PoetryRoutineFragment fragment = routine(1, 4);
        assertEquals("咏鹅", fragment.viewModel.getPoetry().getValue().getName());
        assertEquals("提交任务", fragment.doTaskButton.getText().toString());
        assertTrue(fragment.doTaskButton.isEnabled());

        fragment = routine(1, 5);
        assertEquals("此任务明天才可提交", fragment.doTaskButton.getText().toString());
        assertFalse(fragment.doTaskButton.isEnabled());

        fragment = routine(2, 4);
        assertEquals(View.GONE, fragment.doTaskButton.getVisibility());
    }

    @Test
    public void thePoemOfTheDayIsSwappedInPlace() throws Exception {
        signIn();
        PoetryRoutineFragment fragment = routine(1, 4);
        Screens.tap(fragment.currentTaskWidget.findViewById(R.id.btn_refresh));
        // awaitCall waits up to 5000 ms; the call's fields must name the activity and the current
        // child.
        RecordedCall call = server.awaitCall("/activity/poem/change", 5000);
        assertEquals("A80", call.field("activityId"));
        assertEquals(UserManager.getInstance().getCurrentChild().getChildId(), call.field("childId"));
        assertTrue(waitFor(() -> "静夜思".equals(fragment.viewModel.getPoetry().getValue().getName())));
        ActivityDetailBean detail = fragment.viewModel.getShare().getValue();
        // Trace: after the swap the second entry is P903 while the first stays P901, so the
        // current poem is replaced in place and the rest of the list is kept.
        assertEquals("P903", detail.getPoemInfoResponseList().get(1).getPoemId());
        assertEquals("P901", detail.getPoemInfoResponseList().get(0).getPoemId());
        assertEquals("静夜思", fragment.currentTaskWidget.poetryName.getText().toString());
    }
}
