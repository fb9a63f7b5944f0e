/*
 * Holds a hobby, its task list and a children result as LiveData for the UI; the setters publish
 * values and must run on the main thread.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;

import java.util.List;

import app.hobby.ChildrenResult;

public class HobbyViewModel extends ViewModel {
    public MutableLiveData<HobbyBean> hobbyLiveData = new MutableLiveData<>();
    public MutableLiveData<ChildrenResult> resultLiveData = new MutableLiveData<>();
    public MutableLiveData<List<HobbyTaskBean>> tasksLiveData = new MutableLiveData<>();

    public MutableLiveData<ChildrenResult> getResult() {
        return resultLiveData;
    }

    /**
     * Returned as read-only LiveData, while getResult and getTasks return the mutable objects, so
     * callers can set those two directly.
     */
    public LiveData<HobbyBean> getHobby() {
        return hobbyLiveData;
    }

    public MutableLiveData<List<HobbyTaskBean>> getTasks() {
        return tasksLiveData;
    }

    public void setHobby(HobbyBean hobby) {
        hobbyLiveData.setValue(hobby);
    }

    public void setTasks(List<HobbyTaskBean> tasks) {
        tasksLiveData.setValue(tasks);
    }

    public void postChildren(List<HobbyChildBean> children) {
        // Each call wraps the list in a new ChildrenResult with the flag true, so observers get a
        // new object even for the same list.
        resultLiveData.setValue(new ChildrenResult(children, true));
    }
}
