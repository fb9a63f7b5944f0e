package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.s_2;

import com.ixrorel.promise.beans.course.LessonBean;

public class LessonViewModel extends ViewModel {
    /**
     * Public and mutable, so getLesson's LiveData return type does not stop other code writing to
     * it.
     */
    public s_2<LessonBean> lessonLiveData = new s_2<>();

    public LiveData<LessonBean> getLesson() {
        return lessonLiveData;
    }

    public void setLesson(LessonBean course) {
        lessonLiveData.q(course);
    }
}
