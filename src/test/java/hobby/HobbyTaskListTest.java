package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyTaskListActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.task.TaskBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.ui.score.ScoreActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/**
 * Job 55: a member's child sees the group's tasks of the day and opens one to check in and score
 * it; without a joined child the tasks only ask to join first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class HobbyTaskListTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        server.answer("/group/groupTask/getTodayTask",
                "{\"tasks\": [{\"taskId\": \"t1\", \"name\": \"练字一页\"}, {\"taskId\": \"t2\", \"name\": \"背一首诗\"}]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private HobbyTaskListActivity open(HobbyChildBean child, RecyclerView[] list) throws Exception {
        HobbyBean hobby = new HobbyBean();
        hobby.setGroupId("g1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HobbyTaskListActivity.class);
        intent.putExtra("hobby", hobby);
        intent.putExtra("child", child);
        HobbyTaskListActivity activity = Robolectric.buildActivity(HobbyTaskListActivity.class, intent).setup().get();
        list[0] = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list[0].getAdapter().getItemCount() == 2);
        assertEquals(2, list[0].getAdapter().getItemCount());
        list[0].measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list[0].layout(0, 0, 1080, 8000);
        return activity;
    }

    @Test
    public void childOpensATaskToScoreIt() throws Exception {
        HobbyChildBean child = new HobbyChildBean();
        child.childId = "c1";
        RecyclerView[] list = new RecyclerView[1];
        HobbyTaskListActivity activity = open(child, list);
        RecordedCall call = server.awaitCall("/group/groupTask/getTodayTask", 1000);
        assertEquals("g1", call.field("groupId"));
        assertEquals("c1", call.field("childId"));

        list[0].findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent score = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScoreActivity.class.getName(), score.getComponent().getClassName());
        assertEquals("t2", ((TaskBean) score.getParcelableExtra("task_bean")).getTaskId());
        assertEquals("g1", score.getStringExtra("hobby_id"));
        assertEquals(1, score.getIntExtra("position", -1));
    }

    @Test
    public void withoutAJoinedChildTasksAskToJoinFirst() throws Exception {
        RecyclerView[] list = new RecyclerView[1];
        HobbyTaskListActivity activity = open(null, list);
        list[0].findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("请先加入兴趣组", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
