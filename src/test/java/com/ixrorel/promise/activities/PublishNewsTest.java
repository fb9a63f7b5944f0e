package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.VideoView;

import com.ixrorel.promise.P12ScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.fragments.index.group.IndexGroupTest;
import com.ixrorel.promise.video.activity.EditVideoActivity;
import com.ixrorel.promise.widgets.SelectPhotoWidget;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import standin.backend.RecordedCall;

/** Job 42: from the friends circle, a trimmed video is published for the child, seen by whom the user chose. */
public class PublishNewsTest extends P12ScreenTest {

    @Test
    public void aTrimmedVideoIsPublishedForTheRelatives() throws Exception {
        signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.ixrorel.promise.Application.appContext = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp4");
        Files.write(video.toPath(), new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);

        // the circle's publish button, then the album
        GroupNewsActivity circle = IndexGroupTest.openCircle();
        IndexGroupTest.fragmentOf(circle).publishButton.performClick();
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class, shadowOf(circle).getNextStartedActivity()).setup().get();
        Intent album = shadowOf(publish).getNextStartedActivityForResult().intent;
        shadowOf(publish).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        // the picked video is trimmed, and the trim confirmed
        Intent trim = shadowOf(publish).getNextStartedActivity();
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class, trim).setup().get();
        ShadowVideoView player = shadowOf((VideoView) edit.findViewById(R.id.video_view));
        player.setDuration(10000);
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue("the frames are taken", waitFor(() -> edit.adapter.getItemCount() > 0));
        edit.findViewById(R.id.tv_next).performClick();
        shadowOf(publish).receiveResult(trim, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // who sees it: the relatives
        publish.findViewById(R.id.btn_permission).performClick();
        Intent who = shadowOf(publish).getNextStartedActivity();
        PermissionsChangeActivity permissions = Robolectric.buildActivity(PermissionsChangeActivity.class, who).setup().get();
        permissions.findViewById(R.id.btn_group_news).performClick();
        permissions.findViewById(R.id.btn_ok).performClick();
        shadowOf(publish).receiveResult(who, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());
        assertEquals("亲友团", ((TextView) publish.findViewById(R.id.tv_permissions)).getText().toString());

        publish.findViewById(R.id.btn_ok).performClick();
        RecordedCall call = server.awaitCall("/promise/moment/create", 20000);
        assertNotNull("the moment is sent once its video is cut and uploaded", call);
        assertEquals("20001", call.field("childId"));
        assertEquals("1", call.field("status"));
        assertTrue(call.field("videos"), call.field("videos").contains(server.baseUrl() + "/files/"));
    }

    @Test
    public void theAlbumOffersOnlyTheSlotsLeftOfNine() {
        shadowOf(RuntimeEnvironment.getApplication())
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
