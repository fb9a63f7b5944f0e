/*
 * Drives EditChildFileActivity for the first child of the signed-in account against the local
 * backend from BackendScreenTest. It checks what the screen shows, what it sends to the update and
 * delete endpoints, and what it leaves in UserManager and the activity result. Each test signs in
 * first, because the child comes from the signed-in user's list.
 */
package com.ixrorel.promise.ui.editChild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.RecordedCall;
import user.UserManager;

/** Edit a child's file, or delete the child. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditChildFileTest extends BackendScreenTest {

    /**
     * Passes the child as the "child" extra and runs setup, so the views are created and visible
     * before a test reads them.
     */
    EditChildFileActivity open(ChildDetailBean child) {
        return Robolectric.buildActivity(EditChildFileActivity.class, new Intent().putExtra("child", child)).setup().get();
    }

    @Test
    public void savingSendsTheFileAndKeepsTheServersAnswer() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getChildren().get(0);
        // The canned update answer has its name swapped to 乐乐宝. The name stored afterwards
        // therefore comes from the server's reply.
        server.answer("/promise/child/update", data("promise/child/update").replace("\"乐乐\"", "\"乐乐宝\""));
        EditChildFileActivity activity = open(child);
        EditText name = activity.findViewById(R.id.edit_name);
        assertEquals(child.getName(), name.getText().toString());
        assertEquals("男", ((TextView) activity.findViewById(R.id.btn_gender)).getText().toString());
        Screens.draw(name, "edit-child-file");
        Screens.assertOnScreen(name, activity.gradeText, activity.relationshipText, activity.findViewById(R.id.btn_right));

        name.setText("乐乐宝");
        Screens.tap(activity.findViewById(R.id.btn_submit));

        // The test waits for the page to finish before reading the recorded request. Grade travels
        // as a string, hence String.valueOf.
        assertTrue(waitFor(activity::isFinishing));
        RecordedCall call = server.awaitCall("/promise/child/update", 1000);
        assertEquals(child.getChildId(), call.field("childId"));
        assertEquals("乐乐宝", call.field("name"));
        assertEquals(String.valueOf(child.getGrade()), call.field("grade"));
        assertEquals("乐乐宝", UserManager.getInstance().getChild(child.getChildId()).getName());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void aChildWhoseRelationIsOtherShowsIt() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getChildren().get(0);
        child.setRelationShip(0); // 其他, the first of all relations

        EditChildFileActivity activity = open(child);

        assertEquals("其他", activity.relationshipText.getText().toString());
    }

    @Test
    public void deletingAfterConfirmationRemovesTheChild() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getChildren().get(0);
        EditChildFileActivity activity = open(child);

        // The right button only opens a confirmation dialog. The empty call list shows nothing is
        // sent until 确定 is tapped.
        Screens.tap(activity.findViewById(R.id.btn_right));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(server.calls("/promise/child/del").isEmpty());
        Screens.tap(findByText(dialog.getWindow().getDecorView(), "确定"));

        assertTrue(waitFor(activity::isFinishing));
        assertEquals(child.getChildId(), server.awaitCall("/promise/child/del", 1000).field("childId"));
        assertNull(UserManager.getInstance().getChild(child.getChildId()));
        // One child is left on the account after the delete.
        assertEquals(1, UserManager.getInstance().getChildren().size());
    }

    @Test
    public void onlyTheGuardianWhoCreatedTheChildMayDeleteIt() throws Exception {
        signIn();
        ChildDetailBean child = UserManager.getInstance().getChildren().get(0);
        // With userType 2 the right button is absent from the view hierarchy, so findViewById
        // returns null rather than a hidden view.
        child.setUserType(2);
        assertNull(open(child).findViewById(R.id.btn_right));
    }
}
