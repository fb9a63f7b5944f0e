/*
 * Controls playback on a DLNA renderer by turning player commands into numbered messages for a
 * DlnaControlHandler that runs on its own HandlerThread. It also turns the handler's numbered
 * results back into PlayerCallback calls. init reads the renderer's device description from the
 * location in the browse info and hands the device to the handler. It then picks how playback is
 * followed: through renderer event notifications (upnpEventListener) when the manufacturer equals
 * LEBO, or otherwise by polling the transport state every second. mPlaying, mPosition, mDuration,
 * mVolume and mStarting are shared between the command methods and the result wrapper, and they
 * decide which callbacks fire.
 */
package app.cast;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import app.dlna.DlnaControlHandler;
import app.dlna.DlnaListener;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import callback.DlnaCallback;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.HashMap;

import cast.PlayerCallback;

import ssdp.UpnpPacket;

import upnp.RenderDevice;
import upnp.UpnpController;

import util.IdGenerator;
import app.logging.Logger;

import xml.XmlNode;

public class DlnaPlayerControl extends BaseZenlerenPlayer {
    public static final String TAG = "DlnaPlayerControl";
    /**
     * Set in init from the renderer's manufacturer name and read only by schedulePositionUpdate.
     */
    public boolean isHuawei;
    public DlnaControlHandler mHandler;
    public HandlerThread mHandlerThread;
    public DlnaEventListenerWrapper mEventListener;
    /**
     * True while the renderer is believed to be playing; it keeps repeated reports of the same
     * state from firing onStart or onPause twice.
     */
    public boolean mPlaying;
    public int mPlayState;
    /**
     * Last maximum and current volume reported by the handler through results 10 and 8; skip and
     * mute step mVolume by 10 from these values.
     */
    public int mMaxVolume = 0;
    public int mVolume = 0;
    public static final String ONE = "1";
    public static final String ZERO = "0";
    /**
     * Delay in milliseconds for both the position query (message 8) and the state query (message
     * 11).
     */
    public static final int DLNA_UPDATE_TIME = 1000;
    public static final String STATE_PLAYING = "PLAYING";
    public static final String STATE_STOPPED = "STOPPED";
    public static final String STATE_LOADING = "loading";
    public static final String STATE_REL_TIME = "REL_TIME";
    public static final String STATE_PAUSED_PLAYBACK = "PAUSED_PLAYBACK";
    public static final String LEBO = "LEBO";
    /**
     * Chosen in init; when true, a successful play schedules position updates, otherwise it starts
     * state polling.
     */
    public boolean subscribe;
    /**
     * Duration and position as reported by the handler divided by 1000, filled by result 6 and
     * reset to 0 by start; handleStopped compares them to tell completion from a stop.
     */
    public long mDuration;
    public long mPosition;
    /**
     * True for 3 seconds after start; a polled STOPPED state in that window is read as the
     * renderer still loading rather than as a stop.
     */
    public boolean mStarting;
    /**
     * Counts schedulePositionUpdate calls since the last start or stop.
     */
    public int mRetryPlayCount;
    /**
     * Receives renderer event notifications when subscription is used; it matches by substring, so
     * a value holding several variables still triggers, with PLAYING checked before
     * PAUSED_PLAYBACK and STOPPED.
     */
    public DlnaCallback upnpEventListener = new DlnaCallback() {
        @Override
        public void eventNotifyReceived(String uuid, long seq, String varName, String value) {
            Logger.i(TAG, " eventNotifyReceived  uuid:" + uuid + " seq:" + seq + " varName:" + varName + " value:" + value);
            // Notifications without a value carry no state and are ignored.
            if (TextUtils.isEmpty(value)) {
                return;
            }
            if (value.contains(STATE_PLAYING)) {
                mPlaying = true;
                // Entering playback starts the one-second position query.
                schedulePositionUpdate();
                if (callback != null) {
                    callback.onStart();
                }
            } else if (value.contains(STATE_PAUSED_PLAYBACK)) {
                mPlaying = false;
                if (callback != null) {
                    callback.onPause();
                }
            } else if (value.contains(STATE_STOPPED)) {
                handleStopped();
            }
        }
    };

