/*
 * Fetches a user record and parses the reply with the shared GsonUtils Gson into a ResponseBean
 * holding an AdultBean, with no later processing.
 */
package app.http;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.AdultBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class UserRequest extends BaseRequest<AdultBean> {

    public UserRequest(boolean useAes) {
        super(useAes);
    }

    @Override
    public String getEndpoint() {
        return "/promise/user/getUser";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The anonymous subclass keeps the generic type so fromJson fills the data as an
        // AdultBean.
        Type type = new TypeToken<ResponseBean<AdultBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }
}
