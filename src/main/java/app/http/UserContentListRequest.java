/*
 * Fetches the user content list and parses it with the shared GsonUtils Gson into a ResponseBean
 * that wraps a ResponseDataBean of UniversityFeedBean, returning the result as parsed.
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

public class UserContentListRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>> {

    public UserContentListRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/userContentList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The captured nested type makes Gson build each list element as a UniversityFeedBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
