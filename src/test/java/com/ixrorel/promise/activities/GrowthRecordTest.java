package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import app.fragment.center.ChildAlbumFragment;
import app.fragment.center.GroupNewsListFragment;
import app.http3.ApiConstants;
import app.store.AppStore;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 28: the child's growth record opens on its moments, from the server, and its album tab loads the child's pictures by date. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv", qualifiers = "h2000dp")
public class GrowthRecordTest {

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(RuntimeEnvironment.getApplication());
        }
        server = new BackendServer().start(0);
        AppStore.getInstance().putString("app_info_server_scheme", server.scheme());
        AppStore.getInstance().putString("app_info_server_host", server.host());
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
    }

    @After
    public void tearDown() {
        server.stop();
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
    }

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theMomentsAndTheAlbumOfTheChildLoad() throws Exception {
        ChildDetailBean child = new ChildDetailBean();
        child.setChildId("20001");
        child.setName("乐乐");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDynamicActivity.class)
                .putExtra("childBean", child).putExtra("position", 1);
        NewDynamicActivity page = Robolectric.buildActivity(NewDynamicActivity.class, intent).setup().visible().get();
        GroupNewsListFragment moments = (GroupNewsListFragment) page.fragments.get(1);
        idleUntil(() -> moments.mAdapter != null && moments.mAdapter.getDataCount() == 1);
        RecordedCall list = server.awaitCall("/promise/moment/getListByChildId", 1000);
        assertEquals("20001", list.field("childId"));
        assertEquals("0", list.field("cursor"));
        assertEquals("第一天上学", moments.mAdapter.getItem(0).getContent());

        // the album tab asks for this child's album from the first page
        page.viewPager.setCurrentItem(2);
        ChildAlbumFragment album = (ChildAlbumFragment) page.fragments.get(2);
        idleUntil(() -> album.albumAdapter != null && album.albumAdapter.getDataCount() == 1);
        RecordedCall albumCall = server.awaitCall("/promise/moment/getChildAlbum", 1000);
        assertEquals("20001", albumCall.field("childId"));
        assertEquals("0", albumCall.field("cursor"));
        assertEquals(1, album.albumAdapter.getItem(0).getData().size());
    }
}
