/*
 * Gets recommended tasks grouped by category, then reshapes the reply. The server sends a
 * ResponseBean of paged DefaultCategoryBean, while this request's result is a flat List of
 * DefaultTaskBean. parseBody decodes into a local result and builds a fresh ResponseBean. On
 * failure it copies the code and message through; on success it gathers every category's tasks and
 * sorts them by weight, highest first.
 */
package api.request;

import app.bean.task.DefaultCategoryBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.ixrorel.promise.beans.task.DefaultTaskBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * @描述 获得推荐的任务
 */
public class RecommendTaskRequest extends BaseRequest<List<DefaultTaskBean>> {

   public RecommendTaskRequest(boolean isRunInBackground) {
      super(isRunInBackground);
   }

   @Override
   public void parseBody(Reader body) throws Exception {
      Type responseType = new TypeToken<ResponseBean<ResponseDataBean<DefaultCategoryBean>>>() {
      }.getType();
      ResponseBean<ResponseDataBean<DefaultCategoryBean>> result = GsonUtils.gson.fromJson(body, responseType);
      // A new ResponseBean is built instead of reusing result, because its data type differs from
      // what the server sent.
      response = new ResponseBean<>();
      // Any code other than 1 counts as failure. Only the code and message are carried over, and
      // data stays unset.
      if (result.getResultCode() != 1) {
         response.setResultCode(result.getResultCode());
         response.setMsg(result.getMsg());
         return;
      }

      // 遍历所有Category，全部取出后重新排序
      List<DefaultTaskBean> temp = new ArrayList<>();
      for (DefaultCategoryBean categoryBean : result.getData().getList()) {
         // Categories with no task list are skipped, so addAll never receives null.
         if (categoryBean.getTasks() == null) {
            continue;
         }
         temp.addAll(categoryBean.getTasks());
      }
      // 根据权重降序排序
      Collections.sort(temp, (o1, o2) -> compareByScoreDesc(o1, o2));

      // Success is rebuilt as code 1 with the sorted list; the message from result is not copied
      // on this path.
      response.setResultCode(1);
      response.setData(temp);
   }

   /**
    * Example: weights 5 and 3 give 3 - 5 = -2, so the weight-5 task sorts ahead of the weight-3
    * task.
    */
   public static int compareByScoreDesc(DefaultTaskBean o1, DefaultTaskBean o2) {
      //  降序
      return o2.getWeight() - o1.getWeight();
   }

   @Override
   public String getEndpoint() {
      return "/promise/task/getRecommendTask";
   }
}
