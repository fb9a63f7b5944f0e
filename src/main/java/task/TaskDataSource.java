package task;

import com.ixrorel.promise.beans.task.DefaultTaskBean;

import java.util.List;

public interface TaskDataSource {

    /**
     * Replaces the task at position; addTaskAt below inserts one instead.
     */
    void setTaskAt(int position, DefaultTaskBean bean);

    List<DefaultTaskBean> getTasks();

    void addTaskAt(int position, DefaultTaskBean bean);

}
