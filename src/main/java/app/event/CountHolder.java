/*
 * Wraps one int count; the field is public, so it can still change.
 */
package app.event;

public class CountHolder {

  public int count;

  public CountHolder(int count) {
    this.count = count;
  }

  public int getCount() {
    return count;
  }

}
