/*
 * Gson-mapped application settings: a record maximum time, a nested share configuration and five
 * boolean switches, each read from the JSON key of the same name. The getters and setters only
 * expose the public fields, and keys absent from the JSON leave the fields at 0, false or null.
 */
package app.settings;

import com.ixrorel.promise.library.bean.ShareConfig;
import com.google.gson.annotations.SerializedName;

public class AppSettings {

    @SerializedName("recordMaxTime")
    public long recordMaxTime;
    /**
     * Gson reads this key as a nested object into ShareConfig. It is null when the key is missing
     * or null, so check it before use.
     */
    @SerializedName("shareConfig")
    public ShareConfig shareConfig;
    @SerializedName("canAutoPlay")
    public boolean canAutoPlay;
    @SerializedName("cancelAccount")
    public boolean cancelAccount;
    @SerializedName("discoveryShowGroups")
    public boolean discoveryShowGroups;
    @SerializedName("discoveryShowTasks")
    public boolean discoveryShowTasks;
    @SerializedName("promiseThemeType")
    public boolean promiseThemeType;

    /**
     * The public fields can also be read and written directly, and the accessors add no checks.
     */
    public long getRecordMaxTime() {
        return recordMaxTime;
    }

    public ShareConfig getShareConfig() {
        return shareConfig;
    }

    public boolean isCanAutoPlay() {
        return canAutoPlay;
    }

    public boolean isCancelAccount() {
        return cancelAccount;
    }

    public boolean isDiscoveryShowGroups() {
        return discoveryShowGroups;
    }

    public boolean isDiscoveryShowTasks() {
        return discoveryShowTasks;
    }

    public boolean isPromiseThemeType() {
        return promiseThemeType;
    }

    public void setCanAutoPlay(boolean canAutoPlay) {
        this.canAutoPlay = canAutoPlay;
    }

    public void setCancelAccount(boolean cancelAccount) {
        this.cancelAccount = cancelAccount;
    }

    public void setDiscoveryShowGroups(boolean discoveryShowGroups) {
        this.discoveryShowGroups = discoveryShowGroups;
    }

    public void setDiscoveryShowTasks(boolean discoveryShowTasks) {
        this.discoveryShowTasks = discoveryShowTasks;
    }

    public void setPromiseThemeType(boolean promiseThemeType) {
        this.promiseThemeType = promiseThemeType;
    }

    public void setRecordMaxTime(long recordMaxTime) {
        this.recordMaxTime = recordMaxTime;
    }

    public void setShareConfig(ShareConfig shareConfig) {
        this.shareConfig = shareConfig;
    }
}
