/*
 * Requests a re-score from the personTask againScore endpoint and reads the reply as a
 * ResponseBean wrapping a ReviewResultBean, stored in the response field inherited from
 * BaseRequest.
 */
package app.request;

import com.ixrorel.promise.beans.task.ReviewResultBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class AgainScoreRequest extends BaseRequest<ReviewResultBean> {

    /**
     * The encrypt flag is left to the caller and passed straight to BaseRequest.
     */
    public AgainScoreRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the full generic type, which a plain class
        // literal would lose to erasure.
        Type type = new TypeToken<ResponseBean<ReviewResultBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }


    @Override
    public String getEndpoint() {
        return "/promise/personTask/againScore";
    }
}
