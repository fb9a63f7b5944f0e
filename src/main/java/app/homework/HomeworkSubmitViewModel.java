package app.homework;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s_2;

import com.ixrorel.promise.beans.course.HomeworkSubmitBean;

/**
 * Holds the latest homework submission. The detail and record fragments both observe it.
 */
public class HomeworkSubmitViewModel extends ViewModel {

    public s_2<HomeworkSubmitBean> submitResults;

    public HomeworkSubmitViewModel() {
        super();
        this.submitResults = new s_2<>();
    }

    public LiveData<HomeworkSubmitBean> getResult() {
        return submitResults;
    }

    public void setResult(HomeworkSubmitBean result) {
        this.submitResults.q(result);
    }

}
