/*
 * Plain holder of a title, a detail string and an integer position, with no JSON mapping.
 */
package app.bean;

public class TitledEntry {
    public String title;
    public String detail;
    public int position;

    /**
     * Takes position between title and detail, which differs from the field order; swapping the
     * two strings compiles without error.
     */
    public TitledEntry(String title, int position, String detail) {
        this.title = title;
        this.position = position;
        this.detail = detail;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
