/*
 * Holds an evaluation's url, status and showStepMadel value, read from JSON by Gson. Its Parcel
 * form carries url then status, and the Parcel constructor reads them back in that same order.
 */
package com.ixrorel.promise.library.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class EvaluationBean implements Parcelable {

    @SerializedName("url")
    public String url;


    @SerializedName("status")
    public int status;

    @SerializedName("showStepMadel")
    public int showStepMadel;

    /**
     * Reads must mirror writeToParcel: url first, then status.
     */
    public EvaluationBean(Parcel in) {
        url = in.readString();
        status = in.readInt();
    }

    public static final Creator<EvaluationBean> CREATOR = new Creator<EvaluationBean>() {
        @Override
        public EvaluationBean createFromParcel(Parcel in) {
            return new EvaluationBean(in);
        }

        @Override
        public EvaluationBean[] newArray(int size) {
            return new EvaluationBean[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(status);
    }

    public int getShowStepMadel() {
        return showStepMadel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public void setShowStepMadel(int showStepMadel) {
        this.showStepMadel = showStepMadel;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
