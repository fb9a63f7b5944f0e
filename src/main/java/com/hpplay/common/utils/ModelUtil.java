/*
 * Resolves a device model string by reading a vendor-specific system property through DeviceUtil
 * when the manufacturer name contains a known vendor marker. It logs the result and falls back to
 * Build.MODEL whenever the lookup yields an empty value or no vendor matched.
 */
package com.hpplay.common.utils;

import android.os.Build;
import android.text.TextUtils;

import app.logging.Logger;

public class ModelUtil {
    public static final String TAG = "ModelUtil";

    public static final String MANUFACTURER_HISENSE = "hisense";
    public static final String MANUFACTURER_CHANGHONG = "changhong";

    public static String getModel() {
        String model = "";
        String manufacturer = Build.MANUFACTURER;
        // Matching is a lowercase substring test, so a manufacturer such as "Hisense Co" still
        // selects the Hisense property.
        if (manufacturer.toLowerCase().contains(MANUFACTURER_HISENSE)) {
            model = getHisenseModel();
        } else if (manufacturer.toLowerCase().contains(MANUFACTURER_CHANGHONG)) {
            model = getChanghongModel();
        }
        Logger.info(TAG, "Build.MANUFACTURER: " + manufacturer + " -- Model: " + model + " -- Build.MODEL: " + Build.MODEL);
        if (TextUtils.isEmpty(model)) {
            model = Build.MODEL;
        }
        return model;
    }

    public static String getChanghongModel() {
        return DeviceUtil.getSystemProperty("sys.model.types");
    }

    public static String getHisenseModel() {
        return DeviceUtil.getSystemProperty("ro.product.hisense.model");
    }

}
