package app.lists;

import app.http.SearchVideoContentListRequest;
import app.params.BaseRequest;

/**
 * Search result tab for videos: the article tab's list, paged through the video search.
 */
public class ReportListFragment extends ArticleListFragment {

    @Override
    public BaseRequest newSearchRequest() {
        return new SearchVideoContentListRequest(true);
    }

    @Override
    public String getPageTitle() {
        return "视频";
    }
}
