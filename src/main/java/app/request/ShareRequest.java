/*
 * Calls the share endpoint and parses the reply as a ResponseBean carrying a ShareDefaultBean.
 */
package app.request;

import app.net.BaseRequest;
import app.util.GsonUtils;
import com.ixrorel.promise.beans.ShareDefaultBean;
import app.response.ResponseBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ShareRequest extends BaseRequest<ShareDefaultBean> {

    /**
     * This field and shareCodeTwo are public static but not final, so any code may reassign them,
     * and later readers see the new value.
     */
    public static String shareCodeOne = "30060001";

    public static String shareCodeTwo = "30060002";

    /**
     * The encrypt flag is supplied by the caller and passed on to BaseRequest.
     */
    public ShareRequest(boolean encrypt) {
        super(encrypt);
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ShareDefaultBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/promise/share/share";
    }
}
