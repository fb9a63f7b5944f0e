/*
 * Discovers DLNA media renderers through a UPnP ControlPoint and reports them to a BrowseListener
 * as BrowserInfo entries. The first start builds the ControlPoint, a DlnaSearchThread that drives
 * periodic searches, and a DlnaDeviceListener that receives the thread's device events; later
 * calls only restart or wake the search. The nested listener keeps the handler's device list free
 * of UUID duplicates. For each new renderer it reports a zenleren entry parsed from a JSON field
 * when one is present, then a plain DLNA entry. stop and release both clear the list and drop the
 * thread and ControlPoint, with release also destroying the ControlPoint, so the next start
 * rebuilds everything.
 */
package app.browse;

import android.content.Context;
import android.text.TextUtils;

import com.hpplay.sdk.source.browse.info.BrowserInfo;

import device.DeviceInfo;
import listener.BrowseListener;
import app.logging.Logger;
import upnp.ControlPoint;
import upnp.DeviceService;
import upnp.RenderDevice;
import app.picture.AppInfoHelper;
import xml.XmlNode;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DlnaBrowseHandler {
    public static final String TAG = "DLNABrowserHandler";

    public final static String MEDIA_RENDERER_TYPE = "urn:schemas-upnp-org:device:MediaRenderer:1";
    public final static String IP_PORT_PATTERN = "([0-9]{1,3}[\\.]){3}[0-9]{1,3}:[0-9]*";
    public final static String RENDERING_CONTROL_SERVICE_ID = "urn:upnp-org:serviceId:RenderingControl";
    public final static String ZENLEREN_SERVICE_NAME = "LELINKFT";

    public ControlPoint controlPoint;
    public DlnaSearchThread searchThread;
    public DlnaDeviceListener deviceListener;
    public BrowseListener browseListener;
    /**
     * Created by start; addDevice and removeDevice need start to have run first.
     */
    public List<RenderDevice> devices;
    @SuppressWarnings("unused")
    public RenderDevice device;
    public Context context;

    public DlnaBrowseHandler(Context context) {
        this.context = context;
    }

    public synchronized void start() {
        if (controlPoint == null) {
            Logger.i(TAG, "dlna start scan");
            devices = new ArrayList<RenderDevice>();
            controlPoint = new ControlPoint(DeviceInfo.getInstance().getContext());
            searchThread = new DlnaSearchThread(controlPoint);
            // The listener captures browseListener as it is now, so setBrowseListener must come
            // before the first start; later changes do not reach an existing DlnaDeviceListener.
            deviceListener = new DlnaDeviceListener(this, browseListener);
            if (searchThread != null) {
                searchThread.setDeviceListener(deviceListener);
            }
        }
        // Runs on every call, so a repeated start resets the search count and wakes or starts the
        // thread.
        startSearchThread();
    }

    public synchronized void release() {
        clearDevices();
        if (searchThread != null) {
            searchThread.stopSearch();
            searchThread = null;
        }
        if (controlPoint != null) {
            controlPoint.destroy();
            controlPoint = null;
        }
    }

    public final synchronized boolean addDevice(RenderDevice renderDevice) {
        if (!isMediaRenderer(renderDevice)) {
            //当前仅关注视频投射设备，其他的设备先过滤
            return false;
        }
        // Duplicates are judged by UUID, ignoring case. Returns true only for a new renderer, and
        // that result decides whether the listener hears about it.
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            String uuid = devices.get(i).getUuid();
            if ((renderDevice.getUuid()).equalsIgnoreCase(uuid)) {
                return false;
            }
        }
        devices.add(renderDevice);
        Logger.i(TAG, "Devices add a device" + renderDevice.getDeviceType());
        return true;
    }

    public synchronized void stop() {
        Logger.w(TAG, "stop dlna service");
        clearDevices();
        if (searchThread != null) {
            searchThread.stopSearch();
            searchThread = null;
        }
        if (controlPoint != null) {
            // Unlike release, this only stops the ControlPoint's search and does not destroy it
            // before dropping the reference.
            controlPoint.stopSearch();
            controlPoint = null;
        }
    }

    /**
     * Removes the first entry with a matching UUID, ignoring case. Returns false for non-renderers
     * and unknown devices, so no removal is reported for them.
     */
    public final synchronized boolean removeDevice(RenderDevice aDevice) {
        if (!isMediaRenderer(aDevice)) {
            return false;//当前仅关注视频投射设备，其他的设备先过滤
        }
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            String uuid = devices.get(i).getUuid();
            if (aDevice.getUuid().equalsIgnoreCase(uuid)) {
                devices.remove(i);
                Logger.i(TAG, "Devices remove a device");
                return true;
            }
        }
        return false;

    }

    public final synchronized void startSearchThread() {
        if (searchThread != null) {
            Logger.i(TAG, "thread is not null");
            // Resetting the count puts the existing thread back on the short search interval.
            searchThread.setSearchCount(0);
        } else {
            if (controlPoint != null) {
                Logger.i(TAG, "thread is null, create a new thread");
                searchThread = new DlnaSearchThread(controlPoint);
            } else {
                Logger.w(TAG, "startThread mControlPoint is null");
                return;
            }
        }
        // A live thread may be waiting between searches; wakeUp ends that wait so a search runs at
        // once.
        if (searchThread.isAlive()) {
            Logger.i(TAG, "thread is alive");
            searchThread.wakeUp();
        } else {
            Logger.i(TAG, "start the thread");
            searchThread.start();
        }
    }

    public final synchronized void clearDevices() {
        if (devices != null) {
            devices.clear();
        }
    }

    public static boolean isMediaRenderer(RenderDevice renderDevice) {
        // Null devices are rejected, and the device type is compared ignoring case.
        return renderDevice != null && MEDIA_RENDERER_TYPE.equalsIgnoreCase(renderDevice.getDeviceType());
    }

    public interface DeviceChangeListener {
        void onDeviceAdded(RenderDevice renderDevice);

        void onDeviceRemoved(RenderDevice renderDevice);
    }

    public void setBrowseListener(BrowseListener bl) {
        this.browseListener = bl;
    }

    public static class DlnaDeviceListener implements DeviceChangeListener {
        /**
         * Held weakly so this listener does not keep the handler alive; events that arrive after
         * the handler is collected are logged and dropped.
         */
        public WeakReference<DlnaBrowseHandler> handlerRef;
        public Pattern ipPattern;
        public BrowseListener listener;

        public DlnaDeviceListener(DlnaBrowseHandler handler, BrowseListener listener) {
            handlerRef = new WeakReference<>(handler);
            ipPattern = Pattern.compile(IP_PORT_PATTERN);
            this.listener = listener;
        }

        @Override
        public void onDeviceAdded(RenderDevice renderDevice) {
            DlnaBrowseHandler handler = handlerRef.get();
            if (handler == null) {
                Logger.w(TAG, "deviceAdded handler is null");
                return;
            }
            boolean isAdded = handler.addDevice(renderDevice);
            Logger.i(TAG, "deviceAdded isAdded:" + isAdded + " listener:" + listener);
            // A new device can be reported twice: first as zenleren info from the LELINKFT JSON in
            // its RenderingControl description, then as plain DLNA info. A JSON failure is only
            // logged and does not block the second report.
            if (isAdded && listener != null) {
                DeviceService userService = renderDevice.getService(RENDERING_CONTROL_SERVICE_ID);
                if (userService != null) {
                    XmlNode dom = userService.getXmlNode();
                    if (dom != null) {
                        // The LELINKFT child's text is parsed as a JSON object. A missing service,
                        // node or child skips only the zenleren report.
                        XmlNode targetDom = dom.getChild(ZENLEREN_SERVICE_NAME);
                        if (targetDom != null) {
                            String value = targetDom.getText();
                            Logger.d(TAG, "-- > " + value);
                            try {
                                JSONObject infoObject = new JSONObject(value);
                                BrowserInfo info = resolveServiceInfo(infoObject);
                                listener.onBrowse(info);
                            } catch (Exception e) {
                                Logger.errorThrowable(TAG, e);
                            }
                        }
                    }
                }
                BrowserInfo info = resolveDevice(renderDevice);
                if (info != null) {
                    listener.onBrowse(info);
                }
            }
        }

        @Override
        public void onDeviceRemoved(RenderDevice renderDevice) {
            DlnaBrowseHandler handler = handlerRef.get();
            if (handler == null) {
                Logger.w(TAG, "deviceRemoved handler is null");
                return;
            }
            boolean isRemoved = handler.removeDevice(renderDevice);
            Logger.d(TAG, "deviceRemoved isRemoved-->" + isRemoved);
            // The removal report is a freshly built DLNA entry, not the object sent when the
            // device was added.
            if (isRemoved && listener != null) {
                BrowserInfo info = resolveDevice(renderDevice);
                listener.onRemove(info);
            }
        }

        public final BrowserInfo resolveDevice(RenderDevice renderDevice) {
            Logger.i(TAG, "resolveDevice name:" + renderDevice.getFriendlyName() + " description:" + renderDevice.getLocation());
            // DLNA entries are built with BrowserInfo(3, 1), while zenleren entries use (1, 1).
            BrowserInfo info = new BrowserInfo(3, 1);
            if (!TextUtils.isEmpty(renderDevice.getAlias())) {
                info.alias = renderDevice.getAlias();
            }
            info.name = renderDevice.getFriendlyName();
            info.online = true;
            String location = renderDevice.getLocation();
            /*
             * 截取IP
             */
            Matcher matcher = ipPattern.matcher(location);
            if (matcher.find()) {
                String ipAddress = matcher.group();//截取的输入
                Logger.i(TAG, "ipAddress-->" + ipAddress);
                String[] mStrings = ipAddress.split(":");
                if (mStrings.length == 2) {
                    info.ip = mStrings[0];
                    info.port = Integer.parseInt(mStrings[1]);
                }
            }
            info.ip = AppInfoHelper.getHost(location);
            info.port = AppInfoHelper.getPort(location);

            // Extras carry the raw location and the manufacturer. When an SSDP packet is kept,
            // they also carry its bytes decoded with the platform default charset.
            HashMap<String, String> mExtras = new HashMap<>();
            mExtras.put("dlna_location", renderDevice.getLocation());
            mExtras.put("manufacturer", renderDevice.getManufacturer());
            if (renderDevice.getSsdpPacket() != null) {
                byte[] ssdpPackets = renderDevice.getSsdpPacket().getData();
                if (ssdpPackets != null) {
                    mExtras.put("ssdp_packet_data", new String(ssdpPackets));
                }
            }
            info.extras = mExtras;

            return info;
        }

        public final BrowserInfo resolveServiceInfo(JSONObject infoObject) {
            // optString returns an empty string for a missing key.
            String vv = infoObject.optString("vv");
            Logger.i(TAG, "resolveServiceInfo vv:" + vv + " isFilterNewZenlerenV1:");
            boolean isNewLeboDevice = false;
            if (!TextUtils.isEmpty(vv)) {
                // A vv that is missing, 0 or 1 marks an older device, and its vv field is left out
                // of extras; any other value, such as 2, is kept.
                boolean isNewVersion = !vv.equalsIgnoreCase("0") && !vv.equalsIgnoreCase("1");
                if (isNewVersion) {
                    isNewLeboDevice = true;
                }
            }

            BrowserInfo info = new BrowserInfo(1, 1);
            info.name = infoObject.optString("devicename");
            info.ip = infoObject.optString("deviceip");
            info.online = true;
            info.zenleren = true;
            String alias = infoObject.optString("u");
            if (!TextUtils.isEmpty(alias)) {
                info.alias = alias;
            }
            // A non-numeric lelinkport is logged, and the port keeps BrowserInfo's default.
            String portStr = infoObject.optString("lelinkport");
            if (!TextUtils.isEmpty(portStr)) {
                try {
                    int port = Integer.parseInt(portStr);
                    info.port = port;
                } catch (Exception e) {
                    Logger.errorThrowable(TAG, e);
                }
            }
            HashMap<String, String> extraInfos = new HashMap<>();
            // Every JSON key except a filtered vv is copied as a string into extras, so devicename
            // and deviceip appear there as well as in the named fields.
            Iterator<?> extraKeys = infoObject.keys();
            StringBuilder sBuilder = new StringBuilder();
            sBuilder.append(infoObject.optString("devicename")).append("  -- ");
            while (extraKeys.hasNext()) {
                String key = (String) extraKeys.next();
                if (!isNewLeboDevice && key.equalsIgnoreCase("vv")) {
                    Logger.d(TAG, "filter new zenleren field vv");
                    continue;
                }
                String value = infoObject.optString(key);
                extraInfos.put(key, value);
                sBuilder.append(key).append("  ").append(value).append(" ");
            }
            Logger.d(TAG, "------------> " + sBuilder.toString());
            info.extras = extraInfos;
            return info;
        }

    }
}
