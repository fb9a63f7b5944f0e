package app.bean;

public class FeedItemBean {

    @ni.c_2("feedId")
    public String feedId;

    @ni.c_2("childId")
    public String childId;

    /**
     * businessId is an int, while feedId and childId are strings.
     */
    @ni.c_2("businessId")
    public int businessId;

    /**
     * content is a plain Object, so callers must check its runtime type before casting.
     */
    @ni.c_2("content")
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
