package com.ixrorel.promise.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

/** Job 60: the message centre (deep link /c/x) lists the likes and comments on the user's moments from the backend. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class FriendsCircleMessageTest {

    private BackendServer server;
    private ActivityController<FriendsCircleMessageActivity> controller;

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
    public void theMessageCentreListsTheNotifications() throws Exception {
        controller = Robolectric.buildActivity(FriendsCircleMessageActivity.class).setup();
        RecyclerView list = controller.get().findViewById(R.id.recycler_view);

        RecordedCall call = server.awaitCall("/message/v2/message/getMessageListByMsgTypes", 5000);
        assertNotNull(call);
        assertEquals("3,4", call.field("msgTypes"));
        assertEquals("1", call.field("page"));
        for (int i = 0; i < 250 && (list.getAdapter() == null || list.getAdapter().getItemCount() < 2); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(4000, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("小明妈妈", text(list, 0, R.id.tv_name).getText().toString());
        assertEquals("写得真好", text(list, 0, R.id.tv_msg).getText().toString());
        // a notification without text shows its title
        assertEquals("小红爸爸", text(list, 1, R.id.tv_name).getText().toString());
        assertEquals("赞了你的动态", text(list, 1, R.id.tv_msg).getText().toString());
    }
}
