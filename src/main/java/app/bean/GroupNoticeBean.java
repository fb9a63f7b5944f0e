package app.bean;

/**
 * Group notice text with a title, a button label and a jump URL. All are plain strings with no
 * checks.
 */
public class GroupNoticeBean {

    @ni.c_2("groupId")
    public String groupId;

    @ni.c_2("notice")
    public String notice;

    @ni.c_2("title")
    public String title;

    @ni.c_2("btnName")
    public String btnName;

    @ni.c_2("jumpUrl")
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
