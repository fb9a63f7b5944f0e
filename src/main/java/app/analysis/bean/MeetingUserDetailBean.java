/*
 * Extends the participant bean with live meeting state: a flower count, show, hand-up, mic, camera
 * and speaker flags, and a list of media track infos. It can be built from raw fields, which sets
 * identity 1, or copied from a MeetingUserBean. compareTo orders users by identity from highest to
 * lowest.
 */
package app.analysis.bean;

import com.ixrorel.promise.library.bean.CoverBean;
import com.google.gson.annotations.SerializedName;
import com.qiniu.droid.rtc.QNTrackInfo;

import java.util.List;

public class MeetingUserDetailBean extends MeetingUserBean implements Comparable<MeetingUserDetailBean> {
    @SerializedName("flowerCount")
    private int flowerCount = 0;
    @SerializedName("isShow")
    private boolean isShow;
    private boolean handUp = false;
    private boolean openMic = false;
    private boolean camera;
    private boolean speaker;

    public MeetingUserDetailBean(String displayId, String displayName, CoverBean avatar, int sex) {
        super(displayId, displayName, avatar, sex);
    }

    @Override
    public String toString() {
        // Replaces the inherited JSON output with a fixed-format string of the state flags and
        // display name; displayId is not included.
        return "DetailMeetingUserBean{" +
                "flower=" + flowerCount +
                ", isShow=" + isShow +
                ", isHandUp=" + handUp +
                ", isOpenMic=" + openMic +
                ", isCamera=" + camera +
                ", isSpeeker=" + speaker +
                ", name=" + getDisplayName() +
                '}';
    }

    /**
     * Set only through setTracks and null until then.
     */
    private List<QNTrackInfo> tracks;

    public MeetingUserDetailBean(MeetingUserBean meetingUserBean) {
        // Only the base fields are copied; the flower count and all flags start at their defaults,
        // and tracks stays null.
        super(meetingUserBean.getDisplayId(), meetingUserBean.getDisplayName(), meetingUserBean.getAvatar(), meetingUserBean.getSex(), meetingUserBean.getIdentity());
    }

    @Override
    public int compareTo(MeetingUserDetailBean detailMeetingUserBean) {
        // The reversed comparison gives descending order, so identities 1, 3, 2 sort to 3, 2, 1.
        // Equal identities return 0 even when the displayIds differ.
        if (this.getIdentity() > detailMeetingUserBean.getIdentity()) {
            return -1;
        } else if (this.getIdentity() < detailMeetingUserBean.getIdentity()) {
            return 1;
        } else {
            return 0;
        }
    }

    public List<QNTrackInfo> getTracks() {
        return tracks;
    }

    public void setTracks(List<QNTrackInfo> tracks) {
        this.tracks = tracks;
    }

    public int getFlowerCount() {
        return flowerCount;
    }

    public void setFlowerCount(int flowerCount) {
        this.flowerCount = flowerCount;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isHandUp() {
        return handUp;
    }

    public void setHandUp(boolean handUp) {
        this.handUp = handUp;
    }

    public boolean isOpenMic() {
        return openMic;
    }

    public void setOpenMic(boolean openMic) {
        this.openMic = openMic;
    }

    public boolean isCamera() {
        return camera;
    }

    public void setCamera(boolean camera) {
        this.camera = camera;
    }

    public boolean isSpeaker() {
        return speaker;
    }

    public void setSpeaker(boolean speaker) {
        this.speaker = speaker;
    }
}
