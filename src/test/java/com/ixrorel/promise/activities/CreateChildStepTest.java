/*
 * Follows the onboarding wizard from its task step to its reward step. A deep link routed through
 * DeepLinkRouter on a bare host yields the step page's intent. The page's start button opens the
 * task list for a result, with isStep set and the child 20001 attached. Saving the recommended
 * tasks posts them all and starts the step page again, now titled for rewards, whose start button
 * opens the exchange screen.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.task.CreateTaskActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import com.ixrorel.promise.ui.reward.CreateExchangeActivity;

import deeplink.DeepLinkRouter;
import standin.backend.RecordedCall;

/** The onboarding wizard's step page (deep link /l/c/t) starts the child's task list; once it is saved the wizard goes on to its reward step. */
public class CreateChildStepTest extends BackendScreenTest {

    @Test
    public void savingTheTaskListLeadsToTheRewardStep() throws Exception {
        signIn();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The /l/c/t path selects the wizard's task step.
        new DeepLinkRouter(host).routeUri(Uri.parse("ixrorel-promise://app/l/c/t"));
        CreateChildStepActivity step = Robolectric.buildActivity(CreateChildStepActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        Screens.tap(step.findViewById(R.id.btn_start));

        ShadowActivity.IntentForResult tasks = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(CreateTaskActivity.class.getName(), tasks.intent.getComponent().getClassName());
        assertTrue(tasks.intent.getBooleanExtra("isStep", false));
        assertEquals("20001", ((ChildDetailBean) tasks.intent.getParcelableExtra("child")).getChildId());
        // the task list offers the recommended tasks; saving them leads to the wizard's reward step
        CreateTaskActivity list = Robolectric.buildActivity(CreateTaskActivity.class, tasks.intent).setup().visible().get();
        // The wait only gives the recommended rows time to arrive; its result is not asserted, and
        // the recommend request is checked right after instead.
        waitFor(() -> list.adapter.getDataCount() == 2);
        assertEquals("20001", server.awaitCall("/promise/task/getRecommendTask", 1000).field("childId"));
        Screens.tap(list.findViewById(R.id.btn_next));
        // The next step is started asynchronously, so it is polled for before the save call is
        // read.
        waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
        RecordedCall save = server.awaitCall("/promise/personTask/saveAll", 1000);
        assertEquals("20001", save.field("childId"));
        // The saved tasks go as one JSON string field, which must contain the task id r2.
        assertTrue(save.field("json").contains("\"taskId\":\"r2\""));
        ShadowActivity.IntentForResult next = shadowOf(list).getNextStartedActivityForResult();
        // The task list starts the same step activity again, and the intent it passes is what
        // makes the page show the reward step.
        CreateChildStepActivity rewards = Robolectric.buildActivity(CreateChildStepActivity.class, next.intent).setup().get();
        assertEquals("制定奖励标准", rewards.titleText.getText().toString());
        Screens.tap(rewards.findViewById(R.id.btn_start));
        assertEquals(CreateExchangeActivity.class.getName(),
                shadowOf(rewards).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
