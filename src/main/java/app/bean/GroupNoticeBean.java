/*
 * Holds a group notice parsed by Gson: the group id, the notice text, a title, a button name and a
 * jump url.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class GroupNoticeBean {

    @SerializedName("groupId")
    public String groupId;

    @SerializedName("notice")
    public String notice;

    @SerializedName("title")
    public String title;

    @SerializedName("btnName")
    public String btnName;

    /**
     * Every field is a String and stays null when its key is missing from the JSON. Getters return
     * the values as received.
     */
    @SerializedName("jumpUrl")
    public String jumpUrl;

    public String getBtnName() {
        return btnName;
    }

    public String getNotice() {
        return notice;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setBtnName(String btnName) {
        this.btnName = btnName;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
