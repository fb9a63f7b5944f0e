package com.ixrorel.promise.activities.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.MemberBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 60: the system notification list, opened from the Messages tab, shows the backend's notifications. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class NotificationListTest {

    private BackendServer server;
    private ActivityController<SystemMessageActivity> controller;

    @Before
    public void start() throws Exception {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        Fresco.initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private static TextView text(RecyclerView list, int row, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row, holder);
        return holder.itemView.findViewById(id);
    }

    @Test
    public void theSystemListShowsItsNotifications() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SystemMessageActivity.class);
        controller = Robolectric.buildActivity(SystemMessageActivity.class, intent).setup();
        RecyclerView list = controller.get().findViewById(R.id.recyclerview);
        for (int i = 0; i < 100 && server.calls("/message/v2/message/getMessageList").isEmpty(); i++) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 4000);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        RecordedCall call = server.awaitCall("/message/v2/message/getMessageList", 5000);
        assertNotNull(call);
        assertEquals("1", call.field("msgType"));
        assertEquals("1", call.field("page"));
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("活动通知", text(list, 0, R.id.tv_title).getText().toString());
        assertEquals("周末亲子阅读活动开始报名", text(list, 0, R.id.tv_content).getText().toString());
        assertEquals("版本更新", text(list, 1, R.id.tv_title).getText().toString());
    }
}
