/*
 * Keeps one shared upload manager for homework submissions, whose inherited queue uploads each
 * draft's media and then sends the draft as a GroupHomeworkSubmitRequest.
 */
package app.common;

import com.ixrorel.promise.beans.course.HomeworkSubmitBean;

import app.api.GroupHomeworkSubmitRequest;
import app.bean.ContentDraft;

import java.util.List;

public class HomeworkUploadManager extends UploadManager<HomeworkSubmitBean, GroupHomeworkSubmitRequest> {

    /**
     * Created when the class loads, and getInstance returns it, so all callers share one queue and
     * one listener list.
     */
    public static HomeworkUploadManager instance = new HomeworkUploadManager();

    public static HomeworkUploadManager getInstance() {
        return instance;
    }

    @Override
    public GroupHomeworkSubmitRequest newRequest() {
        // Builds a new request for each task, so headers from one draft never carry over to the
        // next.
        return new GroupHomeworkSubmitRequest();
    }

    @Override
    public List<ContentDraft> getFailedTasks() {
        return super.getFailedTasks();
    }
}
