/*
 * Extends TaskBean with recommended moments from "momentList" and a member count from
 * "taskMemberCount". Both are written after the TaskBean state in each Parcel. Reading and writing
 * follow the same sequence: parent state, then the count, then the moments.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;

import com.ixrorel.promise.beans.group.GroupNewsBean;
import com.ixrorel.promise.beans.task.TaskBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FeedRecommendTaskBean extends TaskBean {

    @SerializedName("momentList")
    public List<GroupNewsBean> moments;


    /**
     * This is a long, so it goes through writeLong and readLong. Switching only one side to an int
     * would shift every later read in the Parcel.
     */
    @SerializedName("taskMemberCount")
    public long taskMemberCount;

    public FeedRecommendTaskBean(Parcel in) {
        super(in);
        // The count is read before the moments because writeToParcel writes it first. A null
        // moments list comes back as null.
        taskMemberCount = in.readLong();
        this.moments = in.createTypedArrayList(GroupNewsBean.CREATOR);
    }

    public static final Creator<FeedRecommendTaskBean> CREATOR = new Creator<FeedRecommendTaskBean>() {
        @Override
        public FeedRecommendTaskBean createFromParcel(Parcel in) {
            return new FeedRecommendTaskBean(in);
        }

        @Override
        public FeedRecommendTaskBean[] newArray(int size) {
            return new FeedRecommendTaskBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeLong(taskMemberCount);
        parcel.writeTypedList(moments);
    }

    public List<GroupNewsBean> getMoments() {
        return moments;
    }

    public long getTaskMemberCount() {
        return taskMemberCount;
    }

    public void setMoments(List<GroupNewsBean> moments) {
        this.moments = moments;
    }

    public void setTaskMemberCount(long taskMemberCount) {
        this.taskMemberCount = taskMemberCount;
    }
}
