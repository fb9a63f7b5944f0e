/*
 * Wraps one task record parsed by Gson: activity and child ids, a description, a TagBean, a
 * MediaBean, a name and a time. TagBean holds a tag text and its background color, both as
 * strings.
 */
package app.bean;

import com.ixrorel.promise.beans.task.MediaBean;
import com.google.gson.annotations.SerializedName;

/**
 * 任务条目包装
 */
public class TaskRecordBean {

    @SerializedName("activityId")
    public String activityId;

    @SerializedName("childId")
    public String childId;

    @SerializedName("desc")
    public String desc;

    @SerializedName("tag")
    public TagBean tag;

    @SerializedName("media")
    public MediaBean media;

    @SerializedName("name")
    public String name;

    /**
     * Kept as a long, exactly as sent.
     */
    @SerializedName("time")
    public long time;

    public String getActivityId() {
        return activityId;
    }

    public String getChildId() {
        return childId;
    }

    public String getDesc() {
        return desc;
    }

    public TagBean getTag() {
        return tag;
    }

    public MediaBean getMedia() {
        return media;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setTag(TagBean tag) {
        this.tag = tag;
    }

    public void setMedia(MediaBean media) {
        this.media = media;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    /**
     * A non-static inner class, so each instance holds a reference to an enclosing TaskRecordBean.
     * Code outside this class must create one through an existing record, as in record.new
     * TagBean().
     */
    public class TagBean {

        /**
         * Kept as the raw string. Nothing here parses it into a color value.
         */
        @SerializedName("backgroundColor")
        public String backgroundColor;

        @SerializedName("tag")
        public String tag;

        public String getBackgroundColor() {
            return backgroundColor;
        }

        public String getTag() {
            return tag;
        }

        public void setBackgroundColor(String backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }
    }
}
