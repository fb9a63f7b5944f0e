/*
 * Requests the products a child created and parses them into a ResponseBean holding a List of
 * ShopBean. Its parsing matches CategoryRequest; only the endpoint differs.
 */
package app.request;

import com.ixrorel.promise.beans.ShopBean;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

public class ChildCreateProductRequest extends BaseRequest<List<ShopBean>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken preserves List of ShopBean, so each element becomes a ShopBean.
        Type paramType = new TypeToken<ResponseBean<List<ShopBean>>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ChildCreateProductRequest(boolean header) {
        // Forwards the caller's flag to BaseRequest unchanged.
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/product/getChildCreateProduct";
    }
}
