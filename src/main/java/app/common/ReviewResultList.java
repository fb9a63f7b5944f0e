package app.common;

import app.request.ReviewUpdateRequest;

import com.ixrorel.promise.beans.task.ReviewResultBean;

import java.util.List;

import app.bean.ContentDraft;

/**
 * One shared, eagerly created upload queue for check-in drafts. Their requests are built with the flag set to
 * true.
 */
public class ReviewResultList extends UploadManager<ReviewResultBean, ReviewUpdateRequest> {

    public static ReviewResultList instance = new ReviewResultList();

    public static ReviewResultList getInstance() {
        return instance;
    }

    @Override
    public List<ContentDraft> getFailedTasks() {
        return failedTasks;
    }

    @Override
    public ReviewUpdateRequest newRequest() {
        return new ReviewUpdateRequest(true);
    }

}
