/*
 * Gson-mapped pendant item holding a name and a cover string through plain accessors; SignInStats
 * carries a list of these.
 */
package app.report2;

import com.google.gson.annotations.SerializedName;

public class Pendant {

    @SerializedName("name")
    public String name; // 名称
    @SerializedName("cover")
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
