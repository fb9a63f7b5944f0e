package app.common;

import app.request3.TeacherCommentRequest;

import com.ixrorel.promise.beans.group.TeacherReviewsBean;

import java.util.List;

import app.bean.ContentDraft;

/**
 * One shared, eagerly created upload queue for teacher review drafts. Unlike the poetry and review queues, its
 * requests are built with false.
 */
public class TeacherReviewList extends UploadManager<TeacherReviewsBean, TeacherCommentRequest> {

    public static TeacherReviewList instance = new TeacherReviewList();

    public static TeacherReviewList getInstance() {
        return instance;
    }

    @Override
    public List<ContentDraft> getFailedTasks() {
        return failedTasks;
    }

    @Override
    public TeacherCommentRequest newRequest() {
        return new TeacherCommentRequest(false);
    }

}
