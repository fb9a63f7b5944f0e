package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.ixrorel.promise.library.bean.CoverBean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.event.ChildHolder;
import app.store.ShadowMMKV;
import user.UserManager;

/** Switching the child the app shows: the picked child becomes current and the app is told. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ChildSwitchTest {

    final List<ChildHolder> events = new ArrayList<>();

    @Subscribe
    public void onChild(ChildHolder event) {
        events.add(event);
    }

    static ChildDetailBean child(String id, String name) {
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId(id);
        child.setName(name);
        child.setAvatars(new CoverBean("http://img.example/" + id + ".png"));
        return child;
    }

    @Before
    public void setUp() {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        UserManager.getInstance().setChildren(Arrays.asList(child("c1", "大宝"), child("c2", "二宝")));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void pickingTheSecondChildMakesItCurrentAndTellsTheApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Fresco.initialize(activity);
        assertEquals("c1", UserManager.getInstance().getCurrentChild().getChildId());

        ChildSwitchDialog dialog = new ChildSwitchDialog(activity, R.style.Dialog);
        List<ChildDetailBean> picked = new ArrayList<>();
        dialog.setOnChildSelectedListener(picked::add);
        dialog.show();
        ShadowLooper.idleMainLooper();

        RecyclerView row = dialog.findViewById(R.id.recycler_view);
        assertEquals(2, row.getChildCount());
        View second = row.getChildAt(1);
        assertEquals("二宝", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        second.performClick();

        assertEquals("c2", UserManager.getInstance().getCurrentChild().getChildId());
        assertEquals(1, events.size());
        assertEquals(0, events.get(0).getType());
        assertEquals("c2", events.get(0).getChild().getChildId());
        assertEquals("c2", picked.get(0).getChildId());
        assertFalse(dialog.isShowing());

        // the choice outlives the app: read back from storage
        UserManager.instance = null;
        assertEquals("c2", UserManager.getInstance().getCurrentChild().getChildId());
    }
}
