/*
 * Searches children through /promise/child/searchChildList and parses the paged reply into a
 * ResponseDataBean of ChildDetailBean, wrapped in a ResponseBean with the status fields.
 */
package app.request;

import static app.util.GsonUtils.gson;

import app.net.BaseRequest;
import app.response.ResponseBean;
import app.response.ResponseDataBean;

import com.ixrorel.promise.library.bean.ChildDetailBean;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.lang.reflect.Type;

public class ChildSearchRequest extends BaseRequest<ResponseDataBean<ChildDetailBean>> {

    public ChildSearchRequest(boolean isCache) {
        super(isCache);
    }

    @Override
    public String getEndpoint() {
        return "/promise/child/searchChildList";
    }

    @Override
    public void parseBody(Reader reader) throws Exception {
        // The TypeToken keeps the full nested type so gson can fill the list with ChildDetailBean
        // items and keep the paging fields.
        Type type = new TypeToken<ResponseBean<ResponseDataBean<ChildDetailBean>>>() {
        }.getType();
        this.response = gson.fromJson(reader, type);
    }
}
