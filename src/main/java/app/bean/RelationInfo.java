/*
 * Gson-mapped relation group with a name and a list of child relations, plus a relationCode that
 * no annotation ties to a JSON key. Each ChildRelation carries its own id and name.
 */
package app.bean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class RelationInfo {
    @SerializedName("name")
    public String name;
    @SerializedName("childRelationList")
    public List<ChildRelation> childRelationList;
    /**
     * Stays at -1 until setRelationCode or the public field changes it, which lets callers tell an
     * unset value from a real 0.
     */
    public int relationCode = -1;

    public int getRelationCode() {
        return relationCode;
    }

    public void setRelationCode(int relationCode) {
        this.relationCode = relationCode;
    }

    public List<ChildRelation> getChildRelationList() {
        return childRelationList;
    }

    public void setChildRelationList(List<ChildRelation> childRelationList) {
        this.childRelationList = childRelationList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Non-static inner class, so creating one in code needs an enclosing RelationInfo, as in
     * info.new ChildRelation().
     */
    public class ChildRelation {
        @SerializedName("relationId")
        public int relationId;
        @SerializedName("name")
        public String name;

        public int getRelationId() {
            return relationId;
        }

        public void setRelationId(int relationId) {
            this.relationId = relationId;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
