package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.ixrorel.promise.Application;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.IndexActivity;
import com.ixrorel.promise.library.bean.MemberBean;
import com.ixrorel.promise.ui.hobby.search.FindSearchActivity;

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

import app.store.AppStore;
import app.store.ShadowMMKV;
import index.IndexFragment;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import ui.hobby.HobbySearchFragment;
import user.UserManager;

/**
 * Job 49: the Home tab's search button (on screen, above the tab's pages) opens the search page; typing there asks for tips, and Enter sends the keyword to the result tabs,
 * whose group tab searches the groups; an empty box with no hot key only asks for a keyword.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class FindSearchTest {

    private BackendServer server;
    private FindSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ((Application) RuntimeEnvironment.getApplication()).initServerInfo();
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);

        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        HobbySearchFragment home = (HobbySearchFragment) ((IndexFragment) index.fragment).homeFragment;
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("the tab's pages have room", home.viewPager.getHeight() > 0);
        View search = home.getView().findViewById(R.id.btn_search);
        assertTrue("the search button is on screen", search.getGlobalVisibleRect(new Rect()));
        search.performClick();
        Intent open = shadowOf(index).getNextStartedActivity();
        assertEquals(FindSearchActivity.class.getName(), open.getComponent().getClassName());
        activity = Robolectric.buildActivity(FindSearchActivity.class, open).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        UserManager.instance = null;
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

    private void pressEnter(EditText input) {
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void typingShowsTipsAndEnterSearchesTheGroups() throws Exception {
        EditText input = activity.findViewById(R.id.edit_input);
        input.setText("书法");
        assertEquals("书法", call("/group/app/searchTips").field("keyword"));
        RecyclerView tips = activity.findViewById(R.id.list_tags);
        waitFor(() -> tips.getAdapter().getItemCount() == 2);
        assertEquals(2, tips.getAdapter().getItemCount());

        pressEnter(input);
        assertEquals("书法", call("/group/app/searchList").field("keyword"));
        assertEquals(View.INVISIBLE, tips.getVisibility());

        // The group tab got the keyword too and searches once it is shown.
        ((ViewPager2) activity.findViewById(R.id.view_pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        RecordedCall groups = call("/group/app/searchGroupList");
        assertNotNull(groups);
        assertEquals("书法", groups.field("keyword"));
    }

    @Test
    public void enterOnAnEmptyBoxAsksForAKeyword() throws Exception {
        pressEnter(activity.findViewById(R.id.edit_input));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.calls("/group/app/searchGroupList").size());
    }
}
