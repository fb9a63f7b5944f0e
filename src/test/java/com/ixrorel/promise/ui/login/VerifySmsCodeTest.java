package com.ixrorel.promise.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.evaluation.EvaluationIndexActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import standin.backend.RecordedCall;
import user.UserManager;

/** Log in with the phone number and the SMS code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifySmsCodeTest extends BackendScreenTest {

    /**
     * Virtual clock for the countdown: time moves only on advanceTimeBy, so the 60 seconds pass at
     * once.
     */
    final TestScheduler clock = new TestScheduler();

    /** The login page sends the code for the number and opens the code page (its countdown on the test clock or not). */
    VerifySmsCodeActivity open(boolean onClock) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.phoneInput.setText("13800000001");
        Screens.tap(login.nextButton);
        // The code page can be built only after the login page has started it, so waitFor polls
        // until that intent exists.
        assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
        // Drops the login page's sendSms call, so later awaitCall and calls() counts see only what
        // the code page sends.
        server.clearCalls();
        if (onClock) {
            // The handler is installed just around the page's setup, so only schedulers picked up
            // while the page is created use the test clock.
            RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        }
        VerifySmsCodeActivity page = Robolectric.buildActivity(VerifySmsCodeActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // RxJavaPlugins is process-wide, so it is reset at once to keep the handler out of
        // everything that follows.
        RxJavaPlugins.reset();
        return page;
    }

    @Test
    public void afterTheCountdownTheCodeIsSentAgainAndBackLeaves() throws Exception {
        VerifySmsCodeActivity activity = open(true);
        // While counting down, the timer text is disabled and cannot resend.
        assertFalse(activity.timerText.isEnabled());

        // Moves the test clock past the whole 60 s countdown, and idling the main looper then runs
        // what the countdown posted there.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("重新获取验证码", activity.timerText.getText().toString());
        Screens.tap(activity.timerText);
        // The resend goes to the number typed on the login page, 13800000001.
        assertEquals("13800000001", server.awaitCall("/user/secure/sendSms", 3000).field("mobile"));
        // A resend starts a new countdown, which disables the timer again.
        assertTrue(waitFor(() -> !activity.timerText.isEnabled()));

        Screens.draw(activity.timerText, "verify-sms");
        Screens.tap(activity.findViewById(R.id.iv_back));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theSixthDigitLogsInAndLoadsTheUsersSettings() throws Exception {
        VerifySmsCodeActivity activity = open(false);

        // All six digits set at once are enough to log in; no button is tapped.
        activity.codeInput.editText.setText("246810");

        assertTrue(waitFor(activity::isFinishing));
        RecordedCall login = server.awaitCall("/user/login/mobile", 1000);
        assertEquals("13800000001", login.field("mobile"));
        assertEquals("246810", login.field("smsCode"));
        // Exactly one settings request follows the login.
        assertEquals(1, server.calls("/promise/user/config/getUserConfig").size());
        assertTrue(UserManager.getInstance().isLoggedIn());
        assertEquals("demo-access-token-10001", UserManager.getInstance().getUser().getAccessToken());
        assertEquals(1, UserManager.getInstance().getAbTest().getAbTest().getType());
        // An existing user gets RESULT_OK and no further screen is started.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aNewUserGoesOnToTheEvaluation() throws Exception {
        server.answer("/user/login/mobile", data("user/login/mobile").replace("\"isNewUser\": false", "\"isNewUser\": true"));
        VerifySmsCodeActivity activity = open(false);

        activity.codeInput.editText.setText("246810");

        assertTrue(waitFor(activity::isFinishing));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EvaluationIndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", -1));
    }

    @Test
    public void fewerThanSixDigitsSendNothing() throws Exception {
        VerifySmsCodeActivity activity = open(false);

        activity.codeInput.editText.setText("24681");

        // There is no event to wait for, so a fixed sleep gives a stray login request time to
        // arrive before the test checks that none did.
        Thread.sleep(300);
        assertTrue(server.calls("/user/login/mobile").isEmpty());
        assertFalse(activity.isFinishing());
        assertFalse(UserManager.getInstance().isLoggedIn());
    }
}
