/*
 * Adds an extra string under the "ci" key to a ChatMessage and serializes the whole object to JSON
 * in toString.
 */
package app.chat;

import app.json.GsonProvider;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

/**
 * Extends the raw ChatMessage type, so T is not tied to the body, which the constructor takes as
 * Object.
 */
public class ExtendedChatMessage<T> extends ChatMessage {

  // 附加信息
  @SerializedName("ci")
  public String extra;

  public ExtendedChatMessage(String thread, int messageType, String groupId, String extra, Object body) {
    super(thread, messageType, groupId, body);
    this.extra = extra;
  }

  public String getExtra() {
    return extra;
  }

  public void setExtra(String extra) {
    this.extra = extra;
  }

  @NonNull
  @Override
  public String toString() {
    return GsonProvider.createGson().toJson(this);
  }
}
