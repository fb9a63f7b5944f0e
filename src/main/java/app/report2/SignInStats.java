/*
 * Gson-mapped cumulative statistics: lists of Pendant and ChartData objects, two day counts and an
 * overall percentage, each bound to its JSON key by @SerializedName. The accessors only pass the
 * public fields through.
 */
package app.report2;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/***
 * 累计统计
 */
public class SignInStats {

    @SerializedName("pendants")
    public List<Pendant> pendants;
    @SerializedName("charts")
    public List<ChartData> charts;
    /**
     * The annotation strings fix the JSON keys. A Java field can be renamed safely, but editing
     * one of these strings stops that value from being read out of existing JSON.
     */
    @SerializedName("continueDay") // 连续完成天数
    public int continueDay;
    @SerializedName("hundredPercentDay")// 完成天数
    public int hundredPercentDay;
    @SerializedName("percent")
    public int percent; // 完成比率 0-100

    public List<ChartData> getCharts() {
        return charts;
    }

    public int getContinueDay() {
        return continueDay;
    }

    public int getHundredPercentDay() {
        return hundredPercentDay;
    }

    public List<Pendant> getPendants() {
        return pendants;
    }

    public int getPercent() {
        return percent;
    }

    public void setCharts(List<ChartData> charts) {
        this.charts = charts;
    }

    public void setContinueDay(int continueDay) {
        this.continueDay = continueDay;
    }

    public void setHundredPercentDay(int hundredPercentDay) {
        this.hundredPercentDay = hundredPercentDay;
    }

    public void setPendants(List<Pendant> pendants) {
        this.pendants = pendants;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
