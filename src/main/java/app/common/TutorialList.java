package app.common;

import app.group.request.ReplaceSubjectRequest;

import com.ixrorel.promise.beans.TutorialsBean;

import java.util.List;

/**
 * One shared, eagerly created list of tutorials. Page requests are built with the flag false.
 */
public class TutorialList extends PagedListManager<TutorialsBean, ReplaceSubjectRequest> {

    public static TutorialList instance = new TutorialList();

    public static TutorialList getInstance() {
        return instance;
    }

    @Override
    public List<TutorialsBean> getItems() {
        return items;
    }

    @Override
    public ReplaceSubjectRequest createRequest() {
        return new ReplaceSubjectRequest(false);
    }
}
