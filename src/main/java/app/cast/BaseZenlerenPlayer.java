/*
 * Holds the shared state and default behaviour for cast players, which subclasses complete with
 * prepare, seek, volume, pause, stop, start and skip. init and the setters store the context,
 * browser, target device, player info and media URL that later calls read. startMirror builds a
 * MirrorInfoBean from playerInfo and hands it to mirrorController. reportError and reportResult
 * send results to DataReport under sessionId and pass failures on to the PlayerCallback.
 */
package app.cast;

import android.content.Context;
import android.content.Intent;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.bean.DanmakuPropertyBean;
import com.hpplay.sdk.source.bean.MirrorInfoBean;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.hpplay.sdk.source.browse.info.BrowserInfo;

import app.callback2.DanmakuController;
import app.report.DataReport;
import app.api.MirrorController;
import cast.PlayerCallback;

/**
 * ZenlerenPlayer基类，不能直接使用
 */
public abstract class BaseZenlerenPlayer {
    public final static int STATE_IDLE = 0;
    public final static int STATE_PREPARED = 1;
    public final static int STATE_PLAYING = 1;
    public final static int STATE_PAUSED = 2;
    public final static int STATE_COMPLETED = 3;
    public final static int STATE_ERROR = 4;
    public static final String TAG = "BaseZenlerenPlayer";
    public Context context;
    public BrowserInfo browser;
    public LelinkServiceInfo serviceInfo;
    public DanmakuController listener;

    public PlayerCallback callback;
    public LelinkPlayerInfo playerInfo;
    public String mediaUrl;
    public MirrorController mirrorController;
    public String sessionId;

    public boolean released = false;
    /**
     * Becomes true when startMirror finds a mirror controller; nothing in this class sets it back
     * to false.
     */
    public boolean mirroring;

    public abstract void prepare();

    public abstract void seek(int progress);

    public abstract void setVolume(int volume);

    public abstract void mute();


    public abstract void setCallback(PlayerCallback callback);

    public abstract void pause();

    public abstract void stop();

    public abstract void start();

    /**
     * The device queries here all answer false and the setters here do nothing until a subclass
     * overrides them.
     */
    public boolean isAvailable(LelinkServiceInfo serviceInfo) {
        return false;
    }

    public void setSubtitle(String subtitle) {
    }

    public abstract void skip();

    public boolean isSelected(LelinkServiceInfo serviceInfo) {
        return false;
    }

    public void setDanmakuProperty(DanmakuPropertyBean danmakuPropertyBean) {
    }

    public boolean add(LelinkServiceInfo serviceInfo) {
        return false;
    }

    public void setExtra(Object extra) {
    }

    public boolean remove(LelinkServiceInfo serviceInfo) {
        return false;
    }

    public boolean checkAvailable(LelinkServiceInfo serviceInfo) {
        return false;
    }

    public boolean isReady(LelinkServiceInfo serviceInfo) {
        return false;
    }


    public boolean connect(LelinkServiceInfo info) {
        return false;
    }

    /**
     * Only context, browser, serviceInfo and playerInfo are cleared, while callback,
     * mirrorController, listener, mediaUrl and sessionId keep their values; reportError stops
     * reporting from here on because playerInfo is null.
     */
    public void release() {
        released = true;
        playerInfo = null;
        browser = null;
        context = null;
        serviceInfo = null;
    }

    public void setDanmakuController(DanmakuController contentListener) {
        this.listener = contentListener;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setPlayerInfo(LelinkPlayerInfo playerInfo) {
        this.playerInfo = playerInfo;
    }


    /*
     * 发起命令报錯
     * */
    public void reportError(int value) {

        // Reports only while player info is set, so nothing is sent before setPlayerInfo or after
        // release.
        if (playerInfo != null) {
            DataReport.getInstance().reportClip(sessionId, value, 1, null, null);

        }

    }

    /**
     * error chooses the report: 0 sends a clip report, 1 sends a URI report with the current media
     * URL, and any other value sends none; the callback is told either way. Example:
     * startMirrorFromIntent passes 1, 211000, 211003, so a URI report carrying "211003" goes out
     * and then onError(211000, 211003) is called.
     */
    public void reportResult(int error, int actionResult, int whatResult) {

        if (error == 0) {
            DataReport.getInstance().reportClip(sessionId, 1, 0, String.valueOf(whatResult), null);
        } else if (error == 1) {
            DataReport.getInstance().reportUri(sessionId, getMediaUrl(), 1, 0, String.valueOf(whatResult), null);

        }

        if (null != callback) {
            callback.onError(actionResult, whatResult);
        }

    }


    /**
     * Should run before startMirror, which passes the stored browser to the mirror controller.
     */
    public void init(Context context, BrowserInfo browser, LelinkServiceInfo serviceInfo) {
        this.context = context;
        this.browser = browser;
        this.serviceInfo = serviceInfo;
    }

    /**
     * 开启投屏
     *
     * @param intent
     */
    public void startMirror(Intent intent, String subtitle) {
        // Without a mirror controller the call does nothing. Config, params, options and extra are
        // all read from playerInfo, so setPlayerInfo must have run first.
        if (mirrorController != null) {
            mirroring = true;
            MirrorInfoBean mirrorInfoBean = new MirrorInfoBean();
            // Callback, config and params go to the controller before startScreenMirror, so the
            // mirror starts with them in place.
            mirrorController.setPlayerCallback(callback);
            mirrorController.setMirrorConfig(playerInfo.getMirrorConfig());
            mirrorController.setMirrorParams(playerInfo.getMirrorParams());
            mirrorInfoBean.option1048625 = (Boolean) playerInfo.getOption(1048625);
            mirrorInfoBean.mirrorExtra = playerInfo.getMirrorExtra();
            mirrorInfoBean.sessionId = sessionId;
            mirrorInfoBean.url = getMediaUrl();
            mirrorInfoBean.option1048673 = (Boolean) playerInfo.getOption(1048673);
            // option1048592 and option1048658 keep their default values when the option is absent.
            if (playerInfo.getOption(1048592) != null) {
                mirrorInfoBean.option1048592 = (Boolean) playerInfo.getOption(1048592);
            }
            mirrorInfoBean.subtitle = subtitle;
            // Set to true only when this instance is an AirPlayPlayer.
            mirrorInfoBean.airPlay = this instanceof AirPlayPlayer ? true : false;
            if (playerInfo.getOption(1048658) != null) {
                mirrorInfoBean.option1048658 = (Boolean) playerInfo.getOption(1048658);
            }
            mirrorController.startScreenMirror(intent, browser, mirrorInfoBean);
        }
    }

    public void startMirrorFromIntent(String subtitle) {
        // With no intent in playerInfo, no mirror starts and the failure goes through reportResult
        // instead.
        if (playerInfo.getIntent() != null) {
            startMirror(playerInfo.getIntent(), subtitle);
        } else {
            reportResult(STATE_PREPARED, 211000, 211003);
        }
    }

    /**
     * 将事件数据转交给镜像控制器
     *
     * @param event
     * @param args
     */
    public void onEvent(int event, Object... args) {
        // Only this event code is handled and all others are ignored. args must hold three
        // Integers, a byte array and two more Integers in that order, because each is cast by its
        // position.
        if (event == 1048672) {
            if (mirrorController != null) {
                mirrorController.sendData((Integer) args[0], (Integer) args[1], (Integer) args[2], (byte[]) args[3], (Integer) args[4], (Integer) args[5]);
            }
        }
    }

}
