/*
 * Declares a request that parses its JSON body into a ResponseBean holding a list of
 * ActivityRecordBean and names its server path.
 */
package app.activity;

import app.bean.ActivityRecordBean;
import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取活动关卡列表
 */
public class ActivityChildListRequest extends BaseRequest<List<ActivityRecordBean>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the nested generic type that erasure would drop,
        // so Gson builds each list element as ActivityRecordBean.
        Type type = new TypeToken<ResponseBean<List<ActivityRecordBean>>>() {
        }.getType();
        response = GsonProvider.createGson().fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/activity/activity/getActivityChild";
    }
}
