package api.request;

import app.codec.JsonCodec;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.task.TaskSyncBean;
import ri.a_2;

import java.io.Reader;
import java.lang.reflect.Type;

public class TaskSyncRequest extends BaseRequest<TaskSyncBean> {
   public TaskSyncRequest(boolean isRunInBackground) {
      super(isRunInBackground);
   }

   @Override
   public void parseBody(Reader body) throws Exception {
      Type responseType = new a_2<ResponseBean<TaskSyncBean>>() {
      }.b;
      response = JsonCodec.GSON.m(body, responseType);
   }

   @Override
   public String getEndpoint() {
      // TaskDetailRequest and TaskBeanRequest call this same path but decode the body as
      // DefaultTaskBean and TaskBean instead of TaskSyncBean.
      return "/promise/task/get";
   }
}
