/*
 * Runs an Android bound service that gives client processes casting operations through a binder
 * stub and sends results back to them. Each binder call either forwards straight to the
 * LelinkManager singleton or, for listener setters, stores the client's remote listener in a field
 * and registers one of this service's local callback objects with the manager. Those callbacks
 * pass each event to whichever remote listener is stored at that moment, skip it while the field
 * is null, and log failures instead of throwing. Device browsing runs on a BrowseThread behind a
 * 200 ms debounce kept in lastBrowseTime. A foreground notification with a close-sound action is
 * shown and hidden through notificationCallback, and the action's broadcast comes back to the
 * receiver registered in onCreate.
 */
package com.hpplay.sdk.source.process;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.hpplay.common.utils.HpplayLogUtil;
import com.hpplay.sdk.source.api.LelinkPlayerInfo;
import com.hpplay.sdk.source.browse.api.AdInfo;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import callback.AdCallback;
import cast.ConnectListener;
import callback.NotificationCallback;
import cast.PlayerCallback;
import core.BrowseThread;
import core.LelinkManager;
import device.DeviceInfo;
import listener.BrowseCallback;
import listener.DeviceStateListener;
import log.LogManager;
import app.logging.Logger;
import app.callback2.MirrorPlayer;
import remote.AdListener;
import remote.BrowseResultListener;
import remote.ConnectStatusListener;
import remote.ControlListener;
import remote.CustomListener;
import remote.DeviceListener;
import remote.LelinkServiceBinder;
import remote.PlayerListener;
import remote.SearchListener;
import util.PermissionUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * SDK Client远程服务
 */
public class ZenlerenSdkService extends Service {
    public static final String TAG = "ZenlerenSdkService";
    /**
     * The same id is used to create the channel and to build the notification on API 26+, so the
     * two must stay equal.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "zenleren_notification_channel_audio";
    /**
     * Shared by the broadcast intent behind the notification action and the receiver's
     * IntentFilter in onCreate; if only one of them changes, the close button stops reaching the
     * receiver.
     */
    public static final String NOTIFICATION_CLOSE_ACTION = "notification_close";
    /**
     * Each remote listener below is written by its binder setter and read by a local callback. It
     * is null until the client sets it, and any event that arrives earlier is dropped.
     */
    public BrowseResultListener browseResultListener;
    public ConnectStatusListener connectStatusListener;
    public PlayerListener playerListener;
    public DeviceListener deviceListener;
    public AdListener adListener;
    /**
     * Created lazily in startBrowse and replaced there once it is no longer alive; onDestroy stops
     * and interrupts it.
     */
    public BrowseThread browseThread;
    /**
     * Checked for null at every use in this class, so each mirror operation does nothing while it
     * is unset.
     */
    public MirrorPlayer mirrorPlayer;
    public NotificationBroadcastReceiver notificationReceiver;
    /**
     * Millisecond timestamp of the last browse startBrowse accepted; it starts at 0, so the first
     * browse always passes the 200 ms check.
     */
    public long lastBrowseTime;
    /**
     * Label of the single action button added to the foreground notification.
     */
    public String closeSoundLabel = "关闭声音";
    /**
     * Turned into the notification title with new String, which uses the platform default charset.
     */
    public byte notificationTitleBytes[] = new byte[]{(byte) 228, (byte) 185, (byte) 144, (byte) 230, (byte) 146, (byte) 173, (byte) 230, (byte) 138, (byte) 149, (byte) 229, (byte) 177, (byte) 143};
    /**
     * Turned into a String the same way and used as the asset file name that setNotificationIcon
     * opens.
     */
    public byte iconAssetNameBytes[] = new byte[]{(byte) 108, (byte) 111, (byte) 99, (byte) 97, (byte) 108, (byte) 105, (byte) 110, (byte) 102, (byte) 111};

