/*
 * Exposes the selected activity and the hobby's task list as LiveData, and records the current
 * hobby child in a static field.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ixrorel.promise.beans.active.ActiveBean;
import com.ixrorel.promise.beans.hobby.HobbyChildBean;
import com.ixrorel.promise.beans.hobby.HobbyTaskBean;

import java.util.List;

public class HobbyDetailViewModel extends ViewModel {
    public final MutableLiveData<ActiveBean> activeLiveData;
    public final MutableLiveData<List<HobbyTaskBean>> hobbyTasksLiveData;
    /**
     * Static, so every instance shares it and it outlives any single ViewModel;
     * setCurrentHobbyChild on one instance changes it for all.
     */
    public static HobbyChildBean currentHobbyChild;

    public HobbyDetailViewModel() {
        activeLiveData = new MutableLiveData<>();
        hobbyTasksLiveData = new MutableLiveData<>();
    }

    public LiveData<ActiveBean> getActiveLiveData() {
        return activeLiveData;
    }

    public MutableLiveData<List<HobbyTaskBean>> getHobbyTasksLiveData() {
        return hobbyTasksLiveData;
    }

    public void setCurrentHobbyChild(HobbyChildBean hobbyChildBean) {
        currentHobbyChild = hobbyChildBean;
    }

    public void setActive(ActiveBean activeBean) {
        // setValue must run on the main thread and notifies active observers at once with the new
        // value.
        activeLiveData.setValue(activeBean);
    }

    public void setHobbyTasks(List<HobbyTaskBean> hobbyTasks) {
        hobbyTasksLiveData.setValue(hobbyTasks);
    }
}
