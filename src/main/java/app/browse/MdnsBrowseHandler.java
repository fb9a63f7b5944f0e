/*
 * Browses the local network over mDNS for the _leboremote._tcp service type and turns resolved
 * services into zenleren BrowserInfo entries for a BrowseListener. startBrowse tears down any
 * earlier browse, creates the DNS client and service objects, passes them a new
 * MdnsServiceListener that captures the current browseListener and the enabled flag, and keeps the
 * returned handle. The listener reports a service only when its version and channel properties
 * pass the checks in onServiceResolved, then builds the entry in buildServiceInfo. A search error
 * other than an IOException reading "no route to host" stops browsing and drops the listener.
 */
package app.browse;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.hpplay.common.utils.FileUtils;
import com.hpplay.sdk.source.browse.info.BrowserInfo;
import com.hpplay.sdk.source.mDNS.b_2;
import com.hpplay.sdk.source.mDNS.m_2;
import com.hpplay.sdk.source.mDNS.xbill.DNS.r_2;

import device.DeviceInfo;
import listener.BrowseListener;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import app.logging.Logger;

public class MdnsBrowseHandler {
    public static final String TAG = "MDNSBrowseHandler";
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_STOPPED = 2;
    public static final String SERVICE_TYPE = "_leboremote._tcp.local.";
    public b_2 mdnsService;
    public dns.DnsClient serviceName;
    public WifiManager.MulticastLock multicastLock;
    public MdnsServiceListener serviceListener;
    public Context context;
    /**
     * Passed to each new MdnsServiceListener as filterEnabled. It is false when a lebo_debug file
     * exists in the app folder, which keeps vv=1 in extras.
     */
    public boolean enabled = true;
    public BrowseListener browseListener;
    public Object browseHandle;

    public MdnsBrowseHandler(Context context) {
        this.context = context;
        Logger.d(TAG, "MDNSBrowseHandler");
        String appFolder = DeviceInfo.getInstance().settings
                .getString(
                        "sdcard_hpplay");
        File file = new File(FileUtils.joinPath(appFolder,
                "lebo_debug"));
        if (file.exists()) {
            enabled = false;
        }
    }

