/*
 * Gson-mapped holder that pairs a ChildBean from the childResponse key with a ContentBean from the
 * content key; either field stays null when its key is absent.
 */
package app.bean.task;

import com.ixrorel.promise.library.bean.ChildBean;

import com.google.gson.annotations.SerializedName;

public class ChildTaskBean {

    @SerializedName(value = "childResponse")
    public ChildBean childResponse;
    @SerializedName(value = "content")
    public ContentBean content;

    public ChildBean getChildResponse() {
        return childResponse;
    }

    public ContentBean getContent() {
        return content;
    }

    public void setChildResponse(ChildBean childResponse) {
        this.childResponse = childResponse;
    }

    public void setContent(ContentBean content) {
        this.content = content;
    }

    /**
     * Non-static inner class, so code outside this bean must create it through an instance, as
     * childTask.new ContentBean().
     */
    public class ContentBean {
        @SerializedName(value = "name")
        public String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
