package app.report2;

import java.util.List;

import ni.c_2;

/***
 * 累计统计
 */
public class SignInStats {

    /**
     * The list getters return these references as held, so they can be null and changes made
     * through them show up here.
     */
    @c_2("pendants")
    public List<Pendant> pendants;
    @c_2("charts")
    public List<ChartData> charts;
    /**
     * The int fields read as 0 until set, unlike the lists, which stay null.
     */
    @c_2("continueDay") // 连续完成天数
    public int continueDay;
    @c_2("hundredPercentDay")// 完成天数
    public int hundredPercentDay;
    /**
     * The setter does not clamp the value, so 150 or -1 is stored as given.
     */
    @c_2("percent")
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
