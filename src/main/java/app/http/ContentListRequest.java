/*
 * Fetches a page of content items and parses them with the shared GsonUtils Gson into a
 * ResponseBean that wraps a ResponseDataBean of UniversityFeedBean. No filtering follows, unlike
 * the course group list request, which has the same result type.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ContentListRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>> {

    public ContentListRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/contentList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The nested generic type is captured so Gson builds UniversityFeedBean elements in the
        // data's list.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
