package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s_2;

import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;

import java.util.List;

import app.hobby.ChildrenResult;

public class HobbyViewModel extends ViewModel {
    public s_2<HobbyBean> hobbyLiveData = new s_2<>();
    public s_2<ChildrenResult> resultLiveData = new s_2<>();
    public s_2<List<HobbyTaskBean>> tasksLiveData = new s_2<>();

    /**
     * Returns the field's own type rather than LiveData, so callers are not limited to reading.
     */
    public s_2<ChildrenResult> getResult() {
        return resultLiveData;
    }

    public LiveData<HobbyBean> getHobby() {
        return hobbyLiveData;
    }

    public s_2<List<HobbyTaskBean>> getTasks() {
        return tasksLiveData;
    }

    public void setHobby(HobbyBean hobby) {
        hobbyLiveData.q(hobby);
    }

    public void setTasks(List<HobbyTaskBean> tasks) {
        tasksLiveData.q(tasks);
    }

    /**
     * Every result posted from here is built with true as its second argument.
     */
    public void postChildren(List<HobbyChildBean> children) {
        resultLiveData.q(new ChildrenResult(children, true));
    }
}
