/*
 * Holds one course configuration as Gson reads it: each private field is bound to the JSON key of
 * the same name and has a plain getter and setter.
 */
package app.analysis.bean;

import com.google.gson.annotations.SerializedName;

public class CourseConfigBean {
    /**
     * All four fields are strings, and a key missing from the JSON leaves its field null, since
     * nothing here checks or converts values.
     */
    @SerializedName("courseConfigId")
    private String courseConfigId;
    @SerializedName("title")
    private String title;
    @SerializedName("introduction")
    private String introduction;
    @SerializedName("icon")
    private String icon;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getCourseConfigId() {
        return courseConfigId;
    }

    public void setCourseConfigId(String courseConfigId) {
        this.courseConfigId = courseConfigId;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
