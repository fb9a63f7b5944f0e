/*
 * Adds a playUrl object to the live status; Gson also fills the inherited liveStatus field, so one
 * payload yields both values.
 */
package app.bean;

import com.ixrorel.promise.beans.university.LiveLinkBean;

import com.google.gson.annotations.SerializedName;

public class LiveStream extends LiveState {
    @SerializedName("playUrl")
    public LiveLinkBean playUrl;

    public LiveLinkBean getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(LiveLinkBean playUrl) {
        this.playUrl = playUrl;
    }
}
