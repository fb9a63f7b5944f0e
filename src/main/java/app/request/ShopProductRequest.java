/*
 * Fetches shop products from the mall shop getProduct endpoint and parses the reply as a
 * ResponseBean holding a ProtocolMallBean.
 */
package app.request;

import com.ixrorel.promise.beans.ProtocolMallBean;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Declares no constructor, so BaseRequest's no-argument constructor is used.
 */
public class ShopProductRequest extends BaseRequest<ProtocolMallBean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ProtocolMallBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        // This path sits under /mall/shop, unlike the /promise/mall paths used by the order
        // requests.
        return "/mall/shop/getProduct";
    }
}
