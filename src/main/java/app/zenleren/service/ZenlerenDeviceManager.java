/*
 * Wraps one shared DeviceManagerApi, which is created only when init runs after setAuthSuccess;
 * until then every forwarding method just logs. BrowserManager calls setAuthSuccess from
 * suspendSync, and calls init, setListener and syncDevices from startBrowse.
 */
package app.zenleren.service;

import android.content.Context;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import app.logging.Logger;

import app.loader.ContextHelper;

import app.devicemgr.DeviceManagerApi;

public class ZenlerenDeviceManager {
  public static final String TAG = "ZenlerenDeviceManager";
  public static final String IMPL_CLASS_NAME = "com.hpplay.sdk.source.devicemgr.impl.ZenlerenDeviceManagerImpl";

  public DeviceManagerApi deviceManagerImpl;
  /**
   * Set by setAuthSuccess and never cleared; init checks it.
   */
  public boolean authSuccess;

  public static class SingletonHolder {
    public static final ZenlerenDeviceManager INSTANCE = new ZenlerenDeviceManager();

    public static ZenlerenDeviceManager getInstance() {
      return INSTANCE;
    }
  }

  public ZenlerenDeviceManager() {

  }

  /**
   * Creates the impl at most once; a call before setAuthSuccess leaves it null, and a later call
   * tries again.
   */
  public void init(Context ctx) {
    if (deviceManagerImpl != null) {
      Logger.info(TAG, "loadZenlerenDeivceManager is initialized");
      return;
    }
    if (authSuccess) {
      deviceManagerImpl = ContextHelper.createDeviceManager(ctx);
    } else {
      Logger.info(TAG, "loadZenlerenDeivceManager error:isAuthSuccess is false");
    }
  }

  /**
   * A listener given while the impl is null is not stored, so it must be set again after init.
   */
  public void setListener(DeviceManagerApi.Listener listener) {
    if (deviceManagerImpl != null) {
      deviceManagerImpl.setListener(listener);
    } else {
      Logger.info(TAG, "setListener mZenlerenDeviceManager is null");
    }
  }

  public void addDevices(LelinkServiceInfo... infos) {
    if (deviceManagerImpl != null) {
      Logger.info(TAG, "addDevices");
      deviceManagerImpl.addDevices(infos);
    } else {
      Logger.info(TAG, "addDevices mZenlerenDeviceManager is null");
    }
  }

  public void deleteDevices(LelinkServiceInfo... infos) {
    if (deviceManagerImpl != null) {
      Logger.info(TAG, "deleteDevices");
      deviceManagerImpl.deleteDevices(infos);
    } else {
      Logger.info(TAG, "deleteDevices mZenlerenDeviceManager is null");
    }
  }

  public void syncDevices() {
    if (deviceManagerImpl != null) {
      Logger.info(TAG, "syncDevices");
      deviceManagerImpl.syncDevices();
    } else {
      Logger.info(TAG, "syncDevices mZenlerenDeviceManager is null");
    }
  }

  public static synchronized ZenlerenDeviceManager getInstance() {
    return SingletonHolder.getInstance();
  }


  public void setAuthSuccess() {
    authSuccess = true;
  }

  public void release() {

  }
}
