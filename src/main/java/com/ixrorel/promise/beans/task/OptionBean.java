/*
 * Describes one adjustable numeric setting: a current value with min, max, step, a unit string and
 * two flags. Under a Gson that honours Expose, only value is written to JSON, while the other
 * fields are read but never sent back. All seven fields travel through the parcel in declaration
 * order.
 */
package com.ixrorel.promise.beans.task;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OptionBean implements Parcelable {

    @Expose
    @SerializedName("value")
    public float value;
    @Expose(serialize = false)
    @SerializedName("min")
    public float min;
    @Expose(serialize = false)
    @SerializedName("max")
    public float max;
    @Expose(serialize = false)
    @SerializedName("step")
    public float step;
    @Expose(serialize = false)
    @SerializedName("unit")
    public String unit;
    @Expose(serialize = false)
    @SerializedName("canEdit")
    public boolean canEdit;
    @Expose(serialize = false)
    @SerializedName("isShow")
    public boolean isShow;

    public OptionBean() {
    }

    /**
     * Sets step to 1 and both flags to true, leaving unit null; for example, new OptionBean(3, 0,
     * 10) gives value 3 within a 0 to 10 range. The no-argument constructor instead leaves step at
     * 0 and both flags false.
     */
    public OptionBean(float value, float min, float max) {
        this.value = value;
        this.min = min;
        this.max = max;
        this.step = 1;
        this.canEdit = true;
        isShow = true;
    }

    public void setCanEdit(boolean canEdit) {
        this.canEdit = canEdit;
    }

    public void setMax(float max) {
        this.max = max;
    }

    public void setMin(float min) {
        this.min = min;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setStep(float step) {
        this.step = step;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public float getMax() {
        return max;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public float getMin() {
        return min;
    }

    public float getStep() {
        return step;
    }

    public String getUnit() {
        return unit;
    }

    public float getValue() {
        return value;
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    public boolean isShow() {
        return isShow;
    }

    public static final Creator<OptionBean> CREATOR = new Creator<OptionBean>() {
        @Override
        public OptionBean createFromParcel(Parcel in) {
            return new OptionBean(in);
        }

        @Override
        public OptionBean[] newArray(int size) {
            return new OptionBean[size];
        }
    };


    /**
     * After the unit string, the two booleans are stored as single bytes, 1 or 0; the Parcel
     * constructor reads any non-zero byte as true.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeFloat(value);
        parcel.writeFloat(min);
        parcel.writeFloat(max);
        parcel.writeFloat(this.step);
        parcel.writeString(unit);
        parcel.writeByte((byte) (this.canEdit ? 1 : 0));
        parcel.writeByte((byte) (isShow ? 1 : 0));
    }


    /**
     * Reads the fields in exactly the order writeToParcel wrote them: four floats, the unit
     * string, then the canEdit and isShow bytes.
     */
    public OptionBean(Parcel parcel) {
        value = parcel.readFloat();
        min = parcel.readFloat();
        max = parcel.readFloat();
        step = parcel.readFloat();
        unit = parcel.readString();
        canEdit = parcel.readByte() != 0;
        isShow = parcel.readByte() != 0;
    }
}
