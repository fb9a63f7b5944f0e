/*
 * Keeps one shared instance that finds DLNA receivers on the local network and plays media on
 * them. startBrowse creates a DlnaBrowseHandler whose found and removed callbacks add or drop
 * LelinkServiceInfo entries in services, each tied by UUID to a RenderDevice kept in renderers;
 * every change reaches the browse listener as a copied list. startPlay looks the chosen entry up
 * in renderers, so only a receiver some browse has found can play. It then queues the request on a
 * DlnaControlHandler running on its own thread, whose results come back through onResult and drive
 * the player listener and a once-a-second poll of state and position. init must run first, because
 * the browse needs the context it stores.
 */
package zenleren;

import android.content.Context;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.browse.DlnaBrowseHandler;
import app.callback.BrowseCallback;
import app.dlna.DlnaControlHandler;
import cast.ConnectListener;
import cast.PlayerCallback;
import device.DeviceInfo;
import listener.BrowseListener;
import upnp.RenderDevice;

/**
 * The app's cast manager: browses the local network for receivers (DLNA, through DlnaBrowseHandler),
 * plays media on the chosen one through DlnaControlHandler and reports to the players' listeners.
 */
public class ZenlerenManager {
    /** Link type of a DLNA connection. */
    public static final int LINK_TYPE_DLNA = 3;

    private static final ZenlerenManager INSTANCE = new ZenlerenManager();

    /**
     * Application context set by init; null until then, and startBrowse does nothing while it is.
     */
    private Context context;
    private boolean authHandled;
    private BrowseCallback browseListener;
    private ConnectListener connectListener;
    private PlayerCallback playerListener;
    /**
     * Current browse handler, null when no search runs; onFound drops results from any handler
     * that is no longer this one.
     */
    private DlnaBrowseHandler browser;
    /**
     * Receivers shown to the browse listener, in the order found; each entry is tagged with n0 and
     * later matched to renderers through its G() value.
     */
    private final List<LelinkServiceInfo> services = new ArrayList<>();
    /** Renderers found, by their UUID (the receiver id of the listed entries); kept after the browse ends so a chosen one can play. */
    private final Map<String, RenderDevice> renderers = new HashMap<>();
    /**
     * Created by the first startPlay that finds its device and reused by every later play; neither
     * stop nor release shuts them down.
     */
    private HandlerThread controlThread;
    private DlnaControlHandler control;
    /**
     * Written by onResult on the control thread: playing keeps start and pause reports from
     * repeating across polls, and stopping tells a stop() apart from a stop made by the receiver.
     */
    private boolean playing;
    private boolean stopping;

