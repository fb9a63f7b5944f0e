/*
 * Deletes a product and reads a Boolean result inside ResponseBean; the boolean constructor
 * argument is handed to BaseRequest unchanged.
 */
package app.request;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 删除商品
 */
public class ProductDeleteRequest extends BaseRequest<Boolean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // Parsing matches ChildDeleteRequest; only the endpoint differs.
        Type paramType = new TypeToken<ResponseBean<Boolean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ProductDeleteRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/product/del";
    }
}
