/*
 * Queries a content provider at DEVICE_TOKEN_URI for a device model string, logs it and returns
 * it. An empty string comes back when the query yields a null cursor or no rows.
 */
package com.hpplay.common.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class ClientTypeUtil {

    public static final String TAG = "ClientTypeUtil";
    public static final Uri DEVICE_TOKEN_URI = Uri.parse("content://com.tcl.xian.StartandroidService.MyContentProvider/devicetoken");

    // Reads the device model (last row) from the device token provider.
    public static String getClientType(Context context) {
        String deviceModel = "";
        // Requests the full column projection, but only "devicemodel" is read below.
        Cursor cursor = context.getContentResolver().query(DEVICE_TOKEN_URI, new String[]{
                "activeflag", "deviceid", "dum", "devicemodel", "activekey", "didtoken", "token", "huanid", "license_type", "license_data"
        }, null, null, null);
        String huanId = "";
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Each row overwrites deviceModel, so the last row wins: rows "A" then "B" give
                // "B".
                while (true) {
                    deviceModel = cursor.getString(cursor.getColumnIndex("devicemodel"));
                    if (!cursor.moveToNext()) break;
                }
                if (!TextUtils.isEmpty(huanId)) {
                    deviceModel = huanId;
                }
            }
            // The cursor is closed once the loop ends, whether or not it held rows.
            cursor.close();
        }
        LogUtil.info(TAG, "getClientType clientType = " + deviceModel);
        return deviceModel;
    }
}
