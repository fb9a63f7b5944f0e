/*
 * Marks a span of text by start and end positions, with an enabled flag. It has no Gson
 * annotations and is built through its two constructors.
 */
package app.bean;

public class TextRangeBean {

    /**
     * 起始位置
     */
    public int start;

    /**
     * 截止位置
     */
    public int end;

    /**
     * 文字内容
     */
    public String text;

    public boolean enabled;

    /**
     * This constructor leaves end at 0 and enabled false. For example, new TextRangeBean("ab", 3)
     * gives start 3 and end 0 until setEnd is called.
     */
    public TextRangeBean(String text, int start) {
        this.text = text;
        this.start = start;
    }

    public TextRangeBean(String text, int start, int end, boolean enabled) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.enabled = enabled;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public String getText() {
        return text;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
