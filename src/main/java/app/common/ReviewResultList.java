package app.common;

import app.request.ReviewUpdateRequest;

import com.ixrorel.promise.beans.task.ReviewResultBean;

import java.util.List;

/**
 * One shared, eagerly created list of review results. Page requests are built with the flag set to
 * true.
 */
public class ReviewResultList extends PagedListManager<ReviewResultBean, ReviewUpdateRequest> {

    public static ReviewResultList instance = new ReviewResultList();

    public static ReviewResultList getInstance() {
        return instance;
    }

    @Override
    public List<ReviewResultBean> getItems() {
        return items;
    }

    @Override
    public ReviewUpdateRequest createRequest() {
        return new ReviewUpdateRequest(true);
    }

}
