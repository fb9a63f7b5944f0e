/*
 * Request for the data-center percent endpoint. parseBody reads the JSON with a Gson from
 * GsonProvider into a ResponseBean wrapping a list of ProgressSample, and stores it in the
 * inherited response field.
 */
package app.request2;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.report2.ProgressSample;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class DataCenterPercentRequest extends BaseRequest<List<ProgressSample>> {


    /**
     * The anonymous TypeToken subclass keeps both generic levels at runtime, so Gson builds
     * ProgressSample elements.
     */
    @Override
    public void parseBody(Reader reader) throws Exception {
        // 获取 ResponseBean 具体数据类型
        Type type = new TypeToken<ResponseBean<List<ProgressSample>>>() {
        }.getType();
        // 解析内容
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/dataCenter/getPercent";
    }
}
