/*
 * Tests the join form and the bulletin editor against a local BackendServer. One test reaches
 * JoinHobbyActivity from the member group page. Another builds the form directly from an intent
 * carrying a HobbyBean with a chosen permission. Each test taps submit, waits for the recorded
 * request and checks its fields, then checks that the activity finishes with RESULT_OK and the
 * extras it hands back. The local waitFor polls with real sleeps between looper advances so that
 * server replies can arrive.
 */
package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.hobby.SetBulletinActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.ui.hobby.join.JoinHobbyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/**
 * Joining a group or applying to one from the join form, and an administrator
 * setting the group's bulletin, with the requests going to the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(application = com.ixrorel.promise.Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class JoinHobbyTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // The stored values are cleared and ApiConstants is pointed at the new server, so each
        // test starts empty and its requests are recorded.
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
    }

    @After
    public void tearDown() {
        GroupPage.close();
        server.stop();
    }

    /**
     * The permission value selects the form: with 1, the button reads 申请加入 and opens the apply
     * form.
     */
    private static HobbyBean hobby(String id, int permission) {
        HobbyBean hobby = new HobbyBean();
        hobby.setGroupId(id);
        hobby.setGroupName("小组" + id);
        hobby.setPermission(permission);
        return hobby;
    }

    /**
     * Gives the child id c7, which the join request must carry.
     */
    private static ChildDetailBean child() {
        ChildDetailBean child = new ChildDetailBean();
        child.childId = "c7";
        child.name = "小明";
        return child;
    }

    /**
     * Builds the form directly with type 1, list position 3 and the hobby and child beans, without
     * going through the group page.
     */
    private static JoinHobbyActivity openJoin(HobbyBean hobby) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), JoinHobbyActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("position", 3);
        intent.putExtra("hobby", hobby);
        intent.putExtra("child", child());
        return Robolectric.buildActivity(JoinHobbyActivity.class, intent).setup().get();
    }

    /**
     * Runs at most 100 rounds of a 50 ms real sleep plus 300 ms of main looper time, so it gives
     * up after about 5 s. It returns silently, leaving the failure to the next assertion.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
    }

    @Test
    public void openGroupIsJoinedFromTheGroupPageWithTheOnlyChild() throws Exception {
        // the group page's 加入, for the account's one child
        com.ixrorel.promise.activities.hobby.HobbyDetailActivity group = GroupPage.openAsMember();
        // The account's only child is set before the join tap, so the form opens for that child.
        UserManager.getInstance().setChildren(java.util.Collections.singletonList(child()));
        android.view.View join = group.findViewById(R.id.btn_join);
        // Waits until the page has loaded far enough to show its join button.
        GroupPage.waitFor(() -> join.isShown());
        Screens.tap(join);
        JoinHobbyActivity activity = Robolectric.buildActivity(JoinHobbyActivity.class, shadowOf(group).getNextStartedActivity()).setup().get();
        // One second of looper time lets the form bind the group before its texts are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.draw(activity.findViewById(R.id.btn_join), "join");
        Screens.assertOnScreen(activity.findViewById(R.id.tv_title), activity.findViewById(R.id.tv_name), activity.findViewById(R.id.btn_join));
        // The title comes from the group page's data for g1, not from a bean built here.
        assertEquals("书法小组", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("加入", ((TextView) activity.findViewById(R.id.btn_join)).getText().toString());
        Screens.tap(activity.findViewById(R.id.btn_join));

        RecordedCall call = server.awaitCall("/group/member/createMember", 5000);
        assertEquals("g1", call.field("groupId"));
        assertEquals("c7", call.field("childId"));
        // The form closes only after the createMember call has been recorded.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // the group page passes no list position: the form hands back -1
        assertEquals(-1, shadowOf(activity).getResultIntent().getIntExtra("position", 0));
    }

    @Test
    public void approvedGroupAsksForAReasonAndSendsItAsAnApplication() throws Exception {
        JoinHobbyActivity activity = openJoin(hobby("g2", 1));
        assertEquals("申请加入", ((TextView) activity.findViewById(R.id.btn_join)).getText().toString());
        Screens.tap(activity.findViewById(R.id.btn_join));
        // The tap swaps in the apply form; idling the looper lets that happen before input_content
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        EditText reason = activity.findViewById(R.id.input_content);
        assertNotNull("the apply form replaced the join form", reason);
        reason.setText("孩子喜欢下棋");
        Screens.tap(activity.findViewById(R.id.btn_submit));

        RecordedCall call = server.awaitCall("/group/invite/applyGroupInvite", 5000);
        assertEquals("g2", call.field("groupId"));
        assertEquals("孩子喜欢下棋", call.field("inviteContent"));
        // An application must go only to applyGroupInvite; no createMember call may be recorded.
        assertTrue(server.calls("/group/member/createMember").isEmpty());
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void bulletinIsSavedAndHandedBackToTheGroupScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetBulletinActivity.class);
        intent.putExtra("id", "g1");
        intent.putExtra("bulletin", "旧公告");
        // The group id and current bulletin arrive as extras, and the input is expected to start
        // filled with the old text.
        ActivityController<SetBulletinActivity> controller = Robolectric.buildActivity(SetBulletinActivity.class, intent).setup();
        SetBulletinActivity activity = controller.get();
        EditText input = activity.findViewById(R.id.input_bulletin);
        assertEquals("旧公告", input.getText().toString());
        input.setText("周六上午十点集合");
        Screens.tap(activity.findViewById(R.id.btn_save));

        RecordedCall call = server.awaitCall("/group/app/updateGroupAnnouncement", 5000);
        assertEquals("g1", call.field("groupId"));
        assertEquals("周六上午十点集合", call.field("announcement"));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result intent carries the new text under bulletin so the group screen can show it
        // without a refetch.
        assertEquals("周六上午十点集合", shadowOf(activity).getResultIntent().getStringExtra("bulletin"));
    }
}
