/*
 * Robolectric test that runs DlnaBrowseHandler against a CastReceiver started locally and checks
 * the BrowserInfo reported for it. setUp initialises DeviceInfo, starts the receiver and swaps
 * ControlPoint's static search address for the receiver's, so the handler's search reaches it.
 * tearDown releases the handler, restores the saved address and then stops the receiver. Found
 * devices arrive through the listener and are handed to the test through a blocking queue.
 */
package app.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import device.DeviceInfo;
import listener.BrowseListener;
import standin.castreceiver.CastReceiver;
import upnp.ControlPoint;

/** DLNA browse through the app's handler, against the receiver stand-in on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DlnaBrowseTest {
    private final CastReceiver receiver = new CastReceiver("Living room TV");
    private InetSocketAddress savedAddress;
    private DlnaBrowseHandler handler;

    @Before
    public void setUp() throws Exception {
        DeviceInfo.init(RuntimeEnvironment.getApplication());
        receiver.start();
        // Saved so tearDown can put the static address back for later tests.
        savedAddress = ControlPoint.searchAddress;
        ControlPoint.searchAddress = receiver.getSearchAddress();
    }

    @After
    public void tearDown() {
        // handler stays null if the test failed before creating it.
        if (handler != null) {
            handler.release();
        }
        ControlPoint.searchAddress = savedAddress;
        receiver.stop();
    }

    @Test
    public void browseFindsTheReceiver() throws Exception {
        BlockingQueue<BrowserInfo> found = new LinkedBlockingQueue<>();
        handler = new DlnaBrowseHandler(RuntimeEnvironment.getApplication());
        handler.setBrowseListener(new BrowseListener() {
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
        handler.start();

        // Waits up to 10 seconds; poll returns null on timeout, which the next assertion reports.
        BrowserInfo info = found.poll(10, TimeUnit.SECONDS);
        assertNotNull("no receiver found", info);
        assertEquals("Living room TV", info.getName());
        assertEquals(3, info.type);
        assertEquals("127.0.0.1", info.ip);
        assertEquals(receiver.getLocation(), info.extras.get("dlna_location"));
        assertEquals("standin", info.extras.get("manufacturer"));
        assertTrue(info.online);
        assertEquals(1, handler.devices.size());

        // A second search does not report the same receiver again.
        handler.startSearchThread();
        // Only onBrowse feeds the queue, so a repeated report of the same receiver would show up
        // here within one second.
        assertEquals(null, found.poll(1, TimeUnit.SECONDS));
    }
}
