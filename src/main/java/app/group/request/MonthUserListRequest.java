/*
 * Fetches monthly member task records as a map from Integer keys to DateTaskBean. parseBody
 * creates a new Gson from GsonProvider's builder each time and registers DateTaskMapAdapter for
 * that map type, so the adapter, not Gson's default map reading, decodes the data field.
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
 * 获取月度成员任务
 */
public class MonthUserListRequest extends BaseRequest<Map<Integer, DateTaskBean>> {

    public MonthUserListRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<Map<Integer, DateTaskBean>>>() {
        }.getType();
        // The adapter is matched only by the exact type Map<Integer, DateTaskBean>; changing the
        // key or value type here or in the class declaration would bypass it.
        response = GsonProvider.createBuilder()
                .registerTypeAdapter(new TypeToken<Map<Integer, DateTaskBean>>(){}.getType(), new DateTaskMapAdapter())
                .create()
                .fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/groupTask/recordMonthUserList";
    }


}
