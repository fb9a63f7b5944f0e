/*
 * Fetches the favorite content list and parses the reply with the shared GsonUtils Gson into a
 * ResponseBean that wraps a ResponseDataBean of UniversityFeedBean, with no further changes.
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

public class FavoriteContentListRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>>{

    public FavoriteContentListRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The captured nested type lets Gson build each list element as a UniversityFeedBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/getFavoriteContentList";
    }
}
