/*
 * Fetches shop products as a ResponseBean wrapping a ResponseDataBean of ProtocolMallBean, using
 * BaseRequest's no-argument constructor since none is declared.
 */
package app.request;

import com.ixrorel.promise.beans.ProtocolMallBean;

import app.net.BaseRequest;
import app.response.ResponseDataBean;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ShopProductCursorRequest extends BaseRequest<ResponseDataBean<ProtocolMallBean>> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic levels are captured so entries become ProtocolMallBean objects.
        Type paramType = new TypeToken<ResponseBean<ResponseDataBean<ProtocolMallBean>>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    @Override
    public String getEndpoint() {
        return "/mall/shop/getShopProductCursor";
    }
}
