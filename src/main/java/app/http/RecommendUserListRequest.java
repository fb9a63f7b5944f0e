package app.http;

import app.gson.GsonHolder;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.university.UniversityAuthorBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;

/**
 * Fetches recommended authors; the data is a plain ArrayList, not a paged ResponseDataBean.
 */
public class RecommendUserListRequest extends BaseRequest<ArrayList<UniversityAuthorBean>> {

    public RecommendUserListRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/cms/app/recommendUserList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new a_2<ResponseBean<ArrayList<UniversityAuthorBean>>>() {
        }.b;
        response = GsonHolder.gson.m(reader, type);
    }


}
