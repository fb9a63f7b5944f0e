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
 * Callbacks the socket layer raises for reconnection, users, tracks, statistics and messages, plus
 * error reporting inherited from ErrorCallback.
 */
public interface TrackListener extends ErrorCallback {
  void onReconnecting();

  void onReconnected();

  void onStatisticsReport(QNStatisticsReport report);

  /**
   * The only member that registers a listener rather than receiving an event.
   */
  void setStatisticsListener(StatisticsListener statisticsListener);

  void onRemoteUserJoined(@NonNull RemoteUserInfo userInfo);

  void onRemoteUserLeft(@NonNull RemoteUserInfo userInfo);

  void onUserKicked(String userId);

  void onUserReconnected(String userId);

  void onLocalTracksPublished(@NonNull List<QNTrackInfo> trackList);

  void onRemoteTracksPublished(@NonNull String userId, @NonNull List<QNTrackInfo> trackList);

  /**
   * Receives the raw media track together with the id of the user who published it.
   */
  void onRemoteTrackSubscribed(String remoteUserId, MediaStreamTrack mediaStreamTrack);

  void onLocalTracksUnpublished(@NonNull List<QNTrackInfo> trackList);

  void onRemoteTracksUnpublished(@NonNull String userId, @NonNull List<QNTrackInfo> trackList);

  void onLocalTracksMuted(@NonNull List<QNTrackInfo> trackList);

  void onRemoteTracksMuted(@NonNull String userId, @NonNull List<QNTrackInfo> trackList);

  void onLocalTracksUnmuted(@NonNull List<QNTrackInfo> trackList);

  void onRemoteTracksUnmuted(@NonNull String userId, @NonNull List<QNTrackInfo> trackList);

  /**
   * Batch form of onStatisticsReport, with one report per entry.
   */
  void onStatisticsReports(List<QNStatisticsReport> qnStatisticsReportList);

  void onMessageReceived(List<QNCustomMessage> messageList);
}
