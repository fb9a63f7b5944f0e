/*
 * Asks the group path for content tied to a task and decodes it into a ResponseBean of a paged
 * ResponseDataBean of UniversityFeedBean. UniversityTaskRelationRequest returns the same result
 * type but reads from a task path.
 */
package api.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * @描述 根据任务获取相关小组信息
 */
public class GroupTaskRelationRequest extends BaseRequest<ResponseDataBean<UniversityFeedBean>> {
   public GroupTaskRelationRequest(boolean isRunInBackground) {
      super(isRunInBackground);
   }

   @Override
   public void parseBody(Reader body) throws Exception {
      Type responseType = new TypeToken<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
      }.getType();
      // The parsed bean replaces whatever the inherited response field held before.
      response = GsonUtils.gson.fromJson(body, responseType);
   }

   @Override
   public String getEndpoint() {
      return "/group/app/getTaskContentRelationByGroup";
   }
}
