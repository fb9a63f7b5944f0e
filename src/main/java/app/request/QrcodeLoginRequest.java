/*
 * Sends a QR code login call to the user login qrcodeLogin endpoint. The reply is parsed as a
 * ResponseBean typed with Void.
 */
package app.request;

import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class QrcodeLoginRequest extends BaseRequest<Void> {

    /**
     * Fixes false for the flag that other requests here take as encrypt.
     */
    public QrcodeLoginRequest() {
        super(false);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Void has no instances, so any payload value Gson yields can only be null.
        Type type = new TypeToken<ResponseBean<Void>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/user/login/qrcodeLogin";
    }
}
