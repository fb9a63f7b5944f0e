/*
 * Fetches shop product categories from /mall/shop/getShopProductCategory and parses the paged
 * reply into a ResponseBean of ResponseDataBean<CategoryBean>.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.beans.CategoryBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ShopProductCategoryRequest extends BaseRequest<ResponseDataBean<CategoryBean>> {

    @Override
    public String getEndpoint() {
        return "/mall/shop/getShopProductCategory";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The nested generic type is captured so list entries become CategoryBean objects.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<CategoryBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
