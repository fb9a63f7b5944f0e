/*
 * Gson-mapped sample pairing a long time value with a completion percentage. The accessors only
 * pass the public fields through, with no range check on percent.
 */
package app.report2;

import com.google.gson.annotations.SerializedName;

/**
 * 完成采样点
 */
public class ProgressSample {

    //    时间戳
    @SerializedName("time")
    public long time;
    //    完成比率 0-100
    @SerializedName("percent")
    public int percent;

    public int getPercent() {
        return percent;
    }

    public long getTime() {
        return time;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
