/*
 * Keeps the current lesson in LiveData; setLesson must run on the main thread, and observers then
 * receive the new lesson.
 */
package app.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.ixrorel.promise.beans.course.LessonBean;

public class LessonViewModel extends ViewModel {
    public MutableLiveData<LessonBean> lessonLiveData = new MutableLiveData<>();

    public LiveData<LessonBean> getLesson() {
        return lessonLiveData;
    }

    public void setLesson(LessonBean course) {
        lessonLiveData.setValue(course);
    }
}
