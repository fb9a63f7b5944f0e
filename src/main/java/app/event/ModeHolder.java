/*
 * Holds one int mode; MODE_0 and MODE_1 are the named values, but the constructor and setMode
 * accept any int.
 */
package app.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ModeHolder {
  public static final int MODE_0 = 0;
  public static final int MODE_1 = 1;
  public int mode;

  public ModeHolder(int mode) {
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  @Retention(RetentionPolicy.SOURCE)
  public @interface ModeType {
  }
}
