/*
 * Gets content linked to a specific task from a task path, decoded as a ResponseBean of paged
 * UniversityFeedBean. GroupTaskRelationRequest returns the same type from its group path. Two
 * constructors, one taking the background flag and one taking a Context, pass their argument on to
 * BaseRequest.
 */
package api.request;

import android.content.Context;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * @描述 获取特定任务的育儿大学内容
 */
public class UniversityTaskRelationRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>> {
    public UniversityTaskRelationRequest(boolean isRunInBackground) {
        super(isRunInBackground);
    }

    public UniversityTaskRelationRequest(Context context) {
        super(context);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // This uses the same nested token as GroupTaskRelationRequest, so both requests produce
        // values of the same type.
        Type responseType = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, responseType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/task/getTaskContentRelationByTask";
    }
}
