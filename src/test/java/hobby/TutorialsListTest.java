package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.TutorialsDetailActivity;
import com.ixrorel.promise.activities.hobby.TutorialsListActivity;
import com.ixrorel.promise.beans.TutorialsBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/**
 * Job 56: a group's learning topics list from the backend stand-in; a topic opens its detail, and
 * the owner deletes one only after confirming.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class TutorialsListTest {

    private BackendServer server;
    private TutorialsListActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        server.answer("/group/subject/getGroupSubjectList", "{\"list\": ["
                + "{\"subjectId\": \"s1\", \"groupId\": \"g1\", \"subjectName\": \"握笔姿势\", \"introduce\": \"三指握笔\"},"
                + "{\"subjectId\": \"s2\", \"groupId\": \"g1\", \"subjectName\": \"横竖撇捺\", \"introduce\": \"基本笔画\"}],"
                + " \"cursor\": 2, \"hasMore\": false, \"total\": 2}");
        server.answer("/group/subject/deleteSubject", "true");
        HobbyBean hobby = new HobbyBean();
        hobby.setGroupId("g1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TutorialsListActivity.class);
        intent.putExtra("hobby", hobby);
        intent.putExtra("owner", true);
        activity = Robolectric.buildActivity(TutorialsListActivity.class, intent).setup().get();
        RecordedCall call = call("/group/subject/getGroupSubjectList");
        assertNotNull(call);
        assertEquals("g1", call.field("groupId"));
        list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RecordedCall call(String path) throws InterruptedException {
        waitFor(() -> !server.calls(path).isEmpty());
        return server.awaitCall(path, 1000);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void topicOpensItsDetail() {
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(TutorialsDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("s2", ((TutorialsBean) open.getParcelableExtra("tutorials")).getSubjectId());
    }

    @Test
    public void ownerDeletesATopicAfterConfirming() throws Exception {
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("asks first", dialog);
        assertEquals(0, server.calls("/group/subject/deleteSubject").size());
        dialog.findViewById(R.id.btn_ok).performClick();

        RecordedCall delete = call("/group/subject/deleteSubject");
        assertEquals("g1", delete.field("groupId"));
        assertEquals("s1", delete.field("subjectId"));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
