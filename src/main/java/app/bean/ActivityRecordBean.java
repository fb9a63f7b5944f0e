/*
 * Carries one activity record parsed by Gson: the record's own id, the id of the activity it
 * belongs to, and the ChildBean it concerns, each exposed through a getter and a setter.
 */
package app.bean;

import com.ixrorel.promise.library.bean.ChildBean;
import com.google.gson.annotations.SerializedName;

public class ActivityRecordBean {

    @SerializedName("activityRecordId")
    public String activityRecordId;

    @SerializedName("activityId")
    public String activityId;

    /**
     * Null when the JSON has no child key.
     */
    @SerializedName("child")
    public ChildBean child;

    public String getActivityId() {
        return activityId;
    }

    public String getActivityRecordId() {
        return activityRecordId;
    }

    public ChildBean getChild() {
        return child;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setActivityRecordId(String activityRecordId) {
        this.activityRecordId = activityRecordId;
    }

    public void setChild(ChildBean child) {
        this.child = child;
    }
}
