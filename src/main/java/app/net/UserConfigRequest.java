/*
 * Fetches the user config from a fixed endpoint and parses the body with Gson as a ResponseBean of
 * AbTestWrapper.
 */
package app.net;

import java.io.Reader;
import java.lang.reflect.Type;

import app.dimen.TimeUtils;
import app.response.ResponseBean;
import app.settings.AbTestWrapper;

import com.google.gson.reflect.TypeToken;

public class UserConfigRequest extends BaseRequest<AbTestWrapper> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds the nested
        // ResponseBean<AbTestWrapper> type.
        Type type = new TypeToken<ResponseBean<AbTestWrapper>>() {
        }.getType();
        response = gson.fromJson(reader, type);
        // If the result code is 1 and no expiry came back (0), expiry becomes now plus three
        // minutes: a parse at 1,000,000 ms gives 1,180,000 ms.
        if (response != null && response.getResultCode() == 1 && response.getExpireTime() == 0) {
            long expireTime = System.currentTimeMillis() + 3 * 60 * 1000;
            response.setExpireTime(expireTime);
            System.out.println(TimeUtils.formatDateTime(expireTime));
        }
    }

    @Override
    public String getEndpoint() {
        return "/promise/user/config/getUserConfig";
    }
}
