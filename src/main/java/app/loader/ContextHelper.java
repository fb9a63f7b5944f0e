package app.loader;

import android.content.Context;

import app.devicemgr.DeviceManagerApi;
import app.logging.Logger;
import app.zenleren.service.ZenlerenDeviceManager;

/**
 * Makes the casting SDK's optional parts from their class names; a part that is not in the app
 * gives null.
 */
public class ContextHelper {
    public static final String TAG = "ContextHelper";

    /** The device manager impl (ZenlerenDeviceManager.IMPL_CLASS_NAME, made with a Context), or null. */
    public static DeviceManagerApi createDeviceManager(Context context) {
        try {
            Class<?> implClass = Class.forName(ZenlerenDeviceManager.IMPL_CLASS_NAME);
            return (DeviceManagerApi) implClass.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Logger.warn(TAG, "createDeviceManager: " + e);
            return null;
        }
    }
}
