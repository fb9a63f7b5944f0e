/*
 * Sends the fingerprint call and reads a ResponseBean typed with Void, so no data payload is used.
 */
package app.request;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class FingerprintRequest extends BaseRequest<Void> {
    @Override
    public void parseBody(Reader reader) {
        Type paramType = new TypeToken<ResponseBean<Void>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public FingerprintRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/fingerprint";
    }
}
