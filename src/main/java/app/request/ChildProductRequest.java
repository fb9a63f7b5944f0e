/*
 * Fetches a child's products as a ResponseBean wrapping a ResponseDataBean of ShopBean, whereas
 * ChildCreateProductRequest reads a bare List of the same bean.
 */
package app.request;

import com.ixrorel.promise.beans.ShopBean;

import app.net.BaseRequest;
import app.response.ResponseDataBean;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ChildProductRequest extends BaseRequest<ResponseDataBean<ShopBean>> {

    @Override
    public void parseBody(Reader reader) {
        // No throws clause is declared; Gson failures surface as unchecked exceptions.
        Type paramType = new TypeToken<ResponseBean<ResponseDataBean<ShopBean>>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ChildProductRequest(boolean header) {
        // The flag is forwarded to BaseRequest unchanged.
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/product/getChildProduct";
    }
}
