package app.bean;

/**
 * A single int type that reads 0 when never set.
 */
public class TypeBean {

    @ni.c_2("type")
    public int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
