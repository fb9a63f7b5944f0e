/*
 * Fetches the category list and decodes it as a ResponseBean of a List of ShopBean; the
 * constructor's boolean goes straight to BaseRequest.
 */
package app.request;

import com.ixrorel.promise.beans.ShopBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class CategoryRequest extends BaseRequest<List<ShopBean>> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Categories are read into ShopBean, the same bean the product requests use, so they share
        // its fields.
        Type paramType = new TypeToken<ResponseBean<List<ShopBean>>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public CategoryRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/category/getCategory";
    }
}
