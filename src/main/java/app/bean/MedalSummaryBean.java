/*
 * Holds a medal summary parsed by Gson: an over percent, an over count, a child total count, a
 * medal count, the current MedalBean and a list of MedalWrapperBean entries. Getters and setters
 * read and write the public fields directly.
 */
package app.bean;

import com.ixrorel.promise.beans.MedalBean;
import com.ixrorel.promise.beans.MedalWrapperBean;

import java.util.List;
import com.google.gson.annotations.SerializedName;

public class MedalSummaryBean {

    /**
     * Stored as received. This class does not derive it from overCount and childTotalCount, and
     * does not check them against each other.
     */
    @SerializedName("overPercent")
    public double overPercent;

    @SerializedName("overCount")
    public long overCount;

    @SerializedName("childTotalCount")
    public long childTotalCount;

    @SerializedName("medalCount")
    public int medalCount;

    @SerializedName("currentMedal")
    public MedalBean currentMedal;

    /**
     * The annotation, not the field name, ties this field to the JSON key list.
     */
    @SerializedName("list")
    public List<MedalWrapperBean> medalList;

    public long getChildTotalCount() {
        return childTotalCount;
    }

    public MedalBean getCurrentMedal() {
        return currentMedal;
    }

    public List<MedalWrapperBean> getMedalList() {
        return medalList;
    }

    public int getMedalCount() {
        return medalCount;
    }

    public long getOverCount() {
        return overCount;
    }

    public double getOverPercent() {
        return overPercent;
    }

    public void setChildTotalCount(long childTotalCount) {
        this.childTotalCount = childTotalCount;
    }

    public void setCurrentMedal(MedalBean currentMedal) {
        this.currentMedal = currentMedal;
    }

    public void setMedalList(List<MedalWrapperBean> medalList) {
        this.medalList = medalList;
    }

    public void setMedalCount(int medalCount) {
        this.medalCount = medalCount;
    }

    public void setOverCount(long overCount) {
        this.overCount = overCount;
    }

    public void setOverPercent(double overPercent) {
        this.overPercent = overPercent;
    }
}
