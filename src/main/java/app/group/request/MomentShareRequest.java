/*
 * Requests share content for a moment, parsed as a ShareDefaultBean in the response envelope.
 */
package app.group.request;

import android.content.Context;

import app.util.GsonUtils;
import app.net.BaseRequest;
import app.response.ResponseBean;
import com.ixrorel.promise.beans.ShareDefaultBean;

import java.io.Reader;
import java.lang.reflect.Type;

import com.google.gson.reflect.TypeToken;

public class MomentShareRequest extends BaseRequest<ShareDefaultBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        Type type = new TypeToken<ResponseBean<ShareDefaultBean>>() {
        }.getType();
        response = GsonUtils.gson.fromJson(reader, type);
    }

    /**
     * Unlike most requests here, its only constructor takes a Context rather than a token flag.
     */
    public MomentShareRequest(Context context) {
        super(context);
    }

    @Override
    public String getEndpoint() {
        return "/group/moment/share";
    }
}
