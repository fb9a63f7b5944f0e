/*
 * Pairs an int code with a title, both fixed after construction and read through getters.
 */
package app.event;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TitleHolder {
  public int code;
  public String title;

  public TitleHolder(int code, String title) {
    this.code = code;
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public int getCode() {
    return code;
  }

  /**
   * Named code values 1 and 2 for the code field.
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface TitleType {
    int TYPE_ONE = 1;
    int TYPE_TWO = 2;
  }
}
