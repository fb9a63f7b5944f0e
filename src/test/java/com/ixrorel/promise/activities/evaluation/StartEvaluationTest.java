/*
 * Checks where the start-evaluation page sends a signed-in user. tap builds the page for the
 * account's first child, taps one button and returns the next started intent; start is that helper
 * applied to the start button. The first test changes the user's auth type to 2 between two
 * starts, which moves the route from the web page to LocalActivity. The second test taps skip. The
 * third takes the long way from the home tabs through the Me tab to the local page, its JavaScript
 * bridge and the redo dialog.
 */
package com.ixrorel.promise.activities.evaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.ui.LocalActivity;
import com.ixrorel.promise.activities.CreateChildStepActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.album.PersonIndexFragment;
import index.IndexFragment;
import user.UserManager;

/** The evaluation starts on the web for parents with web access, else on the local page; skipping goes on with the wizard. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartEvaluationTest extends BackendScreenTest {

    /**
     * Takes the first child UserManager holds, so it must run after signIn has filled the account.
     * Each call builds a new activity, which lets one test start twice.
     */
    Intent tap(int button) {
        ChildDetailBean child = UserManager.getInstance().getChildren().get(0);
        StartEvaluationActivity activity = Robolectric.buildActivity(StartEvaluationActivity.class,
                new Intent().putExtra("childBean", child)).setup().get();
        Screens.tap(activity.findViewById(button));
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
        // The web page receives the child as a parcelable, together with status 1 and type 0. The
        // defaults of -1 make a missing extra fail instead of pass.
        assertEquals("20001", ((ChildDetailBean) web.getParcelableExtra("childBean")).getChildId());
        assertEquals(1, web.getIntExtra("status", -1));
        assertEquals(0, web.getIntExtra("type", -1));

        // Setting userType to 2 on the live user object changes the route for the next start
        // without signing in again.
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

    @Test
    public void theMeTabsEvaluationOpensTheLocalPageForAUserOfType2() throws Exception {
        signIn();
        UserManager.getInstance().getUser().auth.userType = 2;
        // The reGetEvaluation reply is set before anything asks for it, so the redo at the end of
        // the test loads index.html from the app's assets.
        server.answer("/promise/evaluation/reGetEvaluation", "{\"url\": \"file:///android_asset/create_answer/index.html\", \"status\": 0}");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        IndexFragment tabs = (IndexFragment) index.fragment;
        // Item 4 of the bottom navigation is the Me tab here, and the cast to PersonIndexFragment
        // below depends on that.
        Screens.tap(tabs.bottomNavigation.items.get(4));
        PersonIndexFragment me = (PersonIndexFragment) tabs.mineFragment;
        // The evaluation row is tapped only after the Me tab has loaded its current child.
        assertTrue(waitFor(() -> me.currentChild != null));
        Screens.tap(me.getView().findViewById(R.id.tv_evaluation));
        // A one-element array lets the lambda keep the intent it found, because captured locals
        // must be effectively final. Each poll takes the next started intent, so intents for other
        // activities are consumed and passed over until a LocalActivity one appears.
        Intent[] opened = new Intent[1];
        assertTrue(waitFor(() -> (opened[0] = shadowOf(index).getNextStartedActivity()) != null
                && LocalActivity.class.getName().equals(opened[0].getComponent().getClassName())));

        // the child's evaluation is done (status 1): the local result page, which asks for the child
        LocalActivity local = Robolectric.buildActivity(LocalActivity.class, opened[0]).setup().get();
        assertTrue(waitFor(() -> shadowOf(local.webView).getLastLoadedUrl() != null));
        assertEquals("file:///android_asset/create_answer/result.html", shadowOf(local.webView).getLastLoadedUrl());
        assertFalse(local.isFinishing());
        // Calls the jsGetChildInfo handler the way the web side would, with rightText 重新测评 (redo
        // evaluation) and callback id cb-1. The next two checks expect the title bar's right text
        // to be set and the JavaScript sent back to carry the child's name.
        local.webView.new NativeSide().callHandler("jsGetChildInfo", "{\"rightText\":\"重新测评\"}", "cb-1");
        assertTrue(waitFor(() -> "重新测评".contentEquals(local.rightText.getText())));
        assertTrue(shadowOf(local.webView).getLastEvaluatedJavascript().contains("乐乐"));
        Screens.draw(local.webView, "local-evaluation");
        // (a WebView's frame is set by its Chromium provider, which Robolectric lacks: it stays 0x0 here)
        Screens.assertOnScreen(local.rightText);

        // redo: confirmed in the dialog, the evaluation starts again in the page
        Screens.tap(local.rightText);
        // Finds the dialog's 测评 button by its text. The redo then calls reGetEvaluation with the
        // child's id, and the reply set above points the page back at index.html.
        Screens.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "测评"));
        assertEquals("20001", server.awaitCall("/promise/evaluation/reGetEvaluation", 5000).field("childId"));
        assertTrue(waitFor(() -> shadowOf(local.webView).getLastLoadedUrl().endsWith("index.html")));
    }
}
