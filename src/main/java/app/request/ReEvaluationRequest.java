/*
 * Asks the evaluation reGetEvaluation endpoint for an evaluation again and parses the reply as a
 * ResponseBean holding an EvaluationBean.
 */
package app.request;

import com.ixrorel.promise.library.bean.EvaluationBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * BaseRequest's no-argument constructor is used because none is declared here.
 */
public class ReEvaluationRequest extends BaseRequest<EvaluationBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<EvaluationBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/evaluation/reGetEvaluation";
    }
}
