/*
 * Wraps a single currency total that Gson maps from totalCurrency and that is parcelled as one
 * int.
 */
package com.ixrorel.promise.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ReceiveCurrencyBean implements Parcelable {

    @SerializedName("totalCurrency")
    public int totalCurrency;

    /**
     * Reads back the one int that writeToParcel writes. The class has no no-argument constructor,
     * so Java code that builds an instance directly has to pass a Parcel.
     */
    public ReceiveCurrencyBean(Parcel in) {
        totalCurrency = in.readInt();
    }

    public static final Creator<ReceiveCurrencyBean> CREATOR = new Creator<ReceiveCurrencyBean>() {
        @Override
        public ReceiveCurrencyBean createFromParcel(Parcel in) {
            return new ReceiveCurrencyBean(in);
        }

        @Override
        public ReceiveCurrencyBean[] newArray(int size) {
            return new ReceiveCurrencyBean[size];
        }
    };

    public int getTotalCurrency() {
        return totalCurrency;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setTotalCurrency(int totalCurrency) {
        this.totalCurrency = totalCurrency;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(totalCurrency);
    }
}
