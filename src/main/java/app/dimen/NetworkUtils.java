/*
 * Classifies the current connection as an int code: 0, 1, 2 or 3, with meanings as in the Javadoc.
 * On API 23 and above it checks the transport capabilities of every known network. Older versions
 * use the active NetworkInfo instead.
 */
package app.dimen;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * 网络工具类
 * <p>
 * 提供获取当前网络类型的方法
 * 支持 Android 6.0+ 的网络能力检测和旧版本的 NetworkInfo 方式
 * </p>
 */
public class NetworkUtils {
    /**
     * 获取当前网络类型
     *
     * @param ctx 上下文
     * @return 网络类型：
     *         0 无法获取网络服务或未连接
     *         1 没有可用网络
     *         2 移动网络或其它网络
     *         3 Wi-Fi 网络
     */
    public static int getNetworkType(Context ctx) {
        // The application context is used to look up the system service. A null manager gives code
        // 0.
        ConnectivityManager cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return 0;

        // check 6.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network[] nets = cm.getAllNetworks();

            // An empty network list gives 1. On this path, 0 is returned only when the manager is
            // null.
            if (nets.length == 0) {
                return 1;
            }
            NetworkCapabilities nc;
            // Wi-Fi is searched across all networks before cellular, so a device on both reports
            // 3.
            for (Network network : nets) {
                nc = cm.getNetworkCapabilities(network);
                if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return 3;
                }
            }
            for (Network network : nets) {
                nc = cm.getNetworkCapabilities(network);
                if (nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return 2;
                }
            }

            // Networks that are neither Wi-Fi nor cellular, or whose capabilities are null, also
            // give 2, the same code as cellular.
            return 2;
        }

        // old check
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network, or one that is not connected, the result is 0. Otherwise Wi-Fi
        // gives 3, a type of -1 gives 1, and any other type gives 2.
        if (net != null && net.isConnected()) {
            switch (net.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return 3;
                case -1:
                    return 1;
                default:
                    return 2;
            }
        } else {
            return 0;
        }
    }

}
