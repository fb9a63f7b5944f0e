/*
 * Extends DefaultTaskBean with a localOnly flag. The flag travels through Parcels but carries an
 * @Expose mark that turns off both JSON directions when Gson is configured to honor @Expose.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;

import com.google.gson.annotations.Expose;

/**
 * 同步任务
 */
public class TaskSyncBean extends DefaultTaskBean {
    /**
     * 不参与序列化和反序列化
     */
    @Expose(serialize = false, deserialize = false)
    public boolean localOnly;

    public TaskSyncBean() {

    }

    /**
     * This class needs its own Creator so that unparceling yields a TaskSyncBean with localOnly,
     * not the parent type.
     */
    public static final Creator<TaskSyncBean> CREATOR = new Creator<TaskSyncBean>() {
        @Override
        public TaskSyncBean createFromParcel(Parcel parcel) {
            return new TaskSyncBean(parcel);
        }

        @Override
        public TaskSyncBean[] newArray(int i) {
            return new TaskSyncBean[i];
        }
    };

    /**
     * The parent reads its fields first and the flag byte comes last. This mirrors writeToParcel,
     * where the parent writes before the byte. Reversing either order would misread the data.
     */
    public TaskSyncBean(Parcel parcel) {
        super(parcel);
        localOnly = parcel.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The parent's fields are written before localOnly, and the constructor relies on that
        // layout when it reads.
        super.writeToParcel(parcel, i);
        parcel.writeByte((byte) (localOnly ? 1 : 0));
    }

    public void setLocalOnly(boolean localOnly) {
        this.localOnly = localOnly;
    }

    public boolean isLocalOnly() {
        return localOnly;
    }
}
