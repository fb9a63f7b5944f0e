/*
 * Fetches collection content as a ResponseBean wrapping a ResponseDataBean of
 * UniversityFeedVideoBean; the constructor flag goes to BaseRequest unchanged.
 */
package app.request;

import com.ixrorel.promise.beans.university.UniversityFeedVideoBean;

import app.net.BaseRequest;
import app.response.ResponseDataBean;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class CollectionContentRequest extends BaseRequest<ResponseDataBean<UniversityFeedVideoBean>> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic levels are captured so each entry becomes a UniversityFeedVideoBean.
        Type paramType = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedVideoBean>>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public CollectionContentRequest(boolean header) {
        // The flag is forwarded to BaseRequest unchanged.
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/cms/collection/getCollectionContentList";
    }
}
