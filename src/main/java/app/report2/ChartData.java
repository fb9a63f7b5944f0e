/*
 * Gson-mapped description of one chart. Each JSON key binds to the public field of the same name
 * through @SerializedName, and the getters and setters only read and write those fields.
 */
package app.report2;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * 图表数据
 */
public class ChartData {
    /**
     * type is an int whose values are not given meaning here. A missing key leaves it 0.
     */
    @SerializedName("type")
    public int type;
    @SerializedName("title")
    public String title; // 标题
    /**
     * coordinateList, dataList and colors are separate lists, and nothing here checks that their
     * lengths match. Code pairing them by index must cope with a mismatch or with a null list when
     * a key is absent.
     */
    @SerializedName("coordinateList")
    public List<String> coordinateList;
    @SerializedName("dataList")
    public List<Integer> dataList;
    @SerializedName("colors")
    public List<String> colors;
    /**
     * total is kept as a String, exactly as given in the JSON, not as a number.
     */
    @SerializedName("total")
    public String total; // 总量

    public List<String> getColors() {
        return colors;
    }

    public List<String> getCoordinateList() {
        return coordinateList;
    }

    public String getTitle() {
        return title;
    }

    public String getTotal() {
        return total;
    }

    public int getType() {
        return type;
    }

    public List<Integer> getDataList() {
        return dataList;
    }

    public void setColors(List<String> colors) {
        this.colors = colors;
    }

    public void setCoordinateList(List<String> coordinateList) {
        this.coordinateList = coordinateList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDataList(List<Integer> dataList) {
        this.dataList = dataList;
    }
}
