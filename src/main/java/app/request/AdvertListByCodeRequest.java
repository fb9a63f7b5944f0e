/*
 * Fetches a paged list of adverts for a code from /app/advert/getListByCode into a
 * ResponseDataBean of AdvertBean. The code travels only as a header, with no field and no cache
 * key override. A successful reply lacking an expiry time is given one an hour ahead.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.bean.AdvertBean;
import app.http2.PagedItem;
import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;

public class AdvertListByCodeRequest extends BaseRequest<ResponseDataBean<AdvertBean>> {

    public AdvertListByCodeRequest(boolean isCache) {
        super(isCache);
    }

    /**
     * Unlike AdvertByCodeRequest, the code is not stored, only sent; super.addHeader avoids
     * re-entering the override below.
     */
    public void setCode(String code) {
        super.addHeader("code", code);
    }

    @Override
    public void addHeader(String key, String value) {
        // Routes "code" through setCode so both ways of setting it end in the same header call.
        if (key.equals("code")) {
            setCode(value);
            return;
        }
        super.addHeader(key, value);
    }

    /**
     * Empty body, so a failure here leads to no action from this class.
     */
    @Override
    public void onError(List<PagedItem> cacheList, List<PagedItem> dataList, Throwable throwable) {

    }


    @Override
    public String getEndpoint() {
        return "/app/advert/getListByCode";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ResponseDataBean<AdvertBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
        if (this.response != null) {
            if (this.response.getResultCode() == 1) {
                // Only when the result code is 1 and expireTime is 0: now plus 3,600,000 ms, e.g.
                // 2,000,000 becomes 5,600,000.
                if (this.response.getExpireTime() == 0) {
                    this.response.setExpireTime(System.currentTimeMillis() + 3600000);
                }
            }
        }
    }
}
