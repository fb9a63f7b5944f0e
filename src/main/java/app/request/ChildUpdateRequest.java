package app.request;

import com.ixrorel.promise.library.bean.ChildDetailBean;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.util.GsonUtils;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Marked deprecated; it decodes a ResponseBean of ChildDetailBean from the child update endpoint
 * and always passes false to BaseRequest.
 */
@Deprecated
public class ChildUpdateRequest extends BaseRequest<ChildDetailBean> {
    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps ChildDetailBean as the payload type.
        Type paramType = new TypeToken<ResponseBean<ChildDetailBean>>() {
        }.getType();

        response = GsonUtils.gson.fromJson(reader, paramType);
    }

    public ChildUpdateRequest() {
        super(false);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/update";
    }
}
