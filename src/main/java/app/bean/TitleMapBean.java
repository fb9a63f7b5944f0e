package app.bean;

import java.util.Map;

/**
 * A string-to-string title map that is null until set. The getter returns the stored map.
 */
public class TitleMapBean {

    @ni.c_2("titleObject")
    public Map<String, String> titleObject;

    public Map<String, String> getTitleObject() {
        return titleObject;
    }

    public void setTitleObject(Map<String, String> titleObject) {
        this.titleObject = titleObject;
    }
}
