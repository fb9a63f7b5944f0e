/*
 * Tests the fingerprint screens that precede the contract. StartFingerprintActivity shows whose
 * turn it is and completes the step when the print is tapped. ParentFingerActivity and
 * ChildFingerActivity validate the form, send the parent's profile or the child's record on a tap
 * of the print, and return RESULT_OK. Each test signs in first, so the names, gender, avatar and
 * children come from the signed-in account.
 */
package com.ixrorel.promise.ui.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.backend.RecordedCall;
import user.UserManager;

/** The fingerprint steps before the contract: the parent's and the child's. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerprintTest extends BackendScreenTest {

    @Test
    public void tappingThePrintCompletesTheStepForTheParent() throws Exception {
        signIn();
        // Step 1 is the parent's step; the prompt names the parent.
        StartFingerprintActivity activity = Robolectric.buildActivity(StartFingerprintActivity.class,
                new Intent().putExtra("step", 1)).setup().get();
        assertEquals("请约定人 乐乐妈妈 按下手印", ((TextView) activity.findViewById(R.id.tv_name)).getText().toString());
        // the avatar, the words and the print lie in the window, and a finger on the print completes it
        Screens.draw(activity.findViewById(R.id.root), "print");
        Screens.assertOnScreen(activity.findViewById(R.id.iv_avatar), activity.findViewById(R.id.tv_name));

        // Unlike the parent and child screens, this one sets its result and finishes
        // synchronously, so there is no wait.
        Screens.tap(activity.findViewById(R.id.iv_real));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theParentsPrintSavesTheProfileShownOnTheContract() throws Exception {
        signIn();
        ParentFingerActivity activity = Robolectric.buildActivity(ParentFingerActivity.class).setup().get();
        // The gender button starts from the signed-in parent's profile.
        assertEquals("女", ((TextView) activity.findViewById(R.id.btn_gender)).getText().toString());
        Screens.draw(activity.findViewById(R.id.iv_real), "parent-print");
        Screens.assertOnScreen(activity.findViewById(R.id.iv_avatar), activity.findViewById(R.id.parent_name));

        Screens.tap(activity.findViewById(R.id.iv_real));

        assertTrue(waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK));
        // The result is set once the update has been answered, so the recorded call is expected
        // within a second.
        RecordedCall call = server.awaitCall("/user/info/update", 1000);
        assertEquals("乐乐妈妈", call.field("displayName"));
        // "2" is the value sent for the 女 shown above.
        assertEquals("2", call.field("sex"));
        assertEquals(UserManager.getInstance().getUser().getAvatar().getUrl(), call.field("avatar"));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The avatar goes up as its existing URL, so no upload configuration is requested.
        assertTrue(server.calls("/upload/getUploadConfig").isEmpty());
    }

    @Test
    public void theParentMustGiveAName() throws Exception {
        signIn();
        ParentFingerActivity activity = Robolectric.buildActivity(ParentFingerActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.edit_name)).setText("");

        Screens.tap(activity.findViewById(R.id.iv_real));

        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChildsPrintUpdatesTheChildsFile() throws Exception {
        signIn();
        // The first child of the account has a grade, so its update can be sent.
        ChildDetailBean child = UserManager.getInstance().getChildren().get(0);
        ChildFingerActivity activity = Robolectric.buildActivity(ChildFingerActivity.class,
                new Intent().putExtra("childBean", child)).setup().get();
        Screens.draw(activity.findViewById(R.id.iv_real), "child-print");
        Screens.assertOnScreen(activity.findViewById(R.id.iv_avatar), activity.findViewById(R.id.parent_name));

        Screens.tap(activity.findViewById(R.id.iv_real));

        assertTrue(waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK));
        RecordedCall call = server.awaitCall("/promise/child/update", 1000);
        assertEquals(child.getChildId(), call.field("childId"));
        assertEquals(child.getName(), call.field("name"));
        assertEquals("1", call.field("sex"));
        // The grade is sent as the child's stored value, 4 here.
        assertEquals("4", call.field("grade"));
    }

    @Test
    public void aChildWithoutGradeIsNotSent() throws Exception {
        signIn();
        // The second child has no grade, so the submit is refused with a toast.
        ChildDetailBean child = UserManager.getInstance().getChildren().get(1);
        ChildFingerActivity activity = Robolectric.buildActivity(ChildFingerActivity.class,
                new Intent().putExtra("childBean", child)).setup().get();

        Screens.tap(activity.findViewById(R.id.iv_real));

        assertEquals("请选择年级", ShadowToast.getTextOfLatestToast());
        // Gives a wrongly sent request time to arrive before checking that none did.
        Thread.sleep(200);
        assertTrue(server.calls("/promise/child/update").isEmpty());
    }
}
