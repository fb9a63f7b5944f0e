package app.task;

import com.google.gson.annotations.SerializedName;
import com.ixrorel.promise.beans.task.TaskBean;

/**
 * A task found by search or recommended: the task, how many people use it, and a description.
 */
public class SearchTaskBean {
    @SerializedName("task")
    public TaskBean task;
    @SerializedName("useCount")
    public int useCount;
    @SerializedName("description")
    public String description;

    public TaskBean getTask() {
        return task;
    }

    public int getUseCount() {
        return useCount;
    }

    public String getDescription() {
        return description;
    }
}
