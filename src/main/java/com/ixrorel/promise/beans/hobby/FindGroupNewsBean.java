/*
 * Extends the group news bean with the owning group id, a task day number and a corner marker.
 * Gson reads these from JSON, and they are appended after the parent's data in Parcels.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;

import com.ixrorel.promise.beans.group.GroupNewsBean;

import com.google.gson.annotations.SerializedName;

public class FindGroupNewsBean extends GroupNewsBean {

    @SerializedName("groupId")
    public String groupId;
    @SerializedName("taskDay")
    public int taskDay;/*任务 day*/
    /**
     * Filled from the "momentCornerMarker" key. It may be null, and the Parcel code keeps it null.
     */
    @SerializedName("momentCornerMarker")
    public MarkBean cornerMarker;

    public FindGroupNewsBean() {
    }

    public FindGroupNewsBean(Parcel in) {
        // Superclass fields are read first, then groupId, taskDay and cornerMarker, in the order
        // writeToParcel writes them.
        super(in);
        groupId=in.readString();
        taskDay=in.readInt();
        // readValue returns Object, hence the cast. writeValue stores a type tag ahead of the
        // marker, so a null marker is read back as null.
        cornerMarker=(MarkBean) in.readValue(MarkBean.class.getClassLoader());
    }

    public static final Creator<FindGroupNewsBean> CREATOR = new Creator<FindGroupNewsBean>() {
        @Override
        public FindGroupNewsBean createFromParcel(Parcel in) {
            return new FindGroupNewsBean(in);
        }

        @Override
        public FindGroupNewsBean[] newArray(int size) {
            return new FindGroupNewsBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeString(groupId);
        parcel.writeInt(taskDay);
        // Unlike writeString and writeInt above, writeValue only handles types Parcel knows, such
        // as Parcelable or Serializable values. It throws at run time for anything else.
        parcel.writeValue(cornerMarker);
    }

    public String getGroupId() {
        return groupId;
    }

    public int getTaskDay() {
        return taskDay;
    }

    public MarkBean getCornerMarker() {
        return cornerMarker;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setTaskDay(int taskDay) {
        this.taskDay = taskDay;
    }

    public void setCornerMarker(MarkBean cornerMarker) {
        this.cornerMarker = cornerMarker;
    }
}
