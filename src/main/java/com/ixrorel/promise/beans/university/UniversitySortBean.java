/*
 * Describes one channel entry with an id, a name, a numeric type, a selected flag and an icon
 * address. Gson fills it by serialized names, and it parcels its five fields flat, in the same
 * order in both directions.
 */
package com.ixrorel.promise.beans.university;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class UniversitySortBean implements Parcelable {

    // 频道id
    @SerializedName("channelId")
    public String channelId;
    // 频道名称
    @SerializedName("channelName")
    public String channelName;
    // 类型
    @SerializedName("channelType")
    public int channelType;
    // 是否已选
    @SerializedName("selected")
    public boolean selected;
    // Icon图片地址
    @SerializedName("icon")
    public String icon;

    /**
     * Reads id, name, type, the selected byte and icon in writeToParcel's order; a byte of 0 means
     * not selected and any other value means selected.
     */
    public UniversitySortBean(Parcel in) {
        channelId = in.readString();
        channelName = in.readString();
        channelType = in.readInt();
        selected = in.readByte() != 0;
        icon = in.readString();
    }

    public static final Creator<UniversitySortBean> CREATOR = new Creator<UniversitySortBean>() {
        @Override
        public UniversitySortBean createFromParcel(Parcel in) {
            return new UniversitySortBean(in);
        }

        @Override
        public UniversitySortBean[] newArray(int size) {
            return new UniversitySortBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(channelId);
        dest.writeString(channelName);
        dest.writeInt(channelType);
        // selected becomes 1 or 0, so the constructor can restore it with a nonzero test.
        dest.writeByte((byte) (selected ? 1 : 0));
        // icon is last in the layout; any new field added after it must also be read after icon.
        dest.writeString(icon);
    }

    /**
     * Lets Gson and callers create an empty bean whose fields start at null, 0 or false.
     */
    public UniversitySortBean() {

    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public String getIcon() {
        return icon;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getChannelName() {
        return channelName;
    }

    public int getChannelType() {
        return channelType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
