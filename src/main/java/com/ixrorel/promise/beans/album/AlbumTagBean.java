/*
 * Holds a tag id with a count. It can be built empty, from both values, or from a parcel that
 * stores tagId then count as two ints.
 */
package com.ixrorel.promise.beans.album;

import android.os.Parcel;
import android.os.Parcelable;

public class AlbumTagBean implements Parcelable {

    public int tagId;
    public int count;

    public AlbumTagBean() {

    }

    public AlbumTagBean(int tagId, int count) {
        this.tagId = tagId;
        this.count = count;
    }

    /**
     * Both values are ints, so reading them in the wrong order would swap the id and the count
     * with no error. Keep this constructor in step with writeToParcel.
     */
    public AlbumTagBean(Parcel in) {
        tagId = in.readInt();
        count = in.readInt();
    }

    public static final Creator<AlbumTagBean> CREATOR = new Creator<AlbumTagBean>() {
        @Override
        public AlbumTagBean createFromParcel(Parcel in) {
            return new AlbumTagBean(in);
        }

        @Override
        public AlbumTagBean[] newArray(int size) {
            return new AlbumTagBean[size];
        }
    };

    public int getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(tagId);
        dest.writeInt(count);
    }

    public int getTagId() {
        return tagId;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

}
