/*
 * Two Robolectric tests of HobbyCreateActivity against a local BackendServer, with Fresco set up
 * and native graphics on so Screens can draw views and check their on-screen bounds. The edit test
 * registers replies for the task list, the group update and the task save, then opens the editor
 * from HobbyManageActivity's edit button by building it from the recorded intent. It renames the
 * group, picks the joining rule, saves, and checks the fields of both requests and the RESULT_OK
 * result that carries the renamed group. The create test opens the form from
 * HobbyListManageListActivity, taps save with the fields filled one at a time, reads each toast,
 * and checks that no createGroup request was recorded.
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

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyCreateActivity;
import com.ixrorel.promise.activities.hobby.HobbyListManageListActivity;
import com.ixrorel.promise.activities.hobby.HobbyManageActivity;
import com.ixrorel.promise.activities.task.TaskMarketActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;


import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/**
 * From the group's manage page the owner edits its name and joining rule (and may add tasks
 * from the market), which updates the group and then saves its tasks; a new group, from "my
 * groups", needs a name, a description and a cover before anything is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HobbyCreateTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        // Port 0 lets the server choose a free port, and its scheme and host go into ApiConstants
        // so every request made by the app under test reaches it.
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        // Done in setUp, before any activity is built, so Fresco is ready when a layout first uses
        // it.
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void ownerEditsTheGroupFromItsManagePageThenItsTasksAreSaved() throws Exception {
        // Replies are registered before any activity is built because the editor requests the
        // group's tasks while it starts. This reply has one category holding one task, which is
        // why the task list is later awaited at exactly one child.
        server.answer("/group/groupTask/getGroupAllTask", "[{\"name\": \"每日\", \"tasks\": [{\"taskId\": \"t1\", \"name\": \"练字一页\"}]}]");
        server.answer("/group/app/updateGroup", "{\"groupId\": \"g1\", \"groupName\": \"硬笔书法\", \"permission\": 1}");
        server.answer("/group/groupTask/saveAll", "null");
        HobbyBean hobby = new HobbyBean();
        hobby.setGroupId("g1");
        hobby.setGroupName("书法小组");
        hobby.setIntroduce("每天练一页字");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HobbyManageActivity.class);
        intent.putExtra("hobby", hobby);
        // setup() drives the manage page through create, start and resume with the group passed in
        // the "hobby" extra.
        HobbyManageActivity manage = Robolectric.buildActivity(HobbyManageActivity.class, intent).setup().get();
        Screens.tap(manage.findViewById(R.id.btn_edit));
        // Robolectric does not start the next activity by itself. The editor is built from the
        // intent that the edit tap recorded, so the extras the manage page put in reach it
        // unchanged.
        HobbyCreateActivity activity = Robolectric.buildActivity(HobbyCreateActivity.class,
                shadowOf(manage).getNextStartedActivity()).setup().get();
        // The prefilled name shows the editor received the group passed in. The title check below
        // also confirms it opened in edit mode.
        assertEquals("书法小组", ((EditText) activity.findViewById(R.id.input_name)).getText().toString());
        Screens.await(() -> !server.calls("/group/groupTask/getGroupAllTask").isEmpty());
        android.view.ViewGroup taskList = activity.findViewById(R.id.association_list_view);
        Screens.await(() -> taskList.getChildCount() == 1);
        Screens.draw(taskList, "hobby-edit");
        Screens.assertOnScreen(taskList.getChildAt(0));
        assertEquals("编辑资料", ((android.widget.TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // The tap only records an intent for TaskMarketActivity, which is never built, so the task
        // list stays as it was.
        Screens.tap(activity.findViewById(R.id.btn_add_new_task));
        assertEquals(TaskMarketActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((EditText) activity.findViewById(R.id.input_name)).setText("硬笔书法");
        // Choosing this joining rule is what makes the update request below carry permission "1".
        Screens.tap(activity.findViewById(R.id.btn_permission_need));
        Screens.tap(activity.findViewById(R.id.btn_save));
        // The test waits on saveAll, which the save tap triggers after updateGroup, so both calls
        // have arrived before either recording is read with its 1000 ms limit.
        Screens.await(() -> !server.calls("/group/groupTask/saveAll").isEmpty());

        RecordedCall update = server.awaitCall("/group/app/updateGroup", 1000);
        assertEquals("g1", update.field("groupId"));
        assertEquals("硬笔书法", update.field("groupName"));
        assertEquals("1", update.field("permission"));
        RecordedCall tasks = server.awaitCall("/group/groupTask/saveAll", 1000);
        assertEquals("g1", tasks.field("groupId"));
        // The editor finishes itself after saving. The result must be RESULT_OK with a "hobby"
        // extra holding the new name, which the manage page reads back.
        Screens.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        HobbyBean result = shadowOf(activity).getResultIntent().getParcelableExtra("hobby");
        assertNotNull(result);
        assertEquals("硬笔书法", result.getGroupName());
    }

    @Test
    public void aNewGroupFromMyGroupsNeedsNameDescriptionAndCover() throws Exception {
        // The save button takes one tap per 500 ms, hence the waits between the taps.
        HobbyListManageListActivity groups = Robolectric.buildActivity(HobbyListManageListActivity.class).setup().get();
        // As with the manage page, the create tap only records the intent, and the form is built
        // from it next.
        Screens.tap(groups.findViewById(R.id.btn_create));
        HobbyCreateActivity activity = Robolectric.buildActivity(HobbyCreateActivity.class,
                shadowOf(groups).getNextStartedActivity()).setup().get();
        // the sheet: its close button and title over the cover, the inputs and their hints, 保存 at its foot
        EditText name = activity.findViewById(R.id.input_name), description = activity.findViewById(R.id.input_description);
        Screens.draw(name, "hobby-create");
        Screens.assertOnScreen(activity.findViewById(R.id.btn_close), activity.findViewById(R.id.tv_title), activity.findViewById(R.id.iv_cover),
                name, description, activity.findViewById(R.id.btn_create_customize_task));
        assertEquals("兴趣组名称", name.getHint().toString());
        assertEquals("兴趣组介绍", description.getHint().toString());
        // With both inputs empty the name is reported first, and the checks go name, then
        // description, then cover, one toast per tap.
        Screens.tap(activity.findViewById(R.id.btn_save));
        assertEquals("请输入名字", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.input_name)).setText("围棋社");
        // Real time has to pass for the tap guard, and 600 ms clears it. A shorter pause would
        // swallow the tap, and the latest toast would still be the previous message.
        Thread.sleep(600);
        Screens.tap(activity.findViewById(R.id.btn_save));
        assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.input_description)).setText("周末对弈");
        Thread.sleep(600);
        Screens.tap(activity.findViewById(R.id.btn_save));
        assertEquals("请输入封面", ShadowToast.getTextOfLatestToast());
        // Running the main looper's queued work makes sure nothing posted by the third tap could
        // still send createGroup before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, server.calls("/group/app/createGroup").size());
        Screens.tap(activity.findViewById(R.id.btn_close));
        // Advancing the main looper's clock by a second lets any delayed work posted by the close
        // tap run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(activity.isFinishing());
    }
}
