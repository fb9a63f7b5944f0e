/*
 * Walks the create-child form from the no-child tips screen through to the evaluation screen. The
 * test picks an avatar and checks that the submit button stays disabled until name, gender, grade
 * and relation are all filled, along with the layout and hints. It then submits and reads the
 * create request, the user's updated children and the next started screen. pickFirst confirms the
 * latest picker dialog as it first appears, which is how grade and relation are chosen.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.evaluation.StartEvaluationActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.util.RelationLabels;
import standin.backend.RecordedCall;
import user.UserManager;

/** From the no-child tips, create a child's file with an avatar; the server's child joins the account and the evaluation follows. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateChildFileTest extends BackendScreenTest {

    /**
     * Confirms the latest dialog without moving it, so its initial choice is taken; for the grade
     * that comes out as grade 1 in the request.
     */
    static void pickFirst() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Idling first runs pending main-thread work so the dialog is ready before its OK button
        // is tapped.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.tap(dialog.findViewById(R.id.btn_ok));
    }

    @Test
    public void aCompleteFileCreatesTheChildAndOpensTheEvaluation() throws Exception {
        signIn();
        NoChildTipsActivity tips = Robolectric.buildActivity(NoChildTipsActivity.class).setup().get();
        Screens.tap(tips.findViewById(R.id.btn_ok));
        CreateChildFileActivity activity = Robolectric.buildActivity(CreateChildFileActivity.class,
                shadowOf(tips).getNextStartedActivity()).setup().get();
        // pickPicture feeds an image through the avatar tap; the avatar view becomes visible once
        // it holds one.
        pickPicture(activity, activity.findViewById(R.id.iv_avatar_bg));
        assertEquals(View.VISIBLE, activity.avatarView.getVisibility());
        View submit = activity.findViewById(R.id.btn_submit);
        // Only the avatar is set so far, so submit must still be disabled.
        assertFalse(submit.isEnabled());
        // the top bar heads the form; each row says what it takes; 保存 shows once
        Screens.draw(submit, "create-child-file");
        int[] bar = new int[2];
        int[] avatar = new int[2];
        activity.topBar.getLocationInWindow(bar);
        activity.findViewById(R.id.iv_avatar_bg).getLocationInWindow(avatar);
        // getLocationInWindow fills [x, y], so index 1 is the top edge; the bar's bottom must sit
        // at or above the avatar's top.
        assertTrue("the top bar heads the form", bar[1] + activity.topBar.getHeight() <= avatar[1]);
        assertEquals("请输入孩子的名字", activity.nameEdit.getHint().toString());
        assertEquals("请选择性别", activity.genderView.getHint().toString());
        Screens.assertOnScreen(activity.topBar, activity.nameEdit, activity.birthdayView, activity.relationView);
        assertEquals(View.GONE, activity.findViewById(R.id.btn_submit_view).getVisibility());

        ((EditText) activity.findViewById(R.id.edit_name)).setText("豆豆");
        Screens.tap(activity.genderView);
        // The gender choice is found by its text inside the dialog's window, since no view id is
        // used for it.
        Screens.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女"));
        Screens.tap(activity.gradeView);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Cancelling the grade dialog must leave the grade empty; the following tap then picks it
        // for real.
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertEquals("取消 picks no grade", "", activity.gradeView.getText().toString());
        Screens.tap(activity.gradeView);
        pickFirst();
        // With the grade set but no relation, the button is still disabled, so relation is a
        // required field too.
        assertFalse(submit.isEnabled());
        Screens.tap(activity.relationView);
        pickFirst();
        assertTrue(submit.isEnabled());
        Screens.draw(submit, "create-child-file-filled");
        Screens.tap(submit);

        assertTrue(waitFor(activity::isFinishing));
        RecordedCall call = server.awaitCall("/promise/child/create", 1000);
        assertEquals("豆豆", call.field("name"));
        // The female choice is sent as sex 2.
        assertEquals("2", call.field("sex"));
        // The avatar field holds an address whose uploaded bytes must be non-empty, so the picture
        // was uploaded as part of creating the child.
        assertTrue(uploaded(call.field("avatar")).length > 0);
        assertEquals("1", call.field("grade"));
        String daughterFirst = RelationLabels.getDaughterRelations().get(0);
        // The relation is sent as its index in the full relation list, not in the daughter list:
        // here, the position of the first daughter relation within getAllRelations.
        assertEquals(String.valueOf(RelationLabels.getAllRelations().indexOf(daughterFirst)), call.field("relationShip"));
        // 20003 is the id the server gives the new child; it joins the children signIn loaded,
        // making three in all.
        ChildDetailBean created = UserManager.getInstance().getChild("20003");
        assertEquals("豆豆", created.getName());
        assertEquals(3, UserManager.getInstance().getChildren().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartEvaluationActivity.class.getName(), next.getComponent().getClassName());
        // The evaluation screen receives the created child carrying the server's id.
        assertEquals("20003", ((ChildDetailBean) next.getParcelableExtra("childBean")).getChildId());
    }
}
