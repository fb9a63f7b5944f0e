/*
 * Controls playback on a remote receiver over several connections held here: controlSender carries
 * play, photo, pause, seek, stop, resume and playback-info requests, protocolSession is a reverse
 * event channel whose plist messages statusCallback turns into state changes, and
 * controlProtocolSender, when connected, takes volume, mute and skip. start creates a new
 * sessionId and usually connects first; on success subscribeEvents opens the event channel, and
 * its Switching Protocols reply runs playByProtocol, which sends a play request or pushes a photo
 * according to protocolType. Timed work runs as messages on a main-looper Handler: a progress poll
 * about once a second while playing, onStart and onPause notices after 500 ms, a 3 s connect
 * timeout and a debounced seek. The playing flag, duration, position and digest challenge fields
 * are shared between these network callbacks and handler messages, while photos are decoded,
 * compressed and sent on a single-worker pool.
 */
package app.cast;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import app.callback2.ConnectionManager;
import app.callback2.DlnaMetaData;
import app.callback2.PlistWriter;
import app.callback2.ReverseSocket;
import app.callback2.ResultCallback;
import app.picture.AppInfoHelper;
import app.picture.PictureUtil;

import com.hpplay.common.utils.s_2;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.b.b_2;

import plist.PlistDict;
import plist.PlistParser;

import device.DeviceInfo;

import event.ControlEvent;

import common.IdGenerator;
import app.logging.Logger;

import cast.PlayerCallback;

