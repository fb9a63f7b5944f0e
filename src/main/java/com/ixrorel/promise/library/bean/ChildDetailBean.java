/*
 * Extends the child bean with grade, relation, points, medal, cover, process-step, evaluation and
 * statistics fields, read from JSON by Gson and passed between components as a Parcelable. The
 * parcel holds the base fields first through super, then this class's fields in a fixed order that
 * the Parcel constructor reads back exactly. Adding a field means adding it at the same position
 * on both sides. Statistics travel in reduced form: only the upload count is written, and reading
 * rebuilds a bean holding just that count.
 */
package com.ixrorel.promise.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 儿童详情
 */

public class ChildDetailBean extends ChildBean {

    @SerializedName("grade")
    public int grade;

    @SerializedName("userType")
    public int userType;


    @SerializedName("relationShip")
    public int relationShip;

    @SerializedName("childIntegralData")
    public IntegralDetailBean childIntegralData;

    @SerializedName("userName")
    public String userName;

    @SerializedName("userRelation")
    public String userRelation;

    @SerializedName("exchangeRate")
    public double exchangeRate;

    @SerializedName("maxIntegral")
    public int maxIntegral;

    @SerializedName("createTime")
    public long createTime;

    @SerializedName("pendantCovers")
    public CoverBean  pendantCovers;

    @SerializedName("otherPeople")
    public boolean otherPeople;

    @SerializedName("medalCount")
    public int  medalCount;

    @SerializedName("medalCovers")
    public CoverOriginalBean medalCovers;

    @SerializedName("processStep")
    public ProcessStepBean processStep;

    @SerializedName("evaluation")
    public EvaluationBean evaluation;

    @SerializedName("showStepMadel")
    public int showStepMadel;

    @SerializedName("statistics")
    public ChildStatisticsBean statistics;

    public ChildDetailBean(){

    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so the base Parcel constructor, run through super(in), consumes
        // them before the reads below.
        super.writeToParcel(dest, flags);
        dest.writeInt(grade);
        dest.writeInt(userType);
        dest.writeInt(relationShip);
        dest.writeParcelable(childIntegralData, flags);
        dest.writeString(userName);
        dest.writeString(userRelation);
        dest.writeDouble(exchangeRate);
        dest.writeInt(maxIntegral);
        dest.writeLong(createTime);
        dest.writeParcelable(pendantCovers, flags);
        // True is written as byte 1 and false as 0, matching the readByte check in the Parcel
        // constructor.
        dest.writeByte((byte) (otherPeople ? 1 : 0));
        dest.writeInt(medalCount);
        dest.writeParcelable(medalCovers, flags);
        dest.writeParcelable(processStep, flags);
        dest.writeParcelable(evaluation, flags);
        dest.writeInt(showStepMadel);
        // Only the upload count goes into the parcel. writeValue records a null as its own type,
        // so a missing statistics bean reads back as null.
        dest.writeValue(statistics == null ? null : statistics.getUploadCount());
    }

    /**
     * Reads must follow writeToParcel's order exactly: the base fields via super(in), then grade
     * through showStepMadel, then the optional upload count.
     */
    public ChildDetailBean(Parcel in) {
        super(in);
        grade = in.readInt();
        userType = in.readInt();
        relationShip = in.readInt();
        childIntegralData = in.readParcelable(IntegralDetailBean.class.getClassLoader());
        userName = in.readString();
        userRelation = in.readString();
        exchangeRate = in.readDouble();
        maxIntegral = in.readInt();
        createTime = in.readLong();
        pendantCovers = in.readParcelable(CoverBean.class.getClassLoader());
        // Any nonzero byte reads as true.
        otherPeople = in.readByte() != 0;
        medalCount = in.readInt();
        medalCovers = in.readParcelable(CoverOriginalBean.class.getClassLoader());
        processStep = in.readParcelable(ProcessStepBean.class.getClassLoader());
        evaluation = in.readParcelable(EvaluationBean.class.getClassLoader());
        showStepMadel = in.readInt();
        // When null was written, statistics stays null. Otherwise a new ChildStatisticsBean gets
        // just the count; for example, a written 3 gives a statistics bean with upload count 3.
        Integer uploadCount = (Integer) in.readValue(Integer.class.getClassLoader());
        if (uploadCount != null) {
            statistics = new ChildStatisticsBean();
            statistics.setUploadCount(uploadCount);
        }
    }

    /**
     * Declared here so that looking up CREATOR on this class finds this one and builds a
     * ChildDetailBean with the extra fields, rather than finding the inherited ChildBean CREATOR.
     */
    public static final Creator<ChildDetailBean> CREATOR = new Creator<ChildDetailBean>() {
        @Override
        public ChildDetailBean createFromParcel(Parcel source) {
            return new ChildDetailBean(source);
        }

        @Override
        public ChildDetailBean[] newArray(int size) {
            return new ChildDetailBean[size];
        }
    };

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public void setRelationShip(int relationShip) {
        this.relationShip = relationShip;
    }

    public void setShowStepMadel(int showStepMadel) {
        this.showStepMadel = showStepMadel;
    }

    public ProcessStepBean getProcessStep() {
        return processStep;
    }

    public long getCreateTime() {
        return createTime;
    }

    public EvaluationBean getEvaluation() {
        return evaluation;
    }

    public double getExchangeRate() {
        return exchangeRate;
    }

    public int getGrade() {
        return grade;
    }

    public CoverBean getPendantCovers() {
        return pendantCovers;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public IntegralDetailBean getChildIntegralData() {
        return childIntegralData;
    }

    public String getUserRelation() {
        return userRelation;
    }

    public int getMaxIntegral() {
        return maxIntegral;
    }

    public int getMedalCount() {
        return medalCount;
    }

    public CoverOriginalBean getMedalCovers() {
        return medalCovers;
    }

    public String getUserName() {
        return userName;
    }

    public int getUserType() {
        return userType;
    }

    public int getRelationShip() {
        return relationShip;
    }

    public ChildStatisticsBean getStatistics() {
        return statistics;
    }

    public int getShowStepMadel() {
        return showStepMadel;
    }

    public boolean isOtherPeople() {
        return otherPeople;
    }

    public void setProcessStep(ProcessStepBean processStep) {
        this.processStep = processStep;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setEvaluation(EvaluationBean evaluation) {
        this.evaluation = evaluation;
    }

    public void setExchangeRate(double exchangeRate) {
        this.exchangeRate = exchangeRate;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public void setPendantCovers(CoverBean pendantCovers) {
        this.pendantCovers = pendantCovers;
    }

    public void setChildIntegralData(IntegralDetailBean childIntegralData) {
        this.childIntegralData = childIntegralData;
    }

    public void setUserRelation(String userRelation) {
        this.userRelation = userRelation;
    }

    public void setMaxIntegral(int maxIntegral) {
        this.maxIntegral = maxIntegral;
    }

    public void setMedalCount(int medalCount) {
        this.medalCount = medalCount;
    }

    public void setMedalCovers(CoverOriginalBean medalCovers) {
        this.medalCovers = medalCovers;
    }

    public void setOtherPeople(boolean otherPeople) {
        this.otherPeople = otherPeople;
    }
}
