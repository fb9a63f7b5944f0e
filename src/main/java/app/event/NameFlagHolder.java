/*
 * Pairs a name with a boolean flag, both set in the constructor and read through getters only.
 */
package app.event;

public class NameFlagHolder {
  public String name;
  public boolean flag;

  public NameFlagHolder(String name, boolean flag) {
    this.name = name;
    this.flag = flag;
  }

  public String getName() {
    return name;
  }

  public boolean isFlag() {
    return flag;
  }
}
