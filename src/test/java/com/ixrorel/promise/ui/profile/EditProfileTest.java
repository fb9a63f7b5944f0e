/*
 * A new parent's profile page, opened with type 1 and the first child, gets a picked avatar, a
 * name and the woman icon, then is saved. The test checks the update request's fields, the display
 * name stored on the user, the toast, and that StartEvaluationActivity follows for the same child.
 */
package com.ixrorel.promise.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.evaluation.StartEvaluationActivity;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import standin.backend.RecordedCall;
import user.UserManager;

/** For a new user: fill in my profile (avatar, name, sex) after the child's file, then start the child's evaluation. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditProfileTest extends BackendScreenTest {

    @Test
    public void aNewParentSavesAvatarNameAndSexThenEvaluatesTheChild() throws Exception {
        signIn();
        server.answer("/user/info/update", data("user/info/update").replace("乐乐妈妈", "豆豆妈妈"));
        ChildDetailBean child = UserManager.getInstance().getChildren().get(0);
        EditProfileActivity activity = Robolectric.buildActivity(EditProfileActivity.class,
                new Intent().putExtra("type", 1).putExtra("childBean", child)).setup().get();

        // pickPicture from the base class supplies a picture through the avatar background's tap.
        pickPicture(activity, activity.findViewById(R.id.iv_avatar_bg));
        ((EditText) activity.findViewById(R.id.edit_name)).setText("豆豆妈妈");
        Screens.tap(activity.findViewById(R.id.iv_woman));
        Screens.draw(activity.nameInput, "edit-profile");
        Screens.assertOnScreen(activity.findViewById(R.id.iv_back));
        Screens.tap(activity.findViewById(R.id.btn_next));

        assertTrue(waitFor(activity::isFinishing));
        RecordedCall call = server.awaitCall("/user/info/update", 1000);
        assertEquals("豆豆妈妈", call.field("displayName"));
        // The woman icon sends sex "2".
        assertEquals("2", call.field("sex"));
        // The avatar field must point to an upload with at least one byte.
        assertTrue(uploaded(call.field("avatar")).length > 0);
        assertEquals("豆豆妈妈", UserManager.getInstance().getUser().getDisplayName());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(StartEvaluationActivity.class.getName(), next.getComponent().getClassName());
        // Compared by child id, since the extra comes back as a parceled copy.
        assertEquals(child.getChildId(), ((ChildDetailBean) next.getParcelableExtra("childBean")).getChildId());
    }
}
