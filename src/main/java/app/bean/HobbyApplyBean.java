/*
 * Carries one join request for an interest group as Gson reads it, with the applying child nested
 * as a ChildBean beside its id.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;
import com.ixrorel.promise.library.bean.ChildBean;

/**
 * A request to join an interest group: who asked (child), with what words, and its status
 * (0 refused, 1 waiting, 2 agreed).
 */
public class HobbyApplyBean {
    @SerializedName("groupInviteId")
    public String groupInviteId;
    @SerializedName("groupId")
    public String groupId;
    @SerializedName("childId")
    public String childId;
    @SerializedName("child")
    public ChildBean child;
    @SerializedName("content")
    public String content;
    @SerializedName("hobbyName")
    public String hobbyName;
    /**
     * A reply without a status key leaves this at 0, which the class comment reads as refused.
     */
    @SerializedName("status")
    public int status;

    public String getGroupInviteId() {
        return groupInviteId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getChildId() {
        return childId;
    }

    public ChildBean getChild() {
        return child;
    }

    public String getContent() {
        return content;
    }

    public String getHobbyName() {
        return hobbyName;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Only status has a setter, so a shown request can change state in place; the public fields
     * can still be written directly.
     */
    public void setStatus(int status) {
        this.status = status;
    }
}
