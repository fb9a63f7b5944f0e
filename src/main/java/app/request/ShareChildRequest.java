/*
 * Fetches share content for a child as a ResponseBean of ShareDefaultBean; parsing matches
 * ShareAppRequest, and the constructor flag goes to BaseRequest.
 */
package app.request;

import com.ixrorel.promise.beans.ShareDefaultBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ShareChildRequest extends BaseRequest<ShareDefaultBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps ShareDefaultBean as the payload type.
        Type paramType = new TypeToken<ResponseBean<ShareDefaultBean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ShareChildRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/shareChild";
    }
}
