/*
 * Requests the /promise/moment/get endpoint and parses the body as a ResponseBean holding a
 * HomeworkSubmitBean. The caller chooses whether the request is encrypted.
 */
package app.api;

import app.net.BaseRequest;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.course.HomeworkSubmitBean;

import java.io.Reader;

public class MomentGetRequest extends BaseRequest<HomeworkSubmitBean> {
    public MomentGetRequest(boolean isEncrypt) {
        super(isEncrypt);
    }

    @Override
    public String getEndpoint() {
        return "/promise/moment/get";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        response = BaseRequest.gson.fromJson(reader, new TypeToken<ResponseBean<HomeworkSubmitBean>>() {
        }.getType());
    }
}
