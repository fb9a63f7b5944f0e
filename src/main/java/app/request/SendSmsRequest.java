/*
 * Requests an SMS through /user/secure/sendSms; putSmsParams fills the headers before sending, and
 * the reply is parsed as a plain ResponseBean using GsonProvider.
 */
package app.request;

import app.json.GsonProvider;
import app.net.BaseRequest;
import app.response.ResponseBean;

import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class SendSmsRequest extends BaseRequest<ResponseBean> {

    public SendSmsRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/user/secure/sendSms";
    }

    /**
     * Puts four headers: the given phone number and business type, plus fixed country "86" and
     * templateCode "1", so both must be called before sending.
     */
    public void putSmsParams(String phoneNumber, String businessType) {
        addHeader("mobile", phoneNumber);
        addHeader("country", "86");
        addHeader("businessType", businessType);
        addHeader("templateCode", "1");
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean>() {
        }.getType();
        this.response = GsonProvider.createGson().fromJson(reader, type);
    }

}
