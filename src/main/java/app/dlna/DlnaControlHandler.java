/*
 * Drives a DLNA media renderer. Requests arrive either as direct calls or as messages on the
 * looper given to the constructor, where handleMessage maps each what code to a method using the
 * device stored by setDevice. Each action method checks the device, forwards the action to the
 * RendererControl built in the constructor, and reports the outcome to the single DlnaListener
 * with a numeric result code. State carries between calls: play stores the player info and resets
 * the retry counter, getDuration keeps the parsed length in seconds, and getPosition turns a
 * pending start position into a queued seek.
 */
package app.dlna;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import callback.DlnaCallback;
import app.callback2.DlnaMetaData;
import upnp.RenderDevice;
import device.DeviceInfo;
import app.logging.Logger;
import app.media.MediaUtils;
import app.picture.AppInfoHelper;
import text.StringBuilderUtil;
import codec.MessageCodec;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

public class DlnaControlHandler extends Handler {

    public static final String TAG = "DLNAControlHandler";
    /**
     * Reply text that getDuration treats the same as an empty or non-positive duration, which
     * triggers a retry.
     */
    public static final String UNSUPPORTED_RESULT = "NOT_IMPLEMENTED";
    /**
     * The MSG_ codes are the what values that handleMessage understands; any other code falls
     * through to the superclass only.
     */
    public static final int MSG_REFRESH = 1;
    public static final int MSG_PLAY = 2;
    public static final int MSG_PAUSE = 3;
    public static final int MSG_RESUME = 5;
    public static final int MSG_STOP = 6;
    public static final int MSG_SEEK = 7;
    public static final int MSG_GET_POSITION = 8;
    public static final int MSG_GET_DURATION = 9;
    public static final int MSG_SET_VOLUME = 10;
    public static final int MSG_GET_STATE = 11;
    /**
     * Copied into the mediaUrl of every metadata object that play builds.
     */
    public String mediaUrl;
    /**
     * Length of the current media in whole seconds, as last parsed by getDuration;
     * fastForwardOrBack uses it as the upper bound.
     */
    public int duration;
    /**
     * Receives a result code with each outcome: 1 play, 13 image play, 2 pause, 3 resume, 4 stop,
     * 5 seek, 6 position map, 7 duration, 8 volume, 9 mute, 10 max volume, 11 transport state, 12
     * set volume.
     */
    public DlnaListener listener;
    /**
     * Set by play; getPosition sets it to null once the start-position seek has been queued.
     */
    public LelinkPlayerInfo playerInfo;
    /**
     * Counts getDuration retries; play sets it back to 0 so each new media gets up to three
     * retries.
     */
    public int retryCount;
    /**
     * Target renderer for every action that handleMessage dispatches; it must be set before
     * messages are sent.
     */
    public RenderDevice device;
    public RendererControl player;

    /**
     * Builds the renderer control from the context held by DeviceInfo; the field has no
     * initializer, so the null check always passes here.
     */
    public DlnaControlHandler(Context context, Looper looper) {
        super(looper);

        if (player == null) {
            player = new DlnaPlayerImpl(DeviceInfo.getInstance().getContext());
        }
    }

    /**
     * Converts "H:MM:SS" or "MM:SS" text into seconds, e.g. "01:02:05" gives 3600 + 120 + 5 = 3725
     * and "02:05" gives 125. Any other number of parts gives 0. If a part is not numeric, the
     * error is logged and the sum gathered up to that part is returned.
     */
    public static int parseDuration(String duration) {
        if (TextUtils.isEmpty(duration)) {
            return 0;
        }
        int totaltime = 0;
        String[] chunks = duration.split(":");
        try {
            if (chunks.length == 3) {
                totaltime = Integer.parseInt(chunks[0]) * 60 * 60;
                totaltime += Integer.parseInt(chunks[1]) * 60;
                totaltime += Integer.parseInt(chunks[2]);
            } else if (chunks.length == 2) {
                totaltime = Integer.parseInt(chunks[0]) * 60;
                totaltime += Integer.parseInt(chunks[1]);
            }
        } catch (NumberFormatException e) {
            Logger.errorThrowable(TAG, e);
        }
        return totaltime;
    }