    @Override
    public void init(Context context, BrowserInfo info, LelinkServiceInfo serviceInfo) {
        super.init(context, info, serviceInfo);
        // A second init on the same instance keeps the existing thread and handler and does not
        // re-read the device.
        if (mHandlerThread != null) {
            return;
        }
        Logger.i(TAG, "start create dlna player");
        mHandlerThread = new HandlerThread("CybergarageThread");
        mHandlerThread.start();
        // The handler runs on this thread's looper, so every renderer request executes off the
        // caller's thread.
        mHandler = new DlnaControlHandler(context, mHandlerThread.getLooper());
        mHandler.setMediaUrl(sessionId);
        // The handler gets only a weak-referencing wrapper, so releaseResources can cut the link
        // by clearing the wrapper's reference.
        mEventListener = new DlnaEventListenerWrapper(this);
        mHandler.setListener(mEventListener);
        try {
            // A missing or malformed location makes URL throw, which lands in the catch and tears
            // the thread down again.
            URL url = new URL(info.extras.get("dlna_location"));
            RenderDevice tmp = parseDevice(UpnpController.getInstance().parse(url));
            if (!TextUtils.isEmpty(tmp.getManufacturer())) {
                isHuawei = tmp.getManufacturer().toLowerCase().contains("huawei");
            }
            Logger.i(TAG, tmp.getFriendlyName() + " " + tmp.getManufacturer() + "  " + tmp.getModelName() + "is huawei " + isHuawei);
            // The raw discovery packet is attached only when present and non-empty.
            String packet = info.extras.get("ssdp_packet_data");
            if (!TextUtils.isEmpty(packet)) {
                tmp.setSsdpPacket(new UpnpPacket(packet.getBytes()));
            }
            createDevice(tmp);
            // Event subscription is set up only for a manufacturer exactly equal to LEBO; other
            // renderers are followed by polling.
            if (!TextUtils.isEmpty(tmp.getManufacturer()) && TextUtils.equals(tmp.getManufacturer(), LEBO)) {
                mHandler.setCallback(upnpEventListener);
                subscribe = mHandler.isSupported(tmp);
                Logger.i(TAG, "isSubscribe  ");
            }
            // Sent last, after the device is set, so the handler's first message already has the
            // device.
            sendInitMessage();
        } catch (Exception e) {
            // On any failure both handler and thread are released, so later commands see a null
            // thread and only log.
            Logger.e(TAG, e);
            releaseResources();
        }
    }

    /**
     * Returns null when the parse gave no root or the root has no device child; otherwise the
     * device wraps both nodes.
     */
    public final RenderDevice parseDevice(XmlNode root) {
        if (root == null) {
            return null;
        } else {
            XmlNode deviceNode = root.getChild("device");
            return deviceNode == null ? null : new RenderDevice(root, deviceNode);
        }
    }

    public void createDevice(RenderDevice device) {
        Logger.i(TAG, "start createset device");
        if (mHandler != null) {
            mHandler.setDevice(device);
        }
    }

    public final void sendInitMessage() {
        mHandler.sendEmptyMessage(1);
    }

