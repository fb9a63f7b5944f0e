/*
 * Sends feedback with a screenshot through the local server. The first test grants the camera and
 * storage permissions, copies an image into the app's cache, and returns it as the picker's
 * result. It then fills in the description and contact and saves, expecting an upload-config call,
 * a single object upload, and feedback content that carries both the description and an address
 * under the server's files path. The second test checks that saving without a description shows a
 * toast and sends nothing.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import standin.backend.RecordedCall;

/** Feedback with a screenshot, uploaded first and sent with the description. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedBackTest extends BackendScreenTest {

    @Test
    public void feedbackWithAScreenshotSendsTheUploadedAddress() throws Exception {
        signIn();
        // Both permissions are granted first so the picker can be opened at once by the tap.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        // Files.copy without options throws if the target exists, so this relies on the cache
        // starting without shot.png.
        Files.copy(new File("stubs/backend/data/files/images/avatar_child1.png").toPath(), shot.toPath());
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        Screens.tap(activity.findViewById(R.id.iv_select));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker's answer is faked by handing the activity an OK result whose data is the
        // file's URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
        // the picked picture takes the add button's place, its delete cross on its corner
        Screens.draw(activity.findViewById(R.id.iv_result), "feedback");
        Screens.assertOnScreen(activity.findViewById(R.id.iv_result), activity.findViewById(R.id.iv_delete));
        ((EditText) activity.findViewById(R.id.et_content)).setText("打卡视频传不上去");
        ((EditText) activity.findViewById(R.id.et_contact)).setText("13800000001");
        Screens.tap(activity.findViewById(R.id.btn_save));

        assertTrue(waitFor(activity::isFinishing));
        server.awaitCall("/upload/getUploadConfig", 1000);
        RecordedCall feedback = server.awaitCall("/interaction/feedback/feedback", 1000);
        assertEquals("90000", feedback.field("businessId"));
        String content = feedback.field("content");
        assertTrue(content, content.contains("打卡视频传不上去"));
        // The screenshot travels as its uploaded address inside the content text, not as a
        // separate field.
        assertTrue(content, content.contains(server.baseUrl() + "/files/"));
        // One picture means exactly one object upload.
        assertEquals(1, server.calls("/oss").size());
        assertEquals("反馈信息已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDescriptionIsRequired() throws Exception {
        signIn();
        FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();

        Screens.tap(activity.findViewById(R.id.btn_save));

        assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        // Absence cannot be awaited, so the check follows a short pause.
        assertTrue(server.calls("/interaction/feedback/feedback").isEmpty());
    }
}
