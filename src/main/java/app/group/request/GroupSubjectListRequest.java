/*
 * Lists a group's subjects as a ResponseDataBean of TutorialsBean inside the usual envelope.
 */
package app.group.request;

import android.content.Context;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.TutorialsBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class GroupSubjectListRequest extends BaseRequest<ResponseDataBean<TutorialsBean>> {


    /**
     * Two constructors pass either a token flag or a Context to BaseRequest; parsing and endpoint
     * are the same for both.
     */
    public GroupSubjectListRequest(boolean isUserToken) {
        super(isUserToken);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic layers are captured, so the content arrives typed as TutorialsBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<TutorialsBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }


    public GroupSubjectListRequest(Context context) {
        super(context);
    }

    @Override
    public String getEndpoint() {
        return "/group/subject/getGroupSubjectList";
    }
}
