/*
 * Fetches a list of hot word strings and, on success, makes sure the reply carries an expiry time
 * before it is kept in the inherited response field.
 */
package api.request;

import android.content.Context;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class HotWordRequest extends BaseRequest<List<String>> {

   public HotWordRequest(Context context) {
      super(context);
   }

   @Override
   public void parseBody(Reader body) {
      Type responseType = new TypeToken<ResponseBean<List<String>>>() {
      }.getType();
      response = GsonUtils.gson.fromJson(body, responseType);
      // The default is applied only to a non-null reply with result code 1 and an expire time of
      // 0. 1000*60*60*24 is 86,400,000 ms, which fits in int arithmetic, and any nonzero expiry
      // from the server is kept.
      if (response != null && response.getResultCode() == 1 && response.getExpireTime() == 0) {
         // 默认一天后过期
         response.setExpireTime(System.currentTimeMillis() + 1000 * 60 * 60 * 24);
      }
   }

   @Override
   public String getEndpoint() {
      return "/promise/task/hotWord";
   }
}
