/*
 * Sends the child creation call and reads back the child as a ResponseBean of ChildDetailBean; the
 * boolean constructor argument is passed to BaseRequest unchanged.
 */
package app.request;

import com.ixrorel.promise.library.bean.ChildDetailBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ChildCreateRequest extends BaseRequest<ChildDetailBean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // If the body is empty, Gson's fromJson returns null, which leaves response null.
        Type paramType = new TypeToken<ResponseBean<ChildDetailBean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ChildCreateRequest(boolean header) {
        super(header);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/create";
    }
}
