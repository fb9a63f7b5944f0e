/*
 * Fetches the detail of one content item from the content-info endpoint and parses its data into a
 * ContentNormalDetailBean inside a ResponseBean, using the shared GsonUtils Gson and leaving the
 * result unchanged.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.university.ContentNormalDetailBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ContentDetailRequest extends BaseRequest<ContentNormalDetailBean>{

    public ContentDetailRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/contentInfo";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The generic type captured here decides which bean class Gson fills for the data field.
        Type type = new TypeToken<ResponseBean<ContentNormalDetailBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
