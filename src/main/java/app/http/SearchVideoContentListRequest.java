package app.http;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.university.UniversityFeedBean;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 搜索视频列表
 */
public class SearchVideoContentListRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous subclass keeps the full nested generic type, so the body parses into a
        // paged list of UniversityFeedBean.
        Type type = new ri.a_2<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.b;
        response = gson.m(reader, type);
    }

    /**
     * authorize is handed straight to the base request.
     */
    public SearchVideoContentListRequest(boolean authorize) {
        super(authorize);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/searchVideoContentList";
    }
}
