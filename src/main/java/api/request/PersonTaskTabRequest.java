/*
 * Fetches the tab categories as a List of TabBean, decoded with the shared GsonUtils.gson into a
 * ResponseBean and stored in the inherited response field.
 */
package api.request;

import app.bean.task.TabBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取Tab分类列表
 */
public class PersonTaskTabRequest extends BaseRequest<List<TabBean>> {
    public PersonTaskTabRequest(boolean isRunInBackground) {
        super(isRunInBackground);
    }

    @Override
    public void parseBody(Reader body) throws Exception {
        // There is no paging wrapper here: data is the list itself.
        Type responseType = new TypeToken<ResponseBean<List<TabBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(body, responseType);
    }

    @Override
    public String getEndpoint() {
        return "/promise/personTaskDetail/getTab";
    }
}
