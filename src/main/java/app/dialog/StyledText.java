/*
 * Holds one piece of dialog text plus optional styling, and the builders treat size 0 and color 0
 * as unset, keeping the view's default or their own fallback. Each constructor fills the fields
 * from left to right and leaves the rest at false or 0.
 */
package app.dialog;

/*
* 定义一个窗口的消息对象；
* */
public class StyledText {
    public String text;        // 窗口消息的文本内容；
    public boolean bold;       // 窗口消息是否加粗；
    /**
     * Only values above 0 are applied, so 0 or a negative size keeps the default.
     */
    public float size;         // 窗口消息的文字字体大小；
    /**
     * 0 is the unset marker, so a color whose int value is 0 cannot be requested.
     */
    public int color;          // 窗口消息的文字颜色；

    public StyledText(String text) {
        this.text = text;
    }

    public StyledText(String text, boolean bold) {
        this.text = text;
        this.bold = bold;
    }

    public StyledText(String text, boolean bold, float size) {
        this.text = text;
        this.bold = bold;
        this.size = size;
    }

    public StyledText(String text, boolean bold, float size, int color) {
        this.text = text;
        this.bold = bold;
        this.size = size;
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public String getText() {
        return text;
    }

    public float getSize() {
        return size;
    }

    public boolean isBold() {
        return bold;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSize(float size) {
        this.size = size;
    }
}
