/*
 * Turns connection callbacks into two subclass hooks: a disconnect is translated by errorMessage
 * into display text and passed to showError, while a connect is passed unchanged to
 * onStatusChanged. Both overrides are final, so subclasses supply only the hooks.
 */
package app.airplay;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import cast.ConnectListener;

public abstract class AbstractZenlerenListener implements ConnectListener {

    @Override
    public final void onDisconnect(LelinkServiceInfo zenlerenServiceInfo, int errorType, int errorCode) {
        showError(errorMessage(errorType, errorCode));
    }

    public abstract void showError(String message);

    @Override
    public final void onConnect(LelinkServiceInfo zenlerenServiceInfo, int statusCode) {
        onStatusChanged(zenlerenServiceInfo, statusCode);
    }

    public abstract void onStatusChanged(LelinkServiceInfo zenlerenServiceInfo, int statusCode);

    /**
     * Type 212000 yields one fixed text whatever the code, and type 212010 chooses among five
     * codes. Any other type, or an unmatched code under 212010 such as (212010, 212016), falls
     * through to the generic text.
     */
    public final String errorMessage(int errorType, int errorCode) {
        if (errorType == 212000) {
            return "连接断开";
        } else if (errorType == 212010) {
            if (errorCode == 212011) {
                return "连接失败";
            } else if (errorCode == 212012) {
                return "等待确认";
            } else if (errorCode == 212013) {
                return "连接拒绝";
            } else if (errorCode == 212014) {
                return "连接超时";
            } else if (errorCode == 212015) {
                return "连接黑名单";
            }
        }
        return "未知错误";
    }
}
