package app.chat2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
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
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

import api.chat.GetGroupListRequest;
import api.chat.GetMessageListRequest;
import app.event2.MessageBean2;
import app.event2.MessageGroup;
import app.http2.HttpTool;
import app.http2.ResponseCallback;
import app.http3.ApiConstants;
import app.params.BaseRequest;
import app.recycler.LoadMoreAdapter;
import app.response.ResponseDataBean;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import user.UserManager;

/**
 * Jobs 59 and 60: the message groups and the notification list, as the backend stand-in sends them,
 * shown by the message adapters.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class MessageScreensTest {

    private BackendServer server;
    private Activity activity;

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
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fresco.initialize(activity);
    }

    @After
    public void stop() {
        server.stop();
    }

    private static <T> T fetch(BaseRequest<T> request) throws InterruptedException {
        AtomicReference<T> data = new AtomicReference<>();
        AtomicReference<String> failure = new AtomicReference<>();
        HttpTool.requestWithCallback(request, new ResponseCallback<T>() {
            @Override
            public void onStart(int state) {
            }

            @Override
            public void onProgress(int currentPosition) {
            }

            @Override
            public void onFailure(int code, String msg) {
                failure.set(code + " " + msg);
            }

            @Override
            public void onSuccess(T result) {
                data.set(result);
            }
        });
        for (int i = 0; i < 250 && data.get() == null && failure.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(null, failure.get());
        assertNotNull("answer", data.get());
        return data.get();
    }

    private RecyclerView show(LoadMoreAdapter<?, ?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);
        adapter.notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static TextView text(RecyclerView list, int row, int id) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        assertNotNull("row " + row, holder);
        return holder.itemView.findViewById(id);
    }

    @Test
    public void messageGroupsShowTheirUnreadCountsAndLatestMessages() throws Exception {
        ResponseDataBean<MessageGroup> page = fetch(new GetGroupListRequest(true));
        assertNotNull(server.awaitCall("/message/v2/message/getGroupList", 1000));
        GroupMessageAdapter adapter = new GroupMessageAdapter();
        adapter.addAllItems(page.getList());
        RecyclerView list = show(adapter);

        assertEquals("系统消息", text(list, 0, R.id.tv_message_title).getText().toString());
        assertEquals("99+", text(list, 0, R.id.tv_message_number).getText().toString());
        assertEquals("欢迎来到消息中心", text(list, 0, R.id.tv_message_content).getText().toString());
        assertEquals(View.VISIBLE, text(list, 0, R.id.tv_message_time).getVisibility());

        assertEquals("3", text(list, 1, R.id.tv_message_number).getText().toString());
        assertEquals(View.VISIBLE, text(list, 1, R.id.tv_message_number).getVisibility());
        assertEquals("【有人@我】明天下午三点集合", text(list, 1, R.id.tv_message_content).getText().toString());

        assertEquals(View.INVISIBLE, text(list, 2, R.id.tv_message_number).getVisibility());
        assertEquals(View.INVISIBLE, text(list, 2, R.id.tv_message_time).getVisibility());
        assertEquals("还没有收到任何消息", text(list, 2, R.id.tv_message_content).getText().toString());
    }

    @Test
    public void systemNotificationsShowTheirCards() throws Exception {
        GetMessageListRequest request = new GetMessageListRequest(true);
        request.addHeader("msgType", "1");
        ResponseDataBean<MessageBean2> page = fetch(request);
        assertEquals("1", server.awaitCall("/message/v2/message/getMessageList", 1000).field("msgType"));
        SystemMessageAdapter adapter = new SystemMessageAdapter();
        adapter.addAllItems(page.getList());
        RecyclerView list = show(adapter);

        // the first message's card comes as JSON in its text
        assertEquals("活动通知", text(list, 0, R.id.tv_title).getText().toString());
        assertEquals("周末亲子阅读活动开始报名", text(list, 0, R.id.tv_content).getText().toString());
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_cover).getVisibility());
        assertEquals(View.VISIBLE, text(list, 0, R.id.tv_jump_url).getVisibility());
        assertTrue(adapter.getItem(0).getCards().get(0).getJumpUrl().endsWith("/activity/reading"));

        assertEquals("版本更新", text(list, 1, R.id.tv_title).getText().toString());
        assertEquals("新版本已上线", text(list, 1, R.id.tv_content).getText().toString());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_cover).getVisibility());
        assertEquals(View.GONE, text(list, 1, R.id.tv_jump_url).getVisibility());
    }
}
