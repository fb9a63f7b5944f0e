/*
 * Retrieves the latest messages as a plain List of ChildTaskBean with no paging wrapper. parseBody
 * decodes the reply with the shared GsonUtils.gson into a ResponseBean of that list and assigns it
 * to the inherited response field.
 */
package api.request;

import app.bean.task.ChildTaskBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * @描述 最新消息列表
 */
public class LatestMessageRequest extends BaseRequest<List<ChildTaskBean>> {
   public LatestMessageRequest(boolean isRunInBackground) {
      super(isRunInBackground);
   }

   @Override
   public void parseBody(Reader body) throws Exception {
      // List<ChildTaskBean> must appear inside the token so that Gson creates ChildTaskBean
      // elements instead of generic maps.
      Type responseType = new TypeToken<ResponseBean<List<ChildTaskBean>>>() {
      }.getType();
      response = GsonUtils.gson.fromJson(body, responseType);
   }

   @Override
   public String getEndpoint() {
      return "/promise/messageTask/getLatestMessage";
   }
}
