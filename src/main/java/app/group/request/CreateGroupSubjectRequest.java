/*
 * Creates a group subject by reusing ReplaceSubjectRequest with its own endpoint, parsing the
 * reply's data as a TutorialsBean.
 */
package app.group.request;

import app.util.GsonUtils;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.TutorialsBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class CreateGroupSubjectRequest extends ReplaceSubjectRequest {

    /**
     * This override repeats the parent's parsing of a TutorialsBean envelope, so only getEndpoint
     * differs from ReplaceSubjectRequest.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<TutorialsBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public CreateGroupSubjectRequest(boolean isUserToken) {
        super(isUserToken);
    }

    @Override
    public String getEndpoint() {
        return "/group/subject/createGroupSubject";
    }
}
