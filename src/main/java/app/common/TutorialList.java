package app.common;

import app.group.request.ReplaceSubjectRequest;

import com.ixrorel.promise.beans.TutorialsBean;

import java.util.List;

import app.bean.ContentDraft;

/**
 * One shared, eagerly created upload queue for tutorial drafts. Requests are built with the flag false.
 */
public class TutorialList extends UploadManager<TutorialsBean, ReplaceSubjectRequest> {

    public static TutorialList instance = new TutorialList();

    public static TutorialList getInstance() {
        return instance;
    }

    @Override
    public List<ContentDraft> getFailedTasks() {
        return failedTasks;
    }

    @Override
    public ReplaceSubjectRequest newRequest() {
        return new ReplaceSubjectRequest(false);
    }
}
