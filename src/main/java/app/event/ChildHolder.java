/*
 * Pairs an integer type, named TYPE_0 to TYPE_4, with an optional ChildDetailBean.
 */
package app.event;

import com.ixrorel.promise.library.bean.ChildDetailBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChildHolder {
  /**
   * Named values for type; the constructors and setType accept any int.
   */
  public static final int TYPE_0 = 0;
  public static final int TYPE_1 = 1;
  public static final int TYPE_2 = 2;
  public static final int TYPE_3 = 3;
  public static final int TYPE_4 = 4;
  public ChildDetailBean child;
  public int type;

  @Retention(RetentionPolicy.SOURCE)
  public @interface ChildType {
  }

  public ChildHolder(int type, ChildDetailBean child) {
    this.type = type;
    this.child = child;
  }

  /**
   * Leaves child null until setChild is called.
   */
  public ChildHolder(@ChildHolder.ChildType int type) {
    this.type = type;
  }

  public ChildDetailBean getChild() {
    return child;
  }

  public int getType() {
    return type;
  }

  public void setChild(ChildDetailBean child) {
    this.child = child;
  }

  public void setType(int type) {
    this.type = type;
  }
}
