/*
 * Starts a local CastReceiver, points the static ControlPoint.searchAddress at it, and browses
 * with DlnaBrowseHandler until onBrowse reports a device within ten seconds. The first device
 * found goes to a DlnaControlHandler on the main looper. The handler's listener stores each
 * reported value under its integer key in a map. Tests read those results after play, pause, seek,
 * stop and volume calls, alongside the receiver's URI and state and the handler's transport state.
 * tearDown releases both handlers, restores the saved search address and stops the receiver.
 */
package app.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import app.browse.DlnaBrowseHandler;
import device.DeviceInfo;
import listener.BrowseListener;
import standin.castreceiver.CastReceiver;
import upnp.ControlPoint;
import upnp.RenderDevice;

/** Playing on a receiver found by browse, through the app's DLNA control handler. */
@RunWith(RobolectricTestRunner.class)
public class DlnaCastTest {
    private static final String MEDIA = "http://media.invalid/lesson/1.mp4";

    private final CastReceiver receiver = new CastReceiver("Bedroom TV");
    /**
     * Holds the latest value for each listener key; a later report under the same key replaces the
     * earlier one, as key 6 does when the position is read twice.
     */
    private final Map<Integer, Object> results = new ConcurrentHashMap<>();
    private InetSocketAddress savedAddress;
    private DlnaBrowseHandler browser;
    private DlnaControlHandler control;
    private RenderDevice device;

    @Before
    public void setUp() throws Exception {
        DeviceInfo.init(RuntimeEnvironment.getApplication());
        receiver.start();
        // Saved so tearDown can put back the static address, which is shared beyond this test.
        savedAddress = ControlPoint.searchAddress;
        ControlPoint.searchAddress = receiver.getSearchAddress();

        BlockingQueue<BrowserInfo> found = new LinkedBlockingQueue<>();
        browser = new DlnaBrowseHandler(RuntimeEnvironment.getApplication());
        browser.setBrowseListener(new BrowseListener() {
            @Override
            public void onBrowse(BrowserInfo info) {
                found.add(info);
            }

            @Override
            public void onUpdate(BrowserInfo info) {
            }

            @Override
            public void onRemove(BrowserInfo info) {
            }
        });
        browser.start();
        // poll gives null when nothing is found within 10 seconds, so the failure shows here with
        // a message instead of at devices.get(0).
        assertNotNull("receiver not found", found.poll(10, TimeUnit.SECONDS));
        device = browser.devices.get(0);

        control = new DlnaControlHandler(RuntimeEnvironment.getApplication(), Looper.getMainLooper());
        control.setDevice(device);
        control.setListener((what, value) -> results.put(what, value));
    }

    @After
    public void tearDown() {
        browser.release();
        control.release();
        ControlPoint.searchAddress = savedAddress;
        receiver.stop();
    }

    private LelinkPlayerInfo video(String url) {
        LelinkPlayerInfo info = new LelinkPlayerInfo();
        info.c = url;
        info.f = 102;
        return info;
    }

    @Test
    public void playPauseSeekResumeStop() throws Exception {
        // A trailing "&" is added to the URL, yet the receiver ends up with MEDIA without it; the
        // play result is reported under key 1 and the transport state under key 11.
        assertTrue(control.play(device, video(MEDIA + "&")));
        assertEquals(true, results.get(1));
        assertEquals(MEDIA, receiver.getUri());
        assertEquals("PLAYING", receiver.getState());
        assertEquals("PLAYING", control.getTransportState(device));
        assertEquals("PLAYING", results.get(11));

        // The 1200 ms pause lets playback advance, so the position read under key 6 is at least
        // 1000 ms.
        Thread.sleep(1200);
        control.getPosition(device);
        @SuppressWarnings("unchecked")
        HashMap<String, Long> position = (HashMap<String, Long>) results.get(6);
        assertNotNull(position);
        assertTrue("position " + position, position.get("position") >= 1000);

        assertTrue(control.pause(device));
        assertEquals("PAUSED_PLAYBACK", control.getTransportState(device));

        // The seek result comes under key 5; the player is paused, so the position read right
        // after is exactly 65000 ms.
        control.seek(device, 65_000);
        assertEquals(true, results.get(5));
        control.getPosition(device);
        @SuppressWarnings("unchecked")
        HashMap<String, Long> afterSeek = (HashMap<String, Long>) results.get(6);
        assertEquals(65_000L, (long) afterSeek.get("position"));

        assertTrue(control.resume(device));
        assertEquals("PLAYING", receiver.getState());

        assertTrue(control.stop(device));
        assertEquals(true, results.get(4));
        assertEquals("STOPPED", control.getTransportState(device));
    }

    @Test
    public void volumeIsSetAndReadBack() {
        assertTrue(control.play(device, video(MEDIA)));
        // The set volume is reported under key 12, and updateVoice reads it back from the receiver
        // under key 8.
        control.setVoice(device, 30);
        assertEquals(30, results.get(12));
        assertTrue(control.updateVoice(device));
        assertEquals(30, results.get(8));
    }

    @Test
    public void commandsTheReceiverRefusesReportFailure() {
        // Nothing is loaded yet, so the receiver refuses to pause or stop.
        assertEquals(false, control.pause(device));
        // A refused pause also reports false under key 2, besides returning false.
        assertEquals(false, results.get(2));
        assertEquals(false, control.stop(device));
        assertEquals("NO_MEDIA_PRESENT", control.getTransportState(device));
        // A play without an address is not sent at all.
        assertEquals(false, control.play(device, video("")));
        // No recorded action, or none named SetAVTransportURI, shows that the empty address never
        // reached the receiver.
        assertTrue(receiver.actions.isEmpty() || !receiver.actions.contains("SetAVTransportURI"));
    }
}
