/*
 * Edits a product and decodes the reply as a ResponseBean of ShopBean, the bean the product list
 * requests also return.
 */
package app.request;

import com.ixrorel.promise.beans.ShopBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 编辑商品
 */
public class ProductEditRequest extends BaseRequest<ShopBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps ShopBean as the payload type.
        Type paramType = new TypeToken<ResponseBean<ShopBean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ProductEditRequest(boolean header) {
        // The flag is forwarded to BaseRequest unchanged.
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/product/edit";
    }
}