    /**
     * Pads 0–9 with a leading zero, e.g. 7 gives "07". Values from 10 to 60 go through
     * MessageCodec.concat. Negative values and values above 60 give "00".
     */
    public static String formatTwoDigits(int unit) {
        Logger.info(TAG, "unitFormat");
        String result = "";
        if (unit >= 0 && unit < 10) {
            result = StringBuilderUtil.create("0").append(Integer.toString(unit)).toString();
        } else if (unit >= 10 && unit <= 60) {
            result = MessageCodec.concat("", unit);
        } else {
            result = "00";
        }
        return result;
    }


    /**
     * 将秒数转换为时分秒
     */
    public static String formatTime(int seconds) {
        Logger.info(TAG, ("secToTime"));
        String timeStr = "00:00:00";
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero or negative input returns the initial "00:00:00".
        if (seconds <= 0) {
            return timeStr;
        } else {
            minute = seconds / 60;
            // Under one hour the hour field is fixed at "00", e.g. 125 gives minute 2 and second
            // 5, so "00:02:05".
            if (minute < 60) {
                second = seconds % 60;
                timeStr = StringBuilderUtil.create("00:").append(formatTwoDigits(minute)).append(":").append(formatTwoDigits(second)).toString();
            } else {
                // Example: 3725 gives minute 62 and hour 1, so minute becomes 2 and second is 3725
                // - 3600 - 120 = 5, giving "01:02:05". More than 99 hours is capped at "99:59:59".
                hour = minute / 60;
                if (hour > 99) {
                    return "99:59:59";
                }
                minute = minute % 60;
                second = seconds - hour * 3600 - minute * 60;
                timeStr = formatTwoDigits(hour) + ":" + formatTwoDigits(minute) + ":" + formatTwoDigits(second);
            }
        }
        return timeStr;
    }

    public void release() {
        if (player != null) {
            player.close();
        }
    }

    /**
     * Does nothing until play has stored player info; getPosition reads this value to queue a seek
     * once playback reports its position.
     */
    public void setStartPosition(int position) {
        if (playerInfo != null) {
            playerInfo.setStartPosition(position);
        }
    }

    public final synchronized void setVoice(RenderDevice device, int voice) {
        if (device == null) {
            Logger.warn(TAG, "setVoice device is null");
            return;
        }
        // The listener gets the requested volume on success and -1 on failure.
        boolean succees = player.setVolume(device, voice);
        if (listener != null) {
            listener.onResult(12, succees ? voice : -1);
        }
    }

    /**
     * The time is in milliseconds; handleMessage passes msg.arg1, which getPosition fills with the
     * start position times 1000. The seek uses the REL_TIME unit with the target text built by
     * AppInfoHelper.formatMillis.
     */
    public final synchronized void seek(RenderDevice device, long time) {
        if (device == null) {
            Logger.warn(TAG, "seek device is null");
            return;
        }
        String target = AppInfoHelper.formatMillis(time);
        Logger.debug("seek", "seek target p " + target);
        boolean success = player.seek(device, "REL_TIME", target);
        if (success) {
            Logger.debug(TAG, "seek success");
        } else {
            Logger.debug(TAG, "seek failed..");
        }
        if (listener != null) {
            listener.onResult(5, success);
        }
    }

    /**
     * Works out a target ten seconds ahead of or behind the parsed play time, kept between 0 and
     * duration. Example: "01:05" with forward gives 65 + 10 = 75, lowered to duration if that is
     * smaller.
     */
    public final synchronized void fastForwardOrBack(RenderDevice device, String playTimeStr, boolean forward) {
        Logger.info(TAG, "fastGoOrBack");
        int goalPlayTime = 0;
        if (forward) {
            goalPlayTime = parseDuration(playTimeStr) + 10;
            if (goalPlayTime > duration) {
                goalPlayTime = duration;
            }
        } else {
            goalPlayTime = parseDuration(playTimeStr) - 10;
            if (goalPlayTime < 0) {
                goalPlayTime = 0;
            }
        }
    }

