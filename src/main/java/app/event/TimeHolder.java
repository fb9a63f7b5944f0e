/*
 * Wraps one long time value with a getter and setter.
 */
package app.event;

public class TimeHolder {
  public long time;

  public TimeHolder(long time) {
    this.time = time;
  }

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }
}
