/*
 * Represents a subscribed remote track. It attaches a WebRTC track to the audio or video sink
 * inherited from TrackBase, follows remote pause, resume and close, and reports the first decoded
 * video frame. Two static helpers turn a collection of consumers into JSON arrays of track ids, or
 * of ids, kinds and RTP parameters. Equality and hashing use both the inherited mTrackId and the
 * separate trackId field.
 */
package com.qiniu.droid.rtc.socket;

import androidx.annotation.NonNull;

import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.qos.ErrorReporter;
import com.qiniu.droid.rtc.qos.Reportable;
import com.qiniu.droid.rtc.renderer.video.VideoRenderer;
import com.qiniu.droid.rtc.util.HashUtils;
import com.qiniu.droid.rtc.util.JsonUtils;

import java.util.Collection;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.webrtc.AudioTrack;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class TrackConsumer extends TrackBase implements Reportable, VideoRenderer.FrameCallback {
  /**
   * Separate from the inherited mTrackId; set by setTrackId and read by getTrackId2, equals and
   * hashCode.
   */
  private String trackId;
  private boolean closed;
  private boolean paused = false;
  /**
   * RTP parameters emitted as rtpparams by toJsonArrayWithRtpParams; cleared on release.
   */
  private JSONObject trackInfoJson;
  private MediaStreamTrack mediaTrack = null;

  public static JSONArray toJsonArray(Collection<TrackConsumer> trackList) {
    JSONArray result = new JSONArray();
    Iterator<TrackConsumer> iterator = trackList.iterator();
    while (iterator.hasNext()) {
      TrackConsumer trackConsumer = iterator.next();
      JSONObject track = new JSONObject();
      JsonUtils.put(track, "trackid", trackConsumer.getTrackId());
      result.put(track);
    }
    return result;
  }

  public static JSONArray toJsonArrayWithRtpParams(Collection<TrackConsumer> trackList) {
    JSONArray result = new JSONArray();
    Iterator<TrackConsumer> iterator = trackList.iterator();
    while (iterator.hasNext()) {
      TrackConsumer trackConsumer = iterator.next();
      JSONObject track = new JSONObject();
      JsonUtils.put(track, "trackid", trackConsumer.getTrackId());
      // Kind is written in lower case, e.g. VIDEO becomes video.
      JsonUtils.put(track, "kind", trackConsumer.getTrackKind().name().toLowerCase());
      JsonUtils.put(track, "rtpparams", trackConsumer.getTrackInfoJson());
      result.put(track);
    }

    return result;
  }

  /**
   * The track kind must already be set, since it picks the cast and the sink; a kind that is
   * neither video nor audio attaches nothing. Clearing closed lets a consumer closed earlier be
   * bound and closed again.
   */
  public void bindTrack(@NonNull MediaStreamTrack mediaTrack) {
    this.mediaTrack = mediaTrack;
    closed = false;
    if (QNTrackKind.VIDEO.equals(getTrackKind())) {
      ((VideoTrack) this.mediaTrack).addSink(getVideoSink());
      // Registers this consumer, so onFrameDecoded fires from the video sink.
      getVideoSink().setFrameCallback(this);
    } else if (QNTrackKind.AUDIO.equals(getTrackKind())) {
      ((AudioTrack) this.mediaTrack).addSink(getAudioSink());
    }
  }

  public void close() {
    Logging.d("Consumer", "close()");
    // Only the first call releases; remoteClose shares the same closed flag, so whichever comes
    // first does the release.
    if (this.closed) {
      return;
    }
    this.closed = true;
    release();
  }

  /**
   * Equality needs a non-null mTrackId. trackId must match as well, two null trackIds counting as
   * equal.
   */
  @Override
  public boolean equals(Object object) {
    if (mTrackId == null) {
      return false;
    }
    if (!(object instanceof TrackConsumer)) {
      return false;
    }
    boolean idEqual = mTrackId.equals(((TrackConsumer) object).mTrackId);
    if (trackId == null) {
      return idEqual && ((TrackConsumer) object).trackId == null;
    }
    return idEqual && trackId.equals(((TrackConsumer) object).trackId);
  }

  public String getTrackId2() {
    return trackId;
  }

  public void remoteClose() {
    Logging.d("Consumer", "remoteClose()");
    if (this.closed) {
      return;
    }
    this.closed = true;
    release();
  }

  public void remotePause() {
    Logging.d("Consumer", "remotePause()");
    // Does nothing after close or when already paused; otherwise sets muted and disables the track
    // if one is bound.
    if (this.closed || this.paused) {
      return;
    }
    this.paused = true;
    setMuted(true);
    if (mediaTrack != null) {
      mediaTrack.setEnabled(false);
    }
  }

  public void remoteResume() {
    Logging.d("Consumer", "remoteResume()");
    // Mirrors remotePause: it acts only on an open, paused consumer.
    if (this.closed || !this.paused) {
      return;
    }
    this.paused = false;
    setMuted(false);
    if (mediaTrack != null) {
      mediaTrack.setEnabled(true);
    }
  }

  @Override
  public int hashCode() {
    // Combines the same two fields that equals compares, so equal consumers hash alike.
    int hash = HashUtils.hash(23, mTrackId);
    return HashUtils.hash(hash, trackId);
  }

  @Override
  public void release() {
    super.release();
    trackInfoJson = null;
    // Only drops the reference; the WebRTC track is not disposed here.
    if (mediaTrack != null) {
      mediaTrack = null;
    }
  }

  public JSONObject getTrackInfoJson() {
    return trackInfoJson;
  }

  @Override
  public String toString() {
    return "[ userId : " + mUserId + ", trackId: " + mTrackId + ", mute: " + isMuted() + "]";
  }

  public void setTrackId(final String trackId) {
    this.trackId = trackId;
  }

  @Override
  public void onFrameDecoded() {
    // Reports the id from getTrackId, not the trackId field.
    ErrorReporter.getInstance().recordFirstFrameDecoded(getTrackId());
    Logging.i("Consumer", "onFrame recordFirstFrameDecoded");
  }

  public void setTrackInfoJson(JSONObject trackInfoJson) {
    this.trackInfoJson = trackInfoJson;
  }

  @Override
  public JSONObject toReportJson() {
    JSONObject result = new JSONObject();
    JsonUtils.put(result, "track_id", getTrackId());
    return result;
  }
}
