/*
 * Holds a fixed int id and a text that starts null and can be set later.
 */
package app.event;

public class TextHolder {
  public String text;
  public final int id;

  public TextHolder(int id) {
    this.id = id;
  }

  public String getText() {
    return text;
  }

  public int getId() {
    return id;
  }

  public void setText(String text) {
    this.text = text;
  }
}
