/*
 * Runs the cast dialog and ZenlerenManager against a local CastReceiver that ControlPoint searches
 * instead of the network. setUp starts the receiver and points the search at it; tearDown stops
 * playback, clears the listeners and releases the manager, which is one instance shared by every
 * test, and then restores the search address. The first two tests find the receiver, tap it and
 * check what it plays and what the app shows; the third checks that an entry no browse found never
 * connects.
 */
package app.airplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.ixrorel.promise.R;
import com.ixrorel.promise.Screens;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import cast.ConnectListener;
import standin.castreceiver.CastReceiver;
import upnp.ControlPoint;
import zenleren.ZenlerenManager;

/** The cast dialog of a player: the casting licence is refused (no vendor server here); behind that check it lists the receiver
 *  on the network, and the chosen one plays the video. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AirplayDialogTest {
    private static final String MEDIA = "http://media.invalid/lesson/7.mp4";

    /**
     * Its name is what the listed row and the player's cast widget are expected to show.
     */
    private final CastReceiver receiver = new CastReceiver("Living room TV");
    private InetSocketAddress savedAddress;

    @Before
    public void setUp() throws Exception {
        receiver.start();
        // The search address is static, so it is saved here and put back in tearDown.
        savedAddress = ControlPoint.searchAddress;
        ControlPoint.searchAddress = receiver.getSearchAddress();
    }

    @After
    public void tearDown() {
        // The manager is a singleton, so play, listeners, search and list are cleared here to keep
        // them out of the next test.
        ZenlerenManager.getInstance().stop();
        ZenlerenManager.getInstance().setPlayerListener(null);
        ZenlerenManager.getInstance().setConnectListener(null);
        ZenlerenManager.getInstance().release();
        ControlPoint.searchAddress = savedAddress;
        receiver.stop();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Ten-second deadline; each round fails with the given message once it has passed.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            // The app polls the receiver on delayed messages: let the clock run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The real sleep gives the threads running outside the main looper time to work.
            Thread.sleep(50);
        }
    }

    @Test
    public void thePlayersCastButtonPlaysItsVideoOnTheChosenReceiver() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.ixrorel.promise.widgets.VideoPlayerWidget player = new com.ixrorel.promise.widgets.VideoPlayerWidget(activity);
        activity.setContentView(player);
        player.playVideo(MEDIA);
        View cast = player.findViewById(R.id.btn_airplay);
        // Waits for layout so the tap lands on a laid-out button.
        await("player not laid out", () -> cast.getWidth() > 0);
        Screens.tap(cast);
        await("no cast dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof AirplayDialog);
        AirplayDialog dialog = (AirplayDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView subtitle = dialog.findViewById(R.id.tv_subtitle);
        // the casting licence is the vendor's to grant, and nothing here grants it
        await("licence refusal not shown", () -> "暂时不能投屏".equals(subtitle.getText().toString()));

        // behind the check: the browse it would start
        dialog.startSearch();
        ZenlerenManager.getInstance().startBrowse();
        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        await("receiver not listed", () -> list.getChildCount() > 0);
        Screens.draw(list, "cast-dialog");
        Screens.tap(list.getChildAt(0));

        // The receiver's own state and URI show that the play reached it.
        await("not playing on the TV", () -> "PLAYING".equals(receiver.getState()));
        assertEquals(MEDIA, receiver.getUri());
        TextView status = player.airplayWidget.findViewById(R.id.tv_status);
        await("no cast state shown", () -> "正在投屏".equals(status.getText().toString()));
        assertEquals(View.VISIBLE, player.airplayWidget.getVisibility());
        assertEquals("Living room TV", ((TextView) player.airplayWidget.findViewById(R.id.tv_name_2)).getText().toString());
    }

    @Test
    public void listsTheReceiverAndPlaysOnTheChosenOne() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Events are polled in order with a timeout; positions are written from another thread, so
        // a copy-on-write list is used.
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        List<Long> positions = new CopyOnWriteArrayList<>();
        ZenlerenManager.getInstance().setConnectListener(new ConnectListener() {
            @Override
            public void onConnect(LelinkServiceInfo serviceInfo, int type) {
                events.add("connect " + serviceInfo.M() + " " + type);
            }

            @Override
            public void onDisconnect(LelinkServiceInfo serviceInfo, int what, int extra) {
                events.add("disconnect " + what);
            }
        });
        ZenlerenManager.getInstance().setPlayerListener(new SimpleZenlerenCallback() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void onStop() {
                events.add("stop");
            }

            @Override
            public void onPositionUpdate(long duration, long position) {
                positions.add(position);
            }
        });
        // What the player does with the chosen receiver: play its video there.
        AirplayDialog dialog = new AirplayDialog(activity, device -> {
            LelinkPlayerInfo info = new LelinkPlayerInfo();
            info.c = MEDIA;
            info.f = 102;
            info.a = device;
            ZenlerenManager.getInstance().startPlay(info);
        });
        dialog.show();
        // behind the licence check (see above): the browse it would start
        dialog.startSearch();
        ZenlerenManager.getInstance().startBrowse();

        RecyclerView list = dialog.findViewById(R.id.recycler_view);
        await("receiver not listed", () -> list.getAdapter().getItemCount() > 0);
        // Exactly one entry, since the search reaches only this receiver.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("请选择要投屏的设备", ((TextView) dialog.findViewById(R.id.tv_subtitle)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.progress_loading).getVisibility());
        LelinkServiceInfo listed = dialog.adapter.getItem(0);
        assertEquals("Living room TV", listed.M());

        await("receiver not shown", () -> list.getChildCount() > 0);
        TextView row = (TextView) list.getChildAt(0);
        assertEquals("Living room TV", row.getText().toString());
        Screens.tap(row);
        // Tapping a receiver closes the dialog.
        assertFalse(dialog.isShowing());

        // onConnect comes before the start, as startPlay calls it before it queues the play;
        // onLoading is not recorded by this listener.
        assertEquals("connect Living room TV " + ZenlerenManager.LINK_TYPE_DLNA, events.poll(10, TimeUnit.SECONDS));
        assertEquals("start", events.poll(10, TimeUnit.SECONDS));
        assertEquals(MEDIA, receiver.getUri());
        assertEquals("PLAYING", receiver.getState());
        // Positions arrive divided by 1000, so a value of 1 or more means the handler reported at
        // least 1000.
        await("no position reported", () -> !positions.isEmpty() && positions.get(positions.size() - 1) >= 1);

        // The stop reaches onStop through the control handler's stop result, and the receiver is
        // left STOPPED.
        ZenlerenManager.getInstance().stop();
        assertEquals("stop", events.poll(10, TimeUnit.SECONDS));
        assertEquals("STOPPED", receiver.getState());
    }

    @Test
    public void aReceiverTheBrowseDidNotFindFailsToConnect() {
        List<String> events = new CopyOnWriteArrayList<>();
        ZenlerenManager.getInstance().setConnectListener(new ConnectListener() {
            @Override
            public void onConnect(LelinkServiceInfo serviceInfo, int type) {
                events.add("connect");
            }

            @Override
            public void onDisconnect(LelinkServiceInfo serviceInfo, int what, int extra) {
                events.add("disconnect " + what + " " + extra);
            }
        });
        // Tagged through n0 with an id that no browse has added, so renderers holds no device for
        // it.
        LelinkServiceInfo unknown = new LelinkServiceInfo();
        unknown.n0("not-browsed");
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        info.c = MEDIA;
        info.f = 102;
        info.a = unknown;
        ZenlerenManager.getInstance().startPlay(info);

        // Only onDisconnect with the two codes is heard, never onConnect, and the receiver got no
        // action at all.
        assertEquals(List.of("disconnect 212010 212011"), events);
        assertTrue(receiver.actions.isEmpty());
    }
}
