package app.chat;

import app.json.GsonProvider;

import h.i0_2;

import ni.c_2;

/**
 * Adds the "ci" extra to the ChatMessage keys. The body is passed through as an untyped Object.
 */
public class ExtendedChatMessage<T> extends ChatMessage {

  // 附加信息
  @c_2("ci")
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

  @i0_2
  @Override
  public String toString() {
    return GsonProvider.createGson().z(this);
  }
}