    public synchronized void startBrowse() {
        try {
            // Any earlier browse and its DNS client are torn down first.
            stopBrowse();
            if (mdnsService != null && serviceName != null) {
                // resue the mdns service and service client
                Logger.d(TAG, "use old mdns service");
            } else {
                Logger.d(TAG, "create new mdns service");
                serviceName = new dns.DnsClient(SERVICE_TYPE);
                mdnsService = new b_2();
            }

            // The handle is kept so stopBrowse can pass it back to the service.
            browseHandle = mdnsService.Z(serviceName, new MdnsServiceListener(browseListener, enabled));
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    public void clearBrowseListener() {
        stopBrowse();
        if (browseListener != null) {
            browseListener = null;
        }
    }

    public void releaseAsync() {
        Logger.d(TAG, " releaseAsync");
        stopBrowse();
    }

    /**
     * Each step is guarded on its own, so a failure in one does not stop the client close or the
     * field resets. All three references end null, so the next start builds new ones.
     */
    public final void stopBrowse() {
        if (mdnsService != null && browseHandle != null) {
            try {
                mdnsService.o0(browseHandle);
                mdnsService.j0();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }
        }
        if (serviceName != null) {
            try {
                serviceName.close();
            } catch (Exception e) {
                Logger.e(TAG, e);
            }

        }
        serviceName = null;
        mdnsService = null;
        browseHandle = null;
        // Checking isHeld avoids releasing a lock that is not held.
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
            multicastLock = null;
        }
    }

    public void setBrowseListener(BrowseListener bl) {
        this.browseListener = bl;
    }

    /**
     * An inner class so that onSearchError can call the enclosing handler's clearBrowseListener.
     * It keeps its own copy of the listener taken at creation.
     */
    public class MdnsServiceListener implements dns.ServiceListener {
        public BrowseListener listener;
        public boolean filterEnabled;

        public MdnsServiceListener(BrowseListener bl, boolean enabled) {
            this.listener = bl;
            this.filterEnabled = enabled;
        }

        @Override
        public void onServiceAdded(Object service, r_2 event) {

        }

        @Override
        public void onServiceRemoved(Object service, m_2 info) {
            Logger.i(TAG, "Service Removed - " + info);
        }

        @Override
        public void onServiceResolved(Object service, m_2 info) {
            Map properties = info.z();
            // Services without properties are ignored.
            if (properties == null) {
                return;
            }
            String version = (String) properties.get("version");
            String channel = (String) properties.get("channel");
            Logger.i(TAG, info.toString());
            double v;
            try {
                // A missing or non-numeric version becomes -1, which fails the version test below.
                v = TextUtils.isEmpty(version) ? -1 : Double.parseDouble(version);
            } catch (Exception e) {
                v = -1;
                Logger.e(TAG, e);
            }
            String ch = "";
            if (!TextUtils.isEmpty(channel)) {
                // Only the fourth dash-separated field is used: a-b-c-60001 gives 60001, and fewer
                // than four fields leaves it empty.
                String[] mStrings = channel.split("-");
                if (mStrings.length >= 4) {
                    ch = mStrings[3];
                }
            }
            Logger.i(TAG, "serviceResolved Property parse name:version:" + v + " channel:" + ch +
                    " isFilter501Version:" + DeviceInfo.getInstance().filter501Version);
            if (listener != null) {
                // With filter501Version set, version 3.0 passes unless the channel field contains
                // 5.0.1., and channel 60001 passes at any version. Without the flag, a version
                // above 2.9 or channel 60001 is enough, so version 2.9 alone fails.
                if (DeviceInfo.getInstance().filter501Version) {
                    if ((v > 2.9 && !ch.contains("5.0.1.")) || ch.equalsIgnoreCase("60001")) {
                        //版本在2.9以上并且channel不包含5.0.1，或channel为60001
                        listener.onDeviceFound(buildServiceInfo(info, properties));
                    }
                } else if (v > 2.9 || ch.equalsIgnoreCase("60001")) {
                    listener.onDeviceFound(buildServiceInfo(info, properties));
                }
            }
        }

        public final BrowserInfo buildServiceInfo(m_2 serviceInfo, Map<String, String> attributes) {
            String vv = attributes.get("vv");
            Logger.i(TAG, "resolveServiceInfo vv:" + vv + " isFilterNewZenlerenV1:" + filterEnabled);
            // An empty vv or vv 0 always counts as old, and vv 1 counts as old only while
            // filterEnabled is true. Old devices get no vv in extras.
            boolean isNewLeboDevice = !TextUtils.isEmpty(vv) && !vv.equalsIgnoreCase("0") && (!filterEnabled || !vv.equalsIgnoreCase("1"));

            BrowserInfo info = new BrowserInfo(1, 1);
            info.name = serviceInfo.r().M();
            InetAddress[] addresses = serviceInfo.j();
            if (addresses != null) {
                // Only the first address is used when several are present.
                info.ip = addresses[0].getHostAddress();
            }
            info.zenleren = true;
            info.online = true;
            String alias = attributes.get("u");
            if (!TextUtils.isEmpty(alias)) {
                info.alias = alias;
            }
            String portStr = attributes.get("lelinkport");
            if (!TextUtils.isEmpty(portStr)) {
                try {
                    int port = Integer.parseInt(portStr);
                    info.port = port;
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
            HashMap<String, String> extraInfos = new HashMap<>();
            // Every property except a filtered vv is copied into extras.
            Iterator<?> extraKeys = attributes.keySet().iterator();
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(serviceInfo.r().M()).append("  -- ");
            while (extraKeys.hasNext()) {
                String key = (String) extraKeys.next();
                if (!isNewLeboDevice && key.equalsIgnoreCase("vv")) {
                    Logger.d(TAG, "filter new zenleren field vv");
                    continue;
                }
                String value = attributes.get(key);
                extraInfos.put(key, value);
                sBuilder.append(key).append("  ").append(value).append(" ");
            }
            Logger.d(TAG, "------------> " + sBuilder.toString());
            info.extras = extraInfos;
            return info;
        }

        @Override
        public void onSearchError(Object source, Exception paramIOException) {
            // Only an IOException whose message is "no route to host", ignoring case, is ignored.
            // Anything else stops the browse and drops the handler's browseListener, so a later
            // startBrowse needs setBrowseListener again.
            if (!(paramIOException instanceof IOException)
                    || !"no route to host".equalsIgnoreCase(paramIOException
                    .getMessage())) {
                Logger.e(TAG, paramIOException);
                clearBrowseListener();
            }
        }

    }
}
