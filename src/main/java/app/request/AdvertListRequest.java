/*
 * Asks the advert endpoint for a list and decodes the reply as a ResponseBean holding a List of
 * AdvertisingBean.
 */
package app.request;

import com.ixrorel.promise.beans.AdvertisingBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class AdvertListRequest extends BaseRequest<List<AdvertisingBean>> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // Without the TypeToken the list elements would come back as generic maps instead of
        // AdvertisingBean objects.
        Type paramType = new TypeToken<ResponseBean<List<AdvertisingBean>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public AdvertListRequest() {
        // The flag is fixed to false; callers cannot choose it.
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/app/advert/getByCode";
    }

}
