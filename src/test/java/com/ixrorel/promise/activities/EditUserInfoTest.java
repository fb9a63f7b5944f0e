/*
 * Checks that the profile editor sends only the fields that changed. The first test makes the
 * server answer the update with the new name, changes the name and avatar, saves, and then reads
 * the request, the stored user, the toast and the result code. The second saves with nothing
 * changed and expects a toast, no request and the screen still open.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.backend.RecordedCall;
import user.UserManager;

/** My own profile, only the changed fields go to the server; a new avatar is uploaded first. */
public class EditUserInfoTest extends BackendScreenTest {

    @Test
    public void aNewNameAndAvatarAreSentAloneAndTheAnsweredUserKept() throws Exception {
        signIn();
        // The canned answer gets the new name swapped in, so the user kept after saving is the one
        // the server replied with.
        server.answer("/user/info/update", data("user/info/update").replace("乐乐妈妈", "乐乐的妈妈"));
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();
        EditText name = activity.findViewById(R.id.edit_name);
        assertEquals("乐乐妈妈", name.getText().toString());

        name.setText("乐乐的妈妈");
        // pickPicture supplies a new image through the avatar row, which is uploaded before the
        // update is sent.
        pickPicture(activity, activity.findViewById(R.id.avatar_item));
        Screens.tap(activity.findViewById(R.id.btn_save));

        assertTrue(waitFor(activity::isFinishing));
        RecordedCall call = server.awaitCall("/user/info/update", 1000);
        assertEquals("乐乐的妈妈", call.field("displayName"));
        // Unchanged fields are left out of the request entirely, so they read as null rather than
        // as their old values.
        assertNull(call.field("sex"));
        assertNull(call.field("birthday"));
        assertTrue(uploaded(call.field("avatar")).length > 0);
        assertEquals("乐乐的妈妈", UserManager.getInstance().getUser().getDisplayName());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void savingWithoutChangesSendsNothing() throws Exception {
        signIn();
        EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity.class).setup().get();

        Screens.tap(activity.findViewById(R.id.btn_save));

        assertEquals("没有修改任何信息", ShadowToast.getTextOfLatestToast());
        // An absent request cannot be awaited, so a short pause gives any stray one time to reach
        // the server.
        Thread.sleep(200);
        assertTrue(server.calls("/user/info/update").isEmpty());
        assertFalse(activity.isFinishing());
    }
}
