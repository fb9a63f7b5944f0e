/*
 * Wraps one page of a cursor-paged list response. T fixes the element type of list. Because of
 * type erasure, Gson needs the full generic type, for example through a TypeToken, to build T
 * objects instead of generic maps. Besides the page data, it can carry the current user's own
 * ranking record in activityUserRecordResponse.
 */
package app.activity2;

import com.ixrorel.promise.beans.task.TaskRankingChildBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class PageResult<T> {

    @SerializedName("count")
    public int count;
    /**
     * A long, so the server's cursor value fits without overflowing an int; it is sent back to
     * fetch the next page.
     */
    @SerializedName("cursor")
    public long cursor;
    /**
     * False on the last page, and also when the key is missing, because the boolean default is
     * false.
     */
    @SerializedName("hasMore")
    public boolean hasMore;
    @SerializedName("limit")
    public int limit;
    @SerializedName("list")
    public List<T> list;
    /**
     * Kept apart from list, so the user's own record is available even when it is not on this
     * page.
     */
    @SerializedName("activityUserRecordResponse")
    public TaskRankingChildBean activityUserRecordResponse;
    @SerializedName("total")
    public int total;

    public int getCount() {
        return count;
    }

    public long getCursor() {
        return cursor;
    }

    public int getLimit() {
        return limit;
    }

    public List<T> getList() {
        return list;
    }

    public TaskRankingChildBean getActivityUserRecordResponse() {
        return activityUserRecordResponse;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Uses the boolean "is" prefix, which is why it is not named getHasMore.
     */
    public boolean isHasMore() {
        return hasMore;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCursor(long cursor) {
        this.cursor = cursor;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setActivityUserRecordResponse(TaskRankingChildBean activityUserRecordResponse) {
        this.activityUserRecordResponse = activityUserRecordResponse;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
