package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.widget.EditText;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.library.bean.ChildDetailBean;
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
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Collections;

import android.Manifest;

import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.widgets.SelectPhotoWidget;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import app.store.UserStore;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;
import user.UserManager;

/** Job 42: a moment is published for the chosen child with the visibility last chosen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class PublishNewsTest {

    private BackendServer server;

    @Before
    public void start() throws Exception {
        ShadowMMKV.VALUES.clear();
        UserManager.instance = null;
        MemberBean member = new MemberBean();
        member.setAccessToken("token");
        UserManager.getInstance().setUser(member);
        ChildDetailBean child = new ChildDetailBean();
        child.childId = "c-1";
        child.name = "小明";
        UserManager.getInstance().setChildren(Collections.singletonList(child));
        Fresco.initialize(RuntimeEnvironment.getApplication());
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aTextMomentIsSentForTheChildWithItsVisibility() throws Exception {
        UserStore.getInstance().putInt("publish_permissions", 2);
        ActivityController<PublishNewsActivity> controller = Robolectric.buildActivity(PublishNewsActivity.class).setup();
        PublishNewsActivity activity = controller.get();
        assertEquals("私密", ((TextView) activity.findViewById(R.id.tv_permissions)).getText().toString());

        // nothing written: no draft leaves the screen (the wait also outlasts the button's 500 ms debounce)
        activity.findViewById(R.id.btn_ok).performClick();
        assertNull(server.awaitCall("/promise/moment/create", 600));

        ((EditText) activity.findViewById(R.id.edit_input)).setText("第一天上学");
        activity.findViewById(R.id.btn_ok).performClick();
        RecordedCall call = server.awaitCall("/promise/moment/create", 5000);
        assertNotNull(call);
        assertEquals("第一天上学", call.field("content"));
        assertEquals("c-1", call.field("childId"));
        assertEquals("2", call.field("status"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theAlbumOffersOnlyTheSlotsLeftOfNine() {
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        PublishNewsActivity activity = Robolectric.buildActivity(PublishNewsActivity.class).setup().get();
        activity.findViewById(R.id.btn_publish_album).performClick();
        assertEquals(9, SelectionSpec.getInstance().maxImageSelectable);
        assertEquals(true, SelectionSpec.getInstance().mimeTypeSet.contains(MimeType.MP4));

        ((SelectPhotoWidget) activity.findViewById(R.id.widget_select_photo)).setImages(Arrays.asList(
                new ImageBean("/sdcard/1.jpg", 3, 2), new ImageBean("/sdcard/2.jpg", 3, 2), new ImageBean("/sdcard/3.jpg", 3, 2)));
        activity.findViewById(R.id.btn_publish_album).performClick();
        assertEquals(6, SelectionSpec.getInstance().maxImageSelectable);
        // a video can only start a moment, not join its pictures
        assertEquals(false, SelectionSpec.getInstance().mimeTypeSet.contains(MimeType.MP4));
    }
}
