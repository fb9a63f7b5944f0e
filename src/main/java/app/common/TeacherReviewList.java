package app.common;

import app.request3.TeacherCommentRequest;

import com.ixrorel.promise.beans.group.TeacherReviewsBean;

import java.util.List;

/**
 * One shared, eagerly created list of teacher reviews. Unlike the poetry and review lists, its
 * requests are built with false.
 */
public class TeacherReviewList extends PagedListManager<TeacherReviewsBean, TeacherCommentRequest> {

    public static TeacherReviewList instance = new TeacherReviewList();

    public static TeacherReviewList getInstance() {
        return instance;
    }

    @Override
    public List<TeacherReviewsBean> getItems() {
        return items;
    }

    @Override
    public TeacherCommentRequest createRequest() {
        return new TeacherCommentRequest(false);
    }

}
