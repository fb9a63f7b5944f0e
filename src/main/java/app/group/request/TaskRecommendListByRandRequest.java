/*
 * Fetches a random set of recommended tasks. Its only constructor takes a Context and passes it to
 * the superclass. parseBody decodes the reply into a ResponseBean whose data is a plain List of
 * SearchTaskBean.
 */
package app.group.request;

import android.content.Context;

import app.task.SearchTaskBean;
import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 搜索推荐任务
 */
public class TaskRecommendListByRandRequest extends BaseRequest<List<SearchTaskBean>> {

    public TaskRecommendListByRandRequest(Context context) {
        super(context);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps the element type, so entries are built as SearchTaskBean.
        Type type = new TypeToken<ResponseBean<List<SearchTaskBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/task/taskRecommendListByRand";
    }


}
