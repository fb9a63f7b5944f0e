/*
 * Gets share content for a child and decodes it as a ResponseBean of ShareDefaultBean;
 * ShareAppRequest and ShareChildRequest read the same bean from other endpoints.
 */
package app.request;

import com.ixrorel.promise.beans.ShareDefaultBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * 儿童分享内容
 */
public class ChildShareRequest extends BaseRequest<ShareDefaultBean> {

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps ShareDefaultBean as the payload type.
        Type paramType = new TypeToken<ResponseBean<ShareDefaultBean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ChildShareRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/share";
    }
}
