package api.request;

import app.codec.JsonCodec;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.university.UniversityFeedBean;
import ri.a_2;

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
      Type responseType = new a_2<ResponseBean<ResponseDataBean<UniversityFeedBean>>>() {
      }.b;
      response = JsonCodec.GSON.m(body, responseType);
   }

   @Override
   public String getEndpoint() {
      // Lives under /group/app, not /promise, yet decodes into the same paged UniversityFeedBean
      // as UniversityTaskRelationRequest.
      return "/group/app/getTaskContentRelationByGroup";
   }
}
