package com.ixrorel.promise.activities.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.ixrorel.promise.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.store.ShadowMMKV;
import standin.backend.BackendServer;

/** Job 20: a new custom task is sent to the server only once it has a description, a category and an icon. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class CustomTaskCreateTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = P11Backend.start();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /** The save button drops a second tap within its debounce window (wall clock), so taps are spaced. */
    static String toastAfterClick(View view) throws InterruptedException {
        Thread.sleep(600);
        ShadowToast.reset();
        view.performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void saveAsksForEachMissingPartInTurnAndSendsNothing() throws Exception {
        server.answer("/promise/category/getTaskCategory", "[{\"categoryId\":3,\"name\":\"学习\"},{\"categoryId\":5,\"name\":\"运动\"}]");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateCustomizeTaskActivity.class)
                .putExtra("name", "跳绳");
        CreateCustomizeTaskActivity activity = Robolectric.buildActivity(CreateCustomizeTaskActivity.class, intent).setup().visible().get();
        View save = activity.findViewById(R.id.btn_save);

        assertEquals("请输入任务描述", toastAfterClick(save));

        activity.descriptionInput.setText("每天跳绳100下");
        assertEquals("请选择\"所属类别\"", toastAfterClick(save));

        // the categories come from the server; tapping the second one picks it
        P11Backend.idleUntil(() -> activity.tagList.getChildCount() >= 2);
        activity.tagList.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(5, activity.task.getCategoryId());
        assertEquals("请选择一个图标", toastAfterClick(save));

        assertTrue(server.calls("/promise/task/create").isEmpty());
    }
}
