package com.qiniu.droid.rtc.socket;

import androidx.annotation.NonNull;

import com.qiniu.droid.rtc.QNCustomMessage;
import com.qiniu.droid.rtc.QNStatisticsReport;
import com.qiniu.droid.rtc.QNTrackInfo;
import com.qiniu.droid.rtc.internal.ErrorCallback;
import com.qiniu.droid.rtc.internal.StatisticsListener;

import java.util.List;

import org.webrtc.MediaStreamTrack;

/**
 * Callbacks the socket layer raises for the room state, users, tracks, statistics and messages, plus
 * error reporting inherited from ErrorCallback.
 */
public interface TrackListener extends ErrorCallback {
  void onConnecting();

  void onRoomConnected();

  void onStatisticsUpdated(QNStatisticsReport report);

  /**
   * The room was closed; the argument tells which side closed it.
   */
  void onRoomClosed(StatisticsListener direction);

  void onRemoteUserJoined(@NonNull RemoteUserInfo userInfo);

  void onRemoteUserLeft(@NonNull RemoteUserInfo userInfo);

  void onKickedOut(String reason);

  void onTransportReady(String trackId);

  void onLocalPublished(@NonNull List<QNTrackInfo> trackList);

  void onRemotePublished(@NonNull String userId, @NonNull List<QNTrackInfo> trackList);

  /**
   * Receives the raw media track together with the id of the user who published it.
   */
  void onRemoteTrackAdded(String remoteUserId, MediaStreamTrack mediaStreamTrack);

  void onLocalUnPublished(@NonNull List<QNTrackInfo> trackList);

  void onRemoteUnpublished(@NonNull String userId, @NonNull List<QNTrackInfo> trackList);

  void onMuteLocalTracks(@NonNull List<QNTrackInfo> trackList);

  void onRemoteUserMuted(@NonNull String userId, @NonNull List<QNTrackInfo> trackList);

  void onLocalPublishedFailed(@NonNull List<QNTrackInfo> trackList);

  void onSubscribed(@NonNull String userId, @NonNull List<QNTrackInfo> trackList);

  /**
   * Statistics of the remote users, one report per entry.
   */
  void onRemoteStatistics(List<QNStatisticsReport> qnStatisticsReportList);

  void onMessageReceived(List<QNCustomMessage> messageList);
}
