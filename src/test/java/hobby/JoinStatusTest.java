/*
 * Checks the join status list reached from the member group page. setUp scripts three children in
 * states 0, 1 and 2, registers matching ids with UserManager, taps the page's children button and
 * builds JoinStatusActivity from the started intent. Tests read each row's button through the
 * button helper, then check the join intent, the cancel button and leaving, which sends a request
 * only after the dialog is confirmed.
 */
package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.JoinStatusActivity;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.hobby.join.JoinHobbyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/**
 * A group join status, opened from the group page: each of the user's children shows whether it
 * is out of the group (0), has applied (1: its button is disabled) or is a member (2), and a tap joins or
 * leaves after confirmation; cancel closes the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JoinStatusTest {

    private BackendServer server;
    /**
     * Set in setUp and shared by both tests.
     */
    private JoinStatusActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        Fresco.initialize(RuntimeEnvironment.getApplication());

        // Three children of the account, one out of the group, one applied, one a member: the
        // group page offers their join status.
        server.answer("/group/member/getGroupChildByUser", "[{\"childId\": \"c0\", \"name\": \"孩子0\", \"memberStatus\": 0},"
                + " {\"childId\": \"c1\", \"name\": \"孩子1\", \"memberStatus\": 1},"
                + " {\"childId\": \"c2\", \"name\": \"孩子2\", \"memberStatus\": 2}]");
        // The account's own children carry only ids c0 to c2, matching the server's rows.
        List<ChildDetailBean> mine = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ChildDetailBean child = new ChildDetailBean();
            child.childId = "c" + i;
            mine.add(child);
        }
        UserManager.getInstance().setChildren(mine);
        HobbyDetailActivity page = GroupPage.openAsMember();
        View status = page.findViewById(R.id.btn_children);
        // The children button shows once the page has loaded, so the tap waits for it.
        GroupPage.waitFor(() -> status.getVisibility() == View.VISIBLE);
        Screens.tap(status);
        activity = Robolectric.buildActivity(JoinStatusActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        list = activity.findViewById(R.id.recycler_view);
        // Three visible rows mean the scripted reply has been bound.
        GroupPage.waitFor(() -> list.getChildCount() == 3);
        Screens.draw(list, "join-status");
    }

    @After
    public void tearDown() {
        GroupPage.close();
        server.stop();
    }

    /**
     * Fails with the row number if the holder is missing, checks that the name and button are on
     * screen, then returns the button.
     */
    private TextView button(int row) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row, holder);
        Screens.assertOnScreen(holder.itemView.findViewById(R.id.tv_name), holder.itemView.findViewById(R.id.btn_join));
        return holder.itemView.findViewById(R.id.btn_join);
    }

    @Test
    public void eachStateShowsItsButtonAndAnswersItsClick() throws Exception {
        assertEquals("加入", button(0).getText().toString());
        assertEquals("申请中", button(1).getText().toString());
        assertEquals("退出", button(2).getText().toString());

        assertFalse("an application is pending", button(1).isEnabled());

        Screens.tap(button(0));
        Intent join = shadowOf(activity).getNextStartedActivity();
        assertEquals(JoinHobbyActivity.class.getName(), join.getComponent().getClassName());
        // Row 0 holds c0, so the join intent carries position 0 and that child as a
        // HobbyChildBean.
        assertEquals(0, join.getIntExtra("position", -1));
        assertEquals("c0", ((HobbyChildBean) join.getParcelableExtra("child")).getChildId());

        // Cancel closes the list without any further step.
        Screens.tap(activity.findViewById(R.id.btn_cancel));
        GroupPage.waitFor(activity::isFinishing);
        assertTrue("cancel closes the list", activity.isFinishing());
    }

    @Test
    public void memberLeavesOnlyAfterConfirmingAndCanJoinAgain() throws Exception {
        Screens.tap(button(2));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("asks first", dialog);
        // No output call may go out before the confirmation is tapped.
        assertEquals(0, server.calls("/group/app/output").size());
        Screens.tap(dialog.findViewById(R.id.btn_ok));

        RecordedCall call = server.awaitCall("/group/app/output", 5000);
        assertEquals("g1", call.field("groupId"));
        assertEquals("c2", call.field("childId"));
        // Leaving resets row 2 to the out-of-group state, so its button reads 加入 again; each poll
        // also re-checks that the row is on screen.
        GroupPage.waitFor(() -> "加入".contentEquals(button(2).getText()));
        assertEquals("加入", button(2).getText().toString());
    }
}
