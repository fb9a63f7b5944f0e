package app.http;

import app.gson.GsonHolder;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Lists favorite content as UniversityFeedBean items. It parses the same way as the other content
 * lists and filters nothing.
 */
public class FavoriteContentListRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>>{

    public FavoriteContentListRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new a_2<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.b;
        response = GsonHolder.gson.m(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/getFavoriteContentList";
    }
}
