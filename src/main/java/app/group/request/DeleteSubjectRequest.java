/*
 * Deletes a subject and parses a reply whose data is a Boolean.
 */
package app.group.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class DeleteSubjectRequest extends BaseRequest<Boolean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The captured generic type lets Gson map a JSON true or false straight into the Boolean
        // data field.
        Type type = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public DeleteSubjectRequest(boolean isUserToken) {
        super(isUserToken);
    }

    @Override
    public String getEndpoint() {
        return "/group/subject/deleteSubject";
    }
}
