/*
 * Stands for a payload with no fields. Gson conversion goes through EmptyBeanAdapter via
 * @JsonAdapter, and as a Parcelable it writes nothing and reads nothing, so both parcel sides stay
 * in step.
 */
package com.ixrorel.promise.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import app.settings.EmptyBeanAdapter;

import com.google.gson.annotations.JsonAdapter;

@JsonAdapter(EmptyBeanAdapter.class)
public class EmptyBean implements Parcelable {

    public EmptyBean(Parcel in) {
    }

    public static final Creator<EmptyBean> CREATOR = new Creator<EmptyBean>() {
        @Override
        public EmptyBean createFromParcel(Parcel in) {
            return new EmptyBean(in);
        }

        @Override
        public EmptyBean[] newArray(int size) {
            return new EmptyBean[size];
        }
    };

    public EmptyBean(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
