/*
 * Declares the activity share request, whose JSON body becomes a ResponseBean of ShareDefaultBean
 * stored in the inherited response field.
 */
package app.activity;

import com.ixrorel.promise.beans.ShareDefaultBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ActivityShareRequest extends BaseRequest<ShareDefaultBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ShareDefaultBean>>() {
        }.getType();
        // Uses the static GsonUtils.gson field rather than calling GsonProvider.createGson().
        response = GsonUtils.gson.fromJson(reader, type);
    }

    @Override
    public String getEndpoint() {
        return "/activity/activity/share";
    }
}
