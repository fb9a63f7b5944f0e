/*
 * Holds the latest homework submission in LiveData for the fragments of one activity. setValue
 * must run on the main thread, and every active observer receives each update.
 */
package app.homework;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ixrorel.promise.beans.course.HomeworkSubmitBean;

public class HomeworkSubmitViewModel extends ViewModel {

    public MutableLiveData<HomeworkSubmitBean> submitResults;

    public HomeworkSubmitViewModel() {
        super();
        this.submitResults = new MutableLiveData<>();
    }

    public LiveData<HomeworkSubmitBean> getResult() {
        return submitResults;
    }

    public void setResult(HomeworkSubmitBean result) {
        this.submitResults.setValue(result);
    }

}