    @Override
    public void onCreate() {
        super.onCreate();
        // Device and log helpers are set up before any binder call can reach the manager.
        DeviceInfo.init(this);
        LogManager.getInstance().init(this);
        Log.i(TAG, "sdk service onCreate");
        // The reduced manager init runs only when READ_PHONE_STATE is denied and the API level is
        // 28 or lower; in every other case onCreate calls no manager init at all.
        if (PermissionUtil.checkSelfPermission(getApplication(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            Log.i(TAG, " not permission ");
            LelinkManager.getInstance().initWithoutPhonePermission(this);
        }
        // Receives the notification's close-sound action until onDestroy unregisters it.
        notificationReceiver = new NotificationBroadcastReceiver();
        IntentFilter closeFilter = new IntentFilter(NOTIFICATION_CLOSE_ACTION);
        // From API 33 the flagged overload is available; RECEIVER_NOT_EXPORTED stops other apps
        // from delivering this action to the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, closeFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(notificationReceiver, closeFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in onCreate; unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        unregisterReceiver(notificationReceiver);
        // mirrorPlayer is released only if one was set, and a running browse thread is stopped.
        if (mirrorPlayer != null) {
            mirrorPlayer.release();
        }
        if (browseThread != null) {
            // stopSearch ends the current search, and interrupt then sets the thread's interrupt
            // flag so it can finish.
            browseThread.stopSearch();
            browseThread.interrupt();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets this one binder, so all clients share the listener fields, and a later
        // setter call replaces an earlier client's listener.
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "----onStartCommand----");
        // Defers to Service's default start mode.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Runs on binder threads in the service process. Most methods are plain pass-throughs, while
     * the listener setters swap the remote target that the local callbacks forward to.
     */
    public LelinkServiceBinder.Stub binder = new LelinkServiceBinder.Stub() {

        @Override
        public List<LelinkServiceInfo> getConnectInfos() throws RemoteException {
            Log.i(TAG, "getConnectInfos");
            return LelinkManager.getInstance().getConnectInfos();
        }

        @Override
        public void setZenlerenServiceInfoListener(BrowseResultListener listener) throws RemoteException {
            Log.i(TAG, "setZenlerenServiceInfoListener");
            // The same browseListener object is registered again on each call; only the stored
            // remote target changes.
            browseResultListener = listener;
            LelinkManager.getInstance().setBrowseResultListener(browseListener);
        }

        @Override
        public void setOption(int key, String[] value) throws RemoteException {
            Log.i(TAG, "setOption" + key + " " + value);
            LelinkManager.getInstance().setOption(key, value);
        }

        @Override
        public void setPlayerListener(PlayerListener listener) throws RemoteException {
            playerListener = listener;
            // playerCallback fans manager playback events out to the stored remote PlayerListener.
            LelinkManager.getInstance().setPlayerListener(playerCallback);
        }

        @Override
        public void startPlayMediaForPlayerInfo(LelinkPlayerInfo info) throws RemoteException {
            Log.i(TAG, "startPlayMediaForPlayerInfo");
            LelinkManager.getInstance().startPlayMediaForPlayerInfo(info);
        }

        @Override
        public void setConnectStatusListener(ConnectStatusListener listener) throws RemoteException {
            Log.i(TAG, "setConnectStatusListener");
            connectStatusListener = listener;
            LelinkManager.getInstance().setConnectStatusListener(connectListener);
        }

        @Override
        public void browse(boolean showAdInfo, boolean showSupplement) throws RemoteException {
            Log.i(TAG, "browse");
            // Goes through the 200 ms debounce in startBrowse, so a quick second request is
            // ignored.
            startBrowse(showAdInfo, showSupplement);
        }

        @Override
        public void setAdListener(AdListener l) throws RemoteException {
            adListener = l;
            LelinkManager.getInstance().setAdListener(adCallback);
        }

        @Override
        public void startMirrorForPlayerInfo(LelinkPlayerInfo info) throws RemoteException {
            Log.i(TAG, "startMirrorForPlayerInfo");
            // Stops any running mirror before starting a new one; this does nothing when
            // mirrorPlayer is null.
            stopMirror();
            LelinkManager.getInstance().startMirror(ZenlerenSdkService.this, info);
        }

        @Override
        public boolean disConnect(LelinkServiceInfo info) throws RemoteException {
            Log.i(TAG, "disConnect");
            return LelinkManager.getInstance().disConnect(info);
        }

        @Override
        public void stopBrowse() throws RemoteException {
            Log.i(TAG, "stopBrowse");
            // A stop that arrives within 200 ms of the last accepted browse is ignored. For
            // example, browsing at t=5000 and stopping at t=5150 gives 150, which is not above
            // 200, so the search keeps running, while a stop at t=5250 ends it. The thread is only
            // told to stop searching, not interrupted, so startBrowse can reuse it.
            if (browseThread != null && System.currentTimeMillis() - lastBrowseTime > 200) {
                browseThread.stopSearch();
            }
        }

        @Override
        public void connect(LelinkServiceInfo info) throws RemoteException {
            Log.i(TAG, "connect");
            LelinkManager.getInstance().connect(info);
        }

        @Override
        public void startPlayMedia(String url, int type, boolean proxy) throws RemoteException {
            Log.i(TAG, "startPlayMedia");
            // Passes a null device, while startPlayMediaImmed passes the caller's device
            // explicitly.
            LelinkManager.getInstance().startPlayMedia(null, url, type, proxy);
        }

        @Override
        public void startPlayMediaImmed(LelinkServiceInfo info, String url, int type, boolean proxy) throws RemoteException {
            Log.i(TAG, "startPlayMediaImmed");
            LelinkManager.getInstance().startPlayMedia(info, url, type, proxy);
        }

        @Override
        public boolean isConnected(LelinkServiceInfo info) throws RemoteException {
            return LelinkManager.getInstance().isConnected(info);
        }

        @Override
        public void registerDeviceState(String uid) {
            // The same deviceStateListener is registered for every uid, and its events go to
            // whatever deviceListener holds at that time.
            LelinkManager.getInstance().registerDeviceState(uid, deviceStateListener);
        }

        @Override
        public void unregisterDeviceState(String uid) {
            LelinkManager.getInstance().unregisterDeviceState(uid, deviceStateListener);
        }

        @Override
        public void startPlay(String appid, String appsecret, String packageName, String appkey, String email) throws RemoteException {
            // The manager takes email before appkey, which is the reverse of this method's
            // parameter order.
            LelinkManager.getInstance().startPlay(getApplicationContext(), appid, appsecret, packageName, email, appkey);
        }

        @Override
        public void setDeviceListener(DeviceListener l) throws RemoteException {
            // Only stores the listener; events reach it through deviceStateListener once
            // registerDeviceState has been called for a uid.
            deviceListener = l;
        }

        @Override
        public void setCustomListener(CustomListener l) throws RemoteException {
            // The custom listener, the search listener and the sound switch below have no
            // dedicated manager setter and go through setOption with fixed numeric keys.
            LelinkManager.getInstance().setOption(65540, l);
        }

        @Override
        public void setControlListener(ControlListener l) throws RemoteException {
            LelinkManager.getInstance().setControlListener(l);
        }

        @Override
        public void setSearchListener(SearchListener listener, List<LelinkServiceInfo> infos) throws RemoteException {
            LelinkManager.getInstance().setOption(65539, listener, infos);
        }

        @Override
        public void sendData(int hash, int mediaId, int command, byte content[], int offset, int length) throws RemoteException {
            LelinkManager.getInstance().sendData(hash, mediaId, command, content, offset, length);
        }

        @Override
        public void showAd(AdInfo info, int offset, int duration) throws RemoteException {
            LelinkManager.getInstance().showAd(info, offset, duration);
        }

        @Override
        public void setSoundEnabled(boolean enable) {
            LelinkManager.getInstance().setOption(1048617, enable);
        }

        @Override
        public void release() throws RemoteException {
            // Releases manager resources only; the service itself keeps running and stays bound.
            LelinkManager.getInstance().release();
        }

        @Override
        public void seekTo(int position) throws RemoteException {
            LelinkManager.getInstance().seekTo(position);
        }

        @Override
        public int getOption(int type) throws RemoteException {
            return LelinkManager.getInstance().getOption(type);
        }

        @Override
        public void setPlayMode(int mode) throws RemoteException {
            LelinkManager.getInstance().setPlayMode(mode);
        }

        @Override
        public void stopPlayback() throws RemoteException {
            LelinkManager.getInstance().stopPlayback();
        }

        @Override
        public void sendAdVideo(AdInfo info, int surfaceType) throws RemoteException {
            LelinkManager.getInstance().sendAdVideo(info, surfaceType);
        }

        @Override
        public boolean isPlayable(LelinkServiceInfo info) throws RemoteException {
            return LelinkManager.getInstance().isPlayable(info);
        }

        @Override
        public void stop() throws RemoteException {
            LelinkManager.getInstance().stop();
        }

        @Override
        public void pause() throws RemoteException {
            LelinkManager.getInstance().pause();
        }

        @Override
        public void resume() throws RemoteException {
            LelinkManager.getInstance().resume();
        }

        @Override
        public void setMute(boolean mute) throws RemoteException {
            LelinkManager.getInstance().setMute(mute);
        }
    };

    /**
     * Stops mirroring on the current MirrorPlayer, if one is set.
     */
    public void stopMirror() {
        if (mirrorPlayer != null) {
            mirrorPlayer.stopMirror();
        }
    }

    /**
     * Passes ad info to the remote AdListener, logging a RemoteException instead of throwing it
     * back into the manager.
     */
    public AdCallback adCallback = new AdCallback() {
        @Override
        public void onAdInfo(AdInfo info) {
            if (adListener != null) {
                try {
                    adListener.onAdInfo(info);
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }
    };

    /**
     * Passes device state changes to deviceListener; any exception from the remote call is logged.
     */
    public DeviceStateListener deviceStateListener = new DeviceStateListener() {
        @Override
        public void onDeviceStateChanged(int state, LelinkServiceInfo info) {
            if (deviceListener != null) {
                try {
                    deviceListener.onDeviceStateChanged(state, info);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        }
    };

    /**
     * Passes connect and disconnect events to the remote ConnectStatusListener, logging any
     * exception.
     */
    public ConnectListener connectListener = new ConnectListener() {
        @Override
        public void onDisconnect(LelinkServiceInfo info, int state) {
            if (connectStatusListener != null) {
                try {
                    connectStatusListener.onDisconnect(info, state);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        }

        @Override
        public void onConnectStatus(LelinkServiceInfo info, int state, int type) {
            if (connectStatusListener != null) {
                try {
                    connectStatusListener.onConnectStatus(info, state, type);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        }
    };
    /**
     * 设备搜索消息监听
     */
    public BrowseCallback browseListener = new BrowseCallback() {

        @Override
        public void onBrowseResult(int stateCode, List<LelinkServiceInfo> infos) {
            // The log line reads infos.size() before anything else, so infos is expected to be
            // non-null here.
            HpplayLogUtil.info(TAG, "sdk service device callback -- >   " + stateCode + "  " + infos.size() + "  mBrowseResultListener is null " + (browseResultListener == null));
            if (browseResultListener != null) {
                try {
                    browseResultListener.onBrowseResult(stateCode, infos);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }
        }
    };

    /**
     * Every method follows the same shape: null check, optional log, remote call, and a logged
     * RemoteException. onProgress and onVolumeChanged skip the info log.
     */
    public PlayerCallback playerCallback = new PlayerCallback() {
        @Override
        public void onStart() {
            if (playerListener != null) {
                try {
                    Logger.info(TAG, "onStart");
                    playerListener.onStart();
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }

        @Override
        public void onPause() {
            if (playerListener != null) {
                try {
                    Logger.info(TAG, "onPause");
                    playerListener.onPause();
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }

        @Override
        public void onStop() {
            if (playerListener != null) {
                try {
                    Logger.info(TAG, "onStop");
                    playerListener.onStop();
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }

        @Override
        public void onLoading() {
            if (playerListener != null) {
                try {
                    Logger.info(TAG, "onLoading");
                    playerListener.onLoading();
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }

        @Override
        public void onCompletion() {
            if (playerListener != null) {
                try {
                    Logger.info(TAG, "onCompletion");
                    playerListener.onCompletion();
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }

        @Override
        public void onError(int what, int extra) {
            if (playerListener != null) {
                try {
                    Logger.info(TAG, "onError " + what + "  " + extra);
                    playerListener.onError(what, extra);
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }

        @Override
        public void onInfo(int what, int extra) {
            if (playerListener != null) {
                try {
                    Logger.info(TAG, "onInfo");
                    playerListener.onInfo(what, extra);
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }

        @Override
        public void onProgress(long current, long total) {
            if (playerListener != null) {
                try {
                    playerListener.onProgress(current, total);
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }

        @Override
        public void onSeekComplete(int seekTime) {
            if (playerListener != null) {
                try {
                    Logger.info(TAG, "onSeekComplete");
                    playerListener.onSeekComplete(seekTime);
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }

        @Override
        public void onVolumeChanged(float volume) {
            if (playerListener != null) {
                try {
                    playerListener.onVolumeChanged(volume);
                } catch (RemoteException e) {
                    Logger.error(TAG, e);
                }
            }
        }
    };

    /**
     * Debounced browse start. Starting from lastBrowseTime 0, a call at t=10000 passes, creates or
     * reuses the thread, starts the search and records 10000. A call at t=10120 gives 120, which
     * is below 200, so it returns with no effect. showAdInfo and showSupplement only take effect
     * when a new thread is created; a live thread keeps its original values.
     */
    public void startBrowse(boolean showAdInfo, boolean showSupplement) {
        if (System.currentTimeMillis() - lastBrowseTime < 200) {
            return;
        }
        if (browseThread == null || !browseThread.isAlive()) {
            browseThread = new BrowseThread(showAdInfo, showSupplement);
            browseThread.start();
        }
        // Logs whether the browse thread is running.
        Logger.info("threadTs", " " + browseThread.isAlive());
        browseThread.startSearch();
        lastBrowseTime = System.currentTimeMillis();
    }

    /**
     * 以前台服务方式显示通知
     **/
    public final void showForegroundNotification() {
        // Implicit broadcast that carries only the close action, which the receiver registered in
        // onCreate matches.
        Intent notificationIntent = new Intent();
        notificationIntent.setAction(NOTIFICATION_CLOSE_ACTION);
        // API 26+ needs a channel, and API 23 to 25 builds without one. Below API 23 neither
        // branch runs, so no notification is shown and startForeground is not called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "星光投屏", NotificationManager.IMPORTANCE_DEFAULT);
            //不启用通知灯
            notificationChannel.enableLights(false);
            //设置是否应在此渠道上的通知出现时启用通知振动
            notificationChannel.enableVibration(false);
            //设置应用于从这个渠道上显示的通知的声音，如果为null，通知就会静音。
            notificationChannel.setSound(null, null);
            //设置此渠道中的通知是否应显示在屏幕启动器中 桌面右上角的通知数字
            notificationChannel.setShowBadge(false); // 不显示小红点
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not fail, so this method can be
            // called again each time the notification is shown.
            if (notificationManager != null)
                //创建通知渠道
                notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(getApplicationContext(), NOTIFICATION_CHANNEL_ID);
            // The notification stays in place after a tap, and no timestamp is shown.
            builder.setAutoCancel(false);
            builder.setShowWhen(false);
            setNotificationIcon(builder);
            String content = new String(notificationTitleBytes);
            builder.setContentTitle(content);
            builder.setChannelId(NOTIFICATION_CHANNEL_ID);
            // FLAG_ONE_SHOT lets the close action fire only once per PendingIntent, and
            // FLAG_IMMUTABLE is required from Android 12 on. Request code 0 is shared by both
            // branches.
            PendingIntent zenleRenPendingIntent = PendingIntent.getBroadcast(ZenlerenSdkService.this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            // Action with no icon whose tap sends the close broadcast.
            Notification.Action pause = new Notification.Action.Builder(null, closeSoundLabel, zenleRenPendingIntent).build();
            builder.addAction(pause);
            Notification notification = builder.build();
            // The process id stays the same within a process, so repeated calls post under the
            // same id and update one notification.
            int id = android.os.Process.myPid();
            startForeground(id, notification);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Before API 26 the builder takes no channel.
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            builder.setAutoCancel(true);
            String content = new String(notificationTitleBytes);
            builder.setContentTitle(content);
            setNotificationIcon(builder);
            PendingIntent zenleRenPendingIntent = PendingIntent.getBroadcast(ZenlerenSdkService.this, 0, notificationIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            Notification.Action pause = new Notification.Action.Builder(null, closeSoundLabel, zenleRenPendingIntent).build();
            builder.addAction(pause);
            Notification notification = builder.build();
            // Assigning the field replaces the whole flags value, so only FLAG_FOREGROUND_SERVICE
            // remains set afterwards.
            notification.flags = Notification.FLAG_FOREGROUND_SERVICE;
            // Asks for the default sound on this pre-26 path, whereas the channel on API 26+ is
            // silent.
            notification.defaults = Notification.DEFAULT_SOUND;
            int id = android.os.Process.myPid();
            startForeground(id, notification);
        }
    }

    /**
     * Icon exists from API 23 on, and both callers are inside branches that require at least that
     * level.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public final void setNotificationIcon(Notification.Builder builder) {
        Icon icon = null;
        try {
            // try-with-resources closes the asset stream even when decoding fails. An IOException
            // leaves icon null, which selects the system drawable below.
            try (InputStream iconStream = getAssets().open(new String(iconAssetNameBytes))) {
                icon = Icon.createWithBitmap(BitmapFactory.decodeStream(iconStream));
            }
        } catch (IOException e) {
            Logger.error(TAG, e);
        }
        if (icon != null) {
            //设置通知的小图标
            builder.setSmallIcon(icon);
            Logger.info(TAG, " local icon");
        } else {
            Logger.info(TAG, " phone icon");
            //本地没有取系统默认的
            builder.setSmallIcon(android.R.drawable.presence_audio_busy);
        }
    }

    /**
     * 停止前台服务并移除通知
     */
    public final void stopForegroundNotification() {
        // Passing true also removes the notification; the service itself is not stopped.
        stopForeground(true);
    }

    /**
     * 通知栏关闭声音按钮的广播接收器
     **/
    public class NotificationBroadcastReceiver extends BroadcastReceiver {

        /**
         * Gets the close-sound action: it stops any mirror first, then takes the service out of
         * the foreground and removes the notification.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info("NotificationBroadcastReceiver", "stop service");
            if (mirrorPlayer != null) {
                mirrorPlayer.stopMirror();
            }
            stopForegroundNotification();
        }
    }

    /**
     * Maps show and hide requests onto the foreground start and stop above.
     */
    public NotificationCallback notificationCallback = new NotificationCallback() {
        @Override
        public void onShow() {
            showForegroundNotification();
        }

        @Override
        public void onHide() {
            stopForegroundNotification();
        }
    };

}
