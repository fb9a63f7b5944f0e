/*
 * Requests the app settings from /app/config/getConfig and parses the body as a ResponseBean of
 * AppSettings. Only a non-null response with result code 1 gets an expiry of 600000 and triggers
 * DisplayHelper.refresh; any other response stays as parsed.
 */
package app.config3;

import java.io.Reader;
import java.lang.reflect.Type;

import app.display.DisplayHelper;
import app.net.BaseRequest;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;
import app.response.ResponseBean;
import app.settings.AppSettings;

public class AppConfigRequest extends BaseRequest<AppSettings> {

    public AppConfigRequest() {
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/app/config/getConfig";
    }

    @Override
    public void parseBody(Reader bodyReader) throws Exception {
        Type responseType = new TypeToken<ResponseBean<AppSettings>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(bodyReader, responseType);
        if (response == null || response.getResultCode() != 1) {
            return;
        }
        response.setExpireTime(600000L);
        DisplayHelper.INSTANCE.refresh();
    }
}
