/*
 * Gson-mapped summary of a user's child families: a list of family entries, a total count and two
 * integer flags, each read from the JSON key in its annotation.
 */
package app.bean;

import com.ixrorel.promise.library.bean.CoverBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class FamilyInfo {

    // 孩子家庭列表
    @SerializedName("childFamilyList")
    public List<CoverBean> childFamilyList;
    // 一共有多少家庭
    @SerializedName("familyCount")
    public int familyCount;
    /**
     * Kept as plain ints rather than booleans, and left at 0 when the key is missing.
     */
    @SerializedName("isRoot")
    public int isRoot;
    @SerializedName("isNewApply")
    public int isNewApply;

    public int getFamilyCount() {
        return familyCount;
    }

    public void setFamilyCount(int familyCount) {
        this.familyCount = familyCount;
    }

    public int getIsRoot() {
        return isRoot;
    }

    public void setIsRoot(int isRoot) {
        this.isRoot = isRoot;
    }

    public int getIsNewApply() {
        return isNewApply;
    }

    public void setIsNewApply(int isNewApply) {
        this.isNewApply = isNewApply;
    }

    public List<CoverBean> getChildFamilyList() {
        return childFamilyList;
    }

    public void setChildFamilyList(List<CoverBean> childFamilyList) {
        this.childFamilyList = childFamilyList;
    }
}
