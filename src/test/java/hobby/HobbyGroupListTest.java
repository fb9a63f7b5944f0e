package hobby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.hobby.HobbyDetailActivity;
import com.ixrorel.promise.activities.hobby.HobbyGroupListRecommendActivity;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/**
 * Job 50: the group list of a child loads from the backend stand-in and a tapped group opens its
 * page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class HobbyGroupListTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        Fresco.initialize(RuntimeEnvironment.getApplication());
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
    public void groupsOfTheChildListAndOpen() throws Exception {
        ChildDetailBean child = new ChildDetailBean();
        child.childId = "c1";
        child.name = "小明";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HobbyGroupListRecommendActivity.class);
        intent.putExtra("childBean", child);
        HobbyGroupListRecommendActivity activity =
                Robolectric.buildActivity(HobbyGroupListRecommendActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();

        RecordedCall call = call("/group/app/getGroupList");
        assertNotNull(call);
        assertEquals("c1", call.field("childId"));
        assertEquals("0", call.field("cursor"));
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitFor(() -> list.getAdapter().getItemCount() >= 2);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(HobbyDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("g2", ((HobbyBean) open.getParcelableExtra("interest")).getGroupId());
    }
}
