/*
 * Holds one selectable child entry, built either around a full child detail object or from just an
 * id and a name, and hasNoChild tells the two kinds apart.
 */
package app.bean;

import com.ixrorel.promise.library.bean.ChildDetailBean;

public class ChildChoice {
    public int id;
    public String name;

    // 孩子
    public ChildDetailBean child;

    public ChildChoice(ChildDetailBean child) {
        this.child = child;
    }

    public ChildChoice(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * True for entries built from an id and name, and also when null was passed in or child was
     * later cleared through the public field.
     */
    public boolean hasNoChild() {
        return child == null;
    }

    public ChildDetailBean getChild() {
        return child;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
