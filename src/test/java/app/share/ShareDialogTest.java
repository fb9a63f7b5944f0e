/*
 * Drives the image share dialog and two typed share dialogs under Robolectric. Each test taps
 * channel buttons in the dialog's RecyclerView and reads the Intent started, the toast shown and
 * the labels reported to the selection listener. setUp writes a 20-pixel PNG into a temporary
 * folder and shows an ImageShareDialog for it, and share can be called again to replace both the
 * picture and the dialog. MMKV runs on ShadowMMKV. Tests that need a backend start a
 * BackendServer, point ApiConstants at it and stop it in finally, so calls such as the share
 * report can be awaited.
 */
package app.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixrorel.module.share.wrapper.ShareQQActivity;
import com.ixrorel.promise.Screens;
import com.ixrorel.promise.beans.ShareDefaultBean;
import com.ixrorel.promise.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.content.pm.PackageInfo;

import app.http3.ApiConstants;
import app.store.ShadowMMKV;
import standin.backend.BackendServer;
import standin.backend.RecordedCall;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Sharing a picture: the sheet lists the channels and hands the picture to the one picked. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMMKV.class, instrumentedPackages = "com.tencent.mmkv")
public class ShareDialogTest {

    /**
     * Gives each test its own folder, which is removed after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    Activity activity;
    File picture;
    ImageShareDialog dialog;
    /**
     * Holds the labels the dialog reports through its listener, in tap order.
     */
    final List<String> picked = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A plain Activity is enough to host the dialog and to record the activities it starts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        picture = folder.newFile("report.png");
        share(20);
    }

    /** A square picture of this size written to the file, and the share dialog shown for it. */
    void share(int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // Writes the bitmap as PNG into the same file each time, so a later call replaces the
        // earlier picture.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        dialog = new ImageShareDialog(activity, R.style.Dialog, picture);
        dialog.setOnShareItemSelectedListener(picked::add);
        dialog.show();
        // Runs queued main-thread work so the sheet is laid out and its rows exist before a test
        // looks them up.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Finds a channel button by its label among the row's laid-out children and swipes the row
     * first if that item ends past the row's right edge; a label with no laid-out item fails with
     * AssertionError.
     */
    View channel(String label) {
        RecyclerView row = dialog.findViewById(R.id.recyclerview1);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView button = row.getChildAt(i).findViewById(R.id.tv_text);
            if (label.contentEquals(button.getText())) {
                // A getRight beyond getWidth means the item is cut off by the row's edge.
                if (row.getChildAt(i).getRight() > row.getWidth()) {
                    swipeLeft(row);
                }
                return button;
            }
        }
        throw new AssertionError("no channel " + label);
    }

    /** A channel that lies past the window's edge is brought in as a finger does: the row is swiped to the left. */
    static void swipeLeft(View row) {
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // The swipe runs across the middle of the row from 90% to 10% of its width, in window
        // coordinates because the events go to the root view; for example, a row at x 0 and 1000
        // wide is swiped from 900 to 100.
        float y = at[1] + row.getHeight() / 2f, from = at[0] + row.getWidth() * 0.9f, to = at[0] + row.getWidth() * 0.1f;
        long down = SystemClock.uptimeMillis();
        View root = row.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
        // Ten moves 20 ms apart each cover a tenth of the way, then the lift comes at 400 ms; on a
        // 1000-wide row each step moves 80 px.
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE, from + (to - from) * step / 10, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, to, y, 0));
        // Lets the scroll settle before the row is read again.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void sheetListsSaveAndTheSixChannels() {
        // The sheet lists seven items, the save action followed by six channels, in exactly this
        // order.
        assertTrue(dialog.isShowing());
        RecyclerView row = dialog.findViewById(R.id.recyclerview1);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.add(((TextView) row.getChildAt(i).findViewById(R.id.tv_text)).getText().toString());
        }
        assertEquals(List.of("存至相册", "微信", "朋友圈", "钉钉", "微博", "QQ空间", "QQ"), labels);
    }

    @Test
    public void qqGetsTheLocalPictureAndQzoneTheSameWithItsFlag() {
        Screens.tap(channel("QQ"));
        // getNextStartedActivity takes the Intent off Robolectric's queue, so each tap is checked
        // against its own Intent.
        Intent qq = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareQQActivity.class.getName(), qq.getComponent().getClassName());
        Bundle extras = qq.getExtras();
        // The QQ Intent carries req_type 5, the picture's absolute path and cflag 2, and the same
        // tap closes the dialog and reports the label.
        assertEquals(5, extras.getInt("req_type"));
        assertEquals(picture.getAbsolutePath(), extras.getString("imageLocalUrl"));
        assertEquals(2, extras.getInt("cflag"));
        assertFalse(dialog.isShowing());
        assertEquals(List.of("QQ"), picked);

        // The dialog is shown again because the first tap closed it.
        dialog.show();
        ShadowLooper.idleMainLooper();
        Screens.tap(channel("QQ空间"));
        Intent qzone = shadowOf(activity).getNextStartedActivity();
        assertEquals(picture.getAbsolutePath(), qzone.getExtras().getString("imageLocalUrl"));
        // QQ空间 sends the same path with cflag 1 instead of 2.
        assertEquals(1, qzone.getExtras().getInt("cflag"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void weChatTakesAPictureAlreadyOfThumbnailSize() throws Exception {
        // Replaces the 20-pixel picture with a 150-pixel one before the tap.
        share(150);
        Screens.tap(channel("微信"));
        assertEquals(List.of("微信"), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void dingTalkIsNotTakenForSaving() {
        Screens.tap(channel("钉钉"));
        // No toast appears, unlike the save action, and the label is still reported.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("钉钉"), picked);
    }

    @Test
    public void saveToAlbumTellsTheUserAndStartsNoChannel() {
        Screens.tap(channel("存至相册"));
        // Saving starts no activity, shows a toast and closes the dialog.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("已经保存到相册", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    /**
     * Builds a TypedShareDialog from a ShareDefaultBean with a fixed cover, link and QQ texts plus
     * the type "9", shows it and runs the pending main-thread work.
     */
    TypedShareDialog diaryShare() {
        ShareDefaultBean bean = new ShareDefaultBean();
        bean.setCover("http://img.example/cover.png");
        bean.setShareUrl("http://share.example/diary/9");
        bean.setQqTitle("qq title");
        bean.setQqDesc("qq desc");
        bean.setQqZoneTitle("zone title");
        bean.setQqZoneDesc("zone desc");
        TypedShareDialog share = new TypedShareDialog(activity, R.style.Dialog, bean, "9");
        share.show();
        ShadowLooper.idleMainLooper();
        return share;
    }

    /**
     * Works like channel but never swipes, so it only finds items already laid out.
     */
    View channelOf(TypedShareDialog share, String label) {
        RecyclerView row = share.findViewById(R.id.recyclerview1);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView button = row.getChildAt(i).findViewById(R.id.tv_text);
            if (label.contentEquals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no channel " + label);
    }

    @Test
    public void diaryShareWithoutQqInstalledSharesNothing() {
        TypedShareDialog share = diaryShare();
        Screens.tap(channelOf(share, "QQ"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("您尚未安装QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void diaryShareToQqAndQzoneHandsThePageAndReportsTheShare() throws Exception {
        BackendServer server = new BackendServer().start(0);
        try {
            ApiConstants.serverScheme = server.scheme();
            ApiConstants.serverHost = server.host();
            // Registering this package name with the shadow package manager is what lets the
            // dialog treat QQ as installed.
            PackageInfo qq = new PackageInfo();
            qq.packageName = "com.tencent.mobileqq";
            shadowOf(activity.getPackageManager()).installPackage(qq);

            TypedShareDialog share = diaryShare();
            Screens.tap(channelOf(share, "QQ"));
            Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
            // For a page share the Intent carries req_type 1 and the bean's QQ title, summary,
            // link and cover.
            assertEquals(1, extras.getInt("req_type"));
            assertEquals("qq title", extras.getString("title"));
            assertEquals("qq desc", extras.getString("summary"));
            assertEquals("http://share.example/diary/9", extras.getString("targetUrl"));
            assertEquals("http://img.example/cover.png", extras.getString("imageUrl"));
            assertEquals(2, extras.getInt("cflag"));
            // The tap also reports the share to the backend; awaitCall waits up to 5000 ms for
            // that call, and its type field carries the "9" given to the dialog.
            RecordedCall report = server.awaitCall("/promise/award/shareReport", 5000);
            assertEquals("9", report.field("type"));

            // The sheet is shown again since the tap closed it; QQ空间 then uses the zone title and
            // cflag 1.
            share.show();
            ShadowLooper.idleMainLooper();
            Screens.tap(channelOf(share, "QQ空间"));
            extras = shadowOf(activity).getNextStartedActivity().getExtras();
            assertEquals("zone title", extras.getString("title"));
            assertEquals(1, extras.getInt("cflag"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void childDiaryShareTakesTheServersTextsToQq() throws Exception {
        BackendServer server = new BackendServer().start(0);
        try {
            ApiConstants.serverScheme = server.scheme();
            ApiConstants.serverHost = server.host();
            PackageInfo qq = new PackageInfo();
            qq.packageName = "com.tencent.mobileqq";
            shadowOf(activity.getPackageManager()).installPackage(qq);

            // Constructing the dialog already posts childId and time to the backend, before the
            // dialog is shown.
            ShareDialog share = new ShareDialog(activity, R.style.Dialog, "child-1", 1700000000L);
            RecordedCall call = server.awaitCall("/promise/child/share", 5000);
            assertEquals("child-1", call.field("childId"));
            assertEquals("1700000000", call.field("time"));
            // Polls up to 100 times, 50 ms apart and draining the main looper each round (about
            // five seconds), until the reply's QQ title reaches shareBean.
            for (int i = 0; i < 100 && !"宝贝的日记 - QQ".equals(share.shareBean.getQqTitle()); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }
            share.show();
            ShadowLooper.idleMainLooper();
            // The last item labelled QQ is the one that gets tapped.
            RecyclerView row = share.findViewById(R.id.recyclerview1);
            View qqButton = null;
            for (int i = 0; i < row.getChildCount(); i++) {
                TextView button = row.getChildAt(i).findViewById(R.id.tv_text);
                if ("QQ".contentEquals(button.getText())) {
                    qqButton = button;
                }
            }
            Screens.tap(qqButton);
            Bundle extras = shadowOf(activity).getNextStartedActivity().getExtras();
            assertEquals("宝贝的日记 - QQ", extras.getString("title"));
            // targetUrl must be the server's scheme and host followed by /share/diary.
            assertEquals(server.scheme() + server.host() + "/share/diary", extras.getString("targetUrl"));
            assertEquals(2, extras.getInt("cflag"));
        } finally {
            server.stop();
        }
    }
}
