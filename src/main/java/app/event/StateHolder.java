/*
 * Pairs an int state with an enabled flag, both changeable through setters.
 */
package app.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class StateHolder {
  public int state;
  public boolean enabled;

  public StateHolder(int state, boolean enabled) {
    this.state = state;
    this.enabled = enabled;
  }

  public int getState() {
    return state;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public void setState(int state) {
    this.state = state;
  }

  /**
   * Named state values 1 and 2; nothing in this class checks that state is one of them.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface StateType {
    int STATE_ONE = 1;
    int STATE_TWO = 2;
  }
}
