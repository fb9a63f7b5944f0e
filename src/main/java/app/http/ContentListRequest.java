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
 * Fetches a page of UniversityFeedBean items and keeps them as parsed, with none filtered out as
 * CourseGroupListRequest does.
 */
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
        Type type = new a_2<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.b;
        response = GsonHolder.gson.m(reader, type);
    }
}
