/*
 * Two tests of the publish page. The first prepares a 4096-byte file whose 10000 ms duration and
 * single red frame come from the shadowed metadata retriever. It then walks from the circle to the
 * publish page, the album, the trim page and back, and passes each started activity's result to
 * the publish page by hand with receiveResult. After choosing the relatives as audience it expects
 * a moment/create request for the child, with status 1 and a video url under the server's /files/
 * path. The second test checks the album picker's limits through SelectionSpec and shows the
 * drag-to-delete bar when a tile is held down.
 */
package com.ixrorel.promise.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.fragments.index.group.IndexGroupTest;
import com.ixrorel.promise.video.activity.EditVideoActivity;
import com.ixrorel.promise.widgets.SelectPhotoWidget;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;
import java.io.File;
import java.nio.file.Files;

import standin.backend.RecordedCall;

/** From the friends circle, a trimmed video is published for the child, seen by whom the user chose. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PublishNewsTest extends BackendScreenTest {

    @Test
    public void aTrimmedVideoIsPublishedForTheRelatives() throws Exception {
        signIn();
        // Mounted storage and appContext are both set before any page touches files, because the
        // trim and upload steps read through them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        com.ixrorel.promise.Application.appContext = RuntimeEnvironment.getApplication();
        // Granted up front so the album and camera buttons never stop at a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Without this mapping the .mp4 extension has no MIME type, and the picked file would not
        // be treated as a video.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "walk.mp4");
        // The bytes are all zero. Only the path matters, because the duration and frame are keyed
        // to this same path in the shadowed retriever.
        Files.write(video.toPath(), new byte[4096]);
        // The 10000 ms here matches the player duration set below, so the trim page sees one
        // length from both sources.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "10000");
        Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, frame);

        // the circle's publish button, then the album
        GroupNewsActivity circle = IndexGroupTest.openCircle();
        Screens.tap(IndexGroupTest.fragmentOf(circle).publishButton);
        // The publish button opens a dialog, and its album entry is what starts
        // PublishNewsActivity.
        Screens.tap(findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册"));
        PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class, shadowOf(circle).getNextStartedActivity()).setup().get();
        Intent album = shadowOf(publish).getNextStartedActivityForResult().intent;
        // The album's answer is the video's file uri, and that answer leads the publish page to
        // start the trim page read below.
        shadowOf(publish).receiveResult(album, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));

        // the picked video is trimmed, and the trim confirmed
        Intent trim = shadowOf(publish).getNextStartedActivity();
        EditVideoActivity edit = Robolectric.buildActivity(EditVideoActivity.class, trim).setup().get();
        ShadowVideoView player = shadowOf((VideoView) edit.findViewById(R.id.video_view));
        player.setDuration(10000);
        // The shadowed VideoView never prepares on its own, so onPrepared is called directly to
        // let the trim page read the duration and take frames.
        player.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertTrue("the frames are taken and shown", waitFor(() -> edit.recyclerView.getChildCount() > 0));
        // the video, its frames under the range bar and the length note show; a tap on the video pauses it
        Screens.assertOnScreen(edit.videoView, edit.recyclerView.getChildAt(0), edit.rangeBar, edit.descText);
        assertEquals("最多选择10秒", edit.descText.getText().toString());
        // The tap lands on the spaceview laid over the video, and the pause icon must be visible
        // afterwards.
        Screens.tap(edit.findViewById(R.id.spaceview));
        Screens.assertOnScreen(edit.pauseIcon);
        Screens.draw(edit.rangeBar, "trim-video");
        Screens.tap(edit.findViewById(R.id.tv_next));
        // The trim page's own result code and intent are passed on unchanged, so the publish page
        // gets exactly what the trim page set.
        shadowOf(publish).receiveResult(trim, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());

        // the trimmed video shows where the media buttons were, above the words, child and who sees it
        shadowOf(Looper.getMainLooper()).idle();
        Screens.assertOnScreen(publish.findViewById(R.id.widget_display_video), publish.findViewById(R.id.edit_input), publish.findViewById(R.id.widget_child_choice));
        // Once a video is chosen the media-select row is GONE, and the video display takes its
        // place.
        assertEquals(android.view.View.GONE, publish.findViewById(R.id.layout_select_media).getVisibility());
        Screens.draw(publish.findViewById(R.id.btn_ok), "publish-video");
        // who sees it: the relatives
        Screens.tap(publish.findViewById(R.id.btn_permission));
        Intent who = shadowOf(publish).getNextStartedActivity();
        PermissionsChangeActivity permissions = Robolectric.buildActivity(PermissionsChangeActivity.class, who).setup().get();
        Screens.tap(permissions.findViewById(R.id.btn_group_news));
        Screens.tap(permissions.findViewById(R.id.btn_ok));
        // The same hand-off as for the trim page; the publish page's permission label must then
        // show the relatives' group.
        shadowOf(publish).receiveResult(who, shadowOf(permissions).getResultCode(), shadowOf(permissions).getResultIntent());
        assertEquals("亲友团", ((TextView) publish.findViewById(R.id.tv_permissions)).getText().toString());

        Screens.tap(publish.findViewById(R.id.btn_ok));
        // The wait allows up to 20000 ms, longer than the others, because the video is cut and
        // uploaded before the moment request is sent.
        RecordedCall call = server.awaitCall("/promise/moment/create", 20000);
        assertNotNull("the moment is sent once its video is cut and uploaded", call);
        // With the relatives chosen, the request must carry childId 20001 and status "1".
        assertEquals("20001", call.field("childId"));
        assertEquals("1", call.field("status"));
        // The videos field doubles as the failure message and must point at this server's /files/
        // path, so the upload went to the same backend.
        assertTrue(call.field("videos"), call.field("videos").contains(server.baseUrl() + "/files/"));
    }

    @Test
    public void theAlbumOffersOnlyTheSlotsLeftOfNine() throws Exception {
        // No sign-in here. The page is built with no intent, so only its picker setup is
        // exercised.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        PublishNewsActivity activity = Robolectric.buildActivity(PublishNewsActivity.class).setup().get();
        Screens.tap(activity.findViewById(R.id.btn_publish_album));
        // With nothing chosen yet, the album allows 9 items and offers mp4.
        assertEquals(9, SelectionSpec.getInstance().maxImageSelectable);
        assertEquals(true, SelectionSpec.getInstance().mimeTypeSet.contains(MimeType.MP4));

        // three pictures chosen: their tiles and the add tile take the album button's place
        ClipData three = null;
        // The ClipData starts from the first uri and the other two are added to it, so all three
        // arrive in one result as a multiple selection.
        for (String name : new String[]{"1.jpg", "2.jpg", "3.jpg"}) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(picture.toPath(), new byte[64]);
            if (three == null) three = ClipData.newRawUri("", Uri.fromFile(picture));
            else three.addItem(new ClipData.Item(Uri.fromFile(picture)));
        }
        Intent chosen = new Intent();
        chosen.setClipData(three);
        // The album request started by the button is answered with the three-item clip.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, chosen);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = ((SelectPhotoWidget) activity.findViewById(R.id.widget_select_photo)).recyclerView;
        // Four children: three picture tiles plus the add tile.
        assertEquals(4, tiles.getChildCount());
        Screens.assertOnScreen(tiles.getChildAt(0), activity.findViewById(R.id.btn_ok));
        Screens.draw(tiles, "publish-pictures");
        // Tile 3 is the add tile. Tapping it reopens the album with 9 − 3 = 6 slots left.
        Screens.tap(tiles.getChildAt(3));
        assertEquals(6, SelectionSpec.getInstance().maxImageSelectable);
        // a video can only start a moment, not join its pictures
        assertEquals(false, SelectionSpec.getInstance().mimeTypeSet.contains(MimeType.MP4));
        // a tile held down shows the bar to drag it to
        TextView bar = activity.findViewById(R.id.view_drag_delete);
        // The bar already exists while hidden: INVISIBLE, not GONE.
        assertEquals(android.view.View.INVISIBLE, bar.getVisibility());
        int[] at = new int[2];
        tiles.getChildAt(0).getLocationInWindow(at);
        // A single ACTION_DOWN 20 px inside the first tile, with no ACTION_UP, holds the finger
        // down. Advancing the clock 600 ms then lets the long press fire.
        tiles.getRootView().dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 20, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        Screens.assertOnScreen(bar);
        assertEquals("拖动到此处删除", bar.getText().toString());
        Screens.draw(tiles, "publish-drag");
    }
}
