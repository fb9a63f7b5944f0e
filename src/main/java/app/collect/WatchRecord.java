/*
 * Gson-mapped progress entry that holds a child id, a collection id, a content id, a finish value
 * and a watch progress, each bound to the JSON key of the same name. The getters and setters only
 * expose the public fields, and absent keys leave them at 0 or null.
 */
package app.collect;

import com.google.gson.annotations.SerializedName;

public class WatchRecord {

    @SerializedName("childId")
    public String childId;
    @SerializedName("collectionId")
    public long collectionId;
    @SerializedName("contentId")
    public String contentId;
    /**
     * finish is an int rather than a boolean, so the JSON must carry a number here, and a JSON
     * true or false fails to parse.
     */
    @SerializedName("finish")
    public int finish;
    @SerializedName("watchProgress")
    public long watchProgress;

    public String getChildId() {
        return childId;
    }

    public long getCollectionId() {
        return collectionId;
    }

    public String getContentId() {
        return contentId;
    }

    public int getFinish() {
        return finish;
    }

    public long getWatchProgress() {
        return watchProgress;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setCollectionId(long collectionId) {
        this.collectionId = collectionId;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setFinish(int finish) {
        this.finish = finish;
    }

    public void setWatchProgress(long watchProgress) {
        this.watchProgress = watchProgress;
    }
}
