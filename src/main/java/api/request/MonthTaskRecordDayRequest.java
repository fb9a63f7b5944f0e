/*
 * Loads the month-view task records as a map from Integer keys to DateTaskBean. Unlike the other
 * requests, parseBody builds its own Gson from GsonProvider.createBuilder() with
 * DateTaskMapAdapter registered for that map type, then decodes the ResponseBean with it.
 */
package api.request;

import app.feed.json.DateTaskMapAdapter;
import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.DateTaskBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.Map;

/**
 * @描述 月视图下的任务记录
 */
public class MonthTaskRecordDayRequest extends BaseRequest<Map<Integer, DateTaskBean>> {
   public MonthTaskRecordDayRequest(boolean isRunInBackground) {
      super(isRunInBackground);
   }

   @Override
   public void parseBody(Reader body) throws Exception {
      Type responseType = new TypeToken<ResponseBean<Map<Integer, DateTaskBean>>>() {
      }.getType();

      // Gson picks adapters by exact type, so the registered token must match the map type inside
      // ResponseBean exactly. A new Gson instance is built on every parse.
      response = GsonProvider.createBuilder().registerTypeAdapter(new TypeToken<Map<Integer, DateTaskBean>>() {
      }.getType(), new DateTaskMapAdapter())
              .create().fromJson(body, responseType);
   }

   @Override
   public String getEndpoint() {
      return "/promise/personTaskDetail/getMonthTaskRecordDay";
   }
}
