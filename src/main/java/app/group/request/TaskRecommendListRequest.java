/*
 * Fetches the recommended task list. parseBody decodes the reply into a ResponseBean that wraps a
 * ResponseDataBean of SearchTaskBean entries, stored in the inherited response field.
 */
package app.group.request;

import app.task.SearchTaskBean;
import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import app.util.GsonUtils;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 推荐任务列表查询
 */
public class TaskRecommendListRequest extends BaseRequest<ResponseDataBean<SearchTaskBean>> {

    public TaskRecommendListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic layers are captured here, so Gson builds each entry as a SearchTaskBean.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<SearchTaskBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/task/taskRecommendList";
    }


}
