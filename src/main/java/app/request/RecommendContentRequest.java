/*
 * Fetches recommended content from /cms/app/getRecommendContent and parses the paged reply into a
 * ResponseBean whose data is a ResponseDataBean of UniversityFeedVideoBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class RecommendContentRequest extends BaseRequest<ResponseDataBean<UniversityFeedVideoBean>> {

    public RecommendContentRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/getRecommendContent";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The nested TypeToken keeps the element type so each list entry is built as a
        // UniversityFeedVideoBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedVideoBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
