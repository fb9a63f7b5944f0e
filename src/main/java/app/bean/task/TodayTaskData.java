package app.bean.task;

import com.google.gson.annotations.SerializedName;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;

import java.util.List;

/**
 * Today's tasks of a group: the group's own tasks and the hobby tasks the child chose.
 */
public class TodayTaskData {
    @SerializedName("tasks")
    public List<HobbyTaskBean> tasks;
    @SerializedName("hobbyTasks")
    public List<HobbyTaskBean> hobbyTasks;

    public List<HobbyTaskBean> getTasks() {
        return tasks;
    }

    public List<HobbyTaskBean> getHobbyTasks() {
        return hobbyTasks;
    }
}
