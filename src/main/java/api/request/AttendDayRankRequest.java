/*
 * Describes one endpoint for BaseRequest. getEndpoint supplies the path, and parseBody turns the
 * reply body into a ResponseBean wrapping a paged ResponseDataBean of TaskRankingChildBean, which
 * it stores in the inherited response field.
 */
package api.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.task.TaskRankingChildBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * @描述 签到天数排行榜
 */
public class AttendDayRankRequest extends BaseRequest<ResponseDataBean<TaskRankingChildBean>> {
   public AttendDayRankRequest(boolean isRunInBackground) {
      super(isRunInBackground);
   }

   @Override
   public void parseBody(Reader body) throws Exception {
      // The anonymous TypeToken subclass keeps the full nested generic type that Gson needs to
      // build TaskRankingChildBean items; a plain class literal would lose the type arguments.
      Type responseType = new TypeToken<ResponseBean<ResponseDataBean<TaskRankingChildBean>>>() {
      }.getType();
      response = GsonUtils.gson.fromJson(body, responseType);
   }

   @Override
   public String getEndpoint() {
      return "/promise/personTaskDetail/getAttendDayRank";
   }
}
