/*
 * Holds an exchange id, a weight, an integer product id and price, and a nested
 * IntegralDetailBean, all mapped by Gson from the JSON keys in the annotations. The object is
 * parcelled field by field, the nested bean goes through writeParcelable, and the Parcel
 * constructor reads the values back in the same order.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrorel.promise.library.bean.IntegralDetailBean;

import com.google.gson.annotations.SerializedName;

public class RewardChangeBean implements Parcelable {

    @SerializedName("exchangeId")
    public String exchangeId;
    @SerializedName("weight")
    public int weight;
    @SerializedName("productId")
    public int productId;
    @SerializedName("price")
    public int price;

    @SerializedName("childIntegralData")
    public IntegralDetailBean childIntegralData;

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setExchangeId(String exchangeId) {
        this.exchangeId = exchangeId;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public IntegralDetailBean getChildIntegralData() {
        return childIntegralData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getPrice() {
        return price;
    }

    public int getProductId() {
        return productId;
    }

    /**
     * The order is exchangeId, weight, productId, price, childIntegralData. With three ints in a
     * row, a reordering between here and the Parcel constructor would swap values silently instead
     * of failing.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.exchangeId);
        dest.writeInt(this.weight);
        dest.writeInt(this.productId);
        dest.writeInt(this.price);
        dest.writeParcelable(this.childIntegralData, flags);
    }

    /**
     * Lets code build an empty instance and fill it through Gson or the setters. The ints start at
     * 0 and the references at null.
     */
    public RewardChangeBean() {
    }

    public RewardChangeBean(Parcel in) {
        this.exchangeId = in.readString();
        this.weight = in.readInt();
        this.productId = in.readInt();
        this.price = in.readInt();
        // IntegralDetailBean's class loader resolves the class name stored by writeParcelable. A
        // childIntegralData written as null comes back as null.
        this.childIntegralData = in.readParcelable(IntegralDetailBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<RewardChangeBean> CREATOR = new Parcelable.Creator<RewardChangeBean>() {
        @Override
        public RewardChangeBean createFromParcel(Parcel source) {
            return new RewardChangeBean(source);
        }

        @Override
        public RewardChangeBean[] newArray(int size) {
            return new RewardChangeBean[size];
        }
    };

    public String getExchangeId() {
        return exchangeId;
    }

    public int getWeight() {
        return weight;
    }

    public void setChildIntegralData(IntegralDetailBean childIntegralData) {
        this.childIntegralData = childIntegralData;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
