/*
 * Gson-mapped record that pairs a child's details with a creation timestamp, each field bound to
 * the JSON key named in its annotation.
 */
package app.bean;

import com.ixrorel.promise.library.bean.ChildBean;
import com.ixrorel.promise.library.bean.ChildDetailBean;

import com.google.gson.annotations.SerializedName;

public class ChildRecord {
    @SerializedName("childResponse")
    public ChildDetailBean childResponse;
    @SerializedName("createTime")
    public long createTime;

    /**
     * Returns the stored ChildDetailBean typed as ChildBean, so callers that need detail-only
     * members must read the field directly or cast.
     */
    public ChildBean getChildResponse() {
        return childResponse;
    }

    public void setChildResponse(ChildDetailBean childResponse) {
        this.childResponse = childResponse;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
