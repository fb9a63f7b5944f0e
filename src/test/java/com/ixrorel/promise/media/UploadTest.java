/*
 * Exercises the background draft upload queue held by the EmptyListAdapter singleton against a
 * local BackendServer on a free port. Each test builds a draft around a cached copy of a picture
 * and enqueues it. It then inspects what the server recorded: the upload config request, the
 * uploaded file, and the submit request with its fields. The adapter outlives a single test, so
 * its failed-task list is cleared before every test, and the server is stopped after every test.
 * The last test also opens VideoUploadActivity to list the failed draft and retry it.
 */
package com.ixrorel.promise.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.VideoUploadActivity;
import com.ixrorel.promise.beans.media.ImageBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bean.ContentDraft;
import app.common.EmptyListAdapter;
import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

/** Background upload of a draft: its picture goes to the upload address, then the draft is submitted; a failed draft is retried from the upload screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class UploadTest {

    /**
     * The submit path. Tests that expect a successful submit answer it with an empty JSON object
     * first.
     */
    static final String SUBMIT = "/promise/productExchangeRecord/update";

    BackendServer server;

    @Before
    public void setUp() throws Exception {
        ShadowMMKV.VALUES.clear();
        // Port 0 picks a free port, and the API scheme and host are pointed at it before any draft
        // is enqueued.
        server = new BackendServer().start(0);
        ApiConstants.serverScheme = server.scheme();
        ApiConstants.serverHost = server.host();
        // Mounted external storage is set, as the upload path may consult it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Fresco.initialize(RuntimeEnvironment.getApplication());
        // Clears failed drafts left behind by earlier tests in the same process.
        EmptyListAdapter.getInstance().getFailedTasks().clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 400 rounds of 25 ms (about 10 s) while idling the main looper, then idles once
     * more. It does not fail on its own; the caller's assertion does.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    ContentDraft draftWithPicture() throws Exception {
        // The picture is copied into the app's cache directory; REPLACE_EXISTING lets repeated
        // runs overwrite the copy.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exchange.png");
        Files.copy(new File("stubs/backend/data/files/images/course_cover.png").toPath(), picture.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        ContentDraft draft = new ContentDraft(2, "兑换");
        draft.setSummary("{\"name\":\"积木\"}");
        // recordId 77 travels as a header and must come back as the submit request's recordId
        // field.
        draft.putHeader("recordId", "77");
        List<ImageBean> images = new ArrayList<>();
        images.add(new ImageBean(picture.getPath()));
        draft.setImages(images);
        return draft;
    }

    @Test
    public void draftPictureIsUploadedThenTheDraftIsSubmitted() throws Exception {
        server.answer(SUBMIT, "{}");
        EmptyListAdapter.getInstance().enqueue(draftWithPicture());

        // Waits up to 20 s for the submit request; null means it never arrived.
        RecordedCall submit = server.awaitCall(SUBMIT, 20000);
        assertNotNull("the draft was not submitted", submit);
        assertEquals("77", submit.field("recordId"));
        String imgs = submit.field("imgs");
        // The imgs field must name a URL under the server's /files/ path rather than the local
        // file path.
        assertTrue(imgs, imgs.contains(server.baseUrl() + "/files/"));
        RecordedCall config = server.calls("/upload/getUploadConfig").get(0);
        assertNotNull(config);
        String key = imgs.substring(imgs.indexOf("/files/") + 7, imgs.indexOf('"', imgs.indexOf("/files/")));
        assertNotNull("the picture did not reach the upload address", server.upload(key));
        // A successful run must leave nothing in the failed list.
        assertTrue(EmptyListAdapter.getInstance().getFailedTasks().isEmpty());
    }

    @Test
    public void draftWhosePictureIsGoneFailsWithoutSubmitting() throws Exception {
        ContentDraft draft = draftWithPicture();
        // Deleting the cached picture makes the draft's only image unreadable before it is
        // enqueued.
        new File(draft.getImages().get(0).getImage()).delete();
        server.answer(SUBMIT, "{}");
        EmptyListAdapter.getInstance().enqueue(draft);
        // The draft must reach the failed list without any request: neither the config request nor
        // the submit request may be recorded.
        await(() -> EmptyListAdapter.getInstance().getFailedTasks().contains(draft));
        assertTrue(EmptyListAdapter.getInstance().getFailedTasks().contains(draft));
        assertTrue(server.calls(SUBMIT).isEmpty());
        assertTrue(server.calls("/upload/getUploadConfig").isEmpty());
    }

    @Test
    public void failedDraftIsListedAndRetriedFromTheUploadScreen() throws Exception {
        ContentDraft draft = draftWithPicture();
        EmptyListAdapter.getInstance().enqueue(draft);
        // Unlike the first test, no answer is set here for the submit path. The request still
        // arrives, and the draft is then expected in the failed list.
        assertNotNull(server.awaitCall(SUBMIT, 20000));
        await(() -> EmptyListAdapter.getInstance().getFailedTasks().contains(draft));
        assertTrue(EmptyListAdapter.getInstance().getFailedTasks().contains(draft));

        VideoUploadActivity activity = Robolectric.buildActivity(VideoUploadActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Rows are bound asynchronously, so the list is polled until it has a child.
        await(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertNotNull("the failed draft is not listed", row);
        View restart = row.findViewById(R.id.ib_restart);
        Screens.draw(list, "upload-list");
        Screens.assertOnScreen(row.findViewById(R.id.tv_name), row.findViewById(R.id.tv_error));
        // A height above 1 pixel shows the cover view is actually sized.
        assertTrue("the draft's picture has room", row.findViewById(R.id.iv_cover).getHeight() > 1);

        // Earlier calls are dropped so that only the retry's requests are counted.
        server.clearCalls();
        server.answer(SUBMIT, "{}");
        Screens.tap(restart);
        assertNotNull("the retry was not submitted", server.awaitCall(SUBMIT, 20000));
        assertTrue("the picture uploaded the first time is not uploaded again",
                server.calls("/upload/getUploadConfig").isEmpty());
        // Once the retried draft succeeds it leaves the failed list, and the screen must close by
        // itself.
        await(activity::isFinishing);
        assertFalse(EmptyListAdapter.getInstance().getFailedTasks().contains(draft));
        assertTrue("the screen closes once its last draft is uploaded", activity.isFinishing());
    }
}
