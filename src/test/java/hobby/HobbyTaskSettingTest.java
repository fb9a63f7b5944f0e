package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyTaskSettingActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;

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
 * Job 55: the owner sets the group's daily tasks; the whole list is saved at once and an empty
 * list is never saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class HobbyTaskSettingTest {

    private BackendServer server;
    private HobbyTaskSettingActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        server.answer("/group/groupTask/getGroupAllTask", "[{\"name\": \"每日\", \"tasks\": ["
                + "{\"taskId\": \"t1\", \"name\": \"练字一页\", \"taskType\": 0},"
                + "{\"taskId\": \"t2\", \"name\": \"背一首诗\", \"taskType\": 0}]}]");
        server.answer("/group/groupTask/saveAll", "null");
        HobbyBean hobby = new HobbyBean();
        hobby.setGroupId("g1");
        hobby.setGroupName("书法小组");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HobbyTaskSettingActivity.class);
        intent.putExtra("hobby", hobby);
        activity = Robolectric.buildActivity(HobbyTaskSettingActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.rv_activity);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("g1", server.awaitCall("/group/groupTask/getGroupAllTask", 1000).field("groupId"));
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

    private void delete(int row) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void removingATaskSavesTheWholeList() throws Exception {
        delete(1);
        activity.findViewById(R.id.btn_save).performClick();
        RecordedCall save = server.awaitCall("/group/groupTask/saveAll", 5000);
        assertNotNull(save);
        assertEquals("g1", save.field("groupId"));
        assertTrue(save.field("json").contains("t1"));
        assertFalse(save.field("json").contains("t2"));
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmptyListIsNotSaved() throws Exception {
        delete(1);
        delete(0);
        activity.findViewById(R.id.btn_save).performClick();
        assertEquals("至少要添加一项任务哦", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(0, server.calls("/group/groupTask/saveAll").size());
    }
}
