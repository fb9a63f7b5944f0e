/*
 * Drives the evaluation index page under Robolectric and checks where a tap sends the user.
 * tapThrough builds the page from a given start intent and checks that the page and its
 * tap-anywhere hint stay inactive until one second of main-looper time has passed. It then taps
 * the page and returns the intent the page started. Both tests sign in first, vary only the type
 * and isSkip extras, and assert on the class and extras of the intent that comes back.
 */
package com.ixrorel.promise.activities.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.ui.profile.EditProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** After the first login the evaluation page routes on: a child's file, my profile, or home. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EvaluationIndexTest extends BackendScreenTest {

    /**
     * Returns the next intent the finished page started, or null if it started none. Callers
     * dereference it directly, so a route that starts nothing ends in an exception rather than a
     * failed equality.
     */
    Intent tapThrough(Intent start) throws Exception {
        EvaluationIndexActivity activity = Robolectric.buildActivity(EvaluationIndexActivity.class, start).setup().visible().get();
        View page = activity.findViewById(R.id.any_p_view_widget);
        TextView hint = activity.findViewById(R.id.click_any_p_con_tv);
        assertFalse(page.isEnabled());
        assertFalse(hint.isShown());
        // Advances the main looper by one second so the page's delayed work can run. The
        // assertions just above and just below pin the page's state on either side of that delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(page.isEnabled());
        // the page, and under it the hint that asks for a tap anywhere
        assertEquals("点击任意处继续", hint.getText().toString());
        Screens.assertOnScreen(page, hint);
        Screens.draw(page, "evaluation-index");
        Screens.tap(page);
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typeOneCreatesAChildFileFirst() throws Exception {
        signIn();
        // With type 1 and isSkip true, the child-file screen must receive both extras unchanged.
        // The defaults of 0 and false make a missing extra fail.
        Intent next = tapThrough(new Intent().putExtra("type", 1).putExtra("isSkip", true));
        assertEquals(CreateChildFileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(next.getBooleanExtra("isSkip", false));
    }

    @Test
    public void otherTypesGoToMyProfileOrHomeWhenSkipped() throws Exception {
        signIn();
        // For type 2, isSkip alone picks the target: without it the route is profile editing, and
        // with it set to true the route is the home IndexActivity. Each call builds a fresh page.
        assertEquals(EditProfileActivity.class.getName(),
                tapThrough(new Intent().putExtra("type", 2)).getComponent().getClassName());
        assertEquals(IndexActivity.class.getName(),
                tapThrough(new Intent().putExtra("type", 2).putExtra("isSkip", true)).getComponent().getClassName());
    }
}
