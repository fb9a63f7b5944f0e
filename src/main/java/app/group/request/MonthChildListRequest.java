/*
 * Fetches a member's own monthly task records as a map from Integer keys to DateTaskBean.
 * parseBody builds a fresh Gson from GsonProvider's builder on every call and registers
 * DateTaskMapAdapter for the map type, so the data field is read by that adapter instead of Gson's
 * default map handling.
 */
package app.group.request;

import app.feed.json.DateTaskMapAdapter;
import app.json.GsonProvider;
import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.DateTaskBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * 获取成员自己的月度任务记录
 */
public class MonthChildListRequest extends BaseRequest<Map<Integer, DateTaskBean>> {

    public MonthChildListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Map<Integer, DateTaskBean>>>() {
        }.getType();
        // The registered type must be exactly Map<Integer, DateTaskBean>, matching the argument
        // inside ResponseBean, for Gson to use the adapter on the data field.
        response = GsonProvider.createBuilder()
                .registerTypeAdapter(new TypeToken<Map<Integer, DateTaskBean>>(){}.getType(), new DateTaskMapAdapter())
                .create()
                .fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/groupTask/recordMonthChildList";
    }


}
