package ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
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
import org.robolectric.annotation.Config;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import user.UserManager;

/** Job 59: the Messages tab lists the message groups with their unread counts, and "clear" clears them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class MessagesTabTest {

    private BackendServer server;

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
        server.stop();
    }

    private static void idle(RecyclerView list) throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TextView number(RecyclerView list, int row) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row, holder);
        return holder.itemView.findViewById(R.id.tv_message_number);
    }

    @Test
    public void unreadCountsShowAndClear() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout container = new FrameLayout(host);
        container.setId(View.generateViewId());
        host.setContentView(container);
        MessageListFragment tab = new MessageListFragment();
        host.getSupportFragmentManager().beginTransaction().add(container.getId(), tab).commitNow();

        for (int i = 0; i < 250 && server.calls("/message/v2/message/getGroupList").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(server.awaitCall("/message/v2/message/getGroupList", 1000));
        RecyclerView list = host.findViewById(R.id.recycler_view);
        for (int i = 0; i < 250 && list.getAdapter().getItemCount() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        idle(list);
        assertEquals("99+", number(list, 0).getText().toString());
        assertEquals("3", number(list, 1).getText().toString());

        host.findViewById(R.id.btn_clear).performClick();
        for (int i = 0; i < 250 && server.calls("/message/v2/message/clearAllNoRead").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull(server.awaitCall("/message/v2/message/clearAllNoRead", 1000));
        for (int i = 0; i < 250 && number(list, 1).getVisibility() == View.VISIBLE; i++) {
            idle(list);
        }
        assertEquals(View.INVISIBLE, number(list, 0).getVisibility());
        assertEquals(View.INVISIBLE, number(list, 1).getVisibility());
    }
}
