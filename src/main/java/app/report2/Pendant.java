package app.report2;

import ni.c_2;

/**
 * Holds a name and a cover image; both fields stay null until set.
 */
public class Pendant {

    @c_2("name")
    public String name; // 名称
    @c_2("cover")
    public String cover; // 图片封面

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setName(String name) {
        this.name = name;
    }
}