    public void setCallback(DlnaCallback callback) {
        if (player != null) {
            player.addListener(callback);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Each case reads the stored device field rather than anything in the message, apart from
        // the play info in obj, the seek time in arg1 and the volume in obj.
        switch (msg.what) {
            case MSG_REFRESH:
                refreshState(device);
                break;
            case MSG_PLAY:
                play(device, (LelinkPlayerInfo) msg.obj);
                break;
            case MSG_PAUSE:
                pause(device);
                break;
            case MSG_RESUME:
                resume(device);
                break;
            case MSG_STOP:
                stop(device);
                break;
            case MSG_SEEK:
                seek(device, msg.arg1);
                break;
            case MSG_GET_POSITION:
                Logger.info(TAG, "---- start get positionn ---");
                getPosition(device);
                break;
            case MSG_GET_DURATION:
                getDuration(device);
                break;
            case MSG_SET_VOLUME:
                try {
                    // The volume is read from obj's text, so a null obj or non-numeric text is
                    // caught and logged and no volume is set.
                    setVoice(device, Integer.valueOf(msg.obj.toString()));
                } catch (Exception e) {
                    Logger.errorThrowable(TAG, e);
                }
                break;
            case MSG_GET_STATE:
                getTransportState(device);
                break;
        }
        super.handleMessage(msg);
    }

    public final synchronized boolean play(RenderDevice device, LelinkPlayerInfo info) {
        this.playerInfo = info;
        // Resetting here gives getDuration a fresh retry budget for the new media.
        retryCount = 0;
        if (device == null) {
            Logger.warn(TAG, "play device is null");
            return false;
        }
        boolean success;
        if (info == null || TextUtils.isEmpty(info.getUrl())) {
            return false;
        }
        String metaDataXML = "0";
        // Removes one trailing '&' from the URL stored in info itself, so later reads of
        // info.getUrl() see the shortened URL.
        if (info.getUrl().endsWith("&")) {
            info.setUrl(info.getUrl().substring(0,
                    info.getUrl().length() - 1));
        }
        String url = info.getUrl();
        // The trimmed copy is used only for the metadata resource; setMediaUri below still
        // receives info.getUrl().
        url = url.trim();
        // Type 102 builds video-item metadata with a fixed mp4 protocolInfo and a resource URI
        // rewritten by MediaUtils.buildUrl; 103 builds image-item metadata and 101 audio-item
        // metadata. Any other type sends the metadata text "0".
        if (info.getType() == 102) {
            DlnaMetaData metaDataVideo = new DlnaMetaData();
            metaDataVideo.deviceName = DeviceInfo.getInstance().getDeviceName();
            metaDataVideo.title = "DLNA-Video";
            metaDataVideo.creator = "DLNA-Video";
            metaDataVideo.mediaUrl = mediaUrl;
            metaDataVideo.itemId = "1";
            metaDataVideo.parentId = "0";
            metaDataVideo.upnpClass = "object.item.videoItem";
            metaDataVideo.protocolInfo = "\"http-get:*:video/mp4:*;DLNA.ORG_OP=01;\" ";
            String newUrl = MediaUtils.buildUrl(url, true);
            metaDataVideo.resourceUri = newUrl;
            metaDataXML = metaDataVideo.videoItem().toXml(false);
        } else if (info.getType() == 103) {
            int imgSize = 0;
            try {
                // An image's size comes from the file length when only a local path is given.
                // Otherwise, if a content Uri is given, the whole stream is read in 8 KB chunks to
                // count its bytes. Any failure leaves the size at 0.
                if (!TextUtils.isEmpty(info.getLocalPath()) && info.getLocalUri() == null) {
                    File file = new File(info.getLocalPath());
                    imgSize = (int) file.length();
                } else if (info.getLocalUri() != null) {
                    try (InputStream ins = AppInfoHelper.getContext().getContentResolver().openInputStream(info.getLocalUri())) {
                        long total = 0;
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = ins.read(buf)) != -1) {
                            total += n;
                        }
                        imgSize = (int) total;
                    }
                }
            } catch (Exception e) {
                Logger.errorThrowable(TAG, e);
                imgSize = 0;
            }
            DlnaMetaData data = new DlnaMetaData();
            data.deviceName = DeviceInfo.getInstance().getDeviceName();
            data.mediaUrl = mediaUrl;
            data.resourceUri = url;
            data.size = imgSize;
            metaDataXML = data.imageItem().toXml(false);
        } else if (info.getType() == 101) {
            DlnaMetaData metaDataAudio = new DlnaMetaData();
            metaDataAudio.deviceName = DeviceInfo.getInstance().getDeviceName();
            metaDataAudio.creator = "DLNA-Music";
            metaDataAudio.mediaUrl = mediaUrl;
            metaDataAudio.resourceUri = url;
            metaDataXML = metaDataAudio.audioItem().toXml(false);
        }
        Logger.info(TAG, "metaData---> " + metaDataXML);
        // The && short-circuits, so play is only sent after setMediaUri succeeds.
        success = player.setMediaUri(device, info.getUrl(), metaDataXML) && player.play(device);
        if (success) {
            Logger.info(TAG, "play success");
        } else {
            Logger.info(TAG, "play failed");

            // retry the video with the unmodified url
            if (info.getType() == 102) {
                DlnaMetaData metaDataVideo = new DlnaMetaData();
                metaDataVideo.deviceName = DeviceInfo.getInstance().getDeviceName();
                metaDataVideo.title = "DLNA-Video";
                metaDataVideo.creator = "DLNA-Video";
                metaDataVideo.mediaUrl = mediaUrl;
                metaDataVideo.itemId = "1";
                metaDataVideo.parentId = "0";
                metaDataVideo.upnpClass = "object.item.videoItem";
                metaDataVideo.protocolInfo = "\"http-get:*:video/mp4:*;DLNA.ORG_OP=01;\" ";
                String newUrl = url;
                metaDataVideo.resourceUri = newUrl;
                metaDataXML = metaDataVideo.videoItem().toXml(false);

                success = player.setMediaUri(device, info.getUrl(), metaDataXML) && player.play(device);
            }
            Logger.info(TAG, "play agin " + success);
        }

