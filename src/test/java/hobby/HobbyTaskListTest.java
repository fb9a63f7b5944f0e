/*
 * Drives the member's group task list against a local BackendServer. setUp scripts two tasks of
 * the day, and open scripts the child join state, opens the member group page and follows its task
 * button into HobbyTaskListActivity. Tests tap rows and check the intents the list starts. One
 * test feeds a score result back and checks that the row rebinds with an upload ring. tearDown
 * closes the page before it stops the server.
 */
package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyTaskListActivity;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.widgets.ScoreUploadProgressWidget;
import com.ixrorel.promise.ui.score.ScoreActivity;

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

import java.util.List;

import app.detail.HobbyDetailIndexFragment;

import app.http3.ApiConstants;
import app.json.GsonProvider;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/**
 * From the group page, a member's child sees the group's tasks of the day and opens one to check in and
 * score it; without a joined child the tasks only ask to join first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HobbyTaskListTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // ShadowMMKV keeps its values in a static map, so clearing it first stops stored state
        // from one test reaching the next.
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        // Request URLs are built from ApiConstants, so it is pointed at the started server before
        // any page opens; otherwise no calls would be recorded.
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        // Fresco has to be initialized before any layout holding its image views is inflated.
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // Every getTodayTask request gets these two tasks, so open waits for exactly two rows: t1
        // at position 0 (selected) and t2 at position 1 (with its own colour).
        server.answer("/group/groupTask/getTodayTask",
                "{\"tasks\": [{\"taskId\": \"t1\", \"name\": \"练字一页\", \"selected\": true, \"finishContent\": \"写满一页\"},"
                + " {\"taskId\": \"t2\", \"name\": \"背一首诗\", \"finishContent\": \"背给家长听\", \"colorSetting\": {\"colorValue\": \"#7CBF6C\"}}]}");
    }

    /**
     * Set by open so that a test can still reach the group page's upload widget after the list
     * activity is built.
     */
    private HobbyDetailActivity page;

    @After
    public void tearDown() {
        GroupPage.close();
        server.stop();
    }

    /** A member's group page (the child's join state as given) lists its tasks of the day; "查看全部2条" opens them all. */
    private HobbyTaskListActivity open(String children, RecyclerView[] list) throws Exception {
        // Answered before the page opens so that the page reads this join state on its first load.
        server.answer("/group/member/getGroupChildByUser", children);
        page = GroupPage.openAsMember();
        HobbyDetailIndexFragment home = (HobbyDetailIndexFragment) page.pagerAdapter.pages.get(0);
        // Waits until the header exists and its action button has been laid out with a nonzero
        // width, so the tap lands on a measured view.
        GroupPage.waitFor(() -> home.headerWidget != null && home.headerWidget.getTaskWidget().findViewById(R.id.btn_action).getWidth() > 0);
        Screens.tap(home.headerWidget.getTaskWidget().findViewById(R.id.btn_action));
        // The tap only records an intent, so the list activity is built from that intent to
        // receive the same extras.
        HobbyTaskListActivity activity = Robolectric.buildActivity(HobbyTaskListActivity.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        // The array acts as an out-parameter: open returns the activity, and the lambdas need an
        // effectively final holder for the list view.
        list[0] = activity.findViewById(R.id.recycler_view);
        GroupPage.waitFor(() -> list[0].getChildCount() == 2);
        Screens.draw(list[0], "group-tasks");
        return activity;
    }

    @Test
    public void childOpensATaskToScoreIt() throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        HobbyTaskListActivity activity = open("[{\"childId\": \"c1\", \"name\": \"小明\", \"memberStatus\": 2}]", list);
        // the joined child's page offers 发布动态 (a plus) at its foot
        Screens.assertOnScreen(page.uploadWidget.publishButton);
        assertEquals("发布动态", page.uploadWidget.publishButton.getContentDescription().toString());
        Screens.draw(page.uploadWidget, "group-member");
        List<RecordedCall> calls = server.calls("/group/groupTask/getTodayTask");
        // The task fetch can be recorded more than once, so only the latest call is checked for
        // group g1 and child c1.
        RecordedCall call = calls.get(calls.size() - 1);
        assertEquals("g1", call.field("groupId"));
        assertEquals("c1", call.field("childId"));

        Screens.tap(list[0].findViewHolderForAdapterPosition(1).itemView);
        Intent score = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("t2", ((TaskBean) score.getParcelableExtra("task_bean")).getTaskId());
        assertEquals("g1", score.getStringExtra("hobby_id"));
        // Row 1 holds t2, so the score intent must carry that task, the group id and position 1 so
        // its result can find its row.
        assertEquals(1, score.getIntExtra("position", -1));

        // the done task scored again with a video: its row shows the upload under way, the ring over the cover
        Screens.tap(list[0].findViewHolderForAdapterPosition(0).itemView);
        Intent again = shadowOf(activity).getNextStartedActivity();
        // Parsed with the app's own Gson so the record and covers fields map the same way a server
        // reply would.
        TaskBean uploading = GsonProvider.createGson().fromJson("{\"taskId\": \"t1\", \"name\": \"练字一页\", \"selected\": true,"
                + " \"record\": {\"score\": 5, \"taskResult\": 1}, \"covers\": {\"m\": \"http://127.0.0.1/c.jpg\"}}", TaskBean.class);
        uploading.setPosition(0);
        // Position 0 in the result sends the bean back to the first row, which rebinds with the
        // upload state.
        shadowOf(activity).receiveResult(again, Activity.RESULT_OK, new Intent().putExtra("position", 0).putExtra("task_bean", uploading));
        // Waits for the layout pass after the rebind before the row's progress widget is looked
        // up.
        GroupPage.waitFor(() -> !list[0].isLayoutRequested());
        ScoreUploadProgressWidget progress = list[0].findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.widget_score_upload_progress);
        Screens.draw(list[0], "group-task-uploading");
        Screens.assertOnScreen(progress.coverView, progress.progressBar);
    }

    @Test
    public void withoutAJoinedChildTasksAskToJoinFirst() throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        // An empty child array means no child has joined, so tapping row 0 must show the toast and
        // start nothing.
        HobbyTaskListActivity activity = open("[]", list);
        Screens.tap(list[0].findViewHolderForAdapterPosition(0).itemView);
        assertEquals("请先加入兴趣组", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
