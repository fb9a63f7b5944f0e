/*
 * Holds one priced detail entry of a shop item: an id, an integer price, a numeric value and a
 * unit. Gson maps it from JSON, and it is parceled in the order price, value, infoId, unit, which
 * the Parcel constructor reads back in the same order.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopInfoItem implements Parcelable {

    @Expose
    @SerializedName("infoId")
    public String infoId;
    @Expose
    @SerializedName("price")
    public int price;// 价格
    @Expose
    @SerializedName("value")
    public double value;// 值
    @Expose
    @SerializedName("unit")
    public String unit;// 单位

    /**
     * Sets only price and unit, so value stays 0.0 and infoId stays null until their setters run.
     */
    public ShopInfoItem(int price, String unit) {
        this.price = price;
        this.unit = unit;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(price);
        dest.writeDouble(value);
        dest.writeString(infoId);
        dest.writeString(unit);
    }

    public ShopInfoItem() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * ShopBean passes this CREATOR to createTypedArrayList to rebuild its infos list from a
     * Parcel.
     */
    public static final Creator<ShopInfoItem> CREATOR = new Creator<ShopInfoItem>() {
        @Override
        public ShopInfoItem createFromParcel(Parcel in) {
            return new ShopInfoItem(in);
        }

        @Override
        public ShopInfoItem[] newArray(int size) {
            return new ShopInfoItem[size];
        }
    };

    public void setValue(double value) {
        this.value = value;
    }

    public String getInfoId() {
        return infoId;
    }

    public int getPrice() {
        return price;
    }

    public String getUnit() {
        return unit;
    }

    public double getValue() {
        return value;
    }

    public void setInfoId(String infoId) {
        this.infoId = infoId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public ShopInfoItem(Parcel in) {
        price = in.readInt();
        value = in.readDouble();
        infoId = in.readString();
        unit = in.readString();
    }
}
