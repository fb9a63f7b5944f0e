package task;

import com.ixrorel.promise.beans.task.DefaultTaskBean;

import java.util.List;

public interface TaskDataSource {

    /**
     * Takes the task out of the selection; addTaskAt below puts one in.
     */
    void removeTaskAt(int position, DefaultTaskBean bean);

    List<DefaultTaskBean> getTasks();

    void addTaskAt(int position, DefaultTaskBean bean);

}
