/*
 * Pairs a display name with an integer count, both set through the constructor and freely
 * changeable afterwards.
 */
package app.activity2;

public class CountedName {

    public String name;

    public int count;

    /**
     * The count comes before the name in the argument order.
     */
    public CountedName(int count, String name) {
        this.count = count;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
