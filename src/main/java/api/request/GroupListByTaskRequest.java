/*
 * Requests the group list for a task from a group path rather than a promise path. parseBody
 * decodes the reply into a ResponseBean of a paged ResponseDataBean of HobbyBean and assigns it to
 * the inherited response field.
 */
package api.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.hobby.HobbyBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * @描述 根据任务获取小组列表
 */
public class GroupListByTaskRequest extends BaseRequest<ResponseDataBean<HobbyBean>> {
   public GroupListByTaskRequest(boolean isRunInBackground) {
      super(isRunInBackground);
   }

   @Override
   public void parseBody(Reader body) throws Exception {
      Type responseType = new TypeToken<ResponseBean<ResponseDataBean<HobbyBean>>>() {
      }.getType();
      // If the body holds no JSON at all, Gson returns null, and response is left null.
      response = GsonUtils.gson.fromJson(body, responseType);
   }

   @Override
   public String getEndpoint() {
      return "/group/app/getGroupListByTaskId";
   }
}
