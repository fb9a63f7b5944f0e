/*
 * Extends HobbyBean with an invite status int from "inviteStatus". It is appended after all
 * HobbyBean fields in Parcels.
 */
package com.ixrorel.promise.beans.hobby;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

public class HobbyDetailsBean extends HobbyBean {

    @SerializedName("inviteStatus")
    public int inviteStatus;

    public HobbyDetailsBean() {

    }

    /**
     * super(in) reads the seventeen HobbyBean fields first, so inviteStatus is read at the
     * position where writeToParcel puts it.
     */
    public HobbyDetailsBean(Parcel in) {
        super(in);
        inviteStatus = in.readInt();
    }

    public static final Creator<HobbyDetailsBean> CREATOR = new Creator<HobbyDetailsBean>() {
        @Override
        public HobbyDetailsBean createFromParcel(Parcel in) {
            return new HobbyDetailsBean(in);
        }

        @Override
        public HobbyDetailsBean[] newArray(int size) {
            return new HobbyDetailsBean[size];
        }
    };

    public int getInviteStatus() {
        return inviteStatus;
    }

    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Keep this after super, because the int comes last in the stream.
        super.writeToParcel(parcel, i);
        parcel.writeInt(inviteStatus);
    }
}
