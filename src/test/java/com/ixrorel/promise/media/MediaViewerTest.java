/*
 * Exercises the full-screen picture and video viewers, reaching each one through the screen that
 * opens it in the app. setUp mounts external storage and grants all-files access, so the viewer's
 * save can write its file. Most tests replace the server's answer for the moment list or child
 * album with inline JSON, open the circle through IndexGroupTest or the album through openAlbumAt,
 * tap a media item, and build the viewer from the intent that tap started. A save is checked
 * twice: by its toast, and by comparing the saved file's length with the file the server serves.
 * In the video tests ShadowMediaPlayer reports 60000 ms for every source, which makes the times
 * and progress predictable.
 */
package com.ixrorel.promise.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ixrorel.promise.BackendScreenTest;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.activities.AlbumDetailActivity;
import com.ixrorel.promise.activities.GroupNewsActivity;
import com.ixrorel.promise.activities.MediaDetailsActivity;
import com.ixrorel.promise.activities.NewDynamicActivity;
import com.ixrorel.promise.activities.PublishNewsActivity;
import com.ixrorel.promise.activities.VideoPlayActivity;
import com.ixrorel.promise.beans.VideoOldBean;
import com.ixrorel.promise.beans.album.MomentBean;
import com.ixrorel.promise.beans.media.ImageBean;
import com.ixrorel.promise.beans.media.VideoBean;
import com.ixrorel.promise.library.bean.CoverBean;
import com.ixrorel.promise.fragments.index.group.IndexGroupTest;
import com.ixrorel.promise.view.VideoPlayView;
import com.ixrorel.promise.widgets.SelectPhotoWidget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;

import app.common.VideoPlayerController;
import app.fragment.center.ChildAlbumFragment;
import app.picture2.VideoPreviewFragment;
import app.util.GsonUtils;
import user.UserManager;

