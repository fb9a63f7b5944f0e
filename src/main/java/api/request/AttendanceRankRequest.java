/*
 * Matches AttendDayRankRequest except for the path. parseBody decodes the reply into a
 * ResponseBean of a paged ResponseDataBean of TaskRankingChildBean with the shared GsonUtils.gson
 * and stores it in the inherited response field.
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
 * @描述 签到排行榜
 */
public class AttendanceRankRequest extends BaseRequest<ResponseDataBean<TaskRankingChildBean>> {
   public AttendanceRankRequest(boolean isRunInBackground) {
      super(isRunInBackground);
   }

   @Override
   public void parseBody(Reader body) throws Exception {
      Type responseType = new TypeToken<ResponseBean<ResponseDataBean<TaskRankingChildBean>>>() {
      }.getType();
      // parseBody checks no result code itself, so the decoded bean becomes the response whether
      // or not the call succeeded.
      response = GsonUtils.gson.fromJson(body, responseType);
   }

   @Override
   public String getEndpoint() {
      return "/promise/personTaskDetail/getAttendanceRank";
   }
}
