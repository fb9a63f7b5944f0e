/*
 * Keeps one shared upload manager for hobby content, whose inherited queue uploads each draft's
 * media and then submits the draft as an UpdateGroupDescriptionRequest.
 */
package app.common;

import com.ixrorel.promise.beans.hobby.HobbyBean;

import app.bean.ContentDraft;
import app.group.request.UpdateGroupDescriptionRequest;

import java.util.List;

public class HobbyUploadManager extends UploadManager<HobbyBean, UpdateGroupDescriptionRequest> {

    /**
     * Created when the class loads, and getInstance returns it, so all callers share one queue and
     * one listener list.
     */
    public static HobbyUploadManager instance = new HobbyUploadManager();

    public static HobbyUploadManager getInstance() {
        return instance;
    }

    @Override
    public UpdateGroupDescriptionRequest newRequest() {
        // Builds a new request for each task, so headers from one draft never carry over to the
        // next.
        return new UpdateGroupDescriptionRequest(false);
    }

    @Override
    public List<ContentDraft> getFailedTasks() {
        return super.getFailedTasks();
    }
}
