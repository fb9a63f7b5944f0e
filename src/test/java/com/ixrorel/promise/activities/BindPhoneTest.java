/*
 * Drives the phone-binding flow against the local test server. askForACode fills the bind screen,
 * agrees to the terms and taps next; the tests then inspect the SMS request and the code screen
 * started for a result. The first test swaps RxJava's computation scheduler for a TestScheduler
 * only while the code screen is built, so its countdown can be jumped by 60 seconds. The second
 * checks that backing out of the code screen leaves the bind screen open, and the third that no
 * SMS is sent before the terms are agreed.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import standin.backend.RecordedCall;
import user.UserManager;

/** After a WeChat sign-in, bind a phone number with an SMS code (sent again after the countdown). */
public class BindPhoneTest extends BackendScreenTest {

    @Test
    public void anAgreedElevenDigitNumberGetsACodeAndTheCodeBindsIt() throws Exception {
        // askForACode has already waited until a result-expecting start was recorded, so the SMS
        // call and the started intent can be read at once.
        BindPhoneActivity bind = askForACode();
        RecordedCall sms = server.awaitCall("/user/secure/sendSms", 1000);
        assertEquals("13900000002", sms.field("mobile"));
        // getNextStartedActivityForResult takes the recorded start off the list, unlike the peek
        // used in askForACode.
        ShadowActivity.IntentForResult verify = shadowOf(bind).getNextStartedActivityForResult();
        assertEquals(VerifyCodeActivity.class.getName(), verify.intent.getComponent().getClassName());
        assertEquals("13900000002", verify.intent.getStringExtra("number"));

        TestScheduler clock = new TestScheduler();
        // The handler is in place only while the screen is built, so anything the screen schedules
        // on the computation scheduler during setup runs on this virtual clock; reset restores the
        // default for the rest of the test.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        VerifyCodeActivity code = Robolectric.buildActivity(VerifyCodeActivity.class, verify.intent).setup().get();
        RxJavaPlugins.reset();
        // Advancing the virtual clock by 60 seconds fires the pending timer steps at once; idling
        // the main looper then runs the updates they posted before the label is read.
        clock.advanceTimeBy(60, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再次发送", code.timeView.getText().toString());
        // Tapping the label after the countdown asks for a second SMS, so two calls are recorded,
        // the second to the same number.
        Screens.tap(code.timeView);
        assertTrue(waitFor(() -> server.calls("/user/secure/sendSms").size() == 2));
        assertEquals("13900000002", server.calls("/user/secure/sendSms").get(1).field("mobile"));
        // Typing the code is the only trigger here, with no submit tap, so the screen must send
        // the bind request and finish on its own.
        code.codeInput.editText.setText("135790");

        assertTrue(waitFor(code::isFinishing));
        assertEquals(1, server.calls("/user/secure/bindMobile").size());
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        assertEquals("13900000002", UserManager.getInstance().getUser().getMobile());
        assertTrue(UserManager.getInstance().getUser().isBindMobile());
    }

    @Test
    public void backOnTheCodeScreenLeavesTheBindScreenOpen() throws Exception {
        BindPhoneActivity bind = askForACode();
        ShadowActivity.IntentForResult verify = shadowOf(bind).getNextStartedActivityForResult();
        VerifyCodeActivity code = Robolectric.buildActivity(VerifyCodeActivity.class, verify.intent).setup().get();

        // the phone's back key: the code screen has no back button of its own
        code.onBackPressed();

        assertTrue(code.isFinishing());
        // The code screen's result, whatever back left it as, is handed to the bind screen as its
        // onActivityResult would receive it.
        shadowOf(bind).receiveResult(verify.intent, shadowOf(code).getResultCode(), shadowOf(code).getResultIntent());
        assertFalse(bind.isFinishing());
    }

    /** A user without a phone types 13900000002, agrees to the terms and taps 下一步: the code screen is asked for. */
    private BindPhoneActivity askForACode() throws Exception {
        signIn();
        // The bind flag and number are cleared on the shared user so the screen sees a user with
        // no phone bound.
        UserManager.getInstance().getUser().setBindMobile(false);
        UserManager.getInstance().getUser().setMobile("");
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.edit_input)).setText("13900000002");
        // Tapping the agreement text marks the terms agreed; the third test skips this tap and
        // expects nothing to be sent.
        Screens.tap(bind.findViewById(R.id.tv_agreement));

        Screens.tap(bind.findViewById(R.id.fl_next));

        // The start comes after asynchronous work, so it is polled for; peek leaves the recorded
        // start for the caller to take.
        assertTrue(waitFor(() -> shadowOf(bind).peekNextStartedActivityForResult() != null));
        return bind;
    }

    @Test
    public void nothingIsSentBeforeTheTermsAreAgreed() throws Exception {
        signIn();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        ((EditText) bind.findViewById(R.id.edit_input)).setText("13900000002");

        Screens.tap(bind.findViewById(R.id.fl_next));

        // An absent request cannot be awaited, so a fixed pause gives any stray request time to
        // reach the server first.
        Thread.sleep(200);
        assertTrue(server.calls("/user/secure/sendSms").isEmpty());
    }
}
