/*
 * Request for the data-center list endpoint. parseBody reads the JSON with a Gson from
 * GsonProvider into a ResponseBean wrapping SignInStats, and stores it in the inherited response
 * field.
 */
package app.request2;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.report2.SignInStats;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class DataCenterListRequest extends BaseRequest<SignInStats> {


    /**
     * The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson can build
     * SignInStats.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        // 获取 ResponseBean 具体数据类型
        Type type = new TypeToken<ResponseBean<SignInStats>>() {
        }.getType();
        // 解析内容
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/dataCenter/getList";
    }
}
