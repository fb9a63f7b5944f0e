/*
 * Fetches the score ranking, decoded into a ResponseBean of a paged ResponseDataBean of
 * TaskRankingChildBean. This is the same result type as the two attendance rankings; only the path
 * differs.
 */
package api.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.task.TaskRankingChildBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 获取积分排行榜
 */
public class ScoreRankRequest extends BaseRequest<ResponseDataBean<TaskRankingChildBean>> {

    public ScoreRankRequest(boolean isRunInBackground) {
        super(isRunInBackground);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        Type responseType = new TypeToken<ResponseBean<ResponseDataBean<TaskRankingChildBean>>>() {
        }.getType();
        // The bean is stored without inspecting its result code or data, so callers decide how to
        // handle a failure.
        response = GsonUtils.gson.fromJson(body, responseType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/personTaskDetail/getScoreRank";
    }
}
