/*
 * Course summary plus the recommendation reason text. It is parceled as the CourseBean fields
 * followed by recommendedReasons, with both the constructor and writeToParcel handling the parent
 * first.
 */
package com.ixrorel.promise.beans.course;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

/**
 * 课程推荐
 */
public class CourseRecommendBean extends CourseBean {
    
    @SerializedName("recommendedReasons")
    public String recommendedReasons;
    
    public CourseRecommendBean() {
        super();
    }
    
    /**
     * recommendedReasons is the last value written, so it can only be read after super(in) has
     * consumed the parent's fields.
     */
    public CourseRecommendBean(Parcel in) {
        super(in);
        this.recommendedReasons = in.readString();
    }
    
    /**
     * Own CREATOR, so unparceling yields this subclass including its extra field.
     */
    public static final Creator<CourseRecommendBean> CREATOR = new Creator<CourseRecommendBean>() {
        @Override
        public CourseRecommendBean createFromParcel(Parcel source) {
            return new CourseRecommendBean(source);
        }
        
        @Override
        public CourseRecommendBean[] newArray(int size) {
            return new CourseRecommendBean[size];
        }
    };
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.recommendedReasons);
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    public String getRecommendedReasons() {
        return recommendedReasons;
    }
    
    public void setRecommendedReasons(String recommendedReasons) {
        this.recommendedReasons = recommendedReasons;
    }
}