    public static ZenlerenManager getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the app's casting credentials and answers their authorisation, the vendor's licence check: only the vendor's
     * server can grant it, and none here does, so the answer is no (the dialog then shows that it cannot cast).
     */
    public void init(Context context, String appId, String appKey, ZenlerenConnectListener listener) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
        DeviceInfo.init(this.context);
        DeviceInfo.getInstance().appId = appId;
        DeviceInfo.getInstance().appKey = appKey;
        if (listener != null) {
            listener.onAuthResult(false);
        }
    }

    public void setAuthHandled(boolean authHandled) {
        this.authHandled = authHandled;
    }

    public synchronized void setBrowseListener(BrowseCallback listener) {
        browseListener = listener;
    }

    public synchronized void setConnectListener(ConnectListener listener) {
        connectListener = listener;
    }

    public synchronized void setPlayerListener(PlayerCallback listener) {
        playerListener = listener;
    }

    /** Searches the network for receivers; each change of the list goes to the browse listener. */
    public synchronized void startBrowse() {
        if (context == null) {
            return;
        }
        // A second call only restarts the search on the running handler, so the listed receivers
        // and the callbacks stay as they are.
        if (browser != null) {
            browser.startSearchThread();
            return;
        }
        browser = new DlnaBrowseHandler(context);
        // The callbacks capture this local rather than the field, so onFound can compare it with
        // browser and ignore a handler that stopSearch or release has since replaced.
        DlnaBrowseHandler handler = browser;
        handler.setBrowseListener(new BrowseListener() {
            @Override
            public void onBrowse(BrowserInfo info) {
                onFound(handler, info);
            }

            @Override
            public void onUpdate(BrowserInfo info) {
            }

            @Override
            public void onRemove(BrowserInfo info) {
                onLost(info);
            }
        });
        handler.start();
    }

    private void onFound(DlnaBrowseHandler handler, BrowserInfo info) {
        // Only entries whose extras carry a dlna_location can be matched to a device; any other
        // entry is skipped.
        String location = info.extras == null ? null : info.extras.get("dlna_location");
        if (TextUtils.isEmpty(location)) {
            return;
        }
        BrowseCallback listener;
        List<LelinkServiceInfo> list;
        synchronized (this) {
            RenderDevice found = null;
            // Searches a copy of the handler's device list for the device at that location; if
            // several match, the last one wins.
            for (RenderDevice device : new ArrayList<>(handler.devices)) {
                if (location.equals(device.getLocation())) {
                    found = device;
                }
            }
            // Nothing is added for a replaced handler, for a location with no device yet, or for a
            // UUID already listed, so a receiver announced twice is listed once.
            if (handler != browser || found == null || findService(found.getUuid()) != null) {
                return;
            }
            // Kept by UUID so startPlay can find the device from the entry the listener was given.
            renderers.put(found.getUuid(), found);
            LelinkServiceInfo service = new LelinkServiceInfo(info.type, info);
            service.n0(found.getUuid());
            services.add(service);
            // The listener and a copy of the list are taken under the lock and the callback runs
            // after it is released, so the listener gets a snapshot and is never called while the
            // manager's monitor is held.
            listener = browseListener;
            list = new ArrayList<>(services);
        }
        if (listener != null) {
            listener.onUpdate(1, list);
        }
    }

    private void onLost(BrowserInfo info) {
        // A null info or null extras gives a null location.
        String location = info == null || info.extras == null ? null : info.extras.get("dlna_location");
        BrowseCallback listener;
        List<LelinkServiceInfo> list;
        synchronized (this) {
            LelinkServiceInfo service = null;
            for (LelinkServiceInfo known : services) {
                RenderDevice device = renderers.get(known.G());
                // The location is compared through each entry's device in renderers; if several
                // entries match, the last one is removed.
                if (device != null && TextUtils.equals(location, device.getLocation())) {
                    service = known;
                }
            }
            if (service == null) {
                return;
            }
            // Only the listed entry goes; its device stays in renderers.
            services.remove(service);
            listener = browseListener;
            list = new ArrayList<>(services);
        }
        if (listener != null) {
            listener.onUpdate(1, list);
        }
    }

    /**
     * Linear search comparing uid with each listed entry's G(); returns null when none matches.
     */
    private LelinkServiceInfo findService(String uid) {
        for (LelinkServiceInfo service : services) {
            if (TextUtils.equals(uid, service.G())) {
                return service;
            }
        }
        return null;
    }

    /** Ends the search; the browse listener hears 2 with the receivers found. */
    public void stopSearch() {
        BrowseCallback listener;
        List<LelinkServiceInfo> list;
        synchronized (this) {
            if (browser == null) {
                return;
            }
            // The handler is stopped and dropped, so the next startBrowse builds a new one; the
            // list is kept, and a later browse does not announce those receivers again because
            // onFound skips UUIDs already listed.
            browser.stop();
            browser = null;
            listener = browseListener;
            list = new ArrayList<>(services);
        }
        if (listener != null) {
            // Code 2 marks the end of the search; onFound and onLost send 1 for changes while it
            // runs.
            listener.onUpdate(2, list);
        }
    }

    /** Frees the browse: the search and the list of receivers. What plays on a receiver goes on until stop. */
    public synchronized void release() {
        if (browser != null) {
            browser.release();
            browser = null;
        }
        // Only the list is cleared; renderers keeps its devices, and the control thread is
        // untouched.
        services.clear();
        authHandled = false;
    }

    /** Plays {@code info.a} the media of {@code info}: connects to the receiver, then loads and starts the media. */
    public void startPlay(LelinkPlayerInfo info) {
        LelinkServiceInfo service = info.f0();
        RenderDevice device;
        ConnectListener listener;
        synchronized (this) {
            // A null entry, or one whose G() value no browse has put into renderers, gives no
            // device.
            device = service == null ? null : renderers.get(service.G());
            listener = connectListener;
            if (device != null) {
                // The control thread is started once, and onResult is registered as its result
                // listener.
                if (control == null) {
                    controlThread = new HandlerThread("cast-control");
                    controlThread.start();
                    control = new DlnaControlHandler(context, controlThread.getLooper());
                    control.setListener(this::onResult);
                }
                // Drops polls or a stop still queued from an earlier play before the new device is
                // set, and resets both flags so the first PLAYING state of the new media reports a
                // start.
                control.removeCallbacksAndMessages(null);
                control.setDevice(device);
                playing = false;
                stopping = false;
            }
        }
        // Without a device the connect listener hears onDisconnect, and no thread is created and
        // no message is sent.
        if (device == null) {
            if (listener != null) {
                listener.onDisconnect(service, 212010, 212011);
            }
            return;
        }
        // The connect and loading callbacks run before the play message is queued; the start comes
        // later, from onResult.
        if (listener != null) {
            listener.onConnect(service, LINK_TYPE_DLNA);
        }
        PlayerCallback player = playerListener;
        if (player != null) {
            player.onLoading();
        }
        // The play runs on the control thread, and its result comes back to onResult as case 1.
        control.obtainMessage(DlnaControlHandler.MSG_PLAY, info).sendToTarget();
    }

    /** Stops the media on the receiver; the player listener hears onStop. */
    public synchronized void stop() {
        if (control == null) {
            return;
        }
        // Set before the stop is queued, so a STOPPED state seen afterwards is not reported as a
        // completion.
        stopping = true;
        // Queued state and position polls are dropped, so the stop runs next and the poll loop
        // ends.
        control.removeCallbacksAndMessages(null);
        control.sendEmptyMessage(DlnaControlHandler.MSG_STOP);
    }

    /** Results of the control handler, on its thread: starts, positions and the end of the media. */
    private void onResult(int what, Object value) {
        // Reads the listener and the handler once for each result; with no handler there is
        // nothing to report to or poll with.
        PlayerCallback player = playerListener;
        DlnaControlHandler handler = control;
        if (handler == null) {
            return;
        }
        switch (what) {
            // Play result: on success it reports a start and begins polling state one second
            // later; on failure it reports an error and starts no poll.
            case 1:
                if (Boolean.TRUE.equals(value)) {
                    playing = true;
                    if (player != null) {
                        player.onStart();
                    }
                    handler.sendEmptyMessageDelayed(DlnaControlHandler.MSG_GET_STATE, 1000);
                } else if (player != null) {
                    player.onError(210010, 210012);
                }
                break;
            // Stop result: onStop on success; no further poll is queued from here.
            case 4:
                if (Boolean.TRUE.equals(value)) {
                    playing = false;
                    if (player != null) {
                        player.onStop();
                    }
                } else if (player != null) {
                    player.onError(210030, 210012);
                }
                break;
            // Position result: both values are divided by 1000 before the listener gets them, so a
            // duration of 120000 and a position of 3500 arrive as 120 and 3, by integer division.
            case 6:
                @SuppressWarnings("unchecked")
                Map<String, Long> times = (Map<String, Long>) value;
                if (player != null && times != null && times.get("position") != null && times.get("duration") != null) {
                    player.onPositionUpdate(times.get("duration") / 1000, times.get("position") / 1000);
                }
                // A state poll follows each position report after one second, and PLAYING in case
                // 11 asks for the position again, giving a state-then-position cycle while the
                // media plays.
                handler.sendEmptyMessageDelayed(DlnaControlHandler.MSG_GET_STATE, 1000);
                break;
            case 11:
                // A null state becomes empty and reaches the last branch, which polls again.
                String state = value == null ? "" : value.toString();
                if ("PLAYING".equals(state)) {
                    // Reports a start only on a change from not playing, so repeated PLAYING polls
                    // report it once.
                    if (!playing && player != null) {
                        player.onStart();
                    }
                    playing = true;
                    handler.sendEmptyMessage(DlnaControlHandler.MSG_GET_POSITION);
                } else if ("PAUSED_PLAYBACK".equals(state)) {
                    // Likewise reports the pause only once, on the change from playing.
                    if (playing && player != null) {
                        player.onPause();
                    }
                    playing = false;
                    handler.sendEmptyMessageDelayed(DlnaControlHandler.MSG_GET_STATE, 1000);
                } else if ("STOPPED".equals(state) || "NO_MEDIA_PRESENT".equals(state)) {
                    // Stopped by the receiver, not by stop(): the media has played to its end.
                    if (!stopping && player != null) {
                        player.onCompletion();
                    }
                    // No poll is queued, so the loop stops here until the next play.
                    playing = false;
                } else {
                    // Any other state is polled again after one second.
                    handler.sendEmptyMessageDelayed(DlnaControlHandler.MSG_GET_STATE, 1000);
                }
                break;
            default:
                break;
        }
    }
}
