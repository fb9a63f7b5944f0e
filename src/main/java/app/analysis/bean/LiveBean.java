/*
 * Carries live-session data that Gson fills from JSON: a nested LiveInfo, a map from string keys
 * to integer flower counts, and a begin time as a long.
 */
package app.analysis.bean;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LiveBean {

    @SerializedName("liveInfo")
    private LiveInfo liveInfo;
    @SerializedName("flowers")
    private Map<String, Integer> flowers;
    @SerializedName("liveBeginTime")
    private long liveBeginTime;
    public Map<String, Integer> getFlowers() {
        return flowers;
    }

    public void setFlowers(Map<String, Integer> flowers) {
        this.flowers = flowers;
    }

    public long getLiveBeginTime() {
        return liveBeginTime;
    }

    public void setLiveBeginTime(long liveBeginTime) {
        this.liveBeginTime = liveBeginTime;
    }

    public LiveInfo getLiveInfo() {
        return liveInfo;
    }

    public void setLiveInfo(LiveInfo liveInfo) {
        this.liveInfo = liveInfo;
    }
    public class LiveInfo {
        /**
         * The JSON key is spelled "speeker" while the field is speaker; the annotation maps one to
         * the other.
         */
        @SerializedName("speeker")
        private String speaker;

        public String getSpeaker() {
            return speaker;
        }

        public void setSpeaker(String speaker) {
            this.speaker = speaker;
        }
    }
}
