/*
 * Requests share content for a group, parsed as a ShareDefaultBean like MomentShareRequest but on
 * the group share endpoint.
 */
package app.group.request;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.ShareDefaultBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class ShareGroupRequest extends BaseRequest<ShareDefaultBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The captured generic type makes Gson build the data as a ShareDefaultBean instead of a
        // map.
        Type type = new TypeToken<ResponseBean<ShareDefaultBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    public ShareGroupRequest(boolean isUserToken) {
        super(isUserToken);
    }

    @Override
    public String getEndpoint() {
        return "/group/app/share";
    }
}
