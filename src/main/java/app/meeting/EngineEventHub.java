/*
 * Fans out real-time engine callbacks. A single QNRTCEngineEventListener object, eventListener,
 * implements sixteen callbacks. Each of them loops over the listeners list and forwards the call
 * with its arguments unchanged. The hub adds no behaviour of its own, so the contents and order of
 * that list alone decide who hears an event.
 */
package app.meeting;

import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNRTCEngineEventListener;
import com.qiniu.droid.rtc.QNRoomState;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.model.QNAudioDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine takes one event listener; the hub is that listener and hands every event on to each
 * listener added to it, in the order they were added.
 */
public class EngineEventHub {

    /**
     * CopyOnWriteArrayList lets each dispatch loop walk a snapshot. A listener added from another
     * thread or from inside a callback causes no ConcurrentModificationException, and it first
     * hears the next event.
     */
    public final List<QNRTCEngineEventListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * contains uses equals, so adding a listener that is already present is ignored and it still
     * gets each event once.
     */
    public void addListener(QNRTCEngineEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * This always returns the same instance, the eventListener field.
     */
    public QNRTCEngineEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Each callback runs the listeners synchronously on the thread that called it and passes them
     * the same argument objects. A listener that changes a passed list changes it for the
     * listeners after it. A listener that throws stops the loop, so later listeners miss that
     * event.
     */
    public final QNRTCEngineEventListener eventListener = new QNRTCEngineEventListener() {
        @Override
        public void onRoomStateChanged(QNRoomState state) {
            // With no listeners added, each event is simply dropped.
            for (QNRTCEngineEventListener l : listeners) l.onRoomStateChanged(state);
        }

        @Override
        public void onRoomLeft() {
            for (QNRTCEngineEventListener l : listeners) l.onRoomLeft();
        }

        @Override
        public void onRemoteUserJoined(String remoteUserId, String userData) {
            for (QNRTCEngineEventListener l : listeners) l.onRemoteUserJoined(remoteUserId, userData);
        }

        @Override
        public void onRemoteUserLeft(String remoteUserId) {
            for (QNRTCEngineEventListener l : listeners) l.onRemoteUserLeft(remoteUserId);
        }

        @Override
        public void onLocalPublished(List<QNTrackInfo> trackInfoList) {
            for (QNRTCEngineEventListener l : listeners) l.onLocalPublished(trackInfoList);
        }

        @Override
        public void onRemotePublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {
            for (QNRTCEngineEventListener l : listeners) l.onRemotePublished(remoteUserId, trackInfoList);
        }

        @Override
        public void onRemoteUnpublished(String remoteUserId, List<QNTrackInfo> trackInfoList) {
            for (QNRTCEngineEventListener l : listeners) l.onRemoteUnpublished(remoteUserId, trackInfoList);
        }

        @Override
        public void onRemoteUserMuted(String remoteUserId, List<QNTrackInfo> trackInfoList) {
            for (QNRTCEngineEventListener l : listeners) l.onRemoteUserMuted(remoteUserId, trackInfoList);
        }

        @Override
        public void onSubscribed(String remoteUserId, List<QNTrackInfo> trackInfoList) {
            for (QNRTCEngineEventListener l : listeners) l.onSubscribed(remoteUserId, trackInfoList);
        }

        @Override
        public void onKickedOut(String userId) {
            for (QNRTCEngineEventListener l : listeners) l.onKickedOut(userId);
        }

        @Override
        public void onStatisticsUpdated(QNStatisticsReport report) {
            for (QNRTCEngineEventListener l : listeners) l.onStatisticsUpdated(report);
        }

        @Override
        public void onRemoteStatisticsUpdated(List<QNStatisticsReport> reports) {
            for (QNRTCEngineEventListener l : listeners) l.onRemoteStatisticsUpdated(reports);
        }

        @Override
        public void onAudioRouteChanged(QNAudioDevice routing) {
            for (QNRTCEngineEventListener l : listeners) l.onAudioRouteChanged(routing);
        }

        @Override
        public void onCreateMergeJobSuccess(String mergeJobId) {
            for (QNRTCEngineEventListener l : listeners) l.onCreateMergeJobSuccess(mergeJobId);
        }

        @Override
        public void onError(int errorCode, String description) {
            // The error code and description pass through untouched; the hub does not interpret
            // them.
            for (QNRTCEngineEventListener l : listeners) l.onError(errorCode, description);
        }

        @Override
        public void onMessageReceived(QNCustomMessage message) {
            for (QNRTCEngineEventListener l : listeners) l.onMessageReceived(message);
        }
    };
}
