package app.bean.task;

import com.google.gson.annotations.SerializedName;
import com.ixrorel.promise.beans.task.TaskBean;

import java.util.List;

/**
 * A task category with its tasks (search result row).
 */
public class TaskCategoryBean {
    @SerializedName("tasks")
    public List<TaskBean> tasks;

    public List<TaskBean> getTasks() {
        return tasks;
    }
}
