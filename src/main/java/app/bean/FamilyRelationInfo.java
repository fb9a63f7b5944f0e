/*
 * Gson-mapped wrapper for one integer read from the familyRelation key, which stays 0 when the key
 * is absent.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class FamilyRelationInfo {

    @SerializedName("familyRelation")
    public int familyRelation;

    public int getFamilyRelation() {
        return familyRelation;
    }

    public void setFamilyRelation(int familyRelation) {
        this.familyRelation = familyRelation;
    }
}
