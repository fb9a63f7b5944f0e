package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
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

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/**
 * Job 49: typing in the search page asks for tips, and Enter sends the keyword to the result tabs,
 * whose group tab searches the groups; an empty box with no hot key only asks for a keyword.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class FindSearchTest {

    private BackendServer server;
    private FindSearchActivity activity;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        Fresco.initialize(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(FindSearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FindSearchActivity.class)).setup().get();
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
