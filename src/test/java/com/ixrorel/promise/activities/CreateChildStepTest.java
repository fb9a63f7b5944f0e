package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import deeplink.DeepLinkRouter;

/** Job 9: the onboarding wizard's step page (deep link /l/c/t) starts the child's task list and closes once it is saved. */
public class CreateChildStepTest extends P12ScreenTest {

    @Test
    public void theTaskStepOpensTheTaskListAndEndsWithIt() throws Exception {
        signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/l/c/t"));
        CreateChildStepActivity step = Robolectric.buildActivity(CreateChildStepActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        step.findViewById(R.id.btn_start).performClick();

        ShadowActivity.IntentForResult tasks = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(CreateTaskActivity.class.getName(), tasks.intent.getComponent().getClassName());
        assertTrue(tasks.intent.getBooleanExtra("isStep", false));
        assertEquals("20001", ((ChildDetailBean) tasks.intent.getParcelableExtra("child")).getChildId());
        shadowOf(step).receiveResult(tasks.intent, Activity.RESULT_OK, new Intent());
        assertTrue(step.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(step).getResultCode());
    }
}
