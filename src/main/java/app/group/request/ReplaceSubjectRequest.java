package app.group.request;

import app.json.GsonUtil;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.TutorialsBean;

import java.io.Reader;
import java.lang.reflect.Type;

import ri.a_2;

/**
 * CreateGroupSubjectRequest extends this class and overrides both parseBody and getEndpoint, so it
 * shares only the constructor and the result type.
 */
public class ReplaceSubjectRequest extends BaseRequest<TutorialsBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new a_2<ResponseBean<TutorialsBean>>() {
        }.b;
        response = GsonUtil.gson.m(reader, type);
    }

    public ReplaceSubjectRequest(boolean isUserToken) {
        super(isUserToken);
    }

    @Override
    public String getEndpoint() {
        return "/group/subject/replaceSubject";
    }
}
