package com.ixrorel.promise.activities.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.CreateChildStepActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import user.UserManager;

/** Job 14: the evaluation starts on the web for parents with web access, else on the local page; skipping goes on with the wizard. */
public class StartEvaluationTest extends P12ScreenTest {

    Intent tap(int button) {
        ChildDetailBean child = UserManager.getInstance().getChildren().get(0);
        StartEvaluationActivity activity = Robolectric.buildActivity(StartEvaluationActivity.class,
                new Intent().putExtra("childBean", child)).setup().get();
        activity.findViewById(button).performClick();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    Intent start() {
        return tap(R.id.start_eva_bt);
    }

    @Test
    public void theEvaluationOpensOnTheWebOrLocallyByTheUsersAuth() throws Exception {
        signIn();
        Intent web = start();
        assertEquals("com.ixrorel.promise.web.EvaluationWebActivity", web.getComponent().getClassName());
        assertEquals("20001", ((ChildDetailBean) web.getParcelableExtra("childBean")).getChildId());
        assertEquals(1, web.getIntExtra("status", -1));
        assertEquals(0, web.getIntExtra("type", -1));

        UserManager.getInstance().getUser().auth.userType = 2;
        assertEquals("com.ixrorel.promise.ui.LocalActivity", start().getComponent().getClassName());
    }

    @Test
    public void skippingOpensTheWizardsTaskStepForTheChild() throws Exception {
        signIn();
        Intent step = tap(R.id.skip_eva_bt);
        assertEquals(CreateChildStepActivity.class.getName(), step.getComponent().getClassName());
        assertEquals(1, step.getIntExtra("step", 0));
        assertEquals("20001", ((ChildDetailBean) step.getParcelableExtra("child")).getChildId());
    }
}
