package com.ixrorel.promise.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.activities.evaluation.EvaluationIndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.backend.RecordedCall;
import user.UserManager;

/** Job 3: log in with the phone number and the SMS code. */
public class VerifySmsCodeTest extends P12ScreenTest {

    VerifySmsCodeActivity open() {
        return Robolectric.buildActivity(VerifySmsCodeActivity.class,
                new Intent().putExtra("phone", "13800000001")).setup().get();
    }

    @Test
    public void theSixthDigitLogsInAndLoadsTheUsersSettings() throws Exception {
        VerifySmsCodeActivity activity = open();

        activity.codeInput.editText.setText("246810");

        assertTrue(waitFor(activity::isFinishing));
        RecordedCall login = server.awaitCall("/user/login/mobile", 1000);
        assertEquals("13800000001", login.field("mobile"));
        assertEquals("246810", login.field("smsCode"));
        assertEquals(1, server.calls("/promise/user/config/getUserConfig").size());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("demo-access-token-10001", UserManager.getInstance().getUser().getAccessToken());
        assertEquals(1, UserManager.getInstance().getAbTest().getAbTest().getType());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewUserGoesOnToTheEvaluation() throws Exception {
        server.answer("/user/login/mobile", data("user/login/mobile").replace("\"isNewUser\": false", "\"isNewUser\": true"));
        VerifySmsCodeActivity activity = open();

        activity.codeInput.editText.setText("246810");

        assertTrue(waitFor(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvaluationIndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", -1));
    }

    @Test
    public void fewerThanSixDigitsSendNothing() throws Exception {
        VerifySmsCodeActivity activity = open();

        activity.codeInput.editText.setText("24681");

        Thread.sleep(300);
        assertTrue(server.calls("/user/login/mobile").isEmpty());
        assertFalse(activity.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }
}
