/*
 * Holds a user's points totals and activity counts, filled from JSON by Gson through the
 * @SerializedName keys and carried between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor must move the nine fields in one shared order and with the same widths:
 * eight ints, then one long. The platform rebuilds an instance through CREATOR. Gson and other
 * callers start from the empty constructor and then fill fields directly or through the setters.
 */
package com.ixrorel.promise.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 用户的积分、收益、好友数量等信息详情
 */
public class IntegralDetailBean implements Parcelable {

    // 可用积分数
    @SerializedName("availableAmount")
    public int availableAmount;
    // 积分总收入
    @SerializedName("incomeAmount")
    public int incomeAmount;
    // 积分总支出
    @SerializedName("payoutAmount")
    public int payoutAmount;
    // 今日奖励积分
    @SerializedName("todayIntegral")
    public int todayIntegral;
    // 连续履行天数
    @SerializedName("keepPromise")
    public int keepPromise;
    // 挖钻次数
    @SerializedName("digCount")
    public int digCount;
    // 燕动圈发表数量
    @SerializedName("momentCount")
    public int momentCount;
    // 家人数量
    @SerializedName("familyCount")
    public int familyCount;
    // 燕钻库数量
    @SerializedName("ydbCount")
    public long ydbCount;

    /**
     * A Parcel stores values without names, so fields must be read in exactly the order
     * writeToParcel wrote them. A field added in only one of the two methods, or at different
     * positions, shifts every later value; for example, familyCount would then be read from
     * momentCount's slot.
     */
    public IntegralDetailBean(Parcel in) {
        availableAmount = in.readInt();
        incomeAmount = in.readInt();
        payoutAmount = in.readInt();
        todayIntegral = in.readInt();
        keepPromise = in.readInt();
        digCount = in.readInt();
        momentCount = in.readInt();
        familyCount = in.readInt();
        // ydbCount is the only long, so it needs readLong here and writeLong in writeToParcel.
        // Reading it with readInt would take only part of the value and misalign the reads after
        // it.
        ydbCount = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(availableAmount);
        dest.writeInt(incomeAmount);
        dest.writeInt(payoutAmount);
        dest.writeInt(todayIntegral);
        dest.writeInt(keepPromise);
        dest.writeInt(digCount);
        dest.writeInt(momentCount);
        dest.writeInt(familyCount);
        dest.writeLong(ydbCount);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so the contents mask is 0.
        return 0;
    }

    public static final Creator<IntegralDetailBean> CREATOR = new Creator<IntegralDetailBean>() {
        @Override
        public IntegralDetailBean createFromParcel(Parcel in) {
            return new IntegralDetailBean(in);
        }

        @Override
        public IntegralDetailBean[] newArray(int size) {
            return new IntegralDetailBean[size];
        }
    };

    /**
     * Nothing here sets defaults, so any key missing from the JSON leaves its int or long field at
     * 0.
     */
    public IntegralDetailBean() {

    }

    public int getTodayIntegral() {
        return todayIntegral;
    }

    public long getYdbCount() {
        return ydbCount;
    }

    public void setAvailableAmount(int availableAmount) {
        this.availableAmount = availableAmount;
    }

    public void setDigCount(int digCount) {
        this.digCount = digCount;
    }

    public void setFamilyCount(int familyCount) {
        this.familyCount = familyCount;
    }

    public void setIncomeAmount(int incomeAmount) {
        this.incomeAmount = incomeAmount;
    }

    public void setKeepPromise(int keepDays) {
        this.keepPromise = keepDays;
    }

    public void setMomentCount(int momentCount) {
        this.momentCount = momentCount;
    }

    public void setPayoutAmount(int payoutAmount) {
        this.payoutAmount = payoutAmount;
    }

    public int getAvailableAmount() {
        return availableAmount;
    }

    public void setTodayIntegral(int todayIntegral) {
        this.todayIntegral = todayIntegral;
    }

    public void setYdbCount(long ydbCount) {
        this.ydbCount = ydbCount;
    }

    public int getDigCount() {
        return digCount;
    }

    public int getFamilyCount() {
        return familyCount;
    }

    public int getIncomeAmount() {
        return incomeAmount;
    }

    public int getKeepPromise() {
        return keepPromise;
    }

    public int getMomentCount() {
        return momentCount;
    }

    public int getPayoutAmount() {
        return payoutAmount;
    }
}
