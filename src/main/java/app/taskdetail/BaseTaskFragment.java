/*
 * Declares a fragment base that must accept an updated task bean.
 */
package app.taskdetail;

import com.ixrorel.promise.beans.task.TaskBean;
import app.fragment.BaseFragment;

public abstract class BaseTaskFragment extends BaseFragment {
    public abstract void onTaskUpdated(TaskBean taskBean);
}
