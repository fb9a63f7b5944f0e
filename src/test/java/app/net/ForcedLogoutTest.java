/*
 * Checks that a failed request whose result code marks an ended session clears the signed-in user
 * and posts a StatusEvent on the default EventBus, and that other failure codes leave the user in
 * place. Before each test the shadowed MMKV values and the UserManager instance field are cleared,
 * a member is signed in, and the test object subscribes to the bus. It records every StatusEvent
 * it receives until it unsubscribes after the test.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixrorel.promise.library.bean.MemberBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import app.response.ResponseBean;
import app.store.ShadowMMKV;
import event.StatusEvent;
import user.UserManager;

/** A session the server no longer accepts logs the user out and tells the app. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ForcedLogoutTest {

    /**
     * The constructor presets the response to the given result code, so onError decides from that
     * code alone; parseBody is empty, so no body is ever read.
     */
    static class UserRequest extends BaseRequest<String> {
        UserRequest(int resultCode) {
            response = new ResponseBean<>();
            response.setResultCode(resultCode);
        }

        @Override
        public String getEndpoint() {
            return "/user";
        }

        @Override
        public void parseBody(Reader reader) {
        }
    }

    /**
     * Filled by onStatus while the test is registered; the tests read only its size and first
     * element.
     */
    public final List<StatusEvent> events = new ArrayList<>();

    @Subscribe
    public void onStatus(StatusEvent event) {
        events.add(event);
    }

    @Before
    public void register() {
        // Clearing the static store and the singleton field before signIn keeps a previous test's
        // user and values out of this one.
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        signIn();
        EventBus.getDefault().register(this);
    }

    /**
     * Stores a member with a non-empty access token as the current user; the session test calls it
     * again before each code because the previous code's logout removed the user.
     */
    static void signIn() {
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
    }

    @After
    public void unregister() {
        // EventBus.getDefault is process-wide, so without unregistering, an old test instance
        // would keep collecting events.
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void sessionCodesLogOutAndPostStatusOne() {
        // Each of 1000, 1001, 1002 and 403 must log out, so four codes give four events, and the
        // first must carry status 1.
        for (int code : new int[]{1000, 1001, 1002, 403}) {
            signIn();
            new UserRequest(code).onError(new ArrayList<>(), new ArrayList<>(), new IllegalStateException());
            assertNull("code " + code, UserManager.getInstance().getUser());
        }
        assertEquals(4, events.size());
        assertEquals(1, events.get(0).getStatus());
    }

    @Test
    public void otherFailuresKeepTheUser() {
        // 2001 is a plain server failure and -104 is the code the envelope tests give an unread
        // response; neither may touch the session or post an event.
        new UserRequest(2001).onError(new ArrayList<>(), new ArrayList<>(), new IllegalStateException());
        new UserRequest(-104).onError(new ArrayList<>(), new ArrayList<>(), new IllegalStateException());
        assertNotNull(UserManager.getInstance().getUser());
        assertTrue(events.isEmpty());
    }
}
