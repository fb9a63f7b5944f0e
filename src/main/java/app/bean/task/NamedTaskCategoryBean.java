/*
 * Gson-mapped task category holding an id, a display name and its TaskBean list, with plain
 * accessors that store and return values without checks.
 */
package app.bean.task;

import com.ixrorel.promise.beans.task.TaskBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class NamedTaskCategoryBean {
    @SerializedName(value = "categoryId")
    public int categoryId;
    @SerializedName(value = "name")
    public String name;
    /**
     * Stays null, not empty, when the tasks key is missing, so callers must check it before
     * iterating.
     */
    @SerializedName(value = "tasks")
    public List<TaskBean> tasks;

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public List<TaskBean> getTasks() {
        return tasks;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTasks(List<TaskBean> tasks) {
        this.tasks = tasks;
    }

}
