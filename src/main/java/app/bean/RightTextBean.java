/*
 * Holds one string parsed by Gson from the rightText key, with a getter and a setter.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class RightTextBean {

    @SerializedName("rightText")
    public String rightText;

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }
}