import mirror.ContextHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ZenlerenPlayerControl extends BaseZenlerenPlayer {
    /**
     * Sent as the session id of volume requests in place of the per-start sessionId.
     */
    public static final String appUuid = "1bd6ceeb-fffd-456c-a09c-996053a7a08c";
    public static final String TAG = "ZenlerenPlayerControl";
    /**
     * Delay before each playback-info query; because parseProgress reschedules it, progress is
     * polled about once a second while playing.
     */
    public static final int DEFAULT_TIMEOUT_MS = 1000;
    /**
     * Message codes for the handler built in createHandler; the schedule methods, seek and
     * subscribeEvents remove a pending message of the same code before posting, so repeated calls
     * restart the delay instead of stacking messages.
     */
    public static final int MSG_STATUS_POLL = 150;
    public static final int MSG_EVENT_SUBSCRIBE = 153;
    public static final int MSG_CONNECT_TIMEOUT = 151;
    public static final int MSG_UNUSED_152 = 152;
    public static final int MSG_SWITCH_PROTOCOL = 154;
    public static final int MSG_QUERY_DURATION = 120;
    public static final int MSG_SEEK = 130;
    public static final int MSG_PAUSE_CHECK = 140;
    /**
     * Photo files larger than this (8 MiB) are decoded downscaled, but only when dongle is set.
     */
    public static final int MAX_PHOTO_BYTES = 8 * 1024 * 1024;
    /**
     * Main connection for play, photo, pause, seek, stop, resume and playback-info requests;
     * releaseResources sets it to null, after which the public commands return early.
     */
    public ConnectionManager controlSender = new ConnectionManager();
    /**
     * Reverse event channel built in init; statusCallback receives its messages once
     * subscribeEvents starts it.
     */
    public ReverseSocket protocolSession;
    /**
     * Main-looper handler from createHandler; it is null after releaseResources, which turns the
     * schedule methods into no-ops.
     */
    public Handler handler;
    public String deviceAddress;
    /**
     * Separate connection used only for screenshots, so they do not share controlSender; it is
     * closed when the screenshot reply arrives.
     */
    public ConnectionManager screenShotSender = new ConnectionManager();
    /**
     * Photo pool built lazily by ensureExecutor and shut down by stop; pushPhoto rebuilds it when
     * needed.
     */
    public ThreadPoolExecutor executor;
    /**
     * Takes volume, mute and skip requests while non-null; init sets it to null when the channel
     * version does not qualify, and its connect listener does so when connecting fails, after
     * which those requests go over controlSender.
     */
    public ConnectionManager controlProtocolSender = new ConnectionManager();
    /**
     * Copied from playerInfo in start and branched on in playByProtocol: 103 pushes a photo, 101
     * and 102 send a play request, and 2 calls playExternal.
     */
    public int protocolType;
    /**
     * Parsed from the auth data's airplay entry and passed as the second, port argument of connect
     * and to the ReverseSocket; it stays 0 if parsing fails.
     */
    public int airplayMode;
    public String channel;
    /**
     * Set when the channel contains dongle; it enables downscaling of large photo files and makes
     * protocol 2 connect before playing.
     */
    public boolean dongle;
    /**
     * Latest duration and position from either the event channel or the playback-info poll;
     * playing gates the poll loop and the onStart and onPause notices.
     */
    public int duration = 0;
    public int position = 0;
    public boolean playing = false;

    /**
     * Stays empty if the device id lookup in init throws.
     */
    public String deviceId = "";
    /**
     * Digest challenge parts parsed from the last line of a 401 reply, with method and uri set to
     * the request that received it; sendPhotoData passes them to buildDigestAuth.
     */
    public String authRealm;
    public String authNonce;
    public String authMethod;
    public String authUri;
    /**
     * Auth text taken from option 65542 in start; sendPlayRequest and sendPhotoData overwrite the
     * field with their encoded forms, and an empty value becomes null.
     */
    public String authHeader = null;
    /**
     * Used by resume, pause and control events; init switches it for two channel substrings.
     */
    public String userAgent = "MediaControl/1.0";

    /**
     * Work queue shared by every executor that ensureExecutor creates; stop clears it and
     * ensureExecutor trims it.
     */
    public BlockingQueue taskQueue = new LinkedBlockingDeque();

    /**
     * Set by stop and cleared by start; a photo task checks it after compressing, so a stopped
     * session sends nothing.
     */
    public boolean stopped = false;


    /**
     * Receives messages from the event channel: a Switching Protocols reply triggers playback, and
     * anything else goes to handleResult.
     */
    public ResultCallback statusCallback = new ResultCallback() {
        final String DURATION = "Duration";
        final String POSITION = "Position";
        final String PHOTO_HIDE = "photohide";
        final String STOP_TYPE = "stoptype";
        final String MEDIA_COMPLETION = "media_completion";
        final String PHONE_VIDEO_HIDE = "phonevideohide";
        final String STATE = "state";
        final String PLAYING = "playing";
        final String STOPPED = "stopped";
        final String PAUSED = "paused";
        final String LOADING = "loading";
        final String ERROR = "error";
        final String ENDED = "ended";
        final String SWITCHING_PROTOCOLS = "Switching Protocols";

        // Synchronized so event messages are processed one at a time. The order matters: a
        // photohide match ends the session before parsing, then progress is taken from Duration
        // and Position, then stoptype may end the session, and only otherwise does state change
        // the playing flag.
        public final synchronized void handleResult(String result) {
            // Matched anywhere in the raw text, so this works even when the message is not a valid
            // plist.
            if (result.contains(PHOTO_HIDE)) {
                if (callback != null) {
                    callback.onStop();
                }
                Logger.info(TAG, "on PHOTO_HIDE");
                playing = false;
                if (protocolSession != null) {
                    protocolSession.close();
                }
                if (controlSender != null) {
                    controlSender.close();
                }
                return;
            }
            // A message that fails to parse is logged and ignored; a top level that is not a
            // dictionary raises ClassCastException in the cast and is handled the same way.
            PlistDict dict = null;
            try {
                dict = (PlistDict) PlistParser.parse(result.getBytes());
            } catch (Exception e) {
                Logger.error(TAG, e);
                return;
            }
            if (dict == null) {
                return;
            }
            // Missing keys default to 0, which fails the check below, so the stored values are
            // kept.
            String duration = "0";
            String position = "0";
            if (dict.containsKey(DURATION)) {
                duration = dict.get(DURATION).toString();
            }
            if (dict.containsKey(POSITION)) {
                position = dict.get(POSITION).toString();
            }
            try {
                // Both values must be above zero. Example: Duration 120 and Position 35 set
                // duration=120 and position=35, cancel any pending playback-info query because the
                // event supplied progress, and report the pair; text such as 12.5 throws
                // NumberFormatException and is only logged.
                if (Integer.valueOf(duration) > 0 && Integer.valueOf(position) > 0) {
                    if (handler != null && handler.hasMessages(MSG_QUERY_DURATION)) {
                        handler.removeMessages(MSG_QUERY_DURATION);
                    }
                    ZenlerenPlayerControl.this.duration = Integer.valueOf(duration);
                    ZenlerenPlayerControl.this.position = Integer.valueOf(position);
                    if (callback != null) {
                        Logger.info(TAG, "reverse to uiduration : " + duration + "position : " + position);
                        callback.onPositionUpdate(ZenlerenPlayerControl.this.duration, ZenlerenPlayerControl.this.position);
                    }
                }
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            // For media_completion the session ends only when a callback is set; with no callback
            // the message falls through to the state handling below.
            if (dict.containsKey(STOP_TYPE)) {
                String value = dict.get(STOP_TYPE).toString();
                if (TextUtils.equals(value, MEDIA_COMPLETION)) {
                    if (callback != null) {
                        callback.onCompletion();
                        Logger.info(TAG, "on completion");
                        playing = false;
                        protocolSession.close();
                        return;
                    }
                } else if (TextUtils.equals(value, PHONE_VIDEO_HIDE)) {
                    if (callback != null) {
                        callback.onStop();
                    }
                    Logger.info(TAG, "on stop");
                    playing = false;
                    protocolSession.close();
                    return;
                }
            }
            // The state text is mapped to a type; ended and unknown states map to -1 and change
            // nothing.
            if (dict.containsKey(STATE)) {
                String state = dict.get(STATE).toString();
                int type = 0;
                switch (state) {
                    case PLAYING:
                        type = 0;
                        break;
                    case LOADING:
                        type = 1;
                        break;
                    case PAUSED:
                        type = 2;
                        break;
                    case STOPPED:
                        type = 3;
                        break;
                    case ERROR:
                        type = 4;
                        break;
                    default:
                        type = -1;
                }
                switch (type) {
                    case 0:
                        // Only on the change from not playing, and not for protocol 103, are the
                        // onStart notice and the progress poll scheduled, so repeated playing
                        // events do not restart them.
                        if (!playing && protocolType != 103) {
                            scheduleStatusPoll();
                            scheduleDurationQuery();
                        }
                        playing = true;
                        Logger.info(TAG, "PLAYING");
                        break;
                    case 1:
                        playing = false;
                        Logger.info(TAG, "LOADING");
                        break;
                    case 2:
                        Logger.info(TAG, "PAUSED " + playing);
                        // onPause is scheduled only when leaving the playing state, so repeated
                        // paused events notify once.
                        if (ZenlerenPlayerControl.this.playing) {
                            schedulePauseCheck();
                        }
                        playing = false;
                        break;
                    case 3:
                        // A stopped state reports onStop, clears playing and closes the event
                        // channel.
                        if (callback != null) {
                            callback.onStop();
                        }
                        Logger.info(TAG, "state on stop---------");
                        playing = false;
                        protocolSession.close();
                        break;
                    case 4:
                        Logger.info(TAG, "ERROR");
                        protocolSession.close();
                        playing = false;
                        break;
                }
            }
        }

        @Override
        public void onResult(String result) {
            // The event channel replies Switching Protocols to the upgrade request from
            // subscribeEvents; posting MSG_SWITCH_PROTOCOL runs playByProtocol on the main thread.
            if (result.contains(SWITCHING_PROTOCOLS)) {
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_SWITCH_PROTOCOL);
                }
            } else {
                handleResult(result);
            }
        }
    };
    /**
     * Shared by setVolume, mute and skip; it only logs the reply.
     */
    public ResultCallback volumeCallback = new ResultCallback() {
        @Override
        public void onResult(String result) {
            Logger.info(TAG, "volume control result-->" + result);
        }
    };

    @Override
    public void init(Context context, b_2 authUtil, LelinkServiceInfo info) {
        super.init(context, authUtil, info);
        try {
            deviceId = DeviceInfo.getInstance().getDeviceId();
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        try {
            channel = (String) authUtil.d0().get("channel");
            // Either channel substring switches the default user agent used by resume, pause and
            // control events.
            if (!TextUtils.isEmpty(channel) && (channel.contains("5.0.1.6") || channel.contains("5.2.1.1"))) {
                userAgent = "HappyCast3,1";
            }
            if (!TextUtils.isEmpty(channel) && channel.contains("dongle")) {
                dongle = true;
            }
            airplayMode = Integer.valueOf((String) authUtil.d0().get("airplay"));
            String versions = AppInfoHelper.getVersionDigits(channel);
            Logger.debug(TAG, "version nums : " + versions);
            // Only the first character is compared, so a digit string beginning with 5 qualifies
            // and one beginning with 6 or higher does not.
            if (!TextUtils.isEmpty(versions) && versions.charAt(0) < '6') {
                String port = (String) authUtil.d0().get("lelinkport");
                if (!TextUtils.isEmpty(port)) {
                    // The connect reports through its own listener; on failure the field is set to
                    // null, so later volume, mute and skip requests go over controlSender.
                    controlProtocolSender.connect(authUtil.G(), Integer.valueOf(port), new ConnectionManager.ConnectListener() {
                        @Override
                        public void onResult(String result) {
                            Logger.debug(TAG, "mControlProtocolSender connect state --> " + result);
                            if (!TextUtils.equals(result, "success")) {
                                controlProtocolSender = null;
                            }
                        }
                    });
                }
            } else {
                controlProtocolSender = null;
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
        deviceAddress = authUtil.G();
        Logger.info(TAG, "===>" + airplayMode);
        protocolSession = new ReverseSocket(authUtil.G(), airplayMode);
        // Handler messages run on the context's main looper, so all timed actions and callbacks
        // they trigger happen on that thread.
        createHandler();
        mirrorController = ContextHelper.getController(context);
    }

    @Override
    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }

    /**
     * Acts only for protocol 103 and a non-null event: the event geometry is written as a plist
     * XML body tagged with sessionId, header and body are joined into one byte array, and nothing
     * is sent if controlSender is null.
     */
    public void sendControlEvent(ControlEvent event) {
        if (event != null && protocolType == 103) {
            PlistWriter writer = new PlistWriter();
            writer.root.put("control-type", event.getControlType());
            String reqBody = writer.putNumber("real-width", event.getRealWidth())
                    .putNumber("real-height", event.getRealHeight())
                    .putNumber("display-width", event.getDisplayWidth())
                    .putNumber("display-height", event.getDisplayHeight())
                    .putNumber("position-x", event.getPositionX())
                    .putNumber("position-y", event.getPositionY())
                    .putNumber("angle", event.getAngle())
                    .putString("uuid", sessionId)
                    .toXml();
            // Content-Length counts the encoded bytes rather than characters, so multibyte text
            // still matches the body.
            int length = reqBody.getBytes().length;
            DlnaMetaData builder = new DlnaMetaData();
            String reqHeader = builder.controlEvent().contentLength("" + length).userAgent(userAgent).sessionId(sessionId).buildString(true);
            if (controlSender != null) {
                controlSender.send(new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        Logger.info(TAG, "result-->" + result);
                    }
                }, (reqHeader + reqBody).getBytes());
            }
        }
    }

    /**
     * Schedules onStart 500 ms later and cancels any pending connect timeout, because an accepted
     * play, photo or resume means the connection worked.
     */
    public void scheduleStatusPoll() {
        if (null != handler) {
            handler.removeMessages(MSG_STATUS_POLL);
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_STATUS_POLL, 500);
        }
    }

    /**
     * Restarts a 3 s timer; unless a 200 reply or scheduleStatusPoll cancels it,
     * MSG_CONNECT_TIMEOUT reports result 0 with codes 210010 and 210012.
     */
    public void scheduleConnectTimeout() {
        if (null != handler) {
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 3000);
        }
    }

    /**
     * Delays onPause by 500 ms; a new call restarts the delay.
     */
    public void schedulePauseCheck() {
        if (null != handler) {
            handler.removeMessages(MSG_PAUSE_CHECK);
            handler.sendEmptyMessageDelayed(MSG_PAUSE_CHECK, 500);
        }
    }

    /**
     * Parses a playback-info reply and keeps the poll going; when not playing it returns without
     * rescheduling, which ends the loop until something calls scheduleDurationQuery again.
     */
    public final void parseProgress(String result) {
        if (!playing) {
            return;
        }
        // Position must follow duration in the text. Example: duration: 120.5 then position: 35.2
        // gives position 35 from the text after the last colon and duration 120 from the text
        // before position; each value falls back to 0 on its own if its parse fails.
        if (result.contains("duration:") && result.contains("position:")) {
            try {
                String cur = result.substring(result.lastIndexOf(":") + 1);
                position = (int) Float.parseFloat(cur.trim());
            } catch (Exception e) {
                Logger.error(TAG, e);
                position = 0;
            }
            try {
                String duration = result.substring(0, result.lastIndexOf("position"));
                String durations = duration.substring(duration.lastIndexOf(":") + 1);
                int value = (int) Float.parseFloat(durations.trim());
                ZenlerenPlayerControl.this.duration = value;
            } catch (Exception e) {
                Logger.error(TAG, e);
                ZenlerenPlayerControl.this.duration = 0;
            }
            if (callback != null) {
                Logger.info(TAG, "post to ui");
                callback.onPositionUpdate(ZenlerenPlayerControl.this.duration, ZenlerenPlayerControl.this.position);
            }
        }
        // Rescheduled even when the reply lacks both markers, so one bad reply does not stop
        // polling.
        scheduleDurationQuery();
    }

    @Override
    public void onEvent(int what, Object... obj) {
        switch (what) {
            case 1048612:
                if (obj != null && obj[0] instanceof ControlEvent) {
                    sendControlEvent((ControlEvent) obj[0]);
                }
                break;
        }
    }

    @Override
    public void prepare() {
        if (controlSender != null) {
            if (playing) {
                return;
            }
            DlnaMetaData builder = new DlnaMetaData();
            byte[] reqBody = builder.resume().contentLength("0").userAgent(userAgent).sessionId(sessionId).buildBytes(true);
            controlSender.send(new ResultCallback() {
                @Override
                public void onResult(String result) {
                    if (result.contains("200")) {
                        playing = true;
                        scheduleStatusPoll();
                    } else {
                        reportResult(2, 210040, 210012);
                    }
                    Logger.info(TAG, "result-->" + result);
                    scheduleDurationQuery();
                }
            }, reqBody);
        }
    }

    /**
     * ensureExecutor runs first because stop shuts the pool down, and a later push needs a new
     * one.
     */
    public void pushPhoto() {
        ensureExecutor();
        executor.execute(new PhotoPushTask());
    }

    /**
     * Opens its own connection to the device; ScreenShotCallback sends the request once connected,
     * and path is where the image is saved.
     */
    public final void requestScreenShot(String path) {
        Logger.debug(TAG, "startScreenShot ");
        screenShotSender.connect(deviceAddress, airplayMode, new ScreenShotCallback(this, path));
    }

    @Override
    public void seek(int position) {
        if (controlSender == null) {
            return;
        }
        handler.removeMessages(MSG_QUERY_DURATION);
        handler.removeMessages(MSG_SEEK);
        handler.sendMessageDelayed(Message.obtain(null, MSG_SEEK, position, 0), 300);
    }

    @Override
    public void setVolume(int volume) {
        if (controlSender == null) {
            return;
        }
        DlnaMetaData builder = new DlnaMetaData();
        String senBody = builder.volume().userAgent("HappyCast3,1").sessionId(appUuid).mode("1").contentLength("0").buildString(true);
        byte[] reqBody = String.format(senBody, volume + "").getBytes();
        if (controlProtocolSender != null) {
            controlProtocolSender.send(volumeCallback, reqBody);
        } else {
            controlSender.send(volumeCallback, reqBody);
        }
    }

    /**
     * Sends the play request over controlSender for protocols other than 103 and 2. The reply
     * drives the next step: 200 starts progress polling and cancels the connect timeout, 401
     * stores the digest challenge and reports onError, and anything else restarts the 3 s timeout.
     */
    public void sendPlayRequest() {
        if (controlSender != null) {

            if (protocolType == 103) {
                return;
            }

            if (protocolType == 2) {
                return;
            }

            int time = 0;
            byte[] header = null;
            byte[] contents = null;

            // Start positions of 0 or below are sent as 0.
            if (playerInfo.getStartPosition() > 0) {
                time = playerInfo.getStartPosition();
            }

            // An empty header becomes null; a non-empty one is replaced in the field by its
            // encoded form.
            if (!TextUtils.isEmpty(authHeader)) {
                authHeader = AppInfoHelper.encodeAuthHeader(authHeader);
            } else {
                authHeader = null;
            }

            DlnaMetaData builder = new DlnaMetaData();
            // Default body: the media URL, start position and url id as parameters, announced by a
            // play header with client and device details.
            contents = builder.contentLocation(playerInfo.getUrl())
                    .startPosition(time + "")
                    .urlId(DeviceInfo.getInstance().getUrlId())
                    .buildBytes(true);
            header = new DlnaMetaData().play()
                    .contentType("text/parameters")
                    .contentLength(contents.length + "")
                    .userAgent(101 == protocolType ? "HappyCast/Audio 1.0" : "MediaControl/1.0")
                    .authorization(authHeader)
                    .sessionId(sessionId)
                    .clientInfo()
                    .deviceName(Build.MANUFACTURER + " " + Build.MODEL)
                    .deviceId(deviceId)
                    .appId(DeviceInfo.getInstance().appId)
                    .uid(DeviceInfo.getInstance().getUid())
                    .token(DeviceInfo.getInstance().getToken())
                    .platform("Android")
                    .buildBytes(true);

            // With a custom request header the body becomes JSON carrying it, and the header
            // switches to the playWithParams form; a JSON error abandons the request without
            // sending.
            if (playerInfo.getHeader() != null && !TextUtils.isEmpty(playerInfo.getHeader())) {
                JSONObject json = new JSONObject();
                try {
                    json.put("startPosition", time);
                    json.put("playUrl", playerInfo.getUrl());
                    json.put("urlId", DeviceInfo.getInstance().getUrlId());
                    json.put("header", playerInfo.getHeader());
                    contents = json.toString().getBytes();
                    header = new DlnaMetaData().playWithParams()
                            .contentType("text/parameters")
                            .contentLength(contents.length + "")
                            .userAgent(101 == protocolType ? "HappyCast/Audio 1.0" : "MediaControl/1.0")
                            .sessionId(sessionId)
                            .clientInfo()
                            .deviceName(Build.MANUFACTURER + " " + Build.MODEL)
                            .deviceId(deviceId)
                            .appId(DeviceInfo.getInstance().appId)
                            .uid(DeviceInfo.getInstance().getUid())
                            .token(DeviceInfo.getInstance().getToken())
                            .platform("Android")
                            .buildBytes(true);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                    return;
                }
            }
            Logger.info(TAG, "protocol  : " + new String(header));
            Logger.info(TAG, "content  :  " + new String(contents));
            controlSender.send(new ResultCallback() {
                @Override
                public void onResult(String result) {
                    Logger.info(TAG, "result-->" + result);
                    if (result.contains("200")) {
                        scheduleDurationQuery();
                        if (handler != null) {
                            handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        }
                    } else if (result.contains("401")) {
                        if (handler != null) {
                            handler.removeMessages(MSG_CONNECT_TIMEOUT);
                        }
                        if (callback != null) {
                            // The challenge is read from the last header line only when a callback
                            // is set. Example: Digest realm="abc", nonce="xyz" gives realm abc
                            // (the character before the comma is dropped and quotes removed) and
                            // nonce xyz; a line with no comma throws and is only logged.
                            String[] sp = result.split("\r\n");
                            if (sp != null && sp.length > 0) {
                                String auth = sp[sp.length - 1];
                                if (!TextUtils.isEmpty(auth)) {
                                    try {
                                    int realmIndex = auth.indexOf("=");
                                    int realmMaxIndex = auth.indexOf(",");
                                    authRealm = auth.substring(realmIndex + 1, realmMaxIndex - 1).replace("\"", "");
                                    String nonce = auth.substring(realmMaxIndex + 1);
                                    int nonceIndex = nonce.indexOf("=");
                                    authNonce = nonce.substring(nonceIndex + 1).replace("\"", "");
                                    authMethod = "POST";
                                    authUri = "/play";
                                    Logger.info(TAG, "author  :  " + auth);
                                    } catch (Exception e) {
                                        Logger.error(TAG, e);
                                    }
                                }
                            }
                            callback.onError(210010, 211026);
                        }
                    } else {
                        scheduleConnectTimeout();
                    }
                }
            }, header, contents);
        }
    }

    @Override
    public void mute() {
        if (controlSender == null) {
            return;
        }
        DlnaMetaData builder = new DlnaMetaData();
        byte[] reqBody = builder.mute().userAgent("HappyCast3,1").contentLength("0").sessionId(sessionId).buildBytes(true);
        if (controlProtocolSender != null) {
            controlProtocolSender.send(volumeCallback, reqBody);
        } else {
            controlSender.send(volumeCallback, reqBody);
        }
    }

    /**
     * Stops timed work first by clearing and nulling the handler, then closes each connection;
     * controlSender and handler become null so later commands return early or skip, while
     * screenShotSender is closed but kept.
     */
    public void releaseResources() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }

        if (controlSender != null) {
            controlSender.close();
        }
        controlSender = null;
        playing = false;

        if (protocolSession != null) {
            protocolSession.close();
            protocolSession = null;
        }

        if (controlProtocolSender != null) {
            controlProtocolSender.close();
            controlProtocolSender = null;
        }

        if (screenShotSender != null) {
            screenShotSender.close();
        }
    }

    /**
     * Synchronized because network callbacks and handler messages both call it; it replaces any
     * pending query with one due in DEFAULT_TIMEOUT_MS.
     */
    public synchronized void scheduleDurationQuery() {
        if (handler != null) {
            Logger.info(TAG, "get duration -->" + playing);
            try {
                handler.removeMessages(MSG_QUERY_DURATION);
                handler.sendEmptyMessageDelayed(MSG_QUERY_DURATION, DEFAULT_TIMEOUT_MS);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    @Override
    public void skip() {
        if (controlSender == null) {
            return;
        }
        DlnaMetaData builder = new DlnaMetaData();
        byte[] reqBody = builder.skip().userAgent("HappyCast3,1").contentLength("0").sessionId(sessionId).buildBytes(true);
        if (controlProtocolSender != null) {
            controlProtocolSender.send(volumeCallback, reqBody);
        } else {
            controlSender.send(volumeCallback, reqBody);
        }
    }

    /**
     * Each timed action is a message on the main looper. MSG_QUERY_DURATION sends a playback-info
     * request whose reply goes to parseProgress, which posts the next query, forming the poll
     * loop. Exceptions are logged so a failure does not escape handleMessage.
     */
    public final void createHandler() {
        handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    switch (msg.what) {
                        case ZenlerenPlayerControl.MSG_QUERY_DURATION:
                            Logger.info(TAG, "------------->");
                            DlnaMetaData builder = new DlnaMetaData();
                            byte[] senBodyBytes = builder.playbackInfo().contentType("text/x-apple-plist+xml").contentLength("0").userAgent("MediaControl/1.0").sessionId(sessionId).buildBytes(true);
                            Logger.info(TAG, "----------- handler start get duration  ----------");
                            controlSender.send(new ResultCallback() {
                                @Override
                                public void onResult(String result) {
                                    Logger.info(TAG, playing + "  get dration result-->" + result);
                                    parseProgress(result);
                                }
                            }, senBodyBytes);
                            break;
                        case ZenlerenPlayerControl.MSG_SEEK:
                            String senBody = null;
                            DlnaMetaData seekBuilder = new DlnaMetaData();
                            senBody = seekBuilder.seek().contentLength("0").userAgent("MediaControl/1.0").sessionId(sessionId).buildString(true);
                            // The target position from arg1 is substituted into the seek template,
                            // and the reply restarts the progress poll.
                            controlSender.send(new ResultCallback() {
                                @Override
                                public void onResult(String result) {
                                    scheduleDurationQuery();
                                    Logger.info(TAG, "seek callback result-->" + result);
                                    result.contains("200");
                                }
                            }, String.format(senBody, msg.arg1 + "").getBytes());
                            break;
                        case MSG_PAUSE_CHECK:
                            if (callback != null) {
                                callback.onPause();
                            }
                            break;
                        case MSG_STATUS_POLL:
                            reportError(1);
                            if (callback != null) {
                                callback.onStart();
                            }
                            break;
                        case MSG_CONNECT_TIMEOUT:
                            reportResult(0, 210010, 210012);
                            break;
                        case MSG_SWITCH_PROTOCOL:
                            playByProtocol();
                            break;
                        case MSG_EVENT_SUBSCRIBE:
                            // Posted once by subscribeEvents 500 ms after the event channel
                            // starts; this case does not repost itself.
                            if (protocolSession != null) {
                                protocolSession.keepAlive();
                            }
                            break;
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        };
    }

    @Override
    public void pause() {
        if (controlSender == null) {
            return;
        }
        handler.removeMessages(MSG_QUERY_DURATION);
        DlnaMetaData pauseBuilder = new DlnaMetaData();
        byte[] senBodyBytes = pauseBuilder.pause().contentLength("0").userAgent(userAgent).sessionId(sessionId).buildBytes(true);
        controlSender.send(new ResultCallback() {
            @Override
            public void onResult(String result) {
                if (result.contains("200")) {
                    playing = false;
                    schedulePauseCheck();
                } else {
                    reportResult(2, 210020, 210012);
                }
                Logger.info(TAG, "result-->" + result);
            }
        }, senBodyBytes);
    }

    /**
     * Called right after start begins connecting: a non-empty custom header, a media flag other
     * than -1, or any media extra reports result 0 with codes 210010 and 22100.
     */
    public final void checkPendingPlay() {
        if (!TextUtils.isEmpty(playerInfo.getHeader())
                || -1 != playerInfo.getMediaFlag()
                || null != playerInfo.getMediaExtra()) {
            reportResult(0, 210010, 22100);
        }
    }

    @Override
    public synchronized void release() {
        super.release();
        releaseResources();
    }

    // 根据不同的PlayerProtocol进行不同的操作
    public final void playByProtocol() {
        // The progress poll is cancelled before any branch, and protocol types other than 103,
        // 101, 102 and 2 do nothing. When mirrorPaused is set, mirroring is resumed before a photo
        // or play request is sent.
        handler.removeMessages(MSG_QUERY_DURATION);
        switch (protocolType) {
            case 103:
                handler.removeMessages(MSG_QUERY_DURATION);
                if (mirrorPaused) {
                    resetConnection();
                }
                pushPhoto();
                break;
            case 101:
            case 102:
                if (mirrorPaused) {
                    resetConnection();
                }
                sendPlayRequest();
                scheduleConnectTimeout();
                break;
            case 2:
                handler.removeMessages(MSG_QUERY_DURATION);
                playExternal(authHeader);
                break;
        }
    }

    @Override
    public synchronized void start() {
        sessionId = IdGenerator.newId();
        Logger.info("ssid", sessionId);
        stopped = false;
        protocolType = playerInfo.getType();
        if (null != playerInfo.getOption(1048601) && !TextUtils.isEmpty(playerInfo.getOption(1048601).toString())) {
            requestScreenShot(playerInfo.getOption(1048601).toString());
            return;
        }
        Object obj = playerInfo.getOption(65542, null);
        if (obj != null) {
            authHeader = obj.toString();
        }
        if (protocolType == 103 && controlSender.isConnected() && (Boolean) playerInfo.getOption(1048610)) {
            playByProtocol();
            return;
        } else {
            closeSessions();
        }
        if (2 == protocolType && !dongle) {
            playByProtocol();
            return;
        }
        // On success, protocol 2 posts playByProtocol to the main thread and other types subscribe
        // to events, whose Switching Protocols reply later starts playback. On failure other types
        // schedule the 3 s timeout, while protocol 2 reports result 1 at once.
        controlSender.connect(deviceAddress, airplayMode, new ConnectionManager.ConnectListener() {
            @Override
            public void onResult(String result) {
                try {
                    if (2 == protocolType) {
                        if (handler != null && result.equals("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    playByProtocol();
                                }
                            });
                        } else {
                            reportResult(1, 210010, 210012);
                        }
                        return;
                    }
                    if (TextUtils.equals(result, "success")) {
                        if (handler != null) {
                            subscribeEvents();
                        }
                    } else {
                        scheduleConnectTimeout();
                    }
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        });
        // Runs without waiting for the connect result.
        checkPendingPlay();
    }

    @Override
    public void stop() {
        if (mirrorPaused) {
            resetConnection();
            return;
        }
        stopped = true;
        if (executor != null) {
            try {
                executor.getQueue().clear();
                executor.shutdownNow();
                taskQueue.clear();
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        playing = false;
        Logger.info(TAG, "stop00---");

        if (controlSender != null) {
            try {
                if (handler != null) {
                    handler.removeMessages(MSG_QUERY_DURATION);
                }
                byte[] senBodyBytes = new DlnaMetaData()
                        .stop().contentLength("0")
                        .userAgent("MediaControl/1.0")
                        .sessionId(sessionId).buildBytes(true);

                controlSender.send(new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        try {
                            Logger.info(TAG, "stop result-->" + result);
                            if (callback != null) {
                                callback.onStop();
                            }
                            if (released) {
                                releaseResources();
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                }, senBodyBytes);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }
    }

    /**
     * Asks the device to open a reverse event channel through an upgrade request; the reply and
     * later events go to statusCallback, and a single keepAlive follows 500 ms later.
     */
    public final void subscribeEvents() {
        byte[] senBodyBytes = new DlnaMetaData()
                .reverse().upgrade("PTTH/1.0")
                .connection("Upgrade")
                .purpose("event")
                .contentLength("0")
                .userAgent("MediaControl/1.0")
                .sessionId(sessionId).buildBytes(true);

        protocolSession.start(statusCallback, senBodyBytes);
        if (handler != null) {
            handler.removeMessages(MSG_EVENT_SUBSCRIBE);
            handler.sendEmptyMessageDelayed(MSG_EVENT_SUBSCRIBE, 500);
        }
    }

    /**
     * Closes the event channel and the control connection so start can reconnect; both objects are
     * kept for reuse.
     */
    public final void closeSessions() {
        if (protocolSession != null) {
            protocolSession.close();
        }
        controlSender.close();
    }

    /**
     * Creates the pool under a class lock with a second check, so concurrent callers build only
     * one. Because taskQueue is unbounded, the pool never grows past its single core thread, and
     * photo tasks run one at a time in order.
     */
    public final void ensureExecutor() {
        if (executor == null || executor.isShutdown() || executor.isTerminated()) {
            synchronized (ZenlerenPlayerControl.class) {
                if (executor == null || executor.isShutdown() || executor.isTerminated()) {
                    ThreadFactory namedThreadFactory = Executors.defaultThreadFactory();
                    RejectedExecutionHandler handler = new ThreadPoolExecutor.DiscardOldestPolicy();
                    executor = new ThreadPoolExecutor(1, 2,
                            3, TimeUnit.SECONDS,
                            taskQueue, namedThreadFactory, handler);
                }
            }
        } else {
            // keep only the two newest pending photo tasks
            if (taskQueue.size() > 2) {
                // Example: five pending tasks give excess 3, and poll removes the three oldest,
                // keeping the two newest; the trim runs before pushPhoto enqueues its task, so up
                // to three can then wait.
                int excess = taskQueue.size() - 2;
                for (int i = 0; i < excess; i++) {
                    taskQueue.poll();
                }
            }
            Logger.debug(TAG, "thread size : " + taskQueue.size());
        }
    }

    /**
     * Clears mirrorPaused and resumes mirroring when a mirror controller exists.
     */
    public final void resetConnection() {
        mirrorPaused = false;
        if (mirrorController != null) {
            mirrorController.resumeMirror();
        }
    }

    /**
     * Decodes the photo from a URL, a file or a content Uri, records an MD5 for the request,
     * compresses it to JPEG and sends it unless stop ran meanwhile. A null bitmap from any path
     * reports result 0 with codes 210000 and 210001.
     */
    public class PhotoPushTask implements Runnable {
        /**
         * Set by whichever decode path runs and sent as Content-MD5; it stays null if that path
         * sets none.
         */
        public String md5;

        @Override
        public void run() {
            try {
                Bitmap cur = null;
                // A URL is downloaded only when neither a local Uri nor a local path is given.
                if (playerInfo.getLocalUri() == null && TextUtils.isEmpty(playerInfo.getLocalPath()) && !TextUtils.isEmpty(playerInfo.getUrl())) {
                    cur = downloadBitmap(playerInfo.getUrl());
                } else {
                    String localPath = playerInfo.getLocalPath();
                    // When option 1048600 is false the file is decoded at full size; otherwise it
                    // is decoded downscaled through PictureUtil.
                    if (!(Boolean) playerInfo.getOption(1048600)) {
                        md5 = AppInfoHelper.fileMd5(localPath);
                        try {
                            FileInputStream stream = new FileInputStream(localPath);
                            try {
                                cur = BitmapFactory.decodeStream(stream);
                                if (cur != null) {
                                    long res = getBitmapSize(cur);
                                    stream.close();
                                    Logger.debug(TAG, MAX_PHOTO_BYTES + "<<<<<<<<<<<<<<<<<<<<< use source bitmap >>>>>>>>>>>>>>>>>>>>>" + res + "  " + dongle);
                                    // Example: a 10 MiB file on a dongle is decoded again
                                    // downscaled and not rotated; a 3 MiB file, or any size
                                    // without dongle, keeps the full decode and is rotated by the
                                    // angle read from the file.
                                    boolean needZoom = new File(localPath).length() > MAX_PHOTO_BYTES && dongle;
                                    if (needZoom) {
                                        cur = PictureUtil.decodeScaled(localPath, s_2.f(context), s_2.d(context));
                                        Logger.debug(TAG, "-------------------------------> zoom >>>>>>>>>>>>>>>>>>>>>" + getBitmapSize(cur) / 1024 / 1024);
                                    } else {
                                        int degrees = PictureUtil.readRotation(localPath);
                                        if (degrees != 0) {
                                            cur = PictureUtil.rotate(degrees, cur);
                                        }
                                    }
                                } else {
                                    stream.close();
                                }
                            } catch (OutOfMemoryError e) {
                                Logger.debug(TAG, "<<<<<<<<<<<<<<<<<<<<< out of memory zoom bitmap >>>>>>>>>>>>>>>>>>>>>");
                                try {
                                    stream.close();
                                } catch (IOException e1) {
                                    Logger.error(TAG, e1);
                                }
                                Logger.error(TAG, e);
                                cur = PictureUtil.decodeScaled(localPath, s_2.f(context), s_2.d(context));
                            } catch (IOException e) {
                                Logger.error(TAG, e);
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    } else {
                        // Above Android P the content Uri is decoded and hashed; at or below it,
                        // the local path is.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            Uri uri = playerInfo.getLocalUri();
                            if (uri != null) {
                                cur = PictureUtil.decodeUri(uri, s_2.f(context), s_2.d(context));
                                md5 = AppInfoHelper.uriMd5(uri.toString());
                            }
                        } else {
                            cur = PictureUtil.decodeScaled(localPath, s_2.f(context), s_2.d(context));
                            md5 = AppInfoHelper.fileMd5(localPath);
                        }
                    }
                }
                if (null == cur) {
                    reportResult(0, 210000, 210001);
                    return;
                }
                ByteArrayOutputStream os = new ByteArrayOutputStream();
                // The downscaled route compresses at quality 60 and the full-size route at 90.
                if ((Boolean) playerInfo.getOption(1048600)) {
                    cur.compress(Bitmap.CompressFormat.JPEG, 60, os);
                } else {
                    cur.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                byte[] bytes = os.toByteArray();
                long start = System.currentTimeMillis();
                Logger.info(TAG, (System.currentTimeMillis() - start) + " md5 :" + md5);
                // Only the JPEG bytes are sent, so the bitmap is recycled before sending.
                cur.recycle();
                // Checked after the slow decode and compress, so a stop during them suppresses the
                // send.
                if (stopped) {
                    return;
                }
                sendPhotoData(bytes);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
        }

        /**
         * Reads the whole response into memory so the same bytes can be both decoded and hashed;
         * it returns null on a malformed URL or I/O error, and decodeByteArray yields null for
         * undecodable data.
         */
        public Bitmap downloadBitmap(String url) {
            try {
                InputStream is = new URL(url).openStream();
                try {
                    ByteArrayOutputStream buf = new ByteArrayOutputStream();
                    byte[] chunk = new byte[8192];
                    int n;
                    while ((n = is.read(chunk)) != -1) {
                        buf.write(chunk, 0, n);
                    }
                    byte[] data = buf.toByteArray();
                    Bitmap b = BitmapFactory.decodeByteArray(data, 0, data.length);
                    md5 = AppInfoHelper.streamMd5(new ByteArrayInputStream(data));
                    return b;
                } finally {
                    is.close();
                }
            } catch (MalformedURLException e) {
                Logger.error(TAG, e);
            } catch (IOException e) {
                Logger.error(TAG, e);
            }
            return null;
        }

        /**
         * Starts the 3 s timeout first; a 200 reply calls scheduleStatusPoll, which cancels it,
         * while other replies let it fire. A non-empty authHeader is replaced by a digest built
         * from the stored challenge, and the header bytes and image bytes are sent as two parts.
         */
        public final void sendPhotoData(byte[] datas) {
            scheduleConnectTimeout();
            if (null != datas && controlSender != null) {
                if (!TextUtils.isEmpty(authHeader)) {
                    authHeader = AppInfoHelper.buildDigestAuth(authRealm, authRealm, authNonce, authHeader, authMethod, authUri);
                } else {
                    authHeader = null;
                }
                byte[] reqBody = new DlnaMetaData().photo()
                        .userAgent("MediaControl/1.0")
                        .contentLength("" + datas.length)
                        .authorization(authHeader)
                        .contentMd5(md5)
                        .clientInfo()
                        .deviceName(Build.MANUFACTURER + " " + Build.MODEL)
                        .deviceId(deviceId)
                        .urlId(DeviceInfo.getInstance().getUrlId())
                        .appId(DeviceInfo.getInstance().appId)
                        .uid(DeviceInfo.getInstance().getUid())
                        .token(DeviceInfo.getInstance().getToken())
                        .sessionId(sessionId)
                        .buildBytes(true);

                controlSender.send(new ResultCallback() {
                    @Override
                    public void onResult(String result) {
                        Logger.debug(TAG, "---picture result --> " + result);
                        if (result.contains("200")) {
                            scheduleStatusPoll();
                        } else if (result.contains("401")) {
                            if (callback != null) {
                                String[] sp = result.split("\r\n");
                                if (sp != null && sp.length > 0) {
                                    String auth = sp[sp.length - 1];
                                    if (!TextUtils.isEmpty(auth)) {
                                        try {
                                            int realmIndex = auth.indexOf("=");
                                            int realmMaxIndex = auth.indexOf(",");
                                            authRealm = auth.substring(realmIndex + 1, realmMaxIndex - 1).replace("\"", "");
                                            String nonce = auth.substring(realmMaxIndex + 1);
                                            int nonceIndex = nonce.indexOf("=");
                                            authNonce = nonce.substring(nonceIndex + 1).replace("\"", "");
                                            authMethod = "PUT";
                                            authUri = "/photo";
                                            Logger.info(TAG, "author  :  " + auth);
                                        } catch (Exception e) {
                                            Logger.error(TAG, e);
                                        }
                                    }
                                }
                                callback.onError(210010, 211026);
                            }
                        }
                    }
                }, reqBody, datas);
            }
        }

        /**
         * Allocated byte size of the bitmap, used only in log messages.
         */
        public int getBitmapSize(Bitmap bitmap) {
            return bitmap.getAllocationByteCount();
        }
    }
}
