/*
 * Requests a user's content list; the reply is read into a ResponseBean wrapping a
 * ResponseDataBean of UniversityFeedBean items, using the shared GsonUtils instance.
 */
package app.account;

import app.net.BaseRequest;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.university.UniversityFeedBean;

import java.io.Reader;
import java.lang.reflect.Type;

public class UniversityFeedRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>> {


    public UniversityFeedRequest(boolean needUserToken) {
        super(needUserToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic layers must appear in the TypeToken, or Gson would leave the inner data as
        // untyped maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/userContentList";
    }

}
