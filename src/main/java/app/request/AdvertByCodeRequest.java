/*
 * Loads the adverts for one code from /app/advert/getByCode and parses them into a ResponseBean
 * holding a list of AdvertBean. The code is kept both as a field and as a header, and the field
 * feeds the cache key, so each code is cached under its own key. A successful reply that carries
 * no expiry time gets one set to one hour after parsing.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.bean.AdvertBean;
import app.http2.PagedItem;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Locale;

public class AdvertByCodeRequest extends BaseRequest<List<AdvertBean>> {

    /**
     * Set only through setCode or addHeader("code", ...), so it stays equal to the code header
     * sent.
     */
    public String code;

    public AdvertByCodeRequest(boolean isCache) {
        super(isCache);
    }

    /**
     * Calls super.addHeader directly so the overridden addHeader below does not route back here
     * and loop.
     */
    public void setCode(String code) {
        this.code = code;
        super.addHeader("code", code);
    }

    @Override
    public void addHeader(String key, String value) {
        // Any "code" header goes through setCode, so the field used by getCacheKey is updated as
        // well as the header.
        if (key.equals("code")) {
            setCode(value);
            return;
        }
        super.addHeader(key, value);
    }

    /**
     * Empty override, so a failure of this request triggers no extra handling here.
     */
    @Override
    public void onError(List<PagedItem> cacheList, List<PagedItem> dataList, Throwable throwable) {

    }

    @Override
    public String getCacheKey() {
        // Builds the key from endpoint and code, e.g. code "home" gives
        // "/app/advert/getByCode?code=home"; a null code is formatted as the text "null".
        return String.format(Locale.CHINA, "%s?code=%s", getEndpoint(), code);
    }

    @Override
    public String getEndpoint() {
        return "/app/advert/getByCode";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<List<AdvertBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
        if (this.response != null) {
            // The expiry default applies only to a result code of 1 with expireTime 0; e.g.
            // parsing at 1,000,000 ms sets 4,600,000 ms, one hour (3,600,000 ms) later.
            if (this.response.getResultCode() == 1) {
                if (this.response.getExpireTime() == 0) {
                    this.response.setExpireTime(System.currentTimeMillis() + 3600000);
                }
            }
        }
    }
}