        if (listener != null) {
            // An image reports code 13; every other type reports code 1.
            if (info.getType() != 103) {
                listener.onResult(1, success);
            } else if (info.getType() == 103) {
                listener.onResult(13, success);
            }
        }
        return success;
    }

    /**
     * Returns 0 before any play and after getPosition has queued the start-position seek and
     * cleared playerInfo.
     */
    public int getMediaType() {
        if (playerInfo != null) {
            return playerInfo.getType();
        }
        return 0;
    }

    public void removeCallback(DlnaCallback callback) {
        if (player != null) {
            player.removeListener(callback);
        }
    }

    public boolean isSupported(RenderDevice device) {
        if (player != null) {
            return player.isMuted(device);
        }
        return false;
    }

    /**
     * Without a device the result is -1. A renderer reply of 0 or less is replaced with 100. In
     * both cases the value is still sent to the listener as code 10.
     */
    public int getMaxVolume(RenderDevice device) {
        int value = -1;
        if (device != null) {
            value = player.getMaxVolume(device);
            if (value <= 0) {
                value = 100;
                Logger.info(TAG, "get Max Volumn Value failed..");
            }
        } else {
            Logger.warn(TAG, "getMaxVolumn Device is null");
        }

        if (listener != null) {
            listener.onResult(10, value);
        }
        return value;
    }

    public boolean updateVoice(RenderDevice deviceVolume) {
        if (deviceVolume == null) {
            Logger.warn(TAG, "updateVoice device is null");
            return false;
        }
        // A reply of -1 is still passed to the listener before the method returns false.
        int currentVoice = player.getVolume(deviceVolume);
        Logger.info(TAG, "currentVoice-->" + currentVoice);
        if (listener != null) {
            listener.onResult(8, currentVoice);
        }
        if (currentVoice != -1) {
            Logger.debug(TAG, "get current voice success");
            return true;
        } else {
            Logger.debug(TAG, "get current voice failed");
            return false;
        }
    }

    /**
     * Sends three separate listener results in turn: max volume (10), current volume (8) and mute
     * (9).
     */
    public final void refreshState(RenderDevice device) {
        getMaxVolume(device);
        updateVoice(device);
        getMute(device);
    }

    public final void getMute(RenderDevice device) {
        if (device == null) {
            Logger.warn(TAG, "getMute device is null");
            return;
        }
        // A null reply is still sent to the listener as code 9.
        String mute = player.getMute(device);
        if (mute == null) {
            Logger.debug(TAG, "get mute failed...");
        } else {
            Logger.debug(TAG, "get mute success");
        }
        if (listener != null) {
            listener.onResult(9, mute);
        }
    }

    public final synchronized boolean pause(RenderDevice device) {
        if (device == null) {
            Logger.warn(TAG, "pause device is null");
            return false;
        }
        boolean isSucess = player.pause(device);
        Logger.info(TAG, "pause isSucess-->" + isSucess);
        if (listener != null) {
            listener.onResult(2, isSucess);
        }
        return isSucess;
    }

    public final synchronized boolean resume(RenderDevice device) {
        if (device == null) {
            Logger.warn(TAG, "resume device is null");
            return false;
        }
        // Resuming sends the same play action as the end of play, with no new media URI.
        boolean state = player.play(device);
        if (listener != null) {
            listener.onResult(3, state);
        }
        return state;
    }

    public final synchronized boolean stop(RenderDevice device) {
        if (device == null) {
            Logger.warn(TAG, "stop device is null");
            return false;
        }
        boolean state = player.stop(device);
        if (listener != null) {
            listener.onResult(4, state);
        }
        return state;
    }

    public final synchronized void getPosition(RenderDevice device) {
        if (device == null) {
            Logger.info(TAG, "getPositionInfo device is null");
            return;
        }
        try {
            // A start position is turned into a queued MSG_SEEK in milliseconds. This message is
            // handled on this handler's looper after the current message, so it runs after the
            // position result has been sent.
            HashMap<String, Long> info = player.getPositionInfo(device);
            if (listener != null && info != null) {
                Logger.info(TAG, "Get position info and the value is " + info.size());
                // This path needs a listener and position data. A missing "duration" key makes the
                // unboxing throw, which is caught below.
                if (playerInfo != null && playerInfo.getStartPosition() > 0 &&
                        info.get("duration") > 0) {
                    Message msg = Message.obtain();
                    msg.what = MSG_SEEK;
                    msg.arg1 = playerInfo.getStartPosition() * 1000;
                    sendMessage(msg);
                    Logger.info(TAG, "start seek to startPosition : " + playerInfo.getStartPosition());
                    // Clearing playerInfo stops later position polls from queuing the seek again.
                    playerInfo = null;
                }
                listener.onResult(6, info);
            } else {
                // Without position data the seek is still queued once. Zeroing the start position
                // stops it repeating, and playerInfo is kept.
                if (info == null && playerInfo != null && playerInfo.getStartPosition() > 0) {
                    Logger.info(TAG, "-- send seek to startPosition msg --");
                    Message msg = Message.obtain();
                    msg.what = MSG_SEEK;
                    msg.arg1 = playerInfo.getStartPosition() * 1000;
                    playerInfo.setStartPosition(0);
                    sendMessage(msg);
                    return;
                }
                Logger.info(TAG, "start seek to startPosition : "
                        + (info == null) + "  " + (listener == null));
            }
        } catch (Exception e) {
            Logger.errorThrowable(TAG, e);
        }
    }

    public final synchronized void getDuration(RenderDevice device) {
        String Duration = "";
        if (device == null) {
            Logger.warn(TAG, "getMediaDuration device is null");
            return;
        }
        // The renderer's reply is parsed as H:MM:SS into the duration field in seconds.
        Duration = player.getMediaInfo(device);
        duration = parseDuration(Duration);
        Logger.debug(TAG, "Get media duration and the value is " + duration);
        // An empty reply, NOT_IMPLEMENTED or a length of 0 or less blocks the handler thread for
        // one second and then retries by recursion, up to three times after play. Each nested call
        // also reports code 7, so the listener can receive up to four duration results. The outer
        // calls report the field as the innermost call left it.
        if (TextUtils.isEmpty(Duration) || UNSUPPORTED_RESULT.equals(Duration) || duration <= 0) {
            try {
                Thread.sleep(1000);
                Logger.warn(TAG, "Get media duration failed, retry later." + "Duration:" + Duration + "intLength:" + duration);
                if (retryCount < 3) {
                    retryCount++;
                    getDuration(device);
                }
            } catch (InterruptedException e) {
                Logger.errorThrowable(TAG, e);
            }
        }
        if (listener != null) {
            listener.onResult(7, duration);
        }
    }

    /**
     * A null device returns an empty string and the listener is not called.
     */
    public final synchronized String getTransportState(RenderDevice device) {
        if (device == null) {
            Logger.warn(TAG, "getTransportState device is null");
            return "";
        }
        String transportState = player.getTransportState(device);
        Logger.debug(TAG, "Get transportState :" + transportState);
        if (listener != null) {
            listener.onResult(11, transportState);
        }
        return transportState;
    }

    /**
     * handleMessage uses this device for every message, so set it before sending messages.
     */
    public void setDevice(RenderDevice device) {
        this.device = device;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setListener(DlnaListener listener) {
        this.listener = listener;
    }

}
