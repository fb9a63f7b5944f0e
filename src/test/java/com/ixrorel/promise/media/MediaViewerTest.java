package com.ixrorel.promise.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.beans.media.ImageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import standin.backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/** The full-screen media viewer: paging through images and saving the one on screen. */
@RunWith(RobolectricTestRunner.class)
public class MediaViewerTest {

    BackendServer server;
    Context context;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer().start(0);
        context = RuntimeEnvironment.getApplication();
        Fresco.initialize(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("external");
        // all-files access granted, so the viewer saves at once
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void deletingInEditModeReturnsTheEditedList() throws Exception {
        ArrayList<ImageBean> images = new ArrayList<>();
        images.add(new ImageBean(server.baseUrl() + "/files/images/avatar_child1.png"));
        images.add(new ImageBean(server.baseUrl() + "/files/images/course_cover.png"));
        Intent intent = new Intent(context, MediaDetailsActivity.class)
                .putParcelableArrayListExtra("images", images)
                .putExtra("editable", true)
                .putExtra("position", 1);
        MediaDetailsActivity activity = Robolectric.buildActivity(MediaDetailsActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        await(() -> "2/2".contentEquals(title.getText()));

        activity.findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        await(() -> "1/1".contentEquals(title.getText()));
        assertEquals("1/1", title.getText().toString());

        activity.onBackPressed();
        Intent result = shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("is_changed", false));
        ArrayList<ImageBean> left = result.getParcelableArrayListExtra("images");
        assertEquals(1, left.size());
        assertEquals(images.get(0).getImage(), left.get(0).getImage());
    }

    @Test
    public void pagesThroughImagesAndSavesTheShownOne() throws Exception {
        ArrayList<ImageBean> images = new ArrayList<>();
        images.add(new ImageBean(server.baseUrl() + "/files/images/avatar_child1.png"));
        images.add(new ImageBean(server.baseUrl() + "/files/images/course_cover.png"));
        Intent intent = new Intent(context, MediaDetailsActivity.class)
                .putParcelableArrayListExtra("images", images)
                .putExtra("position", 0);
        ActivityController<MediaDetailsActivity> controller =
                Robolectric.buildActivity(MediaDetailsActivity.class, intent).setup();
        MediaDetailsActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.tv_title);
        await(() -> "1/2".contentEquals(title.getText()));
        assertEquals("1/2", title.getText().toString());

        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", title.getText().toString());

        activity.findViewById(R.id.ivb_down).performClick();
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "小约定"), "course_cover.png");
        await(() -> "保存到相册".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("保存到相册", ShadowToast.getTextOfLatestToast());
        assertEquals(new File("stubs/backend/data/files/images/course_cover.png").length(), saved.length());
    }
}
