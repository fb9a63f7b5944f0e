/*
 * Holds order and course statistics read from JSON: three realPayPrice values and two course
 * counts. Each is an int bound by @SerializedName to the key of the same name. The class has only
 * the implicit no-argument constructor, so a key missing from the JSON leaves its field at 0.
 */
package app.analysis.bean;

import com.google.gson.annotations.SerializedName;

public class OrderStatBean {
    /**
     * Fields and accessors pair one to one, and setters store values unchecked, so negative
     * numbers are kept as given.
     */
    @SerializedName("realPayPrice")private int realPayPrice;
    @SerializedName("realPayPriceUsed")private int realPayPriceUsed;
    @SerializedName("courseTotalCount")private int courseTotalCount;
    @SerializedName("courseFinishCount")private int courseFinishCount;
    @SerializedName("realPayPriceRefund")private int realPayPriceRefund;

    public int getCourseFinishCount() {
        return courseFinishCount;
    }

    public void setCourseFinishCount(int courseFinishCount) {
        this.courseFinishCount = courseFinishCount;
    }

    public int getCourseTotalCount() {
        return courseTotalCount;
    }

    public void setCourseTotalCount(int courseTotalCount) {
        this.courseTotalCount = courseTotalCount;
    }

    public int getRealPayPrice() {
        return realPayPrice;
    }

    public void setRealPayPrice(int realPayPrice) {
        this.realPayPrice = realPayPrice;
    }

    public int getRealPayPriceRefund() {
        return realPayPriceRefund;
    }

    public void setRealPayPriceRefund(int realPayPriceRefund) {
        this.realPayPriceRefund = realPayPriceRefund;
    }

    public int getRealPayPriceUsed() {
        return realPayPriceUsed;
    }

    public void setRealPayPriceUsed(int realPayPriceUsed) {
        this.realPayPriceUsed = realPayPriceUsed;
    }
}
