/*
 * Sends a content search to /cms/app/searchContentList and parses the reply from the stream into a
 * ResponseBean that wraps a ResponseDataBean of UniversityFeedBean items, kept in the inherited
 * response field.
 */
package app.http;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.university.UniversityFeedBean;

import java.io.Reader;
import java.lang.reflect.Type;
import com.google.gson.reflect.TypeToken;

/**
 * 搜索
 */
public class SearchContentListRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.getType();
        response = gson.fromJson(reader, type);
    }

    /**
     * authorize is handed to BaseRequest unchanged.
     */
    public SearchContentListRequest(boolean authorize) {
        super(authorize);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/searchContentList";
    }
}