    /**
     * Removes all queued messages and runnables before quitting the thread, so no pending query
     * runs afterwards. It also clears the wrapper's weak reference, so results that still arrive
     * are dropped. It can run more than once because each step checks for null first.
     */
    public void releaseResources() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.release();
            mHandler.removeCallback(upnpEventListener);
        }
        if (mHandlerThread != null) {
            mHandlerThread.quit();
        }
        mHandlerThread = null;
        mHandler = null;
        if (mEventListener != null) {
            mEventListener.mReference = null;
            mEventListener = null;
        }
    }

    /**
     * Keeps at most one state query queued: any pending one is removed before a new one is posted
     * 1 second out. The step argument is only logged.
     */
    public final void scheduleStateQuery(int step) {
        Logger.i(TAG, "--->" + step);
        if (mHandler == null) {
            return;
        }
        mHandler.removeMessages(11);
        mHandler.sendEmptyMessageDelayed(11, DLNA_UPDATE_TIME);
    }

    /**
     * Drops a pending position query without touching the state query.
     */
    public void cancelPositionQuery() {
        if (mHandler != null) {
            mHandler.removeMessages(8);
        }
    }

    /**
     * Re-arms the single pending position query 1 second ahead unless the handler's media type is
     * 103, and counts each call in mRetryPlayCount.
     */
    public final void schedulePositionUpdate() {
        Logger.i(TAG, "start " + mPlaying);
        if (mHandler != null && mHandler.getMediaType() != 103) {
            mHandler.removeMessages(8);
            mHandler.sendEmptyMessageDelayed(8, DLNA_UPDATE_TIME);
        }
        if (isHuawei) {
            if (playerInfo.getStartPosition() <= 0 && mDuration <= 0) {
                if (mRetryPlayCount > 1 && mRetryPlayCount < 2) {
                    Logger.i(TAG, "set start position for reset");
                    mHandler.setStartPosition(1);
                }
            }
        }
        mRetryPlayCount++;
    }

    public final void cancelStateQuery() {
        if (mHandler != null) {
            mHandler.removeMessages(11);
        }
    }

    @Override
    public void onEvent(int what, Object... args) {

    }

    @Override
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void prepare() {
        // Guarded on the thread rather than the handler; releaseResources clears both together.
        if (mHandlerThread == null) {
            Logger.i(TAG, "HandlerThread is null");
            return;
        }
        Message message = Message.obtain();
        message.what = 5;
        mHandler.sendMessage(message);
    }

    /**
     * Stops both queries and reports completion when the last position is within 5 of a known
     * duration, else a stop. For example, duration 300 with position 296 gives a diff of 4 and
     * onCompletion, position 200 gives onStop, and duration 0 always gives onStop.
     */
    public final void handleStopped() {
        // After release, a stop also tears down the handler thread.
        if (released) {
            releaseResources();
        }
        mPlaying = false;
        cancelPositionQuery();
        cancelStateQuery();
        if (callback != null) {
            long diff = mDuration - mPosition;
            if (diff <= 5 && mDuration > 0) {
                callback.onCompletion();
            } else {
                callback.onStop();
            }
        }
    }

    @Override
    public void seek(int time) {
        if (mHandlerThread == null) {
            Logger.i(TAG, "HandlerThread is null");
            return;
        }
        Message message = Message.obtain();
        message.what = 7;
        // Seconds from the caller are multiplied by 1000 for the handler, so seek(90) sends 90000.
        message.arg1 = time * 1000;
        mHandler.sendMessage(message);
    }

    @Override
    public void setVolume(int volume) {
        if (mHandlerThread == null) {
            Logger.i(TAG, "setVoice HandlerThread is null");
            return;
        }
        Logger.i(TAG, "max vlume " + mMaxVolume + " " + mVolume);
        Message message = Message.obtain();
        message.what = 10;
        // The requested level is sent as given; mVolume is not changed here and updates only when
        // the handler reports result 8.
        message.obj = volume;
        mHandler.sendMessage(message);
    }

    @Override
    public void mute() {
        if (mHandlerThread == null) {
            Logger.i(TAG, "setVoice HandlerThread is null");
            return;
        }
        // Lowers the volume by 10 from the last known level, floored at 0: 25 sends 15, 5 sends 0,
        // and 0 sends nothing.
        if (mVolume <= 0) {
            mVolume = 0;
            return;
        }
        mVolume = mVolume - 10;
        if (mVolume < 0) {
            mVolume = 0;
        }
        Logger.i(TAG, "sub vlume " + mMaxVolume + " " + mVolume);
        Message message = Message.obtain();
        message.what = 10;
        message.obj = mVolume;
        mHandler.sendMessage(message);
    }

    @Override
    public void skip() {
        if (mHandlerThread == null) {
            Logger.i(TAG, "setVoice HandlerThread is null");
            return;
        }
        // Raises the volume by 10 unless it is already at or above mMaxVolume: with a maximum of
        // 100, 60 sends 70 and 100 sends nothing. While mMaxVolume is still 0 because no result 10
        // has arrived, nothing is sent.
        if (mVolume >= mMaxVolume) {
            mVolume = mMaxVolume;
            return;
        }
        mVolume = mVolume + 10;
        Logger.i(TAG, "add vlume " + mMaxVolume + " " + mVolume);
        Message message = Message.obtain();
        message.what = 10;
        message.obj = mVolume;
        mHandler.sendMessage(message);
    }

    @Override
    public void pause() {
        if (mHandlerThread == null) {
            Logger.i(TAG, "HandlerThread is null");
            return;
        }
        Message message = Message.obtain();
        message.what = 3;
        mHandler.sendMessage(message);
    }

    @Override
    public synchronized void release() {
        // Synchronized like start, so a release cannot interleave with a start setting up its
        // messages.
        super.release();
        mPlaying = false;
        cancelPositionQuery();
        cancelStateQuery();
        releaseResources();
    }

    @Override
    public synchronized void start() {
        if (mHandlerThread == null) {
            Logger.i(TAG, "HandlerThread is null");
            return;
        }
        // Each start gets a fresh session id, which is handed to the handler as its media URL
        // value.
        sessionId = IdGenerator.newId();
        mHandler.setMediaUrl(sessionId);
        mRetryPlayCount = 0;
        // stop resets the play flags and cancels both queries before the counters below are
        // cleared.
        stop();
        mDuration = 0;
        mPosition = 0;
        mPlaying = false;
        cancelPositionQuery();
        Message message = Message.obtain();
        message.what = 2;
        message.obj = playerInfo;
        // Clears every queued message and runnable so the delayed play message (code 2, carrying
        // playerInfo) goes out 500 ms later from an empty queue.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessageDelayed(message, 500);

        {
            // STOPPED states reported within this window are treated as still starting
            mStarting = true;
            // Posted after the queue was cleared, so it is not removed with it; it clears
            // mStarting 3 seconds later.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mStarting = false;
                    Logger.i(TAG, "-- > isHuaweiDev " + isHuawei + " mDuration " + mDuration);
                }
            }, 3 * 1000);
        }
    }

    @Override
    public void stop() {
        // The flags are reset even without a thread, so a stop after release still marks playback
        // as over.
        mPlaying = false;
        mRetryPlayCount = 0;
        if (mHandlerThread == null) {
            Logger.i(TAG, "HandlerThread is null");
            return;
        }
        cancelPositionQuery();
        cancelStateQuery();
        Message message = Message.obtain();
        message.what = 6;
        mHandler.sendMessage(message);
    }

    /**
     * Translates the handler's numbered results into player state and callbacks; it holds the
     * player weakly and drops any result once the reference is cleared or collected.
     */
    public static class DlnaEventListenerWrapper implements DlnaListener {
        public WeakReference<DlnaPlayerControl> mReference;

        public DlnaEventListenerWrapper(DlnaPlayerControl dlnaPlayer) {
            mReference = new WeakReference<DlnaPlayerControl>(dlnaPlayer);
        }

        @Override
        public void onResult(int event, Object obj) {
            DlnaPlayerControl player = null;
            if (mReference == null) {
                Logger.i(TAG, "DLNAEventListenerWrapper onEvent mReference is null");
                return;
            } else {
                player = mReference.get();
                if (player == null) {
                    Logger.i(TAG, "DLNAEventListenerWrapper onEvent DlnaPlayerControl is null");
                    return;
                }
            }
            Logger.i(TAG, "event code " + event);
            boolean bool = false;
            switch (event) {
                // Play result with a Boolean success flag. On success, the first change to playing
                // calls reportError(3) and fires onStart, then playback is followed by position
                // updates when subscribed or by state polling otherwise. On failure, reportResult
                // gets 210010 and 210012.
                case 1:
                    Logger.w(TAG, "play call back");
                    bool = (Boolean) obj;
                    if (bool) {
                        if (!player.mPlaying) {
                            player.reportError(3);
                            if (player.callback != null && !player.mPlaying) {
                                player.callback.onStart();
                            }
                        }
                        player.mPlaying = true;
                        if (player.subscribe) {
                            player.schedulePositionUpdate();
                        } else {
                            player.scheduleStateQuery(2);
                        }
                    } else {
                        if (player != null) {
                            player.reportResult(0, 210010, 210012);
                        }
                    }
                    break;

                // Pause result: onPause fires only if playback was marked playing, and state
                // polling restarts so a later resume is noticed.
                case 2:
                    bool = (Boolean) obj;
                    Logger.w(TAG, " play call back pause" + obj);
                    if (bool) {
                        if (player.callback != null && player.mPlaying) {
                            player.callback.onPause();
                        }
                        player.cancelStateQuery();
                        player.scheduleStateQuery(5);
                        player.mPlaying = false;
                    } else {
                        if (player != null) {
                            player.reportResult(2, 210020, 210012);
                        }
                    }
                    break;

                // Resume result; a failure also clears mPlaying.
                case 3:
                    Logger.w(TAG, " play call back resume");
                    bool = (Boolean) obj;
                    if (bool) {
                        player.mPlaying = true;
                        if (player.callback != null) {
                            player.callback.onStart();
                        }
                        player.scheduleStateQuery(2);
                    } else {
                        player.mPlaying = false;
                        player.reportResult(2, 210040, 210012);
                    }
                    break;

                // Stop result; success goes through handleStopped to report either completion or a
                // stop.
                case 4:
                    Logger.w(TAG, " play call back stop");
                    if ((Boolean) obj) {
                        player.handleStopped();
                    } else {
                        if (player != null) {
                            player.reportResult(2, 210030, 210012);
                        }
                    }
                    break;

                // Position updates continue only while playing.
                case 5:
                    if (player.mPlaying) {
                        player.schedulePositionUpdate();
                    }
                    break;

                // Position result: obj maps position and duration, each divided by 1000, so 125400
                // becomes 125. The next update is scheduled before the zero check, so a 0/0 reply
                // keeps the query going while leaving the last values and the callback untouched.
                // A null map or missing key throws on unboxing and is only logged.
                case 6: {
                    HashMap<String, Long> val = (HashMap<String, Long>) obj;
                    try {
                        long pos = val.get("position") / 1000;
                        long duration = val.get("duration") / 1000;
                        player.schedulePositionUpdate();
                        if (duration == 0 && pos == 0) {
                            break;
                        }
                        player.mPosition = pos;
                        player.mDuration = duration;

                        Logger.i(TAG, "duration is :" + player.mDuration + " position is " + player.mPosition);
                        if (player.callback != null) {
                            player.callback.onPositionUpdate(player.mDuration, player.mPosition);
                        }
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                }
                break;
                case 9: {
                    String supporVolume = (String) obj;
                    ONE.equalsIgnoreCase(supporVolume);
                }
                break;

                // Maximum volume reported by the handler; skip uses it as the ceiling.
                case 10:
                    player.mMaxVolume = (int) obj;
                    break;
                // Current volume reported by the handler; mute and skip step from it.
                case 8:
                    player.mVolume = (int) obj;
                    break;
                // State query result. PLAYING fires onStart on a change, REL_TIME only restarts
                // position updates, and PAUSED_PLAYBACK fires onPause on a change and stops the
                // position query. Each of these, and any other state, reschedules the state query
                // for 1 second later.
                case 11: {
                    // A null state ends polling, since nothing is rescheduled.
                    if (obj == null) {
                        return;
                    }
                    String eventState = obj.toString();
                    Logger.i(TAG, "state------>" + eventState);
                    if (!TextUtils.isEmpty(eventState)) {
                        if (eventState.equals(STATE_PLAYING)) {
                            Logger.i(TAG, "state------> PLAYING ");
                            if (player.callback != null && !player.mPlaying) {
                                player.callback.onStart();
                            }
                            player.mPlaying = true;
                            player.schedulePositionUpdate();
                        } else if (eventState.equals(STATE_REL_TIME)) {
                            player.schedulePositionUpdate();
                        } else if (eventState.equals(STATE_STOPPED)) {
                            Logger.i(TAG, "state------> STOPPED ");
                            // Within 3 seconds of start, STOPPED is taken as the renderer still
                            // loading: playback is marked playing and position updates take over.
                            if (player.mStarting) {
                                player.mPlaying = true;
                                player.schedulePositionUpdate();
                                return;
                            }
                            player.handleStopped();
                            // Both STOPPED branches return without rescheduling the state query.
                            return;
                        } else if (eventState.equals(STATE_PAUSED_PLAYBACK)) {
                            Logger.i(TAG, "state------> PAUSED ");
                            if (player.callback != null && player.mPlaying) {
                                player.callback.onPause();
                            }
                            player.mPlaying = false;
                            player.cancelPositionQuery();
                        }
                    }
                    player.scheduleStateQuery(1);
                    break;
                }
                // Image play result: calls reportError(3) and fires onStart whatever mPlaying is,
                // without starting any query.
                case 13:
                    Logger.w(TAG, "image play call back");
                    player.reportError(3);
                    if (player.callback != null) {
                        player.callback.onStart();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
