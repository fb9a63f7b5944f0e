/*
 * Sends an update to the personTaskExecutionRecord update endpoint. The reply is parsed as a
 * ResponseBean of ReviewResultBean, the same reply type AgainScoreRequest reads.
 */
package app.request;

import com.ixrorel.promise.beans.task.ReviewResultBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ReviewUpdateRequest extends BaseRequest<ReviewResultBean> {

    /**
     * The caller decides the encrypt flag, and it is forwarded to BaseRequest without change.
     */
    public ReviewUpdateRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ReviewResultBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }


    @Override
    public String getEndpoint() {
        return "/promise/personTaskExecutionRecord/update";
    }
}
