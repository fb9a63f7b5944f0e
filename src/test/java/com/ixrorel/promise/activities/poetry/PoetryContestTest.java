package com.ixrorel.promise.activities.poetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixrorel.promise.P12ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.poetry.PoetryRoutineFragment;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 80: the poetry contest opens on the child's poem of the day, with the contest's rules. */
public class PoetryContestTest extends P12ScreenTest {

    @Test
    public void theContestOpensOnThePoemOfTheDay() throws Exception {
        signIn();
        String childId = UserManager.getInstance().getCurrentChild().getChildId();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PoetryDetailActivity.class)
                .putExtra("activeId", "A80").putExtra("childId", childId);
        PoetryDetailActivity page = Robolectric.buildActivity(PoetryDetailActivity.class, intent).setup().get();
        for (int i = 0; i < 100 && (page.viewModel.getShare().getValue() == null || page.viewModel.getComments().getValue() == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        RecordedCall call = server.calls("/activity/poem/get").get(0);
        assertEquals("A80", call.field("activityId"));
        assertEquals(childId, call.field("childId"));
        assertEquals("A80", server.calls("/activity/activity/getActivity").get(0).field("activityId"));

        PoetryRoutineFragment routine = (PoetryRoutineFragment) page.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof PoetryRoutineFragment).findFirst().get();
        assertTrue(waitFor(() -> page.viewModel.getPoetry().getValue() != null));
        assertEquals("P902", page.viewModel.getPoetry().getValue().getPoemId());
        assertEquals("咏鹅", routine.currentTaskWidget.poetryName.getText().toString());
        assertEquals("提交任务", routine.doTaskButton.getText().toString());
    }
}
