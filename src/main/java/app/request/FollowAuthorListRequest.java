/*
 * Fetches followed authors from the cms getFollowAuthorList endpoint and parses them into a
 * ResponseBean wrapping a ResponseDataBean of UniversityAuthorBean.
 */
package app.request;

import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class FollowAuthorListRequest extends BaseRequest<ResponseDataBean<UniversityAuthorBean>> {

    /**
     * The encrypt flag comes from the caller and is handed unchanged to BaseRequest.
     */
    public FollowAuthorListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UniversityAuthorBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        // Unlike most endpoints here, this path sits under /cms/app rather than /promise.
        return "/cms/app/getFollowAuthorList";
    }
}
