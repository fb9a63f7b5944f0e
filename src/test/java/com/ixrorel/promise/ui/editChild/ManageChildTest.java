/*
 * Reaches ManageChildActivity the way a user does, from the friends circle's manage button. It
 * checks the list loaded from the local backend, the stop-guarding flow with its confirmation, and
 * the activities a row and the add button start. Both tests expect the signed-in account to hold
 * two children, 20001 and 20002. openFromTheCircle is static so other tests can reuse the same
 * route.
 */
package com.ixrorel.promise.ui.editChild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.CreateChildFileActivity;
import com.ixrorel.promise.activities.GroupNewsActivity;
import com.ixrorel.promise.fragments.index.group.IndexGroupTest;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.RecordedCall;
import user.UserManager;

/** The user's children, reached by the friends circle's manage button: stop guarding one, open one, add one. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ManageChildTest extends BackendScreenTest {

    /**
     * Builds the screen from the very intent the circle started, so whatever extras the circle
     * puts on it arrive as in the app. The class-name check fails early if the button opened
     * something else.
     */
    static ManageChildActivity openFromTheCircle() {
        GroupNewsActivity circle = IndexGroupTest.openCircle();
        Screens.tap(IndexGroupTest.fragmentOf(circle).manageButton);
        Intent open = shadowOf(circle).getNextStartedActivity();
        assertEquals(ManageChildActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(ManageChildActivity.class, open).setup().get();
    }

    @Test
    public void stopGuardingAChildAfterConfirmingTakesItOffTheListAndTheAccount() throws Exception {
        signIn();
        ManageChildActivity activity = openFromTheCircle();
        RecyclerView list = activity.findViewById(R.id.recycler_view2);
        // Two rows are expected. The load request asks for userId 10001 with type "2,3,4".
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 2));
        RecordedCall load = server.awaitCall("/promise/child/getChildByUserIdAll", 1000);
        assertEquals("10001", load.field("userId"));
        assertEquals("2,3,4", load.field("type"));
        // The second row's holder exists only once the list has laid it out, so the test waits for
        // it before reading its views.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        Screens.draw(list, "children");
        TextView name = row.findViewById(R.id.tv_name);
        TextView master = row.findViewById(R.id.tv_master);
        Screens.assertOnScreen(row.findViewById(R.id.iv_avatar), name, master);
        assertEquals("果果", name.getText().toString());
        assertEquals("乐乐妈妈的宝贝", master.getText().toString());

        Screens.tap(row.findViewById(R.id.btn_quit));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(findByText(dialog, "确定不再守护果果吗？") != null);
        // No call before confirming means the quit button alone only opens the dialog.
        assertTrue(server.calls("/promise/childAuth/outFamily").isEmpty());
        Screens.tap(findByText(dialog, "确定"));

        // 20002 is 果果, the row at position 1. After the answer, both the adapter and the account
        // drop it, leaving 20001.
        assertEquals("20002", server.awaitCall("/promise/childAuth/outFamily", 1000).field("childId"));
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        assertEquals(1, UserManager.getInstance().getChildren().size());
        assertEquals("20001", UserManager.getInstance().getChildren().get(0).getChildId());
    }

    @Test
    public void aRowOpensTheChildsPageAndTheAddButtonOpensChildCreation() throws Exception {
        signIn();
        ManageChildActivity activity = openFromTheCircle();
        RecyclerView list = activity.findViewById(R.id.recycler_view2);
        // Waiting for position 1 ensures both rows are bound before the first is tapped.
        assertTrue(waitFor(() -> list.findViewHolderForAdapterPosition(1) != null));

        Screens.tap(list.findViewHolderForAdapterPosition(0).itemView);
        Intent page = shadowOf(activity).getNextStartedActivity();
        // The tapped row at position 0 hands its child, 20001, to the child page as the "bean"
        // extra.
        assertEquals("com.ixrorel.promise.activities.ChildDynamicActivity", page.getComponent().getClassName());
        assertEquals("20001", ((ChildDetailBean) page.getParcelableExtra("bean")).getChildId());

        Screens.tap(activity.findViewById(R.id.btn_add_child));
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(CreateChildFileActivity.class.getName(), add.getComponent().getClassName());
        // The add button asks for child creation with isStep set to true.
        assertTrue(add.getBooleanExtra("isStep", false));
    }
}
