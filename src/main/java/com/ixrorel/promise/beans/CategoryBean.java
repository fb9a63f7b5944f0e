/*
 * Holds one category: long ids for the category and its shop, a name and an int status. Gson fills
 * these from the SerializedName keys, and they are parcelled as long, long, string, int.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CategoryBean implements Parcelable {

    //    categoryId	分类id	long
    @SerializedName("categoryId")
    public long categoryId;
    //    shopId	机构id	long
    @SerializedName("shopId")
    public long shopId;
    //    name	分类名称	string
    @SerializedName("name")
    public String name;
    @SerializedName("status")
    public int status;

    public CategoryBean() {
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCategoryId() {
        return categoryId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getName() {
        return name;
    }

    public long getShopId() {
        return shopId;
    }

    public int getStatus() {
        return status;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShopId(long shopId) {
        this.shopId = shopId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The two ids are written with writeLong and must be read with readLong in the same order.
        // Reading either as an int would take only half of its bytes and misplace name and status.
        dest.writeLong(this.categoryId);
        dest.writeLong(this.shopId);
        dest.writeString(this.name);
        dest.writeInt(this.status);
    }

    public CategoryBean(Parcel in) {
        this.categoryId = in.readLong();
        this.shopId = in.readLong();
        this.name = in.readString();
        this.status = in.readInt();
    }

    /**
     * The platform uses this required public static field to rebuild instances and arrays from a
     * parcel, and createFromParcel simply delegates to the Parcel constructor.
     */
    public static final Creator<CategoryBean> CREATOR = new Creator<CategoryBean>() {
        @Override
        public CategoryBean createFromParcel(Parcel source) {
            return new CategoryBean(source);
        }

        @Override
        public CategoryBean[] newArray(int size) {
            return new CategoryBean[size];
        }
    };
}