/**
 * The full-screen viewers: a moment's pictures page and the shown one is saved; pictures being published are
 * deleted in it; a moment's video plays with its length and progress and is saved, and of a post's videos the
 * tapped one; a tap on the video player's bar seeks there; a picture of the child's album is liked and saved.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaViewerTest extends BackendScreenTest {

    /**
     * Application context, set before each test and used for intents, the cache directory and
     * system services.
     */
    Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Storage must read as mounted and have an external dir, or the viewer would have nowhere
        // to save.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowEnvironment.addExternalDir("external");
        // all-files access granted, so the viewer saves at once
        AppOpsManager appOps = context.getSystemService(AppOpsManager.class);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                android.os.Process.myUid(), context.getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    @Test
    public void deletingInEditModeReturnsTheEditedList() throws Exception {
        // Granting camera and read access lets the picker path run without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        ClipData picked = null;
        // Each picture is copied from the server's files into the cache to get a file URI. The
        // first one creates the ClipData and the second is added to it, so the pick holds two
        // ordered items.
        for (String name : new String[]{"avatar_child1.png", "course_cover.png"}) {
            File picture = new File(context.getCacheDir(), name);
            Files.copy(new File("stubs/backend/data/files/images/" + name).toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
            ClipData.Item item = new ClipData.Item(Uri.fromFile(picture));
            if (picked == null) picked = new ClipData("pictures", new String[]{"image/png"}, item);
            else picked.addItem(item);
        }
        // two pictures picked on the publish screen, the second tapped
        PublishNewsActivity publish = Robolectric.buildActivity(PublishNewsActivity.class).setup().get();
        Screens.tap(publish.findViewById(R.id.btn_publish_album));
        // receiveResult must be given this same started-for-result intent so the publish screen
        // takes the result as the picker's answer.
        Intent album = shadowOf(publish).getNextStartedActivityForResult().intent;
        Intent result = new Intent();
        result.setClipData(picked);
        shadowOf(publish).receiveResult(album, Activity.RESULT_OK, result);
        RecyclerView photos = ((SelectPhotoWidget) publish.findViewById(R.id.widget_select_photo)).recyclerView;
        // Waiting for the second holder and then idling the main looper lets pending layout and
        // loading finish before the tap.
        assertTrue(waitFor(() -> photos.findViewHolderForAdapterPosition(1) != null));
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tap(photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_cover));
        Intent open = shadowOf(publish).getNextStartedActivity();
        MediaDetailsActivity activity = Robolectric.buildActivity(MediaDetailsActivity.class, open).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        // The title is the shown index plus one over the count, so opening the second of two reads
        // "2/2".
        assertTrue(waitFor(() -> "2/2".contentEquals(title.getText())));
        Screens.assertOnScreen(title, activity.findViewById(R.id.view_pager));
        Screens.draw(title, "picture-edit");

        Screens.tap(activity.findViewById(R.id.btn_delete));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Confirming the delete leaves one picture, so the title becomes "1/1".
        Screens.tap(dialog.findViewById(R.id.btn_ok));
        assertTrue(waitFor(() -> "1/1".contentEquals(title.getText())));

        Screens.tap(activity.findViewById(R.id.btn_close));
        // Closing sets the result to a changed flag and the remaining images. Only the first
        // picked file remains, since the second was the one deleted.
        Intent edited = shadowOf(activity).getResultIntent();
        assertTrue(edited.getBooleanExtra("is_changed", false));
        ArrayList<ImageBean> left = edited.getParcelableArrayListExtra("images");
        assertEquals(1, left.size());
        assertTrue(left.get(0).getImage().endsWith("avatar_child1.png"));
    }

    @Test
    public void aMomentsPicturesPageAndTheShownOneIsSaved() throws Exception {
        signIn();
        // Picture entry template: %1$s puts the same URL into the image and both sized variants,
        // with width 4 and height 3.
        String picture = "{\"image\":\"%1$s\",\"w\":4,\"h\":3,\"images\":{\"b\":\"%1$s\",\"m\":\"%1$s\"}}";
        // One moment with two pictures; hasMore is false, so no further page is asked for.
        server.answer("/promise/moment/getListByUserId", "{\"list\":[{\"momentId\":\"m-100\",\"userId\":\"10001\",\"childId\":\"20001\","
                + "\"createTime\":1700000000000,\"imgs\":[" + String.format(picture, server.baseUrl() + "/files/images/avatar_child1.png")
                + "," + String.format(picture, server.baseUrl() + "/files/images/course_cover.png") + "],"
                + "\"childResponse\":{\"childId\":\"20001\",\"name\":\"乐乐\"}}],\"hasMore\":false,\"cursor\":0}");
        GroupNewsActivity circle = IndexGroupTest.openCircle();
        RecyclerView feed = IndexGroupTest.fragmentOf(circle).recyclerView;
        assertTrue("the moment's pictures show", waitFor(() -> feed.findViewById(R.id.iv_1) != null));
        Screens.tap(feed.findViewById(R.id.iv_1));
        Intent open = shadowOf(circle).getNextStartedActivity();
        MediaDetailsActivity activity = Robolectric.buildActivity(MediaDetailsActivity.class, open).setup().get();
        TextView title = activity.findViewById(R.id.tv_title);
        // Opened from the first picture, the title reads "1/2".
        assertTrue(waitFor(() -> "1/2".contentEquals(title.getText())));

        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Switching pages without animation and then idling the looper updates the title and which
        // page dot is selected.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", title.getText().toString());
        android.view.ViewGroup dots = activity.findViewById(R.id.layout_point);
        Screens.assertOnScreen(dots.getChildAt(0), dots.getChildAt(1));
        assertTrue(dots.getChildAt(1).isSelected() && !dots.getChildAt(0).isSelected());

        Screens.draw(pager, "picture-view");
        Screens.tap(activity.findViewById(R.id.ivb_down));
        // The page shown is the second picture, so course_cover.png is saved under its own name in
        // a folder of external storage.
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "小约定"), "course_cover.png");
        assertTrue(waitFor(() -> "保存到相册".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        // Equal lengths show that the whole file was written, not just created.
        assertEquals(new File("stubs/backend/data/files/images/course_cover.png").length(), saved.length());
    }

    @Test
    public void aMomentsVideoPlaysFullScreenAndIsSaved() throws Exception {
        // MediaInfo(60000, 0) gives every source the shadow player opens a 60000 ms length and no
        // preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        signIn();
        // The moment's own duration field says 3000, but the times checked below follow the
        // player's 60000 ms.
        server.answer("/promise/moment/getListByUserId", "{\"list\":[{\"momentId\":\"m-101\",\"userId\":\"10001\",\"childId\":\"20001\","
                + "\"createTime\":1700000000000,\"videos\":[{\"video\":\"" + server.baseUrl() + "/files/videos/walk.mp4\",\"videoCover\":\""
                + server.baseUrl() + "/files/images/course_cover.png\",\"w\":16,\"h\":9,\"duration\":3000}],"
                + "\"childResponse\":{\"childId\":\"20001\",\"name\":\"乐乐\"}}],\"hasMore\":false,\"cursor\":0}");
        GroupNewsActivity circle = IndexGroupTest.openCircle();
        RecyclerView feed = IndexGroupTest.fragmentOf(circle).recyclerView;
        assertTrue("the moment's video shows", waitFor(() -> feed.findViewById(R.id.widget_display_video) != null));
        Screens.tap(feed.findViewById(R.id.widget_display_video));
        MediaDetailsActivity activity = Robolectric.buildActivity(MediaDetailsActivity.class, shadowOf(circle).getNextStartedActivity()).setup().get();
        // For a video moment the viewer's content fragment is a VideoPreviewFragment; the cast
        // throws otherwise.
        VideoPreviewFragment preview = (VideoPreviewFragment) activity.contentFragment;
        assertTrue("it plays", Screens.await(() -> preview.player.isPlaying()));
        // 2 s into the minute-long video its row shows the length and how far it has played (polled every 250 ms)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        VideoPlayView view = preview.videoView;
        // The await lets the time catch up, and the assert after it reports the actual text if it
        // never did.
        Screens.await(() -> "00:02".contentEquals(view.tvCurrentTime.getText()));
        assertEquals("00:02", view.tvCurrentTime.getText().toString());
        assertEquals("01:00", view.tvSumTime.getText().toString());
        assertEquals(60000, view.progressBar.getMax());
        // A tolerance of 250 around 2250 accepts anything from 2000 to 2500, since the poll can
        // land after the 2 s mark.
        assertEquals(2250, view.progressBar.getProgress(), 250);
        Screens.assertOnScreen(view.playButton, view.progressBar, view.tvSumTime);
        Screens.draw(view, "video-view-playing");
        // Idling once more lets pending posts settle before the activity's own controls are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.assertOnScreen(activity.findViewById(R.id.zoom_video_view), activity.findViewById(R.id.btn_play), activity.findViewById(R.id.progress_bar));
        Screens.draw(activity.findViewById(R.id.video_view), "video-view");

        Screens.tap(activity.findViewById(R.id.ivb_down));
        assertTrue(waitFor(() -> "保存到相册".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "小约定"), "walk.mp4");
        assertEquals(new File("stubs/backend/data/files/videos/walk.mp4").length(), saved.length());
        Screens.tap(activity.findViewById(R.id.btn_close));
        // Close finishes the viewer rather than leaving it open behind another screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theTappedOneOfAPostsVideosIsShownAndSaved() throws Exception {
        ArrayList<VideoBean> videos = new ArrayList<>();
        // Each VideoBean is given a cover picture URL and then a video URL.
        videos.add(new VideoBean(server.baseUrl() + "/files/images/avatar_child1.png", server.baseUrl() + "/files/videos/first.mp4"));
        videos.add(new VideoBean(server.baseUrl() + "/files/images/course_cover.png", server.baseUrl() + "/files/videos/walk.mp4"));
        // what a post's list sends when its second video is tapped
        Intent open = new Intent(context, MediaDetailsActivity.class).putExtra("videos", videos).putExtra("position", 1);
        MediaDetailsActivity activity = Robolectric.buildActivity(MediaDetailsActivity.class, open).setup().get();
        // Idling lays out the page at position 1 before it is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.draw(activity.findViewById(R.id.video_view), "video-view-second");

        Screens.tap(activity.findViewById(R.id.ivb_down));
        assertTrue(waitFor(() -> "保存到相册".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "小约定"), "walk.mp4");
        assertEquals(new File("stubs/backend/data/files/videos/walk.mp4").length(), saved.length());
    }

    @Test
    public void aSeekBarTapMovesTheFullScreenVideoThere() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        VideoOldBean video = new VideoOldBean();
        video.videoName = server.baseUrl() + "/files/videos/walk.mp4";
        video.cover = new CoverBean(server.baseUrl() + "/files/images/course_cover.png");
        ArrayList<VideoOldBean> beans = new ArrayList<>();
        beans.add(video);
        ActivityController<VideoPlayActivity> screen = Robolectric.buildActivity(VideoPlayActivity.class,
                new Intent(context, VideoPlayActivity.class).putParcelableArrayListExtra("beans", beans)).setup();
        // VideoPlayerController is a shared instance holding the player and the item views; its
        // player is null until playback starts, hence the null check.
        VideoPlayerController controller = VideoPlayerController.getInstance();
        assertTrue("it plays", waitFor(() -> controller.player != null && controller.player.isPlaying()));
        SeekBar seekBar = controller.videoItem.getProgressBar();
        assertEquals(60000, seekBar.getMax());
        // the stand-in item lays the bar out once the controls' frame hides, 5 s after the start
        for (int i = 0; i < 100 && controller.videoItem.getControlView().getVisibility() != android.view.View.GONE; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the middle of the bar is about half way through the minute
        Screens.tap(seekBar);
        // The player's position must be within 1000 ms of the bar's progress, and past 20000 of
        // the 60000, so the tap really sought.
        assertEquals(seekBar.getProgress(), controller.player.getCurrentPosition(), 1000);
        assertTrue(controller.player.getCurrentPosition() > 20000);
        Screens.draw(seekBar, "video-play");
        // Driving the screen to destroy runs its teardown before the next test.
        screen.pause().stop().destroy();
    }

    /** The growth record's album tab, holding one moment with this media, and the viewer opened on the item tagged tag. */
    AlbumDetailActivity openAlbumAt(String media, String tag) throws Exception {
        // One day holding one moment; media is spliced in as raw JSON members such as "imgs" or
        // "videos".
        server.answer("/promise/moment/getChildAlbum", "{\"list\":[{\"dateTime\":1700000000000,\"data\":[{\"momentId\":\"m-100\","
                + "\"childId\":\"20001\",\"createTime\":1700000000000," + media + "}]}],\"hasMore\":false,\"cursor\":1}");
        // Position 2 selects the album tab, which is why fragments.get(2) below is cast to
        // ChildAlbumFragment.
        Intent intent = new Intent(context, NewDynamicActivity.class)
                .putExtra("childBean", UserManager.getInstance().getChildren().get(0)).putExtra("position", 2);
        NewDynamicActivity record = Robolectric.buildActivity(NewDynamicActivity.class, intent).setup().get();
        ChildAlbumFragment album = (ChildAlbumFragment) record.fragments.get(2);
        // recyclerView stays null until the fragment's view exists, so it is checked before
        // searching for the tag. Callers pass the media's cover or image URL as the tag.
        assertTrue("the media shows", waitFor(() -> album.recyclerView != null && album.recyclerView.findViewWithTag(tag) != null));
        Screens.tap(album.recyclerView.findViewWithTag(tag));
        // The viewer is built from the intent the tap started, and idling binds its first page.
        AlbumDetailActivity detail = Robolectric.buildActivity(AlbumDetailActivity.class, shadowOf(record).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return detail;
    }

    @Test
    public void aVideoOfTheChildsAlbumShowsItsPlayer() throws Exception {
        signIn();
        String cover = server.baseUrl() + "/files/images/course_cover.png";
        // The cover URL doubles as the tag, so the tap lands on this video's item.
        AlbumDetailActivity detail = openAlbumAt("\"videos\":[{\"video\":\"" + server.baseUrl() + "/files/videos/walk.mp4\",\"videoCover\":\""
                + cover + "\",\"w\":16,\"h\":9,\"duration\":3000}]", cover);
        // the video's page: its cover with the play button on it, and the page's row of play, time and progress
        assertTrue(waitFor(() -> detail.controllerLayout.getVisibility() == android.view.View.VISIBLE));
        android.view.View page = detail.recyclerView.getChildAt(0);
        Screens.assertOnScreen(page.findViewById(R.id.iv_cover), page.findViewById(R.id.btn_play), detail.playButton, detail.progressBar);
        Screens.draw(detail.recyclerView, "album-video");
    }

    @Test
    public void swipingTheChildsAlbumToItsNextVideoPlaysItWithoutRestartingTheFirstOnTheWay() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        signIn();
        // First %s is the video file name and second is its cover.
        String video = "{\"video\":\"" + server.baseUrl() + "/files/videos/%s\",\"videoCover\":\"" + server.baseUrl()
                + "/files/images/%s\",\"w\":16,\"h\":9,\"duration\":3000}";
        // The first video's cover is the tag, so the viewer opens on walk.mp4; first.mp4 is the
        // page swiped to.
        AlbumDetailActivity detail = openAlbumAt("\"videos\":[" + String.format(video, "walk.mp4", "course_cover.png") + ","
                + String.format(video, "first.mp4", "avatar_child1.png") + "]", server.baseUrl() + "/files/images/course_cover.png");
        assertTrue("the first plays", Screens.await(() -> detail.player.isPlaying()));
        // Two seconds of looper time put the first video at 2000 ms or more before the drag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));

        // a finger drags the list from right to left through the window, then lifts
        RecyclerView list = detail.recyclerView;
        // The drag is 8 events 16 ms apart at mid-height. x goes from 0.8 of the width down by 0.1
        // per step to 0.2 at i=6, and the lift stays at 0.2 because of min(i, 6); with a width of
        // 1000 that is 800, 700, …, 200, 200.
        int[] at = new int[2];
        list.getLocationInWindow(at);
        float y = at[1] + list.getHeight() / 2f;
        long down = android.os.SystemClock.uptimeMillis();
        for (int i = 0; i <= 7; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 7 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(down, down + i * 16, action,
                    at[0] + list.getWidth() * (0.8f - 0.1f * Math.min(i, 6)), y, 0);
            // Dispatching through the root view delivers window coordinates as a real touch would.
            list.getRootView().dispatchTouchEvent(event);
            event.recycle();
            // At the last move before the lift, the first video must still play at 2000 ms or
            // beyond, meaning the drag has not restarted it.
            if (i == 6) {
                assertTrue("the first plays on where it was while dragged (" + detail.player.getCurrentPosition() + " ms)",
                        detail.player.isPlaying() && detail.player.getCurrentPosition() >= 2000);
            }
        }
        // One second of looper time lets the snap finish. The list is then idle with item 1 fully
        // visible, and the player's sourceHash equals the hashCode of the second video's URL
        // string.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, list.getScrollState());
        assertEquals(1, detail.layoutManager.findFirstCompletelyVisibleItemPosition());
        assertEquals((server.baseUrl() + "/files/videos/first.mp4").hashCode(), detail.player.sourceHash);
        assertTrue("the second plays", Screens.await(() -> detail.player.isPlaying()));
    }

    @Test
    public void aPictureOfTheChildsAlbumIsLikedAndSaved() throws Exception {
        signIn();
        // Write and read access are granted for the save into external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        String url = server.baseUrl() + "/files/images/course_cover.png";
        // The picture's URL is both its image and its tag.
        AlbumDetailActivity detail = openAlbumAt("\"imgs\":[{\"image\":\"" + url + "\"}]", url);
        // a picture has no player controls
        assertEquals(android.view.View.GONE, detail.controllerLayout.getVisibility());

        // The like sends a dig request whose contentId is the moment's id.
        Screens.tap(detail.findViewById(R.id.btn_dig_do));
        assertTrue("liked", waitFor(() -> !server.calls("/interaction/dig/dig").isEmpty()));
        assertEquals("m-100", server.awaitCall("/interaction/dig/dig", 1000).field("contentId"));
        Screens.tap(detail.findViewById(R.id.btn_down));
        assertTrue(waitFor(() -> "保存到相册".equals(String.valueOf(ShadowToast.getTextOfLatestToast()))));
        File saved = new File(new File(Environment.getExternalStorageDirectory(), "小约定"), "course_cover.png");
        assertEquals(new File("stubs/backend/data/files/images/course_cover.png").length(), saved.length());
    }

    @Test
    public void aMomentsPictureAndVideoKeepTheirSizeThroughAParcel() {
        // A moment with one 4 by 3 picture and one 16 by 9 video, parsed with the app's Gson.
        MomentBean moment = GsonUtils.gson.fromJson("{\"momentId\":\"m-100\",\"imgs\":[{\"image\":\"a.png\",\"w\":4,\"h\":3}],"
                + "\"videos\":[{\"video\":\"walk.mp4\",\"w\":16,\"h\":9}]}", MomentBean.class);
        Parcel parcel = Parcel.obtain();
        moment.writeToParcel(parcel, 0);
        // The parcel is rewound to position 0 before reading, since writing leaves the position at
        // the end.
        parcel.setDataPosition(0);
        MomentBean copy = MomentBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The JSON fields image, w and h come back through getImageUrl, getWidth and getHeight.
        assertEquals("a.png", copy.getImgs().get(0).getImageUrl());
        assertEquals(4, copy.getImgs().get(0).getWidth());
        assertEquals(3, copy.getImgs().get(0).getHeight());
        assertEquals("walk.mp4", copy.getVideos().get(0).getVideo());
        assertEquals(16, copy.getVideos().get(0).getWidth());
        assertEquals(9, copy.getVideos().get(0).getHeight());
    }
}
