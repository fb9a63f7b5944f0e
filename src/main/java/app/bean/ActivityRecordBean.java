package app.bean;

import com.ixrorel.promise.library.bean.ChildBean;

/**
 * Ties a record id to an activity id and the child. Both ids are strings.
 */
public class ActivityRecordBean {

    @ni.c_2("activityRecordId")
    public String activityRecordId;

    @ni.c_2("activityId")
    public String activityId;

    /**
     * A nested object that stays null until set.
     */
    @ni.c_2("child")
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
