/*
 * Holds a string-to-string map parsed by Gson from the titleObject key, with a plain getter and
 * setter.
 */
package app.bean;

import java.util.Map;
import com.google.gson.annotations.SerializedName;

public class TitleMapBean {

    @SerializedName("titleObject")
    public Map<String, String> titleObject;

    public Map<String, String> getTitleObject() {
        return titleObject;
    }

    public void setTitleObject(Map<String, String> titleObject) {
        this.titleObject = titleObject;
    }
}
