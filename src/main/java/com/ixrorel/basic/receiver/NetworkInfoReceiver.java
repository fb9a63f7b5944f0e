/*
 * Listens for connectivity broadcasts and stores the current network type in the shared
 * NetworkStatus field on each one. It posts a NetworkChangeEvent on the default EventBus only when
 * the type differs from the last one this receiver saw.
 */
package com.ixrorel.basic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import app.dimen.NetworkUtils;
import app.logging.Logger;

import network.NetworkStatus;

import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import event.NetworkChangeEvent;

public class NetworkInfoReceiver
        extends BroadcastReceiver {

    public final static String TAG = "NetworkInfo";

    /**
     * -1 means no broadcast has been handled yet; the first one only records the type.
     */
    public int networkType = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        try {
            int type = NetworkUtils.getNetworkType(context);
            NetworkStatus.networkType = type;
            // Logged before the field is updated, so old is the previous value.
            Logger.notice(TAG, String.format(Locale.CHINA, "network status changed:new(%d), old:(%d)", type, networkType));
            // 网络状态没有发生变化的情况
            if (networkType == type) {
                return;
            }
            // 第一次获取网络状态的时候，只做初始化，不发送通知。
            if (networkType == -1) {
                networkType = type;
                return;
            }
            networkType = type;
            EventBus.getDefault()
                    .post(new NetworkChangeEvent(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
