/*
 * Fetches the hot search terms for groups as a list of strings. It can be built from an encrypt
 * flag or from a Context. parseBody decodes the reply and, on success, gives it a one-hour expiry
 * time when the server sent none.
 */
package app.group.request;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取小组搜索热门查询
 */
public class SearchHotListRequest extends BaseRequest<List<String>> {

    public SearchHotListRequest(boolean encrypt) {
        super(encrypt);
    }

    public SearchHotListRequest(Context context) {
        super(context);
    }
    @Override
    public void parseBody(Reader reader) {
        Type type = new TypeToken<ResponseBean<List<String>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
        // The null check covers an empty body, for which Gson's fromJson returns null.
        if (response != null && response.getResultCode() == 1 && response.getExpireTime() == 0) {
            // 1000 * 60 * 60 is 3,600,000 ms, one hour from now; a non-zero server value is left
            // unchanged.
            response.setExpireTime(System.currentTimeMillis() + 1000 * 60 * 60);
        }
    }

    @Override
    public String getEndpoint() {
        return "/group/app/getSearchHotList";
    }


}
