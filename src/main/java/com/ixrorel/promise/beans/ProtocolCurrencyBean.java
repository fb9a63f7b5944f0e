/*
 * Carries a currency summary: a total as a long, a sign-in day count, an explanation URL, and
 * three lists of DailyTaskBean under the keys "signInTaskList", "highLevelTaskList" and
 * "dailyTaskList". Gson fills it from JSON. writeToParcel and the Parcel constructor move the
 * three scalars first and then the three lists, all in one fixed order.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ProtocolCurrencyBean implements Parcelable {

    @SerializedName("explainUrl")
    public String explainUrl;
    @SerializedName("signInDay")
    public int signInDay;
    /**
     * A long, so it is parcelled with writeLong and read with readLong. Changing its type means
     * changing both parcel methods together.
     */
    @SerializedName("totalCurrency")
    public long totalCurrency;
    @SerializedName("signInTaskList")
    public List<DailyTaskBean> signInTaskList;
    @SerializedName("highLevelTaskList")
    public List<DailyTaskBean> highLevelTaskList;
    @SerializedName("dailyTaskList")
    public List<DailyTaskBean> dailyTaskList;

    public void setExplainUrl(String explainUrl) {
        this.explainUrl = explainUrl;
    }

    public void setHighLevelTaskList(List<DailyTaskBean> highLevelTaskList) {
        this.highLevelTaskList = highLevelTaskList;
    }

    public void setSignInDay(int signInDay) {
        this.signInDay = signInDay;
    }

    public void setSignInTaskList(List<DailyTaskBean> signInTaskList) {
        this.signInTaskList = signInTaskList;
    }

    public void setTotalCurrency(long totalCurrency) {
        this.totalCurrency = totalCurrency;
    }

    public List<DailyTaskBean> getDailyTaskList() {
        return dailyTaskList;
    }

    public void setDailyTaskList(List<DailyTaskBean> dailyTaskList) {
        this.dailyTaskList = dailyTaskList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getExplainUrl() {
        return explainUrl;
    }

    public List<DailyTaskBean> getHighLevelTaskList() {
        return highLevelTaskList;
    }

    public int getSignInDay() {
        return signInDay;
    }

    public List<DailyTaskBean> getSignInTaskList() {
        return signInTaskList;
    }

    public long getTotalCurrency() {
        return totalCurrency;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.totalCurrency);
        dest.writeInt(this.signInDay);
        dest.writeString(this.explainUrl);
        // The three lists share one element type, so if the writer and reader disagree on their
        // order nothing fails, but tasks end up in the wrong list.
        dest.writeTypedList(this.signInTaskList);
        dest.writeTypedList(this.highLevelTaskList);
        dest.writeTypedList(this.dailyTaskList);
    }

    /**
     * The only constructor reads from a Parcel: totalCurrency, signInDay and explainUrl, then the
     * three lists through DailyTaskBean.CREATOR. A list written as null is restored as null.
     */
    public ProtocolCurrencyBean(Parcel in) {
        this.totalCurrency = in.readLong();
        this.signInDay = in.readInt();
        this.explainUrl = in.readString();
        this.signInTaskList = in.createTypedArrayList(DailyTaskBean.CREATOR);
        this.highLevelTaskList = in.createTypedArrayList(DailyTaskBean.CREATOR);
        this.dailyTaskList = in.createTypedArrayList(DailyTaskBean.CREATOR);
    }

    public static final Parcelable.Creator<ProtocolCurrencyBean> CREATOR = new Parcelable.Creator<ProtocolCurrencyBean>() {
        @Override
        public ProtocolCurrencyBean createFromParcel(Parcel source) {
            return new ProtocolCurrencyBean(source);
        }

        @Override
        public ProtocolCurrencyBean[] newArray(int size) {
            return new ProtocolCurrencyBean[size];
        }
    };
}
