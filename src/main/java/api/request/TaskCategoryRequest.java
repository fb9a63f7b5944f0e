/*
 * Loads the default task categories as a List of DefaultCategoryBean. Once parsing succeeds, it
 * hands the list to onCategoriesLoaded, an empty hook that subclasses can override to act on the
 * data during parsing.
 */
package api.request;

import app.bean.task.DefaultCategoryBean;
import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * @描述 获取默认任务列表的分类
 */
public class TaskCategoryRequest extends BaseRequest<List<DefaultCategoryBean>> {
   public TaskCategoryRequest(boolean isRunInBackground) {
      super(isRunInBackground);
   }

   @Override
   public void parseBody(Reader body) throws Exception {
      Type responseType = new TypeToken<ResponseBean<List<DefaultCategoryBean>>>() {
      }.getType();
      response = GsonUtils.gson.fromJson(body, responseType);
      // A null response (an empty body) or any result code other than 1 skips the hook.
      // onCategoriesLoaded therefore sees only successful replies, though their data may still be
      // null.
      if (response == null || response.getResultCode() != 1) {
         return;
      }
      onCategoriesLoaded(response.getData());
   }

   @Override
   public String getEndpoint() {
      return "/promise/category/getTaskCategory";
   }

   /**
    * 分类获取成功后回调
    *
    * @param list 分类数据
    */
   public void onCategoriesLoaded(List<DefaultCategoryBean> list) {
   }
}
