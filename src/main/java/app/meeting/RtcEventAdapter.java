/*
 * Implements the engine listener callbacks as no-ops, so a listener such as the one in
 * LessonMeetingFragment overrides only the events it needs. A remote user joining is the
 * exception: that callback is final, and it parses the user data with Gson into a MeetingUserBean
 * before passing it to onJoinResult.
 */
package app.meeting;

import app.analysis.bean.MeetingUserBean;
import app.json.GsonProvider;

import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.model.QNAudioDevice;

import java.util.List;

/**
 * Rtc回调适配器
 */
public class RtcEventAdapter implements QNRTCEngineEventListener {
    @Override
    public void onRoomStateChanged(QNRoomState state) {
    }

    @Override
    public void onRemotePublished(String userId, List<QNTrackInfo> trackInfoList) {
    }

    @Override
    public void onLocalPublished(List<QNTrackInfo> trackInfoList) {
    }

    @Override
    public void onSubscribed(String remoteUserId, List<QNTrackInfo> trackInfoList) {
    }

    @Override
    public void onRemoteStatisticsUpdated(List<QNStatisticsReport> statistics) {
    }

    @Override
    public void onStatisticsUpdated(QNStatisticsReport statisticsReport) {
    }

    @Override
    public void onCreateMergeJobSuccess(String mergeJobId) {
    }

    @Override
    public void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {
    }

    /**
     * Final, so subclasses get a joined user through onJoinResult, with the user data (the string
     * form of MeetingUserBean) already parsed.
     */
    @Override
    public final void onRemoteUserJoined(String remoteUserId, String userData) {
        // A null or empty userData string reaches onJoinResult as a null bean.
        onJoinResult(remoteUserId, GsonProvider.createGson().fromJson(userData, MeetingUserBean.class));
    }

    /**
     * The override point for joins. The first argument is the remoteUserId from
     * onRemoteUserJoined, and the bean may be null.
     */
    public void onJoinResult(String roomId, MeetingUserBean meetingUserBean) {

    }

    @Override
    public void onRemoteUserLeft(String remoteUserId) {
    }

    @Override
    public void onRemoteUserMuted(String remoteUserId, List<QNTrackInfo> trackInfoList) {
    }

    @Override
    public void onMessageReceived(QNCustomMessage message) {
    }

    /**
     * Empty by default. LessonMeetingFragment's adapter overrides it to map error codes to dialogs
     * and toasts.
     */
    @Override
    public void onError(int errorCode, String errorMessage) {
    }

    @Override
    public void onRoomLeft() {
    }

    @Override
    public void onKickedOut(String userId) {
    }

    @Override
    public void onAudioRouteChanged(QNAudioDevice currentAudioDevice) {
    }
}
