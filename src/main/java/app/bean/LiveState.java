/*
 * Gson-mapped holder of one integer live status, read from the liveStatus key and 0 when that key
 * is absent.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class LiveState {

    @SerializedName("liveStatus")
    public int liveStatus;

    public int getLiveStatus() {
        return liveStatus;
    }

    public void setLiveStatus(int liveStatus) {
        this.liveStatus = liveStatus;
    }
}
