package com.ixrorel.promise.activities.evaluation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;

import user.UserManager;

/** Job 14: the evaluation starts on the web for parents with web access, else on the local page. */
public class StartEvaluationTest extends P12ScreenTest {

    Intent start() {
        ChildDetailBean child = UserManager.getInstance().getChildren().get(0);
        StartEvaluationActivity activity = Robolectric.buildActivity(StartEvaluationActivity.class,
                new Intent().putExtra("childBean", child)).setup().get();
        activity.findViewById(R.id.start_eva_bt).performClick();
        return shadowOf(activity).getNextStartedActivity();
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
}
