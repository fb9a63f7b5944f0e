/*
 * Reads a task from /promise/task/get and decodes it as a TaskSyncBean; TaskBeanRequest and
 * TaskDetailRequest use the same path with other bean types.
 */
package api.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.task.TaskSyncBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class TaskSyncRequest extends BaseRequest<TaskSyncBean> {
   public TaskSyncRequest(boolean isRunInBackground) {
      super(isRunInBackground);
   }

   @Override
   public void parseBody(Reader body) throws Exception {
      Type responseType = new TypeToken<ResponseBean<TaskSyncBean>>() {
      }.getType();
      // The shared GsonUtils.gson maps only the fields that TaskSyncBean declares.
      response = GsonUtils.gson.fromJson(body, responseType);
   }

   @Override
   public String getEndpoint() {
      return "/promise/task/get";
   }
}
