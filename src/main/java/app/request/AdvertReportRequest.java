/*
 * Posts an advert report to /app/advert/report and parses the reply as a plain ResponseBean using
 * the Gson from GsonProvider.createGson().
 */
package app.request;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 广告上报
 */
public class AdvertReportRequest extends BaseRequest<ResponseBean> {

    public AdvertReportRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/app/advert/report";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The raw ResponseBean type gives the data field no declared element type, so only the
        // status fields are read reliably.
        Type type = new TypeToken<ResponseBean>() {
        }.getType();
        this.response = GsonProvider.createGson().fromJson(reader, type);
    }
}
