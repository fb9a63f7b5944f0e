/*
 * Calls /promise/pendant/cancelPendantUsed and parses the reply into a ResponseBean holding the
 * updated ChildDetailBean.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;

import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class CancelPendantUsedRequest extends BaseRequest<ChildDetailBean> {

    @Override
    public String getEndpoint() {
        return "/promise/pendant/cancelPendantUsed";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The nested generic type lets gson map the data object straight into ChildDetailBean.
        Type type = new TypeToken<ResponseBean<ChildDetailBean>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
