/*
 * Gson-mapped record that holds a business id, a collection id, a user id and a view time, each
 * bound to the JSON key of the same name. Keys missing from the JSON leave the field at 0 or null.
 */
package app.collect;

import com.google.gson.annotations.SerializedName;

public class CollectionRecord {

    @SerializedName("businessId")
    public int businessId;
    /**
     * collectionId is a String here but a long in WatchRecord, so values from the two classes
     * cannot be compared without conversion.
     */
    @SerializedName("collectionId")
    public String collectionId;
    @SerializedName("userId")
    public String userId;
    @SerializedName("viewTime")
    public long viewTime;

    public int getBusinessId() {
        return businessId;
    }

    public String getCollectionId() {
        return collectionId;
    }

    public String getUserId() {
        return userId;
    }

    public long getViewTime() {
        return viewTime;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setCollectionId(String collectionId) {
        this.collectionId = collectionId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setViewTime(long viewTime) {
        this.viewTime = viewTime;
    }
}
