/*
 * Holds one feed entry parsed by Gson: a feed id, a child id, an int business id and a content
 * payload.
 */
package app.bean;

import com.google.gson.annotations.SerializedName;

public class FeedItemBean {

    @SerializedName("feedId")
    public String feedId;

    @SerializedName("childId")
    public String childId;

    @SerializedName("businessId")
    public int businessId;

    /**
     * Declared as Object, so Gson fills it with its generic form of the JSON value, such as a map
     * for an object, a list for an array or a Double for a number. Callers must cast or convert it
     * themselves.
     */
    @SerializedName("content")
    public Object content;

    public int getBusinessId() {
        return businessId;
    }

    public String getChildId() {
        return childId;
    }

    public Object getContent() {
        return content;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setBusinessId(int businessId) {
        this.businessId = businessId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public void setContent(Object content) {
        this.content = content;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }
}
