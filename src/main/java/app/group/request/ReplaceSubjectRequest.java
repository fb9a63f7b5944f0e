/*
 * Replaces a subject and parses the reply's data as a TutorialsBean; CreateGroupSubjectRequest
 * extends this class with another endpoint.
 */
package app.group.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.TutorialsBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class ReplaceSubjectRequest extends BaseRequest<TutorialsBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken captures ResponseBean of TutorialsBean, so the data field is built as a
        // TutorialsBean.
        Type type = new TypeToken<ResponseBean<TutorialsBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public ReplaceSubjectRequest(boolean isUserToken) {
        super(isUserToken);
    }

    @Override
    public String getEndpoint() {
        return "/group/subject/replaceSubject";
    }
}
