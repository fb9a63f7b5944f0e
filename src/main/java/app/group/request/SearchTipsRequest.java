/*
 * Fetches search suggestion words. parseBody decodes the reply into a ResponseBean whose data is a
 * List of String, stored in the inherited response field, with no expiry or filtering applied.
 */
package app.group.request;

import com.google.gson.reflect.TypeToken;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

/**
 * 获取搜索的联想词
 */
public class SearchTipsRequest extends BaseRequest<List<String>> {

    public SearchTipsRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken keeps the List<String> argument for Gson.
        Type type = new TypeToken<ResponseBean<List<String>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/searchTips";
    }


}
