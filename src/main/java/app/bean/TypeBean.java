/*
 * Holds one int type parsed by Gson. It reads 0 when the key is absent.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class TypeBean {

    @SerializedName("type")
    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
