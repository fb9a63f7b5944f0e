package app.bean;

/**
 * One text value that stays null until set.
 */
public class RightTextBean {

    @ni.c_2("rightText")
    public String rightText;

    public String getRightText() {
        return rightText;
    }

    public void setRightText(String rightText) {
        this.rightText = rightText;
    }
}
