/*
 * Fetches the selected categories for a child from /promise/category/getChildSeletedCategory and
 * parses them into a ResponseBean holding a list of ShopBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.beans.ShopBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class ChildSelectedCategoryRequest extends BaseRequest<List<ShopBean>> {

    public ChildSelectedCategoryRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/category/getChildSeletedCategory";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The List<ShopBean> type has to match BaseRequest's generic argument so the parsed bean
        // can be stored in response.
        Type type = new TypeToken<ResponseBean<List<ShopBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
