/*
 * Gives callers a CastPlayerApi whose work is all done by a ZenlerenCastPlayer built from the
 * constructor's context. The inner player sits in a public field typed as the interface, so other
 * code can replace or clear it, and each method checks it at call time rather than once. Callbacks
 * and listeners passed in are registered on the inner player only, and none of them is kept by
 * this wrapper.
 */
package app.cast;

import android.content.Context;

import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.bean.DanmakuPropertyBean;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.List;

import app.api.AdCallback;
import app.api.CastPlayerApi;
import cast.ConnectListener;
import app.api.OptionCallback;
import cast.PlayerCallback;

/**
 * Forwards every CastPlayerApi call to a ZenlerenCastPlayer created in the constructor. When player
 * is null, boolean queries return false and void calls do nothing.
 */
public class DelegatingZenlerenPlayer implements CastPlayerApi {
    public static final String TAG = "ZenlerenPlayerImpl";
    public CastPlayerApi player;


    /**
     * The context goes straight to the new ZenlerenCastPlayer and is not stored here.
     */
    public DelegatingZenlerenPlayer(Context context) {
        player = new ZenlerenCastPlayer(context);
    }

    @Override
    public boolean isConnected() {
        return player != null ? player.isConnected() : false;
    }

    /**
     * A false result can mean either a failed connect or no inner player; callers cannot tell the
     * two apart.
     */
    @Override
    public boolean connect(LelinkServiceInfo info) {
        return player != null ? player.connect(info) : false;
    }

    @Override
    public void showAd(AdInfo info, int mLogo, int mSponsor) {

        if (player != null) {
            player.showAd(info, mLogo, mSponsor);
        }
    }

    /**
     * The varargs array is passed on as one array, so the inner player receives the same arguments
     * and the same array instance.
     */
    @Override
    public void onEvent(int type, Object... objects) {

        if (player != null) {

            player.onEvent(type, objects);

        }
    }

    @Override
    public void prepare() {

        if (player != null) {

            player.prepare();
        }
    }

    @Override
    public void setListener(ConnectListener connectListener) {

        if (player != null) {

            player.setListener(connectListener);

        }
    }

    /**
     * No range check happens here, so an out-of-range progress value reaches the inner player as
     * given.
     */
    @Override
    public void seek(int progress) {

        if (player != null) {

            player.seek(progress);
        }

    }

    @Override
    public boolean isSupported(LelinkServiceInfo info) {

        return player != null ? player.isSupported(info) : false;
    }

    @Override
    public void setVolume(int volume) {
        if (player != null) {

            player.setVolume(volume);
        }
    }

    @Override
    public void mute() {
        if (player != null) {

            player.mute();
        }
    }

    @Override
    public void playAd(AdInfo info, int startPosition) {
        if (player != null) {
            player.playAd(info, startPosition);
        }
    }

    /**
     * The callback lives only on the current inner player; if the field is given a new player, the
     * callback must be set again.
     */
    @Override
    public void setCallback(PlayerCallback callback) {

        if (player != null) {
            player.setCallback(callback);

        }

    }

    @Override
    public void select(LelinkServiceInfo info) {

        if (player != null) {
            player.select(info);
        }
    }

    @Override
    public boolean isAvailable(LelinkServiceInfo info) {
        return player != null ? player.isAvailable(info) : false;
    }

    @Override
    public void skip() {
        if (player != null) {

            player.skip();
        }
    }

    @Override
    public boolean isSelected(LelinkServiceInfo info) {
        return player != null ? player.isSelected(info) : false;
    }

    @Override
    public void setDanmakuProperty(DanmakuPropertyBean danmakuPropertyBean) {
        if (player != null) {

            player.setDanmakuProperty(danmakuPropertyBean);
        }
    }

    @Override
    public void pause() {
        if (player != null) {

            player.pause();
        }
    }

    @Override
    public void setPlaybackListener(OptionCallback optionListener) {
        if (player != null) {

            player.setPlaybackListener(optionListener);
        }
    }

    @Override
    public boolean add(LelinkServiceInfo add) {

        return player != null ? player.add(add) : false;
    }

    /**
     * The inner player is released, but the field keeps its reference, so later calls still reach
     * the released instance.
     */
    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void setExtra(Object extra) {
        if (player != null) {
            player.setExtra(extra);
        }
    }


    @Override
    public void start() {
        if (player != null) {

            player.start();
        }

    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    /**
     * Works like onEvent, forwarding args as the array it arrived in, but calls the inner player's
     * dispatchEvent.
     */
    @Override
    public void dispatchEvent(int type, Object... args) {


        if (player != null) {

            player.dispatchEvent(type, args);
        }
    }

    @Override
    public boolean remove(LelinkServiceInfo remove) {
        return player != null ? player.remove(remove) : false;
    }

    @Override
    public void setMirrorListener(AdCallback adCallback) {

        if (player != null) {

            player.setMirrorListener(adCallback);
        }
    }

    @Override
    public boolean checkAvailable(LelinkServiceInfo serviceInfo) {
        return player != null ? player.checkAvailable(serviceInfo) : false;
    }


    @Override
    public boolean isReady(LelinkServiceInfo serviceInfo) {
        return player != null ? player.isReady(serviceInfo) : false;
    }


    /**
     * Unlike the boolean queries, this returns null rather than an empty list when there is no
     * inner player, so callers must check for null.
     */
    @Override
    public List<LelinkServiceInfo> getServices() {
        return player != null ? player.getServices() : null;
    }

    @Override
    public void setPlayerInfo(LelinkPlayerInfo info) {
        if (player != null) {

            player.setPlayerInfo(info);
        }
    }


}
