package app.bean.task;

import com.ixrorel.promise.beans.task.DefaultTaskBean;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * A category with its id, name and tasks. It has the same fields as NamedTaskCategoryBean, except that its
 * tasks are DefaultTaskBean rather than TaskBean.
 */
public class DefaultCategoryBean {

    @SerializedName(value = "categoryId")
    public int categoryId;
    @SerializedName(value = "name")
    public String name;
    @SerializedName(value = "tasks")
    public List<DefaultTaskBean> tasks;

    public int getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public List<DefaultTaskBean> getTasks() {
        return tasks;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTasks(List<DefaultTaskBean> tasks) {
        this.tasks = tasks;
    }
}
