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

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.evaluation.StartEvaluationActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.util.RelationLabels;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 10: from the no-child tips, create a child's file with an avatar; the server's child joins the account and the evaluation follows. */
public class CreateChildFileTest extends P12ScreenTest {

    static void pickFirst() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.tap(dialog.findViewById(R.id.btn_ok));
    }

    @Test
    public void aCompleteFileCreatesTheChildAndOpensTheEvaluation() throws Exception {
        signIn();
        NoChildTipsActivity tips = Robolectric.buildActivity(NoChildTipsActivity.class).setup().get();
        tips.findViewById(R.id.btn_ok).performClick();
        CreateChildFileActivity activity = Robolectric.buildActivity(CreateChildFileActivity.class,
                shadowOf(tips).getNextStartedActivity()).setup().get();
        pickPicture(activity, activity.findViewById(R.id.iv_avatar_bg));
        assertEquals(View.VISIBLE, activity.avatarView.getVisibility());
        View submit = activity.findViewById(R.id.btn_submit);
        assertFalse(submit.isEnabled());

        ((EditText) activity.findViewById(R.id.edit_name)).setText("豆豆");
        activity.findViewById(R.id.btn_gender).performClick();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "女").performClick();
        activity.findViewById(R.id.btn_grade).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Screens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        assertEquals("取消 picks no grade", "", activity.gradeView.getText().toString());
        activity.findViewById(R.id.btn_grade).performClick();
        pickFirst();
        assertFalse(submit.isEnabled());
        activity.findViewById(R.id.btn_relationship).performClick();
        pickFirst();
        assertTrue(submit.isEnabled());
        submit.performClick();

        assertTrue(waitFor(activity::isFinishing));
        RecordedCall call = server.awaitCall("/promise/child/create", 1000);
        assertEquals("豆豆", call.field("name"));
        assertEquals("2", call.field("sex"));
        assertTrue(uploaded(call.field("avatar")).length > 0);
        assertEquals("1", call.field("grade"));
        String daughterFirst = RelationLabels.getDaughterRelations().get(0);
        assertEquals(String.valueOf(RelationLabels.getAllRelations().indexOf(daughterFirst)), call.field("relationShip"));
        ChildDetailBean created = UserManager.getInstance().getChild("20003");
        assertEquals("豆豆", created.getName());
        assertEquals(3, UserManager.getInstance().getChildren().size());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartEvaluationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20003", ((ChildDetailBean) next.getParcelableExtra("childBean")).getChildId());
    }
}
