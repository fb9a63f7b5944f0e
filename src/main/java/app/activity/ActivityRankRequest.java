/*
 * Declares the activity ranking request, whose body is parsed into a ResponseBean of
 * TaskRankingResult through the static GsonUtils.gson instance.
 */
package app.activity;

import app.activity2.TaskRankingResult;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ActivityRankRequest extends BaseRequest<TaskRankingResult> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<TaskRankingResult>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    /**
     * This is the only constructor, so every caller must choose hasResult, which is passed
     * straight to BaseRequest.
     */
    public ActivityRankRequest(boolean hasResult) {
        super(hasResult);
    }

    @Override
    public String getEndpoint() {
        return "/activity/activity/getActivityRank";
    }

}
