/*
 * Gson-mapped entry holding a points amount and a long date value, plus a checked flag.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class IntegralRecord {
    @SerializedName("date")
    public long date;
    @SerializedName("integral")
    public int integral;
    /**
     * Unlike date and integral, this field has no SerializedName key; it starts false and changes
     * only through setChecked or the public field.
     */
    public boolean checked;

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
