/*
 * Pairs an int code with a label string, both changeable through setters.
 */
package app.event;

public class LabelHolder {
    public int code;
    /**
     * The constructor does not fall back to this; a caller wanting it passes it as code.
     */
    public static final int DEFAULT_CODE = 100;
    public String label;

    public LabelHolder(int code, String label) {
        this.code = code;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public int getCode() {
        return code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
