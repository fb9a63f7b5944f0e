/*
 * Wraps a local WebRTC track and the source feeding it for publishing. The constructor picks the
 * kind from the track's kind string, attaches video tracks to the inherited video sink, and takes
 * the starting muted state from whether the track is enabled. pause and resume flip that state on
 * both the base class and the track. close releases once, disposing the track and the producer
 * side of the source, and the JSON helpers build the local publish entry, mute and id messages,
 * and a QoS report.
 */
package com.qiniu.droid.rtc.socket;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.qiniu.droid.rtc.QNTrackKind;
import com.qiniu.droid.rtc.QNVideoFormat;
import com.qiniu.droid.rtc.qos.Reportable;
import com.qiniu.droid.rtc.source.TrackSource;
import com.qiniu.droid.rtc.source.VideoTrackSource;
import com.qiniu.droid.rtc.util.HashUtils;
import com.qiniu.droid.rtc.util.JsonUtils;

import org.json.JSONObject;
import org.webrtc.Logging;
import org.webrtc.MediaStreamTrack;
import org.webrtc.VideoTrack;

public class TrackProducer extends TrackBase implements Reportable {
  private String localId;
  /**
   * Local pause state; each change also goes to the base class through setMuted, so the two stay
   * in step.
   */
  private boolean muted;
  private boolean closed;
  private TrackSource sourceInfo;
  private MediaStreamTrack mediaTrack;
  private int bitrate;

  public TrackProducer(String localId, @NonNull MediaStreamTrack mediaTrack, @NonNull TrackSource sourceInfo) {
    this.localId = localId;
    this.mediaTrack = mediaTrack;
    this.sourceInfo = sourceInfo;
    // A track that starts disabled makes the producer start paused.
    this.muted = !this.mediaTrack.enabled();
    this.closed = false;
    // Any kind other than audio is treated as video and cast to VideoTrack.
    if (this.mediaTrack.kind().equals("audio")) {
      setTrackKind(QNTrackKind.AUDIO);
    } else {
      setTrackKind(QNTrackKind.VIDEO);
      ((VideoTrack) this.mediaTrack).addSink(getVideoSink());
    }

    // Copies the starting state into the base class, so its muted flag matches isPaused.
    setMuted(isPaused());
  }

  public void setBitrate(final int bitrate) {
    this.bitrate = bitrate;
  }

  @Override
  public boolean equals(Object object) {
    // Identity rests on localId alone; a producer with a null localId is never equal to any
    // object.
    if (localId == null) {
      return false;
    }
    if (!(object instanceof TrackProducer)) {
      return false;
    }

    return localId.equals(((TrackProducer) object).localId);
  }

  public void close() {
    Logging.d("Producer", "close()");
    if (this.closed) {
      return;
    }
    this.closed = true;
    release();
  }

  public String getLocalId() {
    return localId;
  }

  public boolean isPaused() {
    return muted;
  }

  public boolean pause() {
    Logging.d("Producer", "pause()");
    // Returns false only when closed; an already paused producer returns true without touching the
    // track.
    if (this.closed) {
      Logging.e("Producer", "pause() | Producer closed");
      return false;
    }
    if (this.muted) {
      Logging.d("Producer", "pause() | skip, already paused");
      return true;
    }
    this.muted = true;
    setMuted(true);
    this.mediaTrack.setEnabled(false);
    return isPaused();
  }

  public boolean resume() {
    Logging.d("Producer", "resume()");
    // Same contract as pause: false when closed, true when already running or after resuming.
    if (this.closed) {
      Logging.d("Producer", "resume() | Producer closed");
      return false;
    }
    if (!this.muted) {
      Logging.d("Producer", "pause() | skip, already resumed");
      return true;
    }
    this.muted = false;
    setMuted(false);
    this.mediaTrack.setEnabled(true);

    return !isPaused();
  }

  public MediaStreamTrack getMediaTrack() {
    return mediaTrack;
  }

  @Override
  public int hashCode() {
    // Hashes localId only, matching equals.
    return HashUtils.hash(23, localId);
  }

  public JSONObject toJsonForLocal() {
    JSONObject json = new JSONObject();
    JsonUtils.put(json, "localid", getLocalId());
    JsonUtils.put(json, "kind", getTrackKind().name().toLowerCase());
    JsonUtils.put(json, "master", isMaster());
    if (!TextUtils.isEmpty(getTag())) {
      JsonUtils.put(json, "tag", getTag());
    }
    // Integer division by 1000, e.g. 1500000 gives kbps 1500 and 999 gives 0; a zero or negative
    // bitrate leaves kbps out.
    if (getBitrate() > 0) {
      JsonUtils.put(json, "kbps", getBitrate() / 1000);
    }
    JsonUtils.put(json, "muted", isPaused());
    return json;
  }

  /**
   * Disposes the track and releases the source in producer mode. close keeps this from running
   * twice through that path.
   */
  @Override
  public void release() {
    super.release();
    if (mediaTrack != null) {
      mediaTrack.dispose();
    }

    if (sourceInfo != null) {
      sourceInfo.dispose(TrackSource.SourceMode.PRODUCER);
    }
  }

  public JSONObject toJsonForTrackMute() {
    JSONObject json = new JSONObject();
    JsonUtils.put(json, "trackid", getTrackId());
    JsonUtils.put(json, "muted", isPaused());
    return json;
  }

  public JSONObject toJsonForTrackId() {
    JSONObject json = new JSONObject();
    JsonUtils.put(json, "trackid", getTrackId());
    return json;
  }

  public int getBitrate() {
    return bitrate;
  }

  public boolean isClosed() {
    return closed;
  }

  public TrackSource getSourceInfo() {
    return sourceInfo;
  }

  @Override
  public JSONObject toReportJson() {
    JSONObject jsonObject = new JSONObject();
    JsonUtils.put(jsonObject, "local_id", getLocalId());
    JsonUtils.put(jsonObject, "track_id", getTrackId());
    JsonUtils.put(jsonObject, "muted", isPaused());
    JsonUtils.put(jsonObject, "kind", getTrackKind().name().toLowerCase());
    // source_type is added only when a source is present.
    if (sourceInfo != null) {
      JsonUtils.put(jsonObject, "source_type", sourceInfo.getSourceType().name());
    }
    if (!TextUtils.isEmpty(getTag())) {
      JsonUtils.put(jsonObject, "tag", getTag());
    }
    if (getBitrate() > 0) {
      JsonUtils.put(jsonObject, "kbps", getBitrate() / 1000);
    }
    JsonUtils.put(jsonObject, "master", isMaster());
    // Encoded width and height are added only for video tracks fed by a VideoTrackSource that has
    // a format.
    if (isVideo() && (sourceInfo instanceof VideoTrackSource)) {
      QNVideoFormat format = ((VideoTrackSource) sourceInfo).getVideoFormat();
      if (format != null) {
        JsonUtils.put(jsonObject, "encode_video_width", format.width);
        JsonUtils.put(jsonObject, "encode_video_height", format.height);
      }
    }

    return jsonObject;
  }
}
