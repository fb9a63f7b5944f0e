/*
 * Fetches new pendants from the pendant getNewPendant endpoint and parses the reply as a
 * ResponseBean wrapping a ResponseDataBean of PendantInfo.
 */
package app.request;

import app.bean.PendantInfo;
import app.net.BaseRequest;
import app.util.GsonUtils;
import app.response.ResponseBean;
import app.response.ResponseDataBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class NewPendantRequest extends BaseRequest<ResponseDataBean<PendantInfo>> {

    /**
     * Passes the caller's encrypt choice straight through to BaseRequest.
     */
    public NewPendantRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // Both generic levels are spelled out so that Gson creates PendantInfo objects instead of
        // generic maps.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<PendantInfo>>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }


    @Override
    public String getEndpoint() {
        return "/promise/pendant/getNewPendant";
    }
}
