/*
 * Sends the skip evaluation call and reads a ResponseBean typed with Void, so no data payload is
 * used; BaseRequest's no-argument constructor applies.
 */
package app.request;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 跳过评价
 */
public class SkipEvaluationRequest extends BaseRequest<Void> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type paramType = new TypeToken<ResponseBean<Void>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/evaluation/skipEvaluation";
    }
}
